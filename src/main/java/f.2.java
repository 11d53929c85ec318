import java.util.Random;

import javax.microedition.lcdui.Canvas;

public class f extends Canvas implements Runnable {
   static int[] m_gar_I;
   static w[] m_har_cw;
   static h[] m_iar_ch;
   static c[] m_kar_cc;
   static s[] m_lar_cs;
   static p[] m_mar_cp;
   static byte m_uB;
   static byte m_DB;
   static int m_EI;
   static int[] m_Jar_I;
   static short m_KS;
   static e[] m_Rar_ce;
   static int[] m_Sar_I;
   static byte m_VB;
   static int[] m_Xar_I;
   static short[] m_ahar_S;
   static boolean[] m_amar_Z;
   public static Random m_azcRandom;
   static byte m_aAB;
   static byte m_aBB;
   static short[] m_aMar_S;
   static byte[] m_aNar_B;
   static byte[] m_aWar_B;
   static byte m_aYB;
   static int m_bgI;
   static int m_bjI;
   static int m_bkI;
   static int m_bnI;
   static int m_boI;
   static int m_bpI;
   static int[] m_bqar_I;
   static int[][] m_bvar_ar_I;
   static short m_bDS;
   static byte[] m_bFar_B;
   static byte m_bGB;
   static int[][] m_bLar_ar_I;
   static short m_bMS;
   static short[] m_bPar_S;
   static boolean m_bSZ;
   static boolean m_bTZ;
   static short m_bUS;
   static int[] m_bVar_I;
   static int m_bZI;
   static short m_cbS;

   static final void _acpV(p player) {
      player.m_RZ = true;
      player.m_QB = (byte)m_bZI;
      player.m_ES = (short)m_bpI;
      player.m_DS = (short)m_bnI;
      // m_uB flips sign whenever |m_KS| reaches 500 or falls to 200, so m_KS sweeps that band by
      // 10 a frame. If it starts below 200 it never leaves: from 0 with m_uB 1 it flips to -1,
      // goes to -10, flips back and returns to 0.
      if (Math.abs(m_KS) >= 500 || Math.abs(m_KS) <= 200) {
         m_uB = (byte)(-m_uB);
      }

      m_KS += m_uB * 10;
      int oldX;
      int oldY;
      int oldZ;
      if (player.m_hS == 20) {
         m_bqar_I[0] = player.m_xI - player.m_Far_I[0] * 160 + g.m_ear_I[m_bpI] * m_KS;
         m_bqar_I[1] = player.m_yI - player.m_Far_I[1] * 160 + g.m_aar_I[m_bpI] * m_KS;
         // 4587520 is 70 << 16, a whole-unit offset in the 16.16 values used throughout.
         m_bqar_I[2] = player.m_zI + 4587520;
      } else {
         m_bqar_I[0] = player.m_xI + player.m_Far_I[0] * 200 + g.m_ear_I[m_bpI] * m_KS;
         m_bqar_I[1] = player.m_yI + player.m_Far_I[1] * 200 + g.m_aar_I[m_bpI] * m_KS;
         m_bqar_I[2] = player.m_zI + 4587520;
      }

      oldX = player.m_xI;
      oldY = player.m_yI;
      // g.m_gar_I[0] is taken off for the check and added back below, so m_zI ends as it was as
      // long as that value does not change meanwhile.
      oldZ = player.m_zI - g.m_gar_I[0];
      // temporarily move the player to the camera position for the check
      player.m_xI = m_bqar_I[0];
      player.m_yI = m_bqar_I[1];
      player.m_zI = m_bqar_I[2];
      q._bcpIIIIZ(player, oldX, oldY, oldZ, 20);
      player.m_xI = oldX;
      player.m_yI = oldY;
      player.m_zI = oldZ + g.m_gar_I[0];
      // The check may change m_DS, which was loaded from m_bnI above; reading it back lets the
      // check adjust the pitch.
      m_bnI = player.m_DS;
      g._aar_IIV(m_bqar_I, m_bgI);
      g._aV();
      // Not wrapped here; _dV brings m_bpI back into 0..359 after this returns.
      m_bpI += 4;
   }

   static final void _acpcpV(p dst, p src) {
      dst.m_xI = src.m_xI;
      dst.m_yI = src.m_yI;
      dst.m_zI = src.m_zI;
      dst.m_CS = src.m_CS;
   }

   static final void _cV() {
      h focused = m_iar_ch[m_VB];
      m_bqar_I[0] = focused.m_mI;
      m_bqar_I[1] = focused.m_nI;
      m_bqar_I[2] = focused.m_oI;
      g._aV();

      // m_bkI and m_bjI ease toward 0: by 1 per frame while m_bSZ or m_bTZ was set this frame,
      // otherwise by 8, clamped so they never cross zero. Both flags are cleared at the end, so
      // they must be set again every frame.
      if (m_bkI > 0) {
         if (m_bSZ)
            m_bkI--;
         else {
             m_bkI -= 8;
            if (m_bkI < 0)
               m_bkI = 0;
         }
      }

      if (m_bkI < 0) {
         if (m_bSZ)
            m_bkI++;
         else {
            m_bkI += 8;
            if (m_bkI > 0) {
               m_bkI = 0;
            }
         }
      }

      if (m_bjI > 0) {
         if (m_bTZ)
            m_bjI--;
         else {
             m_bjI -= 8;
            if (m_bjI < 0) {
               m_bjI = 0;
            }
         }
      }

      if (m_bjI < 0) {
         if (m_bTZ)
            m_bjI++;
         else {
            m_bjI += 8;
            if (m_bjI > 0) {
               m_bjI = 0;
            }
         }
      }

      if (!u.m_cZ) {
         focused.m_qI += m_bkI;
         m_bnI += m_bjI;
      }

      // One add or subtract of 360 wraps correctly only while m_bkI stays between -359 and 359.
      if (focused.m_qI < 0) {
         focused.m_qI += 360;
      }

      if (focused.m_qI > 359) {
         focused.m_qI -= 360;
      }

      // Pitch is held to 210..329 here, narrower than the 180..359 used in _dV.
      if (m_bnI > 329) {
         m_bnI = 329;
      }

      if (m_bnI < 210) {
         m_bnI = 210;
      }

      m_bSZ = false;
      m_bTZ = false;
      m_bpI = focused.m_qI;
   }

   static final void _dV() {
      p player = m_mar_cp[0];
      // With an entity focused the camera follows it and the player code below is skipped.
      if (m_VB != -1) {
         _cV();
         return;
      }

      // While the player is linked to another model, the camera follows that model and slot 0 is
      // moved onto it.
      if (player.m_nB != -1) {
         player = m_mar_cp[player.m_nB];
         _acpcpV(m_mar_cp[0], player);
      }

      if (!u.m_cZ) {
         if (!player.m_lZ) {
            m_bgI = player.m_CS;
            player.m_RZ = true;
            player.m_QB = (byte)m_bZI;
             player.m_Far_I[0] = -(g.m_ear_I[m_bpI]);
             player.m_Far_I[1] = -(g.m_aar_I[m_bpI]);
            player.m_ES = (short)m_bpI;
            player.m_DS = (short)m_bnI;
            m_bqar_I[0] = player.m_xI;
            m_bqar_I[1] = player.m_yI;
            m_bqar_I[2] = player.m_zI + 4587520;
         } else {
            _acpV(player);
         }

         _afV();
         // Pitch eases toward m_boI by 2 a frame, except while r.m_xZ is set and _ahZ() returns
         // true.
         if (r.m_xZ && !_ahZ()) {
            if (m_bnI < m_boI) {
               m_bnI += 2;
               if (m_bnI > m_boI) {
                  m_bnI = m_boI;
               }
            }

            if (m_bnI > m_boI) {
               m_bnI -= 2;
               if (m_bnI < m_boI) {
                  m_bnI = m_boI;
               }
            }
         }

         if (!r.m_xZ) {
            if (m_bnI < m_boI) {
               m_bnI += 2;
               if (m_bnI > m_boI) {
                  m_bnI = m_boI;
               }
            }

            if (m_bnI > m_boI) {
               m_bnI -= 2;
               if (m_bnI < m_boI) {
                  m_bnI = m_boI;
               }
            }
         }
      }

      if (m_bkI > 0) {
         if (m_bSZ)
            m_bkI--;
         else {
             m_bkI -= 8;
            if (m_bkI < 0)
               m_bkI = 0;
         }
      }

      if (m_bkI < 0) {
         if (m_bSZ)
            m_bkI++;
         else {
            m_bkI += 8;
            if (m_bkI > 0) {
               m_bkI = 0;
            }
         }
      }

      if (m_bjI > 0) {
         if (m_bTZ)
            m_bjI--;
         else {
             m_bjI -= 8;
            if (m_bjI < 0) {
               m_bjI = 0;
            }
         }
      }

      if (m_bjI < 0) {
         if (m_bTZ)
            m_bjI++;
         else {
            m_bjI += 8;
            if (m_bjI > 0) {
               m_bjI = 0;
            }
         }
      }

      if (!u.m_cZ) {
         m_bpI += m_bkI;
         m_bnI += m_bjI;
      }

      if (m_bpI < 0) {
         m_bpI += 360;
      }

      if (m_bpI > 359) {
         m_bpI -= 360;
      }

      if (m_bnI > 359) {
         m_bnI = 359;
      }

      if (m_bnI < 180) {
         m_bnI = 180;
      }

      m_bSZ = false;
      m_bTZ = false;
   }

   public static final void _eV() {
      if (m_aYB == 0 && m_DB == 0) {
         m_DB = 8;
         int attempts = 0;

         // step to the next enabled slot other than slot 0, giving up after 10 tries
         do {
            if (++m_bGB > 4)
               m_bGB = 0;
         } while ((m_bFar_B[m_bGB] != 1 || m_bGB == 0) && ++attempts < 10);

         // If no slot from 1 to 4 is enabled, the ten steps over five slots bring m_bGB back to
         // where it started, so m_EI gets that slot even when it is 0 or disabled.
         m_EI = m_bGB;
      }
   }

   static void _fV() {
      int[][] planes = m_bvar_ar_I;
      int[][] lights = m_bLar_ar_I;

      // Only the count fields are reset; the arrays need at least 50 and 15 rows.
      for (int i = 0; i < 50; ++i) {
         planes[i][6] = 0;
      }

      for (int j = 0; j < 15; ++j) {
         lights[j][4] = 0;
      }

      m_bDS = 0;
      m_bMS = 0;
   }

   /**
    * Returns true as soon as the entity lies past one of five view planes; types 40 to 43 always
    * return false.
    */
   private static final boolean _aar_ar_IchZ(int[][] planes, h entity) {
      if (entity.m_tB > 39 && entity.m_tB < 44) {
         return false;
      } else {
         w type = m_har_cw[entity.m_tB];
         // Products are taken in long and shifted by 16 to stay in 16.16; the second shift by 16
         // below turns them into whole units for the plane tests.
         int side = (int)((long)(m_bqar_I[0] - entity.m_mI) * g.m_aar_I[m_bpI] - (long)(m_bqar_I[1] - entity.m_nI) * g.m_ear_I[m_bpI] >> 16);
         int depth = (int)((long)(m_bqar_I[0] - entity.m_mI) * g.m_ear_I[m_bpI] + (long)(m_bqar_I[1] - entity.m_nI) * g.m_aar_I[m_bpI] >> 16);
         int height = (int)((long)(m_bqar_I[2] - entity.m_oI) * g.m_aar_I[m_bnI] - (long)depth * g.m_ear_I[m_bnI] >> 16);
         depth = (int)((long)(m_bqar_I[2] - entity.m_oI) * g.m_ear_I[m_bnI] + (long)depth * g.m_aar_I[m_bnI] >> 16);
         side >>= 16;
         depth >>= 16;
         height >>= 16;
         // Planes 1 and 2 allow a margin of type.m_cI and planes 3 and 4 of type.m_dI, so an
         // entity counts as outside only once it is that far past the plane.
         return (long)height * planes[0][2] <= 0L || (long)depth * planes[1][1] + (long)height * planes[1][2] <= -type.m_cI
                 || (long)depth * planes[2][1] + (long)height * planes[2][2] <= -type.m_cI
                 || (long)side * planes[3][0] + (long)height * planes[3][2] <= -type.m_dI
                 || (long)side * planes[4][0] + (long)height * planes[4][2] <= -type.m_dI;
      }
   }

   static void _gV() {
      p[] models = m_mar_cp;
       p model;
      // Only models from index 1 with m_OB 1, m_MB below 3 and passing q._acpcpZ against the
      // player change. Case 0 aims them at effect 9, case 1 at the player, case 2 only clears m_mB
      // and m_dB.
      switch (v.m_FB) {
         case 0:
            g._bV();

            for (int i = 1; i < models.length; i++) {
                model = models[i];
               if (model.m_OB == 1 && model.m_MB < 3 && q._acpcpZ(m_mar_cp[0], model)) {
                  model.m_mB = -1;
                  model.m_aB = 1;
                  model.m_qI = m_Rar_ce[9].m_jI;
                  model.m_rI = m_Rar_ce[9].m_kI;
                  model.m_dB = 50;
               }
            }

            return;
         case 1:
            for (int i = 1; i < models.length; i++) {
                model = models[i];
               if (model.m_OB == 1 && model.m_MB < 3 && q._acpcpZ(m_mar_cp[0], model)) {
                  model.m_mB = -1;
                  model.m_aB = 1;
                  model.m_dB = 50;
                  model.m_qI = m_mar_cp[0].m_xI;
                  model.m_rI = m_mar_cp[0].m_yI;
               }
            }

            return;
         case 2:
            for (int i = 1; i < models.length; i++) {
                model = models[i];
               if (model.m_OB == 1 && model.m_MB < 3 && q._acpcpZ(m_mar_cp[0], model)) {
                  model.m_mB = -1;
                  model.m_dB = 0;
               }
            }
         default:
      }
   }

   static final void _aar_BV(byte[] pending) {
      e effect = m_Rar_ce[0];

      // Entries below 0 are empty. An entry is reset to -1 only if its entity had m_uZ set;
      // otherwise it stays for the next call. Effect 0 is overwritten for each entity.
      for (int n = 0; n < 4; n++) {
         byte index = pending[n];
         if (index >= 0) {
            h entity = m_iar_ch[index];
            if (entity.m_uZ) {
               if (entity.m_tB == 9) {
                  entity.m_uZ = false;
                  effect.m_jI = entity.m_mI;
                  effect.m_kI = entity.m_nI;
                  effect.m_lI = entity.m_oI + (entity.m_hI >> 1);
                  _aIIIIBV(effect.m_jI, effect.m_kI, effect.m_lI, entity.m_rS, (byte)3);
                  // Offsets are whole units shifted by 16: 3276800 is 50, 1310720 is 20, 2621440
                  // is 40, 1966080 is 30, 5242880 is 80.
                  _aIIIIBV(effect.m_jI + 3276800, effect.m_kI + 1310720, effect.m_lI, entity.m_rS, (byte)3);
                  _aIIIIBV(effect.m_jI - 3276800, effect.m_kI + 2621440, effect.m_lI, entity.m_rS, (byte)3);
                  _aIIIIBV(effect.m_jI - 1966080, effect.m_kI + 5242880, effect.m_lI, entity.m_rS, (byte)3);
                  _aIIIIBV(effect.m_jI - 3276800, effect.m_kI - 3276800, effect.m_lI, entity.m_rS, (byte)3);
                  _aIIIIBV(effect.m_jI - 2621440, effect.m_kI - 2621440, effect.m_lI, entity.m_rS, (byte)3);
               }

               if (entity.m_tB == 0) {
                  _aIIIBSV(entity.m_mI, entity.m_nI, entity.m_oI, (byte)0, entity.m_rS);
                  entity.m_uZ = false;
                  effect.m_jI = entity.m_mI;
                  effect.m_kI = entity.m_nI;
                  effect.m_lI = entity.m_oI + (entity.m_hI >> 1);
                  _aceSV(effect, entity.m_rS);
               }

               pending[n] = -1;
            }
         }
      }
   }

   public static final void _aIIIIV(int x, int y, int z, int value) {
      // Pitch is 180 to 270, since abs of nextInt() % 91 lies in 0..90; heading is 0..359.
      g._aar_IIIV(m_bVar_I, Math.abs(m_azcRandom.nextInt() % 91) + 180, Math.abs(m_azcRandom.nextInt() % 360));
      // m_Sar_I and m_Xar_I are shared buffers that every call overwrites.
      int[] params = m_Sar_I;
      int[] pos = m_Xar_I;
      pos[0] = x;
      pos[1] = y;
      pos[2] = z;
      params[0] = 2;
      params[1] = value;
      params[2] = Math.abs(m_azcRandom.nextInt() & 1) + 4;
      params[3] = 5;
      params[4] = 3;
      // & 255 already yields 0..255, so value is 70..325 before the clamp; shifted by 16 it fills
      // bits 16..23, e.g. 240 gives 0xF00000.
      value = Math.abs(m_azcRandom.nextInt() & 255) + 70;
      if (value > 240) {
         value = 240;
      }

      params[5] = value << 16;
      g._aar_Iar_Iar_IV(pos, m_bVar_I, params);
   }

   public static final void _bIIIIV(int x, int y, int z, int value) {
      g._aar_IIIV(m_bVar_I, Math.abs(m_azcRandom.nextInt() % 91) + 180, Math.abs(m_azcRandom.nextInt() % 360));
      int[] params = m_Sar_I;
      int[] pos = m_Xar_I;
      pos[0] = x;
      pos[1] = y;
      pos[2] = z;
      params[0] = 2;
      params[1] = value;
      params[2] = Math.abs(m_azcRandom.nextInt() & 1) + 4;
      params[3] = 10;
      params[4] = 2;
      value = Math.abs(m_azcRandom.nextInt() & 255) + 100;
      if (value > 255) {
         value = 255;
      }

      // Bits 16..23 are fixed at 255 and bits 8..15 hold 100..255, e.g. 100 gives 0xFF6400.
      params[5] = 0xff0000 | value << 8;
      g._aar_Iar_Iar_IV(pos, m_bVar_I, params);
   }

   public static final void _aIIIIBV(int x, int y, int z, int value, byte kind) {
      int extra = 0;
      if (kind == 0) {
         // Kind 0 cycles 9..12 with m_aAB and uses a fixed 270. Kind 3 also advances m_aAB, but
         // before use, to pick 59 or 60.
         kind = (byte)(9 + (m_aAB & 3));
         ++m_aAB;
         g._aar_IIIV(m_bVar_I, 270, Math.abs(m_azcRandom.nextInt() % 360));
      } else {
         // kinds above 10 carry an extra value and are otherwise treated as kind 1
         if (kind > 10) {
            extra = kind - 10;
            kind = 1;
         }

         if (kind == 1) {
            kind = (byte)(44 + (m_aBB & 7));
            ++m_aBB;
            g._aar_IIIV(m_bVar_I, Math.abs(m_azcRandom.nextInt() % 91) + 180, Math.abs(m_azcRandom.nextInt() % 360));
         } else if (kind == 3) {
            ++m_aAB;
            kind = (byte)(59 + (m_aAB & 1));
            g._aar_IIIV(m_bVar_I, Math.abs(m_azcRandom.nextInt() % 91) + 180, Math.abs(m_azcRandom.nextInt() % 360));
         } else {
            // Any other kind becomes 58 without a new random direction, so m_bVar_I keeps the
            // direction left by the previous call.
            kind = 58;
         }
      }

      int[] params = m_Sar_I;
      int[] pos = m_Xar_I;
      pos[0] = x;
      pos[1] = y;
      pos[2] = z;
      // The final kind is passed as -2000 - kind, e.g. 58 gives -2058.
      params[0] = -2000 - kind;
      params[1] = value;
      params[2] = kind >= 20 && kind <= 57 ? 100 : 50;
      params[3] = kind < 20 ? 250 : 400;
      params[4] = Math.abs(m_azcRandom.nextInt() % 359);
      if (kind == 58) {
         params[2] = 0;
      }

      params[5] = Math.abs(m_azcRandom.nextInt() % 359);
      // params[6] is written only for kinds 44 to 51; for any other kind the shared array keeps
      // whatever the previous call stored there.
      if (kind > 43 && kind < 52) {
         params[6] = extra;
      }

      g._bar_Iar_Iar_IV(pos, m_bVar_I, params);
   }

   static final void _aSV(short level) {
      // Out-of-range levels are clamped and m_cbS is pinned to the same bound.
      if (level > 255) {
         level = 255;
         m_cbS = 255;
      }

      if (level < 0) {
         level = 0;
         m_cbS = 0;
      }

      // Each channel is multiplied by level and shifted right by 8, e.g. level 128 turns 200 into
      // 100; bits above 23 are dropped.
      int count = 26400;
      int[] pixels = m_Jar_I;
      short redScale = level;
      byte redShift = 8;
      // while m_lZ is set the red channel is left unscaled
      if (m_mar_cp[0].m_lZ) {
         redScale = 1;
         redShift = 0;
      }

      do {
         --count;
         if (count < 0) {
            // After the pass m_cbS rises by 1 toward 255, but not while red is left unscaled.
            if (redShift != 0 && m_cbS < 255) {
               ++m_cbS;
            }

            return;
         }

         int pixel = pixels[count];
         pixels[count] = ((pixel >> 16 & 255) * redScale >> redShift << 16)
                 | ((pixel >> 8 & 255) * level >> 8 << 8)
                 | ((pixel & 255) * level >> 8);
      } while (true);
   }

   public static final void _hV() {
      m_aWar_B = null;
      m_bPar_S = null;
      m_aNar_B = null;
      m_aMar_S = null;
      m_gar_I = null;
      m_kar_cc = null;
      m_ahar_S = null;
   }

   /**
    * Drops fixed slots per model type: type 1 loses 7, 15, 35 and 42, type 2 loses 9, 19 and 29,
    * type 3 loses 9. m_lar_cs 1 to 3 lose the same slots when flagged in m_amar_Z, so later reads
    * must allow null.
    */
   public static final void _iV() {
      for (int n = 0; n < m_bUS; n++) {
         switch (m_mar_cp[n].m_OB) {
            case 1:
               m_mar_cp[n].m_ear_ar_S[42] = null;
               m_mar_cp[n].m_war_ar_B[42] = null;
               m_mar_cp[n].m_ear_ar_S[35] = null;
               m_mar_cp[n].m_war_ar_B[35] = null;
               m_mar_cp[n].m_ear_ar_S[7] = null;
               m_mar_cp[n].m_war_ar_B[7] = null;
               m_mar_cp[n].m_ear_ar_S[15] = null;
               m_mar_cp[n].m_war_ar_B[15] = null;
               break;
            case 2:
               m_mar_cp[n].m_ear_ar_S[9] = null;
               m_mar_cp[n].m_war_ar_B[9] = null;
               m_mar_cp[n].m_ear_ar_S[19] = null;
               m_mar_cp[n].m_war_ar_B[19] = null;
               m_mar_cp[n].m_ear_ar_S[29] = null;
               m_mar_cp[n].m_war_ar_B[29] = null;
               break;
            case 3:
               m_mar_cp[n].m_ear_ar_S[9] = null;
               m_mar_cp[n].m_war_ar_B[9] = null;
         }
      }

      if (m_amar_Z[1]) {
         m_lar_cs[1].m_aar_ar_S[42] = null;
         m_lar_cs[1].m_iar_ar_B[42] = null;
         m_lar_cs[1].m_aar_ar_S[35] = null;
         m_lar_cs[1].m_iar_ar_B[35] = null;
         m_lar_cs[1].m_aar_ar_S[7] = null;
         m_lar_cs[1].m_iar_ar_B[7] = null;
         m_lar_cs[1].m_aar_ar_S[15] = null;
         m_lar_cs[1].m_iar_ar_B[15] = null;
      }

      if (m_amar_Z[2]) {
         m_lar_cs[2].m_aar_ar_S[9] = null;
         m_lar_cs[2].m_iar_ar_B[9] = null;
         m_lar_cs[2].m_aar_ar_S[19] = null;
         m_lar_cs[2].m_iar_ar_B[19] = null;
         m_lar_cs[2].m_aar_ar_S[29] = null;
         m_lar_cs[2].m_iar_ar_B[29] = null;
      }

      if (m_amar_Z[3]) {
         m_lar_cs[3].m_aar_ar_S[9] = null;
         m_lar_cs[3].m_iar_ar_B[9] = null;
      }
   }

   /**
    * Progress rises by 10 up to 100, which is reported twice before two gc calls.
    */
   public static final void _jV() {
      _pV();
      v.m_qcr._cIV(10);
      _kV();
      v.m_qcr._cIV(20);
      _lV();
      v.m_qcr._cIV(30);
      _hV();
      v.m_qcr._cIV(40);
      _oV();
      v.m_qcr._cIV(50);
      _rV();
      v.m_qcr._cIV(60);
      u._aV();
      v.m_qcr._cIV(70);
      _qV();
      v.m_qcr._cIV(80);
      _mV();
      _nV();
      v.m_qcr._cIV(90);
      u._aV();
      v.m_qcr._cIV(100);
      v.m_qcr._cIV(100);
      System.gc();
      System.gc();
   }
}
