/*
 * Tests ActorAI on a two-cell level written straight into Game's static fields. Before each test
 * the setup builds the cells, one door portal and two actors. run then alternates ActorAI.step on
 * both actors with ActorAI.tick for twelve rounds, and the tests check the enemy's target, yaw and
 * movement. Positions are 16.16 fixed point, hence the shifts by 16.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Two cells joined by a door at x = 1000, y 400..600; the player in cell 0, an enemy in cell 1. */
public class ActorAITest {

    Actor player = new Actor(), enemy = new Actor();

    @Before
    public void level() {
        // The level lives in shared statics, so it is rebuilt before every test to undo what an
        // earlier test changed.
        Game.levelCells = new Frame[] { new Frame(), new Frame() };
        for (Frame c : Game.levelCells) {
            c.planes = new int[0];
            c.portals = new byte[] { 0 };
            c.portalCount = 1;
        }
        Clipper door = new Clipper();
        door.axis = 1;
        door.secondCell = 1;
        // Pairs of y and z, so the door covers y 400..600 and z 0..300 in the plane x = 1000.
        int[][] corners = { { 400, 0 }, { 600, 0 }, { 400, 300 }, { 600, 300 } };
        for (int i = 0; i < 4; i++) {
            door.corners[i] = new Vertex();
            door.corners[i].worldX = 1000 << 16;
            door.corners[i].worldY = corners[i][0] << 16;
            door.corners[i].worldZ = corners[i][1] << 16;
        }
        Game.levelPortals = new Clipper[] { door };
        Game.planeNormals = new int[0];
        place(player, 0, 500, 500, 0);
        // At y = 500 the line between the two actors passes through the door.
        place(enemy, 1, 1500, 500, 1);
        enemy.kind = 1;
        enemy.team = 3;
        enemy.yaw = 60;
        player.yaw = 270;
        Game.actors = new Actor[] { player, enemy };
        Game.actorCount = 2;
    }

    static void place(Actor a, int index, int x, int y, int cell) {
        a.index = (byte) index;
        a.x = x << 16;
        a.y = y << 16;
        a.z = 100 << 16;
        a.cell = (short) cell;
    }

    void run() {
        for (int i = 0; i < 12; i++) {
            ActorAI.step(player);
            ActorAI.step(enemy);
            ActorAI.tick();
        }
    }

    @Test
    public void enemyInSightTurnsAndMovesTowardPlayer() {
        run();
        assertEquals(0, enemy.targetIndex);
        assertEquals(90, enemy.yaw); // facing (-1, 0), toward the player
        assertEquals(-65536, enemy.moveDirection[0]);
        assertEquals(0, enemy.moveDirection[1]);
        assertTrue(enemy.speed > 0);
        assertEquals(enemy.x, player.aimX); // the player faces the enemy and aims at it
    }

    @Test
    public void enemyBehindWallStays() {
        // y = 100 lies outside the door's 400..600 span, so the wall blocks the line of sight.
        place(player, 0, 500, 100, 0);
        place(enemy, 1, 1500, 100, 1);
        run();
        assertEquals(-1, enemy.targetIndex);
        assertEquals(60, enemy.yaw);
        assertEquals(0, enemy.moveDirection[0]);
        assertEquals(0, enemy.moveDirection[1]);
    }

    @Test
    public void turnsNeverPassTheStep() {
        for (int h = 0; h < 360; h += 7) {
            enemy.yaw = 350;
            enemy.pitch = 270;
            int x = enemy.x - Engine.sin[h] * 300, y = enemy.y - Engine.cos[h] * 300;
            boolean done = ActorAI.turnToward(enemy, x, y, 10);
            // Both are signed shortest angles in -180..179. For h = 7: (7 - 350 + 540) % 360 - 180
            // = 17, which is over the step of 10, so the turn must not finish.
            int moved = (enemy.yaw - 350 + 540) % 360 - 180, left = (h - 350 + 540) % 360 - 180;
            assertTrue(Math.abs(moved) <= 10 && moved * left >= 0);
            assertEquals(Math.abs(left) <= 10, done);
            if (done)
                assertEquals(h, enemy.yaw);
            // Target heights range from -900 to +895 units relative to the enemy.
            ActorAI.pitchToward(enemy, x, y, enemy.z + ((h - 180) * 5 << 16), 10);
            assertTrue(Math.abs(enemy.pitch - 270) <= 10);
        }
    }
}
