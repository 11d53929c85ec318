import javax.microedition.lcdui.Canvas;

public class f extends Canvas implements Runnable 
{
    static byte m_aWar_B[];

    static int m_bpI;
    static int m_bnI;
    static int m_boI;
    static int m_bqar_I[];
    
    static j m_jar_cj[];
    static c m_kar_cc[];
    static h m_iar_ch[];
    static p m_mar_cp[];
    static short m_bUS;
    static int m_bgI;

    static short m_bhS;
    static short m_aJS;

    static boolean m_bEZ; // Set when an object links to polygon 999
    
    static short m_aMar_S[];
    static byte m_aNar_B[];
    
    static byte[] m_Aar_B;
    static byte[]  m_zar_B;
    static short[]  m_ahar_S;
    static int m_agI;
    
    static byte m_cB;
    
    static boolean m_GZ;
    
    static boolean m_alar_Z[];
    static boolean m_ajar_Z[];
    static boolean m_amar_Z[];
    
    static int m_gar_I[];
    static short m_bPar_S[];

    static byte m_bdar_B[];
    static short m_bear_S[];

    static final short m_aear_S[];
    
    // LOAD/SAVE methods

    public final static void _bIV(int levelNum)
    {
        m_cB = 0;
        
        if (levelNum == 9) 
        {
            m_cB = 61;
        }
        
        byte levelData[] = o.m_gco._bcStringIar_B("lvl" + levelNum, -1); // Load lev file into some array of bytes
        // Most values are two bytes long; i points at the first byte of the current value
        int i = -2;
        int index, b;
    

        // Java evaluates arguments left to right, so levelData[i + 1] sees i after the += 2.
        // Starting i at -2 makes the first read take bytes 0 and 1.
        b = g._bIII(levelData[i += 2], levelData[i + 1]);
        // A count of zero leaves the array from the previous load in place.
        if (b != 0) { m_aWar_B = new byte[b]; }
        for (index = 0; index < b; index++) 
        {
		    m_aWar_B[index] = (byte)g._bIII(levelData[i += 2], levelData[i + 1]);
        }
        
        // Global properties

        m_bqar_I[0] = g._bIII(levelData[i += 2], levelData[i + 1]) << 16;
        m_bqar_I[1] = g._bIII(levelData[i += 2], levelData[i + 1]) << 16;
        m_bqar_I[2] = g._bIII(levelData[i += 2], levelData[i + 1]) << 16;
        m_bnI = g._bIII(levelData[i += 2], levelData[i + 1]);
        m_bpI = g._bIII(levelData[i += 2], levelData[i + 1]);
        // Values above 361 are 16-bit negatives, so 65446 becomes -90.
        if ( m_bpI > 361)       { m_bpI -= 65536; }
        if ( m_bnI > 361)       { m_bnI -= 65536; }
        // A negative angle is negated, and any other angle is mirrored as 360 minus it. For
        // example, stored 90 gives 270 and stored -90 gives 90.
        if ( m_bpI < 0)        {m_bpI = 0 - m_bpI;         } else { m_bpI = 360 - m_bpI;          }
	    if ( m_bpI == 360)     {m_bpI = 0;                  }
	    // For example, stored 30 gives 240 and stored -30 gives 240.
	    if ( m_bnI < 0)        {m_bnI += 270;               } else { m_bnI = 270 - m_bnI;          }
	    if ( m_bnI == 360) {m_bnI = 0;                   }
        m_boI = 270;
        
	    m_bhS = (short)g._bIII(levelData[i += 2], levelData[i + 1]);

        
        // Fixed-point triples, stored as ten-thousandths

        b = g._bIII(levelData[i += 2], levelData[i + 1]);
        m_gar_I = new int[b];
		// The stored count is the total number of ints, so it must be a multiple of 3.
		for (index = 0; index < b; index += 3)
		{
			// This converts ten-thousandths to 16.16 fixed point. For example, 5000 gives 32768,
			// which is 0.5.
			m_gar_I[index] = (int)(65536 * g._bIII(levelData[i += 2], levelData[i + 1]) / 10000L);
			m_gar_I[index + 1] = (int)(65536 * g._bIII(levelData[i += 2], levelData[i + 1]) / 10000L);
			m_gar_I[index + 2] = (int)(65536 * g._bIII(levelData[i += 2], levelData[i + 1]) / 10000L);
		}

        // Pairs scaled by 64/100

        b = g._bIII(levelData[i += 2], levelData[i + 1]);
        m_bPar_S = new short[b];
        for (index = 0; index < b; index += 2)
        {
            // For example, 250 gives 160.
            m_bPar_S[index] = (short)(64 * g._bIII(levelData[i += 2], levelData[i + 1]) / 100L);
            m_bPar_S[index + 1] = (short)(64 * g._bIII(levelData[i += 2], levelData[i + 1]) / 100L);
        }
        
        // Polygons with their vertices and triangles
        
	    m_kar_cc = new c[m_bhS];
	    m_aNar_B = new byte[m_bhS];
        for (index = 0; index < m_bhS; index++) { m_kar_cc[index] = new c(); }
	    for (index = 0; index < m_bhS; index++)
	    {
		    m_kar_cc[index].m_fI = g._bIII(levelData[i += 2], levelData[i + 1]) << 16;
            m_kar_cc[index].m_gI = g._bIII(levelData[i += 2], levelData[i + 1]) << 16;
            m_kar_cc[index].m_hI = g._bIII(levelData[i += 2], levelData[i + 1]) << 16;
            m_kar_cc[index].m_iI = g._bIII(levelData[i += 2], levelData[i + 1]) << 16;
            m_kar_cc[index].m_jI = g._bIII(levelData[i += 2], levelData[i + 1]) << 16;
            m_kar_cc[index].m_kI = g._bIII(levelData[i += 2], levelData[i + 1]) << 16;
            b = g._bIII(levelData[i += 2], levelData[i + 1]);
            int triCount = g._bIII(levelData[i += 2], levelData[i + 1]);
            m_kar_cc[index].m_aar_S = new short[b * 3];
            m_kar_cc[index].m_mI = b;
            // Each triangle has 7 shorts. Slots 0-2 are vertex offsets, 3-5 are values doubled,
            // and slot 6 packs a byte with a clamped upper byte.
            m_kar_cc[index].m_bar_S = new short[triCount * 7]; 
            m_kar_cc[index].m_nI = triCount;
		    for (int b1 = 0; b1 < b; b1++)
		    {
                m_kar_cc[index].m_aar_S[b1 * 3] = (short)g._bIII(levelData[i += 2], levelData[i + 1]);       
                m_kar_cc[index].m_aar_S[b1 * 3 + 1] = (short)g._bIII(levelData[i += 2], levelData[i + 1]);
                m_kar_cc[index].m_aar_S[b1 * 3 + 2] = (short)g._bIII(levelData[i += 2], levelData[i + 1]);
		    }
            short[] bar = m_kar_cc[index].m_bar_S;
		    for (int b1 = 0; b1 < triCount; b1++)
		    {
                // Vertex indices are stored premultiplied by 3, so each one is a direct offset
                // into m_aar_S. For example, vertex 4 is stored as 12.
                m_kar_cc[index].m_bar_S[b1 * 7] = (short)(g._bIII(levelData[i += 2], levelData[i + 1]) * 3);
                m_kar_cc[index].m_bar_S[b1 * 7 + 1] = (short)(g._bIII(levelData[i += 2], levelData[i + 1]) * 3);
                m_kar_cc[index].m_bar_S[b1 * 7 + 2] = (short)(g._bIII(levelData[i += 2], levelData[i + 1]) * 3);
		    }
            
		    b = g._bIII(levelData[i += 2], levelData[i + 1]);
            m_kar_cc[index].m_lar_I = new int[b << 1];
		    for (int b1 = 0; b1 < b; b1++)
		    {
                m_kar_cc[index].m_lar_I[b1<<1] = g._bIII(levelData[i += 2], levelData[i + 1]) * 3;
                // This takes slot 0 of the referenced triangle, which is already a vertex offset.
                // It needs the triangle loop above to run first.
                m_kar_cc[index].m_lar_I[(b1<<1)+1] = bar[g._bIII(levelData[i += 2], levelData[i + 1]) * 7];
		    }
            
		    m_kar_cc[index].m_cI = (m_kar_cc[index].m_fI + m_kar_cc[index].m_iI) >> 1;
		    m_kar_cc[index].m_dI = (m_kar_cc[index].m_gI + m_kar_cc[index].m_jI) >> 1;
            
		    for (int b1 = 0; b1 < triCount; b1++)
		    {
                m_kar_cc[index].m_bar_S[b1 * 7 + 3] = (short)(g._bIII(levelData[i += 2], levelData[i + 1]) << 1);
                m_kar_cc[index].m_bar_S[b1 * 7 + 4] = (short)(g._bIII(levelData[i += 2], levelData[i + 1]) << 1);
                m_kar_cc[index].m_bar_S[b1 * 7 + 5] = (short)(g._bIII(levelData[i += 2], levelData[i + 1]) << 1);
		    }
            
            // The following values are read one byte apart
		    i++;
		    for (int b1 = 0; b1 < triCount; b1++)
		    {
                b = levelData[++i];
			    if (b < 0)  {b += 256; }
                m_kar_cc[index].m_bar_S[b1 * 7 + 6] = (short)b;
			    // Only values below 50 are flagged. m_alar_Z must hold at least 50 entries.
			    if (m_kar_cc[index].m_bar_S[b1 * 7 + 6] < 50) { m_alar_Z[m_kar_cc[index].m_bar_S[b1 * 7 + 6]] = true; }
		    }
            

		    for (int b1a = 0; b1a < triCount; b1a++)
		    {
                // This advances by one byte only, so each triangle takes one byte. Only the low 8
                // bits of the combined value are kept.
                b = g._bIII(levelData[++i], levelData[i + 1]);
			    b = b & 0xFF;
			    if (b < 70)
			    {
				    b = 70; 
			    }
                int w = m_kar_cc[index].m_bar_S[b1a * 7 + 6] & 0xFF;//get lower 8 bits
                // For example, an upper value of 40 is raised to 70. With a low byte of 12, the
                // slot becomes (70 << 8) | 12 = 17932.
                m_kar_cc[index].m_bar_S[b1a * 7 + 6] = (short)((b << 8) | w);// clamped value goes to the upper byte
		    }
		    // This puts i back one byte, so the next i += 2 lands on the byte just after the last
		    // single-byte value.
		    i--;
	    }
        
        // Objects
        
        b = g._bIII(levelData[i += 2], levelData[i + 1]);

	    m_jar_cj = new j[b];
	    for (index = 0; index < b; index++)
	    {
            m_jar_cj[index] = new j();
            m_jar_cj[index].m_bar_ce[0] = new e();
            m_jar_cj[index].m_bar_ce[1] = new e();
            m_jar_cj[index].m_bar_ce[2] = new e();
            m_jar_cj[index].m_bar_ce[3] = new e();
	    }
	    for (index = 0; index < b; index++)
	    {
		    for (int corner = 0; corner < 4; corner++)
		    {
                m_jar_cj[index].m_bar_ce[corner].m_jI = g._bIII(levelData[i += 2], levelData[i + 1]) << 16;
                m_jar_cj[index].m_bar_ce[corner].m_kI = g._bIII(levelData[i += 2], levelData[i + 1]) << 16;
                m_jar_cj[index].m_bar_ce[corner].m_lI = g._bIII(levelData[i += 2], levelData[i + 1]) << 16;
		    }
            
            

		    int x = (int)(65536 * g._bIII(levelData[i += 2], levelData[i + 1]) / 10000L);
		    int y = (int)(65536 * g._bIII(levelData[i += 2], levelData[i + 1]) / 10000L);
		    int z = (int)(65536 * g._bIII(levelData[i += 2], levelData[i + 1]) / 10000L);
            // Link values are stored one-based. A stored 1000 becomes 999, which the loop below
            // treats as no link.
            m_jar_cj[index].m_cS = (short)(g._bIII(levelData[i += 2], levelData[i + 1]) - 1);
            m_jar_cj[index].m_dS = (short)(g._bIII(levelData[i += 2], levelData[i + 1]) - 1);
      
            
            if (m_jar_cj[index].m_cS == 999 || m_jar_cj[index].m_dS == 999) {m_bEZ = true; }
		    
            
		    // The axis comes from the first non-zero of x, y and z. If all three are zero, m_aB
		    // keeps its default.
		    if (x != 0) { m_jar_cj[index].m_aB = 1; }
		    else if (y != 0) { m_jar_cj[index].m_aB = 2; }
		    else if (z != 0) { m_jar_cj[index].m_aB = 3; }
		    
	    }
        	    
        // Register each object with the polygons it links to
        for (index = 0; index < b; index++)
        {
            if (m_jar_cj[index].m_cS < 999)
            {
                // m_oar_B must already be large enough to hold every object linked to this
                // polygon. It is trimmed to m_pI further down.
                m_kar_cc[m_jar_cj[index].m_cS].m_oar_B[m_kar_cc[m_jar_cj[index].m_cS].m_pI] = (byte)index;
                m_kar_cc[m_jar_cj[index].m_cS].m_pI++;
            }
            if (m_jar_cj[index].m_dS < 999)
            {
                m_kar_cc[m_jar_cj[index].m_dS].m_oar_B[m_kar_cc[m_jar_cj[index].m_dS].m_pI] = (byte)index;
                m_kar_cc[m_jar_cj[index].m_dS].m_pI++;
            }
        }
        
        
        
        // Entities, listed per polygon
	
        m_iar_ch = new h[m_aJS = (short)g._bIII(levelData[i += 2], levelData[i + 1])];
        m_aMar_S = new short[m_bhS];

        
	    for (index = 0; index < m_aJS; index++) { m_iar_ch[index] = new h(); }
	    index = 0;
	    for (int b1 = 0; b1 < m_bhS; b1++)
	    {
		    b = g._bIII(levelData[i += 2], levelData[i + 1]);
            // The entities of polygon b1 occupy the range from m_qS up to, but not including,
            // m_eS. The per-polygon counts must add up to m_aJS.
            m_kar_cc[b1].m_qS = (short)index;
            m_kar_cc[b1].m_eS = (short)(index + b);
		    for (int k = 0; k < b; k++)
		    {
                m_iar_ch[index].m_rS = (short)b1;
			    m_iar_ch[index].m_mI = g._bIII(levelData[i += 2], levelData[i + 1]) << 16;
                m_iar_ch[index].m_nI = g._bIII(levelData[i += 2], levelData[i + 1]) << 16;
                m_iar_ch[index].m_oI = g._bIII(levelData[i += 2], levelData[i + 1]) << 16;
			    m_iar_ch[index].m_pI = g._bIII(levelData[i += 2], levelData[i + 1]);
                m_iar_ch[index].m_qI = (short)g._bIII(levelData[i += 2], levelData[i + 1]);
                if (m_iar_ch[index].m_qI > 360)           { m_iar_ch[index].m_qI = 65536 - m_iar_ch[index].m_qI; }
                if (m_iar_ch[index].m_pI > 360)          { m_iar_ch[index].m_pI = 65536 - m_iar_ch[index].m_pI; }
                if (m_iar_ch[index].m_qI < 0)         {m_iar_ch[index].m_qI += 360; }
                if (m_iar_ch[index].m_pI < 0)         {m_iar_ch[index].m_pI += 360;              } else   {m_iar_ch[index].m_pI = 360 - m_iar_ch[index].m_pI; }
			    
                if (m_iar_ch[index].m_pI == 360)     {m_iar_ch[index].m_pI = 0; }
			    m_iar_ch[index].m_tB = (byte)g._bIII(levelData[i += 2], levelData[i + 1]);
			    
                if ((m_iar_ch[index].m_tB > 2 && m_iar_ch[index].m_tB < 7) || (m_iar_ch[index].m_tB > 33 && m_iar_ch[index].m_tB < 38))
			    {
				    m_aNar_B[b1] = 1;
                    // Types below 10 use z + 150, types 34 and 35 use y + 300, and types 36 and 37
                    // use x + 300.
                    if (m_iar_ch[index].m_tB < 10) { m_aMar_S[b1] = (short)((m_iar_ch[index].m_oI >> 16) + 150); }
				    else if (m_iar_ch[index].m_tB < 36) { m_aMar_S[b1] = (short)((m_iar_ch[index].m_nI >> 16) + 300); }
				    else { m_aMar_S[b1] = (short)((m_iar_ch[index].m_mI >> 16) + 300); }
			    }
			    // The type indexes m_ajar_Z, so it must be non-negative and smaller than that
			    // array.
			    m_ajar_Z[m_iar_ch[index].m_tB] = true;
                m_iar_ch[index].m_eS = (short)g._bIII(levelData[i += 2], levelData[i + 1]);
                if (m_iar_ch[index].m_eS < 0) { m_iar_ch[index].m_eS += 256; }
                m_iar_ch[index].m_eS = (short)((m_iar_ch[index].m_eS) & 0xff);
			    if (m_iar_ch[index].m_eS < 70) {m_iar_ch[index].m_eS = 70; }
                i += 2; // skip an unused value
			    index++;
		    }
	    }

	    m_bdar_B = null;
	    m_bear_S = null;


	    int turretCount = 0;
	    for (int k = 0; k < m_iar_ch.length; k++)
	    {
		    if (m_iar_ch[k].m_tB == 31)
		    {
			    turretCount++;
		    }
	    }
	    // There are five bytes per type-31 entity: entity index, polygon, an unset byte, 0 and 1.
	    // The first pass only counts, so the arrays can be sized exactly.
	    m_bdar_B = new byte[turretCount * 5];
	    m_bear_S = new short[turretCount];
	    turretCount = 0;
	    for (int k = 0; k < m_iar_ch.length; k++)
	    {
		    if (m_iar_ch[k].m_tB == 31) 
		    {
                m_bdar_B[turretCount * 5] = (byte)k; 
                m_bdar_B[turretCount * 5 + 1] = (byte)m_iar_ch[k].m_rS;
			    m_bdar_B[turretCount * 5 + 3] = (byte)0; 
                m_bdar_B[turretCount * 5 + 4] = (byte)1; 

			    turretCount++;
		    }
	    }


	    // Trim each polygon's object list to its used length
	    for (index = 0; index < m_kar_cc.length; index++)
	    {
		    byte[] collArray = m_kar_cc[index].m_oar_B;
		    m_kar_cc[index].m_oar_B = null;
		    int count = m_kar_cc[index].m_pI;
            // Each list is copied into an array of exactly m_pI entries.
            m_kar_cc[index].m_oar_B = new byte[count];
		    for (int k = 0; k < count; k++)
		    {
			    m_kar_cc[index].m_oar_B[k] = collArray[k];
		    }
	    }
        
        // Waypoints; slot 0 is the start point
        
        b = g._bIII(levelData[i += 2], levelData[i + 1]);
        // There is one extra slot for the start point at index 0, and a second when m_GZ is set.
        // That second slot is not filled from the file.
        m_bUS = (short)(b + 1);
        if (m_GZ) m_bUS++;

        m_Aar_B = new byte[m_bUS];
        m_mar_cp = new p[m_bUS];

        for (index = 0; index < m_bUS; index++) 
        { 
            m_mar_cp[index] = new p(); 
            m_mar_cp[index].m_oB = (byte)index;
        }

        index = 1;

        m_mar_cp[0].m_xI = m_bqar_I[0];
        m_mar_cp[0].m_yI = m_bqar_I[1];
        m_mar_cp[0].m_zI = m_bqar_I[2];

	    for (int b1 = 0; b1 < m_bhS; b1++)
	    {
            b = g._bIII(levelData[i += 2], levelData[i + 1]);
		    for (int k = 0; k < b; k++)
		    {
                m_mar_cp[index].m_xI = g._bIII(levelData[i += 2], levelData[i + 1]) << 16;
                m_mar_cp[index].m_yI = g._bIII(levelData[i += 2], levelData[i + 1]) << 16; 
                m_mar_cp[index].m_zI = g._bIII(levelData[i += 2], levelData[i + 1]) << 16;
                m_mar_cp[index].m_OB = (byte)g._bIII(levelData[i += 2], levelData[i + 1]);
			    int type = m_mar_cp[index].m_OB;
			    for (int bb = 0; bb < m_aJS; bb++)
			    {
				    h cEnemy = m_iar_ch[bb];
				    if (cEnemy.m_tB > 51 && cEnemy.m_tB < 56)
				    {
					    // An entity of type 52-55 attaches to this waypoint only if x and y match
					    // exactly and z is within 30 units. The waypoint gets 1-4, and the
					    // entity's m_uZ is cleared.
					    if (cEnemy.m_mI == m_mar_cp[index].m_xI && cEnemy.m_nI == m_mar_cp[index].m_yI) 
					    {
						    if (Math.abs(((cEnemy.m_oI - m_mar_cp[index].m_zI) >> 16)) <= 30)
						    {
                                m_mar_cp[index].m_QB = (byte)(cEnemy.m_tB - 51);
							    cEnemy.m_uZ = false;
						    }
					    }
				    }
			    }

			    // Types above 10, 20 and 30 carry an extra flag in their tens digit
			    if (type > 30)
			    {
				    type = type - 30;
				    if (type == 1) { m_mar_cp[index].m_MB = 4; m_alar_Z[4] = true; }
			    }
			    else if (type > 20)
			    {
				    type = type - 20;
				    if (type == 1) { m_mar_cp[index].m_MB = 3; m_alar_Z[3] = true; }
			    }
			    else if (type > 10)
			    {
				    type = type - 10;
				    if (type == 1) { m_mar_cp[index].m_MB = 2; m_alar_Z[2] = true; }
			    }

			    if (type == 2) { m_mar_cp[index].m_MB = 5; }

			    if (type == 3 || type == 4) { m_mar_cp[index].m_MB = 6; }

                m_mar_cp[index].m_OB = (byte)type;
			    // The reduced type indexes both m_amar_Z and m_aear_S, so it must be within both
			    // arrays.
			    m_amar_Z[type] = true;

                // This uses the same conversion as m_bpI. For example, stored 90 becomes 270.
                int angle = g._bIII(levelData[i += 2], levelData[i + 1]);
			    if (angle > 360)           { angle -= 65536; }
			    if (angle < 0)         { angle = 0 - angle;               } 
                else   
                { 
                    angle = 360 - angle; 
                }
                
			    if (angle == 360)     { angle = 0; }
                
                // The angle indexes the g tables, so it must be 0-359. That is why 360 is folded
                // to 0 above.
                m_mar_cp[index].m_Far_I[0] = -g.m_ear_I[angle];
                m_mar_cp[index].m_Far_I[1] = -g.m_aar_I[angle];
                m_mar_cp[index].m_ES = (short)angle;
                m_mar_cp[index].m_CS = (short)b1;
			    index++;
		    }
	    }
	    for (int c1 = 0; c1 < m_mar_cp.length; c1++)
	    {
		    m_mar_cp[c1].m_tS = m_aear_S[m_mar_cp[c1].m_OB];
	    }
        
        b = (byte)g._bIII(levelData[i += 2], levelData[i + 1]);
        m_agI = b;

        m_ahar_S = new short[b * 3];
	    for (int k = 0; k < b; k++)
	    {
            m_ahar_S[k * 3] = (short)g._bIII(levelData[i += 2], levelData[i + 1]);
            m_ahar_S[k * 3 + 1] = (short)g._bIII(levelData[i += 2], levelData[i + 1]);
            m_ahar_S[k * 3 + 2] = (short)g._bIII(levelData[i += 2], levelData[i + 1]);
	    }
        
        i += 2; // skip an unused value

        b = g._bIII(levelData[i += 2], levelData[i + 1]);
        m_zar_B = new byte[b];
	    for (int k = 0; k < b; k++)
	    {
            m_zar_B[k] = (byte)g._bIII(levelData[i += 2], levelData[i + 1]);
	    }

        m_bgI = 0;

	    // This runs in reverse so that slot 0 is handled last, after every other waypoint.
	    for (int c1 = (m_bUS-1); c1 >=   0; c1--) 
        {
		    g._acpZ(m_mar_cp[c1]);
		    g._bcpV(m_mar_cp[c1]);
		    if (c1 == 0) 
		    {
                m_bgI = m_mar_cp[c1].m_CS;
                m_bqar_I[0] = m_mar_cp[0].m_xI;
                m_bqar_I[1] = m_mar_cp[0].m_yI;
                // The start point is placed 70 units up, since 70 << 16 = 4587520.
                m_bqar_I[2] = m_mar_cp[0].m_zI + 4587520;
                m_mar_cp[0].m_ES = (short)m_bpI;
		    } 
            else 
            {
			    m_mar_cp[c1].m_BB = (byte)g._aII(10);
		    }
	    }
        // This writes slot 0's polygon back from the value captured during the loop.
        m_mar_cp[0].m_CS = (short)m_bgI;


    }
}
