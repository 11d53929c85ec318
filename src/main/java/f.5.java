import java.util.Random;

import javax.microedition.lcdui.Canvas;

public class f extends Canvas implements Runnable
{
    static  int[][] m_dar_ar_I;
    static  byte[][] m_ear_ar_B;
    static  h[] m_iar_ch;
    static  j[] m_jar_cj;
    static  c[] m_kar_cc;
    static  s[] m_lar_cs;
    static  p[] m_mar_cp;
    static final int[] m_par_I;
    static  boolean m_GZ;
    static  short[][] m_Har_ar_S;
    static  boolean m_PZ;
    static  byte m_VB;
    static  short[] m_afar_S;
    static  int m_agI;
    static  short[] m_ahar_S;
    public static  Random m_azcRandom;
    static  short m_aUS;
    static  short m_bfS;
    static  short m_bDS;
    static  short m_bUS;
    static  short[][] m_caar_ar_S;
    
    /**
     * Returns the index of the last enabled sector whose test hit, or -1 if none did. Start and
     * end coordinates must fit in 16 signed bits, or the shift into 16.16 overflows.
     */
    static int _aar_Iar_ceII(final int[] state, final e[] points, final int unused) {
        final e start = points[0];
        final e end = points[1];
        final e hit = points[3];
        final h[] sectors = m_iar_ch;
        int hitIndex = -1;
        int firstResult = -1;
        // switch to 16.16 fixed point for the intersection tests
        start.m_jI <<= 16;
        start.m_kI <<= 16;
        start.m_lI <<= 16;
        end.m_jI <<= 16;
        end.m_kI <<= 16;
        end.m_lI <<= 16;
        hit.m_jI = end.m_jI;
        hit.m_kI = end.m_kI;
        hit.m_lI = end.m_lI;
        for (int i = 0; i < sectors.length; ++i) {
            final h sector = sectors[i];
            if (sector.m_uZ && sector.m_tB != 31) {
                if (firstResult == -1) {
                    firstResult = g._acececechI(hit, start, end, sector);
                    if (firstResult != -1) {
                        hitIndex = i;
                    }
                }
                else if (g._acececechI(hit, start, end, sector) != -1) {
                    hitIndex = i;
                }
            }
        }
        // end takes the hit point only when the first hit result is non-negative. hit itself is
        // left in 16.16.
        if (firstResult >= 0) {
            end.m_jI = hit.m_jI;
            end.m_kI = hit.m_kI;
            end.m_lI = hit.m_lI;
        }
        // The arithmetic shift floors, so 1.5 units (0x18000) comes back as 1 and -1.5 comes back
        // as -2.
        start.m_jI >>= 16;
        start.m_kI >>= 16;
        start.m_lI >>= 16;
        end.m_jI >>= 16;
        end.m_kI >>= 16;
        end.m_lI >>= 16;
        return hitIndex;
    }
    
    /**
     * Both points are shifted into 16.16 on entry, but they are shifted back only on the portal
     * path that returns true. On a false return they stay in 16.16, and the calls below get
     * fixed-point coordinates.
     */
    static boolean _aar_IceceZ(final int[] state, final e from, final e to) {
        from.m_jI <<= 16;
        from.m_kI <<= 16;
        from.m_lI <<= 16;
        to.m_jI <<= 16;
        to.m_kI <<= 16;
        to.m_lI <<= 16;
        // The result is stored in m_aUS before the test, so m_aUS holds -1 afterwards whenever no
        // portal was crossed.
        if ((m_aUS = (short)g._aIceceII(m_bfS, from, to, m_aUS)) != -1) {
            // crossed a portal: continue in the sector on its other side
            if (m_jar_cj[m_aUS].m_cS == m_bfS) {
                m_bfS = m_jar_cj[m_aUS].m_dS;
            }
            else {
                m_bfS = m_jar_cj[m_aUS].m_cS;
            }
            from.m_jI >>= 16;
            from.m_kI >>= 16;
            from.m_lI >>= 16;
            to.m_jI >>= 16;
            to.m_kI >>= 16;
            to.m_lI >>= 16;
            return true;
        }
        state[7] = m_bfS;
        if (g._aIceceI(m_bfS, from, to) != -1) {
            for (int i = 0; i < 4; ++i) {
                _bIIIIV(to.m_jI, to.m_kI, to.m_lI, m_bfS);
            }
            // This byte is 0 when the low byte of state[10] is 4, and 1 otherwise.
            _aIIIBSV(to.m_jI, to.m_kI, to.m_lI, (byte)(((state[10] & 0xFF) == 0x4) ? 0 : 1), m_bfS);
            if (state[9] == 1) {
                _aIIIBSV(to.m_jI, to.m_kI, to.m_lI, (byte)0, m_bfS);
                _aceSV(to, m_bfS);
            }
            --m_bDS;
            state[6] = 0;
        }
        return false;
    }
    
    /**
     * m_tS drops by one per call while m_lZ is set and stops at -600, where m_PZ is cleared once.
     */
    static void _dcpV(final p actor) {
        if (actor.m_lZ && actor.m_tS > -600) {
            --actor.m_tS;
            if (actor.m_tS <= -600) {
                actor.m_PZ = false;
            }
        }
    }
    
    static void _acpBBV(final p actor, final byte variant, final byte flags) {
        // Only the first call per actor has an effect, because m_lZ stays set. The low bit of
        // variant picks m_NB 7 or 8.
        if (!actor.m_lZ) {
            _aIIIIBV(actor.m_xI, actor.m_yI, actor.m_zI, actor.m_CS, (byte)0);
            actor.m_lZ = true;
            actor.m_NB = (byte)(7 + (variant & 0x1));
            if (actor.m_OB == 2) {
                actor.m_NB = 7;
            }
            actor.m_kB = 0;
            // Flag bit 0 sets m_tS to -120, which is below -30, so _acpZV runs fully and clears
            // m_PZ for types 0 to 2.
            if ((flags & 0x1) == 0x1) {
                actor.m_tS = -120;
                _acpZV(actor, true);
                return;
            }
            for (int i = 0; i < 4; ++i) {
                _aIIIIV(actor.m_xI, actor.m_yI, actor.m_zI, actor.m_CS);
            }
        }
    }
    
    static void _acpar_IceV(final p actor, final int[] hitInfo, final e hitPoint) {
        if (!u.m_cZ) {
            // Base damage is bits 8..15 of hitInfo[10]. It gains 5 when q.m_bB is 2 and the actor
            // is not type 0, otherwise 1..16; the mask already leaves 0..15, so Math.abs changes
            // nothing.
            int damage = hitInfo[10] >> 8 & 0xFF;
            if (q.m_bB == 2 && actor.m_OB != 0) {
                damage += 5;
            }
            else {
                damage += Math.abs(m_azcRandom.nextInt() & 0xF) + 1;
            }
            // Bits 8..15 of hitInfo[8] index m_mar_cp. 127 means no attacker entry, and it skips
            // every lookup below.
            final int attacker = hitInfo[8] >> 8 & 0xFF;
            if (attacker != 127) {
                if (!m_mar_cp[attacker].m_lZ) {
                    --m_mar_cp[attacker].m_vB;
                }
                // This quarter comes before the per-type scaling, so a type-0 actor with q.m_bB 0
                // ends up with about a sixteenth.
                if ((actor.m_oB == 0 && m_mar_cp[attacker].m_OB == 1 && m_mar_cp[attacker].m_MB < 3) || m_mar_cp[attacker].m_MB == actor.m_MB) {
                    ++m_mar_cp[attacker].m_vB;
                    damage >>= 2;
                }
                if (actor.m_OB == m_mar_cp[attacker].m_OB && actor.m_MB == m_mar_cp[attacker].m_MB) {
                    ++m_mar_cp[attacker].m_vB;
                }
            }
            // Only types 0, 1 and 2 reach the hit-height code. Type 3 handles its own death and
            // returns, and other types take no damage.
            switch (actor.m_OB) {
                case 0: {
                    r._qV();
                    if (v.m_lZ) {
                        return;
                    }
                    if (q.m_bB == 0) {
                        damage >>= 2;
                        break;
                    }
                    damage >>= 1;
                    break;
                }
                case 1:
                case 2:
                    break;
                // Damage is multiplied by 8 when the entry in m_nB has non-zero m_oB, and halved
                // otherwise. On death the linked entry is released and this actor becomes type 4
                // with the m_lar_cs[4] data.
                case 3: {
                    if (actor.m_nB != -1 && m_mar_cp[actor.m_nB].m_oB != 0) {
                        actor.m_tS -= damage << 3;
                    }
                    else {
                        actor.m_tS -= damage >> 1;
                    }
                    if (actor.m_tS <= 0) {
                        actor.m_lZ = true;
                        actor.m_PZ = true;
                        if (actor.m_nB != -1) {
                            final p rider = m_mar_cp[actor.m_nB];
                            rider.m_nB = -1;
                            rider.m_PZ = true;
                            rider.m_lZ = true;
                            rider.m_tS = 0;
                            rider.m_NB = 7;
                            rider.m_kB = 0;
                        }
                        _aIIIBSV(actor.m_xI, actor.m_yI, actor.m_zI, (byte)0, actor.m_CS);
                        actor.m_nB = -1;
                        actor.m_far_S = m_lar_cs[4].m_bar_S;
                        actor.m_ear_ar_S = m_lar_cs[4].m_aar_ar_S;
                        actor.m_war_ar_B = m_lar_cs[4].m_iar_ar_B;
                        actor.m_OB = 4;
                        actor.m_NB = 1;
                        actor.m_kB = -1;
                        actor.m_hS = 0;
                        return;
                    }
                    return;
                }
                default:
                    return;
            }
            // hit high above the actor's origin
            if (hitPoint.m_lI - actor.m_zI > 6225920) {
                if (actor.m_oB != 0) {
                    r._bIV(300);
                    actor.m_tS = -1;
                }
                else {
                    actor.m_tS -= damage << 1;
                }
                _aIIIIBV(hitPoint.m_jI, hitPoint.m_kI, hitPoint.m_lI, actor.m_CS, (byte)0);
                _aIIIIBV(hitPoint.m_jI, hitPoint.m_kI, hitPoint.m_lI, actor.m_CS, (byte)0);
            }
            else {
                actor.m_tS -= damage;
            }
            if (attacker == 0 && actor.m_MB > 2) {
                r._bIV(damage);
            }
            _aIIIIBV(hitPoint.m_jI, hitPoint.m_kI, hitPoint.m_lI, actor.m_CS, (byte)0);
            if (actor.m_tS <= 0) {
                actor.m_lZ = true;
                actor.m_NB = 7;
                // The hit offset is taken in whole units and dotted with m_Far_I. A negative
                // product puts the hit on the side opposite that vector.
                if (actor.m_OB == 1 && (hitPoint.m_jI - actor.m_xI >> 16) * actor.m_Far_I[0] + (hitPoint.m_kI - actor.m_yI >> 16) * actor.m_Far_I[1] < 0) {
                    actor.m_NB = 8;
                }
                if (actor.m_OB == 2) {
                    actor.m_NB = 6;
                }
                actor.m_kB = 0;
                // A hitInfo[10] of 20 skips _acpZV, which does nothing anyway unless m_tS is below
                // -30.
                if (hitInfo[10] != 20) {
                    _acpZV(actor, true);
                }
                _bcpV(actor);
                if (actor.m_oB == 0) {
                    m_VB = -1;
                    v.m_EB = 2;
                }
            }
            else {
                // retarget towards the attacker if it is an enemy and at least as close as the current target
                if (attacker != 127 && actor.m_oB != 0) {
                    if (actor.m_mB == -1) {
                        if (actor.m_MB != m_mar_cp[attacker].m_MB) {
                            actor.m_aB = 2;
                            actor.m_mB = (byte)attacker;
                            actor.m_dB = 30;
                        }
                    }
                    else if (actor.m_MB != m_mar_cp[attacker].m_MB) {
                        if (Math.abs(m_mar_cp[attacker].m_xI - actor.m_xI) + Math.abs(m_mar_cp[attacker].m_yI - actor.m_yI) <= Math.abs(m_mar_cp[actor.m_mB].m_xI - actor.m_xI) + Math.abs(m_mar_cp[actor.m_mB].m_yI - actor.m_yI)) {
                            actor.m_aB = 2;
                            actor.m_mB = (byte)attacker;
                            actor.m_dB = 30;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Acts only for types 0 to 2 once m_tS is below -30. 4194304 is 64 << 16 and 8388608 is 128 <<
     * 16, so those spawns sit 64 and 128 units below z.
     */
    static void _acpZV(final p actor, final boolean withExtra) {
        switch (actor.m_OB) {
            case 0:
            case 1:
            case 2: {
                if (actor.m_tS < -30) {
                    actor.m_PZ = false;
                    for (int i = 0; i < 8; ++i) {
                        _aIIIIBV(actor.m_xI, actor.m_yI, actor.m_zI, actor.m_CS, (byte)(10 + actor.m_MB));
                    }
                    for (int k = 0; k < 7; ++k) {
                        _aIIIIBV(actor.m_xI, actor.m_yI, actor.m_zI, actor.m_CS, (byte)0);
                    }
                    _aIIIBSV(actor.m_xI, actor.m_yI, actor.m_zI - 4194304, (byte)10, actor.m_CS);
                    _aIIIBSV(actor.m_xI, actor.m_yI, actor.m_zI, (byte)10, actor.m_CS);
                    if (withExtra) {
                        _aIIIIBV(actor.m_xI, actor.m_yI, actor.m_zI - 8388608, actor.m_CS, (byte)2);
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
    
    static final void _AV() {
        if (m_afar_S != null) {
            p player = m_mar_cp[0];
            // entries are triples: sector index, step counter, direction
            for (int i = 0; i < m_afar_S.length; i += 3) {
                if (m_afar_S[i + 2] != 0) {
                    final h sector = m_iar_ch[m_afar_S[i]];
                    if (m_GZ) {
                        player = m_mar_cp[m_bUS - 1];
                    }
                    // The actor must be strictly inside a square of half-size m_fI around (m_mI,
                    // m_nI) and within 400 units vertically (26214400 is 400 << 16).
                    if (sector.m_mI - sector.m_fI < player.m_xI && sector.m_mI + sector.m_fI > player.m_xI && sector.m_nI - sector.m_fI < player.m_yI && sector.m_nI + sector.m_fI > player.m_yI && Math.abs(player.m_zI - sector.m_oI) <= 26214400) {
                        if (m_afar_S[i + 2] < 0) {
                            // Each call moves the sector 10 units (655360 is 10 << 16). Lowering
                            // continues until g._achB returns 2, then the height snaps to the
                            // m_kar_cc value and direction and counter are cleared.
                            sector.m_oI -= 655360;
                            if (g._achB(sector) == 2) {
                                sector.m_oI = m_kar_cc[sector.m_rS].m_kI;
                                m_afar_S[i + 2] = 0;
                                m_afar_S[i + 1] = 0;
                            }
                        }
                        else if (m_afar_S[i + 1] < 2) {
                            sector.m_oI += 655360;
                            if (g._achB(sector) == 1) {
                                m_afar_S[i + 1]++;
                                if (m_afar_S[i + 1] >= 2) {
                                    m_afar_S[i + 1] = 2;
                                    sector.m_oI = m_kar_cc[sector.m_rS].m_kI;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    public static final void _BV() {
        final int length = m_agI * 3;
        final p player = m_mar_cp[0];
        final short[] lights = m_ahar_S;
        final int px = m_mar_cp[0].m_xI >> 16;
        final int py = m_mar_cp[0].m_yI >> 16;
        final int pz = m_mar_cp[0].m_zI >> 16;
        if (!m_PZ) {
            player.m_uS = 0;
            for (int i = 0; i < length; i += 3) {
                int dx = px - lights[i];
                final int dy = py - lights[i + 1];
                final int dz = pz - lights[i + 2];
                // 65536 * d² >> 30 equals d² >> 14. A light 128 units away costs 1 and adds 254,
                // and from about 2044 units on it adds nothing.
                dx = (int)(65536L * (dx * dx + dy * dy + dz * dz) >> 30);
                if (dx > 255) {
                    dx = 255;
                }
                player.m_uS += 255 - dx;
                if (player.m_uS > 255) {
                    player.m_uS = 255;
                    break;
                }
                // This floor is applied after every light, so a running total under 20 jumps to 30
                // before the next light is added.
                if (player.m_uS < 20) {
                    player.m_uS = 30;
                }
            }
            if (player.m_uS < 0) {
                player.m_uS = 0;
            }
            if (r.m_acB == 4) {
                int dx = px - (m_iar_ch[0].m_mI >> 16);
                int dy = py - (m_iar_ch[0].m_nI >> 16);
                // With a shift of 28 this is d² >> 12, so the two sector centres stop adding light
                // at about 1022 units, half the range of the lights above.
                dx = (int)(65536L * (dx * dx + dy * dy) >> 28);
                if (dx > 255) {
                    dx = 255;
                }
                player.m_uS += 255 - dx;
                if (player.m_uS > 255) {
                    player.m_uS = 255;
                }
                if (player.m_uS < 20) {
                    player.m_uS = 20;
                }
                dx = px - (m_iar_ch[13].m_mI >> 16);
                dy = py - (m_iar_ch[13].m_nI >> 16);
                dx = (int)(65536L * (dx * dx + dy * dy) >> 28);
                if (dx > 255) {
                    dx = 255;
                }
                player.m_uS += 255 - dx;
                if (player.m_uS > 255) {
                    player.m_uS = 255;
                }
                if (player.m_uS < 20) {
                    player.m_uS = 30;
                }
            }
        }
        else {
            player.m_uS = 255;
        }
    }
    
    public static final void _CV() {
        m_ear_ar_B = new byte[12][];
        m_dar_ar_I = new int[12][];
        m_caar_ar_S = new short[36][3];
        for (int i = 1; i < 12; ++i) {
            // Only slots 1 to 11 are loaded. Slot 0, and any resource that comes back null, stays
            // null with a zero m_caar_ar_S row, and rows 12 to 35 are never filled here.
            final byte[] data = o.m_gco._bcStringIar_B(o._aar_IcString(m_par_I) + i, -1);
            if (data != null) {
                m_dar_ar_I[i] = _bar_Bar_I(data);
                m_ear_ar_B[i] = _aar_BZIIIIar_B(data, false, 0, 0, 0, 0);
                m_caar_ar_S[i][0] = (short)_aar_BBI(data, (byte)0);
                m_caar_ar_S[i][1] = (short)_aar_BBI(data, (byte)1);
                m_caar_ar_S[i][2] = (short)_aar_BBI(data, (byte)2);
            }
        }
    }
    
    /**
     * Byte 3 equal to 1 means 4-byte entries with an opacity byte, byte 5 is the unsigned entry
     * count, and entries start at byte 6. Without opacity, colours come out as 0x00RRGGBB.
     */
    public static final int[] _bar_Bar_I(final byte[] data) {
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
                    // Any non-zero opacity gives full alpha, so bytes 01 10 20 30 become
                    // 0xFF102030.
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
    
    /**
     * Pixel data starts 6 bytes after the last palette byte, which is at 5 + count * 3, or 5 +
     * count * 4 with opacity. Four of those bytes hold two 16-bit sizes and the fifth is skipped.
     */
    public static final byte[] _aar_BZIIIIar_B(final byte[] array, final boolean clip, int x, final int y, final int width, final int height) {
        boolean compressed = false;
        final boolean hasAlpha = array[3] == 1;
        if (array[4] == 1) {
            compressed = true;
        }
        int n5 = array[5];
        if (n5 < 0) {
            n5 += 256;
        }
        int n6;
        if (hasAlpha) {
            n6 = 5 + (n5 << 2);
        }
        else {
            n6 = 5 + n5 * 3;
        }
        byte[] array2;
        // x is overwritten with the second size. Uncompressed data is size1 * size2 bytes, and
        // compressed data is everything to the end of the array.
        if (!clip) {
            ++n6;
            final int n7 = array[n6] << 8;
            ++n6;
            int n8 = n7 | array[n6];
            ++n6;
            final int n9 = array[n6] << 8;
            ++n6;
            x = (n9 | array[n6]);
            if (n8 < 0) {
                n8 += 256;
            }
            if (x < 0) {
                x += 256;
            }
            ++n6;
            if (!compressed) {
                n8 *= x;
                array2 = new byte[n8];
                for (int i = 0; i < n8; ++i) {
                    ++n6;
                    array2[i] = array[n6];
                }
            }
            else {
                ++n6;
                n8 = array.length - n6;
                array2 = new byte[n8];
                for (int k = 0; k < n8; ++k) {
                    array2[k] = array[n6++];
                }
            }
        }
        else {
            // Clipping uses the first size as the row stride and copies width * height bytes from
            // column x, row y. It reads the bytes as stored, whatever byte 4 says.
            int n10 = 0;
            ++n6;
            final int n11 = array[n6] << 8;
            ++n6;
            n5 = (n11 | array[n6]);
            ++n6;
            ++n6;
            if (n5 < 0) {
                n5 += 256;
            }
            array2 = new byte[width * height];
            n6 += y * n5 + x;
            ++n6;
            ++n6;
            // copy a width x height rectangle, row by row
            for (int k = 0; k < height; ++k) {
                final int rowStart = k * n5 + n6;
                for (int l = 0; l < width; ++l) {
                    array2[n10] = array[rowStart + l];
                    ++n10;
                }
            }
        }
        return array2;
    }
    
    private static final int _aiI() {
        final byte[] array = o.m_gco._bcStringIar_B("cu", -1);
        // Records are 6 bytes, each read as unsigned 0..255. Trailing bytes short of a full record
        // are ignored.
        final int n = array.length / 6;
        final short n2 = (short)n;
        m_Har_ar_S = new short[n][6];
        for (int i = 0; i < n; ++i) {
            final int n3 = i * 6;
            for (int k = 0; k < 6; ++k) {
                m_Har_ar_S[i][k] = (short)array[n3 + k];
                if (m_Har_ar_S[i][k] < 0) {
                    m_Har_ar_S[i][k] = (short)(m_Har_ar_S[i][k] + 256);
                }
            }
        }
        return n2;
    }
}
