import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Engine on a one-cell level: a box from (0,0,0) to (1000,1000,500) with a floor and four walls. */
public class EngineTest {

    @Before
    public void level() {
        Frame c = new Frame();
        c.vertices = new short[] {0, 0, 0, 1000, 1000, 500};
        // inward normals: floor, +x wall, -x wall, +y wall, -y wall
        Game.planeNormals = new int[] {0, 0, 65536, -65536, 0, 0, 65536, 0, 0, 0, -65536, 0, 0, 65536, 0};
        c.planes = new int[] {0, 0, 3, 3, 6, 0, 9, 3, 12, 0};
        c.minX = c.minY = c.minZ = 0;
        c.maxX = c.maxY = 1000 << 16;
        c.maxZ = 500 << 16;
        c.portals = new byte[0];
        Game.levelCells = new Frame[] {c};
        Game.levelPortals = new Clipper[0];
        Game.cameraPos = new int[3];
        Game.cameraYaw = 0;
        Game.cameraPitch = 270;
    }

    @Test
    public void tablesAtQuarterAngles() {
        int[] sin = {0, 65536, 0, -65536}, cos = {65536, 0, -65536, 0};
        for (int i = 0; i < 4; i++) {
            assertEquals(sin[i], Engine.sin[i * 90]);
            assertEquals(cos[i], Engine.cos[i * 90]);
        }
    }

    @Test
    public void vertexProjectsToBuffer() {
        // heading 0 faces -y, so right is -x: 125 right, 250 up, 1000 ahead
        Vertex v = new Vertex();
        v.worldX = -125 << 16;
        v.worldY = -1000 << 16;
        v.worldZ = 250 << 16;
        Engine.toCamera(v);
        assertEquals(1000 << 16, v.z);
        Engine.project(v);
        assertEquals(88 + 22, v.screenX);
        assertEquals(76 - 44, v.screenY);
    }

    @Test
    public void moveIntoWallStops() {
        Actor a = new Actor();
        Game.actors = new Actor[] {a};
        Game.actorCount = 1;
        a.x = a.y = 500 << 16;
        a.z = 300 << 16;
        for (int i = 0; i < 100; i++) {
            a.moveDirection[0] = 65536;
            Engine.physicsStep(a);
            Engine.clearMoveDirections();
        }
        // stopped half its hit radius short of the wall, feet on the floor, still in cell 0
        assertEquals(1000 - Engine.hitRadius[0] / 2, a.x >> 16);
        assertEquals(Engine.pointHeight[0], a.z);
        assertEquals(0, a.cell);
        assertEquals(0, a.moveDirection[0]);
    }

    @Test
    public void rayHitsWallOrStaysInside() {
        Vertex from = new Vertex(), to = new Vertex();
        from.worldX = from.worldY = to.worldY = 500 << 16;
        from.worldZ = to.worldZ = 100 << 16;
        to.worldX = 1500 << 16;
        assertTrue(Engine.wallCrossed((short) 0, from, to) >= 0);
        assertEquals(1000 << 16, to.worldX);
        to.worldX = 800 << 16;
        assertEquals(-1, Engine.wallCrossed((short) 0, from, to));
        assertEquals(800 << 16, to.worldX);
    }
}
