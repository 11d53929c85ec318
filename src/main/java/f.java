import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that keeps nearly all game state in static fields, so every instance shares the same
 * tables and counters.
 */
public class f extends Canvas implements Runnable {
    static byte m_aB;
    static byte m_bB;
    static byte m_cB;
    static int[][] m_dar_ar_I;
    static byte[][] m_ear_ar_B;
    static short m_fS;
    static int[] m_gar_I;
    private static final int[][] m_char_ar_I;
    static w[] m_har_cw;
    static h[] m_iar_ch;
    static j[] m_jar_cj;
    static c[] m_kar_cc;
    static s[] m_lar_cs;
    static p[] m_mar_cp;
    static final int[] m_nar_I;
    static final int[] m_oar_I;
    static final int[] m_par_I;
    static int m_qI;
    static byte m_rB;
    static byte[] m_sar_B;
    static byte[] m_tar_B;
    static byte m_uB;
    static final byte[] m_var_B;
    static final short[] m_war_S;
    static final short[] m_xar_S;
    static final byte[] m_yar_B;
    static byte[] m_zar_B;
    static byte[] m_Aar_B;
    static final short[] m_Bar_S;
    static byte m_CB;
    static byte m_DB;
    static int m_EI;
    static int[] m_Far_I;
    static boolean m_GZ;
    static short[][] m_Har_ar_S;
    static final byte[] m_Iar_B;
    static int[] m_Jar_I;
    static short m_KS;
    static int[] m_Lar_I;
    static short m_MS;
    static int m_NI;
    static int[] m_Oar_I;
    static boolean m_PZ;
    static short m_QS;
    static e[] m_Rar_ce;
    static int[] m_Sar_I;
    static int[] m_Tar_I;
    static e[] m_Uar_ce;
    static byte m_VB;
    static int m_WI;
    static int[] m_Xar_I;
    static int[] m_Yar_I;
    static byte[] m_Zar_B;
    static byte[] m_aaar_B;
    static byte m_abB;
    static byte m_acB;
    static byte m_adB;
    static final short[] m_aear_S;
    static short[] m_afar_S;
    static int m_agI;
    static short[] m_ahar_S;
    static boolean m_aiZ;
    static boolean[] m_ajar_Z;
    static final short[] m_akar_S;
    static boolean[] m_alar_Z;
    static boolean[] m_amar_Z;
    static byte m_anB;
    static byte m_aoB;
    static final byte[] m_apar_B;
    static final byte[] m_aqar_B;
    static int[] m_arar_I;
    static byte m_asB;
    static final byte[] m_atar_B;
    static final byte[] m_auar_B;
    static final byte[] m_avar_B;
    static final byte[] m_awar_B;
    static boolean m_axZ;
    static String[][] m_ayar_ar_cString;
    public static Random m_azcRandom;
    static byte m_aAB;
    static byte m_aBB;
    static short m_aCS;
    static byte m_aDB;
    static byte m_aEB;
    static byte m_aFB;
    static int m_aGI;
    static h m_aHch;
    static int m_aII;
    static short m_aJS;
    static int m_aKI;
    static int m_aLI;
    static short[] m_aMar_S;
    static byte[] m_aNar_B;
    static int[][] m_aOar_ar_I;
    static int[] m_aPar_I;
    static int[] m_aQar_I;
    static final byte[] m_aRar_B;
    static final short[] m_aSar_S;
    static final int[][] m_aTar_ar_I;
    static short m_aUS;
    static final int[] m_aVar_I;
    static byte[] m_aWar_B;
    static final byte[] m_aXar_B;
    static byte m_aYB;
    static final int[] m_aZar_I;
    static byte m_baB;
    static final short[] m_bbar_S;
    static final short[] m_bcar_S;
    static byte[] m_bdar_B;
    static short[] m_bear_S;
    static short m_bfS;
    static int m_bgI;
    static short m_bhS;
    static short m_biS;
    static int m_bjI;
    static int m_bkI;
    static int m_blI;
    static int m_bmI;
    static int m_bnI;
    static int m_boI;
    static int m_bpI;
    static int[] m_bqar_I;
    static final int[] m_brar_I;
    static final int[] m_bsar_I;
    static final int[] m_btar_I;
    static final int[] m_buar_I;
    static int[][] m_bvar_ar_I;
    static int m_bwI;
    static final int[] m_bxar_I;
    static byte m_byB;
    static final byte[] m_bzar_B;
    static final byte[] m_bAar_B;
    static final byte[] m_bBar_B;
    static final short[] m_bCar_S;
    static short m_bDS;
    static boolean m_bEZ;
    static byte[] m_bFar_B;
    static byte m_bGB;
    static final short[] m_bHar_S;
    static byte m_bIB;
    static byte m_bJB;
    static int m_bKI;
    static int[][] m_bLar_ar_I;
    static short m_bMS;
    static byte m_bNB;
    static boolean m_bOZ;
    static short[] m_bPar_S;
    static byte[][] m_bQar_ar_B;
    static byte[][] m_bRar_ar_B;
    static boolean m_bSZ;
    static boolean m_bTZ;
    static short m_bUS;
    static int[] m_bVar_I;
    static boolean m_bWZ;
    static byte m_bXB;
    static byte m_bYB;
    static int m_bZI;
    static short[][] m_caar_ar_S;
    static short m_cbS;
    static short m_ccS;
    static int m_cdI;
    static short m_ceS;
    static int m_cfI;
    static int m_cgI;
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
        m_cB = 0;
        m_fS = 0;
        // One row per effect kind. The row length sets the effect's lifetime in _aIIIBSV, so kinds
        // used there must stay within 0..10.
        m_char_ar_I = new int[][]{{3, 2, 1, 0}, {6, 6}, {4}, {5}, {8, 7}, {9}, {10}, {11}, {12}, {13}, {8, 8, 7, 7}};
        m_nar_I = new int[]{1999599360};
        m_oar_I = new int[]{796209152};
        m_par_I = new int[]{1718616064};
        m_sar_B = new byte[]{0, 0, 0, 0, 0, 0, 0};
        m_tar_B = new byte[]{0, 0, 0, 0, 0, 0, 0};
        m_uB = 1;
        m_var_B = new byte[]{0, 2, 2, 2, 1};
        m_war_S = new short[]{128, 128, 150, 180, 200, 200, 220, 220, 256, 240, 0, 130, 70, 130};
        m_xar_S = new short[]{128, 256, 64, 200, 0, 256, 230, 256, 256, 256};
        m_yar_B = new byte[]{0, 70, 70, 0, 0, 0, 0, 0};
        m_Bar_S = new short[]{120, 10, 120, 20, 120, 30, 140, 40, 160, 80, 150, 255, 150, 255, 150, 255, 200, 255, 200,
                255, 200, 255, 200, 255, 200, 255, 150, 255, 150, 255, 170, 200, 170, 150, 160, 80, 140, 10, 120, 10};
        m_EI = 0;
        m_GZ = false;
        m_Iar_B = new byte[]{6, 4, 9, 2, 20, 4, 5};
        m_KS = 490;
        m_MS = 0;
        m_NI = 0;
        m_PZ = false;
        m_VB = -1;
        m_abB = 0;
        m_acB = -1;
        m_aear_S = new short[]{100, 100, 100, 1024, 80, 2000, 100, 2500};
        m_aiZ = false;
        m_akar_S = new short[]{3290, -1650, 135, 1050, 4790, 3430, 1050, -1190, 4642, 1050, 2390, 5857, 3590, 300, 7049,
                750, 2690, 9142, -750, 2690, 9142, -2690, 750, 9142, -750, -2690, 9125, 1050, -2955, 9137, 2840, -1200,
                9149, 750, 2690, 10055, -750, 2690, 10055, -2690, 750, 10055, -750, -2690, 10038, 1050, -2955, 10050};
        m_anB = 50;
        m_aoB = 30;
        m_apar_B = new byte[]{0, 72, 50, 120, 30, 50, 0};
        m_aqar_B = new byte[]{0, 9, 5, 30, 5, 10, 0};
        m_asB = 0;
        m_atar_B = new byte[]{67, -14, 57, -14, 54, -14, 54, -16, 53, -17, 53, -18, 54, -16, 55, -15, 56, -13, 57, -12};
        m_auar_B = new byte[]{110, -5, 110, -5, 109, -7, 109, -9, 109, -8, 111, -4, 111, -2, 111, -2, 111, -2, 111, -5};
        m_avar_B = new byte[]{53, 53, 50, 48, 46, 46, 48, 52, 56, 58};
        m_awar_B = new byte[]{85, -15, 75, -15, 74, -15, 73, -17, 73, -18, 73, -18, 75, -18, 78, -16, 81, -15, 82, -13};
        m_axZ = false;
        m_azcRandom = new Random();
        m_aAB = 0;
        m_aBB = 0;
        m_aEB = 0;
        m_aII = 0;
        // Must be assigned before m_aTar_ar_I below, which copies it; moving this line later would
        // bake zeros into that table.
        m_aKI = 176;
        // Same value as m_aKI in 16.16 fixed point: 176 << 16 = 11534336.
        m_aLI = 11534336;
        m_aRar_B = new byte[]{5, 5, 5, 5, 5, 5};
        m_aSar_S = new short[]{70, 0, 70, 0, 70, 0, 90, 40, 100, 80, 150, 255, 150, 255, 150, 255, 200, 255, 200, 255,
                200, 255, 200, 255, 200, 255, 150, 255, 150, 255, 150, 200, 150, 150, 90, 80, 80, 0, 70, 0};
        m_aTar_ar_I = new int[][]{{0, 0, m_aKI}, {0, -m_aKI, 76}, {0, m_aKI, 77}, {m_aKI, 0, 88}, {-m_aKI, 0, 89}};
        m_aVar_I = new int[]{76, 77, 88, 89};
        m_aXar_B = new byte[]{0, 7, 11, 4, 6, 7, 0};
        m_aZar_I = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 1, 0, 0, 1, 2, 0,
                1, 2, 0, 1, 2, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 1, 2, 3, 4, 0, 1, 2, 3, 4, 1, 2, 3, 4, 5, 0, 1, 2, 3, 1, 2,
                3, 4, 5, 6, 0, 1, 2, 1, 2, 3, 4, 5, 6, 7, 0, 1, 1, 2, 3, 4, 5, 6, 7, 8, 0};
        m_baB = 0;
        m_bbar_S = new short[]{2100, -1800, 3600, 0, 0, 1500};
        m_bcar_S = new short[]{-2898, 1500, -900, 4037, 900, 4039, 5285, -1500, 2700, -4014};
        m_bgI = 0;
        m_biS = 0;
        m_bjI = 0;
        m_bkI = 0;
        m_blI = 0;
        m_bmI = 0;
        m_brar_I = new int[]{51, 176, 55, 177, 59, 176, 62, 175, 56, 178, 59, 177, 64, 175, 55, 178};
        m_bsar_I = new int[]{119, 176, 119, 174, 119, 176, 123, 176, 120, 178, 123, 178, 126, 178, 122, 178};
        m_btar_I = new int[]{56, 12124160, 59, 12124160, 62, 12058624, 65, 11993088, 58, 12124160, 62, 11993088, 65,
                11927552, 59, 12124160};
        m_buar_I = new int[]{66, 183, 69, 182, 71, 181, 74, 177, 68, 183, 72, 180, 74, 179, 66, 182};
        m_bxar_I = new int[]{0, 16776960, 16776960, 16776960, 16776960, 255, 0};
        m_byB = 0;
        m_bzar_B = new byte[]{20, 20, 30, 20, 120, 60, 127};
        m_bAar_B = new byte[]{2, 6, 6, 9, 9, 6, 6, 2, 2};
        m_bBar_B = new byte[]{8, 10, 10, 11, 8};
        m_bCar_S = new short[]{2, 8, 7, 6, 70, 8, 2};
        m_bFar_B = new byte[]{1, 0, 0, 0, 0, 0, 0};
        m_bGB = 0;
        m_bHar_S = new short[]{128, 256, 256, 256, 256, 256, 256, 256, 256, 256, 256, 256, 256, 256};
        m_bIB = 0;
        m_bJB = 0;
        m_bNB = 0;
        m_bOZ = false;
        m_bSZ = false;
        m_bTZ = false;
        m_bXB = 0;
        m_bYB = 4;
        m_bZI = 0;
        m_cbS = 255;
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

    public f() {}

    /**
     * Applies area damage around linkObj to parts whose m_OB is at most 2. When v.m_lZ is set, the
     * scan starts at index 1 and so skips part 0.
     */
    static void _aceSV(e linkObj, short ownerTeam)
    {
        int j = v.m_lZ ? 1 : 0;
        do
        {
            if(j >= m_bUS)
                break;
            p p1 = m_mar_cp[j];
            if(p1.m_PZ && p1.m_OB <= 2)
            {
                // Shifting the difference by 16 turns the 16.16 fixed-point coordinates into whole
                // units before squaring.
                int dist_square = p1.m_xI - linkObj.m_jI >> 16;
                int k = p1.m_yI - linkObj.m_kI >> 16;
                int l = p1.m_zI - linkObj.m_lI >> 16;
                dist_square = dist_square * dist_square + k * k + l * l;
                // 250000 is 500 squared, so only parts within 500 units are hit. Damage falls off
                // linearly in the squared distance: at 0 it is 250000 >> 10 = 244, at 300 units it
                // is 160000 >> 10 = 156.
                if(dist_square < 250000 && q._acpceIZ(m_mar_cp[j], linkObj, ownerTeam))
                {
                    p1.m_tS -= 250000 - dist_square >> 10;
                    if(p1.m_tS < 0)
                    {
                        p1.m_lZ = true;
                        p1.m_NB = 7;
                        // A negative dot product with m_Far_I means the blast lies behind the
                        // part, which selects m_NB 8 instead of 7. m_OB 2 overrides both.
                        if((linkObj.m_jI - p1.m_xI >> 16) * p1.m_Far_I[0] + (linkObj.m_kI - p1.m_yI >> 16) * p1.m_Far_I[1] < 0)
                            p1.m_NB = 8;
                        if(p1.m_OB == 2)
                            p1.m_NB = 6;
                        p1.m_kB = 0;
                        _acpZV(p1, true);
                    }
                }
            }
            j++;
        } while(true);
    }

    public static final void _aIIIBSV(int x, int y, int z, byte kind, short team)
    {
        // At most 15 effects are live at once. This cap is also what lets the free-slot scan below
        // stop on an empty row.
        if(m_bMS < 15)
        {
            int[][] slots = m_bLar_ar_I;
            int slot = 0;
            m_bMS++;
            // find a free slot
            for(; slots[slot][4] > 0; slot++) {}
            slots[slot][0] = x;
            slots[slot][1] = y;
            slots[slot][2] = z;
            slots[slot][3] = kind;
            // Lifetime is the pattern length plus one, e.g. kind 0 has four entries and lives 5
            // ticks. A value of 0 or less marks the slot free.
            slots[slot][4] = m_char_ar_I[kind].length + 1;
            slots[slot][5] = team;
        }
    }

    public static final void _aV()
    {
        int[][] shots = m_bvar_ar_I;
        // Walks all 50 shot rows. shot[6] is the remaining life, and 0 means the row is free.
        for(int i = 49; i >= 0; i--)
        {
            int[] shot = shots[i];
            if(shot[6] != 0)
            {
                shot[6]--;
                // A shot that expires this tick only releases its count and is not moved again.
                if(shot[6] == 0)
                    m_bDS--;
                else
                if(shot[9] <= -2000)
                    _dar_IV(shot);
                else
                    _ear_IV(shot);
            }
        }
    }

    public static final void _bV()
    {
        int[][] slots = m_bLar_ar_I;
        int active = 0;
        int slot = 0;
        // Stops once m_bMS live slots have been seen, so rows after the last live one are not
        // visited.
        while(active < m_bMS)
        {
            if(slots[slot][4] <= 0)
            {
                slot++;
                continue;
            }
            slots[slot][4]--;
            if(slots[slot][4] <= 0)
            {
                m_bMS--;
                // The slot index is not advanced here. The next pass sees the zero life and steps
                // past the slot, and the shrunken m_bMS keeps the bound right.
                continue;
            }
            active++;
            slot++;
        }
    }

    static void _aar_Iar_ceV(int[] shot, e[] links)
    {
        boolean hit = false;
        p[] parts = m_mar_cp;
        e probe = links[2];
        e segStart = links[0];
        e segEnd = links[1];
        // shot[8] packs the owner's part index in bits 8..15 and a size in the low byte.
        int ownerIdx = shot[8] >> 8 & 0xff;
        m_bfS = (short)shot[7];
        int radius;
        // Type -2 uses the low byte as the radius directly. Every other type treats it as a power
        // of two, e.g. 5 gives 32.
        if(shot[9] == -2)
            radius = shot[8] & 0xff;
        else
            radius = 1 << (shot[8] & 0xff);
        // Reset before the sweep so the first segment query starts from no previous hit.
        m_aUS = -1;
        do
        {
            int hitIdx = _aar_Iar_ceII(shot, links, m_aUS);
            for(int i = 0; i < m_bUS; i++)
            {
                p pp = parts[i];
                // A part is skipped if it is on another team, already dead, or the shooter itself.
                // When several parts match, the highest index wins.
                if(pp.m_CS == m_bfS && !pp.m_lZ && ownerIdx != i && (pp.m_PZ || pp.m_nB == 0))
                {
                    // The probe works in whole units, while part positions are 16.16 fixed point.
                    probe.m_jI = pp.m_xI >> 16;
                    probe.m_kI = pp.m_yI >> 16;
                    probe.m_lI = pp.m_zI >> 16;
                    probe.m_mI = radius;
                    if(g._aceIceceZ(probe, g.m_car_I[pp.m_OB], segStart, segEnd))
                    {
                        hit = true;
                        hitIdx = i;
                    }
                }
            }
            if(hit)
            {
                // segEnd is converted back to 16.16 fixed point because the effect and splash
                // calls take fixed-point positions.
                segEnd.m_jI <<= 16;
                segEnd.m_kI <<= 16;
                segEnd.m_lI <<= 16;
                // impact debris
                if(parts[hitIdx].m_OB != 3)
                {
                    for(int n = 0; n < 4; n++)
                        _aIIIIV(segEnd.m_jI, segEnd.m_kI, segEnd.m_lI, m_bfS);
                } else
                {
                    for(int n = 0; n < 4; n++)
                        _bIIIIV(segEnd.m_jI, segEnd.m_kI, segEnd.m_lI, m_bfS);
                }
                if(shot[9] == 1)
                {
                    _aIIIBSV(segEnd.m_jI, segEnd.m_kI, segEnd.m_lI, (byte)0, m_bfS);
                    _aceSV(segEnd, m_bfS);
                } else
                {
                    if((shot[10] & 0xff) == 4)
                        _aIIIBSV(segEnd.m_jI, segEnd.m_kI, segEnd.m_lI, (byte)0, m_bfS);
                    if(hitIdx == 0)
                        _aIIIBSV(segEnd.m_jI, segEnd.m_kI, segEnd.m_lI, (byte)4, m_bfS);
                }
                m_bDS--;
                shot[6] = 0;
                // The splash above can already have set m_lZ on the struck part, so direct damage
                // is applied only if it is still alive.
                if(!parts[hitIdx].m_lZ)
                    _acpar_IceV(parts[hitIdx], shot, segEnd);
                return;
            }
            // No part was hit, but the segment query reported an obstacle, so the shot is resolved
            // against it.
            if(hitIdx != -1)
            {
                _aar_IIceV(shot, hitIdx, segEnd);
                return;
            }
        } while(_aar_IceceZ(shot, segStart, segEnd));
    }

    /**
     * Keeps the last four values in m_Zar_B, newest at index 0. The oldest drops off, and the
     * array needs at least four entries.
     */
    static final void _aBar_BV(byte b, byte[] byteArray)
    {
        for(int i = 2; i >= 0; i--)
            m_Zar_B[i + 1] = m_Zar_B[i];

        m_Zar_B[0] = b;
    }

    /**
     * Finds the flagged, living part with m_MB above 2 that is nearest part 0 by Manhattan
     * distance. Its flag moves m_bnI up (1) or down (2). Returns whether any such part exists.
     * This is skipped entirely while m_aiZ is set.
     */
    private static final boolean _ahZ()
    {
        if(m_aiZ)
            return true;
        p[] parts = m_mar_cp;
        p player = parts[0];
        int nearestDist = 0;
        byte nearestFlag = 0;
        boolean found = false;
        for(int i = 1; i < m_bUS; i++)
        {
            if(!parts[i].m_lZ && m_Aar_B[i] > 0 && parts[i].m_MB > 2)
            {
                p pp = parts[i];
                int dist = Math.abs(pp.m_xI - player.m_xI) + Math.abs(pp.m_yI - player.m_yI)
                        + Math.abs(pp.m_zI - player.m_zI);
                if(!found)
                {
                    nearestDist = dist;
                    nearestFlag = m_Aar_B[i];
                    found = true;
                    // The first candidate's flag is cleared here because continue skips the clear
                    // at the end of the loop. Every flag from index 1 upward is therefore zero
                    // after each call.
                    m_Aar_B[i] = 0;
                    continue;
                }
                if(dist < nearestDist)
                {
                    nearestDist = dist;
                    nearestFlag = m_Aar_B[i];
                }
            }
            m_Aar_B[i] = 0;
        }
        if(nearestFlag == 1)
            m_bnI++;
        if(nearestFlag == 2)
            m_bnI--;
        return found;
    }
}
