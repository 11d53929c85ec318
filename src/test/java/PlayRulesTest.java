import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** Rules under play: the damage of a shot by difficulty, what a cell's portal lets the view see, and a scene's camera step. */
public class PlayRulesTest {

	@Before
	public void buffers() {
		Game.allocateRenderTables();
		Game.entityKeyBuffer = new int[80];
		Game.entityIdBuffer = new int[80];
	}

	/** What a shot of base damage 20, from no one, takes off a at difficulty d. */
	static int hit(Actor a, int d) {
		ActorAI.difficulty = (byte) d;
		a.health = 100;
		int[] shot = new int[13];
		shot[8] = 127 << 8;
		shot[10] = 20 << 8 | 3;
		Vertex body = new Vertex();
		body.worldZ = a.z;
		Game.applyShotDamage(a, shot, body);
		return 100 - a.health;
	}

	@Test
	public void damageByDifficulty() {
		// The random extra (1..16) at its least.
		Game.rng = new Random() {
			public int nextInt() {
				return 0;
			}
		};
		GameScreen.vibrationEnabled = false;
		Actor player = new Actor(), enemy = new Actor();
		enemy.kind = 1;
		// The player takes a quarter on easy and a half above, without the 5 of hard.
		assertEquals(21 / 4, hit(player, 0));
		assertEquals(21 / 2, hit(player, 2));
		// Others take it whole, and on hard 5 in place of the random extra.
		assertEquals(21, hit(enemy, 1));
		assertEquals(25, hit(enemy, 2));
	}

	/** The clip list Game.collectVisibleCells leaves from cell 0 for the camera at (500, y, 250), level at the heading. */
	static int[] seen(int y, int heading) {
		Game.levelPortals[0].visited = false;
		Game.visibleCellListEnd = 0;
		Game.cameraPos = new int[] { 500 << 16, y << 16, 250 << 16 };
		Game.cameraYaw = heading;
		Game.cameraPitch = 270;
		Game.collectVisibleCells(new int[] { 76, 77, 88, 89 }, 0);
		return Arrays.copyOf(Game.visibleCellList, Game.visibleCellListEnd);
	}

	@Test
	public void aPortalNarrowsTheViewToTheCellBehindIt() {
		// Cells 0 and 1 joined by a portal in the plane y = 1000, x 250..750, z 0..500.
		Game.levelCells = new Frame[] { new Frame(), new Frame() };
		for (Frame c : Game.levelCells) {
			c.portals[0] = 0;
			c.portalCount = 1;
		}
		Clipper door = new Clipper();
		door.axis = 2;
		door.secondCell = 1;
		int[][] corners = { { 250, 0 }, { 750, 0 }, { 250, 500 }, { 750, 500 } };
		for (int i = 0; i < 4; i++) {
			door.corners[i] = new Vertex();
			door.corners[i].worldX = corners[i][0] << 16;
			door.corners[i].worldY = 1000 << 16;
			door.corners[i].worldZ = corners[i][1] << 16;
		}
		Game.levelPortals = new Clipper[] { door };
		Game.cellDoorStates = new byte[2];
		// 1000 ahead (heading 0 faces -y) it covers x 44..132, y 32..120 of the 176 x 152 view:
		// cell 1 is drawn within 44 up, 45 down, 45 left and 45 right of the centre (88, 76).
		assertArrayEquals(new int[] { 44, 45, 45, 45, 1 }, seen(2000, 0));
		// Behind the camera it shows nothing; within 150 of its plane the view stays whole.
		assertArrayEquals(new int[0], seen(2000, 180));
		assertArrayEquals(new int[] { 76, 77, 88, 89, 1 }, seen(1100, 0));
	}

	@Test
	public void aScenesSidewaysCameraStepIsSquareToItsHeading() {
		Game.cameraPos = new int[3];
		Game.cameraYaw = 30;
		ScriptRunner.executeCommand((byte) 'l', new short[] { 'l', 1, 10 });
		// Facing (-sin, -cos), it moves 10 to the side an actor strafes to, (-cos, sin).
		assertEquals(-Engine.cos[30] * 10, Game.cameraPos[0]);
		assertEquals(Engine.sin[30] * 10, Game.cameraPos[1]);
	}
}
