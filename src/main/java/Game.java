import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Almost every member is static and shared. The frame loop elsewhere calls these methods, and they
 * pass most data through the fields below rather than through arguments. Only the members from _CC
 * onward belong to an instance, which exists to show the splash image as a Canvas and to time it
 * on its own thread.
 */
public class Game extends Canvas implements Runnable {
    /**
     * Index into checkpointCells of the cell where tryRespawnDeadActor respawns units of team
     * below 3. resetLevelState sets it to 0, and only advanceRespawnCheckpoint raises it, always
     * together with nextCheckpoint, so it stays one behind.
     */
    static byte lastCheckpoint;
    /**
     * Index into checkpointCells of the cell actor 0 must enter next. advanceRespawnCheckpoint
     * checks it against the array length before indexing, and tryRespawnDeadActor also respawns
     * units of team 3 and above at this cell. It starts at 1.
     */
    static byte nextCheckpoint;
    /* Spin step added each tick to the type 29 sprites. */
    static byte levelSpecialState;
    /**
     * Per-slot palettes for the overlay sprites, indexed like weaponSpritePixels and filled by
     * loadWeaponSprites for slots 1 to 11. drawOverlaySprite copies the chosen palette into
     * tintedPalette, which has 128 entries, so a palette may have at most 128 colours.
     */
    static int[][] weaponSpritePalettes;
    /**
     * Pixel streams of the overlay sprites, read by drawOverlaySprite as run-length palette
     * indices. drawWeaponSprite tests entries for null before it picks the reload and cooldown
     * variants, so a missing slot falls back to the plain weapon sprite.
     */
    static byte[][] weaponSpritePixels;
    /**
     * Counter for regenerateHealth. It rises by 2 on each call while the player is alive and
     * resets once it reaches 17 or more.
     */
    static short healthRegenTimer;
    /* Plane normals, three components per plane (16.16). */
    static int[] planeNormals;
    /**
     * drawCellObjects picks an effect's frame as its row entry at index life - 1. As tickEffects
     * lowers the life, the row is read toward its start.
     */
    private static final int[][] effectFrameSequences;
    static ScriptBuffer[] modelMeshes;
    static Settings[] placedObjects;
    static Clipper[] levelPortals;
    static Frame[] levelCells;
    static TileMap[] unitMeshes;
    static Actor[] actors;
    static final int[] m_nar_I;
    static final int[] m_oar_I;
    static final int[] m_par_I;
    static int faceShade;
    static byte textureLoadCount;
    static byte[] reserveAmmo;
    static byte[] clipAmmo;
    static byte deathCamSideStep;
    static final byte[] weapon6FireFrameOffsets;
    static final short[] m_war_S;
    static final short[] weapon6FirePositions;
    static final byte[] kindAimHeights;
    static byte[] checkpointCells;
    static byte[] actorVerticalAimFlags;
    static final short[] weapon3ReloadOverlayOffsets;
    static byte interactTargetId;
    static byte weaponLowerTimer;
    static int pendingWeapon;
    /* Reciprocal lookup table (65536 / i), indexed by a length of 0-100 or a span of screen rows. */
    static int[] reciprocals16;
    static boolean linkGameActive;
    static short[][] spriteAtlasRects;
    /* Repeat delay for each action mode. */
    static final byte[] fireDelays;
    static int[] frameBuffer;
    static short deathCamSideOffset;
    static int[] reciprocals18;
    static short m_MS;
    /* Write position in the clip list. */
    static int visibleCellListEnd;
    static int[] visibleCellList;
    static boolean firedThisFrame;
    static short respawnCooldown;
    static Vertex[] clipOutVertices;
    static int[] entityKeyBuffer;
    static int[] faceDepthKeys;
    static Vertex[] clipInputPoly;
    static byte focusedEntity;
    static int currentTexture;
    static int[] entityIdBuffer;
    static int[] faceDrawOrder;
    static byte[] destroyedEntityLog;
    static byte[] peerDestroyedEntities;
    static byte m_abB;
    static byte respawnedActorIndex;
    static byte activatedTargetId;
    static final short[] kindStartHealth;
    static short[] liftStates;
    static int lightCount;
    static short[] lightPositions;
    static boolean m_aiZ;
    static boolean[] modelUsed;
    static final short[] liftSwitchPositions;
    static boolean[] textureUsed;
    static boolean[] unitMeshUsed;
    static byte m_anB;
    static byte m_aoB;
    static final byte[] maxReserveAmmo;
    static final byte[] clipSizes;
    static int[] cameraSpaceVerts;
    static byte m_asB;
    static final byte[] kind2HeldItemOffsetsMode3;
    static final byte[] kind2HeldItemOffsetsMode1;
    static final byte[] kind2HeldItemOffsetsMode4;
    static final byte[] kind2HeldItemOffsetsMode2;
    static boolean m_axZ;
    static String[][] messageLines;
    public static Random rng;
    static byte debrisCycle;
    static byte actorDebrisCycle;
    static short m_aCS;
    static byte redTintTimer;
    static byte m_aEB;
    static byte separationPartner;
    static int entityIdBase;
    static Settings scratchModel;
    static int m_aII;
    static short entityCount;
    static int focalLength;
    static int focalLengthFixed;
    static short[] cellDoorLimits;
    static byte[] cellDoorStates;
    static int[][] texturePalettes;
    static int[] tintedPalette;
    static int[] spritePalette;
    static final byte[] m_aRar_B;
    static final short[] mode1ReloadOffsets;
    static final int[][] screenClipPlanes;
    static short tracePortal;
    static final int[] fullScreenBounds;
    static byte[] exitCells;
    static final byte[] spreadPerShot;
    static byte reloadTimer;
    static final int[] nextVertexTable;
    static byte m_baB;
    static final short[] m_bbar_S;
    static final short[] m_bcar_S;
    static byte[] type31Records;
    static short[] m_bear_S;
    static short traceCell;
    static int cameraCell;
    static short cellCount;
    static short swayAngle;
    static int pitchVelocity;
    static int yawVelocity;
    static int m_blI;
    static int m_bmI;
    static int cameraPitch;
    static int targetPitch;
    static int cameraYaw;
    static int[] cameraPos;
    static final int[] heldItemOffsetsMode3;
    static final int[] heldItemOffsetsMode1;
    static final int[] heldItemOffsetsMode4;
    static final int[] heldItemOffsetsMode2;
    static int[][] projectiles;
    static int projectileDrawBase;
    static final int[] m_bxar_I;
    /* Delay left before the next action can be issued. */
    static byte fireCooldown;
    static final byte[] weaponDamages;
    static final byte[] weapon2CooldownSprites;
    static final byte[] shotSpeedShifts;
    static final short[] shotLifetimes;
    static short projectileCount;
    static boolean m_bEZ;
    static byte[] weaponsOwned;
    static byte weaponCycleSlot;
    static final short[] weaponSpriteOrigins;
    static byte weaponKickX;
    static byte weaponKickY;
    static int spriteEffectDrawBase;
    static int[][] spriteEffects;
    static short spriteEffectCount;
    static byte characterEntityIndex;
    static boolean m_bOZ;
    static short[] levelTexCoords;
    static byte[][] texturePixels;
    static byte[][] worldSpritePixels;
    static boolean yawInputHeld;
    static boolean pitchInputHeld;
    static short actorCount;
    static int[] spawnDirection;
    static boolean moveInputHeld;
    static byte viewBobOffset;
    static byte viewBobStep;
    /* The present mode. */
    static int currentWeapon;
    static short[][] overlaySpriteSizes;
    static short screenBrightness;
    static short overlaySpriteScreenX;
    static int muzzleFlashX;
    static short overlaySpriteScreenY;
    static int muzzleFlashY;
    static int muzzleFlashZ;
    private static String[] _BB;
    private static byte[] data;
    private int _CC = 0;
    private int _a;
    private long _b;
    private static long _c;
    private static MIDlet _d;
    private Image _e;
    private byte _f = 2;
    private final byte[] _g = new byte[256];
    private int _h;
    private int _i;
    private int _j;
    private int _k;
    private int _l;
    private int _m;
    private int _n;
    private long _o;
    private int _p;
    private byte[] _q;
    private int[] _r;
    private static int _s;
    private static int _DD0 = 19526;
    private static long _DD1 = 1518368538;
    private static int _DD2 = 1340634802;
    private static long _DD3 = 19526;
    private static int _DD4 = 252744381;
    private static long _DD5 = 1513334237;
    private static int _DD6 = 252744381;
    private static long _DD7 = 19526;
    private static int _DD8 = 3172692;
    private static long _DD9 = -1261909586;
    private static int _DD10 = 19526;
    private static long _DD11 = -128491064;
    private static int _DD12 = 19526;
    private static long _DD13 = 19526;
    private static int _DD14 = 3172469;
    private static long _DD15 = 19545;
    private static int _DD16 = 19526;
    private static long _DD17 = 19526;
    private static int _DD18 = 19526;
    private static long _DD19 = 19526;

    static
    {
        _BB = new String[20];
        data = new byte[20778];
        _s = 0;
        levelSpecialState = 0;
        healthRegenTimer = 0;
        // One row per effect kind. The row length sets the effect's lifetime in spawnEffect, so kinds
        // used there must stay within 0..10.
        effectFrameSequences = new int[][]{{3, 2, 1, 0}, {6, 6}, {4}, {5}, {8, 7}, {9}, {10}, {11}, {12}, {13}, {8, 8, 7, 7}};
        m_nar_I = new int[]{1999599360};
        m_oar_I = new int[]{796209152};
        m_par_I = new int[]{1718616064};
        reserveAmmo = new byte[]{0, 0, 0, 0, 0, 0, 0};
        clipAmmo = new byte[]{0, 0, 0, 0, 0, 0, 0};
        deathCamSideStep = 1;
        weapon6FireFrameOffsets = new byte[]{0, 2, 2, 2, 1};
        m_war_S = new short[]{128, 128, 150, 180, 200, 200, 220, 220, 256, 240, 0, 130, 70, 130};
        weapon6FirePositions = new short[]{128, 256, 64, 200, 0, 256, 230, 256, 256, 256};
        kindAimHeights = new byte[]{0, 70, 70, 0, 0, 0, 0, 0};
        weapon3ReloadOverlayOffsets = new short[]{120, 10, 120, 20, 120, 30, 140, 40, 160, 80, 150, 255, 150, 255, 150, 255, 200, 255, 200,
                255, 200, 255, 200, 255, 200, 255, 150, 255, 150, 255, 170, 200, 170, 150, 160, 80, 140, 10, 120, 10};
        pendingWeapon = 0;
        linkGameActive = false;
        fireDelays = new byte[]{6, 4, 9, 2, 20, 4, 5};
        deathCamSideOffset = 490;
        m_MS = 0;
        visibleCellListEnd = 0;
        firedThisFrame = false;
        focusedEntity = -1;
        m_abB = 0;
        respawnedActorIndex = -1;
        kindStartHealth = new short[]{100, 100, 100, 1024, 80, 2000, 100, 2500};
        m_aiZ = false;
        liftSwitchPositions = new short[]{3290, -1650, 135, 1050, 4790, 3430, 1050, -1190, 4642, 1050, 2390, 5857, 3590, 300, 7049,
                750, 2690, 9142, -750, 2690, 9142, -2690, 750, 9142, -750, -2690, 9125, 1050, -2955, 9137, 2840, -1200,
                9149, 750, 2690, 10055, -750, 2690, 10055, -2690, 750, 10055, -750, -2690, 10038, 1050, -2955, 10050};
        m_anB = 50;
        m_aoB = 30;
        maxReserveAmmo = new byte[]{0, 72, 50, 120, 30, 50, 0};
        clipSizes = new byte[]{0, 9, 5, 30, 5, 10, 0};
        m_asB = 0;
        kind2HeldItemOffsetsMode3 = new byte[]{67, -14, 57, -14, 54, -14, 54, -16, 53, -17, 53, -18, 54, -16, 55, -15, 56, -13, 57, -12};
        kind2HeldItemOffsetsMode1 = new byte[]{110, -5, 110, -5, 109, -7, 109, -9, 109, -8, 111, -4, 111, -2, 111, -2, 111, -2, 111, -5};
        kind2HeldItemOffsetsMode4 = new byte[]{53, 53, 50, 48, 46, 46, 48, 52, 56, 58};
        kind2HeldItemOffsetsMode2 = new byte[]{85, -15, 75, -15, 74, -15, 73, -17, 73, -18, 73, -18, 75, -18, 78, -16, 81, -15, 82, -13};
        m_axZ = false;
        rng = new Random();
        debrisCycle = 0;
        actorDebrisCycle = 0;
        m_aEB = 0;
        m_aII = 0;
        // Must be assigned before screenClipPlanes below, which copies it; moving this line later would
        // bake zeros into that table.
        focalLength = 176;
        // Same value as focalLength in 16.16 fixed point: 176 << 16 = 11534336.
        focalLengthFixed = 11534336;
        m_aRar_B = new byte[]{5, 5, 5, 5, 5, 5};
        mode1ReloadOffsets = new short[]{70, 0, 70, 0, 70, 0, 90, 40, 100, 80, 150, 255, 150, 255, 150, 255, 200, 255, 200, 255,
                200, 255, 200, 255, 200, 255, 150, 255, 150, 255, 150, 200, 150, 150, 90, 80, 80, 0, 70, 0};
        screenClipPlanes = new int[][]{{0, 0, focalLength}, {0, -focalLength, 76}, {0, focalLength, 77}, {focalLength, 0, 88}, {-focalLength, 0, 89}};
        fullScreenBounds = new int[]{76, 77, 88, 89};
        spreadPerShot = new byte[]{0, 7, 11, 4, 6, 7, 0};
        nextVertexTable = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 1, 0, 0, 1, 2, 0,
                1, 2, 0, 1, 2, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 1, 2, 3, 4, 0, 1, 2, 3, 4, 1, 2, 3, 4, 5, 0, 1, 2, 3, 1, 2,
                3, 4, 5, 6, 0, 1, 2, 1, 2, 3, 4, 5, 6, 7, 0, 1, 1, 2, 3, 4, 5, 6, 7, 8, 0};
        m_baB = 0;
        m_bbar_S = new short[]{2100, -1800, 3600, 0, 0, 1500};
        m_bcar_S = new short[]{-2898, 1500, -900, 4037, 900, 4039, 5285, -1500, 2700, -4014};
        cameraCell = 0;
        swayAngle = 0;
        pitchVelocity = 0;
        yawVelocity = 0;
        m_blI = 0;
        m_bmI = 0;
        heldItemOffsetsMode3 = new int[]{51, 176, 55, 177, 59, 176, 62, 175, 56, 178, 59, 177, 64, 175, 55, 178};
        heldItemOffsetsMode1 = new int[]{119, 176, 119, 174, 119, 176, 123, 176, 120, 178, 123, 178, 126, 178, 122, 178};
        heldItemOffsetsMode4 = new int[]{56, 12124160, 59, 12124160, 62, 12058624, 65, 11993088, 58, 12124160, 62, 11993088, 65,
                11927552, 59, 12124160};
        heldItemOffsetsMode2 = new int[]{66, 183, 69, 182, 71, 181, 74, 177, 68, 183, 72, 180, 74, 179, 66, 182};
        m_bxar_I = new int[]{0, 16776960, 16776960, 16776960, 16776960, 255, 0};
        fireCooldown = 0;
        weaponDamages = new byte[]{20, 20, 30, 20, 120, 60, 127};
        weapon2CooldownSprites = new byte[]{2, 6, 6, 9, 9, 6, 6, 2, 2};
        shotSpeedShifts = new byte[]{8, 10, 10, 11, 8};
        shotLifetimes = new short[]{2, 8, 7, 6, 70, 8, 2};
        weaponsOwned = new byte[]{1, 0, 0, 0, 0, 0, 0};
        weaponCycleSlot = 0;
        weaponSpriteOrigins = new short[]{128, 256, 256, 256, 256, 256, 256, 256, 256, 256, 256, 256, 256, 256};
        weaponKickX = 0;
        weaponKickY = 0;
        characterEntityIndex = 0;
        m_bOZ = false;
        yawInputHeld = false;
        pitchInputHeld = false;
        viewBobOffset = 0;
        viewBobStep = 4;
        currentWeapon = 0;
        screenBrightness = 255;
        Object unusedRef = null;
        byte[] unusedBuffer = new byte[20778];
        // load the packed resource block into data
        try
        {
            InputStream resourceAsStream = "".getClass().getResourceAsStream("/_bb");
            resourceAsStream.read(data);
            resourceAsStream.close();
        }
        catch(Exception ignored) {}
    }

    public Game() {}

    /**
     * Applies area damage around linkObj to parts whose kind is at most 2. When Menu.godMode is set, the
     * scan starts at index 1 and so skips part 0.
     */
    static void applySplashDamage(Vertex linkObj, short ownerTeam)
    {
        int j = Menu.godMode ? 1 : 0;
        do
        {
            if(j >= actorCount)
                break;
            Actor target = actors[j];
            if(target.solid && target.kind <= 2)
            {
                int dist_square = target.x - linkObj.worldX >> 16;
                int k = target.y - linkObj.worldY >> 16;
                int l = target.z - linkObj.worldZ >> 16;
                dist_square = dist_square * dist_square + k * k + l * l;
                if(dist_square < 250000 && ActorAI.canSee(actors[j], linkObj, ownerTeam))
                {
                    target.health -= 250000 - dist_square >> 10;
                    if(target.health < 0)
                    {
                        target.dead = true;
                        target.state = 7;
                        // A negative dot product with facing means the blast lies behind the
                        // part, which selects state 8 instead of 7. kind 2 overrides both.
                        if((linkObj.worldX - target.x >> 16) * target.facing[0] + (linkObj.worldY - target.y >> 16) * target.facing[1] < 0)
                            target.state = 8;
                        if(target.kind == 2)
                            target.state = 6;
                        target.step = 0;
                        gibActor(target, true);
                    }
                }
            }
            j++;
        } while(true);
    }

    public static final void spawnEffect(int x, int y, int z, byte kind, short team)
    {
        if(spriteEffectCount < 15)
        {
            int[][] slots = spriteEffects;
            int slot = 0;
            spriteEffectCount++;
            // find a free slot
            for(; slots[slot][4] > 0; slot++) {}
            slots[slot][0] = x;
            slots[slot][1] = y;
            slots[slot][2] = z;
            slots[slot][3] = kind;
            slots[slot][4] = effectFrameSequences[kind].length + 1;
            slots[slot][5] = team;
        }
    }

    public static final void updateShots()
    {
        int[][] shots = projectiles;
        for(int i = 49; i >= 0; i--)
        {
            int[] shot = shots[i];
            if(shot[6] != 0)
            {
                shot[6]--;
                if(shot[6] == 0)
                    projectileCount--;
                else
                if(shot[9] <= -2000)
                    moveDebris(shot);
                else
                    moveShot(shot);
            }
        }
    }

    public static final void tickEffects()
    {
        int[][] slots = spriteEffects;
        int active = 0;
        int slot = 0;
        // Stops once spriteEffectCount live slots have been seen, so rows after the last live one are not
        // visited.
        while(active < spriteEffectCount)
        {
            if(slots[slot][4] <= 0)
            {
                slot++;
                continue;
            }
            slots[slot][4]--;
            if(slots[slot][4] <= 0)
            {
                spriteEffectCount--;
                // The slot index is not advanced here. The next pass sees the zero life and steps
                // past the slot, and the shrunken spriteEffectCount keeps the bound right.
                continue;
            }
            active++;
            slot++;
        }
    }

    static void traceShotHits(int[] shot, Vertex[] links)
    {
        boolean hit = false;
        Actor[] parts = actors;
        Vertex probe = links[2];
        Vertex segStart = links[0];
        Vertex segEnd = links[1];
        int ownerIdx = shot[8] >> 8 & 0xff;
        traceCell = (short)shot[7];
        int radius;
        if(shot[9] == -2)
            radius = shot[8] & 0xff;
        else
            radius = 1 << (shot[8] & 0xff);
        tracePortal = -1;
        do
        {
            int hitIdx = findShotEntityHit(shot, links, tracePortal);
            for(int i = 0; i < actorCount; i++)
            {
                Actor candidate = parts[i];
                if(candidate.cell == traceCell && !candidate.dead && ownerIdx != i && (candidate.solid || candidate.linkedIndex == 0))
                {
                    probe.worldX = candidate.x >> 16;
                    probe.worldY = candidate.y >> 16;
                    probe.worldZ = candidate.z >> 16;
                    probe.inverseZ = radius;
                    if(Engine.segmentIntoSphere(probe, Engine.hitRadius[candidate.kind], segStart, segEnd))
                    {
                        hit = true;
                        hitIdx = i;
                    }
                }
            }
            if(hit)
            {
                segEnd.worldX <<= 16;
                segEnd.worldY <<= 16;
                segEnd.worldZ <<= 16;
                // impact debris
                if(parts[hitIdx].kind != 3)
                {
                    for(int n = 0; n < 4; n++)
                        spawnBloodParticle(segEnd.worldX, segEnd.worldY, segEnd.worldZ, traceCell);
                } else
                {
                    for(int n = 0; n < 4; n++)
                        spawnSparks(segEnd.worldX, segEnd.worldY, segEnd.worldZ, traceCell);
                }
                if(shot[9] == 1)
                {
                    spawnEffect(segEnd.worldX, segEnd.worldY, segEnd.worldZ, (byte)0, traceCell);
                    applySplashDamage(segEnd, traceCell);
                } else
                {
                    if((shot[10] & 0xff) == 4)
                        spawnEffect(segEnd.worldX, segEnd.worldY, segEnd.worldZ, (byte)0, traceCell);
                    if(hitIdx == 0)
                        spawnEffect(segEnd.worldX, segEnd.worldY, segEnd.worldZ, (byte)4, traceCell);
                }
                projectileCount--;
                shot[6] = 0;
                // The splash above can already have set dead on the struck part, so direct damage
                // is applied only if it is still alive.
                if(!parts[hitIdx].dead)
                    applyShotDamage(parts[hitIdx], shot, segEnd);
                return;
            }
            if(hitIdx != -1)
            {
                resolveShotEntityHit(shot, hitIdx, segEnd);
                return;
            }
        } while(passShotThroughPortal(shot, segStart, segEnd));
    }

    /**
     * Keeps the last four values in destroyedEntityLog, newest at index 0. The oldest drops off, and the
     * array needs at least four entries.
     */
    static final void recordDestroyedEntity(byte entityIndex, byte[] byteArray)
    {
        for(int i = 2; i >= 0; i--)
            destroyedEntityLog[i + 1] = destroyedEntityLog[i];

        destroyedEntityLog[0] = entityIndex;
    }

    /**
     * Finds the flagged, living part with team above 2 that is nearest part 0 by Manhattan
     * distance. Its flag moves cameraPitch up (1) or down (2). Returns whether any such part exists.
     * This is skipped entirely while m_aiZ is set.
     */
    private static final boolean autoAimAtNearestTarget()
    {
        if(m_aiZ)
            return true;
        Actor[] parts = actors;
        Actor player = parts[0];
        int nearestDist = 0;
        byte nearestFlag = 0;
        boolean found = false;
        for(int i = 1; i < actorCount; i++)
        {
            if(!parts[i].dead && actorVerticalAimFlags[i] > 0 && parts[i].team > 2)
            {
                Actor target = parts[i];
                int dist = Math.abs(target.x - player.x) + Math.abs(target.y - player.y)
                        + Math.abs(target.z - player.z);
                if(!found)
                {
                    nearestDist = dist;
                    nearestFlag = actorVerticalAimFlags[i];
                    found = true;
                    actorVerticalAimFlags[i] = 0;
                    continue;
                }
                if(dist < nearestDist)
                {
                    nearestDist = dist;
                    nearestFlag = actorVerticalAimFlags[i];
                }
            }
            actorVerticalAimFlags[i] = 0;
        }
        if(nearestFlag == 1)
            cameraPitch++;
        if(nearestFlag == 2)
            cameraPitch--;
        return found;
    }


   static final void updateDeathCamera(Actor player) {
      player.weaponDrawn = true;
      player.weapon = (byte)currentWeapon;
      player.yaw = (short)cameraYaw;
      player.pitch = (short)cameraPitch;
      // deathCamSideStep flips sign whenever |deathCamSideOffset| reaches 500 or falls to 200, so deathCamSideOffset sweeps that band by
      // 10 a frame. If it starts below 200 it never leaves: from 0 with deathCamSideStep 1 it flips to -1,
      // goes to -10, flips back and returns to 0.
      if (Math.abs(deathCamSideOffset) >= 500 || Math.abs(deathCamSideOffset) <= 200) {
         deathCamSideStep = (byte)(-deathCamSideStep);
      }

      deathCamSideOffset += deathCamSideStep * 10;
      int oldX;
      int oldY;
      int oldZ;
      if (player.frame == 20) {
         cameraPos[0] = player.x - player.facing[0] * 160 + Engine.sin[cameraYaw] * deathCamSideOffset;
         cameraPos[1] = player.y - player.facing[1] * 160 + Engine.cos[cameraYaw] * deathCamSideOffset;
         cameraPos[2] = player.z + 4587520;
      } else {
         cameraPos[0] = player.x + player.facing[0] * 200 + Engine.sin[cameraYaw] * deathCamSideOffset;
         cameraPos[1] = player.y + player.facing[1] * 200 + Engine.cos[cameraYaw] * deathCamSideOffset;
         cameraPos[2] = player.z + 4587520;
      }

      oldX = player.x;
      oldY = player.y;
      // Engine.pointHeight[0] is taken off for the check and added back below, so z ends as it was as
      // long as that value does not change meanwhile.
      oldZ = player.z - Engine.pointHeight[0];
      // temporarily move the player to the camera position for the check
      player.x = cameraPos[0];
      player.y = cameraPos[1];
      player.z = cameraPos[2];
      ActorAI.pitchToward(player, oldX, oldY, oldZ, 20);
      player.x = oldX;
      player.y = oldY;
      player.z = oldZ + Engine.pointHeight[0];
      // The check may change player.pitch, which was loaded from cameraPitch above; reading it back lets the
      // check adjust the pitch.
      cameraPitch = player.pitch;
      Engine.keepOffWalls(cameraPos, cameraCell);
      Engine.findCameraCell();
      // Not wrapped here; updateCamera brings cameraYaw back into 0..359 after this returns.
      cameraYaw += 4;
   }

   static final void copyPosition(Actor dst, Actor src) {
      dst.x = src.x;
      dst.y = src.y;
      dst.z = src.z;
      dst.cell = src.cell;
   }

   static final void updateEntityCamera() {
      Settings focused = placedObjects[focusedEntity];
      cameraPos[0] = focused.x;
      cameraPos[1] = focused.y;
      cameraPos[2] = focused.z;
      Engine.findCameraCell();

      // yawVelocity and pitchVelocity ease toward 0: by 1 per frame while yawInputHeld or pitchInputHeld was set this frame,
      // otherwise by 8, clamped so they never cross zero. Both flags are cleared at the end, so
      // they must be set again every frame.
      if (yawVelocity > 0) {
         if (yawInputHeld)
            yawVelocity--;
         else {
             yawVelocity -= 8;
            if (yawVelocity < 0)
               yawVelocity = 0;
         }
      }

      if (yawVelocity < 0) {
         if (yawInputHeld)
            yawVelocity++;
         else {
            yawVelocity += 8;
            if (yawVelocity > 0) {
               yawVelocity = 0;
            }
         }
      }

      if (pitchVelocity > 0) {
         if (pitchInputHeld)
            pitchVelocity--;
         else {
             pitchVelocity -= 8;
            if (pitchVelocity < 0) {
               pitchVelocity = 0;
            }
         }
      }

      if (pitchVelocity < 0) {
         if (pitchInputHeld)
            pitchVelocity++;
         else {
            pitchVelocity += 8;
            if (pitchVelocity > 0) {
               pitchVelocity = 0;
            }
         }
      }

      if (!ScriptRunner.running) {
         focused.yaw += yawVelocity;
         cameraPitch += pitchVelocity;
      }

      // One add or subtract of 360 wraps correctly only while yawVelocity stays between -359 and 359.
      if (focused.yaw < 0) {
         focused.yaw += 360;
      }

      if (focused.yaw > 359) {
         focused.yaw -= 360;
      }

      // Pitch is held to 210..329 here, narrower than the 180..359 used in updateCamera.
      if (cameraPitch > 329) {
         cameraPitch = 329;
      }

      if (cameraPitch < 210) {
         cameraPitch = 210;
      }

      yawInputHeld = false;
      pitchInputHeld = false;
      cameraYaw = focused.yaw;
   }

   static final void updateCamera() {
      Actor player = actors[0];
      if (focusedEntity != -1) {
         updateEntityCamera();
         return;
      }

      if (player.linkedIndex != -1) {
         player = actors[player.linkedIndex];
         copyPosition(actors[0], player);
      }

      if (!ScriptRunner.running) {
         if (!player.dead) {
            cameraCell = player.cell;
            player.weaponDrawn = true;
            player.weapon = (byte)currentWeapon;
             player.facing[0] = -(Engine.sin[cameraYaw]);
             player.facing[1] = -(Engine.cos[cameraYaw]);
            player.yaw = (short)cameraYaw;
            player.pitch = (short)cameraPitch;
            cameraPos[0] = player.x;
            cameraPos[1] = player.y;
            cameraPos[2] = player.z + 4587520;
         } else {
            updateDeathCamera(player);
         }

         applyViewBob();
         // Pitch eases toward targetPitch by 2 a frame, except while GameScreen.autoAim is set and autoAimAtNearestTarget() returns
         // true.
         if (GameScreen.autoAim && !autoAimAtNearestTarget()) {
            if (cameraPitch < targetPitch) {
               cameraPitch += 2;
               if (cameraPitch > targetPitch) {
                  cameraPitch = targetPitch;
               }
            }

            if (cameraPitch > targetPitch) {
               cameraPitch -= 2;
               if (cameraPitch < targetPitch) {
                  cameraPitch = targetPitch;
               }
            }
         }

         if (!GameScreen.autoAim) {
            if (cameraPitch < targetPitch) {
               cameraPitch += 2;
               if (cameraPitch > targetPitch) {
                  cameraPitch = targetPitch;
               }
            }

            if (cameraPitch > targetPitch) {
               cameraPitch -= 2;
               if (cameraPitch < targetPitch) {
                  cameraPitch = targetPitch;
               }
            }
         }
      }

      if (yawVelocity > 0) {
         if (yawInputHeld)
            yawVelocity--;
         else {
             yawVelocity -= 8;
            if (yawVelocity < 0)
               yawVelocity = 0;
         }
      }

      if (yawVelocity < 0) {
         if (yawInputHeld)
            yawVelocity++;
         else {
            yawVelocity += 8;
            if (yawVelocity > 0) {
               yawVelocity = 0;
            }
         }
      }

      if (pitchVelocity > 0) {
         if (pitchInputHeld)
            pitchVelocity--;
         else {
             pitchVelocity -= 8;
            if (pitchVelocity < 0) {
               pitchVelocity = 0;
            }
         }
      }

      if (pitchVelocity < 0) {
         if (pitchInputHeld)
            pitchVelocity++;
         else {
            pitchVelocity += 8;
            if (pitchVelocity > 0) {
               pitchVelocity = 0;
            }
         }
      }

      if (!ScriptRunner.running) {
         cameraYaw += yawVelocity;
         cameraPitch += pitchVelocity;
      }

      if (cameraYaw < 0) {
         cameraYaw += 360;
      }

      if (cameraYaw > 359) {
         cameraYaw -= 360;
      }

      if (cameraPitch > 359) {
         cameraPitch = 359;
      }

      if (cameraPitch < 180) {
         cameraPitch = 180;
      }

      yawInputHeld = false;
      pitchInputHeld = false;
   }

   public static final void switchToNextWeapon() {
      if (reloadTimer == 0 && weaponLowerTimer == 0) {
         weaponLowerTimer = 8;
         int attempts = 0;

         // step to the next enabled slot other than slot 0, giving up after 10 tries
         do {
            if (++weaponCycleSlot > 4)
               weaponCycleSlot = 0;
         } while ((weaponsOwned[weaponCycleSlot] != 1 || weaponCycleSlot == 0) && ++attempts < 10);

         // If no slot from 1 to 4 is enabled, the ten steps over five slots bring weaponCycleSlot back to
         // where it started, so pendingWeapon gets that slot even when it is 0 or disabled.
         pendingWeapon = weaponCycleSlot;
      }
   }

   static void clearProjectilesAndEffects() {
      int[][] planes = projectiles;
      int[][] lights = spriteEffects;

      for (int i = 0; i < 50; ++i) {
         planes[i][6] = 0;
      }

      for (int j = 0; j < 15; ++j) {
         lights[j][4] = 0;
      }

      projectileCount = 0;
      spriteEffectCount = 0;
   }

   private static final boolean isOutsideView(int[][] planes, Settings entity) {
      if (entity.type > 39 && entity.type < 44) {
         return false;
      } else {
         ScriptBuffer type = modelMeshes[entity.type];
         int side = (int)((long)(cameraPos[0] - entity.x) * Engine.cos[cameraYaw] - (long)(cameraPos[1] - entity.y) * Engine.sin[cameraYaw] >> 16);
         int depth = (int)((long)(cameraPos[0] - entity.x) * Engine.sin[cameraYaw] + (long)(cameraPos[1] - entity.y) * Engine.cos[cameraYaw] >> 16);
         int height = (int)((long)(cameraPos[2] - entity.z) * Engine.cos[cameraPitch] - (long)depth * Engine.sin[cameraPitch] >> 16);
         depth = (int)((long)(cameraPos[2] - entity.z) * Engine.sin[cameraPitch] + (long)depth * Engine.cos[cameraPitch] >> 16);
         side >>= 16;
         depth >>= 16;
         height >>= 16;
         // Planes 1 and 2 allow a margin of type.cullMarginVertical and planes 3 and 4 of type.cullMarginHorizontal, so an
         // entity counts as outside only once it is that far past the plane.
         return (long)height * planes[0][2] <= 0L || (long)depth * planes[1][1] + (long)height * planes[1][2] <= -type.cullMarginVertical
                 || (long)depth * planes[2][1] + (long)height * planes[2][2] <= -type.cullMarginVertical
                 || (long)side * planes[3][0] + (long)height * planes[3][2] <= -type.cullMarginHorizontal
                 || (long)side * planes[4][0] + (long)height * planes[4][2] <= -type.cullMarginHorizontal;
      }
   }

   static void issueSquadOrder() {
      Actor[] models = actors;
       Actor model;
      // Only models from index 1 with kind 1, team below 3 and passing ActorAI.canSee against the
      // player change. Case 0 aims them at effect 9, case 1 at the player, case 2 only clears targetIndex
      // and orderTimer.
      switch (Menu.focusRow) {
         case 0:
            Engine.findAimPoint();

            for (int i = 1; i < models.length; i++) {
                model = models[i];
               if (model.kind == 1 && model.team < 3 && ActorAI.canSee(actors[0], model)) {
                  model.targetIndex = -1;
                  model.order = 1;
                  model.goalX = clipOutVertices[9].worldX;
                  model.goalY = clipOutVertices[9].worldY;
                  model.orderTimer = 50;
               }
            }

            return;
         case 1:
            for (int i = 1; i < models.length; i++) {
                model = models[i];
               if (model.kind == 1 && model.team < 3 && ActorAI.canSee(actors[0], model)) {
                  model.targetIndex = -1;
                  model.order = 1;
                  model.orderTimer = 50;
                  model.goalX = actors[0].x;
                  model.goalY = actors[0].y;
               }
            }

            return;
         case 2:
            for (int i = 1; i < models.length; i++) {
                model = models[i];
               if (model.kind == 1 && model.team < 3 && ActorAI.canSee(actors[0], model)) {
                  model.targetIndex = -1;
                  model.orderTimer = 0;
               }
            }
         default:
      }
   }

   static final void applyPeerDestroyedEntities(byte[] pending) {
      Vertex effect = clipOutVertices[0];

      // Entries below 0 are empty. An entry is reset to -1 only if its entity had enabled set;
      // otherwise it stays for the next call. Effect 0 is overwritten for each entity.
      for (int slot = 0; slot < 4; slot++) {
         byte index = pending[slot];
         if (index >= 0) {
            Settings entity = placedObjects[index];
            if (entity.enabled) {
               if (entity.type == 9) {
                  entity.enabled = false;
                  effect.worldX = entity.x;
                  effect.worldY = entity.y;
                  effect.worldZ = entity.z + (entity.maxZ >> 1);
                  spawnDebris(effect.worldX, effect.worldY, effect.worldZ, entity.cell, (byte)3);
                  spawnDebris(effect.worldX + 3276800, effect.worldY + 1310720, effect.worldZ, entity.cell, (byte)3);
                  spawnDebris(effect.worldX - 3276800, effect.worldY + 2621440, effect.worldZ, entity.cell, (byte)3);
                  spawnDebris(effect.worldX - 1966080, effect.worldY + 5242880, effect.worldZ, entity.cell, (byte)3);
                  spawnDebris(effect.worldX - 3276800, effect.worldY - 3276800, effect.worldZ, entity.cell, (byte)3);
                  spawnDebris(effect.worldX - 2621440, effect.worldY - 2621440, effect.worldZ, entity.cell, (byte)3);
               }

               if (entity.type == 0) {
                  spawnEffect(entity.x, entity.y, entity.z, (byte)0, entity.cell);
                  entity.enabled = false;
                  effect.worldX = entity.x;
                  effect.worldY = entity.y;
                  effect.worldZ = entity.z + (entity.maxZ >> 1);
                  applySplashDamage(effect, entity.cell);
               }

               pending[slot] = -1;
            }
         }
      }
   }

   public static final void spawnBloodParticle(int x, int y, int z, int value) {
      Engine.direction(spawnDirection, Math.abs(rng.nextInt() % 91) + 180, Math.abs(rng.nextInt() % 360));
      // entityKeyBuffer and entityIdBuffer are shared buffers that every call overwrites.
      int[] params = entityKeyBuffer;
      int[] pos = entityIdBuffer;
      pos[0] = x;
      pos[1] = y;
      pos[2] = z;
      params[0] = 2;
      params[1] = value;
      params[2] = Math.abs(rng.nextInt() & 1) + 4;
      params[3] = 5;
      params[4] = 3;
      value = Math.abs(rng.nextInt() & 255) + 70;
      if (value > 240) {
         value = 240;
      }

      params[5] = value << 16;
      Engine.addShot(pos, spawnDirection, params);
   }

   public static final void spawnSparks(int x, int y, int z, int value) {
      Engine.direction(spawnDirection, Math.abs(rng.nextInt() % 91) + 180, Math.abs(rng.nextInt() % 360));
      int[] params = entityKeyBuffer;
      int[] pos = entityIdBuffer;
      pos[0] = x;
      pos[1] = y;
      pos[2] = z;
      params[0] = 2;
      params[1] = value;
      params[2] = Math.abs(rng.nextInt() & 1) + 4;
      params[3] = 10;
      params[4] = 2;
      value = Math.abs(rng.nextInt() & 255) + 100;
      if (value > 255) {
         value = 255;
      }

      params[5] = 0xff0000 | value << 8;
      Engine.addShot(pos, spawnDirection, params);
   }

   public static final void spawnDebris(int x, int y, int z, int value, byte kind) {
      int extra = 0;
      if (kind == 0) {
         // Kind 0 cycles 9..12 with debrisCycle and uses a fixed 270. Kind 3 also advances debrisCycle, but
         // before use, to pick 59 or 60.
         kind = (byte)(9 + (debrisCycle & 3));
         ++debrisCycle;
         Engine.direction(spawnDirection, 270, Math.abs(rng.nextInt() % 360));
      } else {
         // kinds above 10 carry an extra value and are otherwise treated as kind 1
         if (kind > 10) {
            extra = kind - 10;
            kind = 1;
         }

         if (kind == 1) {
            kind = (byte)(44 + (actorDebrisCycle & 7));
            ++actorDebrisCycle;
            Engine.direction(spawnDirection, Math.abs(rng.nextInt() % 91) + 180, Math.abs(rng.nextInt() % 360));
         } else if (kind == 3) {
            ++debrisCycle;
            kind = (byte)(59 + (debrisCycle & 1));
            Engine.direction(spawnDirection, Math.abs(rng.nextInt() % 91) + 180, Math.abs(rng.nextInt() % 360));
         } else {
            // Any other kind becomes 58 without a new random direction, so spawnDirection keeps the
            // direction left by the previous call.
            kind = 58;
         }
      }

      int[] params = entityKeyBuffer;
      int[] pos = entityIdBuffer;
      pos[0] = x;
      pos[1] = y;
      pos[2] = z;
      params[0] = -2000 - kind;
      params[1] = value;
      params[2] = kind >= 20 && kind <= 57 ? 100 : 50;
      params[3] = kind < 20 ? 250 : 400;
      params[4] = Math.abs(rng.nextInt() % 359);
      if (kind == 58) {
         params[2] = 0;
      }

      params[5] = Math.abs(rng.nextInt() % 359);
      if (kind > 43 && kind < 52) {
         params[6] = extra;
      }

      Engine.addDebris(pos, spawnDirection, params);
   }

   static final void applyScreenFade(short level) {
      // Out-of-range levels are clamped and screenBrightness is pinned to the same bound.
      if (level > 255) {
         level = 255;
         screenBrightness = 255;
      }

      if (level < 0) {
         level = 0;
         screenBrightness = 0;
      }

      int count = 26400;
      int[] pixels = frameBuffer;
      short redScale = level;
      byte redShift = 8;
      // while hit is set the red channel is left unscaled
      if (actors[0].dead) {
         redScale = 1;
         redShift = 0;
      }

      do {
         --count;
         if (count < 0) {
            // After the pass screenBrightness rises by 1 toward 255, but not while red is left unscaled.
            if (redShift != 0 && screenBrightness < 255) {
               ++screenBrightness;
            }

            return;
         }

         int pixel = pixels[count];
         pixels[count] = ((pixel >> 16 & 255) * redScale >> redShift << 16)
                 | ((pixel >> 8 & 255) * level >> 8 << 8)
                 | ((pixel & 255) * level >> 8);
      } while (true);
   }

   public static final void freeLevelGeometry() {
      exitCells = null;
      levelTexCoords = null;
      cellDoorStates = null;
      cellDoorLimits = null;
      planeNormals = null;
      levelCells = null;
      lightPositions = null;
   }

   /**
    * Drops fixed slots per model type: type 1 loses 7, 15, 35 and 42, type 2 loses 9, 19 and 29,
    * type 3 loses 9. unitMeshes 1 to 3 lose the same slots when flagged in unitMeshUsed, so later reads
    * must allow null.
    */
   public static final void dropUnusedAnimFrames() {
      for (int actorIdx = 0; actorIdx < actorCount; actorIdx++) {
         switch (actors[actorIdx].kind) {
            case 1:
               actors[actorIdx].frames[42] = null;
               actors[actorIdx].normals[42] = null;
               actors[actorIdx].frames[35] = null;
               actors[actorIdx].normals[35] = null;
               actors[actorIdx].frames[7] = null;
               actors[actorIdx].normals[7] = null;
               actors[actorIdx].frames[15] = null;
               actors[actorIdx].normals[15] = null;
               break;
            case 2:
               actors[actorIdx].frames[9] = null;
               actors[actorIdx].normals[9] = null;
               actors[actorIdx].frames[19] = null;
               actors[actorIdx].normals[19] = null;
               actors[actorIdx].frames[29] = null;
               actors[actorIdx].normals[29] = null;
               break;
            case 3:
               actors[actorIdx].frames[9] = null;
               actors[actorIdx].normals[9] = null;
         }
      }

      if (unitMeshUsed[1]) {
         unitMeshes[1].frames[42] = null;
         unitMeshes[1].normals[42] = null;
         unitMeshes[1].frames[35] = null;
         unitMeshes[1].normals[35] = null;
         unitMeshes[1].frames[7] = null;
         unitMeshes[1].normals[7] = null;
         unitMeshes[1].frames[15] = null;
         unitMeshes[1].normals[15] = null;
      }

      if (unitMeshUsed[2]) {
         unitMeshes[2].frames[9] = null;
         unitMeshes[2].normals[9] = null;
         unitMeshes[2].frames[19] = null;
         unitMeshes[2].normals[19] = null;
         unitMeshes[2].frames[29] = null;
         unitMeshes[2].normals[29] = null;
      }

      if (unitMeshUsed[3]) {
         unitMeshes[3].frames[9] = null;
         unitMeshes[3].normals[9] = null;
      }
   }

   public static final void unloadLevel() {
      freeFrameBuffer();
      Menu.runner.setProgress(10);
      freeUsageFlags();
      Menu.runner.setProgress(20);
      freeRenderTables();
      Menu.runner.setProgress(30);
      freeLevelGeometry();
      Menu.runner.setProgress(40);
      freeModelsAndEntities();
      Menu.runner.setProgress(50);
      freeActorsAndMeshes();
      Menu.runner.setProgress(60);
      ScriptRunner.clearCommands();
      Menu.runner.setProgress(70);
      freeTextures();
      Menu.runner.setProgress(80);
      freeScratchModel();
      freeMessageLines();
      Menu.runner.setProgress(90);
      ScriptRunner.clearCommands();
      Menu.runner.setProgress(100);
      Menu.runner.setProgress(100);
      System.gc();
      System.gc();
   }

	public static final void freeUsageFlags() {
		textureUsed = null;
		modelUsed = null;
		unitMeshUsed = null;
	}

	public static final void freeRenderTables() {
		faceDrawOrder = null;
		faceDepthKeys = null;
		entityIdBuffer = null;
		entityKeyBuffer = null;
		visibleCellList = null;
		clipInputPoly = null;
		clipOutVertices = null;
		reciprocals16 = null;
		reciprocals18 = null;
		cameraSpaceVerts = null;
		cameraPos = null;
		spawnDirection = null;
		projectiles = null;
		spriteEffects = null;
		actorVerticalAimFlags = null;
		tintedPalette = null;
	}

	public static final void freeScratchModel() {
		scratchModel = null;
	}

	static final void freeMessageLines() {
		messageLines = null;
	}

	public static final void freeModelsAndEntities() {
		modelMeshes = null;
		placedObjects = null;
	}

	public static final void freeFrameBuffer() {
		frameBuffer = null;
	}

	public static final void freeTextures() {
		texturePixels = null;
		texturePalettes = null;
		spritePalette = null;
		worldSpritePixels = null;
		spriteAtlasRects = null;
	}

	public static final void freeActorsAndMeshes() {
		unitMeshes = null;
		actors = null;
	}

	static final void activateInteractTarget() {
		// Applies the effect of the current cursor target for the active level mode.
		switch (GameScreen.currentLevel) {
		case 2:
			cellDoorStates[interactTargetId] = 0;
			break;
		case 3:
			if (liftStates[2] == 0) {
				liftStates[2] = 1;
				break;
			}
			cellDoorStates[interactTargetId] = 0;
			break;
		case 4:
			if (interactTargetId == -1) {
				liftStates[2] = 1;
				break;
			}
			cellDoorStates[interactTargetId] = 0;
			break;
		case 5:
			if (interactTargetId == 18) {
				cellDoorStates[interactTargetId] = 0;
				cellDoorStates[21] = 0;
			}
			break;
		case 6:
			if (interactTargetId == -1) {
				liftStates[2] = 1;
			}
			break;
		case 8:
			if (interactTargetId == -1) {
				liftStates[2] = 1;
			}
			break;
		case 9:
			if (interactTargetId == 100) {
				levelSpecialState = 0;
				break;
			}
			if (interactTargetId < 0) {
				liftStates[2] = (short) (byte) Math.abs(interactTargetId);
				break;
			}
			cellDoorStates[interactTargetId] = 0;
			break;
		case 10:
			if (interactTargetId < 0) {
				// A negative id -(i+1) selects entry i of the stride-3 table. For example, -2
				// selects index 1 and liftStates[5].
				interactTargetId = (byte) ((byte) Math.abs(interactTargetId) - 1);
				liftStates[interactTargetId * 3 + 2] = 1;
				break;
			}
			cellDoorStates[interactTargetId] = 0;
			break;
		case 11:
			if (interactTargetId > 50) {
				if (interactTargetId == 64) {
					levelSpecialState |= 1;
				}
				if (interactTargetId == 65) {
					levelSpecialState |= 2;
				}
				// levelSpecialState collects bit 1 from id 64 and bit 2 from id 65. Only once both are set is
				// cell 65 cleared.
				if (levelSpecialState == 3) {
					cellDoorStates[65] = 0;
				}
				break;
			}
			if (interactTargetId < 0) {
				interactTargetId = (byte) ((byte) Math.abs(interactTargetId) - 1);
				if (liftStates[interactTargetId * 3 + 1] != 0) {
					liftStates[interactTargetId * 3 + 1] = 0;
				}
				liftStates[interactTargetId * 3 + 2] = 1;
				break;
			}
			interactTargetId--;
			liftStates[interactTargetId * 3 + 2] = -1;
			break;
		default:
			break;
		}
		// In modes 10 and 11 this stores the rewritten interactTargetId, not the value it had on entry.
		activatedTargetId = interactTargetId;
	}

	public static final void collectVisibleCells(int[] bounds, int cellIndex) {
		int[] childBounds = new int[4];
		int portalCount = levelCells[cellIndex].portalCount;
		int[] portalBuf = visibleCellList;

		// Recursively walks the cells visible through each portal of this cell.
		while (--portalCount >= 0) {
			byte[] portals = levelCells[cellIndex].portals;
			int neighbour = clipPortal(bounds, portals[portalCount], portalBuf, cellIndex);
			if (neighbour >= 0) {
				if (cellDoorStates[neighbour] == 1 || cellDoorStates[neighbour] < 0) {
					levelPortals[levelCells[neighbour].portals[0]].visited = true;
					levelPortals[levelCells[neighbour].portals[1]].visited = true;
				}

				// The recursive portal test appends its result as the last five-int entry, so visibleCellListEnd
				// - 5 is that entry.
				int slot = visibleCellListEnd - 5;
				childBounds[0] = portalBuf[slot];
				childBounds[1] = portalBuf[slot + 1];
				childBounds[2] = portalBuf[slot + 2];
				childBounds[3] = portalBuf[slot + 3];

				if (portalBuf[slot + 4] == 999) {
					portalBuf[slot + 4] = -1;
					continue;
				}
				collectVisibleCells(childBounds, neighbour);
			}
		}
	}

	public static final void renderVisibleCells(int[] entries) {
		int[][] clip = {{0, 0, 1}, {0, -focalLength, 0}, {0, focalLength, 0}, {focalLength, 0, 0}, {-focalLength, 0, 0}};
		Clipper[] nodes = levelPortals;

		for (int i = levelPortals.length - 1; i >= 0; i--) {
			nodes[i].visited = false;
		}

		// Each entry holds four clip distances followed by the cell id.
		for (int entryOffset = visibleCellListEnd - 5; entryOffset >= 0; entryOffset -= 5) {
			clip[1][2] = entries[entryOffset];
			clip[2][2] = entries[entryOffset + 1];
			clip[3][2] = entries[entryOffset + 2];
			clip[4][2] = entries[entryOffset + 3];
			drawCell(entries[entryOffset + 4], clip);
		}

		drawCell(cameraCell, screenClipPlanes);
		visibleCellListEnd = 0;

		if (!ScriptRunner.running && !actors[0].dead) {
			if (actors[0].linkedIndex == -1 && focusedEntity == -1) {
				drawWeaponSprite();
			} else {
				applyRedTint();
			}
		}

		if (screenBrightness != 255) {
			applyScreenFade(screenBrightness);
		}
	}

	public static final void drawOverlaySprite(int[] out, int spriteId, int screenX, int screenY) {
		int width = overlaySpriteSizes[spriteId][0];
		int height = overlaySpriteSizes[spriteId][1];
		int fullWidth = width;
		screenY = 152 - (screenY * height >> 8) - 2;
		screenX = screenX * (176 - width) >> 8;
		overlaySpriteScreenX = (short) screenX;
		overlaySpriteScreenY = (short) screenY;

		if (screenX < 176 && screenX + width >= 0 && screenY < 152 && screenY + height >= 0) {
			int[] pixels = weaponSpritePalettes[spriteId];
			byte[] rle = weaponSpritePixels[spriteId];
			int[] shadedPalette = tintedPalette;
			short tint = actors[0].light;
			if (tint < 30) {
				tint = 30;
			}

			// Darken the palette by the current light level, keeping alpha.
			int len = pixels.length;
			for (int i = 0; i < len; i++) {
				int baseColor = pixels[i];
				shadedPalette[i] = (baseColor & ~0xffffff) + ((baseColor >> 16 & 0xff) * tint >> 8 << 16)
						+ ((baseColor >> 8 & 0xff) * tint >> 8 << 8) + ((baseColor & 0xff) * tint >> 8);
			}

			int skipX = 0;
			int skipY = 0;
			int clipX = 176 - width;

			if (screenX < 0) {
				skipX = -screenX;
				clipX -= screenX;
				screenX = 0;
			}

			if (screenY < 0) {
				skipY = -screenY;
				screenY = 0;
			}

			if (screenX + width > 176) {
				width = 176 - screenX;
				clipX = 176 - width;
			}

			if (screenY + height > 152) {
				height = 152 - screenY;
			}

			int src = 0;
			int run = 0;
			int color = 0;
			int dest = screenX + screenY * 176;

			// Run-length decoding: a negative byte starts a run of the following palette index.
			for (int row = skipY; row < height; row++) {
				for (int col = skipX; col < width; col++) {
					if (run == 0) {
						byte code = rle[src];
						if (code < 0) {
							run = -code;
							src++;
						}
						color = shadedPalette[rle[src]];
						src++;
						if (color == 0 && run > 0) {
							if (col + run >= fullWidth) {
								run = run - (fullWidth - col) + 1;
								dest += fullWidth - col;
								break;
							}
							dest += run + 1;
							col += run;
							run = 0;
							continue;
						}
					} else {
						if (color == 0 && run > 0 && col + run <= fullWidth) {
							dest += run;
							col += run - 1;
							run = 0;
							continue;
						}
						run--;
					}

					if (color != 0) {
						out[dest] = color;
					}
					dest++;
				}

				dest += clipX;
			}
		}
	}

	private static final void drawCellObjects(int[][] clip, int count) {
		int[][] decals = spriteEffects;
		int[][] effects = projectiles;
		int[][] decalFrames = effectFrameSequences;
		Settings[] models = placedObjects;
		int[] projected = cameraSpaceVerts;
		Vertex[] polyIn = clipInputPoly;
		Vertex[] polyOut = clipOutVertices;
		Vertex corner0 = polyIn[0];
		Vertex corner1 = polyIn[1];
		Vertex corner2 = polyIn[2];
		Vertex pivot = polyOut[0];
		int[] drawIds = entityIdBuffer;
		int[] faceOrder = faceDrawOrder;
		int modelBase = entityIdBase;
		int decalBase = spriteEffectDrawBase;
		int effectBase = projectileDrawBase;
		int cosA = Engine.cos[cameraYaw];
		int sinA = Engine.sin[cameraYaw];
		int cosB = Engine.cos[cameraPitch];
		int sinB = Engine.sin[cameraPitch];

		for (int k = count - 1; k >= 0; k--) {
			int index;
			short[] faces;
			int faceCount;
			boolean cull;
			boolean isUnit;
			boolean altShade;

			if (drawIds[k] >= effectBase) {
				index = drawIds[k] - effectBase;
				if (effects[index][9] <= -2000) {
					if (effects[index][9] > -2020) {
						TriangleRenderer.drawSprite(-effects[index][9] - 2000, effects[index][0], effects[index][1],
								effects[index][2], clip);
						continue;
					}
					Settings model = scratchModel;
					model.type = (byte) (-effects[index][9] - 2000);
					if (model.type > 58) {
						model.type -= 49;
					}
					model.faces = modelMeshes[model.type].faces;
					model.vertices = modelMeshes[model.type].vertices;
					faces = model.faces;
					faceCount = modelMeshes[model.type].faces.length >> 4;
					model.x = effects[index][0];
					model.y = effects[index][1];
					model.z = effects[index][2];
					model.pitch = model.type == 58 ? 0 : effects[index][11];
					model.yaw = effects[index][10];
					Engine.modelToCamera(model, 0);
					cull = true;
					isUnit = false;
					altShade = false;
				} else {
					if (effects[index][9] > 1) {
						TriangleRenderer.drawClippedQuad(effects[index], clip);
						continue;
					}
					Settings model = scratchModel;
					model.type = (byte) (56 + effects[index][9]);
					model.faces = modelMeshes[model.type].faces;
					model.vertices = modelMeshes[model.type].vertices;
					faces = model.faces;
					faceCount = modelMeshes[model.type].faces.length >> 4;
					model.x = effects[index][0];
					model.y = effects[index][1];
					model.z = effects[index][2];
					model.pitch = 359 - (effects[index][11] >> 16);
					model.yaw = 359 - (effects[index][11] & 0xffff);
					Engine.aimShotModel(model);
					isUnit = false;
					if (effects[index][9] == 0) {
						cull = false;
					} else {
						cull = true;
					}
					altShade = false;
				}
			} else {
				if (drawIds[k] >= decalBase) {
					int decal = drawIds[k] - decalBase;
					TriangleRenderer.drawSprite(decalFrames[decals[decal][3]][decals[decal][4] - 1], decals[decal][0],
							decals[decal][1], decals[decal][2], clip);
					continue;
				}
				if (drawIds[k] >= modelBase) {
					index = drawIds[k] - modelBase;
					Settings model = models[index];
					altShade = model.shaded;
					faces = model.faces;
					faceCount = model.faces.length >> 4;
					if (isOutsideView(clip, model)) {
						continue;
					}
					Engine.modelToCamera(model, 0);
					faceShade = model.light;
					if (firedThisFrame) {
						// Brighten models close to the light source.
						int dx = muzzleFlashX - model.x >> 16;
						int dy = muzzleFlashY - model.y >> 16;
						int dist = (int) (65536L * (dx * dx + dy * dy) >> 28);
						if (dist > 255) {
							dist = 255;
						}
						if ((faceShade += 255 - dist) > 255) {
							faceShade = 255;
						}
					}
					cull = model.culled;
					isUnit = false;
				} else {
					index = drawIds[k];
					faces = actors[index].faces;
					if (actors[index].kind != 0) {
						faceCount = unitMeshes[actors[index].kind].faceCount;
					} else {
						faceCount = unitMeshes[1].faceCount;
					}
					Engine.poseActor(actors[index]);
					if (!actors[index].dead && actors[index].kind < 3 && actors[index].weaponDrawn
							&& actors[index].weapon != 0) {
						// Append the held item's faces after the unit's own faces.
						Settings item = scratchModel;
						placeHeldItem(item, actors[index]);
						item.pitch = 0;
						item.yaw = 359 - actors[index].yaw;
						item.type = (byte) (actors[index].weapon + 51);
						byte defIndex = actors[index].kind;
						if (defIndex == 0) {
							defIndex = 1;
						}
						item.faces = modelMeshes[item.type].faces;
						item.vertices = modelMeshes[item.type].vertices;
						Engine.modelToCamera(item, unitMeshes[defIndex].vertexCount);
						int itemFaces = item.faces.length >> 4;
						int dst = faceCount << 4;
						short src = 0;
						// The item's vertices are transformed after the unit's vertexCount vertices.
						// projected holds three ints per vertex, so the item's vertex offsets move
						// by vertexCount * 3.
						short vertexOffset = (short) (unitMeshes[defIndex].vertexCount * 3);
						for (int n = 0; n < itemFaces; n++) {
							System.arraycopy(item.faces, src, faces, dst, 16);
							faces[dst] += vertexOffset;
							faces[dst + 1] += vertexOffset;
							faces[dst + 2] += vertexOffset;
							dst += 16;
							src += 16;
						}
						faceCount += itemFaces;
					}
					altShade = false;
					isUnit = true;
					cull = true;
				}
			}

			if (isUnit) {
				Engine.sortFaces(faces, projected, faceCount);
			} else {
				if ((currentTexture = faces[9]) < 6) {
					currentTexture += effects[index][12] - 1;
				}
				Engine.sortFaces(faces, projected);
			}

			for (int n = faceCount - 1; n >= 0; n--) {
				int base = faceOrder[n] << 4;
				short vertex;
				if (cull) {
					// Rotate the face normal and skip faces turned away from the camera.
					short nx = faces[base + 13];
					short ny = faces[base + 14];
					short nz = faces[base + 15];
					faces[base + 13] = (short) (nx * cosA - ny * sinA >> 16);
					faces[base + 14] = (short) (nx * sinA + ny * cosA >> 16);
					faces[base + 15] = (short) (nz * cosB - faces[base + 14] * sinB >> 16);
					faces[base + 14] = (short) (nz * sinB + faces[base + 14] * cosB >> 16);
					vertex = faces[base];
					if ((long) faces[base + 13] * projected[vertex] + (long) faces[base + 14] * projected[vertex + 1]
							+ (long) faces[base + 15] * projected[vertex + 2] <= 0L) {
						continue;
					}
				} else {
					vertex = faces[base];
				}

				corner0.x = projected[vertex];
				corner0.y = projected[vertex + 1];
				corner0.z = projected[vertex + 2];
				vertex = faces[base + 1];
				corner1.x = projected[vertex];
				corner1.y = projected[vertex + 1];
				corner1.z = projected[vertex + 2];
				vertex = faces[base + 2];
				corner2.x = projected[vertex];
				corner2.y = projected[vertex + 1];
				corner2.z = projected[vertex + 2];
				corner0.u = faces[base + 3];
				corner0.v = faces[base + 4];
				corner1.u = faces[base + 5];
				corner1.v = faces[base + 6];
				corner2.u = faces[base + 7];
				corner2.v = faces[base + 8];

				int points = Clipper.clipPlanes(polyOut, polyIn, clip);
				if (points != 0) {
					// Draw the clipped polygon as a triangle fan around its first point.
					if (isUnit) {
						if ((currentTexture = faces[base + 9]) > 6) {
							for (int fanIdx = points - 3; fanIdx >= 0; fanIdx--) {
								TriangleRenderer.drawShadedTriangle(pivot, polyOut[fanIdx + 1], polyOut[fanIdx + 2]);
							}
						} else {
							currentTexture = actors[index].team;
							for (int fanIdx = points - 3; fanIdx >= 0; fanIdx--) {
								TriangleRenderer.drawOpaqueTriangle(pivot, polyOut[fanIdx + 1], polyOut[fanIdx + 2]);
							}
						}
					} else if (currentTexture > 6) {
						if (!altShade) {
							for (int fanIdx = points - 3; fanIdx >= 0; fanIdx--) {
								TriangleRenderer.drawTexturedTriangle(pivot, polyOut[fanIdx + 1], polyOut[fanIdx + 2]);
							}
						} else {
							for (int fanIdx = points - 3; fanIdx >= 0; fanIdx--) {
								TriangleRenderer.drawShadedTriangle(pivot, polyOut[fanIdx + 1], polyOut[fanIdx + 2]);
							}
						}
					} else {
						for (int fanIdx = points - 3; fanIdx >= 0; fanIdx--) {
							TriangleRenderer.drawOpaqueTriangle(pivot, polyOut[fanIdx + 1], polyOut[fanIdx + 2]);
						}
					}
				}
			}

			if (isUnit) {
				updateActorVerticalAimFlag(index);
			}
			// This is reset after each object so state from TriangleRenderer is not carried into the next one.
			TriangleRenderer.opaqueTriangleCount = 0;
		}
	}

	static final void applyRedTint() {
		int[] frame = frameBuffer;
		if (redTintTimer <= 10) {
			if (redTintTimer == 0) {
				// At redTintTimer 0 every pass keeps only the red channel of the first 26399 pixels. At 1
				// to 10 this happens on a random half of the calls. The counter then counts down
				// to 0 and stays there.
				for (int i = 0; i < 26399; i++) {
					frame[i] &= 0xff0000;
				}
			} else if (Math.abs(rng.nextInt() & 1) != 0) {
				for (int i = 0; i < 26399; i++) {
					frame[i] &= 0xff0000;
				}
			}
		}
		if (redTintTimer > 0) {
			redTintTimer--;
		}
	}

	private static final void drawCell(int cellId, int[][] clip) {
		if (clip[1][2] > 76) {
			clip[1][2] = 76;
		}
		if (clip[2][2] > 76) {
			clip[2][2] = 76;
		}
		if (clip[3][2] > 88) {
			clip[3][2] = 88;
		}
		drawCellFaces(cellId, clip);
		drawCellObjects(clip, collectCellObjects(cellId));
	}

  private static final void drawCellFaces(int i, int[][] vals) {
    short[] verts = levelCells[i].vertices;
    short[] tris = levelCells[i].triangles;
    int limit = levelCells[i].triangleCount * 7;
    Vertex eB0 = clipInputPoly[0];
    Vertex eB1 = clipInputPoly[1];
    Vertex eB2 = clipInputPoly[2];
    Vertex tex = clipOutVertices[0];
    short[] tP = levelTexCoords;

    Engine.cellToCamera(verts, levelCells[i].vertexCount);

    int[] tBR = cameraSpaceVerts;
    // muzzleFlashX and muzzleFlashY are 16.16 fixed point, and the shift keeps the integer part.
    int xShift = muzzleFlashX >> 16;
    int yShift = muzzleFlashY >> 16;

    // each face takes 7 entries: three vertex offsets, three texture offsets, colour data
    for (int cursor = 0; cursor < limit; cursor += 7) {
      // Vertex offsets index both cameraSpaceVerts, read as three consecutive ints, and verts, read at
      // offset and offset + 1 for the firedThisFrame adjustment.
      int offset = tris[cursor];
      eB0.x = tBR[offset++];
      eB0.y = tBR[offset++];
      eB0.z = tBR[offset++];
      offset = tris[cursor + 1];
      eB1.x = tBR[offset++];
      eB1.y = tBR[offset++];
      eB1.z = tBR[offset++];
      offset = tris[cursor + 2];
      eB2.x = tBR[offset++];
      eB2.y = tBR[offset++];
      eB2.z = tBR[offset++];
      offset = tris[cursor + 3];
      eB0.u = tP[offset++];
      eB0.v = tP[offset++];
      offset = tris[cursor + 4];
      eB1.u = tP[offset++];
      eB1.v = tP[offset++];
      offset = tris[cursor + 5];
      eB2.u = tP[offset++];
      eB2.v = tP[offset++];
      int count = Clipper.clipPlanes(clipOutVertices, clipInputPoly, vals);

      if (count > 0) {
        // The seventh face entry packs two bytes: bits 8 to 15 go to faceShade and bits 0 to 7 to currentTexture.
        faceShade = tris[cursor + 6] >> 8 & 0xFF;
        if (firedThisFrame) {
          faceShade = addLightFalloff(xShift - verts[tris[cursor]], yShift - verts[tris[cursor] + 1], faceShade);
        }
        if (GameScreen.currentLevel == 4) {
          faceShade = addFaceLight(verts, tris, cursor, faceShade, placedObjects[0]);
          faceShade = addFaceLight(verts, tris, cursor, faceShade, placedObjects[13]);
        }
      }
      if (count-- > 0) {
        currentTexture = tris[cursor + 6] & 0xFF;
        count--;
        // draw the clipped polygon as a fan of triangles around its first vertex
        while (--count >= 0) {
          TriangleRenderer.drawShadedTriangle(tex, clipOutVertices[count + 1], clipOutVertices[count + 2]);
        }
      }
    }
  }

  private static final void updateActorVerticalAimFlag(int i) {
    if (TriangleRenderer.opaqueTriangleCount != 0) {
      Actor actor = actors[i];
      if (actor.kind != 4) {
        Vertex aimPoint = new Vertex();
        aimPoint.worldX = actor.x;
        aimPoint.worldY = actor.y;
        // The kindAimHeights height is a whole number, shifted to 16.16 before adding.
        aimPoint.worldZ = actor.z + (kindAimHeights[actor.kind] << 16);
        Engine.toCamera(aimPoint);
        if (aimPoint.z > 0) {
          // Only points with positive depth are projected, and long arithmetic keeps the 16.16
          // coordinate times focalLength from overflowing int. The result is offset from (88, 76).
          aimPoint.screenX = (short) (88L + (long) aimPoint.x * focalLength / aimPoint.z);
          aimPoint.screenY = (short) (76L - (long) aimPoint.y * focalLength / aimPoint.z);
          actorVerticalAimFlags[i] = 3;
          if (aimPoint.screenY - 5 >= 76) {
            actorVerticalAimFlags[i] = 1;
          }
          if (aimPoint.screenY + 5 <= 76) {
            actorVerticalAimFlags[i] = 2;
          }
        }
      }
    }
  }

  public static final void drawWeaponSprite() {
    int sprite = currentWeapon;
    short baseX = weaponSpriteOrigins[currentWeapon << 1];
    short baseY = weaponSpriteOrigins[(currentWeapon << 1) + 1];
    int x = baseX + weaponKickX;
    int y = baseY + weaponKickY;
    // Sprite 0 draws nothing. For 1, 2 and 3, the alternative sprite is used only when its
    // weaponSpritePixels entry is non-null.
    if (currentWeapon != 0) {
      if (currentWeapon == 1 && reloadTimer != 0) {
        sprite = 5;
        if (weaponSpritePixels[5] == null) {
          sprite = currentWeapon;
        }
      }
      if (currentWeapon == 2) {
        sprite = weapon2CooldownSprites[fireCooldown];
        if (weaponSpritePixels[sprite] == null) {
          sprite = currentWeapon;
        }
      }
      if (currentWeapon == 3 && reloadTimer != 0) {
        sprite = 7;
        if (weaponSpritePixels[7] == null) {
          sprite = currentWeapon;
        }
      }
      if (currentWeapon == 6) {
        sprite += weapon6FireFrameOffsets[fireCooldown];
        x = weapon6FirePositions[fireCooldown * 2];
        y = weapon6FirePositions[fireCooldown * 2 + 1];
      }
      // A positive weaponLowerTimer replaces y entirely with |4 - weaponLowerTimer| * 64; for example, weaponLowerTimer 1 gives 192.
      if (weaponLowerTimer > 0) {
        y = Math.abs(4 - weaponLowerTimer);
        y <<= 6;
      } else {
        y -= viewBobOffset << 2;
      }
      // swayAngle must stay in 0..359. One subtraction brings 2*359 = 718 below 360, and two bring
      // 3*359 = 1077 to 357; larger values would not be reduced below 360.
      int swayAngleX = swayAngle << 1;
      int swayAngleY = swayAngle * 3;
      if (swayAngleX >= 360) {
        swayAngleX -= 360;
      }
      if (swayAngleY >= 360) {
        swayAngleY -= 360;
        if (swayAngleY >= 360) {
          swayAngleY -= 360;
        }
      }
      x += 13 + (Engine.sin[swayAngleX] * 12 >> 16);
      y -= 13 + (Engine.cos[swayAngleY] * 12 >> 16);
      if (x < 0) {
        x = 0;
      }
      if (x > 256) {
        x = 256;
      }
      if (y < 0) {
        y = 0;
      }
      if (y > 256) {
        y = 256;
      }
      if (sprite == 5) {
        int overlayX = x - mode1ReloadOffsets[reloadTimer * 2];
        if (overlayX < 0) {
          overlayX = 0;
        }
        int overlayY = y - mode1ReloadOffsets[reloadTimer * 2 + 1];
        if (overlayY < 0) {
          overlayY = 0;
        }
        drawOverlaySprite(frameBuffer, 10, overlayX, overlayY);
      }
      if (sprite == 7) {
        int overlayX = x - weapon3ReloadOverlayOffsets[reloadTimer * 2];
        if (overlayX < 0) {
          overlayX = 0;
        }
        int overlayY = y - weapon3ReloadOverlayOffsets[reloadTimer * 2 + 1];
        if (overlayY < 0) {
          overlayY = 0;
        }
        drawOverlaySprite(frameBuffer, 11, overlayX, overlayY);
      }
      drawOverlaySprite(frameBuffer, sprite, x, y);
    }
  }

  static void dropWeaponPickup(Actor piece) {
    Settings[] units = placedObjects;
    for (int i = 0; i < entityCount; i++) {
      Settings unit = units[i];
      // Only the first inactive unit whose type is 51 more than the piece's weapon is placed.
      if (!unit.enabled && unit.type - 51 == piece.weapon) {
        unit.enabled = true;
        unit.x = piece.x;
        unit.y = piece.y;
        unit.z = piece.z - 6553600;
        unit.cell = piece.cell;
        return;
      }
    }
  }

  static final void exitFinalLevel() {
    Menu.showingProgress = true;
    Menu.progressValue = 0;
    unloadLevel();
    Menu.state = 15;
    Menu.showingProgress = false;
    GameScreen.pauseSound();
    GameScreen.playMenuMusic();
  }

  static final void unlinkActor(int i) {
    Actor actor = (actors[i]);
    if (actor.linkedIndex >= 0) {
      (actors[actor.linkedIndex]).linkedIndex = -1;
      (actors[actor.linkedIndex]).solid = true;
      actor.linkedIndex = -1;
      actor.solid = true;
      if (i == 0) {
        redTintTimer = 0;
      }
    }
  }

  public static final boolean isActorNearCell(Frame rect) {
    if (ScriptRunner.running) return false;

    Actor[] enemies = actors;

    // Operator precedence makes these (minX + maxX) >> 1, the midpoint of the rect.
    int rX = rect.minX + rect.maxX >> 1;
    int rY = rect.minY + rect.maxY >> 1;

    for (int i = 0; i < enemies.length; i++) {
      if (enemies[i].dead) continue;

      int dX = rX - enemies[i].x >> 16;
      int dY = rY - enemies[i].y >> 16;

      if (dX * dX + dY * dY >= 450 * 450) continue;

      return true;
    }

    return false;
  }

  public static final boolean consumeAmmo() {
    int i = currentWeapon;
    if (clipAmmo[i] == 0) {
      if (reserveAmmo[i] == 0) {
        return false;
      }
      // This refills clipAmmo from reserveAmmo, at most clipSizes at a time. With clipSizes 5, reserveAmmo 3
      // gives 3 and leaves 0, and reserveAmmo 12 gives 5 and leaves 7. A refilling call returns false.
      if (clipSizes[i] > reserveAmmo[i]) {
        clipAmmo[i] = reserveAmmo[i];
        reserveAmmo[i] = 0;
      } else {
        reserveAmmo[i] -= clipSizes[i];
        clipAmmo[i] = clipSizes[i];
      }
      reloadTimer = 20;
      return false;
    } else {
      clipAmmo[i]--;
      return true;
    }
  }

  static final void openNearbyCharacterMenu() {
    if (!linkGameActive || BluetoothLink.isServer) {
      for (int i = 0; i < entityCount; i++) {
        if (!(placedObjects[i].type == 12)) continue;
        Settings unit = placedObjects[i];
        if ((Math.abs(unit.x - actors[0].x >> 16)
                + Math.abs(unit.y - actors[0].y >> 16)
                + Math.abs(unit.z - actors[0].z >> 16)) >= 20 * 20) continue;
        characterEntityIndex = (byte) i;
        Menu.state = 25;
        Menu.panelOpen = true;
        GameScreen.menuActive = true;

        return;
      }
    }
  }

  static final void spawnMuzzleFlash(Actor piece) {
    if (piece.kind < 2) {
      switch (piece.weapon) {
        case 1:
          // Each offset is a forward distance times -Engine.sin plus a sideways distance times
          // Engine.cos at heading angle. For z, whole units are shifted to 16.16 and the Engine.pointHeight entry
          // for kind is subtracted. Unlisted mode values spawn nothing.
          spawnEffect(piece.x + 146 * -Engine.sin[piece.yaw] + -1 * Engine.cos[piece.yaw], piece.y + 146 * -Engine.cos[piece.yaw] + -1 * -Engine.sin[piece.yaw], piece.z + 194 * 65536 - Engine.pointHeight[piece.kind], (byte) 3, piece.cell);
          break;
        case 2:
          spawnEffect(piece.x + 131 * -Engine.sin[piece.yaw] + -26 * Engine.cos[piece.yaw], piece.y + 131 * -Engine.cos[piece.yaw] + -26 * -Engine.sin[piece.yaw], piece.z + 193 * 65536 - Engine.pointHeight[piece.kind], (byte) 3, piece.cell);
          break;
        case 3:

          spawnEffect(piece.x + 120 * -Engine.sin[piece.yaw] + -26 * Engine.cos[piece.yaw], piece.y + 120 * -Engine.cos[piece.yaw] + -26 * -Engine.sin[piece.yaw], piece.z + 195 * 65536 - Engine.pointHeight[piece.kind], (byte) 3, piece.cell);

          break;
        case 4:
          spawnEffect(piece.x + 135 * -Engine.sin[piece.yaw] + -37 * Engine.cos[piece.yaw], piece.y + 135 * -Engine.cos[piece.yaw] + -37 * -Engine.sin[piece.yaw], piece.z + 200 * 65536 - Engine.pointHeight[piece.kind], (byte) 9, piece.cell);
          break;
        default:
          break;
      }
      return;
    }
    if (piece.kind == 2) {
      switch (piece.weapon) {
        case 1:
          spawnEffect(piece.x + 135 * -Engine.sin[piece.yaw] + -5 * Engine.cos[piece.yaw], piece.y + 135 * -Engine.cos[piece.yaw] + -5 * -Engine.sin[piece.yaw], piece.z + 195 * 65536 - Engine.pointHeight[piece.kind], (byte) 3, piece.cell);
          break;
        case 2:
          spawnEffect(piece.x + 147 * -Engine.sin[piece.yaw] + -13 * Engine.cos[piece.yaw], piece.y + 147 * -Engine.cos[piece.yaw] + -13 * -Engine.sin[piece.yaw], piece.z + 192 * 65536 - Engine.pointHeight[piece.kind], (byte) 3, piece.cell);
          break;
        case 3:
          spawnEffect(piece.x + 122 * -Engine.sin[piece.yaw] + -12 * Engine.cos[piece.yaw], piece.y + 122 * -Engine.cos[piece.yaw] + -12 * -Engine.sin[piece.yaw], piece.z + 191 * 65536 - Engine.pointHeight[piece.kind], (byte) 3, piece.cell);
          break;
        case 4:
          spawnEffect(piece.x + 133 * -Engine.sin[piece.yaw] + -26 * Engine.cos[piece.yaw], piece.y + 133 * -Engine.cos[piece.yaw] + -26 * -Engine.sin[piece.yaw], piece.z + 200 * 65536 - Engine.pointHeight[piece.kind], (byte) 9, piece.cell);
          break;
        default:
          break;
      }
      return;
    }
    // The state 3 and 2 cases mirror each other, differing only in the sign of the 130 sideways
    // offset.
    if (piece.state == 3) {
      spawnEffect(piece.x + 100 * -Engine.sin[piece.yaw] + 130 * Engine.cos[piece.yaw], piece.y + 100 * -Engine.cos[piece.yaw] + 130 * -Engine.sin[piece.yaw], piece.z + 299 * 65536 - Engine.pointHeight[piece.kind], (byte) 9, piece.cell);
    }
    if (piece.state == 2) {
      spawnEffect(piece.x + 100 * -Engine.sin[piece.yaw] - 130 * Engine.cos[piece.yaw], piece.y + 100 * -Engine.cos[piece.yaw] - 130 * -Engine.sin[piece.yaw], piece.z + 299 * 65536 - Engine.pointHeight[piece.kind], (byte) 9, piece.cell);
    }
  }

  static boolean tryRespawnDeadActor() {
    if (ScriptRunner.running) return false;

    Actor[] ps = (actors);
    // The last index seeds the search unfiltered, so the hit and health checks below are still
    // needed; with linkGameActive the loop also stops before it.
    Actor candidate = (actors[actorCount - 1]);
    int scanEnd = actorCount;
    if (linkGameActive) {
      scanEnd = actorCount - 1;
    }
    for (int actorIdx = 1; actorIdx < scanEnd; actorIdx++) {
      Actor que = ps[actorIdx];
      if (que.kind < 3 && que.dead && que.health < candidate.health) {
        candidate = (ps[actorIdx]);
      }
    }
    if (!candidate.dead) return false;
    if (candidate.health >= -100) return false;

    byte side = nextCheckpoint;
    if (candidate.team < 3) {
      side = lastCheckpoint;
    }
    Frame area = levelCells[checkpointCells[side]];
    short oldCell = candidate.cell;
    int oldX = candidate.x;
    int oldY = candidate.y;
    int oldZ = candidate.z;
    candidate.cell = (short) (checkpointCells[side]);

    // respawn at a random point inside the side's area
    candidate.x = area.minX + Engine.random(area.maxX - area.minX);
    candidate.y = area.minY + Engine.random(area.maxY - area.minY);
    candidate.z = area.minZ + Engine.random(area.maxZ - area.minZ);

    Engine.physicsStep(candidate);

    if ((Math.abs(candidate.x - actors[0].x >> 16)
            + Math.abs(candidate.y
            - actors[0].y >> 16)) >= 700
            && (!ActorAI.canSee(candidate, actors[0])
            || ActorAI.outOfView(actors[0], candidate))) {
      reviveActor(candidate);
      respawnedActorIndex = candidate.index;
      if (candidate.team < 3) {
        // Menu.selected is forced to 1 only for the issueSquadOrder call and restored afterwards.
        short saved = Menu.selected;
        Menu.selected = 1;
        issueSquadOrder();
        Menu.selected = saved;
      }
      return true;
    }

    // too close to the player or in view: restore the previous state
    candidate.cell = (short) (byte) (oldCell);
    candidate.x = oldX;
    candidate.y = oldY;
    candidate.z = oldZ;
    return false;
  }

  public static int imageHeaderField(byte[] data, byte offQuan) {
    boolean large = false;
    if (data[3] == (byte) 1) {
      large = true;
    }
    if (offQuan == (byte) 2) {
      return (int) (data[4]);
    }
    int quantity = (int) (data[5]);

    if (quantity < 0) {
      quantity += 256;
    }

    int off;

    if (large) {
      off = 5 + (quantity << 2);
    } else {
      off = 5 + quantity * 3;
    }

    if (offQuan == (byte) 0) {
      ++off;
      short highByte = (short) data[off];
      if (highByte < 0) highByte += 256;
      ++off;
      short lowByte = (short) data[off];
      if (lowByte < 0) lowByte += 256;
      quantity = highByte << 8 | lowByte;
    }
    if (offQuan == (byte) 1) {
      off += 2;
      ++off;
      short highByte = (short) data[off];
      if (highByte < 0) highByte += 256;
      ++off;
      short lowByte = (short) data[off];
      if (lowByte < 0) lowByte += 256;
      quantity = highByte << 8 | lowByte;
    }
    return quantity;
  }

  public static final void pickUpNearbyItems() {
    Actor player = actors[0];
    int px = (player.x);
    int py = (player.y);
    int pz = (player.z);
    Settings[] units = placedObjects;
    for (int i = 0; i < entityCount; i++) {
      Settings unit = units[i];
      if (!unit.enabled) continue;
      // Only active units with type from 52 to 55 within a Manhattan distance of 290 whole units
      // are passed to pickUpItem.
      if (unit.type <= 51) continue;
      if (unit.type >= 56) continue;
      if (Math.abs(unit.x - px)
              + Math.abs(unit.y - py)
              + Math.abs(unit.z - pz) < 290 * 65536) {
        pickUpItem(unit);
      }
    }
  }

  static void resolveShotEntityHit(int[] vals, int j, Vertex impactPoint) {

    Settings unit = placedObjects[j]; // our unit

    // This converts the caller's coordinates to 16.16 in place, so impactPoint must hold whole units on
    // entry and holds fixed point afterwards.
    impactPoint.worldX = impactPoint.worldX << 16;
    impactPoint.worldY = impactPoint.worldY << 16;
    impactPoint.worldZ = impactPoint.worldZ << 16;
    // Type 0 returns without decrementing projectileCount or clearing vals[6], while the other paths do
    // both. When ScriptRunner.running is set, type 0 falls through to the default path.
    if (unit.type == 0 && !ScriptRunner.running) {
      spawnEffect(impactPoint.worldX, impactPoint.worldY, impactPoint.worldZ, (byte) 0, unit.cell);
      unit.enabled = false;
      applySplashDamage(impactPoint, unit.cell);
      recordDestroyedEntity((byte) j, destroyedEntityLog);
      return;
    }
    if (unit.type == 9) {
      recordDestroyedEntity((byte) j, destroyedEntityLog);
      unit.enabled = false;
      spawnDebris(impactPoint.worldX, impactPoint.worldY, impactPoint.worldZ, unit.cell, (byte) 3);
      spawnDebris(impactPoint.worldX + (50 << 16), impactPoint.worldY + (20 << 16), impactPoint.worldZ, unit.cell, (byte) 3);
      spawnDebris(impactPoint.worldX - (50 << 16), impactPoint.worldY + (40 << 16), impactPoint.worldZ, unit.cell, (byte) 3);
      spawnDebris(impactPoint.worldX - (30 << 16), impactPoint.worldY + (80 << 16), impactPoint.worldZ, unit.cell, (byte) 3);

      spawnDebris(impactPoint.worldX - (50 << 16), impactPoint.worldY - (50 << 16), impactPoint.worldZ, unit.cell, (byte) 3);
      spawnDebris(impactPoint.worldX - (40 << 16), impactPoint.worldY - (40 << 16), impactPoint.worldZ, unit.cell, (byte) 3);
      --projectileCount;
      vals[6] = 0;
      return;
    }
    for (j = 0; j < 4; j++) {
      spawnSparks(impactPoint.worldX, impactPoint.worldY, impactPoint.worldZ, unit.cell);
    }

    spawnEffect(impactPoint.worldX, impactPoint.worldY, impactPoint.worldZ, (byte) ((vals[10] & 255) == 4 ? 0 : 1), unit.cell);
    if (vals[9] == 1) {
      spawnEffect(impactPoint.worldX, impactPoint.worldY, impactPoint.worldZ, (byte) 0, unit.cell);
      applySplashDamage(impactPoint, unit.cell);
    }
    --projectileCount;
    vals[6] = 0;
  }
    
    static int findShotEntityHit(final int[] state, final Vertex[] points, final int unused) {
        final Vertex start = points[0];
        final Vertex end = points[1];
        final Vertex hit = points[3];
        final Settings[] sectors = placedObjects;
        int hitIndex = -1;
        int firstResult = -1;
        // switch to 16.16 fixed point for the intersection tests
        start.worldX <<= 16;
        start.worldY <<= 16;
        start.worldZ <<= 16;
        end.worldX <<= 16;
        end.worldY <<= 16;
        end.worldZ <<= 16;
        hit.worldX = end.worldX;
        hit.worldY = end.worldY;
        hit.worldZ = end.worldZ;
        for (int i = 0; i < sectors.length; ++i) {
            final Settings sector = sectors[i];
            if (sector.enabled && sector.type != 31) {
                if (firstResult == -1) {
                    firstResult = Engine.segmentIntoBox(hit, start, end, sector);
                    if (firstResult != -1) {
                        hitIndex = i;
                    }
                }
                else if (Engine.segmentIntoBox(hit, start, end, sector) != -1) {
                    hitIndex = i;
                }
            }
        }
        if (firstResult >= 0) {
            end.worldX = hit.worldX;
            end.worldY = hit.worldY;
            end.worldZ = hit.worldZ;
        }
        start.worldX >>= 16;
        start.worldY >>= 16;
        start.worldZ >>= 16;
        end.worldX >>= 16;
        end.worldY >>= 16;
        end.worldZ >>= 16;
        return hitIndex;
    }
    
    static boolean passShotThroughPortal(final int[] state, final Vertex from, final Vertex to) {
        from.worldX <<= 16;
        from.worldY <<= 16;
        from.worldZ <<= 16;
        to.worldX <<= 16;
        to.worldY <<= 16;
        to.worldZ <<= 16;
        // The result is stored in tracePortal before the test, so tracePortal holds -1 afterwards whenever no
        // portal was crossed.
        if ((tracePortal = (short)Engine.portalCrossed(traceCell, from, to, tracePortal)) != -1) {
            // crossed a portal: continue in the sector on its other side
            if (levelPortals[tracePortal].firstCell == traceCell) {
                traceCell = levelPortals[tracePortal].secondCell;
            }
            else {
                traceCell = levelPortals[tracePortal].firstCell;
            }
            from.worldX >>= 16;
            from.worldY >>= 16;
            from.worldZ >>= 16;
            to.worldX >>= 16;
            to.worldY >>= 16;
            to.worldZ >>= 16;
            return true;
        }
        state[7] = traceCell;
        if (Engine.wallCrossed(traceCell, from, to) != -1) {
            for (int i = 0; i < 4; ++i) {
                spawnSparks(to.worldX, to.worldY, to.worldZ, traceCell);
            }
            spawnEffect(to.worldX, to.worldY, to.worldZ, (byte)(((state[10] & 0xFF) == 0x4) ? 0 : 1), traceCell);
            if (state[9] == 1) {
                spawnEffect(to.worldX, to.worldY, to.worldZ, (byte)0, traceCell);
                applySplashDamage(to, traceCell);
            }
            --projectileCount;
            state[6] = 0;
        }
        return false;
    }
    
    /**
     * health drops by one per call while dead is set and stops at -600, where solid is cleared once.
     */
    static void decayCorpse(final Actor actor) {
        if (actor.dead && actor.health > -600) {
            --actor.health;
            if (actor.health <= -600) {
                actor.solid = false;
            }
        }
    }
    
    static void killActor(final Actor actor, final byte variant, final byte flags) {
        // Only the first call per actor has an effect, because dead stays set. The low bit of
        // variant picks state 7 or 8.
        if (!actor.dead) {
            spawnDebris(actor.x, actor.y, actor.z, actor.cell, (byte)0);
            actor.dead = true;
            actor.state = (byte)(7 + (variant & 0x1));
            if (actor.kind == 2) {
                actor.state = 7;
            }
            actor.step = 0;
            // Flag bit 0 sets health to -120, which is below -30, so gibActor runs fully and clears
            // solid for types 0 to 2.
            if ((flags & 0x1) == 0x1) {
                actor.health = -120;
                gibActor(actor, true);
                return;
            }
            for (int i = 0; i < 4; ++i) {
                spawnBloodParticle(actor.x, actor.y, actor.z, actor.cell);
            }
        }
    }
    
    static void applyShotDamage(final Actor actor, final int[] hitInfo, final Vertex hitPoint) {
        if (!ScriptRunner.running) {
            // Base damage is bits 8..15 of hitInfo[10]. It gains 5 when ActorAI.difficulty is 2 and the actor
            // is not type 0, otherwise 1..16; the mask already leaves 0..15, so Math.abs changes
            // nothing.
            int damage = hitInfo[10] >> 8 & 0xFF;
            if (ActorAI.difficulty == 2 && actor.kind != 0) {
                damage += 5;
            }
            else {
                damage += Math.abs(rng.nextInt() & 0xF) + 1;
            }
            // Bits 8..15 of hitInfo[8] index actors. 127 means no attacker entry, and it skips
            // every lookup below.
            final int attacker = hitInfo[8] >> 8 & 0xFF;
            if (attacker != 127) {
                if (!actors[attacker].dead) {
                    --actors[attacker].mirror;
                }
                // This quarter comes before the per-type scaling, so a type-0 actor with ActorAI.difficulty 0
                // ends up with about a sixteenth.
                if ((actor.index == 0 && actors[attacker].kind == 1 && actors[attacker].team < 3) || actors[attacker].team == actor.team) {
                    ++actors[attacker].mirror;
                    damage >>= 2;
                }
                if (actor.kind == actors[attacker].kind && actor.team == actors[attacker].team) {
                    ++actors[attacker].mirror;
                }
            }
            switch (actor.kind) {
                case 0: {
                    GameScreen.vibrate();
                    if (Menu.godMode) {
                        return;
                    }
                    if (ActorAI.difficulty == 0) {
                        damage >>= 2;
                        break;
                    }
                    damage >>= 1;
                    break;
                }
                case 1:
                case 2:
                    break;
                // Damage is multiplied by 8 when the entry in linkedIndex has non-zero index, and halved
                // otherwise. On death the linked entry is released and this actor becomes type 4
                // with the unitMeshes[4] data.
                case 3: {
                    if (actor.linkedIndex != -1 && actors[actor.linkedIndex].index != 0) {
                        actor.health -= damage << 3;
                    }
                    else {
                        actor.health -= damage >> 1;
                    }
                    if (actor.health <= 0) {
                        actor.dead = true;
                        actor.solid = true;
                        if (actor.linkedIndex != -1) {
                            final Actor rider = actors[actor.linkedIndex];
                            rider.linkedIndex = -1;
                            rider.solid = true;
                            rider.dead = true;
                            rider.health = 0;
                            rider.state = 7;
                            rider.step = 0;
                        }
                        spawnEffect(actor.x, actor.y, actor.z, (byte)0, actor.cell);
                        actor.linkedIndex = -1;
                        actor.faces = unitMeshes[4].faces;
                        actor.frames = unitMeshes[4].frames;
                        actor.normals = unitMeshes[4].normals;
                        actor.kind = 4;
                        actor.state = 1;
                        actor.step = -1;
                        actor.frame = 0;
                        return;
                    }
                    return;
                }
                default:
                    return;
            }
            // hit high above the actor's origin
            if (hitPoint.worldZ - actor.z > 6225920) {
                if (actor.index != 0) {
                    GameScreen.addPoints(300);
                    actor.health = -1;
                }
                else {
                    actor.health -= damage << 1;
                }
                spawnDebris(hitPoint.worldX, hitPoint.worldY, hitPoint.worldZ, actor.cell, (byte)0);
                spawnDebris(hitPoint.worldX, hitPoint.worldY, hitPoint.worldZ, actor.cell, (byte)0);
            }
            else {
                actor.health -= damage;
            }
            if (attacker == 0 && actor.team > 2) {
                GameScreen.addPoints(damage);
            }
            spawnDebris(hitPoint.worldX, hitPoint.worldY, hitPoint.worldZ, actor.cell, (byte)0);
            if (actor.health <= 0) {
                actor.dead = true;
                actor.state = 7;
                // The hit offset is taken in whole units and dotted with facing. A negative
                // product puts the hit on the side opposite that vector.
                if (actor.kind == 1 && (hitPoint.worldX - actor.x >> 16) * actor.facing[0] + (hitPoint.worldY - actor.y >> 16) * actor.facing[1] < 0) {
                    actor.state = 8;
                }
                if (actor.kind == 2) {
                    actor.state = 6;
                }
                actor.step = 0;
                // A hitInfo[10] of 20 skips gibActor, which does nothing anyway unless health is below
                // -30.
                if (hitInfo[10] != 20) {
                    gibActor(actor, true);
                }
                dropWeaponPickup(actor);
                if (actor.index == 0) {
                    focusedEntity = -1;
                    Menu.state = 2;
                }
            }
            else {
                // retarget towards the attacker if it is an enemy and at least as close as the current target
                if (attacker != 127 && actor.index != 0) {
                    if (actor.targetIndex == -1) {
                        if (actor.team != actors[attacker].team) {
                            actor.order = 2;
                            actor.targetIndex = (byte)attacker;
                            actor.orderTimer = 30;
                        }
                    }
                    else if (actor.team != actors[attacker].team) {
                        if (Math.abs(actors[attacker].x - actor.x) + Math.abs(actors[attacker].y - actor.y) <= Math.abs(actors[actor.targetIndex].x - actor.x) + Math.abs(actors[actor.targetIndex].y - actor.y)) {
                            actor.order = 2;
                            actor.targetIndex = (byte)attacker;
                            actor.orderTimer = 30;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Acts only for types 0 to 2 once health is below -30. 4194304 is 64 << 16 and 8388608 is 128 <<
     * 16, so those spawns sit 64 and 128 units below z.
     */
    static void gibActor(final Actor actor, final boolean withExtra) {
        switch (actor.kind) {
            case 0:
            case 1:
            case 2: {
                if (actor.health < -30) {
                    actor.solid = false;
                    for (int i = 0; i < 8; ++i) {
                        spawnDebris(actor.x, actor.y, actor.z, actor.cell, (byte)(10 + actor.team));
                    }
                    for (int k = 0; k < 7; ++k) {
                        spawnDebris(actor.x, actor.y, actor.z, actor.cell, (byte)0);
                    }
                    spawnEffect(actor.x, actor.y, actor.z - 4194304, (byte)10, actor.cell);
                    spawnEffect(actor.x, actor.y, actor.z, (byte)10, actor.cell);
                    if (withExtra) {
                        spawnDebris(actor.x, actor.y, actor.z - 8388608, actor.cell, (byte)2);
                        return;
                    }
                    break;
                }
                break;
            }
            default:
                break;
        }
    }
    
    static final void updateLifts() {
        if (liftStates != null) {
            Actor player = actors[0];
            // entries are triples: sector index, step counter, direction
            for (int i = 0; i < liftStates.length; i += 3) {
                if (liftStates[i + 2] != 0) {
                    final Settings sector = placedObjects[liftStates[i]];
                    if (linkGameActive) {
                        player = actors[actorCount - 1];
                    }
                    // The actor must be strictly inside a square of half-size maxX around (x,
                    // y) and within 400 units vertically (26214400 is 400 << 16).
                    if (sector.x - sector.maxX < player.x && sector.x + sector.maxX > player.x && sector.y - sector.maxX < player.y && sector.y + sector.maxX > player.y && Math.abs(player.z - sector.z) <= 26214400) {
                        if (liftStates[i + 2] < 0) {
                            // Each call moves the sector 10 units (655360 is 10 << 16). Lowering
                            // continues until Engine.liftPosition returns 2, then the height snaps to the
                            // levelCells value and direction and counter are cleared.
                            sector.z -= 655360;
                            if (Engine.liftPosition(sector) == 2) {
                                sector.z = levelCells[sector.cell].minZ;
                                liftStates[i + 2] = 0;
                                liftStates[i + 1] = 0;
                            }
                        }
                        else if (liftStates[i + 1] < 2) {
                            sector.z += 655360;
                            if (Engine.liftPosition(sector) == 1) {
                                liftStates[i + 1]++;
                                if (liftStates[i + 1] >= 2) {
                                    liftStates[i + 1] = 2;
                                    sector.z = levelCells[sector.cell].minZ;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    public static final void updatePlayerLight() {
        final int length = lightCount * 3;
        final Actor player = actors[0];
        final short[] lights = lightPositions;
        final int px = actors[0].x >> 16;
        final int py = actors[0].y >> 16;
        final int pz = actors[0].z >> 16;
        if (!firedThisFrame) {
            player.light = 0;
            for (int i = 0; i < length; i += 3) {
                int dx = px - lights[i];
                final int dy = py - lights[i + 1];
                final int dz = pz - lights[i + 2];
                dx = (int)(65536L * (dx * dx + dy * dy + dz * dz) >> 30);
                if (dx > 255) {
                    dx = 255;
                }
                player.light += 255 - dx;
                if (player.light > 255) {
                    player.light = 255;
                    break;
                }
                if (player.light < 20) {
                    player.light = 30;
                }
            }
            if (player.light < 0) {
                player.light = 0;
            }
            if (GameScreen.currentLevel == 4) {
                int dx = px - (placedObjects[0].x >> 16);
                int dy = py - (placedObjects[0].y >> 16);
                dx = (int)(65536L * (dx * dx + dy * dy) >> 28);
                if (dx > 255) {
                    dx = 255;
                }
                player.light += 255 - dx;
                if (player.light > 255) {
                    player.light = 255;
                }
                if (player.light < 20) {
                    player.light = 20;
                }
                dx = px - (placedObjects[13].x >> 16);
                dy = py - (placedObjects[13].y >> 16);
                dx = (int)(65536L * (dx * dx + dy * dy) >> 28);
                if (dx > 255) {
                    dx = 255;
                }
                player.light += 255 - dx;
                if (player.light > 255) {
                    player.light = 255;
                }
                if (player.light < 20) {
                    player.light = 30;
                }
            }
        }
        else {
            player.light = 255;
        }
    }
    
    public static final void loadWeaponSprites() {
        weaponSpritePixels = new byte[12][];
        weaponSpritePalettes = new int[12][];
        overlaySpriteSizes = new short[36][3];
        for (int i = 1; i < 12; ++i) {
            // Only slots 1 to 11 are loaded. Slot 0, and any resource that comes back null, stays
            // null with a zero overlaySpriteSizes row, and rows 12 to 35 are never filled here.
            final byte[] data = Resources.instance.readBytes(Resources.decodeString(m_par_I) + i, -1);
            if (data != null) {
                weaponSpritePalettes[i] = parsePalette(data);
                weaponSpritePixels[i] = extractImagePixels(data, false, 0, 0, 0, 0);
                overlaySpriteSizes[i][0] = (short)imageHeaderField(data, (byte)0);
                overlaySpriteSizes[i][1] = (short)imageHeaderField(data, (byte)1);
                overlaySpriteSizes[i][2] = (short)imageHeaderField(data, (byte)2);
            }
        }
    }
    
    public static final int[] parsePalette(final byte[] data) {
        boolean hasAlpha = false;
        if (data[3] == 1) {
            hasAlpha = true;
        }
        int offset = 5;
        int count = data[5];
        if (count < 0) {
            count += 256;
        }
        final int[] palette = new int[count];
        if (!hasAlpha) {
            // RGB triples
            for (int i = 0; i < count; ++i) {
                ++offset;
                int color = (data[offset] & 0xFF) << 16;
                ++offset;
                color |= (data[offset] & 0xFF) << 8;
                ++offset;
                palette[i] = color | data[offset] & 0xFF;
            }
        }
        else {
            // opacity byte followed by RGB; zero opacity means a transparent entry
            for (int i = 0; i < count; ++i) {
                ++offset;
                if (data[offset] != 0) {
                    ++offset;
                    int color = 0xff000000 | (data[offset] & 0xFF) << 16;
                    ++offset;
                    color |= (data[offset] & 0xFF) << 8;
                    ++offset;
                    palette[i] = color | data[offset] & 0xFF;
                }
                else {
                    offset += 3;
                    palette[i] = 0;
                }
            }
        }
        return palette;
    }
    
    public static final byte[] extractImagePixels(final byte[] array, final boolean clip, int x, final int y, final int width, final int height) {
        boolean compressed = false;
        final boolean hasAlpha = array[3] == 1;
        if (array[4] == 1) {
            compressed = true;
        }
        int n5 = array[5];
        if (n5 < 0) {
            n5 += 256;
        }
        int readPos;
        if (hasAlpha) {
            readPos = 5 + (n5 << 2);
        }
        else {
            readPos = 5 + n5 * 3;
        }
        byte[] array2;
        if (!clip) {
            ++readPos;
            final int widthHigh = array[readPos] << 8;
            ++readPos;
            int n8 = widthHigh | array[readPos];
            ++readPos;
            final int heightHigh = array[readPos] << 8;
            ++readPos;
            x = (heightHigh | array[readPos]);
            if (n8 < 0) {
                n8 += 256;
            }
            if (x < 0) {
                x += 256;
            }
            ++readPos;
            if (!compressed) {
                n8 *= x;
                array2 = new byte[n8];
                for (int i = 0; i < n8; ++i) {
                    ++readPos;
                    array2[i] = array[readPos];
                }
            }
            else {
                ++readPos;
                n8 = array.length - readPos;
                array2 = new byte[n8];
                for (int k = 0; k < n8; ++k) {
                    array2[k] = array[readPos++];
                }
            }
        }
        else {
            int outIndex = 0;
            ++readPos;
            final int strideHigh = array[readPos] << 8;
            ++readPos;
            n5 = (strideHigh | array[readPos]);
            ++readPos;
            ++readPos;
            if (n5 < 0) {
                n5 += 256;
            }
            array2 = new byte[width * height];
            readPos += y * n5 + x;
            ++readPos;
            ++readPos;
            // copy a width x height rectangle, row by row
            for (int k = 0; k < height; ++k) {
                final int rowStart = k * n5 + readPos;
                for (int l = 0; l < width; ++l) {
                    array2[outIndex] = array[rowStart + l];
                    ++outIndex;
                }
            }
        }
        return array2;
    }
    
    private static final int loadSpriteRects() {
        final byte[] array = Resources.instance.readBytes("cu", -1);
        final int rectCount = array.length / 6;
        final short n2 = (short)rectCount;
        spriteAtlasRects = new short[rectCount][6];
        for (int i = 0; i < rectCount; ++i) {
            final int recordOffset = i * 6;
            for (int k = 0; k < 6; ++k) {
                spriteAtlasRects[i][k] = (short)array[recordOffset + k];
                if (spriteAtlasRects[i][k] < 0) {
                    spriteAtlasRects[i][k] = (short)(spriteAtlasRects[i][k] + 256);
                }
            }
        }
        return n2;
    }
    
    // LOAD/SAVE methods

    public final static void loadLevelData(int levelNum)
    {
        levelSpecialState = 0;
        
        if (levelNum == 9) 
        {
            levelSpecialState = 61;
        }
        
        byte levelData[] = Resources.instance.readBytes("lvl" + levelNum, -1); // Load lev file into some array of bytes
        // Most values are two bytes long; i points at the first byte of the current value
        int i = -2;
        int index, b;
    

        b = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
        if (b != 0) { exitCells = new byte[b]; }
        for (index = 0; index < b; index++) 
        {
		    exitCells[index] = (byte)Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
        }
        
        // Global properties

        cameraPos[0] = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 16;
        cameraPos[1] = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 16;
        cameraPos[2] = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 16;
        cameraPitch = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
        cameraYaw = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
        if ( cameraYaw > 361)       { cameraYaw -= 65536; }
        if ( cameraPitch > 361)       { cameraPitch -= 65536; }
        if ( cameraYaw < 0)        {cameraYaw = 0 - cameraYaw;         } else { cameraYaw = 360 - cameraYaw;          }
	    if ( cameraYaw == 360)     {cameraYaw = 0;                  }
	    if ( cameraPitch < 0)        {cameraPitch += 270;               } else { cameraPitch = 270 - cameraPitch;          }
	    if ( cameraPitch == 360) {cameraPitch = 0;                   }
        targetPitch = 270;
        
	    cellCount = (short)Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);

        
        // Fixed-point triples, stored as ten-thousandths

        b = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
        planeNormals = new int[b];
		for (index = 0; index < b; index += 3)
		{
			planeNormals[index] = (int)(65536 * Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) / 10000L);
			planeNormals[index + 1] = (int)(65536 * Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) / 10000L);
			planeNormals[index + 2] = (int)(65536 * Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) / 10000L);
		}

        // Pairs scaled by 64/100

        b = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
        levelTexCoords = new short[b];
        for (index = 0; index < b; index += 2)
        {
            levelTexCoords[index] = (short)(64 * Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) / 100L);
            levelTexCoords[index + 1] = (short)(64 * Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) / 100L);
        }
        
        // Polygons with their vertices and triangles
        
	    levelCells = new Frame[cellCount];
	    cellDoorStates = new byte[cellCount];
        for (index = 0; index < cellCount; index++) { levelCells[index] = new Frame(); }
	    for (index = 0; index < cellCount; index++)
	    {
		    levelCells[index].maxX = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 16;
            levelCells[index].maxY = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 16;
            levelCells[index].maxZ = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 16;
            levelCells[index].minX = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 16;
            levelCells[index].minY = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 16;
            levelCells[index].minZ = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 16;
            b = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
            int triCount = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
            levelCells[index].vertices = new short[b * 3];
            levelCells[index].vertexCount = b;
            levelCells[index].triangles = new short[triCount * 7]; 
            levelCells[index].triangleCount = triCount;
		    for (int b1 = 0; b1 < b; b1++)
		    {
                levelCells[index].vertices[b1 * 3] = (short)Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);       
                levelCells[index].vertices[b1 * 3 + 1] = (short)Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
                levelCells[index].vertices[b1 * 3 + 2] = (short)Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
		    }
            short[] bar = levelCells[index].triangles;
		    for (int b1 = 0; b1 < triCount; b1++)
		    {
                // Vertex indices are stored premultiplied by 3, so each one is a direct offset
                // into vertices. For example, vertex 4 is stored as 12.
                levelCells[index].triangles[b1 * 7] = (short)(Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) * 3);
                levelCells[index].triangles[b1 * 7 + 1] = (short)(Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) * 3);
                levelCells[index].triangles[b1 * 7 + 2] = (short)(Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) * 3);
		    }
            
		    b = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
            levelCells[index].planes = new int[b << 1];
		    for (int b1 = 0; b1 < b; b1++)
		    {
                levelCells[index].planes[b1<<1] = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) * 3;
                levelCells[index].planes[(b1<<1)+1] = bar[Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) * 7];
		    }
            
		    levelCells[index].centreX = (levelCells[index].maxX + levelCells[index].minX) >> 1;
		    levelCells[index].centreY = (levelCells[index].maxY + levelCells[index].minY) >> 1;
            
		    for (int b1 = 0; b1 < triCount; b1++)
		    {
                levelCells[index].triangles[b1 * 7 + 3] = (short)(Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 1);
                levelCells[index].triangles[b1 * 7 + 4] = (short)(Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 1);
                levelCells[index].triangles[b1 * 7 + 5] = (short)(Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 1);
		    }
            
            // The following values are read one byte apart
		    i++;
		    for (int b1 = 0; b1 < triCount; b1++)
		    {
                b = levelData[++i];
			    if (b < 0)  {b += 256; }
                levelCells[index].triangles[b1 * 7 + 6] = (short)b;
			    // Only values below 50 are flagged. textureUsed must hold at least 50 entries.
			    if (levelCells[index].triangles[b1 * 7 + 6] < 50) { textureUsed[levelCells[index].triangles[b1 * 7 + 6]] = true; }
		    }
            

		    for (int triIdx = 0; triIdx < triCount; triIdx++)
		    {
                b = Engine.unsignedShort(levelData[++i], levelData[i + 1]);
			    b = b & 0xFF;
			    if (b < 70)
			    {
				    b = 70; 
			    }
                int lowByte = levelCells[index].triangles[triIdx * 7 + 6] & 0xFF;//get lower 8 bits
                levelCells[index].triangles[triIdx * 7 + 6] = (short)((b << 8) | lowByte);// clamped value goes to the upper byte
		    }
		    i--;
	    }
        
        // Objects
        
        b = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);

	    levelPortals = new Clipper[b];
	    for (index = 0; index < b; index++)
	    {
            levelPortals[index] = new Clipper();
            levelPortals[index].corners[0] = new Vertex();
            levelPortals[index].corners[1] = new Vertex();
            levelPortals[index].corners[2] = new Vertex();
            levelPortals[index].corners[3] = new Vertex();
	    }
	    for (index = 0; index < b; index++)
	    {
		    for (int corner = 0; corner < 4; corner++)
		    {
                levelPortals[index].corners[corner].worldX = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 16;
                levelPortals[index].corners[corner].worldY = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 16;
                levelPortals[index].corners[corner].worldZ = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 16;
		    }
            
            

		    int x = (int)(65536 * Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) / 10000L);
		    int y = (int)(65536 * Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) / 10000L);
		    int z = (int)(65536 * Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) / 10000L);
            levelPortals[index].firstCell = (short)(Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) - 1);
            levelPortals[index].secondCell = (short)(Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) - 1);
      
            
            if (levelPortals[index].firstCell == 999 || levelPortals[index].secondCell == 999) {m_bEZ = true; }
		    
            
		    // The axis comes from the first non-zero of x, y and z. If all three are zero, axis
		    // keeps its default.
		    if (x != 0) { levelPortals[index].axis = 1; }
		    else if (y != 0) { levelPortals[index].axis = 2; }
		    else if (z != 0) { levelPortals[index].axis = 3; }
		    
	    }
        	    
        // Register each object with the polygons it links to
        for (index = 0; index < b; index++)
        {
            if (levelPortals[index].firstCell < 999)
            {
                // portals must already be large enough to hold every object linked to this
                // polygon. It is trimmed to portalCount further down.
                levelCells[levelPortals[index].firstCell].portals[levelCells[levelPortals[index].firstCell].portalCount] = (byte)index;
                levelCells[levelPortals[index].firstCell].portalCount++;
            }
            if (levelPortals[index].secondCell < 999)
            {
                levelCells[levelPortals[index].secondCell].portals[levelCells[levelPortals[index].secondCell].portalCount] = (byte)index;
                levelCells[levelPortals[index].secondCell].portalCount++;
            }
        }
        
        
        
        // Entities, listed per polygon
	
        placedObjects = new Settings[entityCount = (short)Engine.unsignedShort(levelData[i += 2], levelData[i + 1])];
        cellDoorLimits = new short[cellCount];

        
	    for (index = 0; index < entityCount; index++) { placedObjects[index] = new Settings(); }
	    index = 0;
	    for (int b1 = 0; b1 < cellCount; b1++)
	    {
		    b = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
            // The entities of polygon b1 occupy the range from firstEntity up to, but not including,
            // endEntity. The per-polygon counts must add up to entityCount.
            levelCells[b1].firstEntity = (short)index;
            levelCells[b1].endEntity = (short)(index + b);
		    for (int k = 0; k < b; k++)
		    {
                placedObjects[index].cell = (short)b1;
			    placedObjects[index].x = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 16;
                placedObjects[index].y = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 16;
                placedObjects[index].z = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 16;
			    placedObjects[index].pitch = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
                placedObjects[index].yaw = (short)Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
                if (placedObjects[index].yaw > 360)           { placedObjects[index].yaw = 65536 - placedObjects[index].yaw; }
                if (placedObjects[index].pitch > 360)          { placedObjects[index].pitch = 65536 - placedObjects[index].pitch; }
                if (placedObjects[index].yaw < 0)         {placedObjects[index].yaw += 360; }
                if (placedObjects[index].pitch < 0)         {placedObjects[index].pitch += 360;              } else   {placedObjects[index].pitch = 360 - placedObjects[index].pitch; }
			    
                if (placedObjects[index].pitch == 360)     {placedObjects[index].pitch = 0; }
			    placedObjects[index].type = (byte)Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
			    
                if ((placedObjects[index].type > 2 && placedObjects[index].type < 7) || (placedObjects[index].type > 33 && placedObjects[index].type < 38))
			    {
				    cellDoorStates[b1] = 1;
                    if (placedObjects[index].type < 10) { cellDoorLimits[b1] = (short)((placedObjects[index].z >> 16) + 150); }
				    else if (placedObjects[index].type < 36) { cellDoorLimits[b1] = (short)((placedObjects[index].y >> 16) + 300); }
				    else { cellDoorLimits[b1] = (short)((placedObjects[index].x >> 16) + 300); }
			    }
			    // The type indexes modelUsed, so it must be non-negative and smaller than that
			    // array.
			    modelUsed[placedObjects[index].type] = true;
                placedObjects[index].light = (short)Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
                if (placedObjects[index].light < 0) { placedObjects[index].light += 256; }
                placedObjects[index].light = (short)((placedObjects[index].light) & 0xff);
			    if (placedObjects[index].light < 70) {placedObjects[index].light = 70; }
                i += 2; // skip an unused value
			    index++;
		    }
	    }

	    type31Records = null;
	    m_bear_S = null;


	    int turretCount = 0;
	    for (int k = 0; k < placedObjects.length; k++)
	    {
		    if (placedObjects[k].type == 31)
		    {
			    turretCount++;
		    }
	    }
	    type31Records = new byte[turretCount * 5];
	    m_bear_S = new short[turretCount];
	    turretCount = 0;
	    for (int k = 0; k < placedObjects.length; k++)
	    {
		    if (placedObjects[k].type == 31) 
		    {
                type31Records[turretCount * 5] = (byte)k; 
                type31Records[turretCount * 5 + 1] = (byte)placedObjects[k].cell;
			    type31Records[turretCount * 5 + 3] = (byte)0; 
                type31Records[turretCount * 5 + 4] = (byte)1; 

			    turretCount++;
		    }
	    }


	    // Trim each polygon's object list to its used length
	    for (index = 0; index < levelCells.length; index++)
	    {
		    byte[] collArray = levelCells[index].portals;
		    levelCells[index].portals = null;
		    int count = levelCells[index].portalCount;
            // Each list is copied into an array of exactly portalCount entries.
            levelCells[index].portals = new byte[count];
		    for (int k = 0; k < count; k++)
		    {
			    levelCells[index].portals[k] = collArray[k];
		    }
	    }
        
        // Waypoints; slot 0 is the start point
        
        b = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
        // There is one extra slot for the start point at index 0, and a second when linkGameActive is set.
        // That second slot is not filled from the file.
        actorCount = (short)(b + 1);
        if (linkGameActive) actorCount++;

        actorVerticalAimFlags = new byte[actorCount];
        actors = new Actor[actorCount];

        for (index = 0; index < actorCount; index++) 
        { 
            actors[index] = new Actor(); 
            actors[index].index = (byte)index;
        }

        index = 1;

        actors[0].x = cameraPos[0];
        actors[0].y = cameraPos[1];
        actors[0].z = cameraPos[2];

	    for (int b1 = 0; b1 < cellCount; b1++)
	    {
            b = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
		    for (int k = 0; k < b; k++)
		    {
                actors[index].x = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 16;
                actors[index].y = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 16; 
                actors[index].z = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]) << 16;
                actors[index].kind = (byte)Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
			    int type = actors[index].kind;
			    for (int entityIdx = 0; entityIdx < entityCount; entityIdx++)
			    {
				    Settings cEnemy = placedObjects[entityIdx];
				    if (cEnemy.type > 51 && cEnemy.type < 56)
				    {
					    // An entity of type 52-55 attaches to this waypoint only if x and y match
					    // exactly and z is within 30 units. The waypoint gets 1-4, and the
					    // entity's enabled flag is cleared.
					    if (cEnemy.x == actors[index].x && cEnemy.y == actors[index].y) 
					    {
						    if (Math.abs(((cEnemy.z - actors[index].z) >> 16)) <= 30)
						    {
                                actors[index].weapon = (byte)(cEnemy.type - 51);
							    cEnemy.enabled = false;
						    }
					    }
				    }
			    }

			    // Types above 10, 20 and 30 carry an extra flag in their tens digit
			    if (type > 30)
			    {
				    type = type - 30;
				    if (type == 1) { actors[index].team = 4; textureUsed[4] = true; }
			    }
			    else if (type > 20)
			    {
				    type = type - 20;
				    if (type == 1) { actors[index].team = 3; textureUsed[3] = true; }
			    }
			    else if (type > 10)
			    {
				    type = type - 10;
				    if (type == 1) { actors[index].team = 2; textureUsed[2] = true; }
			    }

			    if (type == 2) { actors[index].team = 5; }

			    if (type == 3 || type == 4) { actors[index].team = 6; }

                actors[index].kind = (byte)type;
			    // The reduced type indexes both unitMeshUsed and kindStartHealth, so it must be within both
			    // arrays.
			    unitMeshUsed[type] = true;

                // This uses the same conversion as cameraYaw. For example, stored 90 becomes 270.
                int angle = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
			    if (angle > 360)           { angle -= 65536; }
			    if (angle < 0)         { angle = 0 - angle;               } 
                else   
                { 
                    angle = 360 - angle; 
                }
                
			    if (angle == 360)     { angle = 0; }
                
                // The angle indexes the Engine tables, so it must be 0-359. That is why 360 is folded
                // to 0 above.
                actors[index].facing[0] = -Engine.sin[angle];
                actors[index].facing[1] = -Engine.cos[angle];
                actors[index].yaw = (short)angle;
                actors[index].cell = (short)b1;
			    index++;
		    }
	    }
	    for (int actorIdx = 0; actorIdx < actors.length; actorIdx++)
	    {
		    actors[actorIdx].health = kindStartHealth[actors[actorIdx].kind];
	    }
        
        b = (byte)Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
        lightCount = b;

        lightPositions = new short[b * 3];
	    for (int k = 0; k < b; k++)
	    {
            lightPositions[k * 3] = (short)Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
            lightPositions[k * 3 + 1] = (short)Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
            lightPositions[k * 3 + 2] = (short)Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
	    }
        
        i += 2; // skip an unused value

        b = Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
        checkpointCells = new byte[b];
	    for (int k = 0; k < b; k++)
	    {
            checkpointCells[k] = (byte)Engine.unsignedShort(levelData[i += 2], levelData[i + 1]);
	    }

        cameraCell = 0;

	    for (int actorIdx = (actorCount-1); actorIdx >=   0; actorIdx--) 
        {
		    Engine.findActorCell(actors[actorIdx]);
		    Engine.physicsStep(actors[actorIdx]);
		    if (actorIdx == 0) 
		    {
                cameraCell = actors[actorIdx].cell;
                cameraPos[0] = actors[0].x;
                cameraPos[1] = actors[0].y;
                cameraPos[2] = actors[0].z + 4587520;
                actors[0].yaw = (short)cameraYaw;
		    } 
            else 
            {
			    actors[actorIdx].fireDelay = (byte)Engine.random(10);
		    }
	    }
        actors[0].cell = (short)cameraCell;


    }

    public static final void loadLevel(int level)
    {
        GameScreen.linkCommand = 0;
        GameScreen.startRequested = false;
        GameScreen.syncCountdown = 5;
        GameScreen.linkHandshakeDone = false;
        GameScreen.currentLevel = (byte) level;
        destroyedEntityLog = new byte[4];

        int i;

        for(i = 0; i < 4; i++)
            destroyedEntityLog[i] = -1;

        peerDestroyedEntities = new byte[4];

        for(i = 0; i < 4; i++)
            peerDestroyedEntities[i] = -1;

        // Allocate the arrays, advancing the loading bar as it goes
        allocateFrameBuffer();
        Menu.runner.setProgress(10);
        // allocateUsageFlags must run before loadStaticModels, which reads modelUsed and sets textureUsed, and loadTextures needs those
        // flags.
        allocateUsageFlags();
        Menu.runner.setProgress(15);
        allocateRenderTables();
        Menu.runner.setProgress(25);
        loadLevelData(level);
        Menu.runner.setProgress(40);
        GameScreen.playLevelTrack(level);
        // Both arrays are sized from actorCount and entityCount as they stand after the level setup calls
        // above.
        entityIdBuffer = new int[65 + actorCount + entityCount];
        entityKeyBuffer = new int[65 + actorCount + entityCount];
        createScratchModel();
        loadStaticModels();
        Menu.runner.setProgress(45);
        loadUnitModels();
        Menu.runner.setProgress(50);
        dropUnusedAnimFrames();
        Menu.runner.setProgress(55);

        if(level != 0)
            ScriptRunner.loadScript(level);

        resetLevelState(level);

        if(level != 0)
            loadWeaponSprites();

        Menu.runner.setProgress(60);
        // loadTextures reports 60 to 89 on its own, so the overall progress keeps rising.
        loadTextures();
        Menu.runner.setProgress(90);
        actors[0].cell = actors[0].cell;
        freeUsageFlags();

        if(level != 0)
            loadLevelMessages(level);

        Menu.runner.setProgress(100);

        if(Menu.godMode)
            for(i = 1; i < 7; i++)
            {
                clipAmmo[i] = clipSizes[i];
                reserveAmmo[i] = maxReserveAmmo[i];
                weaponsOwned[i] = 1;
            }

        if(linkGameActive)
        {
            ScriptRunner.run();

            if(!BluetoothLink.isServer)
            {
                GameScreen.link.sendBuffer[1] = 1;
                BluetoothLink.ioDone = false;
                GameScreen.startRequested = true;
            }
        }
    }

    public static final void attachActorMeshes()
    {
        for(int i = 0; i < actors.length; i++)
        {
            byte textureId = actors[i].kind;

            // Texture id 0 falls back to texture 1. Mesh data is shared by reference, so a change
            // through one Actor changes the TileMap it came from.
            if(textureId == 0)
                textureId = 1;

            if(unitMeshes[textureId] != null)
            {
                actors[i].normals = unitMeshes[textureId].normals;
                actors[i].frames = unitMeshes[textureId].frames;
                actors[i].faces = unitMeshes[textureId].faces;
            }
        }
    }

    public static final void allocateUsageFlags()
    {
        textureUsed = new boolean[57];
        modelUsed = new boolean[59];
        unitMeshUsed = new boolean[5];
    }

    public static final void allocateRenderTables()
    {
        faceDrawOrder = new int[206];
        faceDepthKeys = new int[206];
        visibleCellList = new int[200];
        clipInputPoly = new Vertex[10];
        clipOutVertices = new Vertex[10];

        int i;

        for(i = 0; i < 10; i++)
        {
            clipInputPoly[i] = new Vertex();
            clipOutVertices[i] = new Vertex();
        }

        // Reciprocal table (fixed point)
        reciprocals16 = new int[441];

        for(i = 1; i < 441; i++)
            reciprocals16[i] = 65536 / i;

        reciprocals18 = new int[24640];

        for(i = 1; i < 24640; i++)
            reciprocals18[i] = 262144 / i;

        cameraSpaceVerts = new int[618];
        cameraPos = new int[3];
        spawnDirection = new int[3];
        projectiles = new int[50][13];
        spriteEffects = new int[15][6];
        tintedPalette = new int[128];
    }

    static final void loadLevelMessages(int index)
    {
        // Level 1 maps to row 0, which is why loadLevel skips this call for level 0.
        index--;
        String[][] table = Resources.instance.splitRecords("tg", 61);
        String[] lines = new String[table[index].length];

        for(int i = 0; i < table[index].length; i++)
            lines[i] = new String(table[index][i]);

        messageLines = new String[lines.length][];

        // Split each line of text to the screen width
        for(int i = 0; i < lines.length; i++)
        {
            String line = lines[i];
            // Each source line becomes its own array of lines wrapped to width 176 in font
            // GameScreen.font.
            messageLines[i] = Resources.instance.wrapText(line, GameScreen.font, 176, true);
        }
    }

    private static final void loadStaticModels()
    {
        modelMeshes = new ScriptBuffer[59];

        // Read every model that is used
        for(int id = 0; id < 59; id++)
        {
            if(modelUsed[id])
            {
                byte start = -2;
                byte[] data = Resources.instance.readBytes(new StringBuffer().append("o/o").append(id).toString(), -1);
                modelMeshes[id] = new ScriptBuffer();
                ScriptBuffer mesh = modelMeshes[id];
                int pos = start + 2;
                mesh.maxX = Engine.unsignedShort(data[0], data[1]) << 16;
                pos += 2;
                mesh.maxY = Engine.unsignedShort(data[2], data[3]) << 16;
                pos += 2;
                mesh.maxZ = Engine.unsignedShort(data[4], data[5]) << 16;
                pos += 2;
                mesh.minX = Engine.unsignedShort(data[6], data[7]) << 16;
                pos += 2;
                mesh.minY = Engine.unsignedShort(data[8], data[9]) << 16;
                pos += 2;
                mesh.minZ = Engine.unsignedShort(data[10], data[11]) << 16;
                int valA = mesh.maxX >> 16;
                int valB = mesh.maxY >> 16;
                int valC = mesh.maxZ >> 16;
                valA = valA * valA + valB * valB + valC * valC;
                valB = 65536;
                valC = 0;

                // Integer square root (bit by bit)
                while((valB >>= 1) > 0)
                {
                    if((valC + valB) * (valC + valB) <= valA)
                        valC += valB;
                }

                // The radius is floor(sqrt(x*x + y*y + z*z)) of the first three header values. For
                // example 3, 4, 0 gives 5, so cullMarginHorizontal = 5*8*176*2 = 14080 and cullMarginVertical = 5*2*152 = 1520.
                mesh.cullMarginHorizontal = (valC << 3) * 176 << 1;
                mesh.cullMarginVertical = (valC << 1) * 152;
                pos += 2;
                pos += 2;
                pos += 2;
                pos += 2;
                pos += 2;

                // Vertex count
                valB = Engine.unsignedShort(data[20], data[21]);
                pos += 2;

                // Face count
                valA = Engine.unsignedShort(data[22], data[23]);
                pos += 2;

                // Texture coordinate count
                valC = Engine.unsignedShort(data[24], data[25]);
                mesh.vertexCount = valB;
                mesh.vertices = new short[valB * 3];
                // Each face takes 16 shorts. Slots 0-2 hold vertex indices times 3, which are
                // offsets into the xyz triples of vertices. Slots 3-8 hold three uv pairs, slot 9
                // the texture id and slots 10-12 three per-face bytes.
                mesh.faces = new short[valA << 4];
                valC <<= 1;
                int[] uvs = new int[valC];
                int index = 0;

                for(int i = 0; i < valB; i++)
                {
                    pos += 2;
                    mesh.vertices[index] = (short) Engine.unsignedShort(data[pos], data[pos + 1]);
                    pos += 2;
                    mesh.vertices[index + 1] = (short) Engine.unsignedShort(data[pos], data[pos + 1]);
                    pos += 2;
                    mesh.vertices[index + 2] = (short) Engine.unsignedShort(data[pos], data[pos + 1]);
                    index += 3;
                }

                // Read each face's vertex indices
                index = 0;

                for(valB = 0; valB < valA; valB++)
                {
                    pos += 2;
                    mesh.faces[index] = (short) (Engine.unsignedShort(data[pos], data[pos + 1]) * 3);
                    pos += 2;
                    mesh.faces[index + 1] = (short) (Engine.unsignedShort(data[pos], data[pos + 1]) * 3);
                    pos += 2;
                    mesh.faces[index + 2] = (short) (Engine.unsignedShort(data[pos], data[pos + 1]) * 3);
                    index += 16;
                }

                index = 0;
                pos++;

                for(int j = 0; j < valA; j++)
                {
                    pos++;
                    mesh.faces[index + 10] = (short) data[pos];
                    pos++;
                    mesh.faces[index + 11] = (short) data[pos];
                    pos++;
                    mesh.faces[index + 12] = (short) data[pos];
                    index += 16;
                }

                pos--;
                short uvScale = 64;

                if(id >= 44 && id <= 51)
                    uvScale = 128;

                for(valB = 0; valB < valC; valB += 2)
                {
                    pos += 2;
                    uvs[valB] = (int) (uvScale * Engine.unsignedShort(data[pos], data[pos + 1]) / 100L);
                    pos += 2;
                    uvs[valB + 1] = (int) (uvScale * Engine.unsignedShort(data[pos], data[pos + 1]) / 100L);
                }

                // Each face's texture coordinates
                index = 0;

                for(valC = 0; valC < valA; valC++)
                {
                    pos += 2;
                    mesh.faces[index + 3] = (short) uvs[Engine.unsignedShort(data[pos], data[pos + 1]) << 1];
                    mesh.faces[index + 4] = (short) uvs[(Engine.unsignedShort(data[pos], data[pos + 1]) << 1) + 1];
                    pos += 2;
                    mesh.faces[index + 5] = (short) uvs[Engine.unsignedShort(data[pos], data[pos + 1]) << 1];
                    mesh.faces[index + 6] = (short) uvs[(Engine.unsignedShort(data[pos], data[pos + 1]) << 1) + 1];
                    pos += 2;
                    mesh.faces[index + 7] = (short) uvs[Engine.unsignedShort(data[pos], data[pos + 1]) << 1];
                    mesh.faces[index + 8] = (short) uvs[(Engine.unsignedShort(data[pos], data[pos + 1]) << 1) + 1];
                    index += 16;
                }

                // Each face's texture number, marking that texture to be loaded
                index = 0;
                pos += 2;

                for(valC = 0; valC < valA; valC++)
                {
                    mesh.faces[index + 9] = (short) data[pos];
                    // Every texture id a face uses is flagged here, so loadTextures loads only those
                    // textures. This is why loadTextures must run after loadStaticModels.
                    textureUsed[mesh.faces[index + 9]] = true;
                    pos++;
                    index += 16;
                }
            }
        }

        byte[] flags = Resources.instance.readBytes("oi", -1);

        for(int index = 0; index < placedObjects.length; index++)
        {
            Settings entity = placedObjects[index];

            if(entity.type < 120)
            {
                int offset = entity.type << 2;

                if(flags[offset] == 1)
                    entity.culled = true;

                if(flags[offset + 1] == 1)
                    entity.shaded = true;

                if(flags[offset + 2] == 1)
                    entity.solid = true;

                if(flags[offset + 3] == 1)
                    entity.flagL = true;

                ScriptBuffer mesh = modelMeshes[entity.type];
                entity.vertices = mesh.vertices;
                entity.faces = mesh.faces;
                entity.maxX = mesh.maxX;
                entity.minX = mesh.minX;
                entity.maxY = mesh.maxY;
                entity.minY = mesh.minY;
                entity.maxZ = mesh.maxZ;
                entity.minZ = mesh.minZ;
            }
        }

        int count = 0;
        int i;

        for(i = 0; i < placedObjects.length; i++)
            if(placedObjects[i].type > 39 && placedObjects[i].type < 44)
                count++;

        liftStates = new short[count * 3];
        count = 0;

        for(i = 0; i < placedObjects.length; i++)
        {
            if(placedObjects[i].type > 39 && placedObjects[i].type < 44)
            {
                liftStates[count * 3] = (short) i;
                liftStates[count * 3 + 1] = 0;
                liftStates[count * 3 + 2] = 0;
                count++;
            }
        }
    }

    static final void loadSaveData(boolean keepSelection, boolean loadOptions)
    {
        Resources.loadFromStore = true;

        // Read the saved game
        Resources.loadCache();

        if(GameScreen.freshStore)
            resetSettingsToDefaults();
        else
        {
            if(loadOptions)
            {
                MediaManager.volume = Resources.cache[0];

                if(Resources.cache[1] == 1)
                    GameScreen.unusedFlagU = true;
                else
                    GameScreen.unusedFlagU = false;

                // This byte is stored inverted: 1 clears GameScreen.turnAcceleration.
                if(Resources.cache[2] == 1)
                    GameScreen.turnAcceleration = false;
                else
                    GameScreen.turnAcceleration = true;

                if(Resources.cache[3] == 1)
                    GameScreen.autoAim = true;
                else
                    GameScreen.autoAim = false;

                GameScreen.turnSpeed = Resources.cache[11];

                if(Resources.cache[12] == 0)
                    GameScreen.unusedFlagG = true;
                else
                    GameScreen.unusedFlagG = false;

                if(Resources.cache[16] == 1)
                    GameScreen.vibrationEnabled = true;
                else
                    GameScreen.vibrationEnabled = false;

                GameScreen.keyLayout = Resources.cache[20];

                if(Resources.cache[21] == 1)
                    GameScreen.autoAim = true;
                else
                    GameScreen.autoAim = false;
            }

            // When keepSelection is set, the slot already in GameScreen.currentLevel is used instead of the saved
            // one.
            if(!keepSelection)
                GameScreen.currentLevel = Resources.cache[17];

            if(GameScreen.currentLevel == 0)
                GameScreen.currentLevel = 1;

            ActorAI.difficulty = Resources.cache[18];
            GameScreen.highestLevel = Resources.cache[19];

            // Each save block is 18 bytes, starting at byte 22
            int pos = 22 + 18 * (GameScreen.currentLevel - 1);
            int bit = 1;

            // This overwrites the ActorAI.difficulty value taken from byte 18 with the slot's own copy.
            ActorAI.difficulty = Resources.cache[pos];
            pos++;

            int i;

            // Bit field, one state per bit
            for(i = 0; i < 7; i++)
            {
                if((Resources.cache[pos] & bit) != 0)
                    weaponsOwned[i] = 1;
                else
                    weaponsOwned[i] = 0;

                bit <<= 1;
            }

            pos++;

            for(i = 0; i < 7; i++)
            {
                clipAmmo[i] = Resources.cache[pos];
                pos++;
            }

            for(i = 0; i < 7; i++)
            {
                reserveAmmo[i] = Resources.cache[pos];
                pos++;
            }

            weaponsOwned[0] = 1;
            weaponCycleSlot = Resources.cache[pos];
            pos++;
            currentWeapon = Resources.cache[pos++];

            for(i = 0, pos = 22 + 18 * 12; i < GameScreen.levelScores.length; i++)
            {
                GameScreen.levelScores[i] = (short) (Resources.cache[pos] << 8 | Resources.cache[pos + 1] & 0xff);
                pos += 2;
            }
        }
    }

    public static final void allocateFrameBuffer()
    {
        frameBuffer = new int[27104];
    }

    public static final void createScratchModel()
    {
        scratchModel = new Settings();
    }

    public static final void loadTextures()
    {
        textureLoadCount = 0;
        texturePixels = new byte[57][];
        texturePalettes = new int[57][];
        int progress = 0;
        int i;
        byte[] data;

        // Read every texture that is used
        for(i = 0; i < 57; i++)
        {
            if(textureUsed[i])
            {
                textureLoadCount++;

                try
                {
                    data = Resources.instance.readBytes(new StringBuffer().append(Resources.decodeString(m_nar_I)).append(i)
                            .toString(), -1);
                    texturePalettes[i] = parsePalette(data);
                    texturePixels[i] = extractImagePixels(data, false, 0, 0, 0, 0);

                    if(i * 30 / 57 > progress)
                    {
                        progress = i * 30 / 57;
                        Menu.runner.setProgress(progress + 60);
                    }
                }
                catch (Exception e)
                {
                }
            }
        }

        worldSpritePixels = new byte[91][];
        data = Resources.instance.readBytes(Resources.decodeString(m_oar_I), -1);
        // The count of sub-images comes from loadSpriteRects. Each one is cut from the single shared image
        // using the four values in its spriteAtlasRects row, and the array holds at most 91.
        progress = loadSpriteRects();
        spritePalette = parsePalette(data);

        for(i = 0; i < progress; i++)
            worldSpritePixels[i] = extractImagePixels(data, true, spriteAtlasRects[i][0], spriteAtlasRects[i][1],
                    spriteAtlasRects[i][2], spriteAtlasRects[i][3]);

        Menu.loadSprites();
    }

    private static final void loadUnitModels()
    {
        actors[0].level = 1;
        unitMeshes = new TileMap[5];
        for(int unitIndex = 0; unitIndex < 5; unitIndex++)
        {
            if(unitMeshUsed[unitIndex])
            {
                byte[] data = Resources.instance.readBytes("un" + unitIndex, -1);
                // pos points at the second byte of the 16-bit value last read
                int pos = 0;
                byte signX = 1;
                byte signY = 1;
                unitMeshes[unitIndex] = new TileMap();
                TileMap unit = unitMeshes[unitIndex];
                pos++;
                unit.header0 = Engine.unsignedShort(data[pos - 1], data[pos]) << 16;
                pos++;
                pos++;
                unit.header1 = Engine.unsignedShort(data[pos - 1], data[pos]) << 16;
                pos++;
                pos++;
                unit.header2 = Engine.unsignedShort(data[pos - 1], data[pos]) << 16;
                pos++;
                pos++;
                unit.header3 = Engine.unsignedShort(data[pos - 1], data[pos]) << 16;
                pos++;
                pos++;
                unit.header4 = Engine.unsignedShort(data[pos - 1], data[pos]) << 16;
                pos++;
                pos++;
                unit.header5 = Engine.unsignedShort(data[pos - 1], data[pos]) << 16;
                pos++;
                pos++;
                int vertexCount = Engine.unsignedShort(data[pos - 1], data[pos]);
                pos++;
                pos++;
                int faceCount = Engine.unsignedShort(data[pos - 1], data[pos]);
                pos++;
                pos++;
                int uvCount = Engine.unsignedShort(data[pos - 1], data[pos]);
                pos++;
                pos++;
                int frameCount = Engine.unsignedShort(data[pos - 1], data[pos]);
                unit.frames = new short[frameCount][];
                unit.normals = new byte[frameCount][];
                unit.vertexCount = vertexCount;
                unit.faceCount = faceCount;
                for(int frame = 0; frame < frameCount; ++frame)
                {
                    unit.normals[frame] = new byte[faceCount * 3];
                    unit.frames[frame] = new short[(vertexCount + 13) * 3];
                }

                unit.faces = new short[(faceCount + 22) << 4];
                uvCount <<= 1;
                short[] uvs = new short[uvCount];
                if(unitIndex < 3)
                {
                    signX = -1;
                }

                if(unitIndex < 3)
                {
                    signY = -1;
                }

                int outer;
                int inner;
                for(outer = 0; outer < frameCount; ++outer)
                {
                    for(inner = 0; inner < vertexCount; ++inner)
                    {
                        pos++;
                        pos++;
                        unit.frames[outer][inner * 3] = (short)(signX * Engine.unsignedShort(data[pos - 1], data[pos]));
                        pos++;
                        pos++;
                        unit.frames[outer][inner * 3 + 1] = (short)(signY * Engine.unsignedShort(data[pos - 1], data[pos]));
                        pos++;
                        pos++;
                        unit.frames[outer][inner * 3 + 2] = (short)Engine.unsignedShort(data[pos - 1], data[pos]);
                    }
                }

                int limit = faceCount << 4;

                // vertex indices of each face, 16 entries per face
                for(outer = 0; outer < limit; outer += 16)
                {
                    pos++;
                    pos++;
                    // Vertex indices are stored multiplied by 3 so they point straight at the x of
                    // an xyz triple in frames. An index above 10922 no longer fits in a short.
                    unit.faces[outer] = (short)(Engine.unsignedShort(data[pos - 1], data[pos]) * 3);
                    pos++;
                    pos++;
                    unit.faces[outer + 1] = (short)(Engine.unsignedShort(data[pos - 1], data[pos]) * 3);
                    pos++;
                    pos++;
                    unit.faces[outer + 2] = (short)(Engine.unsignedShort(data[pos - 1], data[pos]) * 3);
                }

                limit = faceCount * 3;

                // single-byte values, three per face and frame
                for(outer = 0; outer < frameCount; ++outer)
                {
                    for(inner = 0; inner < limit; inner += 3)
                    {
                        pos++;
                        unit.normals[outer][inner] = (byte)(signX * data[pos]);
                        pos++;
                        unit.normals[outer][inner + 1] = (byte)(signY * data[pos]);
                        pos++;
                        unit.normals[outer][inner + 2] = data[pos];
                    }
                }

                for(outer = 0; outer < uvCount; outer += 2)
                {
                    pos++;
                    pos++;
                    uvs[outer] = (short)(128L * (long)Engine.unsignedShort(data[pos - 1], data[pos]) / 1000L);
                    pos++;
                    pos++;
                    uvs[outer + 1] = (short)(128L * (long)Engine.unsignedShort(data[pos - 1], data[pos]) / 1000L);
                }

                limit = faceCount << 4;

                for(outer = 0; outer < limit; outer += 16)
                {
                    pos++;
                    pos++;
                    unit.faces[outer + 3] = uvs[Engine.unsignedShort(data[pos - 1], data[pos]) << 1];
                    unit.faces[outer + 4] = uvs[(Engine.unsignedShort(data[pos - 1], data[pos]) << 1) + 1];
                    pos++;
                    pos++;
                    unit.faces[outer + 5] = uvs[Engine.unsignedShort(data[pos - 1], data[pos]) << 1];
                    unit.faces[outer + 6] = uvs[(Engine.unsignedShort(data[pos - 1], data[pos]) << 1) + 1];
                    pos++;
                    pos++;
                    unit.faces[outer + 7] = uvs[Engine.unsignedShort(data[pos - 1], data[pos]) << 1];
                    unit.faces[outer + 8] = uvs[(Engine.unsignedShort(data[pos - 1], data[pos]) << 1) + 1];
                }

                for(outer = 0; outer < limit; outer += 16)
                {
                    pos++;
                    pos++;
                    // The value is cast to byte before it indexes textureUsed, so it must lie in
                    // 0..127 and below textureUsed.length, or the lookup throws.
                    unit.faces[outer + 9] = (byte)Engine.unsignedShort(data[pos - 1], data[pos]);
                    textureUsed[unit.faces[outer + 9]] = true;
                }
            }
        }

        // This runs once after all five slots are processed. Slots whose unitMeshUsed flag is false
        // stay null in unitMeshes.
        attachActorMeshes();
    }

    /**
     * This writes the pair (e, a) from the Engine tables at cameraYaw into moveDirection of entry 0, or of entry
     * linkedIndex when entry 0's linkedIndex is not -1. strafeLeft, strafeRight and moveForward write the same pair turned by further
     * quarter steps: (a, -e), (-a, e) and (-e, -a).
     */
    static final void moveBackward()
    {
        if(actors[0].linkedIndex == -1)
        {
            actors[0].moveDirection[0] = Engine.sin[cameraYaw];
            actors[0].moveDirection[1] = Engine.cos[cameraYaw];
        }
        else
        {
            actors[actors[0].linkedIndex].moveDirection[0] = Engine.sin[cameraYaw];
            actors[actors[0].linkedIndex].moveDirection[1] = Engine.cos[cameraYaw];
        }

        moveInputHeld = true;
    }

    static final void strafeLeft()
    {
        if(actors[0].linkedIndex == -1)
        {
            actors[0].moveDirection[0] = Engine.cos[cameraYaw];
            actors[0].moveDirection[1] = -Engine.sin[cameraYaw];
        }
        else
        {
            actors[actors[0].linkedIndex].moveDirection[0] = Engine.cos[cameraYaw];
            actors[actors[0].linkedIndex].moveDirection[1] = -Engine.sin[cameraYaw];
        }

        moveInputHeld = true;
    }

    static final void strafeRight()
    {
        if(actors[0].linkedIndex == -1)
        {
            actors[0].moveDirection[0] = -Engine.cos[cameraYaw];
            actors[0].moveDirection[1] = Engine.sin[cameraYaw];
        }
        else
        {
            actors[actors[0].linkedIndex].moveDirection[0] = -Engine.cos[cameraYaw];
            actors[actors[0].linkedIndex].moveDirection[1] = Engine.sin[cameraYaw];
        }

        moveInputHeld = true;
    }

    static final void moveForward()
    {
        if(actors[0].linkedIndex == -1)
        {
            actors[0].moveDirection[0] = -Engine.sin[cameraYaw];
            actors[0].moveDirection[1] = -Engine.cos[cameraYaw];
        }
        else
        {
            actors[actors[0].linkedIndex].moveDirection[0] = -Engine.sin[cameraYaw];
            actors[actors[0].linkedIndex].moveDirection[1] = -Engine.cos[cameraYaw];
        }

        moveInputHeld = true;
    }

    /**
     * Proximity uses Manhattan distance in 16.16 fixed point, where 19660800 is 300 << 16. interactTargetId is
     * reset to 0 first and each later match overwrites it, so within a case the last matching
     * check wins. A return skips the checks after it.
     */
    static final void findUseTarget()
    {
        if(!linkGameActive || BluetoothLink.isServer)
        {
            Actor player = actors[0];
            interactTargetId = 0;
            switch(GameScreen.currentLevel)
            {
                case 2:
                    if(cellDoorStates[9] == 10)
                    {
                        if(player.cell == 8 && player.x < 304742400)
                        {
                            player.x = 304742400;
                        }

                        if(Math.abs(player.x - 284819456) + Math.abs(player.y - 110755840) < 19660800)
                        {
                            interactTargetId = 9;
                        }
                    }

                    if(cellDoorStates[32] == 10)
                    {
                        if(player.cell == 31 && player.x < -285081600)
                        {
                            player.x = -285081600;
                        }

                        if(Math.abs(player.x + 281280512) + Math.abs(player.y - 235274240) < 19660800)
                        {
                            interactTargetId = 32;
                        }
                    }
                    break;
                case 3:
                    // While liftStates[2] is 0, this returns before the cellDoorStates[39] branch is
                    // reached.
                    if(liftStates[2] == 0)
                    {
                        if(Math.abs(player.x + 274595840) + Math.abs(player.y - 117964800) < 19660800)
                        {
                            interactTargetId = 1;
                        }
                        return;
                    }

                    if(cellDoorStates[39] == 10)
                    {
                        if(player.x > 6553600)
                        {
                            player.x = 6553600;
                        }

                        if(Math.abs(player.x + 274595840) + Math.abs(player.y + 9961472) < 19660800)
                        {
                            interactTargetId = 39;
                        }
                        return;
                    }
                    break;
                case 4:
                    if(cellDoorStates[15] == 10)
                    {
                        if(player.cell == 13 && player.y > -134348800)
                        {
                            player.y = -134348800;
                        }

                        if(Math.abs(player.x - 88473600) + Math.abs(player.y - 38666240) < 19660800)
                        {
                            interactTargetId = 15;
                        }
                    }

                    if(cellDoorStates[30] == 10)
                    {
                        if(player.cell == 29 && player.y < 108134400)
                        {
                            player.y = 108134400;
                        }

                        if(Math.abs(player.x) + Math.abs(player.y - 108134400) < 19660800)
                        {
                            interactTargetId = 30;
                        }
                        return;
                    }

                    if(liftStates[2] == 0)
                    {
                        if(Math.abs(player.x - 4390912) + Math.abs(player.y - 655360) < 19660800)
                        {
                            interactTargetId = -1;
                        }
                        return;
                    }
                    break;
                case 5:
                    if(cellDoorStates[18] == 10)
                    {
                        if((player.cell == 13 || player.cell == 23) && player.x > 68812800)
                        {
                            player.x = 68812800;
                        }

                        if(Math.abs(player.x + 16384000) + Math.abs(player.y - 59441152) + Math.abs(player.z - 46923776) < 19660800)
                        {
                            interactTargetId = 18;
                        }
                        return;
                    }
                    break;
                case 6:
                    if(liftStates[2] == 0)
                    {
                        if(Math.abs(player.x - 78643200) + Math.abs(player.y - 274595840) + Math.abs(player.z - 65536000) < 19660800)
                        {
                            interactTargetId = -1;
                        }
                        return;
                    }
                    break;
                case 8:
                    if(liftStates[2] == 0)
                    {
                        if(Math.abs(player.x - 39321600) + Math.abs(player.y + 472514560) < 19660800)
                        {
                            interactTargetId = -1;
                        }
                        return;
                    }
                    break;
                case 9:
                    if(liftStates[2] == 0)
                    {
                        if(Math.abs(player.x - 77987840) + Math.abs(player.y + 373555200) < 19660800)
                        {
                            interactTargetId = -1;
                        }
                    }

                    if(cellDoorStates[44] == 10)
                    {
                        if(player.cell == 45 && player.y < -522649600)
                        {
                            player.y = -522649600;
                        }

                        if(Math.abs(player.x + 9240576) + Math.abs(player.y + 530186240) < 19660800)
                        {
                            interactTargetId = 44;
                        }
                    }

                    if(levelSpecialState != 0)
                    {
                        if(Math.abs(player.x + 29818880) + Math.abs(player.y + 294256640) < 19660800)
                        {
                            interactTargetId = 100;
                        }
                        return;
                    }
                    break;
                case 10:
                    if(liftStates[2] == 0)
                    {
                        if(Math.abs(player.x) + Math.abs(player.y - 77660160) < 19660800)
                        {
                            interactTargetId = -1;
                        }
                    }

                    if(liftStates[5] == 0)
                    {
                        if(Math.abs(player.x - 176291840) + Math.abs(player.y + 265420800) < 19660800)
                        {
                            interactTargetId = -2;
                        }
                    }

                    if(liftStates[8] == 0)
                    {
                        if(Math.abs(player.x + 176291840) + Math.abs(player.y + 265420800) < 19660800)
                        {
                            interactTargetId = -3;
                        }
                    }

                    if(cellDoorStates[42] == 10)
                    {
                        if(player.cell == 41 && player.x < -104857600)
                        {
                            player.x = -104857600;
                        }

                        if(Math.abs(player.x + 28835840) + Math.abs(player.y - 933888000) < 19660800)
                        {
                            interactTargetId = 42;
                        }
                    }

                    if(cellDoorStates[45] == 10)
                    {
                        if(player.cell == 41 && player.y > 792985600)
                        {
                            player.y = 792985600;
                        }

                        if(Math.abs(player.x - 206438400) + Math.abs(player.y - 737280000) < 19660800)
                        {
                            interactTargetId = 45;
                        }
                        return;
                    }
                    break;
                case 11:
                    // liftStates is read with stride 3 at offset 2. liftSwitchPositions holds whole-unit x, y,
                    // z triples that are shifted to 16.16 here. A match gives a code from -1 to
                    // -11.
                    for(int idx = 0; idx < 11; ++idx)
                    {
                        if(liftStates[2 + idx * 3] == 0 || liftStates[2 + idx * 3] == -1)
                        {
                            if(Math.abs(player.x - (liftSwitchPositions[idx * 3] << 16)) + Math.abs(player.y - (liftSwitchPositions[idx * 3 + 1] << 16)) + Math.abs(player.z - (liftSwitchPositions[idx * 3 + 2] << 16)) < 19660800)
                            {
                                interactTargetId = (byte)(-(idx + 1));
                            }
                        }
                    }

                    // This second pass runs only when nothing matched above. For idx 5..9 it reads
                    // triples 10..14 of liftSwitchPositions (offset 15 plus idx*3), so liftSwitchPositions needs at
                    // least 45 entries and liftStates at least 33.
                    if(interactTargetId == 0)
                    {
                        for(int idx = 5; idx < 10; ++idx)
                        {
                            if(liftStates[2 + idx * 3] == 0 || liftStates[2 + idx * 3] == 1)
                            {
                                if(Math.abs(player.x - (liftSwitchPositions[idx * 3 + 15] << 16)) + Math.abs(player.y - (liftSwitchPositions[idx * 3 + 1 + 15] << 16)) + Math.abs(player.z - (liftSwitchPositions[idx * 3 + 2 + 15] << 16)) < 19660800)
                                {
                                    interactTargetId = (byte)idx;
                                }
                            }
                        }
                    }

                    if(cellDoorStates[65] == 10)
                    {
                        if(player.cell == 39 && player.x > 128450560)
                        {
                            player.x = 128450560;
                        }
                    }

                    // Bits 0 and 1 of levelSpecialState each disable one point. If both bits are clear and both
                    // points are in range, 65 wins because it is checked last.
                    if((levelSpecialState & 1) == 0)
                    {
                        if(Math.abs(player.x - 30277632) + Math.abs(player.y + 18612224) + Math.abs(player.z - 660471808) < 19660800)
                        {
                            interactTargetId = 64;
                        }
                    }

                    if((levelSpecialState & 2) == 0)
                    {
                        if(Math.abs(player.x + 29294592) + Math.abs(player.y + 39714816) + Math.abs(player.z - 660471808) < 19660800)
                        {
                            interactTargetId = 65;
                        }
                    }
                    break;
            }
        }
    }

    static final int addLightFalloff(int dx, int dy, int value) {
        dx = (int)(65536L * (long)((dx * dx + dy * dy)) >> 28);
        if(dx > 255) {
            dx = 255;
        }

        value += 255 - dx;
        if(value > 255) {
            value = 255;
        }

        return value;
    }

    /**
     * This is the same falloff as addLightFalloff, measured from the centroid of a face. The offsets are
     * vertex index * 3 as stored in faces, with x at the offset and y one after. source's x
     * and y are shifted down 16 bits to whole units, and the centroid is truncated by integer
     * division.
     */
    static final int addFaceLight(short[] coords, short[] indices, int offset, int value, Settings source) {
        int dx = (source.x >> 16) - ((coords[indices[offset]] + coords[indices[offset + 1]] + coords[indices[offset + 2]]) / 3);
        int dy = (source.y >> 16) - ((coords[indices[offset] + 1] + coords[indices[offset + 1] + 1] + coords[indices[offset + 2] + 1]) / 3);
        dy = (int)(65536L * (long)((dx * dx + dy * dy)) >> 28);
        if(dy > 255) {
            dy = 255;
        }

        value += 255 - dy;
        if(value > 255) {
            value = 255;
        }

        return value;
    }

    static final boolean advanceToNextLevel()
    {
        if(GameScreen.currentLevel >= 12)
        {
            Menu.state = 29;
            Menu.panelOpen = true;
            GameScreen.menuActive = true;
            return true;
        }

        // GameScreen.currentLevel must be at least 1 here, since it indexes GameScreen.levelScores one below itself.
        GameScreen.levelScores[GameScreen.currentLevel - 1] = GameScreen.points;
        // 6 and 7 continue at 8
        if(++GameScreen.currentLevel == 6 || GameScreen.currentLevel == 7)
        {
            GameScreen.currentLevel = 8;
        }

        // GameScreen.highestLevel only rises, so it keeps the highest value reached.
        if(GameScreen.highestLevel < GameScreen.currentLevel)
        {
            GameScreen.highestLevel = GameScreen.currentLevel;
        }
        saveGame(true, false);

        // These flags stay set across unloadLevel, loadLevel and Menu.waitForKeyPress and are cleared only afterwards, leaving
        // Menu.state at 2.
        Menu.panelOpen = true;
        GameScreen.menuActive = true;
        Menu.showingProgress = true;
        Menu.progressValue = 0;
        unloadLevel();
        Menu.progressValue = 0;
        loadLevel(GameScreen.currentLevel);
        Menu.waitForKeyPress();
        Menu.state = 2;
        Menu.showingProgress = false;
        Menu.panelOpen = false;
        GameScreen.menuActive = false;
        return false;
    }

    static final boolean checkLevelExit()
    {
        boolean result = false;

        // For 6 and 7, the advance also needs cameraPos to be within Manhattan distance 32768000
        // (500 << 16) of a fixed point, and false is returned even when advanceToNextLevel ran. Otherwise advanceToNextLevel
        // runs only when linkGameActive is false; with linkGameActive set, GameScreen.linkCommand is set to 2 instead.
        if(cameraCell == exitCells[0])
        {
            if(GameScreen.currentLevel == 6)
            {
                if(Math.abs(-345178112 - cameraPos[0]) + Math.abs(-1060110336 - cameraPos[1]) < 32768000)
                {
                    advanceToNextLevel();
                }

                return false;
            }

            if(GameScreen.currentLevel == 7)
            {
                if(Math.abs(-967966720 - cameraPos[0]) + Math.abs(-452198400 - cameraPos[1]) < 32768000)
                {
                    advanceToNextLevel();
                }

                return false;
            }

            if(!linkGameActive)
            {
                result = advanceToNextLevel();
            }
            else
            {
                GameScreen.linkCommand = 2;
            }
        }

        return result;
    }

    static void advanceRespawnCheckpoint() {
        // The length check comes first, so checkpointCells is never indexed past its end. At most one step
        // is matched per call.
        if(nextCheckpoint < checkpointCells.length && actors[0].cell == checkpointCells[nextCheckpoint]) {
            ++lastCheckpoint;
            ++nextCheckpoint;
        }

    }

    /**
     * values needs at least 10 entries and clipOutVertices at least 3. A type of -2 in values[9] leaves
     * the targets unchanged, and the result is true either way.
     */
    static final boolean prepareShotSegment(int[] values)
    {
        int type = values[9];
        Vertex[] targets = clipOutVertices;
        int shift = values[8] & 255;
        Vertex target;
        if(type != -2)
        {
            target = targets[0];
            target.worldX = values[0] >> 16;
            target.worldY = values[1] >> 16;
            target.worldZ = values[2] >> 16;
            target.x = values[3] >> shift;
            target.y = values[4] >> shift;
            target.z = values[5] >> shift;
            target = targets[1];
            target.worldX = values[0] + values[3] >> 16;
            target.worldY = values[1] + values[4] >> 16;
            target.worldZ = values[2] + values[5] >> 16;
            target = targets[2];
            target.worldX = 0;
            target.worldY = 0;
            target.worldZ = 0;
        }

        return true;
    }

    // Moves both handles of every two-handle cell one step (16.16 fixed point) and clamps them to the cell's limit.
    public static final void updateDoors() {
        Frame[] cells = levelCells;
        Settings point = null;
        Settings[] handles = placedObjects;
        for (int index = 0; index < cellCount; index++) {
            Frame hitActor = cells[index];
            // Only cells spanning exactly two handles are moved, and an cellDoorStates value of 10
            // excludes the cell.
            if (hitActor.endEntity - hitActor.firstEntity == 2 && cellDoorStates[index] != 10) {
                Settings hp = handles[hitActor.firstEntity];
                // Only type 3..6 and 34..37 are handled; any other value skips the cell. The
                // branches decide which of the two handles is "point" (moved first) and which is
                // "hp".
                if (hp.type > 2 && hp.type < 7) {
                    if (handles[hitActor.firstEntity].type != 3 && handles[hitActor.firstEntity].type != 5) {
                        hp = handles[hitActor.firstEntity + 1];
                        point = handles[hitActor.firstEntity];
                    } else {
                        point = handles[hitActor.firstEntity + 1];
                        hp = handles[hitActor.firstEntity];
                    }
                } else if (hp.type > 33 && hp.type < 38) {
                    if (hp.type == 34) {
                        hp = handles[hitActor.firstEntity];
                        point = handles[hitActor.firstEntity + 1];
                    }

                    if (hp.type == 35) {
                        point = handles[hitActor.firstEntity];
                        hp = handles[hitActor.firstEntity + 1];
                    }

                    if (hp.type == 36) {
                        point = handles[hitActor.firstEntity];
                        hp = handles[hitActor.firstEntity + 1];
                    }

                    if (hp.type == 37) {
                        hp = handles[hitActor.firstEntity];
                        point = handles[hitActor.firstEntity + 1];
                    }
                } else {
                    continue;
                }

                int tempY;
                byte scale;
                // This picks the axis and scale. type 34 or 35 uses y with scale 2,
                // type above 10 uses x with scale 2, and anything else uses z with scale 1.
                // The same test is repeated below, so both handles are written on the same axis.
                if (point.type != 34 && point.type != 35) {
                    if (point.type > 10) {
                        tempY = point.x;
                        scale = 2;
                    } else {
                        tempY = point.z;
                        scale = 1;
                    }

                } else {
                    tempY = point.y;
                    scale = 2;
                }

                int velA;
                int velB;
                if (isActorNearCell(hitActor)) {
                    tempY -= 1310720;
                    // Every 16.16 constant here is a whole-unit count shifted left 16: 1310720 is
                    // 20 units per call, 9830400 is 150 and 19660800 is 300. With scale 2 the
                    // floor is cellDoorLimits minus 600 units.
                    if (tempY >> 16 < cellDoorLimits[index] - scale * 300) {
                        tempY = (cellDoorLimits[index] << 16) - scale * 19660800;
                        velA = tempY;
                        velB = tempY + scale * 9830400;
                    } else {
                        velA = tempY;
                        velB = tempY + scale * 9830400;
                    }

                } else {
                    tempY += 1310720;
                    if (tempY >> 16 > cellDoorLimits[index] - scale * 150) {
                        tempY = (cellDoorLimits[index] << 16) - scale * 9830400;
                        velA = tempY;
                        velB = tempY + scale * 9830400;
                    } else {
                        velA = tempY;
                        velB = tempY + scale * 9830400;
                    }
                }

                if (point.type != 34 && point.type != 35) {
                    if (point.type > 10) {
                        point.minX = velA;
                        point.maxX = velB;
                        point.x = tempY;
                        tempY = hp.x;
                        scale = 2;
                    } else {
                        point.minZ = velA;
                        point.maxZ = velB;
                        point.z = tempY;
                        tempY = hp.z;
                        scale = 1;
                    }

                } else {
                    point.minY = velA;
                    point.maxY = velB;
                    point.y = tempY;
                    tempY = hp.y;
                    scale = 2;
                }

                // A negative cellDoorStates is left as it is. Otherwise it reads 0, and becomes 1 only
                // if the second handle hits its lower clamp below.
                if (cellDoorStates[index] >= 0) {
                    cellDoorStates[index] = 0;
                }

                // The second handle steps the opposite way to the first. When isActorNearCell is true, the
                // first drops 20 units and this one rises 20, capped at cellDoorLimits itself.
                if (isActorNearCell(hitActor)) {
                    tempY += 1310720;
                    if (tempY >> 16 > cellDoorLimits[index]) {
                        tempY = cellDoorLimits[index] << 16;
                        velA = tempY;
                        velB = tempY + scale * 9830400;
                    } else {
                        velA = tempY;
                        velB = tempY + scale * 9830400;
                    }

                } else {
                    tempY -= 1310720;
                    if (tempY >> 16 < cellDoorLimits[index] - scale * 150) {
                        tempY = (cellDoorLimits[index] << 16) - scale * 9830400;
                        velA = tempY;
                        velB = tempY + scale * 9830400;
                        if (cellDoorStates[index] >= 0) {
                            cellDoorStates[index] = 1;
                        }
                    } else {
                        velA = tempY;
                        velB = tempY + scale * 9830400;
                    }
                }

                if (point.type != 34 && point.type != 35) {
                    if (point.type > 10) {
                        hp.minX = velA;
                        hp.maxX = velB;
                        hp.x = tempY;
                    } else {
                        hp.minZ = velA;
                        hp.maxZ = velB;
                        hp.z = tempY;
                    }
                } else {
                    hp.minY = velA;
                    hp.maxY = velB;
                    hp.y = tempY;
                }
            }
        }

    }

    static final void regenerateHealth() {
        // healthRegenTimer grows by 2 only while dead is false, because of the short-circuit. It reaches 18 on
        // the ninth call, so health gains 1 every nine calls, up to 100.
        if (!actors[0].dead && (healthRegenTimer += 2) >= 17) {
            healthRegenTimer = 0;
            actors[0].health++;
            if (actors[0].health > 100) {
                actors[0].health = 100;
            }
        }

    }

    public static final void increaseSpread(Actor player) {
        if (player.linkedIndex == -1) {
            // With linkedIndex at -1, the index is currentWeapon when kind is 0 and weapon otherwise; any other
            // linkedIndex uses entry 3. Only the upper bound of 15 is enforced.
            player.spread += spreadPerShot[player.kind == 0 ? currentWeapon : (int) player.weapon];
        } else {
            player.spread += spreadPerShot[3];
        }

        if (player.spread > 15) {
            player.spread = 15;
        }

    }

    private static final void placeHeldItem(Settings item, Actor actor) {
        if (actor.kind < 2) {
            int tempIndex;

            switch (actor.weapon) {
                case 1: {
                    if (actor.frame < 8) {
                        // Tables hold two entries per frame, hence the doubled index. This case
                        // accepts frames 0..7 of frame; cases 2 to 4 below accept frames 8..15.
                        item.x = actor.x + heldItemOffsetsMode1[actor.frame << 1] * -Engine.sin[actor.yaw];
                        item.y = actor.y + heldItemOffsetsMode1[actor.frame << 1] * -Engine.cos[actor.yaw];
                        item.z = actor.z + (heldItemOffsetsMode1[(actor.frame << 1) + 1] << 16) - Engine.pointHeight[actor.kind];
                    }
                    break;
                }
                case 2: {
                    if ((tempIndex = actor.frame - 8) >= 0 && tempIndex <= 7) {
                        tempIndex <<= 1;
                        // The table offset is turned by angle, and a fixed sideways offset of -26
                        // units is added (-37 in case 4).
                        item.x = actor.x + heldItemOffsetsMode2[tempIndex] * -Engine.sin[actor.yaw] + -26 * Engine.cos[actor.yaw];
                        item.y = actor.y + heldItemOffsetsMode2[tempIndex] * -Engine.cos[actor.yaw] + -26 * -Engine.sin[actor.yaw];
                        item.z = actor.z + (heldItemOffsetsMode2[tempIndex + 1] << 16) - Engine.pointHeight[actor.kind];
                    }
                    break;
                }
                case 3: {
                    if ((tempIndex = actor.frame - 8) >= 0 && tempIndex <= 7) {
                        tempIndex <<= 1;
                        item.x = actor.x + heldItemOffsetsMode3[tempIndex] * -Engine.sin[actor.yaw] + -26 * Engine.cos[actor.yaw];
                        item.y = actor.y + heldItemOffsetsMode3[tempIndex] * -Engine.cos[actor.yaw] + -26 * -Engine.sin[actor.yaw];
                        item.z = actor.z + (heldItemOffsetsMode3[tempIndex + 1] << 16) - Engine.pointHeight[actor.kind];
                    }
                    break;
                }
                case 4: {
                    if ((tempIndex = actor.frame - 8) >= 0 && tempIndex <= 7) {
                        tempIndex <<= 1;
                        item.x = actor.x + heldItemOffsetsMode4[tempIndex] * -Engine.sin[actor.yaw] + -37 * Engine.cos[actor.yaw];
                        item.y = actor.y + heldItemOffsetsMode4[tempIndex] * -Engine.cos[actor.yaw] + -37 * -Engine.sin[actor.yaw];
                        item.z = actor.z + 11927552 - Engine.pointHeight[actor.kind];
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            if (actor.kind == 2) {
                int tempIndex;

                switch (actor.weapon) {
                    case 1: {
                        // This case uses frame - 10 with no range check, unlike the cases after it.
                        tempIndex = actor.frame - 10;
                        item.x = actor.x + kind2HeldItemOffsetsMode1[tempIndex << 1] * -Engine.sin[actor.yaw] + kind2HeldItemOffsetsMode1[(tempIndex << 1) + 1] * Engine.cos[actor.yaw];
                        item.y = actor.y + kind2HeldItemOffsetsMode1[tempIndex << 1] * -Engine.cos[actor.yaw] + kind2HeldItemOffsetsMode1[(tempIndex << 1) + 1] * -Engine.sin[actor.yaw];
                        item.z = actor.z + 11599872 - Engine.pointHeight[actor.kind];
                        break;
                    }
                    case 2: {
                        if ((tempIndex = actor.frame - 20) >= 0 && tempIndex <= 20) {
                            tempIndex <<= 1;
                            item.x = actor.x + kind2HeldItemOffsetsMode2[tempIndex] * -Engine.sin[actor.yaw] + kind2HeldItemOffsetsMode2[tempIndex + 1] * Engine.cos[actor.yaw];
                            item.y = actor.y + kind2HeldItemOffsetsMode2[tempIndex] * -Engine.cos[actor.yaw] + kind2HeldItemOffsetsMode2[tempIndex + 1] * -Engine.sin[actor.yaw];
                            item.z = actor.z + 11796480 - Engine.pointHeight[actor.kind];
                        }
                        break;
                    }
                    case 3: {
                        if ((tempIndex = actor.frame - 20) >= 0 && tempIndex <= 20) {
                            tempIndex <<= 1;
                            item.x = actor.x + kind2HeldItemOffsetsMode3[tempIndex] * -Engine.sin[actor.yaw] + kind2HeldItemOffsetsMode3[tempIndex + 1] * Engine.cos[actor.yaw];
                            item.y = actor.y + kind2HeldItemOffsetsMode3[tempIndex] * -Engine.cos[actor.yaw] + kind2HeldItemOffsetsMode3[tempIndex + 1] * -Engine.sin[actor.yaw];
                            item.z = actor.z + 11337728 - Engine.pointHeight[actor.kind];
                        }
                        break;
                    }
                    case 4: {
                        if ((tempIndex = actor.frame - 20) >= 0 && tempIndex <= 20) {
                            tempIndex <<= 1;
                            if (tempIndex < 10) {
                                item.x = actor.x + kind2HeldItemOffsetsMode4[tempIndex] * -Engine.sin[actor.yaw] + -26 * Engine.cos[actor.yaw];
                                item.y = actor.y + kind2HeldItemOffsetsMode4[tempIndex] * -Engine.cos[actor.yaw] + -26 * -Engine.sin[actor.yaw];
                                item.z = actor.z + 11927552 - Engine.pointHeight[actor.kind];
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

        }
    }

    static final void tickReloadTimer() {
        if (reloadTimer > 0) {
            reloadTimer--;
            // weaponLowerTimer counts up to 4 while reloadTimer counts down. It is held at 0 on currentWeapon 1 or 3 when
            // the matching weaponSpritePixels entry exists.
            if (++weaponLowerTimer >= 4) {
                weaponLowerTimer = 4;
            }

            if (currentWeapon == 1 && weaponSpritePixels[5] != null) {
                weaponLowerTimer = 0;
            }

            if (currentWeapon == 3 && weaponSpritePixels[7] != null) {
                weaponLowerTimer = 0;
            }
        }

    }

    public static final void resetLevelState(int level) {
        GameScreen.points = 0;
        activatedTargetId = 0;
        Menu.visibleLines = 0;
        Menu.charIndex = 0;
        Menu.messageDelay = 5;
        Menu.messageLine = 0;
        Menu.messageIndex = 0;
        Menu.showMessage = false;
        weaponCycleSlot = 0;
        GameScreen.syncCountdown = 5;
        if (GameScreen.link != null) {
            int count = GameScreen.link.sendBuffer.length;
            for (int i = 0; i < count; i++) {
                GameScreen.link.sendBuffer[i] = 0;
                GameScreen.link.recvBuffer[i] = 0;
            }
        }

        respawnedActorIndex = -1;
        focusedEntity = -1;
        interactTargetId = 0;
        lastCheckpoint = 0;
        nextCheckpoint = 1;
        GameScreen.flashTimer = 0;
        redTintTimer = 0;
        GameScreen.totalTime = 0;
        m_anB = 50;
        m_aoB = 30;
        m_asB = 0;
        m_baB = 0;
        m_MS = 0;
        m_aEB = 0;
        GameScreen.linkIdleFrames = 0;
        m_aCS = 180;
        separationPartner = 0;
        // These are chained counts: entityIdBase is the player count, spriteEffectDrawBase adds entityCount, and projectileDrawBase adds 15
        // more. For example, 4 players with entityCount 10 give 4, 14 and 29. Each step is cast to
        // short.
        projectileDrawBase = (short) ((spriteEffectDrawBase = (short) ((entityIdBase = (short) actors.length) + entityCount)) + 15);
        // ScriptRunner.reset is skipped for level 0.
        if (level != 0) {
            ScriptRunner.reset();
        }

        m_aiZ = false;
        spriteEffectCount = 0;
        projectileCount = 0;
        spawnDirection = new int[3];
        reloadTimer = 0;
        screenBrightness = 255;
        m_abB = 0;
        healthRegenTimer = 0;
    }

    public static final void restartLevel(int level) {
        GameScreen.linkCommand = 0;
        GameScreen.startRequested = false;
        GameScreen.syncCountdown = 5;
        GameScreen.linkHandshakeDone = false;
        Menu.showingProgress = true;
        Menu.progressValue = 0;
        // Each array is dropped before the next stage loads, and the number passed to loadLevel rises
        // from 10 to 101 as loading proceeds.
        levelCells = null;
        Menu.runner.setProgress(10);
        levelPortals = null;
        Menu.runner.setProgress(20);
        actors = null;
        Menu.runner.setProgress(40);
        modelMeshes = null;
        Menu.runner.setProgress(50);
        placedObjects = null;
        Menu.runner.setProgress(60);
        spawnDirection = null;
        spriteEffects = (int[][]) null;
        spawnDirection = new int[3];
        projectiles = new int[50][13];
        spriteEffects = new int[15][6];
        allocateUsageFlags();
        Menu.runner.setProgress(65);
        loadLevelData(level);
        Menu.runner.setProgress(70);
        // This relies on loadLevelData having filled actors.
        actors[0].level = 1;
        createScratchModel();
        loadStaticModels();
        Menu.runner.setProgress(80);
        attachActorMeshes();
        Menu.runner.setProgress(90);
        dropUnusedAnimFrames();
        // The counters are reset only after dropUnusedAnimFrames; resetLevelState reads actors.length.
        resetLevelState(level);
        Menu.runner.setProgress(100);
        loadSaveData(true, false);
        Menu.runner.setProgress(101);
        GameScreen.currentLevel = (byte) level;
        if (Menu.godMode) {
            for (level = 1; level < 7; level++) {
                clipAmmo[level] = clipSizes[level];
                reserveAmmo[level] = maxReserveAmmo[level];
                weaponsOwned[level] = 1;
            }
        }

        if (linkGameActive) {
            ScriptRunner.run();
            if (!BluetoothLink.isServer) {
                GameScreen.link.sendBuffer[1] = 1;
                BluetoothLink.ioDone = false;
                GameScreen.startRequested = true;
            }
        }

        Menu.showingProgress = false;
        GameScreen.menuActive = false;
        Menu.panelOpen = false;
    }

    // data[8] packs the player index (bits 8-15) and a step shift (bits 0-7); data[11] packs the two angles.
    public static void steerGuidedShot(int[] data) {
        Actor player = actors[data[8] >> 8 & 0xff];
        player.pitch = (short) (data[11] >> 16);
        player.yaw = (short) data[11];
        // The player is moved to the position in data only for the ActorAI calls and is put back
        // afterwards. Only its angles keep the values the calls leave.
        int savedX = player.x;
        int savedY = player.y;
        int savedZ = player.z;
        player.x = data[0];
        player.y = data[1];
        player.z = data[2];
        ActorAI.turnToward(player, player.aimX, player.aimY, 10);
        ActorAI.pitchToward(player, player.aimX, player.aimY, player.aimZ, 10);
        // The angles are written back in the same packing they were read in, with pitch in the high
        // half and yaw in the low half.
        data[11] = player.pitch << 16 | player.yaw;
        int shift = data[8] & 0xff;
        data[3] = (int) ((long) -Engine.sin[player.yaw] * -Engine.sin[player.pitch] >> 16) << shift;
        data[4] = (int) ((long) -Engine.cos[player.yaw] * -Engine.sin[player.pitch] >> 16) << shift;
        data[5] = -Engine.cos[player.pitch] << shift;
        data[0] += data[3];
        data[1] += data[4];
        data[2] += data[5];
        player.x = savedX;
        player.y = savedY;
        player.z = savedZ;
    }

    static final void advanceWeaponSway() {
        if ((swayAngle += 6) >= 360) {
            swayAngle -= 360;
        }

    }

    static final void saveGame(boolean saveProgress, boolean saveSettings) {
        if (saveSettings) {
            Resources.cache[0] = (byte) MediaManager.volume;
            Resources.cache[1] = (byte) (GameScreen.unusedFlagU ? 1 : 0);
            Resources.cache[2] = (byte) (GameScreen.turnAcceleration ? 0 : 1);
            Resources.cache[3] = (byte) (GameScreen.autoAim ? 1 : 0);
            Resources.cache[11] = GameScreen.turnSpeed;
            Resources.cache[12] = (byte) (GameScreen.unusedFlagG ? 0 : 1);
            Resources.cache[13] = (byte) (GameScreen.freshStore ? 0 : 1);
            if (GameScreen.soundEnabled) {
                Resources.cache[15] = 1;
            } else {
                Resources.cache[15] = 0;
            }

            if (GameScreen.vibrationEnabled) {
                Resources.cache[16] = 1;
            } else {
                Resources.cache[16] = 0;
            }
            Resources.cache[20] = GameScreen.keyLayout;
            if (GameScreen.autoAim) {
                Resources.cache[21] = 1;
            } else {
                Resources.cache[21] = 0;
            }
        }

        Resources.cache[19] = (byte) GameScreen.highestLevel;
        if (Resources.cache[19] > 15) {
            Resources.cache[19] = 15;
        }

        if (saveProgress) {
            Resources.cache[17] = GameScreen.currentLevel;
            Resources.cache[18] = ActorAI.difficulty;

            int bit = 1;
            // each level has an 18-byte block starting at offset 22
            int offset = 22 + 18 * (GameScreen.currentLevel - 1);
            Resources.cache[offset] = ActorAI.difficulty;
            offset++;
            Resources.cache[offset] = 0;

            int i;
            for (i = 0; i < 7; i++) {
                // Bit i is set when weaponsOwned[i] is non-zero. Entry 0 maps to bit 0 and entry 6 to
                // bit 6.
                Resources.cache[offset] = (byte) (Resources.cache[offset] | (weaponsOwned[i] == 0 ? 0 : bit));
                bit <<= 1;
            }

            offset++;

            for (i = 0; i < 7; i++) {
                Resources.cache[offset] = clipAmmo[i];
                offset++;
            }

            for (i = 0; i < 7; i++) {
                Resources.cache[offset] = reserveAmmo[i];
                offset++;
            }

            Resources.cache[offset] = weaponCycleSlot;
            offset++;
            Resources.cache[offset++] = (byte) currentWeapon;

            // The level scores follow the last level's block, where no block's save overwrites them.
            for (i = 0, offset = 22 + 18 * 12; i < GameScreen.levelScores.length; i++) {
                // Each GameScreen.levelScores entry is stored big-endian as two bytes.
                Resources.cache[offset] = (byte) (GameScreen.levelScores[i] >> 8 & 0xff);
                Resources.cache[offset + 1] = (byte) GameScreen.levelScores[i];
                offset += 2;
            }
        }

        // The flag is set before Resources.saveCache runs.
        Resources.saveToStore = true;
        Resources.saveCache();
    }

    public static final void kickWeaponRecoil() {
        // nextInt() & 0xf is already 0..15, so the abs has no effect and each call lowers weaponKickY by
        // 16..31. Clamped results stay within byte range.
        if ((weaponKickY += -Math.abs(rng.nextInt() & 0xf) - 16) < -40) {
            weaponKickY = -40;
        }

        if (weaponKickY > 40) {
            weaponKickY = 40;
        }

        byte direction = 1;
        // The direction is only ever positive when currentWeapon is 4.
        if (currentWeapon != 4 && (rng.nextInt() & 1) == 0) {
            direction = -1;
        }

        if ((weaponKickX += direction * ((rng.nextInt() & 0xf) + 16)) < -70) {
            weaponKickX = -70;
        }

        if (weaponKickX > 70) {
            weaponKickX = 70;
        }

    }

    /* Clips the screen rectangle against a portal and appends the result
     * (four bounds and the id on the other side) to the clip list.
     * Returns the id on the other side, or -1. */
    private static final int clipPortal(int[] clip, int portalIdx, int[] out, int fromId)
    {
        Clipper portal = levelPortals[portalIdx];
        // Every path that succeeds sets ready, so a portal that has been passed once gives -1 here
        // until the flag is cleared.
        if(levelPortals[portalIdx].visited)
        {
            return -1;
        }
        Vertex[] poly = clipInputPoly;
        Vertex[] scratchPoly = clipOutVertices;
        int[] cam = cameraPos;
        poly[0] = portal.corners[3];
        poly[1] = portal.corners[1];
        poly[2] = portal.corners[0];
        poly[3] = portal.corners[2];
        /* Distance from the camera to the portal plane along its axis. */
        int dist = portal.axis;
        // axis selects the portal axis, 1, 2 or 3 for x, y or z, so cam[dist - 1] is the camera
        // coordinate on that axis. Each case measures the distance only when the portal reaches
        // past the camera on both other axes; otherwise 9830401 forces the clipping path.
        switch(dist)
        {
            case 1:
                if(Math.max(poly[0].worldY, Math.max(poly[1].worldY, poly[2].worldY)) > cam[1]
                        && Math.max(poly[0].worldZ, Math.max(poly[1].worldZ, poly[2].worldZ)) > cam[2])
                {
                    dist = Math.abs(cam[dist - 1] - poly[0].worldX);
                    break;
                }
                dist = 9830401;
                break;
            case 2:
                if(Math.max(poly[0].worldX, Math.max(poly[1].worldX, poly[2].worldX)) > cam[0]
                        && Math.max(poly[0].worldZ, Math.max(poly[1].worldZ, poly[2].worldZ)) > cam[2])
                {
                    dist = Math.abs(cam[dist - 1] - poly[0].worldY);
                    break;
                }
                dist = 9830401;
                break;
            case 3:
                if(Math.max(poly[0].worldY, Math.max(poly[1].worldY, poly[2].worldY)) > cam[1]
                        && Math.max(poly[0].worldX, Math.max(poly[1].worldX, poly[2].worldX)) > cam[0])
                {
                    dist = Math.abs(cam[dist - 1] - poly[0].worldZ);
                    break;
                }
                dist = 9830401;
                break;
            // Any other axis value is compared as it is, so a value of 3 or less keeps the current
            // clip rectangle.
            default:
                break;
        }
        /* Close to the portal: keep the current clip rectangle. */
        if(dist <= 9830400)
        {
            portal.visited = true;
            out[visibleCellListEnd] = clip[0];
            out[visibleCellListEnd + 1] = clip[1];
            out[visibleCellListEnd + 2] = clip[2];
            out[visibleCellListEnd + 3] = clip[3];
            // A portal joins the ids firstCell and secondCell. The result is the side that is not fromId.
            if(portal.firstCell == fromId)
            {
                out[visibleCellListEnd + 4] = portal.secondCell;
                visibleCellListEnd += 5;
                return portal.secondCell;
            }
            out[visibleCellListEnd + 4] = portal.firstCell;
            visibleCellListEnd += 5;
            return portal.firstCell;
        }
        for(int i = 3; i >= 0; i--)
        {
            Engine.toCamera(poly[i]);
        }
        /* Clip the portal polygon against the four edges. */
        int count = Clipper.clipPosX(scratchPoly, poly, clip[2], 4);
        if(count == 0)
        {
            // A fully clipped portal returns without setting ready, so it can be tried again.
            return -1;
        }
        count = Clipper.clipNegX(poly, scratchPoly, clip[3], count);
        if(count == 0)
        {
            return -1;
        }
        count = Clipper.clipPosY(scratchPoly, poly, clip[1], count);
        if(count == 0)
        {
            return -1;
        }
        count = Clipper.clipNegY(poly, scratchPoly, clip[0], count);
        if(count == 0)
        {
            return -1;
        }
        for(int i = count - 1; i >= 0; i--)
        {
            Engine.project(poly[i]);
        }
        /* Screen bounds of the clipped polygon. */
        short maxY = poly[0].screenY;
        short minY = poly[0].screenY;
        short maxX = poly[0].screenX;
        short minX = poly[0].screenX;
        for(int i = count - 1; i > 0; i--)
        {
            if(maxX < poly[i].screenX)
            {
                maxX = poly[i].screenX;
            }
            if(minX > poly[i].screenX)
            {
                minX = poly[i].screenX;
            }
            if(maxY < poly[i].screenY)
            {
                maxY = poly[i].screenY;
            }
            if(minY > poly[i].screenY)
            {
                minY = poly[i].screenY;
            }
        }
        out[visibleCellListEnd] = 76 - minY;
        out[visibleCellListEnd + 1] = maxY - 76 + 1;
        out[visibleCellListEnd + 2] = 88 - minX + 1;
        out[visibleCellListEnd + 3] = maxX - 88 + 1;
        if(portal.firstCell == fromId)
        {
            out[visibleCellListEnd + 4] = portal.secondCell;
            visibleCellListEnd += 5;
            portal.visited = true;
            return portal.secondCell;
        }
        out[visibleCellListEnd + 4] = portal.firstCell;
        visibleCellListEnd += 5;
        portal.visited = true;
        return portal.firstCell;
    }
    /* Fires from the entity the camera follows, along the camera. */
    public static final void fireFromControlledEntity()
    {
        fireEntityShot(placedObjects[focusedEntity], cameraPitch, cameraYaw, cameraCell);
    }
    /* Decay the repeat delay, so the next action can be issued. */
    public static final void tickFireDelay()
    {
        if(fireCooldown > 0)
        {
            fireCooldown--;
        }
    }
    /* Fire a shot from entity shooter at pitch x and yaw y, each jittered by up to 10 degrees. */
    static final void fireEntityShot(Settings shooter, int x, int y, int cell)
    {
        int shotParams[] = entityKeyBuffer;
        int spawnPos[] = entityIdBuffer;
        Engine.direction(spawnDirection, Engine.jitter(x, 10),
                    Engine.jitter(y, 10));
        spawnPos[0] = shooter.x + spawnDirection[0];
        spawnPos[1] = shooter.y + spawnDirection[1];
        spawnPos[2] = shooter.z + spawnDirection[2];
        shotParams[0] = 0;
        shotParams[1] = cell;
        shotParams[2] = shotSpeedShifts[1] | 0x7F00;
        shotParams[3] = shotLifetimes[1];
        shotParams[4] = (weaponDamages[1] << 8) | 3;
        if(currentWeapon == 5)
        {
            shotParams[4] = (weaponDamages[1] << 8) | 4;
        }
        shotParams[5] = (x << 16) | y;
        Engine.addShot(spawnPos, spawnDirection, shotParams);
    }
    /* Fire a shot from actor shooter along its pitch and yaw, jittered by its spread. */
    static final void fireActorShot(Actor shooter)
    {
        int shotParams[] = entityKeyBuffer;
        int spawnPos[] = entityIdBuffer;
        Engine.direction(spawnDirection, Engine.jitter(shooter.pitch, shooter.spread),
                    Engine.jitter(shooter.yaw, shooter.spread));
        increaseSpread(shooter);
        if(shooter.kind == 3)
        {
            shooter.step = -1;
            // A type 3 unit always shows frame 2 or 3, chosen by the low bit of mirror.
            shooter.state = (byte)(0x02 + (shooter.mirror & 0x01));
        }
        spawnPos[0] = shooter.x + spawnDirection[0];
        spawnPos[1] = shooter.y + spawnDirection[1];
        spawnPos[2] = shooter.z + (35 << 16) + spawnDirection[2];
        spawnMuzzleFlash(shooter);
        shotParams[0] = shooter.weapon == 4 ? 1 : 0;
        shotParams[1] = shooter.cell;
        shotParams[2] = shotSpeedShifts[shooter.weapon];
        shotParams[2] |= shooter.index << 8;
        shotParams[3] = shotLifetimes[shooter.weapon];
        shotParams[4] = (weaponDamages[shooter.weapon] << 8) | 3;
        if(currentWeapon == 5)
        {
            shotParams[4] = (weaponDamages[shooter.weapon] << 8) | 4;
        }
        shotParams[5] = (shooter.pitch << 16) | shooter.yaw;
        Engine.addShot(spawnPos, spawnDirection, shotParams);
        /* Type 2 gets two more passes. */
        if(shooter.weapon == 2)
        {
            // The extra passes reuse spawnPos and shotParams and only change the offset, using spread + 3.
            Engine.direction(spawnDirection, Engine.jitter(shooter.pitch,
                                          shooter.spread + 3), Engine.jitter(shooter.yaw,
                                                                shooter.spread + 3));
            Engine.addShot(spawnPos, spawnDirection, shotParams);
            Engine.direction(spawnDirection, Engine.jitter(shooter.pitch,
                                          shooter.spread + 3), Engine.jitter(shooter.yaw,
                                                                shooter.spread + 3));
            Engine.addShot(spawnPos, spawnDirection, shotParams);
        }
    }
    /* Issues the action of the present mode, once the delays are over. */
    public static final void firePlayerWeapon()
    {
        if(currentWeapon != 0 || actors[0].linkedIndex != -1)
        {
            if(fireCooldown == 0 &&
                    weaponLowerTimer == 0 && reloadTimer == 0)
            {
                Actor actualFocused = actors[0];
                /* Without a linked unit, a target must be found first. */
                if(actualFocused.linkedIndex == -1 && currentWeapon != 0)
                {
                    if(consumeAmmo() == false)
                    {
                        return;
                    }
                }
                else
                {
                    actualFocused = actors[actors[0].linkedIndex];
                }
                /* A linked unit always uses mode 3. */
                int slaveMode = currentWeapon;
                if(actualFocused.linkedIndex != -1)
                {
                    slaveMode = 3;
                }
                GameScreen.playSoundUnlessZero(slaveMode);
                // fireDelays must have an entry for every mode, including 3.
                fireCooldown = fireDelays[slaveMode];
                Engine.direction(spawnDirection,
                            Engine.jitter(cameraPitch, actors[0].spread),
                            Engine.jitter(cameraYaw, actors[0].spread));
                increaseSpread(actors[0]);
                kickWeaponRecoil();
                int sVec[] = cameraPos;
                int tVec[] = entityKeyBuffer;
                tVec[0] = slaveMode == 4 ? 1 : 0;
                tVec[1] = actors[0].cell;
                tVec[2] = shotSpeedShifts[slaveMode];
                tVec[2] |= actualFocused.index << 8;
                tVec[3] = shotLifetimes[slaveMode];
                tVec[4] = (weaponDamages[slaveMode] << 8) | 3;
                if(slaveMode == 5)
                {
                    tVec[4] = (weaponDamages[slaveMode] << 8) | 4;
                }
                tVec[5] = (cameraPitch << 16) | cameraYaw;
                Engine.addShot(sVec, spawnDirection, tVec);
                /* Mode 2 gets two more passes. */
                if(slaveMode == 2)
                {
                    Engine.direction(spawnDirection,
                                Engine.jitter(cameraPitch, actors[0].spread + 3)
                                , Engine.jitter(cameraYaw, actors[0].spread + 3));
                    Engine.addShot(sVec, spawnDirection, tVec);
                    Engine.direction(spawnDirection,
                                Engine.jitter(cameraPitch, actors[0].spread + 3)
                                , Engine.jitter(cameraYaw, actors[0].spread + 3));
                    Engine.addShot(sVec, spawnDirection, tVec);
                }
                muzzleFlashX = actualFocused.x;
                muzzleFlashY = actualFocused.y;
                muzzleFlashZ = actualFocused.z;
                firedThisFrame = true;
            }
        }
    }
    /* Update spin and outside forces. */
    static void moveDebris(int[] debris)
    {
        /* Nothing to do while the object rests (speed 0). */
        if(debris[8] != 0)
        {
            int[] appOffs = planeNormals;
            int planeSet = debris[7];
            /* Direction scaled by the speed (16.16). */
            int speedX = debris[3] * debris[8];
            int speedY = debris[4] * debris[8];
            int speedZ = debris[5] * debris[8];
            /* Integer parts, used for the length (16.16->32.0). */
            int newDeltaX = speedX >> 16;
            int newDeltaY = speedY >> 16;
            int newDeltaZ = speedZ >> 16;
            /* Gravity force on the Z axis (16.16). */
            speedZ -= 1 << 20;
            /* Now spin around X and Y axis */
            debris[10] += 20;
            if(debris[10] > 359)
            {
                debris[10] -= 359;
            }
            debris[11] += 20;
            if(debris[11] > 359)
            {
                debris[11] -= 359;
            }
            /* Length of the velocity (integer square root). */
            int dt = newDeltaX * newDeltaX + newDeltaY * newDeltaY + newDeltaZ
                     * newDeltaZ;
            int dta = 0;
            for(int bit = (1 << 30); bit != 0; bit >>= 2)
            {
                int trial = dta | bit;
                dta >>= 1;
                if(dt >= trial)
                {
                    dt -= trial;
                    dta |= bit;
                }
            }
            // The clamp keeps the index inside reciprocals16, which needs 101 entries. When dta is 0,
            // entry 0 is used and the speed then drops below 3.
            if(dta > 100)
            {
                dta = 100;
            }
            /* Find 1/length using a LUT (information is lost here). */
            int inv = reciprocals16[dta];
            debris[3] = (int)(((long)speedX * inv) >> 16);
            debris[4] = (int)(((long)speedY * inv) >> 16);
            debris[5] = (int)(((long)speedZ * inv) >> 16);
            if(dta > 100)
            {
                debris[8] = 100;
            }
            else
            {
                debris[8] = dta;
            }
            int speed = debris[8];
            /* Sum new position to actual with actual speed. */
            newDeltaX = debris[0] + debris[3] * speed;
            newDeltaY = debris[1] + debris[4] * speed;
            newDeltaZ = debris[2] + debris[5] * speed;
            /* There may be a plane collision now. */
            Frame cell = levelCells[planeSet];
            /* Pairs of (normal index, point index), one per plane. */
            int[] tpC = cell.planes;
            short[] collBox = cell.vertices;
            for(int plane = tpC.length - 2; plane >= 0; plane -= 2)
            {
                int normalIndex = tpC[plane];
                int vertexIndex = tpC[plane + 1];
                long vP = (newDeltaX >> 16) - collBox[vertexIndex];
                vP *= appOffs[normalIndex];
                long vP2 = (newDeltaY >> 16) - collBox[vertexIndex + 1];
                vP2 *= appOffs[normalIndex + 1];
                vP += vP2;
                vP2 = (newDeltaZ >> 16) - collBox[vertexIndex + 2];
                vP2 *= appOffs[normalIndex + 2];
                vP += vP2;
                if(vP < 0)
                {
                    /* Collision: push the position back onto the
                     * plane (16.16). */
                    newDeltaX += -((vP >> 16)) * appOffs[normalIndex];
                    newDeltaY += -((vP >> 16)) * appOffs[normalIndex + 1];
                    newDeltaZ += -((vP >> 16)) * appOffs[normalIndex + 2];
                    /* Reflect the direction:
                     * v = v - 2 * <v, n> * n
                     */
                    vP = (long)appOffs[normalIndex] *
                         (long)debris[3];
                    vP2 = (long)appOffs[normalIndex + 1] *
                          (long)debris[4];
                    vP += vP2;
                    vP2 = (long)appOffs[normalIndex + 2] *
                          (long)debris[5];
                    vP += vP2;
                    vP = (vP >> 16) << 1;
                    debris[3] -= (int)((vP *
                                     (long)appOffs[normalIndex]) >> 16);
                    debris[4] -=
                        (int)((vP * (long)appOffs[normalIndex + 1]) >> 16);
                    debris[5] -=
                        (int)((vP * (long)appOffs[normalIndex + 2]) >> 16);
                    // At or below -2020 in debris[9] a hit halves the speed. Above it, the hit stops
                    // the object.
                    if(debris[9] > -2020)
                    {
                        debris[8] = 0;
                    }
                    else
                    {
                        debris[8] >>= 1;
                    }
                }
            }
            if(debris[8] < 3)
            {
                /* Stop the fall here. */
                pushInsideCell(debris);
                Engine.findRestingCell(debris);
                debris[8] = 0;
            }
            else
            {
                debris[0] = newDeltaX;
                debris[1] = newDeltaY;
                debris[2] = newDeltaZ;
            }
        }
    }
    public static final void settleWeaponRecoil()
    {
        /* Animate viewport movement. */
        if(weaponKickX > 0)
        {
            weaponKickX -= 5;
            if(weaponKickX < 0)
            {
                weaponKickX = 0;
            }
        }
        if(weaponKickX < 0)
        {
            weaponKickX += 5;
            if(weaponKickX > 0)
            {
                weaponKickX = 0;
            }
        }
        if(weaponKickY > 0)
        {
            weaponKickY -= 5;
            if(weaponKickY < 0)
            {
                weaponKickY = 0;
            }
        }
        if(weaponKickY < 0)
        {
            weaponKickY += 5;
            if(weaponKickY > 0)
            {
                weaponKickY = 0;
            }
        }
    }
    /* Decrease the unit's spread down to 0. */
    public static final void decayAimSpread(Actor actor)
    {
        if(actor.spread > 0)
        {
            actor.spread--;
        }
    }
    /* Collects the entities of the given type, sorted by distance to
     * cameraPos. Returns the number of entities found. */
    private static final int collectCellObjects(int hittingPoolSecond)
    {
        int ids[] = entityIdBuffer;
        int distances[] = entityKeyBuffer;
        int refX = cameraPos[0];
        int refY = cameraPos[1];
        int refZ = cameraPos[2];
        /* Id offset of the current entity group. */
        int base = entityIdBase;
        /* Number of selected entities. */
        int sF = 0;
        int[][] primitives = spriteEffects;
        int[][] complexes = projectiles;
        int seen = 0;
        int slot = 0;
        /* Unit 0 is only considered when its dead flag is set. */
        byte first = 1;
        if(actors[0].dead)
        {
            first = 0;
        }
        // Units use their own index as id. Sprites start at entityIdBase, primitives follow the sprites,
        // and complexes start 15 ids after the first primitive.
        for(int actorIdx = actorCount - 1; actorIdx >= first; actorIdx--)
        {
            Actor sthp = actors[actorIdx];
            if(sthp.solid && hittingPoolSecond == sthp.cell)
            {
                ids[sF] = actorIdx;
                distances[sF] = Math.abs(sthp.x - refX) +
                         Math.abs(sthp.y - refY) +
                         Math.abs(sthp.z - refZ);
                sF++;
            }
        }
        for(int entityIdx = 0; entityIdx < entityCount; entityIdx++)
        {
            Settings spr = placedObjects[entityIdx];
            if(spr.enabled && spr.cell == hittingPoolSecond)
            {
                ids[sF] = entityIdx + base;
                distances[sF] = Math.abs(spr.x - refX) +
                         Math.abs(spr.y - refY) +
                         Math.abs(spr.z - refZ);
                sF++;
            }
        }
        base += entityCount;
        // Only used slots count towards spriteEffectCount, so at least that many used slots must exist or the
        // loop runs off the array.
        while(seen < spriteEffectCount)
        {
            /* Skip unused slots. */
            if(primitives[slot][4] == 0)
            {
                slot++;
                continue;
            }
            if(primitives[slot][5] == hittingPoolSecond)
            {
                ids[sF] = slot + base;
                distances[sF] =
                    Math.abs(primitives[slot][0] - refX) +
                    Math.abs(primitives[slot][1] - refY) +
                    Math.abs(primitives[slot][2] - refZ);
                sF++;
            }
            seen++;
            slot++;
        }
        base += 15;
        seen = 0;
        slot = 0;
        // The same rule applies with projectileCount and the used complex slots.
        while(seen < projectileCount)
        {
            /* Skip unused slots. */
            if(complexes[slot][6] == 0)
            {
                slot++;
                continue;
            }
            if(complexes[slot][7] == hittingPoolSecond)
            {
                ids[sF] = slot + base;
                distances[sF] =
                    Math.abs(complexes[slot][0] - refX) +
                    Math.abs(complexes[slot][1] - refY) +
                    Math.abs(complexes[slot][2] - refZ);
                sF++;
            }
            seen++;
            slot++;
        }
        /* Sort selected entities by distance. */
        Engine.sort(distances, ids, 0, sF - 1);
        return sF;
    }
    static final void resetSettingsToDefaults()
    {
        GameScreen.vibrationEnabled = true;
        GameScreen.highestLevel = 0;
        GameScreen.freshStore = false;
        GameScreen.autoAim = true;
        MediaManager.volume = 60;
        GameScreen.currentLevel = 1;
        GameScreen.turnSpeed = 0;
        GameScreen.keyLayout = 0;
        for(int level = 0; level < GameScreen.levelScores.length; level++)
        {
            GameScreen.levelScores[level] = 0;
        }
        GameScreen.unusedFlagU = true;
        saveGame(false, true);
    }
    /* Picks up an item: enables its slot the first time, otherwise raises
     * its level up to the maximum. */
    public static final void pickUpItem(Settings item)
    {
        item.enabled = false;
        int weaponSlot = item.type - 51;
        if(weaponsOwned[weaponSlot] == 0)
        {
            weaponsOwned[weaponSlot] = 1;
            clipAmmo[weaponSlot] = reserveAmmo[weaponSlot] =
                              clipSizes[weaponSlot];
            switchToNextWeapon();
        }
        else
        {
            int cL = reserveAmmo[weaponSlot] + clipSizes[weaponSlot] * 2;
            if(cL > maxReserveAmmo[weaponSlot])
            {
                cL = maxReserveAmmo[weaponSlot];
            }
            reserveAmmo[weaponSlot] = (byte)cL;
        }
    }
    /* Counts the mode change delay down while nothing holds it; when it
     * reaches 4, the pending mode becomes the present one. */
    static final void updateWeaponSwitch()
    {
        if(weaponLowerTimer > 0)
        {
            if(reloadTimer != 0)
            {
                return;
            }
            // currentWeapon changes once, when the count passes from 5 to 4. The count then keeps running
            // to 0, and firePlayerWeapon acts only at 0.
            if((--weaponLowerTimer) == 4)
            {
                currentWeapon = pendingWeapon;
            }
        }
    }
    /* Spins the type 29 sprites and pulls the units in range towards the
     * point (1800, -3300); units that get too close drop out. */
    public static final void updateVortex()
    {
        Actor[] sprs = actors;
        Settings[] entities = placedObjects;
        /* Rotate spinner. */
        for(int rot = 0; rot < entityCount; rot++)
        {
            Settings sp = entities[rot];
            if(sp.type != 29)
            {
                continue;
            }
            sp.pitch += levelSpecialState;
            if(sp.pitch > 359)
            {
                sp.pitch -= 360;
            }
        }
        for(int i = 0; i < actorCount; i++)
        {
            Actor ustn = sprs[i];
            if(ustn.dead)
            {
                continue;
            }
            if(ustn.z > (1700 << 16) &&
                    ustn.z < (2000 << 16) && ustn.x > (-2100 << 16) &&
                    ustn.x < (4200 << 16))
            {
                int ts2_16x = (ustn.x >> 16) - 1800;
                int ts2_16y = (ustn.y >> 16) + 3300;
                int gc_16d;
                if((gc_16d = ts2_16x * ts2_16x +
                             ts2_16y * ts2_16y) < 15210000)
                {
                    /* Compute distance to target (integer square root). */
                    int gc_16dp = 0;
                    for(int gc_16dh = 1 << 30; gc_16dh != 0; gc_16dh >>= 2)
                    {
                        int gc_16dt = gc_16dp | gc_16dh;
                        gc_16dp >>= 1;
                        if(gc_16d >= gc_16dt)
                        {
                            gc_16d -= gc_16dt;
                            gc_16dp |= gc_16dh;
                        }
                    }
                    /* Too close, or past x = 1800: the unit drops out. */
                    if(gc_16dp < 30 ||
                            ustn.x > (1800 << 16))
                    {
                        ustn.dead = true;
                        ustn.state = 7;
                        ustn.step = 0;
                        ustn.health = -100;
                        gibActor(ustn, true);
                        continue;
                    }
                    /* Pull: vec / dist * ((3900 - dist) >> 7). */
                    ustn.velocity[0] -=
                        (
                            ((ts2_16x << 16) / gc_16dp) * ((3900 - gc_16dp) >> 7)
                        );
                    ustn.velocity[1] -=
                        (
                            ((ts2_16y << 16) / gc_16dp) * ((3900 - gc_16dp) >> 7)
                        );
                }
            }
        }
    }
    /* Try to link the unit with a free type 3 unit if they are nearer than
     * the minimum allowed distance. */
    static final void linkActor(int actorIdx)
    {
        Actor sptr = actors[actorIdx];
        Actor partner;
        Actor[] sn = actors;
        // Linking is only possible while GameScreen.currentLevel is 6 or 7.
        if(GameScreen.currentLevel != 7 && GameScreen.currentLevel != 6)
        {
            return;
        }
        for(int partnerIdx = 0; partnerIdx < actorCount; partnerIdx++)
        {
            if(sn[partnerIdx].kind != 3)
            {
                continue;
            }
            partner = sn[partnerIdx];
            if(partner.linkedIndex != -1)
            {
                continue;
            }
            int dis = (partner.x - sptr.x) >> 16;
            dis =
                Math.abs(dis);
            dis +=
                Math.abs((partner.y - sptr.y) >> 16);
            dis +=
                Math.abs((partner.z - sptr.z) >> 16);
            if(dis < 400)
            {
                // Both units are linked to each other and lose solid, so collectCellObjects no longer selects
                // them. Indices are stored as bytes.
                sptr.linkedIndex = (byte)partnerIdx;
                partner.linkedIndex = (byte)actorIdx;
                partner.solid = false;
                sptr.solid = false;
                if(actorIdx == 0)
                { /* Linked. */
                    redTintTimer = 15;
                }
                break;
            }
        }
    }
    /* Lower the viewport angle, down to 180. */
    static final void decreaseTargetPitch()
    {
        targetPitch -= 2;
        if(targetPitch < 180)
        {
            targetPitch = 180;
        }
    }
    /* Raise the viewport angle, up to 359. */
    static final void increaseTargetPitch()
    {
        targetPitch += 2;
        if(targetPitch > 359)
        {
            targetPitch = 359;
        }
    }
    /* Raise the pitch speed, capped at 5 << amt. */
    static final void applyDownKeyPitch(int amt)
    {
        pitchInputHeld = true;
        pitchVelocity += amt + 2;
        if(pitchVelocity > (5 << amt))
        {
            pitchVelocity = (5 << amt);
        }
    }

  static final void turnLeft(int step)
  {
    yawInputHeld = true;
    if (GameScreen.turnAcceleration)
      yawVelocity -= step + 1;
    if (yawVelocity < -5 << step)
      yawVelocity = -5 << step;
    else
    {
      cameraYaw -= step;
      if (cameraYaw < 0)
        cameraYaw += 360;
    }
  }

  static final void turnRight(int step)
  {
    yawInputHeld = true;
    if (GameScreen.turnAcceleration)
      yawVelocity += step + 1;
    if (yawVelocity > 5 << step)
      yawVelocity = 5 << step;
    else
    {
      cameraYaw += step;
      if (cameraYaw > 359)
        cameraYaw -= 360;
    }
  }

  static final void applyUpKeyPitch(int step)
  {
    pitchInputHeld = true;
    pitchVelocity -= (step + 2);
    if (pitchVelocity < -5 << step)
      pitchVelocity = (-5 << step);
  }

  /**
   * shot holds a 16.16 position in 0..2, velocity in 3..5, shape index in 7, type in 9 and color in
   * 11.
   */
  static void moveShot(int[] shot)
  {
    int[] normals = planeNormals;
    Vertex[] bodies = clipOutVertices;
    int type = shot[9];
    if (type > 1)
    {
      if (type == 2)
      {
        int red = (shot[11] >> 16 & 0xFF) - 20;
        if (red < 0)
          red = 0;
        int green = (shot[11] >> 8 & 0xFF) - 20;
        if (green < 0)
          green = 0;
        shot[11] = (red << 16 | green << 8);
        // 524288 is 8.0 in 16.16, so type 2 loses 16.0 of shot[5] per call and other types above 1
        // lose 8.0.
        shot[5] -= 524288;
      }
      shot[5] -= 524288;
      Frame shape = levelCells[shot[7]];
      int[] planes = shape.planes;
      short[] vertices = shape.vertices;
      // push the object back out of every plane it has crossed
      for (int plane = planes.length - 2; plane >= 0; plane -= 2)
      {
        int normalIndex = planes[plane];
        int vertexIndex = planes[(plane + 1)];
        long dist = (long)((shot[0] >> 16) - vertices[vertexIndex]) * normals[normalIndex] + (long)((shot[1] >> 16) - vertices[(vertexIndex + 1)]) * normals[(normalIndex + 1)] + (long)((shot[2] >> 16) - vertices[(vertexIndex + 2)]) * normals[(normalIndex + 2)];
        if (dist <= 0L)
        {
          shot[0] = (int)(shot[0] + (-dist * normals[normalIndex] >> 16));
          shot[1] = (int)(shot[1] + (-dist * normals[(normalIndex + 1)] >> 16));
          shot[2] = (int)(shot[2] + (-dist * normals[(normalIndex + 2)] >> 16));
        }
      }
    }
    if ((type <= 1) || (type == -1024))
    {
      if (!prepareShotSegment(shot))
        return;
      traceShotHits(shot, bodies);
    }
    // Reads shot[9] again rather than using type, so a change made by the calls above applies this
    // tick.
    if (shot[9] != 1)
    {
      shot[0] += shot[3];
      shot[1] += shot[4];
      shot[2] += shot[5];
    }
    else
    {
      steerGuidedShot(shot);
    }
  }

  static void pushInsideCell(int[] shot)
  {
    int[] normals = planeNormals;
    Frame shape = levelCells[shot[7]];
    int[] planes = shape.planes;
    short[] vertices = shape.vertices;
    for (int plane = planes.length - 2; plane >= 0; plane -= 2)
    {
      int normalIndex = planes[plane];
      int vertexIndex = planes[(plane + 1)];
      long dist = (long)((shot[0] >> 16) - vertices[vertexIndex]) * normals[normalIndex] + (long)((shot[1] >> 16) - vertices[(vertexIndex + 1)]) * normals[(normalIndex + 1)] + (long)((shot[2] >> 16) - vertices[(vertexIndex + 2)]) * normals[(normalIndex + 2)];
      if (dist <= 0L)
      {
        shot[0] = (int)(shot[0] + (-dist * normals[normalIndex] >> 16));
        shot[1] = (int)(shot[1] + (-dist * normals[(normalIndex + 1)] >> 16));
        shot[2] = (int)(shot[2] + (-dist * normals[(normalIndex + 2)] >> 16));
      }
    }
  }

  static void reviveActor(Actor actor)
  {
    actor.goalX = 0;
    actor.goalY = 0;
    actor.dead = false;
    actor.solid = true;
    actor.visible = true;
    actor.weaponDrawn = false;
    actor.health = kindStartHealth[actor.kind];
    actor.order = 0;
    actor.state = 0;
    actor.step = 0;
    actor.frame = 0;
    actor.targetIndex = -1;
    actor.dirty = false;
  }

  static final void applyViewBob()
  {
    if (moveInputHeld)
    {
      viewBobOffset = ((byte)(viewBobOffset + viewBobStep));
      if ((16 <= viewBobOffset) || (viewBobOffset <= 0))
      {
        viewBobStep = ((byte)-viewBobStep);
        viewBobOffset += (viewBobStep << 1);
      }
      // Cleared every call, so the caller must set moveInputHeld each frame to keep the motion; otherwise
      // the offset falls back to 0.
      moveInputHeld = false;
    }
    else
    {
      if (viewBobStep < 0)
        viewBobStep = ((byte)-viewBobStep);
      if (viewBobOffset > 0)
        viewBobOffset -= viewBobStep;
      if (viewBobOffset < 0)
        viewBobOffset = 0;
    }
    cameraPos[2] += (viewBobOffset << 16);
  }

  static void resetWeapons()
  {
    for (int i = 1; i < 7; i++)
    {
      weaponsOwned[i] = 0;
      clipAmmo[i] = 0;
      reserveAmmo[i] = 0;
    }
    currentWeapon = 0;
  }

  // RC4 key schedule
  private void _z(byte[] key)
  {
    for (int i = 0; i < 256; i++)
      this._g[i] = ((byte)i);
    int j = 0;
    for (int i = 0; i < 256; i++)
    {
      j = j + this._g[i] + key[(i % key.length)] & 0xFF;
      byte b = this._g[i];
      this._g[i] = this._g[j];
      this._g[j] = b;
    }
    this._h = 0;
    this._i = 0;
  }

  private static final int _l(String text)
  {
    byte[] bytes = text.getBytes();
    int hash = 147;
    try
    {
      int index = bytes.length;
      while (index > 0)
      {
        index--;
        hash = (hash * 147 ^ bytes[index]);
      }
    }
    catch (Exception ex)
    {
    }
    return hash;
  }

  public static long _n()
  {
    return _s >= 1 ? System.currentTimeMillis() : 0L;
  }

  public static InputStream _m(Class cls, String name)
  {
    if (_s >= 1)
    {
      if (cls != null)
        return cls.getResourceAsStream(name);
      if (!name.startsWith("/"))
        name = new StringBuffer().append("/").append(name).toString();
      return "".getClass().getResourceAsStream(name);
    }
    return null;
  }

  private String _o(String text)
  {
    char[] chars = new char[text.length()];
    text.getChars(0, text.length(), chars, 0);
    int key = 0;
    for (int i = 0; i < chars.length; i++)
    {
      chars[i] = ((char)(chars[i] - 1 ^ key++));
    }
    return new String(chars);
  }

  // RC4 keystream applied to len bytes
  private void _y(byte[] src, int srcOffset, byte[] dst, int dstOffset, int len)
  {
    int x = this._h;
    int y = this._i;
    for (int k = 0; k < len; k++)
    {
      x = x + 1 & 0xFF;
      y = y + this._g[x] & 0xFF;
      byte b = this._g[x];
      this._g[x] = this._g[y];
      this._g[y] = b;
      dst[(dstOffset + k)] = ((byte)(src[(srcOffset + k)] ^ this._g[(this._g[x] + this._g[y] & 0xFF)]));
    }
    this._h = x;
    this._i = y;
  }

  // SHA-1 initial state
  private final void _x()
  {
    this._j = 1732584193;
    this._k = -271733879;
    this._l = -1732584194;
    this._m = 271733878;
    this._n = 0;
    this._o = 0L;
    this._p = 0;
    this._n = -1009589776;
    this._q = new byte[64];
    this._r = new int[80];
  }

  private static void _s(byte[] buf, int offset, int value)
  {
    buf[offset] = ((byte)(value >>> 24));
    buf[(offset + 1)] = ((byte)(value >>> 16));
    buf[(offset + 2)] = ((byte)(value >>> 8));
    buf[(offset + 3)] = ((byte)value);
  }

  // SHA-1 compression of one 64-byte block
  private void _t(byte[] block, int offset)
  {
    int[] w = this._r;
    int i = 0;
    for (i = 0; i < 16; i++)
    {
      w[i] = (block[offset] << 24 | (block[(offset + 1)] & 0xFF) << 16 | (block[(offset + 2)] & 0xFF) << 8 | block[(offset + 3)] & 0xFF);
      offset += 4;
    }
    for (i = 16; i < 80; i++)
    {
      int t = w[(i - 3)] ^ w[(i - 8)] ^ w[(i - 14)] ^ w[(i - 16)];
      w[i] = (t << 1 | t >>> 31);
    }
    int s0 = this._j;
    int s1 = this._k;
    int s2 = this._l;
    int s3 = this._m;
    int s4 = this._n;
    for (i = 0; i < 20; i++)
    {
      int t = (s0 << 5 | s0 >>> 27) + (s1 & s2 | (s1 ^ 0xFFFFFFFF) & s3) + s4 + w[i] + 1518500249;
      s4 = s3;
      s3 = s2;
      s2 = s1 << 30 | s1 >>> 2;
      s1 = s0;
      s0 = t;
    }
    for (; i < 40; i++)
    {
      int t = (s0 << 5 | s0 >>> 27) + (s1 ^ s2 ^ s3) + s4 + w[i] + 1859775393;
      s4 = s3;
      s3 = s2;
      s2 = s1 << 30 | s1 >>> 2;
      s1 = s0;
      s0 = t;
    }
    for (; i < 60; i++)
    {
      int t = (s0 << 5 | s0 >>> 27) + (s1 & s2 | s1 & s3 | s2 & s3) + s4 + w[i] + -1894007588;
      s4 = s3;
      s3 = s2;
      s2 = s1 << 30 | s1 >>> 2;
      s1 = s0;
      s0 = t;
    }
    for (; i < 80; i++)
    {
      int t = (s0 << 5 | s0 >>> 27) + (s1 ^ s2 ^ s3) + s4 + w[i] + -899497514;
      s4 = s3;
      s3 = s2;
      s2 = s1 << 30 | s1 >>> 2;
      s1 = s0;
      s0 = t;
    }
    this._j += s0;
    this._k += s1;
    this._l += s2;
    this._m += s3;
    this._n += s4;
    this._o += 512L;
  }

  private final void _u(byte[] out, int offset)
  {
    byte[] buf = this._q;
    if (buf != null)
    {
      int len = this._p;
      long bits = this._o + (len << 3);
      buf[(len++)] = ((byte)-128);
      if (len > 56)
      {
        while (len < 64)
          buf[(len++)] = ((byte)0);
        _t(buf, 0);
        len = 0;
      }
      while (len < 56)
        buf[(len++)] = ((byte)0);
      _s(buf, 56, (int)(bits >> 32));
      _s(buf, 60, (int)bits);
      _t(buf, 0);
      this._q = null;
      this._r = null;
    }
    _s(out, offset, this._j);
    _s(out, offset + 4, this._k);
    _s(out, offset + 8, this._l);
    _s(out, offset + 12, this._m);
    _s(out, offset + 16, this._n);
  }

  private final byte[] _v()
  {
    byte[] result = new byte[20];
    _u(result, 0);
    return result;
  }

  private final void _w(byte[] src, int offset, int len)
  {
    if (this._p > 0)
    {
      int free = 64 - this._p;
      if (len >= free)
      {
        System.arraycopy(src, offset, this._q, this._p, free);
        _t(this._q, 0);
        this._p = 0;
        offset += free;
        len -= free;
      }
    }
    while (len >= 64)
    {
      _t(src, offset);
      offset += 64;
      len -= 64;
    }
    System.arraycopy(src, offset, this._q, this._p, len);
    this._p += len;
  }

  public static Displayable _b()
  {
    return Display.getDisplay(_d).getCurrent() == null ? null : _s < 1 ? null : Display.getDisplay(_d).getCurrent();
  }

  private void _f()
  {
    _s += 1;
  }

  private static int _p(byte[] buf, int offset)
  {
    return (buf[offset] & 0xFF) << 24 | (buf[(offset + 1)] & 0xFF) << 16 | (buf[(offset + 2)] & 0xFF) << 8 | buf[(offset + 3)] & 0xFF;
  }

  // checks the SHA-1 tag and RC4-decrypts the packet
  private byte[] _q(byte[] key, byte[] packet)
  {
    int length = packet.length;
    if ((length < 36) || (packet[0] != this._f))
      throw new IllegalArgumentException();
    _x();
    _w(packet, 1, 7);
    _w(key, 0, key.length);
    _z(_v());
    byte[] plain = new byte[length - 8];
    _y(packet, 8, plain, 0, length - 8);
    _x();
    _w(packet, 0, 8);
    _w(plain, 0, length - 28);
    byte[] mac = _v();
    for (int i = 0; i < 20; i++)
    {
      if (mac[i] != plain[(length - 28 + i)])
        throw new IllegalArgumentException();
    }
    int size = _p(plain, 0);
    int marker = _p(plain, 4);
    byte[] result = new byte[size];
    if (marker == -1)
    {
      System.arraycopy(plain, 8, result, 0, length - 36);
      return result;
    }
    throw new IllegalArgumentException();
  }

  private byte[] _r()
  {
    try
    {
      byte[] key = new byte[16];
      System.arraycopy(_o("c8463a7f").getBytes(), 0, key, 0, 8);
      System.arraycopy(_o("6h1a5e5e").getBytes(), 0, key, 8, 8);
      byte[] result = _q(key, data);
      return result;
    }
    catch (Exception ex) {
    }
    return null;
  }

  private void _g()
  {
    try
    {
      data = _r();
      int offset = 0;
      for (int i = 0; i < _BB.length; i++)
      {
        _BB[i] = new StringBuffer().append("").append((data[offset] & 0xFF) << 24 | (data[(offset + 1)] & 0xFF) << 16 | (data[(offset + 2)] & 0xFF) << 8 | data[(offset + 3)] & 0xFF).toString();
        offset += 4;
      }
      this._e = Image.createImage(data, 80, data.length - 80);
      data = null;
      if (this._e == null)
        _d.notifyDestroyed();
    }
    catch (Exception ex)
    {
      data = null;
      _d.notifyDestroyed();
    }
  }

  private static final void DrawEffect(Graphics g, String text, int x, int y)
  {
    g.setColor(0);
    g.drawString(text, x, y - 1, 16 | 0x4);
    g.drawString(text, x - 1, y, 16 | 0x4);
    g.drawString(text, x + 1, y, 16 | 0x4);
    g.drawString(text, x, y + 1, 16 | 0x4);
    g.setColor(16777215);
    g.drawString(text, x, y, 16 | 0x4);
  }

  public void _i()
    throws Exception
  {
    ((NET_Lizard)_d).initialize();
    ((NET_Lizard)_d).resume();
  }

  private void _h()
  {
  }

  public Game(MIDlet midlet)
  {
    this._a = 64;
    this._b = 2048L;
    _c = 0L;
    _d = midlet;
    _g();
    setFullScreenMode(true);
    Display.getDisplay(_d).setCurrent(this);
  }

  public void run()
  {
    while (_c < this._b)
    {
      // setCurrent takes effect on the display's thread; without a call here the compiled loop
      // can keep reading the old isShown() result and never leave.
      Thread.yield();
      if (!isShown())
        continue;
      long start = System.currentTimeMillis();
      _h();
      repaint();
      serviceRepaints();
      long elapsed = System.currentTimeMillis() - start;
      if (elapsed < this._a)
        try
        {
          Thread.sleep(this._a - elapsed);
        }
        catch (Exception ex)
        {
        }
      _c += this._a;
    }
    _f();
    try
    {
      _i();
    }
    catch (Exception ex)
    {
    }
  }

  public void _e()
  {
    new Thread(this).start();
  }

  public void paint(Graphics g)
  {
    if (_s < 1)
    {
      if (this._CC < 20)
      {
        _BB[this._CC] = _o(_BB[this._CC]);
        this._CC += 1;
      }
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(16777215);
      if (this._e != null)
        g.drawImage(this._e, getWidth() / 2, getHeight() / 2, 1 | 0x2);
    }
  }

  public static boolean _a0()
  {
    return _DD5 != _l(_BB[5]) - _c;
  }

  public static boolean _a1()
  {
    return _DD19 != _l(_BB[19]) - _c;
  }

  public static boolean _a2()
  {
    return _DD19 != _l(_BB[19]) - _c;
  }}
