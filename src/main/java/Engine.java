/**
 * The engine's shared library, all static: sine and cosine tables, the camera transform, model
 * transforms and face order, cells and portals, actor moves and collisions, ray tests and the shot
 * and debris rows of Game.projectiles. Positions are 16.16 (65536 = one unit), angles are degrees
 * 0..359 used as table indexes, facing is (-sin, -cos) and pitch 270 looks level.
 */
public final class Engine {

    /** Sine and cosine of 0..359 degrees, 16.16. */
    static final int[] sin = new int[360], cos = new int[360];

    /** Per actor kind: hit radius in whole units; half of it keeps the body off walls and others. */
    static final int[] hitRadius = {120, 120, 120, 200, 200, 120, 120, 120};

    /** Per actor kind: height of the actor's point (z) above its feet, the model origin, 16.16. */
    static final int[] pointHeight = {100 << 16, 100 << 16, 100 << 16, 150 << 16, 150 << 16, 100 << 16, 100 << 16, 100 << 16};

    /** Fall speed gained per step and largest fall per step (16.16); highest step onto an entity (units). */
    private static final int GRAVITY = 8 << 16, FALL = 80 << 16, STEP = 40;

    /** Scratch: a transformed point, a direction, the bounds of a mesh, two segment ends. */
    private static final int[] p = new int[3], dir = new int[3], lo = new int[3], hi = new int[3];
    private static final Vertex A = new Vertex(), B = new Vertex();

    static {
        for (int i = 0; i < 360; i++) {
            sin[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * 65536 + 0.5);
            cos[i] = (int) Math.floor(Math.cos(Math.toRadians(i)) * 65536 + 0.5);
        }
    }

    /** The 16-bit unsigned value of two file bytes, the first one low. */
    static int unsignedShort(byte a, byte b) {
        return (a & 0xFF) | ((b & 0xFF) << 8);
    }

    /** A random value in 0..n-1, 0 when n is 0 or less. */
    static int random(int n) {
        return n <= 0 ? 0 : (Game.rng.nextInt() & 0x7FFFFFFF) % n;
    }

    /** The angle moved at random by up to s degrees either way, back in 0..359. */
    static int jitter(int a, int s) {
        return ((a + random(2 * s + 1) - s) % 360 + 360) % 360;
    }

    /** The unit direction (16.16) of pitch a and heading b. */
    static void direction(int[] out, int a, int b) {
        out[0] = (int) ((long) sin[b] * sin[a] >> 16);
        out[1] = (int) ((long) cos[b] * sin[a] >> 16);
        out[2] = -cos[a];
    }

    /** World point (16.16) to camera space in out[o..o+2]: x right, y up, depth ahead. */
    private static void view(long x, long y, long z, int[] out, int o) {
        int[] c = Game.cameraPos;
        int h = Game.cameraYaw, v = Game.cameraPitch;
        x = c[0] - x;
        y = c[1] - y;
        z = c[2] - z;
        long t = x * sin[h] + y * cos[h] >> 16;
        out[o] = (int) (x * cos[h] - y * sin[h] >> 16);
        out[o + 1] = (int) (z * sin[v] + t * cos[v] >> 16);
        out[o + 2] = (int) (z * cos[v] - t * sin[v] >> 16);
    }

    /** Turns (x, y, z) by a about the x axis, then by b about the z axis, into p. */
    private static void turn(long x, long y, long z, int a, int b) {
        long t = y * cos[a] + z * sin[a] >> 16;
        p[2] = (int) (z * cos[a] - y * sin[a] >> 16);
        p[0] = (int) (x * cos[b] - t * sin[b] >> 16);
        p[1] = (int) (x * sin[b] + t * cos[b] >> 16);
    }

    /** The inverse of turn: from the world offset (x, y, z) back to model space, into p. */
    private static void back(long x, long y, long z, int a, int b) {
        long t = y * cos[b] - x * sin[b] >> 16;
        p[0] = (int) (x * cos[b] + y * sin[b] >> 16);
        p[1] = (int) (t * cos[a] - z * sin[a] >> 16);
        p[2] = (int) (t * sin[a] + z * cos[a] >> 16);
    }

    /** World position (worldX..worldZ) to camera space (x, y, z). */
    static void toCamera(Vertex v) {
        view(v.worldX, v.worldY, v.worldZ, p, 0);
        v.x = p[0];
        v.y = p[1];
        v.z = p[2];
    }

    /** Camera space to the 176x152 view: screen x in screenX, y in screenY. */
    static void project(Vertex v) {
        int z = v.z > 0 ? v.z : 1;
        v.screenX = (short) (88 + (long) v.x * 176 / z);
        v.screenY = (short) (76 - (long) v.y * 176 / z);
    }

    /** n cell vertices (whole-unit triples) to camera space in Game.cameraSpaceVerts. */
    static void cellToCamera(short[] v, int n) {
        for (int i = n * 3 - 3; i >= 0; i -= 3)
            view((long) v[i] << 16, (long) v[i + 1] << 16, (long) v[i + 2] << 16, Game.cameraSpaceVerts, i);
    }

    /**
     * The mesh of m turned by pitch and yaw and placed at its position, to camera space in
     * Game.cameraSpaceVerts from vertex first on; the face normals (slots 10..12) are turned the same way into
     * slots 13..15, which the draw loop turns in place.
     */
    static void modelToCamera(Settings m, int first) {
        short[] v = m.vertices, fc = m.faces;
        for (int i = 0; i < v.length; i += 3) {
            turn((long) v[i] << 16, (long) v[i + 1] << 16, (long) v[i + 2] << 16, m.pitch, m.yaw);
            view((long) p[0] + m.x, (long) p[1] + m.y, (long) p[2] + m.z, Game.cameraSpaceVerts, first * 3 + i);
        }
        for (int i = 0; i < fc.length; i += 16) {
            turn(fc[i + 10], fc[i + 11], fc[i + 12], m.pitch, m.yaw);
            fc[i + 13] = (short) p[0];
            fc[i + 14] = (short) p[1];
            fc[i + 15] = (short) p[2];
        }
    }

    /** A shot model, whose angles (359 - pitch, 359 - heading) point it along its flight. */
    static void aimShotModel(Settings m) {
        modelToCamera(m, 0);
    }

    /** The actor's current frame turned to its heading and stood on its feet, with its face normals. */
    static void poseActor(Actor a) {
        TileMap u = Game.unitMeshes[a.kind == 0 ? 1 : a.kind];
        short[] v = a.frames[a.frame];
        byte[] n = a.normals[a.frame];
        int b = 359 - a.yaw, z = a.z - pointHeight[a.kind];
        for (int i = u.vertexCount * 3 - 3; i >= 0; i -= 3) {
            turn((long) v[i] << 16, (long) v[i + 1] << 16, (long) v[i + 2] << 16, 0, b);
            view((long) p[0] + a.x, (long) p[1] + a.y, (long) p[2] + z, Game.cameraSpaceVerts, i);
        }
        for (int i = u.faceCount - 1; i >= 0; i--) {
            turn(n[i * 3], n[i * 3 + 1], n[i * 3 + 2], 0, b);
            a.faces[(i << 4) + 13] = (short) p[0];
            a.faces[(i << 4) + 14] = (short) p[1];
            a.faces[(i << 4) + 15] = (short) p[2];
        }
    }

    /** Face indices 0..n-1 into Game.faceDrawOrder, nearest first by the depth of their corners. */
    static void sortFaces(short[] fc, int[] pr, int n) {
        int[] key = Game.faceDepthKeys, order = Game.faceDrawOrder;
        for (int i = 0; i < n; i++) {
            int o = i << 4;
            key[i] = (pr[fc[o] + 2] >> 2) + (pr[fc[o + 1] + 2] >> 2) + (pr[fc[o + 2] + 2] >> 2);
            order[i] = i;
        }
        sort(key, order, 0, n - 1);
    }

    static void sortFaces(short[] fc, int[] pr) {
        sortFaces(fc, pr, fc.length >> 4);
    }

    /** Sorts k[lo..hi] ascending, moving v along. */
    static void sort(int[] k, int[] v, int lo, int hi) {
        for (int i = lo + 1; i <= hi; i++) {
            int a = k[i], b = v[i], j = i - 1;
            for (; j >= lo && k[j] > a; j--) {
                k[j + 1] = k[j];
                v[j + 1] = v[j];
            }
            k[j + 1] = a;
            v[j + 1] = b;
        }
    }

    /** A free row of Game.projectiles holding pos, par[3] life, par[1] cell, par[2], par[0] type, par[4], par[5]. */
    private static int[] row(int[] pos, int[] par) {
        if (Game.projectileCount >= 50)
            return null;
        int i = 0;
        while (Game.projectiles[i][6] != 0)
            i++;
        Game.projectileCount++;
        int[] r = Game.projectiles[i];
        r[0] = pos[0];
        r[1] = pos[1];
        r[2] = pos[2];
        r[6] = par[3];
        r[7] = par[1];
        r[8] = par[2];
        r[9] = par[0];
        r[10] = par[4];
        r[11] = par[5];
        return r;
    }

    /** A shot or spark: it flies at dir shifted by the low byte of par[2]. */
    static void addShot(int[] pos, int[] dir, int[] par) {
        int[] r = row(pos, par);
        if (r != null) {
            r[3] = dir[0] << (par[2] & 0xFF);
            r[4] = dir[1] << (par[2] & 0xFF);
            r[5] = dir[2] << (par[2] & 0xFF);
            r[12] = 1;
        }
    }

    /** Debris: a unit direction with the speed in par[2], and par[6] as its texture offset. */
    static void addDebris(int[] pos, int[] dir, int[] par) {
        int[] r = row(pos, par);
        if (r != null) {
            r[3] = dir[0];
            r[4] = dir[1];
            r[5] = dir[2];
            r[12] = par[6];
        }
    }

    /** Signed distance (16.16) of a point from wall k of cell c; inside is positive. */
    static long dist(Frame c, int k, long x, long y, long z) {
        int[] n = Game.planeNormals;
        int i = c.planes[k], j = c.planes[k + 1];
        return (x - ((long) c.vertices[j] << 16)) * n[i] + (y - ((long) c.vertices[j + 1] << 16)) * n[i + 1]
                + (z - ((long) c.vertices[j + 2] << 16)) * n[i + 2] >> 16;
    }

    static boolean within(int v, int a, int b) {
        return v >= Math.min(a, b) - 65536 && v <= Math.max(a, b) + 65536;
    }

    /** Whether cell c holds the point: inside its bounds and not behind any of its walls. */
    private static boolean holds(int c, int x, int y, int z) {
        Frame e = Game.levelCells[c];
        if (!within(x, e.maxX, e.minX) || !within(y, e.maxY, e.minY) || !within(z, e.maxZ, e.minZ))
            return false;
        for (int k = e.planes.length - 2; k >= 0; k -= 2)
            if (dist(e, k, x, y, z) < -65536)
                return false;
        return true;
    }

    /** The other cell of portal j, seen from cell c. */
    static int other(int j, int c) {
        return Game.levelPortals[j].firstCell == c ? Game.levelPortals[j].secondCell : Game.levelPortals[j].firstCell;
    }

    /** The cell holding the point: c, else a neighbour of c, else any; -1 if none. */
    private static int find(int c, int x, int y, int z) {
        Frame[] cs = Game.levelCells;
        if (c >= 0 && c < cs.length) {
            if (holds(c, x, y, z))
                return c;
            for (int i = 0; i < cs[c].portalCount; i++) {
                int o = other(cs[c].portals[i] & 0xFF, c);
                if (o >= 0 && o < cs.length && holds(o, x, y, z))
                    return o;
            }
        }
        for (int i = 0; i < cs.length; i++)
            if (holds(i, x, y, z))
                return i;
        return -1;
    }

    /** The camera's cell into Game.cameraCell; it stays as it was when no cell holds the camera. */
    static void findCameraCell() {
        int c = find(Game.cameraCell, Game.cameraPos[0], Game.cameraPos[1], Game.cameraPos[2]);
        if (c >= 0)
            Game.cameraCell = c;
    }

    /** The actor's cell into a.cell; false when no cell holds it. */
    static boolean findActorCell(Actor a) {
        int c = find(a.cell, a.x, a.y, a.z);
        if (c >= 0)
            a.cell = (short) c;
        return c >= 0;
    }

    /** The cell of a debris row that came to rest, into row[7]; false when no cell holds it. */
    static boolean findRestingCell(int[] r) {
        int c = find(r[7], r[0], r[1], r[2]);
        if (c >= 0)
            r[7] = c;
        return c >= 0;
    }

    /** Pushes the point (16.16) in front of every wall of cell c by the camera's near distance. */
    static void keepOffWalls(int[] pt, int c) {
        Frame e = Game.levelCells[c];
        int[] n = Game.planeNormals;
        for (int k = e.planes.length - 2; k >= 0; k -= 2) {
            long d = dist(e, k, pt[0], pt[1], pt[2]) - (32 << 16);
            for (int i = 0; d < 0 && i < 3; i++)
                pt[i] -= (int) (d * n[e.planes[k] + i] >> 16);
        }
    }

    private static int co(Vertex v, int axis) {
        return axis == 1 ? v.worldX : axis == 2 ? v.worldY : v.worldZ;
    }

    /** The portal of cell c, other than last, that the segment a..b (16.16) passes through first; -1 if none. */
    static int portalCrossed(short c, Vertex a, Vertex b, short last) {
        Frame e = Game.levelCells[c];
        int found = -1;
        long first = 65537;
        for (int i = 0; i < e.portalCount; i++) {
            int j = e.portals[i] & 0xFF, k = Game.levelPortals[j].axis;
            Vertex[] v = Game.levelPortals[j].corners;
            if (j == last || k < 1)
                continue;
            long d0 = (long) co(a, k) - co(v[0], k), d1 = (long) co(b, k) - co(v[0], k);
            if ((d0 < 0) == (d1 < 0))
                continue;
            long t = (d0 << 16) / (d0 - d1);
            boolean in = t < first;
            for (int o = 1; o <= 3; o++) {
                long u = co(a, o) + ((co(b, o) - (long) co(a, o)) * t >> 16);
                int min = Math.min(Math.min(co(v[0], o), co(v[1], o)), Math.min(co(v[2], o), co(v[3], o)));
                int max = Math.max(Math.max(co(v[0], o), co(v[1], o)), Math.max(co(v[2], o), co(v[3], o)));
                in &= o == k || u >= min && u <= max;
            }
            if (in) {
                found = j;
                first = t;
            }
        }
        return found;
    }

    /** The first wall of cell c that the segment a..b (16.16) goes through, with b moved onto it; -1 if none. */
    static int wallCrossed(short c, Vertex a, Vertex b) {
        Frame e = Game.levelCells[c];
        int found = -1;
        long first = 65537;
        for (int k = e.planes.length - 2; k >= 0; k -= 2) {
            long d1 = dist(e, k, b.worldX, b.worldY, b.worldZ);
            if (d1 >= 0)
                continue;
            long d0 = dist(e, k, a.worldX, a.worldY, a.worldZ);
            long t = d0 <= 0 ? 0 : (d0 << 16) / (d0 - d1);
            if (t < first) {
                found = k >> 1;
                first = t;
            }
        }
        if (found >= 0) {
            b.worldX = a.worldX + (int) ((b.worldX - (long) a.worldX) * first >> 16);
            b.worldY = a.worldY + (int) ((b.worldY - (long) a.worldY) * first >> 16);
            b.worldZ = a.worldZ + (int) ((b.worldZ - (long) a.worldZ) * first >> 16);
        }
        return found;
    }

    /** Follows a..b from cell c through the portals it crosses; returns the cell b lies in. */
    static int pass(int c, Vertex a, Vertex b) {
        short last = -1;
        for (int n = Game.levelCells.length; n > 0; n--) {
            int j = portalCrossed((short) c, a, b, last), o;
            if (j < 0 || (o = other(j, c)) < 0 || o >= Game.levelCells.length)
                break;
            c = o;
            last = (short) j;
        }
        return c;
    }

    /** The point the player aims at, up to 4096 units ahead of the camera, into Game.clipOutVertices[9]. */
    static void findAimPoint() {
        int[] c = Game.cameraPos;
        direction(dir, Game.cameraPitch, Game.cameraYaw);
        A.worldX = c[0];
        A.worldY = c[1];
        A.worldZ = c[2];
        B.worldX = c[0] + (dir[0] << 12);
        B.worldY = c[1] + (dir[1] << 12);
        B.worldZ = c[2] + (dir[2] << 12);
        wallCrossed((short) pass(Game.cameraCell, A, B), A, B);
        Game.clipOutVertices[9].worldX = B.worldX;
        Game.clipOutVertices[9].worldY = B.worldY;
        Game.clipOutVertices[9].worldZ = B.worldZ;
    }

    /**
     * Moves the actor by (dx, dy, dz), into the cells whose portals it crosses, then keeps its
     * feet on the floors and its body off the walls of its cell. Ceilings are left out.
     */
    private static void move(Actor a, int dx, int dy, int dz) {
        A.worldX = a.x;
        A.worldY = a.y;
        A.worldZ = a.z;
        B.worldX = a.x += dx;
        B.worldY = a.y += dy;
        B.worldZ = a.z += dz;
        Frame e = Game.levelCells[a.cell = (short) pass(a.cell, A, B)];
        int[] n = Game.planeNormals;
        for (int k = e.planes.length - 2; k >= 0; k -= 2) {
            int i = e.planes[k], nz = n[i + 2];
            if (nz > 46341) {
                long d = dist(e, k, a.x, a.y, a.z - pointHeight[a.kind]);
                if (d < 0) {
                    a.z -= (int) ((d << 16) / nz);
                    if (a.velocity[2] < 0)
                        a.velocity[2] = 0;
                }
            } else if (nz > -46341) {
                long d = dist(e, k, a.x, a.y, a.z) - (hitRadius[a.kind] << 15);
                if (d < 0) {
                    a.x -= (int) (d * n[i] >> 16);
                    a.y -= (int) (d * n[i + 1] >> 16);
                    a.z -= (int) (d * nz >> 16);
                }
            }
        }
    }

    /**
     * One physics step: the velocity (velocity) eases to the move direction (moveDirection) times speed
     * and keeps outside pushes; it falls under gravity; then the actor moves and collides.
     */
    static void physicsStep(Actor a) {
        int[] v = a.velocity;
        v[0] = v[0] + a.moveDirection[0] * a.speed >> 1;
        v[1] = v[1] + a.moveDirection[1] * a.speed >> 1;
        v[2] = Math.max(v[2] - GRAVITY, -FALL);
        move(a, v[0], v[1], v[2]);
    }

    /** Keeps actor a and actor j (unless it is a, dead or gone) apart by half their hit radii. */
    static void keepApart(Actor a, int j) {
        Actor b = Game.actors[j];
        int x = a.x - b.x >> 16, y = a.y - b.y >> 16;
        int r = hitRadius[a.kind] + hitRadius[b.kind] >> 1;
        if (j == a.index || b.dead || !b.solid || Math.abs(x) >= r || Math.abs(y) >= r
                || Math.abs(a.z - b.z) >= pointHeight[a.kind] + pointHeight[b.kind])
            return;
        int d = (int) Math.sqrt(x * x + y * y);
        if (d >= r)
            return;
        if (d == 0)
            x = d = 1;
        move(a, (r - d) * ((x << 16) / d), (r - d) * ((y << 16) / d), 0);
    }

    /** The bounds of a mesh (whole units) into lo and hi. */
    private static void bounds(short[] v) {
        for (int k = 0; k < 3; k++) {
            lo[k] = Short.MAX_VALUE;
            hi[k] = Short.MIN_VALUE;
            for (int i = k; i < v.length; i += 3) {
                lo[k] = Math.min(lo[k], v[i]);
                hi[k] = Math.max(hi[k], v[i]);
            }
        }
    }

    /**
     * Actor i against the solid entities of its cell, in each entity's turned box: it
     * steps onto one whose top is at most STEP above its feet, else it is pushed out sideways.
     */
    static void standOnEntities(int i) {
        Actor a = Game.actors[i];
        Frame c = Game.levelCells[a.cell];
        int r = hitRadius[a.kind] >> 1;
        for (int k = c.firstEntity; k < c.endEntity; k++) {
            Settings e = Game.placedObjects[k];
            if (!e.enabled || !e.solid)
                continue;
            bounds(e.vertices);
            back((long) a.x - e.x, (long) a.y - e.y, 0, 0, e.yaw);
            int x = p[0] >> 16, y = p[1] >> 16, z = a.z - pointHeight[a.kind] - e.z >> 16;
            int w = x - lo[0] + r, east = hi[0] + r - x, s = y - lo[1] + r, n = hi[1] + r - y;
            if (w <= 0 || east <= 0 || s <= 0 || n <= 0 || z >= hi[2] || z + (pointHeight[a.kind] >> 15) <= lo[2])
                continue;
            if (z >= hi[2] - STEP) {
                move(a, 0, 0, hi[2] - z << 16);
                if (a.velocity[2] < 0)
                    a.velocity[2] = 0;
                continue;
            }
            int m = Math.min(Math.min(w, east), Math.min(s, n));
            boolean ew = m == w || m == east;
            turn(m == w ? -w << 16 : m == east ? east << 16 : 0, ew ? 0 : m == s ? -s << 16 : n << 16, 0, 0, e.yaw);
            move(a, p[0], p[1], 0);
        }
    }

    /** Clears every actor's move direction once the step has used it (moves and animation). */
    static void clearMoveDirections() {
        for (int i = 0; i < Game.actorCount; i++) {
            int[] m = Game.actors[i].moveDirection;
            m[0] = m[1] = m[2] = 0;
        }
    }

    /** A lift at its lowest (2: at the floor of its cell) or highest (1: its top at the ceiling), else 0. */
    static byte liftPosition(Settings e) {
        Frame c = Game.levelCells[e.cell];
        bounds(e.vertices);
        if (e.z + (lo[2] << 16) <= Math.min(c.maxZ, c.minZ))
            return 2;
        return (byte) (e.z + (hi[2] << 16) >= Math.max(c.maxZ, c.minZ) ? 1 : 0);
    }

    /**
     * The segment s..h (16.16) against the turned box of entity e; on entering it, h moves to the
     * entry point and the result is its place along the segment (0..65536), else -1. A segment
     * that starts inside the box does not hit it.
     */
    static int segmentIntoBox(Vertex h, Vertex s, Vertex t, Settings e) {
        bounds(e.vertices);
        back((long) s.worldX - e.x, (long) s.worldY - e.y, (long) s.worldZ - e.z, e.pitch, e.yaw);
        long x = p[0], y = p[1], z = p[2];
        back((long) h.worldX - e.x, (long) h.worldY - e.y, (long) h.worldZ - e.z, e.pitch, e.yaw);
        long t0 = 0, t1 = 65536;
        for (int k = 0; k < 3; k++) {
            long a = k == 0 ? x : k == 1 ? y : z, d = p[k] - a, l = (long) lo[k] << 16, u = (long) hi[k] << 16;
            if (d == 0) {
                if (a < l || a > u)
                    return -1;
                continue;
            }
            t0 = Math.max(t0, Math.min((l - a << 16) / d, (u - a << 16) / d));
            t1 = Math.min(t1, Math.max((l - a << 16) / d, (u - a << 16) / d));
        }
        if (t0 <= 0 || t0 > t1)
            return -1;
        h.worldX = s.worldX + (int) ((h.worldX - (long) s.worldX) * t0 >> 16);
        h.worldY = s.worldY + (int) ((h.worldY - (long) s.worldY) * t0 >> 16);
        h.worldZ = s.worldZ + (int) ((h.worldZ - (long) s.worldZ) * t0 >> 16);
        return (int) t0;
    }

    /**
     * The segment a..b (whole units) against the sphere of radius r around c (whole units); on a
     * hit b moves to where the segment enters the sphere, so later tests see the shorter segment.
     */
    static boolean segmentIntoSphere(Vertex c, int r, Vertex a, Vertex b) {
        double dx = b.worldX - a.worldX, dy = b.worldY - a.worldY, dz = b.worldZ - a.worldZ;
        double ex = c.worldX - a.worldX, ey = c.worldY - a.worldY, ez = c.worldZ - a.worldZ;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len == 0)
            return false;
        double t = Math.max(0, Math.min(len, (ex * dx + ey * dy + ez * dz) / len));
        double qx = ex - dx * t / len, qy = ey - dy * t / len, qz = ez - dz * t / len;
        double q = qx * qx + qy * qy + qz * qz;
        if (q > (double) r * r)
            return false;
        t = Math.max(0, t - Math.sqrt((double) r * r - q)) / len;
        b.worldX = a.worldX + (int) (dx * t);
        b.worldY = a.worldY + (int) (dy * t);
        b.worldZ = a.worldZ + (int) (dz * t);
        return true;
    }
}
