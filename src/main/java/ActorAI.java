/**
 * Actor behaviour, all static: sight through cells and portals, bounded turns, moving along cells
 * and firing. Positions are 16.16; headings are 0..359 with facing (-sin, -cos); pitch 270 is level.
 */
public final class ActorAI {

    /** Difficulty 0..2; a harder game turns the actors faster. */
    static byte difficulty;

    /** Counts world steps; each actor looks around on every fourth one. */
    private static int clock;

    /** Segment ends (16.16), shared by the sight and wall tests. */
    private static final Vertex from = new Vertex(), to = new Vertex();

    /** Breadth-first search over portals: the first portal taken to each cell, and the queue. */
    private static short[] via, queue;

    static void tick() {
        clock++;
    }

    /**
     * One step of an actor. Players (kind 0) only get their aim point; kinds 1 and 2 act on the
     * order (1 go to goalX/goalY, 2 attack targetIndex) while orderTimer lasts, and look for enemies
     * when they have none.
     */
    static void step(Actor a) {
        if (a.fireDelay > 0)
            a.fireDelay--;
        Actor t;
        if (a.kind == 0) {
            if ((t = spot(a)) != null)
                aim(a, t);
            else {
                a.aimX = a.x + (int) ((long) Engine.sin[a.yaw] * Engine.sin[a.pitch] >> 6);
                a.aimY = a.y + (int) ((long) Engine.cos[a.yaw] * Engine.sin[a.pitch] >> 6);
                a.aimZ = a.z - (Engine.cos[a.pitch] << 10);
            }
            return;
        }
        if (a.kind > 2 || a.dead || !a.solid || a.paused)
            return;
        a.moveDirection[0] = a.moveDirection[1] = a.moveDirection[2] = 0;
        if (a.order == 0 && ((clock + a.index) & 3) == 0 && (t = spot(a)) != null) {
            a.order = 2;
            a.targetIndex = t.index;
            a.orderTimer = 30;
        }
        int turn = 10 + 5 * difficulty;
        a.weaponDrawn = false;
        if (a.order == 1) {
            if (--a.orderTimer <= 0 || Math.abs(a.goalX - a.x >> 16) + Math.abs(a.goalY - a.y >> 16) < 60)
                a.order = 0;
            else
                go(a, a.goalX, a.goalY, cellAt(a.goalX, a.goalY, a.z), turn, 20);
        } else if (a.order == 2) {
            t = a.targetIndex == -1 ? null : Game.actors[a.targetIndex];
            boolean seen = t != null && !t.dead && t.solid && canSee(a, t);
            if (seen)
                a.orderTimer = 30;
            if (t == null || t.dead || !t.solid || --a.orderTimer <= 0) {
                a.order = 0;
                a.targetIndex = -1;
                return;
            }
            a.weaponDrawn = true;
            aim(a, t);
            int d = Math.abs(t.x - a.x >> 16) + Math.abs(t.y - a.y >> 16);
            boolean aligned = !seen ? go(a, t.x, t.y, t.cell, turn, 20)
                    : d > (a.weapon == 0 ? 100 : 500) ? go(a, t.x, t.y, t.cell, turn, 12)
                    : turnAndMove(a, t.x, t.y, turn, 0);
            pitchToward(a, t.x, t.y, t.z, turn);
            if (seen && aligned && a.fireDelay == 0 && d < (a.weapon == 0 ? 150 : 2000)) {
                Game.fireActorShot(a);
                a.fireDelay = Game.fireDelays[a.weapon];
            }
        }
    }

    /** Turns the heading toward (x, y) by at most s degrees; true once it points there. */
    static boolean turnToward(Actor a, int x, int y, int s) {
        int want = atan(a.x - x >> 16, a.y - y >> 16);
        int d = wrap(want - a.yaw);
        a.yaw = (short) ((a.yaw + Math.max(-s, Math.min(s, d)) + 360) % 360);
        return a.yaw == want;
    }

    /** Turns the pitch toward (x, y, z) by at most s degrees, 180 up to 359 down; true once there. */
    static boolean pitchToward(Actor a, int x, int y, int z, int s) {
        int dx = x - a.x >> 16, dy = y - a.y >> 16;
        int e = wrap(atan(z - a.z >> 16, (int) Math.sqrt((double) dx * dx + (double) dy * dy)));
        int want = Math.min(359, 270 - e);
        a.pitch = (short) (a.pitch + Math.max(-s, Math.min(s, want - a.pitch)));
        return a.pitch == want;
    }

    /**
     * Turns toward (x, y) by at most s degrees and refreshes the facing vector; a non-zero m sets
     * the move direction to the facing and the speed to m. True once it points there.
     */
    static boolean turnAndMove(Actor a, int x, int y, int s, int m) {
        boolean done = turnToward(a, x, y, s);
        a.facing[0] = -Engine.sin[a.yaw];
        a.facing[1] = -Engine.cos[a.yaw];
        if (m != 0) {
            a.moveDirection[0] = a.facing[0];
            a.moveDirection[1] = a.facing[1];
            a.speed = (byte) m;
        }
        return done;
    }

    /** Whether a can see b: the line between them leaves each cell only through portals. */
    static boolean canSee(Actor a, Actor b) {
        return trace(a.cell, a.x, a.y, a.z, b.cell, b.x, b.y, b.z);
    }

    /** Whether the point p in the given cell can see actor a. */
    static boolean canSee(Actor a, Vertex p, int cell) {
        return trace(cell, p.worldX, p.worldY, p.worldZ, a.cell, a.x, a.y, a.z);
    }

    /** Whether b lies more than 45 degrees off a's heading. */
    static boolean outOfView(Actor a, Actor b) {
        return Math.abs(wrap(atan(a.x - b.x >> 16, a.y - b.y >> 16) - a.yaw)) > 45;
    }

    /** The nearest actor hostile to a, within 3000 units, in view and in sight; null if none. */
    private static Actor spot(Actor a) {
        Actor best = null;
        int near = 3000;
        for (int i = 0; i < Game.actorCount; i++) {
            Actor t = Game.actors[i];
            int d = Math.abs(t.x - a.x >> 16) + Math.abs(t.y - a.y >> 16) + Math.abs(t.z - a.z >> 16);
            if (t != a && !t.dead && t.solid && t.kind < 3 && t.team != a.team && (t.team > 2 || a.team > 2)
                    && d < near && !outOfView(a, t) && canSee(a, t)) {
                best = t;
                near = d;
            }
        }
        return best;
    }

    /** Aim point: the body of t, at the height shots leave from. */
    private static void aim(Actor a, Actor t) {
        a.aimX = t.x;
        a.aimY = t.y;
        a.aimZ = t.z + (35 << 16);
    }

    /**
     * Walks toward (x, y) in the given cell; when the point is out of sight, toward the middle of
     * the first portal on the way there. The move is then kept off the walls.
     */
    private static boolean go(Actor a, int x, int y, int cell, int s, int m) {
        int n = Game.levelCells.length;
        if (a.cell >= 0 && a.cell < n && !trace(a.cell, a.x, a.y, a.z, cell, x, y, a.z)) {
            int p = hop(a.cell, cell);
            if (p >= 0) {
                Vertex[] v = Game.levelPortals[p].corners;
                x = (v[0].worldX >> 2) + (v[1].worldX >> 2) + (v[2].worldX >> 2) + (v[3].worldX >> 2);
                y = (v[0].worldY >> 2) + (v[1].worldY >> 2) + (v[2].worldY >> 2) + (v[3].worldY >> 2);
            }
        }
        boolean done = turnAndMove(a, x, y, s, m);
        keep(a);
        return done;
    }

    /**
     * Drops the part of the move that would take a point 64 units ahead through a wall plane of
     * the actor's cell, unless that step goes through one of the cell's portals.
     */
    private static void keep(Actor a) {
        int[] m = a.moveDirection;
        if (a.cell < 0 || a.cell >= Game.levelCells.length)
            return;
        from.worldX = a.x;
        from.worldY = a.y;
        from.worldZ = to.worldZ = a.z;
        to.worldX = a.x + m[0] * 64;
        to.worldY = a.y + m[1] * 64;
        if (Engine.portalCrossed(a.cell, from, to, (short) -1) >= 0)
            return;
        Frame c = Game.levelCells[a.cell];
        int[] nv = Game.planeNormals;
        for (int i = 0; i < c.planes.length; i += 2) {
            int n = c.planes[i];
            if (Engine.dist(c, i, to.worldX, to.worldY, to.worldZ) <= 0) {
                long dot = (long) m[0] * nv[n] + (long) m[1] * nv[n + 1] >> 16;
                if (dot < 0) {
                    m[0] -= (int) (dot * nv[n] >> 16);
                    m[1] -= (int) (dot * nv[n + 1] >> 16);
                }
            }
        }
    }

    /** Whether the segment from (x0,y0,z0) in cell c to (x1,y1,z1) in cell e passes only through portals. */
    private static boolean trace(int c, int x0, int y0, int z0, int e, int x1, int y1, int z1) {
        from.worldX = x0;
        from.worldY = y0;
        from.worldZ = z0;
        to.worldX = x1;
        to.worldY = y1;
        to.worldZ = z1;
        return c == e || c >= 0 && c < Game.levelCells.length && Engine.pass(c, from, to) == e;
    }

    /** The first portal on a shortest chain of portals from cell c to cell e, or -1. */
    private static int hop(int c, int e) {
        int n = Game.levelCells.length, head = 0, tail = 1;
        if (via == null || via.length != n) {
            via = new short[n];
            queue = new short[n];
        }
        for (int i = 0; i < n; i++)
            via[i] = -2;
        via[c] = -1;
        queue[0] = (short) c;
        while (head < tail) {
            int k = queue[head++];
            Frame cell = Game.levelCells[k];
            for (int i = 0; i < cell.portalCount; i++) {
                int p = cell.portals[i] & 0xFF;
                int o = Engine.other(p, k);
                if (o < 0 || o >= n || via[o] != -2)
                    continue;
                via[o] = (short) (k == c ? p : via[k]);
                if (o == e)
                    return via[o];
                queue[tail++] = (short) o;
            }
        }
        return -1;
    }

    /** The cell whose bounds hold (x, y), preferring one that also holds z; -1 if none. */
    private static int cellAt(int x, int y, int z) {
        int found = -1;
        for (int i = Game.levelCells.length - 1; i >= 0; i--) {
            Frame c = Game.levelCells[i];
            if (Engine.within(x, c.maxX, c.minX) && Engine.within(y, c.maxY, c.minY)) {
                found = i;
                if (Engine.within(z, c.maxZ, c.minZ))
                    break;
            }
        }
        return found;
    }

    /** An angle difference brought into -180..179. */
    private static int wrap(int d) {
        return ((d % 360) + 540) % 360 - 180;
    }

    /** The angle 0..359 whose sine and cosine have the signs and ratio of s and c, from Engine's tables. */
    private static int atan(int s, int c) {
        int as = Math.abs(s), ac = Math.abs(c), lo = 0, hi = 45;
        boolean steep = as > ac;
        if (steep) {
            as = ac;
            ac = Math.abs(s);
        }
        while (lo < hi) {
            int m = lo + hi >> 1;
            if ((long) Engine.sin[m] * ac < (long) Engine.cos[m] * as)
                lo = m + 1;
            else
                hi = m;
        }
        if (lo > 0 && (long) Engine.cos[lo - 1] * as - (long) Engine.sin[lo - 1] * ac < (long) Engine.sin[lo] * ac - (long) Engine.cos[lo] * as)
            lo--;
        if (steep)
            lo = 90 - lo;
        if (c < 0)
            lo = 180 - lo;
        if (s < 0)
            lo = 360 - lo;
        return lo % 360;
    }
}
