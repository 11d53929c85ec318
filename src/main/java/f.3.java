import java.util.Random;

import javax.microedition.lcdui.Canvas;

public class f extends Canvas implements Runnable {
	static byte m_cB;
	static int[][] m_dar_ar_I;
	static byte[][] m_ear_ar_B;
	private static final int[][] m_char_ar_I;
	static w[] m_har_cw;
	static h[] m_iar_ch;
	static j[] m_jar_cj;
	static c[] m_kar_cc;
	static s[] m_lar_cs;
	static p[] m_mar_cp;
	static int m_qI;
	static byte[] m_Aar_B;
	static byte m_CB;
	static int[] m_Far_I;
	static short[][] m_Har_ar_S;
	static int[] m_Jar_I;
	static int[] m_Lar_I;
	static int m_NI;
	static int[] m_Oar_I;
	static boolean m_PZ;
	static e[] m_Rar_ce;
	static int[] m_Sar_I;
	static int[] m_Tar_I;
	static e[] m_Uar_ce;
	static byte m_VB;
	static int m_WI;
	static int[] m_Xar_I;
	static int[] m_Yar_I;
	static byte m_adB;
	static short[] m_afar_S;
	static boolean[] m_ajar_Z;
	static boolean[] m_alar_Z;
	static boolean[] m_amar_Z;
	static int[] m_arar_I;
	static String[][] m_ayar_ar_cString;
	public static Random m_azcRandom;
	static byte m_aDB;
	static int m_aGI;
	static h m_aHch;
	static int m_aKI;
	static byte[] m_aNar_B;
	static int[][] m_aOar_ar_I;
	static int[] m_aPar_I;
	static int[] m_aQar_I;
	static final int[][] m_aTar_ar_I;
	static int m_bgI;
	static int m_bnI;
	static int m_bpI;
	static int[] m_bqar_I;
	static int[][] m_bvar_ar_I;
	static int m_bwI;
	static int m_bKI;
	static int[][] m_bLar_ar_I;
	static byte[][] m_bQar_ar_B;
	static byte[][] m_bRar_ar_B;
	static int[] m_bVar_I;
	static short[][] m_caar_ar_S;
	static short m_cbS;
	static short m_ccS;
	static int m_cdI;
	static short m_ceS;
	static int m_cfI;

	public static final void _kV() {
		m_alar_Z = null;
		m_ajar_Z = null;
		m_amar_Z = null;
	}

	public static final void _lV() {
		m_Yar_I = null;
		m_Tar_I = null;
		m_Xar_I = null;
		m_Sar_I = null;
		m_Oar_I = null;
		m_Uar_ce = null;
		m_Rar_ce = null;
		m_Far_I = null;
		m_Lar_I = null;
		m_arar_I = null;
		m_bqar_I = null;
		m_bVar_I = null;
		m_bvar_ar_I = null;
		m_bLar_ar_I = null;
		m_Aar_B = null;
		m_aPar_I = null;
	}

	public static final void _mV() {
		m_aHch = null;
	}

	static final void _nV() {
		m_ayar_ar_cString = null;
	}

	public static final void _oV() {
		m_har_cw = null;
		m_iar_ch = null;
	}

	public static final void _pV() {
		m_Jar_I = null;
	}

	public static final void _qV() {
		m_bQar_ar_B = null;
		m_aOar_ar_I = null;
		m_aQar_I = null;
		m_bRar_ar_B = null;
		m_Har_ar_S = null;
	}

	public static final void _rV() {
		m_lar_cs = null;
		m_mar_cp = null;
	}

	static final void _sV() {
		// Applies the effect of the current cursor target for the active level mode.
		switch (r.m_acB) {
		case 2:
			m_aNar_B[m_CB] = 0;
			break;
		case 3:
			if (m_afar_S[2] == 0) {
				m_afar_S[2] = 1;
				break;
			}
			m_aNar_B[m_CB] = 0;
			break;
		case 4:
			if (m_CB == -1) {
				m_afar_S[2] = 1;
				break;
			}
			m_aNar_B[m_CB] = 0;
			break;
		case 5:
			if (m_CB == 18) {
				m_aNar_B[m_CB] = 0;
				m_aNar_B[21] = 0;
			}
			break;
		case 6:
			if (m_CB == -1) {
				m_afar_S[2] = 1;
			}
			break;
		case 8:
			if (m_CB == -1) {
				m_afar_S[2] = 1;
			}
			break;
		case 9:
			if (m_CB == 100) {
				m_cB = 0;
				break;
			}
			if (m_CB < 0) {
				m_afar_S[2] = (short) (byte) Math.abs(m_CB);
				break;
			}
			m_aNar_B[m_CB] = 0;
			break;
		case 10:
			if (m_CB < 0) {
				// A negative id -(i+1) selects entry i of the stride-3 table. For example, -2
				// selects index 1 and m_afar_S[5].
				m_CB = (byte) ((byte) Math.abs(m_CB) - 1);
				m_afar_S[m_CB * 3 + 2] = 1;
				break;
			}
			m_aNar_B[m_CB] = 0;
			break;
		case 11:
			if (m_CB > 50) {
				if (m_CB == 64) {
					m_cB |= 1;
				}
				if (m_CB == 65) {
					m_cB |= 2;
				}
				// m_cB collects bit 1 from id 64 and bit 2 from id 65. Only once both are set is
				// cell 65 cleared.
				if (m_cB == 3) {
					m_aNar_B[65] = 0;
				}
				break;
			}
			if (m_CB < 0) {
				m_CB = (byte) ((byte) Math.abs(m_CB) - 1);
				if (m_afar_S[m_CB * 3 + 1] != 0) {
					m_afar_S[m_CB * 3 + 1] = 0;
				}
				m_afar_S[m_CB * 3 + 2] = 1;
				break;
			}
			// Positive ids here are 1-based, so they are shifted to 0-based before indexing.
			m_CB--;
			m_afar_S[m_CB * 3 + 2] = -1;
			break;
		default:
			break;
		}
		// In modes 10 and 11 this stores the rewritten m_CB, not the value it had on entry.
		m_adB = m_CB;
	}

	public static final void _aar_IIV(int[] bounds, int cellIndex) {
		int[] childBounds = new int[4];
		int portalCount = m_kar_cc[cellIndex].m_pI;
		int[] portalBuf = m_Oar_I;

		// Recursively walks the cells visible through each portal of this cell.
		while (--portalCount >= 0) {
			byte[] portals = m_kar_cc[cellIndex].m_oar_B;
			int neighbour = _aar_IIar_III(bounds, portals[portalCount], portalBuf, cellIndex);
			if (neighbour >= 0) {
				if (m_aNar_B[neighbour] == 1 || m_aNar_B[neighbour] < 0) {
					m_jar_cj[m_kar_cc[neighbour].m_oar_B[0]].m_eZ = true;
					m_jar_cj[m_kar_cc[neighbour].m_oar_B[1]].m_eZ = true;
				}

				// The recursive portal test appends its result as the last five-int entry, so m_NI
				// - 5 is that entry.
				int slot = m_NI - 5;
				childBounds[0] = portalBuf[slot];
				childBounds[1] = portalBuf[slot + 1];
				childBounds[2] = portalBuf[slot + 2];
				childBounds[3] = portalBuf[slot + 3];

				// 999 marks an entry that is kept for drawing but not recursed into. It is reset
				// to -1 so it is not treated as a 999 marker again.
				if (portalBuf[slot + 4] == 999) {
					portalBuf[slot + 4] = -1;
					continue;
				}
				_aar_IIV(childBounds, neighbour);
			}
		}
	}

	public static final void _aar_IV(int[] entries) {
		int[][] clip = {{0, 0, 1}, {0, -m_aKI, 0}, {0, m_aKI, 0}, {m_aKI, 0, 0}, {-m_aKI, 0, 0}};
		j[] nodes = m_jar_cj;

		for (int i = m_jar_cj.length - 1; i >= 0; i--) {
			nodes[i].m_eZ = false;
		}

		// Each entry holds four clip distances followed by the cell id.
		for (int n = m_NI - 5; n >= 0; n -= 5) {
			clip[1][2] = entries[n];
			clip[2][2] = entries[n + 1];
			clip[3][2] = entries[n + 2];
			clip[4][2] = entries[n + 3];
			_aIar_ar_IV(entries[n + 4], clip);
		}

		_aIar_ar_IV(m_bgI, m_aTar_ar_I);
		// This empties the portal buffer, so the next pass starts filling from zero.
		m_NI = 0;

		if (!u.m_cZ && !m_mar_cp[0].m_lZ) {
			if (m_mar_cp[0].m_nB == -1 && m_VB == -1) {
				_uV();
			} else {
				_tV();
			}
		}

		if (m_cbS != 255) {
			_aSV(m_cbS);
		}
	}

	/**
	 * Projects a sprite into the 176x152 frame: screenX and screenY are fractions out of 256. For
	 * example, screenX 128 with width 48 gives 128 * 128 >> 8 = 64, so the sprite is centred.
	 */
	public static final void _aar_IIIIV(int[] out, int spriteId, int screenX, int screenY) {
		int width = m_caar_ar_S[spriteId][0];
		int height = m_caar_ar_S[spriteId][1];
		int fullWidth = width;
		screenY = 152 - (screenY * height >> 8) - 2;
		screenX = screenX * (176 - width) >> 8;
		// These hold the position before clipping, so they may be negative or run past the frame.
		m_ccS = (short) screenX;
		m_ceS = (short) screenY;

		if (screenX < 176 && screenX + width >= 0 && screenY < 152 && screenY + height >= 0) {
			int[] pixels = m_dar_ar_I[spriteId];
			byte[] rle = m_ear_ar_B[spriteId];
			int[] tmp = m_aPar_I;
			short tint = m_mar_cp[0].m_uS;
			if (tint < 30) {
				tint = 30;
			}

			// Darken the palette by the current light level, keeping alpha.
			int len = pixels.length;
			for (int i = 0; i < len; i++) {
				int c = pixels[i];
				// Each channel is scaled by tint/256 and the top byte is kept. For example,
				// channel 200 with tint 128 gives 100. A tint below 30 is raised to 30.
				tmp[i] = (c & ~0xffffff) + ((c >> 16 & 0xff) * tint >> 8 << 16)
						+ ((c >> 8 & 0xff) * tint >> 8 << 8) + ((c & 0xff) * tint >> 8);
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
						color = tmp[rle[src]];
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

				// This moves dest to the same column on the next frame row, with a row stride of
				// 176.
				dest += clipX;
			}
		}
	}

	private static final void _aar_ar_IIV(int[][] clip, int count) {
		int[][] decals = m_bLar_ar_I;
		int[][] effects = m_bvar_ar_I;
		int[][] decalFrames = m_char_ar_I;
		h[] models = m_iar_ch;
		int[] projected = m_arar_I;
		e[] polyIn = m_Uar_ce;
		e[] polyOut = m_Rar_ce;
		e v0 = polyIn[0];
		e v1 = polyIn[1];
		e v2 = polyIn[2];
		e pivot = polyOut[0];
		int[] drawIds = m_Xar_I;
		int[] faceOrder = m_Yar_I;
		int modelBase = m_aGI;
		int decalBase = m_bKI;
		int effectBase = m_bwI;
		int cosA = g.m_aar_I[m_bpI];
		int sinA = g.m_ear_I[m_bpI];
		int cosB = g.m_aar_I[m_bnI];
		int sinB = g.m_ear_I[m_bnI];

		for (int k = count - 1; k >= 0; k--) {
			int index;
			short[] faces;
			int faceCount;
			boolean cull;
			boolean isUnit;
			boolean altShade;

			// Draw ids are split by base: ids at or above effectBase are effects, then decals,
			// then models. Anything lower is a unit index. The checks must run in this order.
			if (drawIds[k] >= effectBase) {
				index = drawIds[k] - effectBase;
				// A value from -2000 down to -2019 draws a sprite with id -v - 2000. Lower values
				// select a model with id -v - 2000.
				if (effects[index][9] <= -2000) {
					if (effects[index][9] > -2020) {
						l._aIIIIar_ar_IV(-effects[index][9] - 2000, effects[index][0], effects[index][1],
								effects[index][2], clip);
						continue;
					}
					h model = m_aHch;
					model.m_tB = (byte) (-effects[index][9] - 2000);
					// Model ids above 58 are shifted down by 49. For example, -2060 gives 60,
					// which becomes 11.
					if (model.m_tB > 58) {
						model.m_tB -= 49;
					}
					model.m_bar_S = m_har_cw[model.m_tB].m_bar_S;
					model.m_aar_S = m_har_cw[model.m_tB].m_aar_S;
					faces = model.m_bar_S;
					faceCount = m_har_cw[model.m_tB].m_bar_S.length >> 4;
					model.m_mI = effects[index][0];
					model.m_nI = effects[index][1];
					model.m_oI = effects[index][2];
					model.m_pI = model.m_tB == 58 ? 0 : effects[index][11];
					model.m_qI = effects[index][10];
					g._achIV(model, 0);
					cull = true;
					isUnit = false;
					altShade = false;
				} else {
					if (effects[index][9] > 1) {
						l._aar_Iar_ar_IV(effects[index], clip);
						continue;
					}
					h model = m_aHch;
					model.m_tB = (byte) (56 + effects[index][9]);
					model.m_bar_S = m_har_cw[model.m_tB].m_bar_S;
					model.m_aar_S = m_har_cw[model.m_tB].m_aar_S;
					faces = model.m_bar_S;
					faceCount = m_har_cw[model.m_tB].m_bar_S.length >> 4;
					model.m_mI = effects[index][0];
					model.m_nI = effects[index][1];
					model.m_oI = effects[index][2];
					// Both angles are packed in one int, high 16 bits and low 16 bits, and each
					// becomes 359 - angle.
					model.m_pI = 359 - (effects[index][11] >> 16);
					model.m_qI = 359 - (effects[index][11] & 0xffff);
					g._bchV(model);
					isUnit = false;
					// Type 0 uses model 56 drawn without back-face culling, and type 1 uses model
					// 57 with culling.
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
					l._aIIIIar_ar_IV(decalFrames[decals[decal][3]][decals[decal][4] - 1], decals[decal][0],
							decals[decal][1], decals[decal][2], clip);
					continue;
				}
				if (drawIds[k] >= modelBase) {
					index = drawIds[k] - modelBase;
					h model = models[index];
					altShade = model.m_sZ;
					faces = model.m_bar_S;
					faceCount = model.m_bar_S.length >> 4;
					if (_aar_ar_IchZ(clip, model)) {
						continue;
					}
					g._achIV(model, 0);
					m_qI = model.m_eS;
					if (m_PZ) {
						// Brighten models close to the light source.
						int dx = m_cdI - model.m_mI >> 16;
						int dy = m_cfI - model.m_nI >> 16;
						// This equals (dx² + dy²) >> 12. For example, dx = 1024 and dy = 0 give
						// 256, which is capped to 255, so a model that far away gains nothing.
						int dist = (int) (65536L * (dx * dx + dy * dy) >> 28);
						if (dist > 255) {
							dist = 255;
						}
						if ((m_qI += 255 - dist) > 255) {
							m_qI = 255;
						}
					}
					cull = model.m_dZ;
					isUnit = false;
				} else {
					index = drawIds[k];
					faces = m_mar_cp[index].m_far_S;
					if (m_mar_cp[index].m_OB != 0) {
						faceCount = m_lar_cs[m_mar_cp[index].m_OB].m_kI;
					} else {
						faceCount = m_lar_cs[1].m_kI;
					}
					g._ccpV(m_mar_cp[index]);
					if (!m_mar_cp[index].m_lZ && m_mar_cp[index].m_OB < 3 && m_mar_cp[index].m_RZ
							&& m_mar_cp[index].m_QB != 0) {
						// Append the held item's faces after the unit's own faces.
						h item = m_aHch;
						_achcpV(item, m_mar_cp[index]);
						item.m_pI = 0;
						item.m_qI = 359 - m_mar_cp[index].m_ES;
						item.m_tB = (byte) (m_mar_cp[index].m_QB + 51);
						byte defIndex = m_mar_cp[index].m_OB;
						if (defIndex == 0) {
							defIndex = 1;
						}
						item.m_bar_S = m_har_cw[item.m_tB].m_bar_S;
						item.m_aar_S = m_har_cw[item.m_tB].m_aar_S;
						g._achIV(item, m_lar_cs[defIndex].m_jI);
						int itemFaces = item.m_bar_S.length >> 4;
						// Faces are 16-short records, so the item's faces start right after the
						// unit's faceCount records. faces must have room for both sets.
						int dst = faceCount << 4;
						short src = 0;
						// The item's vertices are transformed after the unit's m_jI vertices.
						// projected holds three ints per vertex, so the item's vertex offsets move
						// by m_jI * 3.
						short vertexOffset = (short) (m_lar_cs[defIndex].m_jI * 3);
						for (int n = 0; n < itemFaces; n++) {
							System.arraycopy(item.m_bar_S, src, faces, dst, 16);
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
				g._aar_Sar_IIV(faces, projected, faceCount);
			} else {
				if ((m_WI = faces[9]) < 6) {
					m_WI += effects[index][12] - 1;
				}
				g._aar_Sar_IV(faces, projected);
			}

			for (int n = faceCount - 1; n >= 0; n--) {
				int base = faceOrder[n] << 4;
				short vertex;
				if (cull) {
					// Rotate the face normal and skip faces turned away from the camera.
					short nx = faces[base + 13];
					short ny = faces[base + 14];
					short nz = faces[base + 15];
					// The normal is rotated by two angles in 16.16 fixed point and written back
					// into the face record.
					faces[base + 13] = (short) (nx * cosA - ny * sinA >> 16);
					faces[base + 14] = (short) (nx * sinA + ny * cosA >> 16);
					faces[base + 15] = (short) (nz * cosB - faces[base + 14] * sinB >> 16);
					faces[base + 14] = (short) (nz * sinB + faces[base + 14] * cosB >> 16);
					vertex = faces[base];
					// The products are widened to long so the dot product cannot overflow. A
					// result of zero or below skips the face.
					if ((long) faces[base + 13] * projected[vertex] + (long) faces[base + 14] * projected[vertex + 1]
							+ (long) faces[base + 15] * projected[vertex + 2] <= 0L) {
						continue;
					}
				} else {
					vertex = faces[base];
				}

				v0.m_aI = projected[vertex];
				v0.m_bI = projected[vertex + 1];
				v0.m_cI = projected[vertex + 2];
				vertex = faces[base + 1];
				v1.m_aI = projected[vertex];
				v1.m_bI = projected[vertex + 1];
				v1.m_cI = projected[vertex + 2];
				vertex = faces[base + 2];
				v2.m_aI = projected[vertex];
				v2.m_bI = projected[vertex + 1];
				v2.m_cI = projected[vertex + 2];
				v0.m_fS = faces[base + 3];
				v0.m_hS = faces[base + 4];
				v1.m_fS = faces[base + 5];
				v1.m_hS = faces[base + 6];
				v2.m_fS = faces[base + 7];
				v2.m_hS = faces[base + 8];

				// Clipping returns the point count; a fan of n points draws n - 2 triangles.
				int points = j._aar_cear_cear_ar_II(polyOut, polyIn, clip);
				if (points != 0) {
					// Draw the clipped polygon as a triangle fan around its first point.
					if (isUnit) {
						if ((m_WI = faces[base + 9]) > 6) {
							for (int t = points - 3; t >= 0; t--) {
								l._acececeV(pivot, polyOut[t + 1], polyOut[t + 2]);
							}
						} else {
							m_WI = m_mar_cp[index].m_MB;
							for (int t = points - 3; t >= 0; t--) {
								l._ccececeV(pivot, polyOut[t + 1], polyOut[t + 2]);
							}
						}
					} else if (m_WI > 6) {
						if (!altShade) {
							for (int t = points - 3; t >= 0; t--) {
								l._bcececeV(pivot, polyOut[t + 1], polyOut[t + 2]);
							}
						} else {
							for (int t = points - 3; t >= 0; t--) {
								l._acececeV(pivot, polyOut[t + 1], polyOut[t + 2]);
							}
						}
					} else {
						for (int t = points - 3; t >= 0; t--) {
							l._ccececeV(pivot, polyOut[t + 1], polyOut[t + 2]);
						}
					}
				}
			}

			if (isUnit) {
				_lIV(index);
			}
			// This is reset after each object so state from l is not carried into the next one.
			l.m_aI = 0;
		}
	}

	static final void _tV() {
		int[] frame = m_Jar_I;
		if (m_aDB <= 10) {
			if (m_aDB == 0) {
				// At m_aDB 0 every pass keeps only the red channel of the first 26399 pixels. At 1
				// to 10 this happens on a random half of the calls. The counter then counts down
				// to 0 and stays there.
				for (int i = 0; i < 26399; i++) {
					frame[i] &= 0xff0000;
				}
			} else if (Math.abs(m_azcRandom.nextInt() & 1) != 0) {
				for (int i = 0; i < 26399; i++) {
					frame[i] &= 0xff0000;
				}
			}
		}
		if (m_aDB > 0) {
			m_aDB--;
		}
	}

	private static final void _aIar_ar_IV(int cellId, int[][] clip) {
		// Caps the clip distances at 76 (half of 152 rows) and 88 (half of 176 columns).
		if (clip[1][2] > 76) {
			clip[1][2] = 76;
		}
		if (clip[2][2] > 76) {
			clip[2][2] = 76;
		}
		if (clip[3][2] > 88) {
			clip[3][2] = 88;
		}
		_bIar_ar_IV(cellId, clip);
		_aar_ar_IIV(clip, _mII(cellId));
	}
}
