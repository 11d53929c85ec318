import javax.microedition.lcdui.Canvas;

public class f extends Canvas implements Runnable
{
    /* Spin step added each tick to the type 29 sprites. */
    static byte m_cB;
    /* Plane normals, three components per plane (16.16). */
    static int[] m_gar_I;
    static h[] m_iar_ch;
    static j[] m_jar_cj;
    static c[] m_kar_cc;
    static p[] m_mar_cp;
    static byte[] m_sar_B;
    static byte[] m_tar_B;
    static byte m_DB;
    static int m_EI;
    /* Reciprocal lookup table, indexed by a length of 0-100. */
    static int[] m_Far_I;
    /* Repeat delay for each action mode. */
    static final byte[] m_Iar_B;
    /* Write position in the clip list. */
    static int m_NI;
    static boolean m_PZ;
    static e[] m_Rar_ce;
    static int[] m_Sar_I;
    static e[] m_Uar_ce;
    static byte m_VB;
    static int[] m_Xar_I;
    static final byte[] m_apar_B;
    static final byte[] m_aqar_B;
    static byte m_aDB;
    static int m_aGI;
    static short m_aJS;
    static byte m_aYB;
    static int m_bgI;
    static int m_bjI;
    static int m_bnI;
    static int m_boI;
    static int m_bpI;
    static int[] m_bqar_I;
    static int[][] m_bvar_ar_I;
    /* Delay left before the next action can be issued. */
    static byte m_byB;
    static final byte[] m_bzar_B;
    static final byte[] m_bBar_B;
    static final short[] m_bCar_S;
    static short m_bDS;
    static byte[] m_bFar_B;
    static byte m_bIB;
    static byte m_bJB;
    static int[][] m_bLar_ar_I;
    static short m_bMS;
    static boolean m_bTZ;
    static short m_bUS;
    static int[] m_bVar_I;
    /* The present mode. */
    static int m_bZI;
    static int m_cdI;
    static int m_cfI;
    static int m_cgI;

    /* Clips the screen rectangle against a portal and appends the result
     * (four bounds and the id on the other side) to the clip list.
     * Returns the id on the other side, or -1. */
    private static final int _aar_IIar_III(int[] clip, int portalIdx, int[] out, int fromId)
    {
        j portal = m_jar_cj[portalIdx];
        // Every path that succeeds sets m_eZ, so a portal that has been passed once gives -1 here
        // until the flag is cleared.
        if(m_jar_cj[portalIdx].m_eZ)
        {
            return -1;
        }
        e[] poly = m_Uar_ce;
        e[] temp = m_Rar_ce;
        int[] cam = m_bqar_I;
        poly[0] = portal.m_bar_ce[3];
        poly[1] = portal.m_bar_ce[1];
        poly[2] = portal.m_bar_ce[0];
        poly[3] = portal.m_bar_ce[2];
        /* Distance from the camera to the portal plane along its axis. */
        int dist = portal.m_aB;
        // m_aB selects the portal axis, 1, 2 or 3 for x, y or z, so cam[dist - 1] is the camera
        // coordinate on that axis. Each case measures the distance only when the portal reaches
        // past the camera on both other axes; otherwise 9830401 forces the clipping path.
        switch(dist)
        {
            case 1:
                if(Math.max(poly[0].m_kI, Math.max(poly[1].m_kI, poly[2].m_kI)) > cam[1]
                        && Math.max(poly[0].m_lI, Math.max(poly[1].m_lI, poly[2].m_lI)) > cam[2])
                {
                    dist = Math.abs(cam[dist - 1] - poly[0].m_jI);
                    break;
                }
                // 9830401 is one above the 9830400 limit (150 in 16.16), so the test below fails.
                dist = 9830401;
                break;
            case 2:
                if(Math.max(poly[0].m_jI, Math.max(poly[1].m_jI, poly[2].m_jI)) > cam[0]
                        && Math.max(poly[0].m_lI, Math.max(poly[1].m_lI, poly[2].m_lI)) > cam[2])
                {
                    dist = Math.abs(cam[dist - 1] - poly[0].m_kI);
                    break;
                }
                dist = 9830401;
                break;
            case 3:
                if(Math.max(poly[0].m_kI, Math.max(poly[1].m_kI, poly[2].m_kI)) > cam[1]
                        && Math.max(poly[0].m_jI, Math.max(poly[1].m_jI, poly[2].m_jI)) > cam[0])
                {
                    dist = Math.abs(cam[dist - 1] - poly[0].m_lI);
                    break;
                }
                dist = 9830401;
                break;
            // Any other m_aB value is compared as it is, so a value of 3 or less keeps the current
            // clip rectangle.
            default:
                break;
        }
        /* Close to the portal: keep the current clip rectangle. */
        if(dist <= 9830400)
        {
            portal.m_eZ = true;
            out[m_NI] = clip[0];
            out[m_NI + 1] = clip[1];
            out[m_NI + 2] = clip[2];
            out[m_NI + 3] = clip[3];
            // A portal joins the ids m_cS and m_dS. The result is the side that is not fromId.
            if(portal.m_cS == fromId)
            {
                out[m_NI + 4] = portal.m_dS;
                m_NI += 5;
                return portal.m_dS;
            }
            out[m_NI + 4] = portal.m_cS;
            m_NI += 5;
            return portal.m_cS;
        }
        for(int i = 3; i >= 0; i--)
        {
            g._bceV(poly[i]);
        }
        /* Clip the portal polygon against the four edges. */
        int count = j._car_cear_ceIII(temp, poly, clip[2], 4);
        if(count == 0)
        {
            // A fully clipped portal returns without setting m_eZ, so it can be tried again.
            return -1;
        }
        count = j._aar_cear_ceIII(poly, temp, clip[3], count);
        if(count == 0)
        {
            return -1;
        }
        count = j._dar_cear_ceIII(temp, poly, clip[1], count);
        if(count == 0)
        {
            return -1;
        }
        count = j._bar_cear_ceIII(poly, temp, clip[0], count);
        if(count == 0)
        {
            return -1;
        }
        for(int i = count - 1; i >= 0; i--)
        {
            g._aceV(poly[i]);
        }
        /* Screen bounds of the clipped polygon. */
        short maxY = poly[0].m_eS;
        short minY = poly[0].m_eS;
        short maxX = poly[0].m_dS;
        short minX = poly[0].m_dS;
        for(int i = count - 1; i > 0; i--)
        {
            if(maxX < poly[i].m_dS)
            {
                maxX = poly[i].m_dS;
            }
            if(minX > poly[i].m_dS)
            {
                minX = poly[i].m_dS;
            }
            if(maxY < poly[i].m_eS)
            {
                maxY = poly[i].m_eS;
            }
            if(minY > poly[i].m_eS)
            {
                minY = poly[i].m_eS;
            }
        }
        // Bounds are stored as distances from the screen point (88, 76). For example, minY 50
        // gives 26 and maxY 100 gives 25. Both x bounds and the lower y bound carry the +1.
        out[m_NI] = 76 - minY;
        out[m_NI + 1] = maxY - 76 + 1;
        out[m_NI + 2] = 88 - minX + 1;
        out[m_NI + 3] = maxX - 88 + 1;
        if(portal.m_cS == fromId)
        {
            out[m_NI + 4] = portal.m_dS;
            m_NI += 5;
            portal.m_eZ = true;
            return portal.m_dS;
        }
        out[m_NI + 4] = portal.m_cS;
        m_NI += 5;
        portal.m_eZ = true;
        return portal.m_cS;
    }
    /* Renders the selected sprite. */
    public static final void _WV()
    {
        _achIIIV(m_iar_ch[m_VB], m_bnI, m_bpI, m_bgI);
    }
    /* Decay the repeat delay, so the next action can be issued. */
    public static final void _XV()
    {
        if(m_byB > 0)
        {
            m_byB--;
        }
    }
    /* Display a single sprite. */
    static final void _achIIIV(h pr, int x, int y, int rot)
    {
        int tempList[] = m_Sar_I;
        int v1[] = m_Xar_I;
        g._aar_IIIV(m_bVar_I, g._aIII(x, 10),
                    g._aIII(y, 10));
        v1[0] = pr.m_mI + m_bVar_I[0];
        v1[1] = pr.m_nI + m_bVar_I[1];
        v1[2] = pr.m_oI + m_bVar_I[2];
        tempList[0] = 0;
        tempList[1] = rot;
        tempList[2] = m_bBar_B[1] | 0x7F00;
        tempList[3] = m_bCar_S[1];
        // The low byte is 3, or 4 while in mode 5.
        tempList[4] = (m_bzar_B[1] << 8) | 3;
        if(m_bZI == 5)
        {
            tempList[4] = (m_bzar_B[1] << 8) | 4;
        }
        // x goes into the high 16 bits and y into the low 16. A y outside 0-65535 would spill into
        // x.
        tempList[5] = (x << 16) | y;
        g._aar_Iar_Iar_IV(v1, m_bVar_I, tempList);
    }
    /* Display a single unit. */
    static final void _fcpV(p eg)
    {
        int tempList[] = m_Sar_I;
        int v1[] = m_Xar_I;
        g._aar_IIIV(m_bVar_I, g._aIII(eg.m_DS, eg.m_AB),
                    g._aIII(eg.m_ES, eg.m_AB));
        _ecpV(eg);
        if(eg.m_OB == 3)
        {
            eg.m_kB = -1;
            // A type 3 unit always shows frame 2 or 3, chosen by the low bit of m_vB.
            eg.m_NB = (byte)(0x02 + (eg.m_vB & 0x01));
        }
        v1[0] = eg.m_xI + m_bVar_I[0];
        v1[1] = eg.m_yI + m_bVar_I[1];
        // The display point sits 35 units above the unit's position.
        v1[2] = eg.m_zI + (35 << 16) + m_bVar_I[2];
        _ccpV(eg);
        tempList[0] = eg.m_QB == 4 ? 1 : 0;
        tempList[1] = eg.m_CS;
        tempList[2] = m_bBar_B[eg.m_QB];
        tempList[2] |= eg.m_oB << 8;
        tempList[3] = m_bCar_S[eg.m_QB];
        tempList[4] = (m_bzar_B[eg.m_QB] << 8) | 3;
        if(m_bZI == 5)
        {
            tempList[4] = (m_bzar_B[eg.m_QB] << 8) | 4;
        }
        tempList[5] = (eg.m_DS << 16) | eg.m_ES;
        g._aar_Iar_Iar_IV(v1, m_bVar_I, tempList);
        /* Type 2 gets two more passes. */
        if(eg.m_QB == 2)
        {
            // The extra passes reuse v1 and tempList and only change the offset, using m_AB + 3.
            g._aar_IIIV(m_bVar_I, g._aIII(eg.m_DS,
                                          eg.m_AB + 3), g._aIII(eg.m_ES,
                                                                eg.m_AB + 3));
            g._aar_Iar_Iar_IV(v1, m_bVar_I, tempList);
            g._aar_IIIV(m_bVar_I, g._aIII(eg.m_DS,
                                          eg.m_AB + 3), g._aIII(eg.m_ES,
                                                                eg.m_AB + 3));
            g._aar_Iar_Iar_IV(v1, m_bVar_I, tempList);
        }
    }
    /* Issues the action of the present mode, once the delays are over. */
    public static final void _YV()
    {
        if(m_bZI != 0 || m_mar_cp[0].m_nB != -1)
        {
            if(m_byB == 0 &&
                    m_DB == 0 && m_aYB == 0)
            {
                p actualFocused = m_mar_cp[0];
                /* Without a linked unit, a target must be found first. */
                if(actualFocused.m_nB == -1 && m_bZI != 0)
                {
                    if(_wZ() == false)
                    {
                        return;
                    }
                }
                else
                {
                    // The linked unit becomes the focus. The position stored at the end is taken
                    // from it.
                    actualFocused = m_mar_cp[m_mar_cp[0].m_nB];
                }
                /* A linked unit always uses mode 3. */
                int slaveMode = m_bZI;
                if(actualFocused.m_nB != -1)
                {
                    slaveMode = 3;
                }
                r._iIV(slaveMode);
                // m_Iar_B must have an entry for every mode, including 3.
                m_byB = m_Iar_B[slaveMode];
                g._aar_IIIV(m_bVar_I,
                            g._aIII(m_bnI, m_mar_cp[0].m_AB),
                            g._aIII(m_bpI, m_mar_cp[0].m_AB));
                _ecpV(m_mar_cp[0]);
                _VV();
                int sVec[] = m_bqar_I;
                int tVec[] = m_Sar_I;
                tVec[0] = slaveMode == 4 ? 1 : 0;
                // The type comes from unit 0, but the high byte of tVec[2] comes from the focused
                // unit.
                tVec[1] = m_mar_cp[0].m_CS;
                tVec[2] = m_bBar_B[slaveMode];
                tVec[2] |= actualFocused.m_oB << 8;
                tVec[3] = m_bCar_S[slaveMode];
                tVec[4] = (m_bzar_B[slaveMode] << 8) | 3;
                if(slaveMode == 5)
                {
                    tVec[4] = (m_bzar_B[slaveMode] << 8) | 4;
                }
                tVec[5] = (m_bnI << 16) | m_bpI;
                g._aar_Iar_Iar_IV(sVec, m_bVar_I, tVec);
                /* Mode 2 gets two more passes. */
                if(slaveMode == 2)
                {
                    g._aar_IIIV(m_bVar_I,
                                g._aIII(m_bnI, m_mar_cp[0].m_AB + 3)
                                , g._aIII(m_bpI, m_mar_cp[0].m_AB + 3));
                    g._aar_Iar_Iar_IV(sVec, m_bVar_I, tVec);
                    g._aar_IIIV(m_bVar_I,
                                g._aIII(m_bnI, m_mar_cp[0].m_AB + 3)
                                , g._aIII(m_bpI, m_mar_cp[0].m_AB + 3));
                    g._aar_Iar_Iar_IV(sVec, m_bVar_I, tVec);
                }
                m_cdI = actualFocused.m_xI;
                m_cfI = actualFocused.m_yI;
                m_cgI = actualFocused.m_zI;
                m_PZ = true;
            }
        }
    }
    /* Update spin and outside forces. */
    static void _dar_IV(int[] stm)
    {
        /* Nothing to do while the object rests (speed 0). */
        if(stm[8] != 0)
        {
            int[] appOffs = m_gar_I;
            int planeSet = stm[7];
            /* Direction scaled by the speed (16.16). */
            int speedX = stm[3] * stm[8];
            int speedY = stm[4] * stm[8];
            int speedZ = stm[5] * stm[8];
            /* Integer parts, used for the length (16.16->32.0). */
            int newDeltaX = speedX >> 16;
            int newDeltaY = speedY >> 16;
            int newDeltaZ = speedZ >> 16;
            /* Gravity force on the Z axis (16.16). */
            speedZ -= 1 << 20;
            /* Now spin around X and Y axis */
            stm[10] += 20;
            if(stm[10] > 359)
            {
                stm[10] -= 359;
            }
            stm[11] += 20;
            if(stm[11] > 359)
            {
                stm[11] -= 359;
            }
            /* Length of the velocity (integer square root). */
            int dt = newDeltaX * newDeltaX + newDeltaY * newDeltaY + newDeltaZ
                     * newDeltaZ;
            int dta = 0;
            for(int ar15 = (1 << 30); ar15 != 0; ar15 >>= 2)
            {
                int ar6 = dta | ar15;
                dta >>= 1;
                if(dt >= ar6)
                {
                    dt -= ar6;
                    dta |= ar15;
                }
            }
            // The clamp keeps the index inside m_Far_I, which needs 101 entries. When dta is 0,
            // entry 0 is used and the speed then drops below 3.
            if(dta > 100)
            {
                dta = 100;
            }
            /* Find 1/length using a LUT (information is lost here). */
            int inv = m_Far_I[dta];
            stm[3] = (int)(((long)speedX * inv) >> 16);
            stm[4] = (int)(((long)speedY * inv) >> 16);
            stm[5] = (int)(((long)speedZ * inv) >> 16);
            if(dta > 100)
            {
                stm[8] = 100;
            }
            else
            {
                stm[8] = dta;
            }
            int speed = stm[8];
            /* Sum new position to actual with actual speed. */
            newDeltaX = stm[0] + stm[3] * speed;
            newDeltaY = stm[1] + stm[4] * speed;
            newDeltaZ = stm[2] + stm[5] * speed;
            /* There may be a plane collision now. */
            c bb = m_kar_cc[planeSet];
            /* Pairs of (normal index, point index), one per plane. */
            int[] tpC = bb.m_lar_I;
            short[] collBox = bb.m_aar_S;
            for(int t = tpC.length - 2; t >= 0; t -= 2)
            {
                int r32 = tpC[t];
                int bo32 = tpC[t + 1];
                // vP is the signed distance of the new position from the plane, in 16.16. A
                // negative value means the position is behind the plane.
                long vP = (newDeltaX >> 16) - collBox[bo32];
                vP *= appOffs[r32];
                long vP2 = (newDeltaY >> 16) - collBox[bo32 + 1];
                vP2 *= appOffs[r32 + 1];
                vP += vP2;
                vP2 = (newDeltaZ >> 16) - collBox[bo32 + 2];
                vP2 *= appOffs[r32 + 2];
                vP += vP2;
                if(vP < 0)
                {
                    /* Collision: push the position back onto the
                     * plane (16.16). */
                    newDeltaX += -((vP >> 16)) * appOffs[r32];
                    newDeltaY += -((vP >> 16)) * appOffs[r32 + 1];
                    newDeltaZ += -((vP >> 16)) * appOffs[r32 + 2];
                    /* Reflect the direction:
                     * v = v - 2 * <v, n> * n
                     */
                    vP = (long)appOffs[r32] *
                         (long)stm[3];
                    vP2 = (long)appOffs[r32 + 1] *
                          (long)stm[4];
                    vP += vP2;
                    vP2 = (long)appOffs[r32 + 2] *
                          (long)stm[5];
                    vP += vP2;
                    // This is 2 * <v, n>, back in 16.16.
                    vP = (vP >> 16) << 1;
                    stm[3] -= (int)((vP *
                                     (long)appOffs[r32]) >> 16);
                    stm[4] -=
                        (int)((vP * (long)appOffs[r32 + 1]) >> 16);
                    stm[5] -=
                        (int)((vP * (long)appOffs[r32 + 2]) >> 16);
                    // At or below -2020 in stm[9] a hit halves the speed. Above it, the hit stops
                    // the object.
                    if(stm[9] > -2020)
                    {
                        stm[8] = 0;
                    }
                    else
                    {
                        stm[8] >>= 1;
                    }
                }
            }
            // When stopping, the new position is discarded and the object keeps its old one.
            if(stm[8] < 3)
            {
                /* Stop the fall here. */
                _far_IV(stm);
                g._aar_IZ(stm);
                stm[8] = 0;
            }
            else
            {
                stm[0] = newDeltaX;
                stm[1] = newDeltaY;
                stm[2] = newDeltaZ;
            }
        }
    }
    public static final void _ZV()
    {
        /* Animate viewport movement. */
        if(m_bIB > 0)
        {
            // Each call moves the offset 5 towards 0 without passing it. For example, 12 goes to
            // 7, then 2, then 0.
            m_bIB -= 5;
            if(m_bIB < 0)
            {
                m_bIB = 0;
            }
        }
        if(m_bIB < 0)
        {
            m_bIB += 5;
            if(m_bIB > 0)
            {
                m_bIB = 0;
            }
        }
        if(m_bJB > 0)
        {
            m_bJB -= 5;
            if(m_bJB < 0)
            {
                m_bJB = 0;
            }
        }
        if(m_bJB < 0)
        {
            m_bJB += 5;
            if(m_bJB > 0)
            {
                m_bJB = 0;
            }
        }
    }
    /* Decrease the unit's m_AB counter down to 0. */
    public static final void _gcpV(p pt)
    {
        if(pt.m_AB > 0)
        {
            pt.m_AB--;
        }
    }
    /* Collects the entities of the given type, sorted by distance to
     * m_bqar_I. Returns the number of entities found. */
    private static final int _mII(int hittingPoolSecond)
    {
        int e1[] = m_Xar_I;
        int e2[] = m_Sar_I;
        int refX = m_bqar_I[0];
        int refY = m_bqar_I[1];
        int refZ = m_bqar_I[2];
        /* Id offset of the current entity group. */
        int base = m_aGI;
        /* Number of selected entities. */
        int sF = 0;
        int[][] primitives = m_bLar_ar_I;
        int[][] complexes = m_bvar_ar_I;
        int seen = 0;
        int o = 0;
        /* Unit 0 is only considered when its m_lZ flag is set. */
        byte first = 1;
        if(m_mar_cp[0].m_lZ)
        {
            first = 0;
        }
        // Units use their own index as id. Sprites start at m_aGI, primitives follow the sprites,
        // and complexes start 15 ids after the first primitive.
        for(int u = m_bUS - 1; u >= first; u--)
        {
            p sthp = m_mar_cp[u];
            if(sthp.m_PZ && hittingPoolSecond == sthp.m_CS)
            {
                e1[sF] = u;
                e2[sF] = Math.abs(sthp.m_xI - refX) +
                         Math.abs(sthp.m_yI - refY) +
                         Math.abs(sthp.m_zI - refZ);
                sF++;
            }
        }
        for(int s = 0; s < m_aJS; s++)
        {
            h spr = m_iar_ch[s];
            if(spr.m_uZ && spr.m_rS == hittingPoolSecond)
            {
                e1[sF] = s + base;
                e2[sF] = Math.abs(spr.m_mI - refX) +
                         Math.abs(spr.m_nI - refY) +
                         Math.abs(spr.m_oI - refZ);
                sF++;
            }
        }
        base += m_aJS;
        // Only used slots count towards m_bMS, so at least that many used slots must exist or the
        // loop runs off the array.
        while(seen < m_bMS)
        {
            /* Skip unused slots. */
            if(primitives[o][4] == 0)
            {
                o++;
                continue;
            }
            if(primitives[o][5] == hittingPoolSecond)
            {
                e1[sF] = o + base;
                e2[sF] =
                    Math.abs(primitives[o][0] - refX) +
                    Math.abs(primitives[o][1] - refY) +
                    Math.abs(primitives[o][2] - refZ);
                sF++;
            }
            seen++;
            o++;
        }
        base += 15;
        seen = 0;
        o = 0;
        // The same rule applies with m_bDS and the used complex slots.
        while(seen < m_bDS)
        {
            /* Skip unused slots. */
            if(complexes[o][6] == 0)
            {
                o++;
                continue;
            }
            if(complexes[o][7] == hittingPoolSecond)
            {
                e1[sF] = o + base;
                e2[sF] =
                    Math.abs(complexes[o][0] - refX) +
                    Math.abs(complexes[o][1] - refY) +
                    Math.abs(complexes[o][2] - refZ);
                sF++;
            }
            seen++;
            o++;
        }
        /* Sort selected entities by distance. */
        g._aar_Iar_IIIV(e2, e1, 0, sF - 1);
        return sF;
    }
    static final void _aaV()
    {
        r.m_aAZ = true;
        r.m_afI = 0;
        r.m_FZ = false;
        r.m_xZ = true;
        x.m_rI = 60;
        r.m_acB = 1;
        r.m_alB = 0;
        r.m_BB = 0;
        for(int o = 0; o < r.m_akar_S.length; o++)
        {
            r.m_akar_S[o] = 0;
        }
        r.m_uZ = true;
        _bZZV(false, true);
    }
    /* Picks up an item: enables its slot the first time, otherwise raises
     * its level up to the maximum. */
    public static final void _achV(h pr)
    {
        pr.m_uZ = false;
        // Item types from 51 upward map to slots 0 onward.
        int l2 = pr.m_tB - 51;
        if(m_bFar_B[l2] == 0)
        {
            m_bFar_B[l2] = 1;
            // The first pickup sets both levels to the base amount.
            m_tar_B[l2] = m_sar_B[l2] =
                              m_aqar_B[l2];
            _eV();
        }
        else
        {
            // Each later pickup adds twice the base amount. For example, base 5, level 8 and
            // maximum 15 give 18, which is capped to 15. The result must fit in a byte.
            int cL = m_sar_B[l2] + m_aqar_B[l2] * 2;
            if(cL > m_apar_B[l2])
            {
                cL = m_apar_B[l2];
            }
            m_sar_B[l2] = (byte)cL;
        }
    }
    /* Counts the mode change delay down while nothing holds it; when it
     * reaches 4, the pending mode becomes the present one. */
    static final void _abV()
    {
        if(m_DB > 0)
        {
            if(m_aYB != 0)
            {
                return;
            }
            // m_bZI changes once, when the count passes from 5 to 4. The count then keeps running
            // to 0, and _YV acts only at 0.
            if((--m_DB) == 4)
            {
                m_bZI = m_EI;
            }
        }
    }
    /* Spins the type 29 sprites and pulls the units in range towards the
     * point (1800, -3300); units that get too close drop out. */
    public static final void _acV()
    {
        p[] sprs = m_mar_cp;
        h[] p4h = m_iar_ch;
        /* Rotate spinner. */
        for(int rot = 0; rot < m_aJS; rot++)
        {
            h sp = p4h[rot];
            if(sp.m_tB != 29)
            {
                continue;
            }
            sp.m_pI += m_cB;
            if(sp.m_pI > 359)
            {
                sp.m_pI -= 360;
            }
        }
        for(int i = 0; i < m_bUS; i++)
        {
            p ustn = sprs[i];
            if(ustn.m_lZ)
            {
                continue;
            }
            if(ustn.m_zI > (1700 << 16) &&
                    ustn.m_zI < (2000 << 16) && ustn.m_xI > (-2100 << 16) &&
                    ustn.m_xI < (4200 << 16))
            {
                int ts2_16x = (ustn.m_xI >> 16) - 1800;
                int ts2_16y = (ustn.m_yI >> 16) + 3300;
                int gc_16d;
                // 15210000 is 3900 squared. Only units within 3900 of (1800, -3300) in the x-y
                // plane are pulled, and only inside the z and x band tested above.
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
                            ustn.m_xI > (1800 << 16))
                    {
                        ustn.m_lZ = true;
                        ustn.m_NB = 7;
                        ustn.m_kB = 0;
                        ustn.m_tS = -100;
                        _acpZV(ustn, true);
                        continue;
                    }
                    /* Pull: vec / dist * ((3900 - dist) >> 7). */
                    ustn.m_gar_I[0] -=
                        (
                            ((ts2_16x << 16) / gc_16dp) * ((3900 - gc_16dp) >> 7)
                        );
                    ustn.m_gar_I[1] -=
                        (
                            ((ts2_16y << 16) / gc_16dp) * ((3900 - gc_16dp) >> 7)
                        );
                }
            }
        }
    }
    /* Try to link the unit with a free type 3 unit if they are nearer than
     * the minimum allowed distance. */
    static final void _gIV(int obj)
    {
        p sptr = m_mar_cp[obj];
        p b;
        p[] sn = m_mar_cp;
        // Linking is only possible while r.m_acB is 6 or 7.
        if(r.m_acB != 7 && r.m_acB != 6)
        {
            return;
        }
        for(int d = 0; d < m_bUS; d++)
        {
            if(sn[d].m_OB != 3)
            {
                continue;
            }
            b = sn[d];
            if(b.m_nB != -1)
            {
                continue;
            }
            // This is the Manhattan distance in whole units. It must be under 400 to link.
            int dis = (b.m_xI - sptr.m_xI) >> 16;
            dis =
                Math.abs(dis);
            dis +=
                Math.abs((b.m_yI - sptr.m_yI) >> 16);
            dis +=
                Math.abs((b.m_zI - sptr.m_zI) >> 16);
            if(dis < 400)
            {
                // Both units are linked to each other and lose m_PZ, so _mII no longer selects
                // them. Indices are stored as bytes.
                sptr.m_nB = (byte)d;
                b.m_nB = (byte)obj;
                b.m_PZ = false;
                sptr.m_PZ = false;
                if(obj == 0)
                { /* Linked. */
                    m_aDB = 15;
                }
                break;
            }
        }
    }
    /* Lower the viewport angle, down to 180. */
    static final void _adV()
    {
        m_boI -= 2;
        if(m_boI < 180)
        {
            m_boI = 180;
        }
    }
    /* Raise the viewport angle, up to 359. */
    static final void _aeV()
    {
        m_boI += 2;
        if(m_boI > 359)
        {
            m_boI = 359;
        }
    }
    /* Build the charge bar, capped at 5 << amt. */
    static final void _hIV(int amt)
    {
        m_bTZ = true;
        m_bjI += amt + 2;
        // For example, amt 2 adds 4 per call, up to 20.
        if(m_bjI > (5 << amt))
        {
            m_bjI = (5 << amt);
        }
    }
}
