import javax.microedition.lcdui.Canvas;

public class f extends Canvas implements Runnable
{
    static w[] m_har_cw;
    static h[] m_iar_ch;
    static s[] m_lar_cs;
    static p[] m_mar_cp;
    static final int[] m_nar_I;
    static final int[] m_oar_I;
    static byte m_rB;
    static byte[] m_sar_B;
    static byte[] m_tar_B;
    static int[] m_Far_I;
    static boolean m_GZ;
    static short[][] m_Har_ar_S;
    static int[] m_Jar_I;
    static int[] m_Lar_I;
    static int[] m_Oar_I;
    static e[] m_Rar_ce;
    static int[] m_Sar_I;
    static int[] m_Tar_I;
    static e[] m_Uar_ce;
    static int[] m_Xar_I;
    static int[] m_Yar_I;
    static byte[] m_Zar_B;
    static byte[] m_aaar_B;
    static short[] m_afar_S;
    static boolean[] m_ajar_Z;
    static boolean[] m_alar_Z;
    static boolean[] m_amar_Z;
    static final byte[] m_apar_B;
    static final byte[] m_aqar_B;
    static int[] m_arar_I;
    static String[][] m_ayar_ar_cString;
    static h m_aHch;
    static short m_aJS;
    static int[][] m_aOar_ar_I;
    static int[] m_aPar_I;
    static int[] m_aQar_I;
    static int[] m_bqar_I;
    static int[][] m_bvar_ar_I;
    static byte[] m_bFar_B;
    static byte m_bGB;
    static int[][] m_bLar_ar_I;
    static byte[][] m_bQar_ar_B;
    static byte[][] m_bRar_ar_B;
    static short m_bUS;
    static int[] m_bVar_I;
    static int m_bZI;

    public static final void _cIV(int level)
    {
        r.m_aBB = 0;
        r.m_avZ = false;
        r.m_auI = 5;
        r.m_gZ = false;
        r.m_acB = (byte) level;
        m_Zar_B = new byte[4];

        int i;

        // Every slot starts at -1.
        for(i = 0; i < 4; i++)
            m_Zar_B[i] = -1;

        m_aaar_B = new byte[4];

        for(i = 0; i < 4; i++)
            m_aaar_B[i] = -1;

        // 分配各种数组，同时更新加载进度
        _GV();
        v.m_qcr._cIV(10);
        // _EV must run before _ajV, which reads m_ajar_Z and sets m_alar_Z, and _IV needs those
        // flags.
        _EV();
        v.m_qcr._cIV(15);
        _FV();
        v.m_qcr._cIV(25);
        _bIV(level);
        v.m_qcr._cIV(40);
        r._fIV(level);
        // Both arrays are sized from m_bUS and m_aJS as they stand after the level setup calls
        // above.
        m_Xar_I = new int[65 + m_bUS + m_aJS];
        m_Sar_I = new int[65 + m_bUS + m_aJS];
        _HV();
        _ajV();
        v.m_qcr._cIV(45);
        _akV();
        v.m_qcr._cIV(50);
        _iV();
        v.m_qcr._cIV(55);

        // Level 0 skips the level-specific steps.
        if(level != 0)
            u._aIV(level);

        _eIV(level);

        if(level != 0)
            _CV();

        v.m_qcr._cIV(60);
        // _IV reports 60 to 89 on its own, so the overall progress keeps rising.
        _IV();
        v.m_qcr._cIV(90);
        m_mar_cp[0].m_CS = m_mar_cp[0].m_CS;
        _kV();

        if(level != 0)
            _dIV(level);

        v.m_qcr._cIV(100);

        // Only entries 1 to 6 are replaced. Entry 0 keeps its value.
        if(v.m_lZ)
            for(i = 1; i < 7; i++)
            {
                m_tar_B[i] = m_aqar_B[i];
                m_sar_B[i] = m_apar_B[i];
                m_bFar_B[i] = 1;
            }

        if(m_GZ)
        {
            u._eV();

            if(!k.m_bZ)
            {
                r.m_bck.m_iar_B[1] = 1;
                k.m_tZ = false;
                r.m_avZ = true;
            }
        }
    }

    public static final void _DV()
    {
        for(int i = 0; i < m_mar_cp.length; i++)
        {
            byte textureId = m_mar_cp[i].m_OB;

            // Texture id 0 falls back to texture 1. Mesh data is shared by reference, so a change
            // through one p changes the s it came from.
            if(textureId == 0)
                textureId = 1;

            if(m_lar_cs[textureId] != null)
            {
                m_mar_cp[i].m_war_ar_B = m_lar_cs[textureId].m_iar_ar_B;
                m_mar_cp[i].m_ear_ar_S = m_lar_cs[textureId].m_aar_ar_S;
                m_mar_cp[i].m_far_S = m_lar_cs[textureId].m_bar_S;
            }
        }
    }

    public static final void _EV()
    {
        m_alar_Z = new boolean[57];
        m_ajar_Z = new boolean[59];
        m_amar_Z = new boolean[5];
    }

    public static final void _FV()
    {
        m_Yar_I = new int[206];
        m_Tar_I = new int[206];
        m_Oar_I = new int[200];
        m_Uar_ce = new e[10];
        m_Rar_ce = new e[10];

        int i;

        for(i = 0; i < 10; i++)
        {
            m_Uar_ce[i] = new e();
            m_Rar_ce[i] = new e();
        }

        // 倒数表（定点数）
        m_Far_I = new int[441];

        // These are 16.16 fixed-point reciprocals, so entry 3 is 21845. Index 0 stays 0 to avoid
        // dividing by zero.
        for(i = 1; i < 441; i++)
            m_Far_I[i] = 65536 / i;

        m_Lar_I = new int[24640];

        // This is the same idea scaled by 2^18, so entry 1000 is 262. Index 0 stays 0.
        for(i = 1; i < 24640; i++)
            m_Lar_I[i] = 262144 / i;

        m_arar_I = new int[618];
        m_bqar_I = new int[3];
        m_bVar_I = new int[3];
        m_bvar_ar_I = new int[50][13];
        m_bLar_ar_I = new int[15][6];
        m_aPar_I = new int[128];
    }

    static final void _dIV(int index)
    {
        // Level 1 maps to row 0, which is why _cIV skips this call for level 0.
        index--;
        String[][] table = o.m_gco._acStringIar_ar_cString("tg", 61);
        String[] lines = new String[table[index].length];

        for(int i = 0; i < table[index].length; i++)
            lines[i] = new String(table[index][i]);

        m_ayar_ar_cString = new String[lines.length][];

        // 按屏幕宽度拆分每一行文本
        for(int i = 0; i < lines.length; i++)
        {
            String line = lines[i];
            // Each source line becomes its own array of lines wrapped to width 176 in font
            // r.m_Hcn.
            m_ayar_ar_cString[i] = o.m_gco._acStringcnIZar_cString(line, r.m_Hcn, 176, true);
        }
    }

    private static final void _ajV()
    {
        m_har_cw = new w[59];

        // 读取所有用到的模型
        for(int id = 0; id < 59; id++)
        {
            if(m_ajar_Z[id])
            {
                byte start = -2;
                byte[] data = o.m_gco._bcStringIar_B(new StringBuffer().append("o/o").append(id).toString(), -1);
                m_har_cw[id] = new w();
                w mesh = m_har_cw[id];
                // pos always holds the offset of the last 2-byte field read, so each read advances
                // it first. The header fields are read by fixed index, and the skips below bring
                // pos to 24 before the first vertex.
                int pos = start + 2;
                mesh.m_eI = g._bIII(data[0], data[1]) << 16;
                pos += 2;
                mesh.m_fI = g._bIII(data[2], data[3]) << 16;
                pos += 2;
                mesh.m_gI = g._bIII(data[4], data[5]) << 16;
                pos += 2;
                mesh.m_hI = g._bIII(data[6], data[7]) << 16;
                pos += 2;
                mesh.m_iI = g._bIII(data[8], data[9]) << 16;
                pos += 2;
                mesh.m_jI = g._bIII(data[10], data[11]) << 16;
                int valA = mesh.m_eI >> 16;
                int valB = mesh.m_fI >> 16;
                int valC = mesh.m_gI >> 16;
                valA = valA * valA + valB * valB + valC * valC;
                valB = 65536;
                valC = 0;

                // 整数平方根（逐位试探）
                while((valB >>= 1) > 0)
                {
                    if((valC + valB) * (valC + valB) <= valA)
                        valC += valB;
                }

                // The radius is floor(sqrt(x*x + y*y + z*z)) of the first three header values. For
                // example 3, 4, 0 gives 5, so m_dI = 5*8*176*2 = 14080 and m_cI = 5*2*152 = 1520.
                mesh.m_dI = (valC << 3) * 176 << 1;
                mesh.m_cI = (valC << 1) * 152;
                pos += 2;
                pos += 2;
                pos += 2;
                pos += 2;
                pos += 2;

                // 顶点数
                valB = g._bIII(data[20], data[21]);
                pos += 2;

                // face数
                valA = g._bIII(data[22], data[23]);
                pos += 2;

                // 贴图坐标数
                valC = g._bIII(data[24], data[25]);
                mesh.m_kI = valB;
                mesh.m_aar_S = new short[valB * 3];
                // Each face takes 16 shorts. Slots 0-2 hold vertex indices times 3, which are
                // offsets into the xyz triples of m_aar_S. Slots 3-8 hold three uv pairs, slot 9
                // the texture id and slots 10-12 three per-face bytes.
                mesh.m_bar_S = new short[valA << 4];
                valC <<= 1;
                int[] uvs = new int[valC];
                int index = 0;

                for(int i = 0; i < valB; i++)
                {
                    pos += 2;
                    mesh.m_aar_S[index] = (short) g._bIII(data[pos], data[pos + 1]);
                    pos += 2;
                    mesh.m_aar_S[index + 1] = (short) g._bIII(data[pos], data[pos + 1]);
                    pos += 2;
                    mesh.m_aar_S[index + 2] = (short) g._bIII(data[pos], data[pos + 1]);
                    index += 3;
                }

                // 读取每个face的顶点索引
                index = 0;

                for(valB = 0; valB < valA; valB++)
                {
                    pos += 2;
                    mesh.m_bar_S[index] = (short) (g._bIII(data[pos], data[pos + 1]) * 3);
                    pos += 2;
                    mesh.m_bar_S[index + 1] = (short) (g._bIII(data[pos], data[pos + 1]) * 3);
                    pos += 2;
                    mesh.m_bar_S[index + 2] = (short) (g._bIII(data[pos], data[pos + 1]) * 3);
                    index += 16;
                }

                index = 0;
                // From here the per-face fields are single bytes. This step and the pos-- after
                // the loop keep the "advance, then read" rule so the next pair lands on the
                // following byte.
                pos++;

                for(int j = 0; j < valA; j++)
                {
                    pos++;
                    mesh.m_bar_S[index + 10] = (short) data[pos];
                    pos++;
                    mesh.m_bar_S[index + 11] = (short) data[pos];
                    pos++;
                    mesh.m_bar_S[index + 12] = (short) data[pos];
                    index += 16;
                }

                pos--;
                short uvScale = 64;

                if(id >= 44 && id <= 51)
                    uvScale = 128;

                for(valB = 0; valB < valC; valB += 2)
                {
                    pos += 2;
                    // A stored value of 100 becomes 64, or 128 for models 44 to 51. The long
                    // literal keeps the product in long arithmetic.
                    uvs[valB] = (int) (uvScale * g._bIII(data[pos], data[pos + 1]) / 100L);
                    pos += 2;
                    uvs[valB + 1] = (int) (uvScale * g._bIII(data[pos], data[pos + 1]) / 100L);
                }

                // 每个face的贴图坐标
                index = 0;

                for(valC = 0; valC < valA; valC++)
                {
                    pos += 2;
                    mesh.m_bar_S[index + 3] = (short) uvs[g._bIII(data[pos], data[pos + 1]) << 1];
                    mesh.m_bar_S[index + 4] = (short) uvs[(g._bIII(data[pos], data[pos + 1]) << 1) + 1];
                    pos += 2;
                    mesh.m_bar_S[index + 5] = (short) uvs[g._bIII(data[pos], data[pos + 1]) << 1];
                    mesh.m_bar_S[index + 6] = (short) uvs[(g._bIII(data[pos], data[pos + 1]) << 1) + 1];
                    pos += 2;
                    mesh.m_bar_S[index + 7] = (short) uvs[g._bIII(data[pos], data[pos + 1]) << 1];
                    mesh.m_bar_S[index + 8] = (short) uvs[(g._bIII(data[pos], data[pos + 1]) << 1) + 1];
                    index += 16;
                }

                // 每个face的贴图编号，并标记该贴图需要加载
                index = 0;
                pos += 2;

                for(valC = 0; valC < valA; valC++)
                {
                    mesh.m_bar_S[index + 9] = (short) data[pos];
                    // Every texture id a face uses is flagged here, so _IV loads only those
                    // textures. This is why _IV must run after _ajV.
                    m_alar_Z[mesh.m_bar_S[index + 9]] = true;
                    pos++;
                    index += 16;
                }
            }
        }

        byte[] flags = o.m_gco._bcStringIar_B("oi", -1);

        for(int index = 0; index < m_iar_ch.length; index++)
        {
            h entity = m_iar_ch[index];

            if(entity.m_tB < 120)
            {
                // The "oi" table has four flag bytes per model id, so id 5 reads bytes 20 to 23.
                // Any byte other than 1 leaves that flag unchanged.
                int offset = entity.m_tB << 2;

                if(flags[offset] == 1)
                    entity.m_dZ = true;

                if(flags[offset + 1] == 1)
                    entity.m_sZ = true;

                if(flags[offset + 2] == 1)
                    entity.m_cZ = true;

                if(flags[offset + 3] == 1)
                    entity.m_lZ = true;

                // This needs the mesh for this id to have been loaded in the first loop.
                w mesh = m_har_cw[entity.m_tB];
                entity.m_aar_S = mesh.m_aar_S;
                entity.m_bar_S = mesh.m_bar_S;
                // Mesh fields e through j go to entity fields f through k, one letter later, so
                // keep this mapping when adding fields.
                entity.m_fI = mesh.m_eI;
                entity.m_iI = mesh.m_hI;
                entity.m_gI = mesh.m_fI;
                entity.m_jI = mesh.m_iI;
                entity.m_hI = mesh.m_gI;
                entity.m_kI = mesh.m_jI;
            }
        }

        int count = 0;
        int i;

        // Two passes size the array exactly. Each entity with model 40 to 43 gets three shorts:
        // its index, then two zeros.
        for(i = 0; i < m_iar_ch.length; i++)
            if(m_iar_ch[i].m_tB > 39 && m_iar_ch[i].m_tB < 44)
                count++;

        m_afar_S = new short[count * 3];
        count = 0;

        for(i = 0; i < m_iar_ch.length; i++)
        {
            if(m_iar_ch[i].m_tB > 39 && m_iar_ch[i].m_tB < 44)
            {
                m_afar_S[count * 3] = (short) i;
                m_afar_S[count * 3 + 1] = 0;
                m_afar_S[count * 3 + 2] = 0;
                count++;
            }
        }
    }

    static final void _aZZV(boolean keepSelection, boolean loadOptions)
    {
        o.m_eZ = true;

        // 读取存档
        o._aV();

        if(r.m_FZ)
            _aaV();
        else
        {
            if(loadOptions)
            {
                x.m_rI = o.m_aar_B[0];

                if(o.m_aar_B[1] == 1)
                    r.m_uZ = true;
                else
                    r.m_uZ = false;

                // This byte is stored inverted: 1 clears r.m_LZ.
                if(o.m_aar_B[2] == 1)
                    r.m_LZ = false;
                else
                    r.m_LZ = true;

                if(o.m_aar_B[3] == 1)
                    r.m_xZ = true;
                else
                    r.m_xZ = false;

                r.m_alB = o.m_aar_B[11];

                // Here 0 means true.
                if(o.m_aar_B[13] == 0)
                    r.m_GZ = true;
                else
                    r.m_GZ = false;

                if(o.m_aar_B[16] == 1)
                    r.m_aAZ = true;
                else
                    r.m_aAZ = false;

                r.m_BB = o.m_aar_B[20];

                if(o.m_aar_B[21] == 1)
                    r.m_xZ = true;
                else
                    r.m_xZ = false;
            }

            // When keepSelection is set, the slot already in r.m_acB is used instead of the saved
            // one.
            if(!keepSelection)
                r.m_acB = o.m_aar_B[17];

            if(r.m_acB == 0)
                r.m_acB = 1;

            q.m_bB = o.m_aar_B[18];
            r.m_afI = o.m_aar_B[19];

            // 每个存档段占18字节，从第22字节开始
            int pos = 22 + 18 * (r.m_acB - 1);
            int bit = 1;

            // This overwrites the q.m_bB value taken from byte 18 with the slot's own copy.
            q.m_bB = o.m_aar_B[pos];
            pos++;

            int i;

            // 位域，每个bit一个状态
            for(i = 0; i < 7; i++)
            {
                // Bits 0 to 6 of one byte become seven 0/1 entries. Entry 0 is then forced to 1
                // whatever its bit holds.
                if((o.m_aar_B[pos] & bit) != 0)
                    m_bFar_B[i] = 1;
                else
                    m_bFar_B[i] = 0;

                bit <<= 1;
            }

            pos++;

            for(i = 0; i < 7; i++)
            {
                m_tar_B[i] = o.m_aar_B[pos];
                pos++;
            }

            for(i = 0; i < 7; i++)
            {
                m_sar_B[i] = o.m_aar_B[pos];
                pos++;
            }

            m_bFar_B[0] = 1;
            m_bGB = o.m_aar_B[pos];
            pos++;
            m_bZI = o.m_aar_B[pos];

            for(i = 0; i < r.m_akar_S.length; i++)
            {
                r.m_akar_S[i] = (short) (o.m_aar_B[pos] << 8 | o.m_aar_B[pos + 1]);
                pos += 2;
            }
        }
    }

    public static final void _GV()
    {
        m_Jar_I = new int[27104];
    }

    public static final void _HV()
    {
        m_aHch = new h();
    }

    public static final void _IV()
    {
        m_rB = 0;
        m_bQar_ar_B = new byte[57][];
        m_aOar_ar_I = new int[57][];
        int progress = 0;
        int i;
        byte[] data;

        // 读取所有用到的贴图
        for(i = 0; i < 57; i++)
        {
            if(m_alar_Z[i])
            {
                // This counts textures that were flagged, including ones whose load throws. A
                // throwing load leaves both slots for that id null and the loop goes on.
                m_rB++;

                try
                {
                    data = o.m_gco._bcStringIar_B(new StringBuffer().append(o._aar_IcString(m_nar_I)).append(i)
                            .toString(), -1);
                    m_aOar_ar_I[i] = _bar_Bar_I(data);
                    m_bQar_ar_B[i] = _aar_BZIIIIar_B(data, false, 0, 0, 0, 0);

                    if(i * 30 / 57 > progress)
                    {
                        progress = i * 30 / 57;
                        v.m_qcr._cIV(progress + 60);
                    }
                }
                catch (Exception e)
                {
                }
            }
        }

        m_bRar_ar_B = new byte[91][];
        data = o.m_gco._bcStringIar_B(o._aar_IcString(m_oar_I), -1);
        // The count of sub-images comes from _aiI. Each one is cut from the single shared image
        // using the four values in its m_Har_ar_S row, and the array holds at most 91.
        progress = _aiI();
        m_aQar_I = _bar_Bar_I(data);

        for(i = 0; i < progress; i++)
            m_bRar_ar_B[i] = _aar_BZIIIIar_B(data, true, m_Har_ar_S[i][0], m_Har_ar_S[i][1],
                    m_Har_ar_S[i][2], m_Har_ar_S[i][3]);

        v._mV();
    }
}
