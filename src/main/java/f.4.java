import javax.microedition.lcdui.Canvas;

public class f extends Canvas implements Runnable {

  static byte m_aB;
  static byte m_bB;
  static byte[][] m_ear_ar_B;
  static h[] m_iar_ch;
  static c[] m_kar_cc;
  static p[] m_mar_cp;
  static int m_qI;
  static byte[] m_sar_B;
  static byte[] m_tar_B;
  static final byte[] m_var_B;
  static final short[] m_xar_S;
  static final byte[] m_yar_B;
  static byte[] m_zar_B;
  static byte[] m_Aar_B;
  static final short[] m_Bar_S;
  static byte m_DB;
  static boolean m_GZ;
  static int[] m_Jar_I;
  static boolean m_PZ;
  static e[] m_Rar_ce;
  static e[] m_Uar_ce;
  static int m_WI;
  static byte[] m_Zar_B;
  static byte m_acB;
  static final byte[] m_aqar_B;
  static int[] m_arar_I;
  static byte m_aDB;
  static short m_aJS;
  static int m_aKI;
  static final short[] m_aSar_S;
  static byte m_aYB;
  static short m_biS;
  static byte m_byB;
  static final byte[] m_bAar_B;
  static short m_bDS;
  static final short[] m_bHar_S;
  static byte m_bIB;
  static byte m_bJB;
  static byte m_bNB;
  static short[] m_bPar_S;
  static short m_bUS;
  static byte m_bXB;
  static int m_bZI;
  static int m_cdI;
  static int m_cfI;

  private static final void _bIar_ar_IV(int i, int[][] vals) {
    short[] verts = m_kar_cc[i].m_aar_S;
    short[] tris = m_kar_cc[i].m_bar_S;
    int limit = m_kar_cc[i].m_nI * 7;
    e eB0 = m_Uar_ce[0];
    e eB1 = m_Uar_ce[1];
    e eB2 = m_Uar_ce[2];
    e tex = m_Rar_ce[0];
    short[] tP = m_bPar_S;

    g._aar_SIV(verts, m_kar_cc[i].m_mI);

    int[] tBR = m_arar_I;
    // m_cdI and m_cfI are 16.16 fixed point, and the shift keeps the integer part.
    int xShift = m_cdI >> 16;
    int yShift = m_cfI >> 16;

    // each face takes 7 entries: three vertex offsets, three texture offsets, colour data
    for (int cursor = 0; cursor < limit; cursor += 7) {
      // Vertex offsets index both m_arar_I, read as three consecutive ints, and verts, read at
      // offset and offset + 1 for the m_PZ adjustment.
      int v = tris[cursor];
      eB0.m_aI = tBR[v++];
      eB0.m_bI = tBR[v++];
      eB0.m_cI = tBR[v++];
      v = tris[cursor + 1];
      eB1.m_aI = tBR[v++];
      eB1.m_bI = tBR[v++];
      eB1.m_cI = tBR[v++];
      v = tris[cursor + 2];
      eB2.m_aI = tBR[v++];
      eB2.m_bI = tBR[v++];
      eB2.m_cI = tBR[v++];
      v = tris[cursor + 3];
      eB0.m_fS = tP[v++];
      eB0.m_hS = tP[v++];
      v = tris[cursor + 4];
      eB1.m_fS = tP[v++];
      eB1.m_hS = tP[v++];
      v = tris[cursor + 5];
      eB2.m_fS = tP[v++];
      eB2.m_hS = tP[v++];
      int count = j._aar_cear_cear_ar_II(m_Rar_ce, m_Uar_ce, vals);

      if (count > 0) {
        // The seventh face entry packs two bytes: bits 8 to 15 go to m_qI and bits 0 to 7 to m_WI.
        m_qI = tris[cursor + 6] >> 8 & 0xFF;
        if (m_PZ) {
          m_qI = _aIIII(xShift - verts[tris[cursor]], yShift - verts[tris[cursor] + 1], m_qI);
        }
        if (r.m_acB == 4) {
          m_qI = _aar_Sar_SIIchI(verts, tris, cursor, m_qI, m_iar_ch[0]);
          m_qI = _aar_Sar_SIIchI(verts, tris, cursor, m_qI, m_iar_ch[13]);
        }
      }
      // With n clipped vertices, the two decrements here and the pre-decrement below draw n-2
      // triangles. For n = 5 they are (0,3,4), (0,2,3) and (0,1,2). Fewer than three vertices draw
      // nothing.
      if (count-- > 0) {
        m_WI = tris[cursor + 6] & 0xFF;
        count--;
        // draw the clipped polygon as a fan of triangles around its first vertex
        while (--count >= 0) {
          l._acececeV(tex, m_Rar_ce[count + 1], m_Rar_ce[count + 2]);
        }
      }
    }
  }

  private static final void _lIV(int i) {
    if (l.m_aI != 0) {
      p temp = m_mar_cp[i];
      if (temp.m_OB != 4) {
        e temp2 = new e();
        temp2.m_jI = temp.m_xI;
        temp2.m_kI = temp.m_yI;
        // The m_yar_B height is a whole number, shifted to 16.16 before adding.
        temp2.m_lI = temp.m_zI + (m_yar_B[temp.m_OB] << 16);
        g._bceV(temp2);
        if (temp2.m_cI > 0) {
          // Only points with positive depth are projected, and long arithmetic keeps the 16.16
          // coordinate times m_aKI from overflowing int. The result is offset from (88, 76).
          temp2.m_dS = (short) (88L + (long) temp2.m_aI * m_aKI / temp2.m_cI);
          temp2.m_eS = (short) (76L - (long) temp2.m_bI * m_aKI / temp2.m_cI);
          // The value is 3 by default, 1 when the projected y is 81 or more, and 2 when it is 71
          // or less.
          m_Aar_B[i] = 3;
          if (temp2.m_eS - 5 >= 76) {
            m_Aar_B[i] = 1;
          }
          if (temp2.m_eS + 5 <= 76) {
            m_Aar_B[i] = 2;
          }
        }
      }
    }
  }

  public static final void _uV() {
    int sprite = m_bZI;
    short baseX = m_bHar_S[m_bZI << 1];
    short baseY = m_bHar_S[(m_bZI << 1) + 1];
    int x = baseX + m_bIB;
    int y = baseY + m_bJB;
    // Sprite 0 draws nothing. For 1, 2 and 3, the alternative sprite is used only when its
    // m_ear_ar_B entry is non-null.
    if (m_bZI != 0) {
      if (m_bZI == 1 && m_aYB != 0) {
        sprite = 5;
        if (m_ear_ar_B[5] == null) {
          sprite = m_bZI;
        }
      }
      if (m_bZI == 2) {
        sprite = m_bAar_B[m_byB];
        if (m_ear_ar_B[sprite] == null) {
          sprite = m_bZI;
        }
      }
      if (m_bZI == 3 && m_aYB != 0) {
        sprite = 7;
        if (m_ear_ar_B[7] == null) {
          sprite = m_bZI;
        }
      }
      if (m_bZI == 6) {
        sprite += m_var_B[m_byB];
        x = m_xar_S[m_byB * 2];
        y = m_xar_S[m_byB * 2 + 1];
      }
      // A positive m_DB replaces y entirely with |4 - m_DB| * 64; for example, m_DB 1 gives 192.
      if (m_DB > 0) {
        y = Math.abs(4 - m_DB);
        y <<= 6;
      } else {
        y -= m_bXB << 2;
      }
      // m_biS must stay in 0..359. One subtraction brings 2*359 = 718 below 360, and two bring
      // 3*359 = 1077 to 357; larger values would not be reduced below 360.
      int ang1 = m_biS << 1;
      int ang2 = m_biS * 3;
      if (ang1 >= 360) {
        ang1 -= 360;
      }
      if (ang2 >= 360) {
        ang2 -= 360;
        if (ang2 >= 360) {
          ang2 -= 360;
        }
      }
      x += 13 + (g.m_ear_I[ang1] * 12 >> 16);
      y -= 13 + (g.m_aar_I[ang2] * 12 >> 16);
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
        int k2 = x - m_aSar_S[m_aYB * 2];
        if (k2 < 0) {
          k2 = 0;
        }
        int k3 = y - m_aSar_S[m_aYB * 2 + 1];
        if (k3 < 0) {
          k3 = 0;
        }
        _aar_IIIIV(m_Jar_I, 10, k2, k3);
      }
      if (sprite == 7) {
        int k2 = x - m_Bar_S[m_aYB * 2];
        if (k2 < 0) {
          k2 = 0;
        }
        int k3 = y - m_Bar_S[m_aYB * 2 + 1];
        if (k3 < 0) {
          k3 = 0;
        }
        _aar_IIIIV(m_Jar_I, 11, k2, k3);
      }
      _aar_IIIIV(m_Jar_I, sprite, x, y);
    }
  }

  static void _bcpV(p piece) {
    h[] units = m_iar_ch;
    for (int i = 0; i < m_aJS; i++) {
      h unit = units[i];
      // Only the first inactive unit whose m_tB is 51 more than the piece's m_QB is placed.
      if (!unit.m_uZ && unit.m_tB - 51 == piece.m_QB) {
        unit.m_uZ = true;
        unit.m_mI = piece.m_xI;
        unit.m_nI = piece.m_yI;
        // 6553600 is 100 << 16, so the unit sits 100 whole units lower in z than the piece.
        unit.m_oI = piece.m_zI - 6553600;
        unit.m_rS = piece.m_CS;
        return;
      }
    }
  }

  static final void _vV() {
    v.m_xZ = true;
    v.m_SB = 0;
    _jV();
    v.m_EB = 15;
    v.m_xZ = false;
    r._pV();
    r._lV();
  }

  static final void _aIV(int i) {
    p p0 = (m_mar_cp[i]);
    if (p0.m_nB >= 0) {
      (m_mar_cp[p0.m_nB]).m_nB = -1;
      (m_mar_cp[p0.m_nB]).m_PZ = true;
      // This is cleared only after the partner above, whose lines index through this field.
      p0.m_nB = -1;
      p0.m_PZ = true;
      if (i == 0) {
        m_aDB = 0;
      }
    }
  }

  public static final boolean _accZ(c rect) {
    if (u.m_cZ) return false;

    p[] enemies = m_mar_cp;

    // Operator precedence makes these (m_iI + m_fI) >> 1, the midpoint of the rect.
    int rX = rect.m_iI + rect.m_fI >> 1;
    int rY = rect.m_jI + rect.m_gI >> 1;

    for (int i = 0; i < enemies.length; i++) {
      if (enemies[i].m_lZ) continue;

      // The subtraction happens before >> 16, giving whole units, and the test below is a radius
      // of 450, squared to 202500.
      int dX = rX - enemies[i].m_xI >> 16;
      int dY = rY - enemies[i].m_yI >> 16;

      if (dX * dX + dY * dY >= 450 * 450) continue;

      return true;
    }

    return false;
  }

  public static final boolean _wZ() {
    int i = m_bZI;
    if (m_tar_B[i] == 0) {
      if (m_sar_B[i] == 0) {
        return false;
      }
      // This refills m_tar_B from m_sar_B, at most m_aqar_B at a time. With m_aqar_B 5, m_sar_B 3
      // gives 3 and leaves 0, and m_sar_B 12 gives 5 and leaves 7. A refilling call returns false.
      if (m_aqar_B[i] > m_sar_B[i]) {
        m_tar_B[i] = m_sar_B[i];
        m_sar_B[i] = 0;
      } else {
        m_sar_B[i] -= m_aqar_B[i];
        m_tar_B[i] = m_aqar_B[i];
      }
      m_aYB = 20;
      return false;
    } else {
      m_tar_B[i]--;
      return true;
    }
  }

  static final void _xV() {
    if (!m_GZ || k.m_bZ) {
      for (int i = 0; i < m_aJS; i++) {
        if (!(m_iar_ch[i].m_tB == 12)) continue;
        h unit = m_iar_ch[i];
        // This is a Manhattan distance in whole units, so 20 * 20 means a sum below 400, not a
        // radius of 20.
        if ((Math.abs(unit.m_mI - m_mar_cp[0].m_xI >> 16)
                + Math.abs(unit.m_nI - m_mar_cp[0].m_yI >> 16)
                + Math.abs(unit.m_oI - m_mar_cp[0].m_zI >> 16)) >= 20 * 20) continue;
        // Only the first matching unit is taken.
        m_bNB = (byte) i;
        v.m_EB = 25;
        v.m_pZ = true;
        r.m_fZ = true;

        return;
      }
    }
  }

  static final void _ccpV(p piece) {
    if (piece.m_OB < 2) {
      switch (piece.m_QB) {
        case 1:
          // Each offset is a forward distance times -m_ear_I plus a sideways distance times
          // m_aar_I at heading m_ES. For z, whole units are shifted to 16.16 and the m_gar_I entry
          // for m_OB is subtracted. Unlisted m_QB values spawn nothing.
          _aIIIBSV(piece.m_xI + 146 * -g.m_ear_I[piece.m_ES] + -1 * g.m_aar_I[piece.m_ES], piece.m_yI + 146 * -g.m_aar_I[piece.m_ES] + -1 * -g.m_ear_I[piece.m_ES], piece.m_zI + 194 * 65536 - g.m_gar_I[piece.m_OB], (byte) 3, piece.m_CS);
          break;
        case 2:
          _aIIIBSV(piece.m_xI + 131 * -g.m_ear_I[piece.m_ES] + -26 * g.m_aar_I[piece.m_ES], piece.m_yI + 131 * -g.m_aar_I[piece.m_ES] + -26 * -g.m_ear_I[piece.m_ES], piece.m_zI + 193 * 65536 - g.m_gar_I[piece.m_OB], (byte) 3, piece.m_CS);
          break;
        case 3:

          _aIIIBSV(piece.m_xI + 120 * -g.m_ear_I[piece.m_ES] + -26 * g.m_aar_I[piece.m_ES], piece.m_yI + 120 * -g.m_aar_I[piece.m_ES] + -26 * -g.m_ear_I[piece.m_ES], piece.m_zI + 195 * 65536 - g.m_gar_I[piece.m_OB], (byte) 3, piece.m_CS);

          break;
        case 4:
          _aIIIBSV(piece.m_xI + 135 * -g.m_ear_I[piece.m_ES] + -37 * g.m_aar_I[piece.m_ES], piece.m_yI + 135 * -g.m_aar_I[piece.m_ES] + -37 * -g.m_ear_I[piece.m_ES], piece.m_zI + 200 * 65536 - g.m_gar_I[piece.m_OB], (byte) 9, piece.m_CS);
          break;
        default:
          break;
      }
      return;
    }
    if (piece.m_OB == 2) {
      switch (piece.m_QB) {
        case 1:
          _aIIIBSV(piece.m_xI + 135 * -g.m_ear_I[piece.m_ES] + -5 * g.m_aar_I[piece.m_ES], piece.m_yI + 135 * -g.m_aar_I[piece.m_ES] + -5 * -g.m_ear_I[piece.m_ES], piece.m_zI + 195 * 65536 - g.m_gar_I[piece.m_OB], (byte) 3, piece.m_CS);
          break;
        case 2:
          _aIIIBSV(piece.m_xI + 147 * -g.m_ear_I[piece.m_ES] + -13 * g.m_aar_I[piece.m_ES], piece.m_yI + 147 * -g.m_aar_I[piece.m_ES] + -13 * -g.m_ear_I[piece.m_ES], piece.m_zI + 192 * 65536 - g.m_gar_I[piece.m_OB], (byte) 3, piece.m_CS);
          break;
        case 3:
          _aIIIBSV(piece.m_xI + 122 * -g.m_ear_I[piece.m_ES] + -12 * g.m_aar_I[piece.m_ES], piece.m_yI + 122 * -g.m_aar_I[piece.m_ES] + -12 * -g.m_ear_I[piece.m_ES], piece.m_zI + 191 * 65536 - g.m_gar_I[piece.m_OB], (byte) 3, piece.m_CS);
          break;
        case 4:
          _aIIIBSV(piece.m_xI + 133 * -g.m_ear_I[piece.m_ES] + -26 * g.m_aar_I[piece.m_ES], piece.m_yI + 133 * -g.m_aar_I[piece.m_ES] + -26 * -g.m_ear_I[piece.m_ES], piece.m_zI + 200 * 65536 - g.m_gar_I[piece.m_OB], (byte) 9, piece.m_CS);
          break;
        default:
          break;
      }
      return;
    }
    // The m_NB 3 and 2 cases mirror each other, differing only in the sign of the 130 sideways
    // offset.
    if (piece.m_NB == 3) {
      _aIIIBSV(piece.m_xI + 100 * -g.m_ear_I[piece.m_ES] + 130 * g.m_aar_I[piece.m_ES], piece.m_yI + 100 * -g.m_aar_I[piece.m_ES] + 130 * -g.m_ear_I[piece.m_ES], piece.m_zI + 299 * 65536 - g.m_gar_I[piece.m_OB], (byte) 9, piece.m_CS);
    }
    if (piece.m_NB == 2) {
      _aIIIBSV(piece.m_xI + 100 * -g.m_ear_I[piece.m_ES] - 130 * g.m_aar_I[piece.m_ES], piece.m_yI + 100 * -g.m_aar_I[piece.m_ES] - 130 * -g.m_ear_I[piece.m_ES], piece.m_zI + 299 * 65536 - g.m_gar_I[piece.m_OB], (byte) 9, piece.m_CS);
    }
  }

  static boolean _yZ() {
    if (u.m_cZ) return false;

    p[] ps = (m_mar_cp);
    // The last index seeds the search unfiltered, so the m_lZ and m_tS checks below are still
    // needed; with m_GZ the loop also stops before it.
    p candidate = (m_mar_cp[m_bUS - 1]);
    int temp = m_bUS;
    if (m_GZ) {
      temp = m_bUS - 1;
    }
    for (int o = 1; o < temp; o++) {
      p que = ps[o];
      if (que.m_OB < 3 && que.m_lZ && que.m_tS < candidate.m_tS) {
        candidate = (ps[o]);
      }
    }
    if (!candidate.m_lZ) return false;
    if (candidate.m_tS >= -100) return false;

    byte side = m_bB;
    if (candidate.m_MB < 3) {
      side = m_aB;
    }
    c area = m_kar_cc[m_zar_B[side]];
    short a1 = candidate.m_CS;
    int a2 = candidate.m_xI;
    int a3 = candidate.m_yI;
    int a4 = candidate.m_zI;
    candidate.m_CS = (short) (m_zar_B[side]);

    // respawn at a random point inside the side's area
    candidate.m_xI = area.m_iI + g._aII(area.m_fI - area.m_iI);
    candidate.m_yI = area.m_jI + g._aII(area.m_gI - area.m_jI);
    candidate.m_zI = area.m_kI + g._aII(area.m_hI - area.m_kI);

    g._bcpV(candidate);

    // The candidate is accepted only when it is at least 700 whole units from piece 0 by x plus y
    // distance.
    if ((Math.abs(candidate.m_xI - m_mar_cp[0].m_xI >> 16)
            + Math.abs(candidate.m_yI
            - m_mar_cp[0].m_yI >> 16)) >= 700
            && (!q._acpcpZ(candidate, m_mar_cp[0])
            || q._bcpcpZ(m_mar_cp[0], candidate))) {
      _hcpV(candidate);
      m_acB = candidate.m_oB;
      if (candidate.m_MB < 3) {
        // v.m_bS is forced to 1 only for the _gV call and restored afterwards.
        short saved = v.m_bS;
        v.m_bS = 1;
        _gV();
        v.m_bS = saved;
      }
      return true;
    }

    // too close to the player or in view: restore the previous state
    candidate.m_CS = (short) (byte) (a1);
    candidate.m_xI = a2;
    candidate.m_yI = a3;
    candidate.m_zI = a4;
    return false;
  }

  public static int _aar_BBI(byte[] data, byte offQuan) {
    boolean large = false;
    // Entries after the header are 4 bytes when data[3] is 1, else 3. The count in data[5] is read
    // unsigned, 0 to 255.
    if (data[3] == (byte) 1) {
      large = true;
    }
    // offQuan 2 returns data[4] signed, before the count is read.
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

    // offQuan 0 reads a big-endian 16-bit value just past the entries, and offQuan 1 reads the one
    // two bytes further on. With 3-byte entries and count 2, off is 11, so 0 reads data[12..13]
    // and 1 reads data[14..15]. Any other offQuan returns the count.
    if (offQuan == (byte) 0) {
      ++off;
      short h1 = (short) data[off];
      if (h1 < 0) h1 += 256;
      ++off;
      short h0 = (short) data[off];
      if (h0 < 0) h0 += 256;
      quantity = h1 << 8 | h0;
    }
    if (offQuan == (byte) 1) {
      off += 2;
      ++off;
      short h1 = (short) data[off];
      if (h1 < 0) h1 += 256;
      ++off;
      short h0 = (short) data[off];
      if (h0 < 0) h0 += 256;
      quantity = h1 << 8 | h0;
    }
    return quantity;
  }

  public static final void _zV() {
    p p0 = m_mar_cp[0];
    int px = (p0.m_xI);
    int py = (p0.m_yI);
    int pz = (p0.m_zI);
    h[] units = m_iar_ch;
    for (int i = 0; i < m_aJS; i++) {
      h unit = units[i];
      if (!unit.m_uZ) continue;
      // Only active units with m_tB from 52 to 55 within a Manhattan distance of 290 whole units
      // are passed to _achV.
      if (unit.m_tB <= 51) continue;
      if (unit.m_tB >= 56) continue;
      if (Math.abs(unit.m_mI - px)
              + Math.abs(unit.m_nI - py)
              + Math.abs(unit.m_oI - pz) < 290 * 65536) {
        _achV(unit);
      }
    }
  }

  static void _aar_IIceV(int[] vals, int j, e nne) {

    h unit = m_iar_ch[j]; // our unit

    // This converts the caller's coordinates to 16.16 in place, so nne must hold whole units on
    // entry and holds fixed point afterwards.
    nne.m_jI = nne.m_jI << 16;
    nne.m_kI = nne.m_kI << 16;
    nne.m_lI = nne.m_lI << 16;
    // Type 0 returns without decrementing m_bDS or clearing vals[6], while the other paths do
    // both. When u.m_cZ is set, type 0 falls through to the default path.
    if (unit.m_tB == 0 && !u.m_cZ) {
      _aIIIBSV(nne.m_jI, nne.m_kI, nne.m_lI, (byte) 0, unit.m_rS);
      unit.m_uZ = false;
      _aceSV(nne, unit.m_rS);
      _aBar_BV((byte) j, m_Zar_B);
      return;
    }
    if (unit.m_tB == 9) {
      _aBar_BV((byte) j, m_Zar_B);
      unit.m_uZ = false;
      _aIIIIBV(nne.m_jI, nne.m_kI, nne.m_lI, unit.m_rS, (byte) 3);
      _aIIIIBV(nne.m_jI + (50 << 16), nne.m_kI + (20 << 16), nne.m_lI, unit.m_rS, (byte) 3);
      _aIIIIBV(nne.m_jI - (50 << 16), nne.m_kI + (40 << 16), nne.m_lI, unit.m_rS, (byte) 3);
      _aIIIIBV(nne.m_jI - (30 << 16), nne.m_kI + (80 << 16), nne.m_lI, unit.m_rS, (byte) 3);

      _aIIIIBV(nne.m_jI - (50 << 16), nne.m_kI - (50 << 16), nne.m_lI, unit.m_rS, (byte) 3);
      _aIIIIBV(nne.m_jI - (40 << 16), nne.m_kI - (40 << 16), nne.m_lI, unit.m_rS, (byte) 3);
      --m_bDS;
      vals[6] = 0;
      return;
    }
    // j is reused as a counter here; the unit was already read.
    for (j = 0; j < 4; j++) {
      _bIIIIV(nne.m_jI, nne.m_kI, nne.m_lI, unit.m_rS);
    }

    // A low byte of 4 in vals[10] selects type 0, and anything else selects type 1.
    _aIIIBSV(nne.m_jI, nne.m_kI, nne.m_lI, (byte) ((vals[10] & 255) == 4 ? 0 : 1), unit.m_rS);
    if (vals[9] == 1) {
      _aIIIBSV(nne.m_jI, nne.m_kI, nne.m_lI, (byte) 0, unit.m_rS);
      _aceSV(nne, unit.m_rS);
    }
    --m_bDS;
    vals[6] = 0;
  }
}
