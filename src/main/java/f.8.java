import javax.microedition.lcdui.Canvas;

public class f extends Canvas implements Runnable {

    static int      m_bgI;
    static int      m_bpI;
    static int[]    m_bqar_I;
    static boolean  m_bWZ;
    static s[]      m_lar_cs;
    static byte     m_aB;
    static byte     m_bB;
    static byte     m_cB;
    static p[]  m_mar_cp;
    static byte     m_aNar_B[];
    static byte     m_aWar_B[];
    static byte     m_zar_B[];
    static byte     m_CB;
    static short[]  m_afar_S;
    static final short[] m_akar_S;
    static boolean[] m_alar_Z;
    static boolean[] m_amar_Z;
    static boolean  m_GZ;
    static e[]  m_Rar_ce;

    private static final void _akV()
    {
        m_mar_cp[0].m_GB = 1;
        m_lar_cs = new s[5];
        for(int unitIndex = 0; unitIndex < 5; unitIndex++)
        {
            if(m_amar_Z[unitIndex])
            {
                byte[] data = o.m_gco._bcStringIar_B("un" + unitIndex, -1);
                // pos points at the second byte of the 16-bit value last read
                int pos = 0;
                byte signX = 1;
                byte signY = 1;
                m_lar_cs[unitIndex] = new s();
                s unit = m_lar_cs[unitIndex];
                // The header is ten 16-bit values: six scaled by 65536, then the vertex, face, UV
                // and frame counts. The sections after it must be read in exactly this order,
                // because pos only moves forward.
                pos++;
                unit.m_cI = g._bIII(data[pos - 1], data[pos]) << 16;
                pos++;
                pos++;
                unit.m_dI = g._bIII(data[pos - 1], data[pos]) << 16;
                pos++;
                pos++;
                unit.m_eI = g._bIII(data[pos - 1], data[pos]) << 16;
                pos++;
                pos++;
                unit.m_fI = g._bIII(data[pos - 1], data[pos]) << 16;
                pos++;
                pos++;
                unit.m_gI = g._bIII(data[pos - 1], data[pos]) << 16;
                pos++;
                pos++;
                unit.m_hI = g._bIII(data[pos - 1], data[pos]) << 16;
                pos++;
                pos++;
                int vertexCount = g._bIII(data[pos - 1], data[pos]);
                pos++;
                pos++;
                int faceCount = g._bIII(data[pos - 1], data[pos]);
                pos++;
                pos++;
                int uvCount = g._bIII(data[pos - 1], data[pos]);
                pos++;
                pos++;
                int frameCount = g._bIII(data[pos - 1], data[pos]);
                unit.m_aar_ar_S = new short[frameCount][];
                unit.m_iar_ar_B = new byte[frameCount][];
                unit.m_jI = vertexCount;
                unit.m_kI = faceCount;
                for(int frame = 0; frame < frameCount; ++frame)
                {
                    unit.m_iar_ar_B[frame] = new byte[faceCount * 3];
                    // This leaves room for 13 vertices beyond those loaded; only the first
                    // vertexCount*3 entries are filled from the file.
                    unit.m_aar_ar_S[frame] = new short[(vertexCount + 13) * 3];
                }

                // Each face record takes 16 shorts: 0-2 are vertex offsets, 3-8 are three UV pairs
                // and 9 is a per-face value. Slots 10-15 are not written here, and the 22 extra
                // records beyond faceCount stay zero.
                unit.m_bar_S = new short[(faceCount + 22) << 4];
                // Each UV entry holds two coordinates.
                uvCount <<= 1;
                short[] uvs = new short[uvCount];
                // Units 0 to 2 are mirrored: vertex x and y and the first two per-face bytes are
                // negated, while z and the third byte keep their sign.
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
                        unit.m_aar_ar_S[outer][inner * 3] = (short)(signX * g._bIII(data[pos - 1], data[pos]));
                        pos++;
                        pos++;
                        unit.m_aar_ar_S[outer][inner * 3 + 1] = (short)(signY * g._bIII(data[pos - 1], data[pos]));
                        pos++;
                        pos++;
                        unit.m_aar_ar_S[outer][inner * 3 + 2] = (short)g._bIII(data[pos - 1], data[pos]);
                    }
                }

                int limit = faceCount << 4;

                // vertex indices of each face, 16 entries per face
                for(outer = 0; outer < limit; outer += 16)
                {
                    pos++;
                    pos++;
                    // Vertex indices are stored multiplied by 3 so they point straight at the x of
                    // an xyz triple in m_aar_ar_S. An index above 10922 no longer fits in a short.
                    unit.m_bar_S[outer] = (short)(g._bIII(data[pos - 1], data[pos]) * 3);
                    pos++;
                    pos++;
                    unit.m_bar_S[outer + 1] = (short)(g._bIII(data[pos - 1], data[pos]) * 3);
                    pos++;
                    pos++;
                    unit.m_bar_S[outer + 2] = (short)(g._bIII(data[pos - 1], data[pos]) * 3);
                }

                limit = faceCount * 3;

                // single-byte values, three per face and frame
                for(outer = 0; outer < frameCount; ++outer)
                {
                    for(inner = 0; inner < limit; inner += 3)
                    {
                        pos++;
                        unit.m_iar_ar_B[outer][inner] = (byte)(signX * data[pos]);
                        pos++;
                        unit.m_iar_ar_B[outer][inner + 1] = (byte)(signY * data[pos]);
                        pos++;
                        unit.m_iar_ar_B[outer][inner + 2] = data[pos];
                    }
                }

                // The UV table must be filled before the face UV indices below look it up.
                for(outer = 0; outer < uvCount; outer += 2)
                {
                    pos++;
                    pos++;
                    // This maps a value in thousandths to a 0..128 range, truncating. For example,
                    // 500 gives 64 and 999 gives 127.
                    uvs[outer] = (short)(128L * (long)g._bIII(data[pos - 1], data[pos]) / 1000L);
                    pos++;
                    pos++;
                    uvs[outer + 1] = (short)(128L * (long)g._bIII(data[pos - 1], data[pos]) / 1000L);
                }

                limit = faceCount << 4;

                for(outer = 0; outer < limit; outer += 16)
                {
                    pos++;
                    pos++;
                    // Each face stores one UV index per corner. The same 16-bit value is read
                    // twice without advancing pos, giving the u entry at index*2 and the v entry
                    // at index*2+1.
                    unit.m_bar_S[outer + 3] = uvs[g._bIII(data[pos - 1], data[pos]) << 1];
                    unit.m_bar_S[outer + 4] = uvs[(g._bIII(data[pos - 1], data[pos]) << 1) + 1];
                    pos++;
                    pos++;
                    unit.m_bar_S[outer + 5] = uvs[g._bIII(data[pos - 1], data[pos]) << 1];
                    unit.m_bar_S[outer + 6] = uvs[(g._bIII(data[pos - 1], data[pos]) << 1) + 1];
                    pos++;
                    pos++;
                    unit.m_bar_S[outer + 7] = uvs[g._bIII(data[pos - 1], data[pos]) << 1];
                    unit.m_bar_S[outer + 8] = uvs[(g._bIII(data[pos - 1], data[pos]) << 1) + 1];
                }

                for(outer = 0; outer < limit; outer += 16)
                {
                    pos++;
                    pos++;
                    // The value is cast to byte before it indexes m_alar_Z, so it must lie in
                    // 0..127 and below m_alar_Z.length, or the lookup throws.
                    unit.m_bar_S[outer + 9] = (byte)g._bIII(data[pos - 1], data[pos]);
                    m_alar_Z[unit.m_bar_S[outer + 9]] = true;
                }
            }
        }

        // This runs once after all five slots are processed. Slots whose m_amar_Z flag is false
        // stay null in m_lar_cs.
        _DV();
    }

    /**
     * This writes the pair (e, a) from the g tables at m_bpI into m_bar_I of entry 0, or of entry
     * m_nB when entry 0's m_nB is not -1. _KV, _LV and _MV write the same pair turned by further
     * quarter steps: (a, -e), (-a, e) and (-e, -a).
     */
    static final void _JV()
    {
        if(m_mar_cp[0].m_nB == -1)
        {
            m_mar_cp[0].m_bar_I[0] = g.m_ear_I[m_bpI];
            m_mar_cp[0].m_bar_I[1] = g.m_aar_I[m_bpI];
        }
        else
        {
            m_mar_cp[m_mar_cp[0].m_nB].m_bar_I[0] = g.m_ear_I[m_bpI];
            m_mar_cp[m_mar_cp[0].m_nB].m_bar_I[1] = g.m_aar_I[m_bpI];
        }

        m_bWZ = true;
    }

    static final void _KV()
    {
        if(m_mar_cp[0].m_nB == -1)
        {
            m_mar_cp[0].m_bar_I[0] = g.m_aar_I[m_bpI];
            m_mar_cp[0].m_bar_I[1] = -g.m_ear_I[m_bpI];
        }
        else
        {
            m_mar_cp[m_mar_cp[0].m_nB].m_bar_I[0] = g.m_aar_I[m_bpI];
            m_mar_cp[m_mar_cp[0].m_nB].m_bar_I[1] = -g.m_ear_I[m_bpI];
        }

        m_bWZ = true;
    }

    static final void _LV()
    {
        if(m_mar_cp[0].m_nB == -1)
        {
            m_mar_cp[0].m_bar_I[0] = -g.m_aar_I[m_bpI];
            m_mar_cp[0].m_bar_I[1] = g.m_ear_I[m_bpI];
        }
        else
        {
            m_mar_cp[m_mar_cp[0].m_nB].m_bar_I[0] = -g.m_aar_I[m_bpI];
            m_mar_cp[m_mar_cp[0].m_nB].m_bar_I[1] = g.m_ear_I[m_bpI];
        }

        m_bWZ = true;
    }

    static final void _MV()
    {
        if(m_mar_cp[0].m_nB == -1)
        {
            m_mar_cp[0].m_bar_I[0] = -g.m_ear_I[m_bpI];
            m_mar_cp[0].m_bar_I[1] = -g.m_aar_I[m_bpI];
        }
        else
        {
            m_mar_cp[m_mar_cp[0].m_nB].m_bar_I[0] = -g.m_ear_I[m_bpI];
            m_mar_cp[m_mar_cp[0].m_nB].m_bar_I[1] = -g.m_aar_I[m_bpI];
        }

        m_bWZ = true;
    }

    /**
     * Proximity uses Manhattan distance in 16.16 fixed point, where 19660800 is 300 << 16. m_CB is
     * reset to 0 first and each later match overwrites it, so within a case the last matching
     * check wins. A return skips the checks after it.
     */
    static final void _NV()
    {
        if(!m_GZ || k.m_bZ)
        {
            p player = m_mar_cp[0];
            m_CB = 0;
            switch(r.m_acB)
            {
                case 2:
                    if(m_aNar_B[9] == 10)
                    {
                        // The clamp runs before the distance test, so the test sees the clamped
                        // position; 304742400 is 4650 << 16.
                        if(player.m_CS == 8 && player.m_xI < 304742400)
                        {
                            player.m_xI = 304742400;
                        }

                        if(Math.abs(player.m_xI - 284819456) + Math.abs(player.m_yI - 110755840) < 19660800)
                        {
                            m_CB = 9;
                        }
                    }

                    if(m_aNar_B[32] == 10)
                    {
                        if(player.m_CS == 31 && player.m_xI < -285081600)
                        {
                            player.m_xI = -285081600;
                        }

                        if(Math.abs(player.m_xI + 281280512) + Math.abs(player.m_yI - 235274240) < 19660800)
                        {
                            m_CB = 32;
                        }
                    }
                    break;
                case 3:
                    // While m_afar_S[2] is 0, this returns before the m_aNar_B[39] branch is
                    // reached.
                    if(m_afar_S[2] == 0)
                    {
                        if(Math.abs(player.m_xI + 274595840) + Math.abs(player.m_yI - 117964800) < 19660800)
                        {
                            m_CB = 1;
                        }
                        return;
                    }

                    if(m_aNar_B[39] == 10)
                    {
                        if(player.m_xI > 6553600)
                        {
                            player.m_xI = 6553600;
                        }

                        if(Math.abs(player.m_xI + 274595840) + Math.abs(player.m_yI + 9961472) < 19660800)
                        {
                            m_CB = 39;
                        }
                        return;
                    }
                    break;
                case 4:
                    if(m_aNar_B[15] == 10)
                    {
                        if(player.m_CS == 13 && player.m_yI > -134348800)
                        {
                            player.m_yI = -134348800;
                        }

                        if(Math.abs(player.m_xI - 88473600) + Math.abs(player.m_yI - 38666240) < 19660800)
                        {
                            m_CB = 15;
                        }
                    }

                    if(m_aNar_B[30] == 10)
                    {
                        if(player.m_CS == 29 && player.m_yI < 108134400)
                        {
                            player.m_yI = 108134400;
                        }

                        if(Math.abs(player.m_xI) + Math.abs(player.m_yI - 108134400) < 19660800)
                        {
                            m_CB = 30;
                        }
                        return;
                    }

                    if(m_afar_S[2] == 0)
                    {
                        if(Math.abs(player.m_xI - 4390912) + Math.abs(player.m_yI - 655360) < 19660800)
                        {
                            m_CB = -1;
                        }
                        return;
                    }
                    break;
                case 5:
                    if(m_aNar_B[18] == 10)
                    {
                        if((player.m_CS == 13 || player.m_CS == 23) && player.m_xI > 68812800)
                        {
                            player.m_xI = 68812800;
                        }

                        if(Math.abs(player.m_xI + 16384000) + Math.abs(player.m_yI - 59441152) + Math.abs(player.m_zI - 46923776) < 19660800)
                        {
                            m_CB = 18;
                        }
                        return;
                    }
                    break;
                case 6:
                    if(m_afar_S[2] == 0)
                    {
                        if(Math.abs(player.m_xI - 78643200) + Math.abs(player.m_yI - 274595840) + Math.abs(player.m_zI - 65536000) < 19660800)
                        {
                            m_CB = -1;
                        }
                        return;
                    }
                    break;
                case 8:
                    if(m_afar_S[2] == 0)
                    {
                        if(Math.abs(player.m_xI - 39321600) + Math.abs(player.m_yI + 472514560) < 19660800)
                        {
                            m_CB = -1;
                        }
                        return;
                    }
                    break;
                case 9:
                    if(m_afar_S[2] == 0)
                    {
                        if(Math.abs(player.m_xI - 77987840) + Math.abs(player.m_yI + 373555200) < 19660800)
                        {
                            m_CB = -1;
                        }
                    }

                    if(m_aNar_B[44] == 10)
                    {
                        if(player.m_CS == 45 && player.m_yI < -522649600)
                        {
                            player.m_yI = -522649600;
                        }

                        if(Math.abs(player.m_xI + 9240576) + Math.abs(player.m_yI + 530186240) < 19660800)
                        {
                            m_CB = 44;
                        }
                    }

                    if(m_cB != 0)
                    {
                        if(Math.abs(player.m_xI + 29818880) + Math.abs(player.m_yI + 294256640) < 19660800)
                        {
                            m_CB = 100;
                        }
                        return;
                    }
                    break;
                case 10:
                    if(m_afar_S[2] == 0)
                    {
                        if(Math.abs(player.m_xI) + Math.abs(player.m_yI - 77660160) < 19660800)
                        {
                            m_CB = -1;
                        }
                    }

                    if(m_afar_S[5] == 0)
                    {
                        if(Math.abs(player.m_xI - 176291840) + Math.abs(player.m_yI + 265420800) < 19660800)
                        {
                            m_CB = -2;
                        }
                    }

                    if(m_afar_S[8] == 0)
                    {
                        if(Math.abs(player.m_xI + 176291840) + Math.abs(player.m_yI + 265420800) < 19660800)
                        {
                            m_CB = -3;
                        }
                    }

                    if(m_aNar_B[42] == 10)
                    {
                        if(player.m_CS == 41 && player.m_xI < -104857600)
                        {
                            player.m_xI = -104857600;
                        }

                        if(Math.abs(player.m_xI + 28835840) + Math.abs(player.m_yI - 933888000) < 19660800)
                        {
                            m_CB = 42;
                        }
                    }

                    if(m_aNar_B[45] == 10)
                    {
                        if(player.m_CS == 41 && player.m_yI > 792985600)
                        {
                            player.m_yI = 792985600;
                        }

                        if(Math.abs(player.m_xI - 206438400) + Math.abs(player.m_yI - 737280000) < 19660800)
                        {
                            m_CB = 45;
                        }
                        return;
                    }
                    break;
                case 11:
                    // m_afar_S is read with stride 3 at offset 2. m_akar_S holds whole-unit x, y,
                    // z triples that are shifted to 16.16 here. A match gives a code from -1 to
                    // -11.
                    for(int idx = 0; idx < 11; ++idx)
                    {
                        if(m_afar_S[2 + idx * 3] == 0 || m_afar_S[2 + idx * 3] == -1)
                        {
                            if(Math.abs(player.m_xI - (m_akar_S[idx * 3] << 16)) + Math.abs(player.m_yI - (m_akar_S[idx * 3 + 1] << 16)) + Math.abs(player.m_zI - (m_akar_S[idx * 3 + 2] << 16)) < 19660800)
                            {
                                m_CB = (byte)(-(idx + 1));
                            }
                        }
                    }

                    // This second pass runs only when nothing matched above. For idx 5..9 it reads
                    // triples 10..14 of m_akar_S (offset 15 plus idx*3), so m_akar_S needs at
                    // least 45 entries and m_afar_S at least 33.
                    if(m_CB == 0)
                    {
                        for(int idx = 5; idx < 10; ++idx)
                        {
                            if(m_afar_S[2 + idx * 3] == 0 || m_afar_S[2 + idx * 3] == 1)
                            {
                                if(Math.abs(player.m_xI - (m_akar_S[idx * 3 + 15] << 16)) + Math.abs(player.m_yI - (m_akar_S[idx * 3 + 1 + 15] << 16)) + Math.abs(player.m_zI - (m_akar_S[idx * 3 + 2 + 15] << 16)) < 19660800)
                                {
                                    m_CB = (byte)idx;
                                }
                            }
                        }
                    }

                    if(m_aNar_B[65] == 10)
                    {
                        if(player.m_CS == 39 && player.m_xI > 128450560)
                        {
                            player.m_xI = 128450560;
                        }
                    }

                    // Bits 0 and 1 of m_cB each disable one point. If both bits are clear and both
                    // points are in range, 65 wins because it is checked last.
                    if((m_cB & 1) == 0)
                    {
                        if(Math.abs(player.m_xI - 30277632) + Math.abs(player.m_yI + 18612224) + Math.abs(player.m_zI - 660471808) < 19660800)
                        {
                            m_CB = 64;
                        }
                    }

                    if((m_cB & 2) == 0)
                    {
                        if(Math.abs(player.m_xI + 29294592) + Math.abs(player.m_yI + 39714816) + Math.abs(player.m_zI - 660471808) < 19660800)
                        {
                            m_CB = 65;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * This returns value + 255 - min((dx*dx + dy*dy) >> 12, 255), capped at 255 but not floored.
     * For example, dx=512 and dy=0 give 262144 >> 12 = 64, so a value of 0 becomes 191. From a
     * distance of 1024 onward, value comes back unchanged up to the cap.
     */
    static final int _aIIII(int dx, int dy, int value) {
        // The sum dx*dx + dy*dy is formed in int before widening, so dx and dy must each stay
        // within 32767 for it to fit. Multiplying by 65536 and then shifting right 28 amounts to a
        // shift right of 12.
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
     * This is the same falloff as _aIIII, measured from the centroid of a face. The offsets are
     * vertex index * 3 as stored in m_bar_S, with x at the offset and y one after. source's m_mI
     * and m_nI are shifted down 16 bits to whole units, and the centroid is truncated by integer
     * division.
     */
    static final int _aar_Sar_SIIchI(short[] coords, short[] indices, int offset, int value, h source) {
        int dx = (source.m_mI >> 16) - ((coords[indices[offset]] + coords[indices[offset + 1]] + coords[indices[offset + 2]]) / 3);
        int dy = (source.m_nI >> 16) - ((coords[indices[offset] + 1] + coords[indices[offset + 1] + 1] + coords[indices[offset + 2] + 1]) / 3);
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

    static final boolean _OZ()
    {
        // From 12 upward nothing is stored; the flags are set and true is returned.
        if(r.m_acB >= 12)
        {
            v.m_EB = 29;
            v.m_pZ = true;
            r.m_fZ = true;
            return true;
        }

        // r.m_acB must be at least 1 here, since it indexes r.m_akar_S one below itself.
        r.m_akar_S[r.m_acB - 1] = r.m_ahS;
        // 6 and 7 continue at 8
        if(++r.m_acB == 6 || r.m_acB == 7)
        {
            r.m_acB = 8;
        }

        _bZZV(true, false);
        // r.m_afI only rises, so it keeps the highest value reached.
        if(r.m_afI < r.m_acB)
        {
            r.m_afI = r.m_acB;
        }

        // These flags stay set across _jV, _cIV and v._dV and are cleared only afterwards, leaving
        // v.m_EB at 2.
        v.m_pZ = true;
        r.m_fZ = true;
        v.m_xZ = true;
        v.m_SB = 0;
        _jV();
        v.m_SB = 0;
        _cIV(r.m_acB);
        v._dV();
        v.m_EB = 2;
        v.m_xZ = false;
        v.m_pZ = false;
        r.m_fZ = false;
        return false;
    }

    static final boolean _PZ()
    {
        boolean result = false;

        // For 6 and 7, the advance also needs m_bqar_I to be within Manhattan distance 32768000
        // (500 << 16) of a fixed point, and false is returned even when _OZ ran. Otherwise _OZ
        // runs only when m_GZ is false; with m_GZ set, r.m_aBB is set to 2 instead.
        if(m_bgI == m_aWar_B[0])
        {
            if(r.m_acB == 6)
            {
                if(Math.abs(-345178112 - m_bqar_I[0]) + Math.abs(-1060110336 - m_bqar_I[1]) < 32768000)
                {
                    _OZ();
                }

                return false;
            }

            if(r.m_acB == 7)
            {
                if(Math.abs(-967966720 - m_bqar_I[0]) + Math.abs(-452198400 - m_bqar_I[1]) < 32768000)
                {
                    _OZ();
                }

                return false;
            }

            if(!m_GZ)
            {
                result = _OZ();
            }
            else
            {
                r.m_aBB = 2;
            }
        }

        return result;
    }

    static void _QV() {
        // The length check comes first, so m_zar_B is never indexed past its end. At most one step
        // is matched per call.
        if(m_bB < m_zar_B.length && m_mar_cp[0].m_CS == m_zar_B[m_bB]) {
            ++m_aB;
            ++m_bB;
        }

    }

    /**
     * values needs at least 10 entries and m_Rar_ce at least 3. A type of -2 in values[9] leaves
     * the targets unchanged, and the result is true either way.
     */
    static final boolean _bar_IZ(int[] values)
    {
        int type = values[9];
        e[] targets = m_Rar_ce;
        // Java uses only the low 5 bits of an int shift count, so shifts from 32 to 255 wrap; for
        // example, 33 acts as 1.
        int shift = values[8] & 255;
        e target;
        if(type != -2)
        {
            target = targets[0];
            target.m_jI = values[0] >> 16;
            target.m_kI = values[1] >> 16;
            target.m_lI = values[2] >> 16;
            target.m_aI = values[3] >> shift;
            target.m_bI = values[4] >> shift;
            target.m_cI = values[5] >> shift;
            target = targets[1];
            // Addition binds tighter than >>, so the sum of position and offset is shifted, not
            // each term separately.
            target.m_jI = values[0] + values[3] >> 16;
            target.m_kI = values[1] + values[4] >> 16;
            target.m_lI = values[2] + values[5] >> 16;
            target = targets[2];
            target.m_jI = 0;
            target.m_kI = 0;
            target.m_lI = 0;
        }

        return true;
    }

}
