import java.util.Random;

import javax.microedition.lcdui.Canvas;

public class f extends Canvas implements Runnable {
    static byte m_aB;
    static byte m_bB;
    static byte[][] m_ear_ar_B;
    static short m_fS;
    static w[] m_har_cw;
    static h[] m_iar_ch;
    static j[] m_jar_cj;
    static c[] m_kar_cc;
    static p[] m_mar_cp;
    static byte[] m_sar_B;
    static byte[] m_tar_B;
    static byte m_CB;
    static byte m_DB;
    static boolean m_GZ;
    static short m_MS;
    static byte m_VB;
    static byte m_abB;
    static byte m_acB;
    static byte m_adB;
    static boolean m_aiZ;
    static byte m_anB;
    static byte m_aoB;
    static final byte[] m_apar_B;
    static final byte[] m_aqar_B;
    static byte m_asB;
    static final byte[] m_atar_B;
    static final byte[] m_auar_B;
    static final byte[] m_avar_B;
    static final byte[] m_awar_B;
    public static Random m_azcRandom;
    static short m_aCS;
    static byte m_aDB;
    static byte m_aEB;
    static byte m_aFB;
    static int m_aGI;
    static short m_aJS;
    static short[] m_aMar_S;
    static byte[] m_aNar_B;
    static final byte[] m_aXar_B;
    static byte m_aYB;
    static byte m_baB;
    static short m_bhS;
    static short m_biS;
    static final int[] m_brar_I;
    static final int[] m_bsar_I;
    static final int[] m_btar_I;
    static final int[] m_buar_I;
    static int[][] m_bvar_ar_I;
    static int m_bwI;
    static short m_bDS;
    static byte[] m_bFar_B;
    static byte m_bGB;
    static byte m_bIB;
    static byte m_bJB;
    static int m_bKI;
    static int[][] m_bLar_ar_I;
    static short m_bMS;
    static int[] m_bVar_I;
    static int m_bZI;
    static short m_cbS;

    // Moves both handles of every two-handle cell one step (16.16 fixed point) and clamps them to the cell's limit.
    public static final void _RV() {
        c[] cells = m_kar_cc;
        h point = null;
        h[] handles = m_iar_ch;
        for (int index = 0; index < m_bhS; index++) {
            c hitActor = cells[index];
            // Only cells spanning exactly two handles are moved, and an m_aNar_B value of 10
            // excludes the cell.
            if (hitActor.m_eS - hitActor.m_qS == 2 && m_aNar_B[index] != 10) {
                h hp = handles[hitActor.m_qS];
                // Only m_tB 3..6 and 34..37 are handled; any other value skips the cell. The
                // branches decide which of the two handles is "point" (moved first) and which is
                // "hp".
                if (hp.m_tB > 2 && hp.m_tB < 7) {
                    if (handles[hitActor.m_qS].m_tB != 3 && handles[hitActor.m_qS].m_tB != 5) {
                        hp = handles[hitActor.m_qS + 1];
                        point = handles[hitActor.m_qS];
                    } else {
                        point = handles[hitActor.m_qS + 1];
                        hp = handles[hitActor.m_qS];
                    }
                } else if (hp.m_tB > 33 && hp.m_tB < 38) {
                    if (hp.m_tB == 34) {
                        hp = handles[hitActor.m_qS];
                        point = handles[hitActor.m_qS + 1];
                    }

                    if (hp.m_tB == 35) {
                        point = handles[hitActor.m_qS];
                        hp = handles[hitActor.m_qS + 1];
                    }

                    if (hp.m_tB == 36) {
                        point = handles[hitActor.m_qS];
                        hp = handles[hitActor.m_qS + 1];
                    }

                    if (hp.m_tB == 37) {
                        hp = handles[hitActor.m_qS];
                        point = handles[hitActor.m_qS + 1];
                    }
                } else {
                    continue;
                }

                int tempY;
                byte scale;
                // This picks the axis and scale. m_tB 34 or 35 uses the m_nI group with scale 2,
                // m_tB above 10 uses m_mI with scale 2, and anything else uses m_oI with scale 1.
                // The same test is repeated below, so both handles are written on the same axis.
                if (point.m_tB != 34 && point.m_tB != 35) {
                    if (point.m_tB > 10) {
                        tempY = point.m_mI;
                        scale = 2;
                    } else {
                        tempY = point.m_oI;
                        scale = 1;
                    }

                } else {
                    tempY = point.m_nI;
                    scale = 2;
                }

                int velA;
                int velB;
                if (_accZ(hitActor)) {
                    tempY -= 1310720;
                    // Every 16.16 constant here is a whole-unit count shifted left 16: 1310720 is
                    // 20 units per call, 9830400 is 150 and 19660800 is 300. With scale 2 the
                    // floor is m_aMar_S minus 600 units.
                    if (tempY >> 16 < m_aMar_S[index] - scale * 300) {
                        tempY = (m_aMar_S[index] << 16) - scale * 19660800;
                        velA = tempY;
                        // The second value is always 150 * scale units above tempY, and the first
                        // always equals tempY, whichever branch runs.
                        velB = tempY + scale * 9830400;
                    } else {
                        velA = tempY;
                        velB = tempY + scale * 9830400;
                    }

                } else {
                    tempY += 1310720;
                    if (tempY >> 16 > m_aMar_S[index] - scale * 150) {
                        tempY = (m_aMar_S[index] << 16) - scale * 9830400;
                        velA = tempY;
                        velB = tempY + scale * 9830400;
                    } else {
                        velA = tempY;
                        velB = tempY + scale * 9830400;
                    }
                }

                if (point.m_tB != 34 && point.m_tB != 35) {
                    if (point.m_tB > 10) {
                        point.m_iI = velA;
                        point.m_fI = velB;
                        point.m_mI = tempY;
                        tempY = hp.m_mI;
                        scale = 2;
                    } else {
                        point.m_kI = velA;
                        point.m_hI = velB;
                        point.m_oI = tempY;
                        tempY = hp.m_oI;
                        scale = 1;
                    }

                } else {
                    point.m_jI = velA;
                    point.m_gI = velB;
                    point.m_nI = tempY;
                    tempY = hp.m_nI;
                    scale = 2;
                }

                // A negative m_aNar_B is left as it is. Otherwise it reads 0, and becomes 1 only
                // if the second handle hits its lower clamp below.
                if (m_aNar_B[index] >= 0) {
                    m_aNar_B[index] = 0;
                }

                // The second handle steps the opposite way to the first. When _accZ is true, the
                // first drops 20 units and this one rises 20, capped at m_aMar_S itself.
                if (_accZ(hitActor)) {
                    tempY += 1310720;
                    if (tempY >> 16 > m_aMar_S[index]) {
                        tempY = m_aMar_S[index] << 16;
                        velA = tempY;
                        velB = tempY + scale * 9830400;
                    } else {
                        velA = tempY;
                        velB = tempY + scale * 9830400;
                    }

                } else {
                    tempY -= 1310720;
                    if (tempY >> 16 < m_aMar_S[index] - scale * 150) {
                        tempY = (m_aMar_S[index] << 16) - scale * 9830400;
                        velA = tempY;
                        velB = tempY + scale * 9830400;
                        if (m_aNar_B[index] >= 0) {
                            m_aNar_B[index] = 1;
                        }
                    } else {
                        velA = tempY;
                        velB = tempY + scale * 9830400;
                    }
                }

                if (point.m_tB != 34 && point.m_tB != 35) {
                    if (point.m_tB > 10) {
                        hp.m_iI = velA;
                        hp.m_fI = velB;
                        hp.m_mI = tempY;
                    } else {
                        hp.m_kI = velA;
                        hp.m_hI = velB;
                        hp.m_oI = tempY;
                    }
                } else {
                    hp.m_jI = velA;
                    hp.m_gI = velB;
                    hp.m_nI = tempY;
                }
            }
        }

    }

    static final void _SV() {
        // m_fS grows by 2 only while m_lZ is false, because of the short-circuit. It reaches 18 on
        // the ninth call, so m_tS gains 1 every nine calls, up to 100.
        if (!m_mar_cp[0].m_lZ && (m_fS += 2) >= 17) {
            m_fS = 0;
            m_mar_cp[0].m_tS++;
            if (m_mar_cp[0].m_tS > 100) {
                m_mar_cp[0].m_tS = 100;
            }
        }

    }

    public static final void _ecpV(p player) {
        if (player.m_nB == -1) {
            // With m_nB at -1, the index is m_bZI when m_OB is 0 and m_QB otherwise; any other
            // m_nB uses entry 3. Only the upper bound of 15 is enforced.
            player.m_AB += m_aXar_B[player.m_OB == 0 ? m_bZI : (int) player.m_QB];
        } else {
            player.m_AB += m_aXar_B[3];
        }

        if (player.m_AB > 15) {
            player.m_AB = 15;
        }

    }

    private static final void _achcpV(h para1, p para2) {
        if (para2.m_OB < 2) {
            int tempIndex;

            switch (para2.m_QB) {
                case 1: {
                    if (para2.m_hS < 8) {
                        // Tables hold two entries per frame, hence the doubled index. This case
                        // accepts frames 0..7 of m_hS; cases 2 to 4 below accept frames 8..15.
                        para1.m_mI = para2.m_xI + m_bsar_I[para2.m_hS << 1] * -g.m_ear_I[para2.m_ES];
                        para1.m_nI = para2.m_yI + m_bsar_I[para2.m_hS << 1] * -g.m_aar_I[para2.m_ES];
                        para1.m_oI = para2.m_zI + (m_bsar_I[(para2.m_hS << 1) + 1] << 16) - g.m_gar_I[para2.m_OB];
                    }
                    break;
                }
                case 2: {
                    if ((tempIndex = para2.m_hS - 8) >= 0 && tempIndex <= 7) {
                        tempIndex <<= 1;
                        // The table offset is turned by m_ES, and a fixed sideways offset of -26
                        // units is added (-37 in case 4).
                        para1.m_mI = para2.m_xI + m_buar_I[tempIndex] * -g.m_ear_I[para2.m_ES] + -26 * g.m_aar_I[para2.m_ES];
                        para1.m_nI = para2.m_yI + m_buar_I[tempIndex] * -g.m_aar_I[para2.m_ES] + -26 * -g.m_ear_I[para2.m_ES];
                        para1.m_oI = para2.m_zI + (m_buar_I[tempIndex + 1] << 16) - g.m_gar_I[para2.m_OB];
                    }
                    break;
                }
                case 3: {
                    if ((tempIndex = para2.m_hS - 8) >= 0 && tempIndex <= 7) {
                        tempIndex <<= 1;
                        para1.m_mI = para2.m_xI + m_brar_I[tempIndex] * -g.m_ear_I[para2.m_ES] + -26 * g.m_aar_I[para2.m_ES];
                        para1.m_nI = para2.m_yI + m_brar_I[tempIndex] * -g.m_aar_I[para2.m_ES] + -26 * -g.m_ear_I[para2.m_ES];
                        para1.m_oI = para2.m_zI + (m_brar_I[tempIndex + 1] << 16) - g.m_gar_I[para2.m_OB];
                    }
                    break;
                }
                case 4: {
                    if ((tempIndex = para2.m_hS - 8) >= 0 && tempIndex <= 7) {
                        tempIndex <<= 1;
                        para1.m_mI = para2.m_xI + m_btar_I[tempIndex] * -g.m_ear_I[para2.m_ES] + -37 * g.m_aar_I[para2.m_ES];
                        para1.m_nI = para2.m_yI + m_btar_I[tempIndex] * -g.m_aar_I[para2.m_ES] + -37 * -g.m_ear_I[para2.m_ES];
                        // 11927552 is 182 << 16; the other fixed heights are 177, 180 and 173
                        // units, each shifted 16.
                        para1.m_oI = para2.m_zI + 11927552 - g.m_gar_I[para2.m_OB];
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            if (para2.m_OB == 2) {
                int tempIndex;

                switch (para2.m_QB) {
                    case 1: {
                        // This case uses m_hS - 10 with no range check, unlike the cases after it.
                        tempIndex = para2.m_hS - 10;
                        para1.m_mI = para2.m_xI + m_auar_B[tempIndex << 1] * -g.m_ear_I[para2.m_ES] + m_auar_B[(tempIndex << 1) + 1] * g.m_aar_I[para2.m_ES];
                        para1.m_nI = para2.m_yI + m_auar_B[tempIndex << 1] * -g.m_aar_I[para2.m_ES] + m_auar_B[(tempIndex << 1) + 1] * -g.m_ear_I[para2.m_ES];
                        para1.m_oI = para2.m_zI + 11599872 - g.m_gar_I[para2.m_OB];
                        break;
                    }
                    case 2: {
                        // Frames 20..40 are accepted, so the doubled index reaches 40 and the
                        // tables need 42 entries.
                        if ((tempIndex = para2.m_hS - 20) >= 0 && tempIndex <= 20) {
                            tempIndex <<= 1;
                            para1.m_mI = para2.m_xI + m_awar_B[tempIndex] * -g.m_ear_I[para2.m_ES] + m_awar_B[tempIndex + 1] * g.m_aar_I[para2.m_ES];
                            para1.m_nI = para2.m_yI + m_awar_B[tempIndex] * -g.m_aar_I[para2.m_ES] + m_awar_B[tempIndex + 1] * -g.m_ear_I[para2.m_ES];
                            para1.m_oI = para2.m_zI + 11796480 - g.m_gar_I[para2.m_OB];
                        }
                        break;
                    }
                    case 3: {
                        if ((tempIndex = para2.m_hS - 20) >= 0 && tempIndex <= 20) {
                            tempIndex <<= 1;
                            para1.m_mI = para2.m_xI + m_atar_B[tempIndex] * -g.m_ear_I[para2.m_ES] + m_atar_B[tempIndex + 1] * g.m_aar_I[para2.m_ES];
                            para1.m_nI = para2.m_yI + m_atar_B[tempIndex] * -g.m_aar_I[para2.m_ES] + m_atar_B[tempIndex + 1] * -g.m_ear_I[para2.m_ES];
                            para1.m_oI = para2.m_zI + 11337728 - g.m_gar_I[para2.m_OB];
                        }
                        break;
                    }
                    case 4: {
                        if ((tempIndex = para2.m_hS - 20) >= 0 && tempIndex <= 20) {
                            tempIndex <<= 1;
                            // After doubling, only frames 20..24 pass this test.
                            if (tempIndex < 10) {
                                para1.m_mI = para2.m_xI + m_avar_B[tempIndex] * -g.m_ear_I[para2.m_ES] + -26 * g.m_aar_I[para2.m_ES];
                                para1.m_nI = para2.m_yI + m_avar_B[tempIndex] * -g.m_aar_I[para2.m_ES] + -26 * -g.m_ear_I[para2.m_ES];
                                para1.m_oI = para2.m_zI + 11927552 - g.m_gar_I[para2.m_OB];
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

    static final void _TV() {
        if (m_aYB > 0) {
            m_aYB--;
            // m_DB counts up to 4 while m_aYB counts down. It is held at 0 on m_bZI 1 or 3 when
            // the matching m_ear_ar_B entry exists.
            if (++m_DB >= 4) {
                m_DB = 4;
            }

            if (m_bZI == 1 && m_ear_ar_B[5] != null) {
                m_DB = 0;
            }

            if (m_bZI == 3 && m_ear_ar_B[7] != null) {
                m_DB = 0;
            }
        }

    }

    public static final void _eIV(int level) {
        r.m_ahS = 0;
        m_adB = 0;
        v.m_wB = 0;
        v.m_gS = 0;
        v.m_VB = 5;
        v.m_MS = 0;
        v.m_rB = 0;
        v.m_KZ = false;
        m_bGB = 0;
        r.m_auI = 5;
        if (r.m_bck != null) {
            int count = r.m_bck.m_iar_B.length;
            for (int i = 0; i < count; i++) {
                r.m_bck.m_iar_B[i] = 0;
                r.m_bck.m_har_B[i] = 0;
            }
        }

        m_acB = -1;
        m_VB = -1;
        m_CB = 0;
        m_aB = 0;
        m_bB = 1;
        r.m_CB = 0;
        m_aDB = 0;
        r.m_anI = 0;
        m_anB = 50;
        m_aoB = 30;
        m_asB = 0;
        m_baB = 0;
        m_MS = 0;
        m_aEB = 0;
        r.m_azI = 0;
        m_aCS = 180;
        m_aFB = 0;
        // These are chained counts: m_aGI is the player count, m_bKI adds m_aJS, and m_bwI adds 15
        // more. For example, 4 players with m_aJS 10 give 4, 14 and 29. Each step is cast to
        // short.
        m_bwI = (short) ((m_bKI = (short) ((m_aGI = (short) m_mar_cp.length) + m_aJS)) + 15);
        // u._cV is skipped for level 0.
        if (level != 0) {
            u._cV();
        }

        m_aiZ = false;
        m_bMS = 0;
        m_bDS = 0;
        m_bVar_I = new int[3];
        m_aYB = 0;
        m_cbS = 255;
        m_abB = 0;
        m_fS = 0;
    }

    public static final void _fIV(int level) {
        r.m_aBB = 0;
        r.m_avZ = false;
        r.m_auI = 5;
        r.m_gZ = false;
        v.m_xZ = true;
        v.m_SB = 0;
        // Each array is dropped before the next stage loads, and the number passed to _cIV rises
        // from 10 to 101 as loading proceeds.
        m_kar_cc = null;
        v.m_qcr._cIV(10);
        m_jar_cj = null;
        v.m_qcr._cIV(20);
        m_mar_cp = null;
        v.m_qcr._cIV(40);
        m_har_cw = null;
        v.m_qcr._cIV(50);
        m_iar_ch = null;
        v.m_qcr._cIV(60);
        m_bVar_I = null;
        m_bLar_ar_I = (int[][]) null;
        m_bVar_I = new int[3];
        m_bvar_ar_I = new int[50][13];
        m_bLar_ar_I = new int[15][6];
        _EV();
        v.m_qcr._cIV(65);
        _bIV(level);
        v.m_qcr._cIV(70);
        // This relies on _bIV having filled m_mar_cp.
        m_mar_cp[0].m_GB = 1;
        _HV();
        _ajV();
        v.m_qcr._cIV(80);
        _DV();
        v.m_qcr._cIV(90);
        _iV();
        // The counters are reset only after _iV; _eIV reads m_mar_cp.length.
        _eIV(level);
        v.m_qcr._cIV(100);
        _aZZV(true, false);
        v.m_qcr._cIV(101);
        // The level is stored before the loop below reuses the parameter as its counter.
        r.m_acB = (byte) level;
        if (v.m_lZ) {
            // Only entries 1..6 are filled; entry 0 keeps its value.
            for (level = 1; level < 7; level++) {
                m_tar_B[level] = m_aqar_B[level];
                m_sar_B[level] = m_apar_B[level];
                m_bFar_B[level] = 1;
            }
        }

        if (m_GZ) {
            u._eV();
            if (!k.m_bZ) {
                r.m_bck.m_iar_B[1] = 1;
                k.m_tZ = false;
                r.m_avZ = true;
            }
        }

        v.m_xZ = false;
        r.m_fZ = false;
        v.m_pZ = false;
    }

    // data[8] packs the player index (bits 8-15) and a step shift (bits 0-7); data[11] packs the two angles.
    public static void _car_IV(int[] data) {
        p player = m_mar_cp[data[8] >> 8 & 0xff];
        player.m_DS = (short) (data[11] >> 16);
        player.m_ES = (short) data[11];
        // The player is moved to the position in data only for the q calls and is put back
        // afterwards. Only its angles keep the values the calls leave.
        int savedX = player.m_xI;
        int savedY = player.m_yI;
        int savedZ = player.m_zI;
        player.m_xI = data[0];
        player.m_yI = data[1];
        player.m_zI = data[2];
        q._acpIIIZ(player, player.m_JI, player.m_KI, 10);
        q._bcpIIIIZ(player, player.m_JI, player.m_KI, player.m_LI, 10);
        // The angles are written back in the same packing they were read in, with m_DS in the high
        // half and m_ES in the low half.
        data[11] = player.m_DS << 16 | player.m_ES;
        int shift = data[8] & 0xff;
        // The product is taken in long so the 16.16 multiply cannot overflow before the shift
        // back. The result is then scaled by 2^shift, so a shift of 2 gives four times the unit
        // step.
        data[3] = (int) ((long) -g.m_ear_I[player.m_ES] * -g.m_ear_I[player.m_DS] >> 16) << shift;
        data[4] = (int) ((long) -g.m_aar_I[player.m_ES] * -g.m_ear_I[player.m_DS] >> 16) << shift;
        data[5] = -g.m_aar_I[player.m_DS] << shift;
        data[0] += data[3];
        data[1] += data[4];
        data[2] += data[5];
        player.m_xI = savedX;
        player.m_yI = savedY;
        player.m_zI = savedZ;
    }

    static final void _UV() {
        // This advances 6 per call, so a full 360 cycle takes 60 calls. It stays in 0..359 only if
        // it starts there.
        if ((m_biS += 6) >= 360) {
            m_biS -= 360;
        }

    }

    static final void _bZZV(boolean saveProgress, boolean saveSettings) {
        if (saveSettings) {
            o.m_aar_B[0] = (byte) x.m_rI;
            o.m_aar_B[1] = (byte) (r.m_uZ ? 1 : 0);
            o.m_aar_B[2] = (byte) (r.m_LZ ? 0 : 1);
            o.m_aar_B[3] = (byte) (r.m_xZ ? 1 : 0);
            o.m_aar_B[11] = r.m_alB;
            o.m_aar_B[12] = (byte) (r.m_GZ ? 0 : 1);
            o.m_aar_B[13] = (byte) (r.m_FZ ? 0 : 1);
            if (r.m_apZ) {
                o.m_aar_B[15] = 1;
            } else {
                o.m_aar_B[15] = 0;
            }

            if (r.m_aAZ) {
                o.m_aar_B[16] = 1;
            } else {
                o.m_aar_B[16] = 0;
            }
        }

        // This byte is written on every call, whatever the flags, and capped at 15.
        o.m_aar_B[19] = (byte) r.m_afI;
        if (o.m_aar_B[19] > 15) {
            o.m_aar_B[19] = 15;
        }

        if (saveProgress) {
            o.m_aar_B[17] = r.m_acB;
            o.m_aar_B[18] = q.m_bB;
            o.m_aar_B[20] = r.m_BB;
            if (r.m_xZ) {
                o.m_aar_B[21] = 1;
            } else {
                o.m_aar_B[21] = 0;
            }

            int bit = 1;
            // each level has an 18-byte block starting at offset 22
            int offset = 22 + 18 * (r.m_acB - 1);
            o.m_aar_B[offset] = q.m_bB;
            offset++;
            o.m_aar_B[offset] = 0;

            int i;
            for (i = 0; i < 7; i++) {
                // Bit i is set when m_bFar_B[i] is non-zero. Entry 0 maps to bit 0 and entry 6 to
                // bit 6.
                o.m_aar_B[offset] = (byte) (o.m_aar_B[offset] | (m_bFar_B[i] == 0 ? 0 : bit));
                bit <<= 1;
            }

            offset++;

            for (i = 0; i < 7; i++) {
                o.m_aar_B[offset] = m_tar_B[i];
                offset++;
            }

            for (i = 0; i < 7; i++) {
                o.m_aar_B[offset] = m_sar_B[i];
                offset++;
            }

            o.m_aar_B[offset] = m_bGB;
            offset++;
            o.m_aar_B[offset] = (byte) m_bZI;

            for (i = 0; i < r.m_akar_S.length; i++) {
                // Each r.m_akar_S entry is stored big-endian as two bytes.
                o.m_aar_B[offset] = (byte) (r.m_akar_S[i] >> 8 & 0xff);
                o.m_aar_B[offset + 1] = (byte) r.m_akar_S[i];
                offset += 2;
            }
        }

        // The flag is set before o._bV runs.
        o.m_fZ = true;
        o._bV();
    }

    public static final void _VV() {
        // nextInt() & 0xf is already 0..15, so the abs has no effect and each call lowers m_bJB by
        // 16..31. Clamped results stay within byte range.
        if ((m_bJB += -Math.abs(m_azcRandom.nextInt() & 0xf) - 16) < -40) {
            m_bJB = -40;
        }

        if (m_bJB > 40) {
            m_bJB = 40;
        }

        byte direction = 1;
        // The direction is only ever positive when m_bZI is 4.
        if (m_bZI != 4 && (m_azcRandom.nextInt() & 1) == 0) {
            direction = -1;
        }

        // The step is 16..31 either way. The clamp to ±70 keeps it well inside byte range, since
        // at most 101 is reached before clamping.
        if ((m_bIB += direction * ((m_azcRandom.nextInt() & 0xf) + 16)) < -70) {
            m_bIB = -70;
        }

        if (m_bIB > 70) {
            m_bIB = 70;
        }

    }
}
