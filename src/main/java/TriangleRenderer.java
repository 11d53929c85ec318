/**
 * Rasterizes textured triangles, solid squares and sprites into Game.frameBuffer, whose rows are
 * 176 ints, projecting with factor 176 around screen centre (88, 76). The three triangle entry
 * points project and row-sort their vertices, then derive texture gradients from the triangle's
 * signed width on the middle row. Two of them pass affine per-pixel steps to edge-walking span
 * fillers; drawShadedTriangle passes perspective gradients to one upper-half and one lower-half
 * filler, picked by which edge lies on the left. drawClippedQuad fills a square and drawSprite
 * half-blends a scaled sprite, both clipped to a window from boundingBoundry. Game.currentTexture
 * and Game.faceShade are read at call time, and triangle Vertex arguments are overwritten.
 */
public final class TriangleRenderer {
    /**
     * Incremented by each drawOpaqueTriangle call; nothing here resets it.
     */
    static int opaqueTriangleCount = 0;
    static short auxState = 0;

    /**
     * Rounds a 16.16 value up to a whole number. Clearing the low 16 bits with arithmetic shifts
     * floors the value, negatives included, and one is added back when a fraction was dropped:
     * 0x18000 (1.5) gives 2, 0x10000 gives 1, and -0x18000 (-1.5) floors to -2 and returns -1.
     */
    private static final int ceilFixed(int value16_16) {
        int integral = value16_16 >> 16 << 16;
        return integral < value16_16 ? (integral >> 16) + 1 : (integral >> 16);
    }

    /**
     * Fills a triangle whose vertices are already sorted by row, top to bottom, from a
     * 64-texel-wide texture chosen by Game.currentTexture. spanStepU and spanStepV are per-pixel texture steps in 16.16, the
     * same for every span. Texel colour 0 leaves the pixel unchanged.
     */
    static final void drawTriangleSpans(Vertex topVertex, Vertex middleVertex, Vertex bottomVertex, int spanStepU, int spanStepV) {

        // Texture bytes and palette are fetched once per call, so Game.currentTexture has to be
        // set before the call and changing it while this runs has no effect on this triangle.
        byte[] aTexture_pixels = Game.texturePixels[Game.currentTexture];
        int[] aTexture_cols = Game.texturePalettes[Game.currentTexture];
        int[] screenPixels = Game.frameBuffer;
        int[] aFixed16Inverse = Game.reciprocals16;

        // dForwardU and dForwardV step the texture along the long edge, dMiddleU and dMiddleV along the upper short edge, dBackwardU
        // and dBackwardV along the lower one, each per row in 16.16. The table index is a row difference,
        // so unsorted vertices would give a negative index.
        int dForwardU = (aFixed16Inverse[bottomVertex.screenY - topVertex.screenY] * (bottomVertex.u - topVertex.u));
        int dMiddleU = (aFixed16Inverse[middleVertex.screenY - topVertex.screenY] * (middleVertex.u - topVertex.u));
        int dBackwardU = (aFixed16Inverse[bottomVertex.screenY - middleVertex.screenY] * (bottomVertex.u - middleVertex.u));

        int dForwardV = (aFixed16Inverse[bottomVertex.screenY - topVertex.screenY] * (bottomVertex.v - topVertex.v));
        int dMiddleV = (aFixed16Inverse[middleVertex.screenY - topVertex.screenY] * (middleVertex.v - topVertex.v));
        int dBackwardV = (aFixed16Inverse[bottomVertex.screenY - middleVertex.screenY] * (bottomVertex.v - middleVertex.v));

        int dForwardX = aFixed16Inverse[bottomVertex.screenY - topVertex.screenY] * (bottomVertex.screenX - topVertex.screenX);
        int dMiddleX = aFixed16Inverse[middleVertex.screenY - topVertex.screenY] * (middleVertex.screenX - topVertex.screenX);
        int dBackwardX = aFixed16Inverse[bottomVertex.screenY - middleVertex.screenY] * (bottomVertex.screenX - middleVertex.screenX);

        // currFixedY is the frame-buffer offset of the current row, 176 ints per row. Edge X
        // positions and texture coordinates are whole values shifted into 16.16; the long and
        // upper short edges start at the top vertex, the lower short edge at the middle vertex.
        int currFixedY = topVertex.screenY * 176;
        int currForwardFixedX = topVertex.screenX << 16;
        int currMiddleFixedX = topVertex.screenX << 16;
        int currForwardTextureX = topVertex.u << 16;
        int currForwardTextureY = topVertex.v << 16;
        int currMiddleTextureX = topVertex.u << 16;
        int currMiddleTextureY = topVertex.v << 16;
        int currBackwardFixedX = middleVertex.screenX << 16;
        int currBackwardTextureX = middleVertex.u << 16;
        int currBackwardTextureY = middleVertex.v << 16;

        // the row counter carries over from the upper half into the lower half
        int y = topVertex.screenY;
        // Both upper edges leave the top vertex, so the one with the smaller per-row X step is on
        // the left for every row of this half: a dForwardX of -0x8000 against a dMiddleX of
        // 0x10000 puts the long edge left. The left edge supplies both the span start and the
        // span's starting texture coordinates.
        if (dForwardX < dMiddleX) {
            // The upper half includes the middle row itself because of <=, so the lower half
            // resumes one row below it.
            for (; y <= middleVertex.screenY; y++) {
                // Only the left edge's texture coordinates are stepped per row; across a span they
                // advance by spanStepU and spanStepV.
                int texU = currForwardTextureX;
                int texV = currForwardTextureY;
                // Row offset plus the whole part of the left edge's X gives the first pixel of the
                // span.
                int pixelIndex = currFixedY + (currForwardFixedX >> 16);
                // A width of 0x28000 (2.5 pixels) gives 3 pixels; a zero or negative width makes
                // the while loop below run zero times.
                int pixelCount = ceilFixed(currMiddleFixedX - currForwardFixedX);
                while (--pixelCount >= 0) {
                    // The steps are added before the texel is read, so the first pixel of a span
                    // samples one step past the edge's own coordinates.
                    texV += spanStepV;
                    texU += spanStepU;
                    // The mask applies to the whole sum because + binds tighter than &, so rows
                    // are 64 texels wide and the index wraps over 4096 entries. texU does not wrap on
                    // its own: texU 70 on row 0 reads index 70, which is row 1, column 6.
                    int color = aTexture_cols[aTexture_pixels[((texV >> 16) << 6) + (texU >> 16) & 4095]];
                    if (color != 0) {
                        screenPixels[pixelIndex] = color;
                    }
                    pixelIndex++;
                }
                // Only the two active edges and the left edge's texture coordinates advance per
                // row; the right edge's texture values are not read in this branch.
                currForwardFixedX += dForwardX;
                currMiddleFixedX += dMiddleX;
                currForwardTextureX += dForwardU;
                currForwardTextureY += dForwardV;
                currFixedY += 176;
            }
        } else {
            // Here the upper short edge is on the left, so spans start at currMiddleFixedX and
            // take their texture coordinates from the middle-edge accumulators.
            for (; y <= middleVertex.screenY; y++) {
                int texU = currMiddleTextureX;
                int texV = currMiddleTextureY;
                int pixelIndex = currFixedY + (currMiddleFixedX >> 16);
                int pixelCount = ceilFixed(currForwardFixedX - currMiddleFixedX);
                while (--pixelCount >= 0) {
                    texV += spanStepV;
                    texU += spanStepU;

                    int color = aTexture_cols[aTexture_pixels[((texV >> 16) << 6) + (texU >> 16) & 4095]];
                    if (color != 0) {
                        screenPixels[pixelIndex] = color;
                    }
                    pixelIndex++;
                }
                currForwardFixedX += dForwardX;
                currMiddleFixedX += dMiddleX;
                // The middle edge's texture coordinates step per row here because that edge starts
                // each span in this branch.
                currMiddleTextureX += dMiddleU;
                currMiddleTextureY += dMiddleV;
                currFixedY += 176;
            }
        }

        // The lower half's left edge is chosen by comparing where the long edge and the lower
        // short edge will be after one more step. The lower short edge still holds the middle
        // vertex's X at this point, since it is not advanced in the upper half.
        if (dForwardX + currForwardFixedX < dBackwardX + currBackwardFixedX) {
            // Strict < stops before the bottom row, unlike the upper half's <=.
            for (; y < bottomVertex.screenY; y++) {
                int texU = currForwardTextureX;
                int texV = currForwardTextureY;
                int pixelIndex = currFixedY + (currForwardFixedX >> 16);
                int pixelCount = ceilFixed(currBackwardFixedX - currForwardFixedX);
                while (--pixelCount >= 0) {
                    texV += spanStepV;
                    texU += spanStepU;

                    int color = aTexture_cols[aTexture_pixels[((texV >> 16) << 6) + (texU >> 16) & 4095]];
                    if (color != 0) {
                        screenPixels[pixelIndex] = color;
                    }
                    pixelIndex++;
                }
                // In the lower half the long edge and the lower short edge advance; the upper
                // short edge's accumulators are no longer used.
                currForwardFixedX += dForwardX;
                currBackwardFixedX += dBackwardX;
                currForwardTextureX += dForwardU;
                currForwardTextureY += dForwardV;
                currFixedY += 176;
            }
        } else {
            // Lower short edge on the left: spans run from currBackwardFixedX to the long edge and
            // take the backward texture coordinates, which started at the middle vertex's u and v.
            for (; y < bottomVertex.screenY; y++) {
                int texU = currBackwardTextureX;
                int texV = currBackwardTextureY;
                int pixelIndex = currFixedY + (currBackwardFixedX >> 16);
                int pixelCount = ceilFixed(currForwardFixedX - currBackwardFixedX);
                while (--pixelCount >= 0) {
                    texV += spanStepV;
                    texU += spanStepU;

                    int color = aTexture_cols[aTexture_pixels[((texV >> 16) << 6) + (texU >> 16) & 4095]];
                    if (color != 0) {
                        screenPixels[pixelIndex] = color;
                    }
                    pixelIndex++;
                }
                currForwardFixedX += dForwardX;
                currBackwardFixedX += dBackwardX;
                currBackwardTextureX += dBackwardU;
                currBackwardTextureY += dBackwardV;
                currFixedY += 176;
            }
        }
    }

    /**
     * Same edge walk as drawTriangleSpans, but every texel is written, colour 0 included, and
     * texture rows are 128 texels wide: the index is (texV >> 16) * 128 + (texU >> 16), masked to
     * 16384 entries. Vertices must arrive sorted by row, top to bottom, because row differences
     * index Game.reciprocals16.
     */
    static final void drawOpaqueTriangleSpans(Vertex topVertex, Vertex middleVertex, Vertex bottomVertex, int spanStepU, int spanStepV) {

        byte[] aTexture_pixels = Game.texturePixels[Game.currentTexture];
        int[] aTexture_cols = Game.texturePalettes[Game.currentTexture];
        int[] screenPixels = Game.frameBuffer;
        int[] aFixed16Inverse = Game.reciprocals16;

        int dForwardU = (aFixed16Inverse[bottomVertex.screenY - topVertex.screenY] * (bottomVertex.u - topVertex.u));
        int dMiddleU = (aFixed16Inverse[middleVertex.screenY - topVertex.screenY] * (middleVertex.u - topVertex.u));
        int dBackwardU = (aFixed16Inverse[bottomVertex.screenY - middleVertex.screenY] * (bottomVertex.u - middleVertex.u));

        int dForwardV = (aFixed16Inverse[bottomVertex.screenY - topVertex.screenY] * (bottomVertex.v - topVertex.v));
        int dMiddleV = (aFixed16Inverse[middleVertex.screenY - topVertex.screenY] * (middleVertex.v - topVertex.v));
        int dBackwardV = (aFixed16Inverse[bottomVertex.screenY - middleVertex.screenY] * (bottomVertex.v - middleVertex.v));

        int dForwardX = aFixed16Inverse[bottomVertex.screenY - topVertex.screenY] * (bottomVertex.screenX - topVertex.screenX);
        int dMiddleX = aFixed16Inverse[middleVertex.screenY - topVertex.screenY] * (middleVertex.screenX - topVertex.screenX);
        int dBackwardX = aFixed16Inverse[bottomVertex.screenY - middleVertex.screenY] * (bottomVertex.screenX - middleVertex.screenX);

        // Frame-buffer rows use the same 176-int stride as drawTriangleSpans, and texture
        // coordinates start as whole texels shifted into 16.16.
        int currFixedY = topVertex.screenY * 176;
        int currForwardFixedX = topVertex.screenX << 16;
        int currMiddleFixedX = topVertex.screenX << 16;
        int currForwardTextureX = topVertex.u << 16;
        int currForwardTextureY = topVertex.v << 16;
        int currMiddleTextureX = topVertex.u << 16;
        int currMiddleTextureY = topVertex.v << 16;
        int currBackwardFixedX = middleVertex.screenX << 16;
        int currBackwardTextureX = middleVertex.u << 16;
        int currBackwardTextureY = middleVertex.v << 16;

        // the row counter carries over from the upper half into the lower half
        int y = topVertex.screenY;
        // As in drawTriangleSpans, the upper edge with the smaller per-row X step is the left
        // edge, and only its texture coordinates advance.
        if (dForwardX < dMiddleX) {
            for (; y <= middleVertex.screenY; y++) {
                int texU = currForwardTextureX;
                int texV = currForwardTextureY;
                int pixelIndex = currFixedY + (currForwardFixedX >> 16);
                int pixelCount = ceilFixed(currMiddleFixedX - currForwardFixedX);
                while (--pixelCount >= 0) {
                    texV += spanStepV;
                    texU += spanStepU;
                    // Write and advance are combined in pixelIndex++ since no texel is skipped.
                    // Mask 16383 wraps over a 128 by 128 texture; texU 130 on row 0 reads index
                    // 130, which is row 1, column 2.
                    screenPixels[pixelIndex++] = aTexture_cols[aTexture_pixels[((texV >> 16) << 7) + (texU >> 16) & 16383]];
                }
                currForwardFixedX += dForwardX;
                currMiddleFixedX += dMiddleX;
                currForwardTextureX += dForwardU;
                currForwardTextureY += dForwardV;
                currFixedY += 176;
            }
        } else {
            for (; y <= middleVertex.screenY; y++) {
                int texU = currMiddleTextureX;
                int texV = currMiddleTextureY;
                int pixelIndex = currFixedY + (currMiddleFixedX >> 16);
                int pixelCount = ceilFixed(currForwardFixedX - currMiddleFixedX);
                while (--pixelCount >= 0) {
                    texV += spanStepV;
                    texU += spanStepU;

                    screenPixels[pixelIndex++] = aTexture_cols[aTexture_pixels[((texV >> 16) << 7) + (texU >> 16) & 16383]];
                }
                currForwardFixedX += dForwardX;
                currMiddleFixedX += dMiddleX;
                currMiddleTextureX += dMiddleU;
                currMiddleTextureY += dMiddleV;
                currFixedY += 176;
            }
        }

        // The lower half's left edge is again chosen by comparing next-row positions of the long
        // edge and the lower short edge, and the loop resumes at the row after the middle row.
        if (dForwardX + currForwardFixedX < dBackwardX + currBackwardFixedX) {
            for (; y < bottomVertex.screenY; y++) {
                int texU = currForwardTextureX;
                int texV = currForwardTextureY;
                int pixelIndex = currFixedY + (currForwardFixedX >> 16);
                int pixelCount = ceilFixed(currBackwardFixedX - currForwardFixedX);
                while (--pixelCount >= 0) {
                    texV += spanStepV;
                    texU += spanStepU;
                    screenPixels[pixelIndex++] = aTexture_cols[aTexture_pixels[((texV >> 16) << 7) + (texU >> 16) & 16383]];
                }
                currForwardFixedX += dForwardX;
                currBackwardFixedX += dBackwardX;
                currForwardTextureX += dForwardU;
                currForwardTextureY += dForwardV;
                currFixedY += 176;
            }
        } else {
            for (; y < bottomVertex.screenY; y++) {
                int texU = currBackwardTextureX;
                int texV = currBackwardTextureY;
                int pixelIndex = currFixedY + (currBackwardFixedX >> 16);
                int pixelCount = ceilFixed(currForwardFixedX - currBackwardFixedX);
                while (--pixelCount >= 0) {
                    texV += spanStepV;
                    texU += spanStepU;
                    screenPixels[pixelIndex++] = aTexture_cols[aTexture_pixels[((texV >> 16) << 7) + (texU >> 16) & 16383]];
                }
                currForwardFixedX += dForwardX;
                currBackwardFixedX += dBackwardX;
                currBackwardTextureX += dBackwardU;
                currBackwardTextureY += dBackwardV;
                currFixedY += 176;
            }
        }
    }

    /**
     * Besides projecting and sorting, this stores inverseZ, uOverZ and vOverZ on each vertex and passes
     * per-block gradients to the span fillers, one call for the upper half and one for the lower.
     * Vertex fields are overwritten.
     */
    public static final void drawShadedTriangle(Vertex topVertex, Vertex middleVertex, Vertex bottomVertex) {
        // reciprocals16 supplies the row-count and width divisors; reciprocals18 supplies the 1/z
        // terms and, in the fillers, the z used to undo them.
        int[] aFixed16Inverse = Game.reciprocals16;
        int[] aFixed16Sqrt = Game.reciprocals18;

        // 11534336 is 176 << 16, so this is 88 + 176 * x / z, truncated: x equal to z
        // lands on column 264, x of 0 on column 88. z must not be zero, since long division
        // by zero throws ArithmeticException.
        topVertex.screenX = (short) ((11534336L * topVertex.x / topVertex.z + (88 << 16)) >> 16);
        // Rows grow downward from 76, so a positive y moves the vertex up the screen.
        topVertex.screenY = (short) (((76 << 16) - 11534336L * topVertex.y / topVertex.z) >> 16);
        middleVertex.screenX = (short) ((11534336L * middleVertex.x / middleVertex.z + (88 << 16)) >> 16);
        middleVertex.screenY = (short) (((76 << 16) - 11534336L * middleVertex.y / middleVertex.z) >> 16);
        bottomVertex.screenX = (short) ((11534336L * bottomVertex.x / bottomVertex.z + (88 << 16)) >> 16);
        bottomVertex.screenY = (short) (((76 << 16) - 11534336L * bottomVertex.y / bottomVertex.z) >> 16);
        Vertex swapVertex;
        // These three compare-and-swaps leave topVertex.screenY <= middleVertex.screenY <=
        // bottomVertex.screenY. Every later table lookup indexes by a row difference and relies on it
        // being non-negative.
        if (topVertex.screenY > middleVertex.screenY) {
            swapVertex = topVertex;
            topVertex = middleVertex;
            middleVertex = swapVertex;
        }
        if (topVertex.screenY > bottomVertex.screenY) {
            swapVertex = topVertex;
            topVertex = bottomVertex;
            bottomVertex = swapVertex;
        }
        if (middleVertex.screenY > bottomVertex.screenY) {
            swapVertex = middleVertex;
            middleVertex = bottomVertex;
            bottomVertex = swapVertex;
        }

        // inverseZ comes from the Game.reciprocals18 entry (2^18 / z) for the whole part of z, with the sign
        // restored for negative z. uOverZ and vOverZ are the texture coordinates multiplied by it,
        // so all three are interpolated together across the screen.
        int part = topVertex.z >> 16;
        if (part < 0) {
            topVertex.inverseZ = -aFixed16Sqrt[-part];
        } else {
            topVertex.inverseZ = aFixed16Sqrt[part];
        }
        topVertex.uOverZ = topVertex.u * topVertex.inverseZ;
        topVertex.vOverZ = topVertex.v * topVertex.inverseZ;

        part = middleVertex.z >> 16;
        if (part < 0) {
            middleVertex.inverseZ = -aFixed16Sqrt[-part];
        } else {
            middleVertex.inverseZ = aFixed16Sqrt[part];
        }
        middleVertex.uOverZ = middleVertex.u * middleVertex.inverseZ;
        middleVertex.vOverZ = middleVertex.v * middleVertex.inverseZ;

        part = bottomVertex.z >> 16;
        if (part < 0) {
            bottomVertex.inverseZ = -aFixed16Sqrt[-part];
        } else {
            bottomVertex.inverseZ = aFixed16Sqrt[part];
        }
        bottomVertex.uOverZ = bottomVertex.u * bottomVertex.inverseZ;
        bottomVertex.vOverZ = bottomVertex.v * bottomVertex.inverseZ;

        // part2 is the middle row's distance from the top times the divisor for the long edge's
        // height, the middle row's position along the long edge. With rows 10, 20 and 50 it is 10
        // times reciprocals16[40]. It scales every value interpolated on the long edge at the
        // middle row.
        int part2 = (middleVertex.screenY - topVertex.screenY) * aFixed16Inverse[bottomVertex.screenY - topVertex.screenY];
        // part is the triangle's signed width on the middle row: the long edge's X there minus the
        // middle vertex's X. It is negative when the long edge lies left of the middle vertex.
        part = topVertex.screenX + (int) ((long) (bottomVertex.screenX - topVertex.screenX) * part2 >> 16) - middleVertex.screenX;
        int step1;
        int step2;
        int step3;
        // The divisor table is indexed by the width's magnitude and the sign is restored by
        // negating the product, so a width of -8 yields the same sign as dividing by -8 would.
        if (part < 0) {
            part = aFixed16Inverse[-part];
            // Each step is the value on the long edge at the middle row minus the value at the
            // middle vertex, times the divisor for the width. Shifting by 12 rather than 16 leaves
            // it 16 times larger, the amount the fillers add once per 16-pixel block. The long
            // casts keep the products from overflowing before the shift.
            step1 = -(int) ((long) (topVertex.uOverZ + (int) ((long) (bottomVertex.uOverZ - topVertex.uOverZ) * part2 >> 16) -
                                    middleVertex.uOverZ) * part >> 12);
            step2 = -(int) ((long) (topVertex.vOverZ + (int) ((long) (bottomVertex.vOverZ - topVertex.vOverZ) * part2 >> 16) -
                                    middleVertex.vOverZ) * part >> 12);
            step3 = -(int) ((long) (topVertex.inverseZ + (int) ((long) (bottomVertex.inverseZ - topVertex.inverseZ) * part2 >> 16) -
                                    middleVertex.inverseZ) * part >> 12);
        } else {
            part = aFixed16Inverse[part];
            step1 = (int) ((long) (topVertex.uOverZ + (int) ((long) (bottomVertex.uOverZ - topVertex.uOverZ) * part2 >> 16) -
                                   middleVertex.uOverZ) * part >> 12);
            step2 = (int) ((long) (topVertex.vOverZ + (int) ((long) (bottomVertex.vOverZ - topVertex.vOverZ) * part2 >> 16) -
                                   middleVertex.vOverZ) * part >> 12);
            step3 = (int) ((long) (topVertex.inverseZ + (int) ((long) (bottomVertex.inverseZ - topVertex.inverseZ) * part2 >> 16) -
                                   middleVertex.inverseZ) * part >> 12);
        }

        // Compares the per-row X change of the long edge with that of the upper short edge, each X
        // difference scaled by the table entry for its row count. The smaller change lies left
        // below the top vertex: fillSpanShaded starts spans on the long edge, fillSpanShadedAlt on
        // the short edge.
        if ((bottomVertex.screenX - topVertex.screenX) * aFixed16Sqrt[bottomVertex.screenY - topVertex.screenY] <
            (middleVertex.screenX - topVertex.screenX) * aFixed16Sqrt[middleVertex.screenY - topVertex.screenY]) {
            fillSpanShaded(topVertex, middleVertex, bottomVertex, step1, step2, step3);
        } else {
            fillSpanShadedAlt(topVertex, middleVertex, bottomVertex, step1, step2, step3);
        }

        // Both lower edges meet at the bottom vertex, so the edge with the larger per-row X change
        // is further left on the rows above it. When that is the long edge fillSpanShadedLower
        // starts spans on it; otherwise fillSpanShadedLowerAlt starts on the middle-to-bottom
        // edge.
        if ((bottomVertex.screenX - topVertex.screenX) * aFixed16Sqrt[bottomVertex.screenY - topVertex.screenY] >
            (bottomVertex.screenX - middleVertex.screenX) * aFixed16Sqrt[bottomVertex.screenY - middleVertex.screenY]) {
            fillSpanShadedLower(topVertex, middleVertex, bottomVertex, step1, step2, step3);
        } else {
            fillSpanShadedLowerAlt(topVertex, middleVertex, bottomVertex, step1, step2, step3);
        }
    }

    /**
     * Projects the three vertices, overwriting screenX and screenY, sorts them by row and fills the
     * triangle through drawTriangleSpans.
     */
    static final void drawTexturedTriangle(Vertex topVertex, Vertex middleVertex, Vertex bottomVertex) {
        int[] aFixed16Inverse = Game.reciprocals16;

        // Every vertex needs a non-zero z. The casts to short keep only the low 16 bits of each
        // coordinate, so a projected X of 70000 becomes 4464.
        topVertex.screenX = (short) ((11534336L * topVertex.x / topVertex.z + (88 << 16)) >> 16);
        topVertex.screenY = (short) (((76 << 16) - 11534336L * topVertex.y / topVertex.z) >> 16);
        middleVertex.screenX = (short) ((11534336L * middleVertex.x / middleVertex.z + (88 << 16)) >> 16);
        middleVertex.screenY = (short) (((76 << 16) - 11534336L * middleVertex.y / middleVertex.z) >> 16);
        bottomVertex.screenX = (short) ((11534336L * bottomVertex.x / bottomVertex.z + (88 << 16)) >> 16);
        bottomVertex.screenY = (short) (((76 << 16) - 11534336L * bottomVertex.y / bottomVertex.z) >> 16);

        Vertex swapVertex;
        if (topVertex.screenY > middleVertex.screenY) {
            swapVertex = topVertex;
            topVertex = middleVertex;
            middleVertex = swapVertex;
        }
        if (topVertex.screenY > bottomVertex.screenY) {
            swapVertex = topVertex;
            topVertex = bottomVertex;
            bottomVertex = swapVertex;
        }
        if (middleVertex.screenY > bottomVertex.screenY) {
            swapVertex = middleVertex;
            middleVertex = bottomVertex;
            bottomVertex = swapVertex;
        }

        // Same middle-row fraction and signed width as in drawShadedTriangle, but in plain int
        // arithmetic and on u and v directly, giving affine per-pixel steps with no depth term.
        int part2 = (middleVertex.screenY - topVertex.screenY) * aFixed16Inverse[bottomVertex.screenY - topVertex.screenY];
        int part = topVertex.screenX + ((bottomVertex.screenX - topVertex.screenX) * part2 >> 16) - middleVertex.screenX;
        // The span steps are the u and v differences across the middle row times the divisor entry
        // for the width's magnitude, negated for a negative width so the table index stays
        // non-negative.
        if (part < 0) {
            drawTriangleSpans(topVertex, middleVertex, bottomVertex,
                              -(topVertex.u + ((bottomVertex.u - topVertex.u) * part2 >> 16) -
                                middleVertex.u) * aFixed16Inverse[-part],
                              -(topVertex.v + ((bottomVertex.v - topVertex.v) * part2 >> 16) -
                                middleVertex.v) * aFixed16Inverse[-part]);
        } else {
            drawTriangleSpans(topVertex, middleVertex, bottomVertex,
                              (topVertex.u + ((bottomVertex.u - topVertex.u) * part2 >> 16) -
                               middleVertex.u) * aFixed16Inverse[part],
                              (topVertex.v + ((bottomVertex.v - topVertex.v) * part2 >> 16) -
                               middleVertex.v) * aFixed16Inverse[part]);
        }
    }

    /**
     * As drawTexturedTriangle, but through drawOpaqueTriangleSpans.
     */
    static final void drawOpaqueTriangle(Vertex topVertex, Vertex middleVertex, Vertex bottomVertex) {
        opaqueTriangleCount++;
        int[] aFixed16Inverse = Game.reciprocals16;

        // As in the other entry points, projection rewrites screenX and screenY on the caller's
        // objects before the sort, and each z must be non-zero.
        topVertex.screenX = (short) ((11534336L * topVertex.x / topVertex.z + (88 << 16)) >> 16);
        topVertex.screenY = (short) (((76 << 16) - 11534336L * topVertex.y / topVertex.z) >> 16);
        middleVertex.screenX = (short) ((11534336L * middleVertex.x / middleVertex.z + (88 << 16)) >> 16);
        middleVertex.screenY = (short) (((76 << 16) - 11534336L * middleVertex.y / middleVertex.z) >> 16);
        bottomVertex.screenX = (short) ((11534336L * bottomVertex.x / bottomVertex.z + (88 << 16)) >> 16);
        bottomVertex.screenY = (short) (((76 << 16) - 11534336L * bottomVertex.y / bottomVertex.z) >> 16);
        Vertex swapVertex;
        if (topVertex.screenY > middleVertex.screenY) {
            swapVertex = topVertex;
            topVertex = middleVertex;
            middleVertex = swapVertex;
        }
        if (topVertex.screenY > bottomVertex.screenY) {
            swapVertex = topVertex;
            topVertex = bottomVertex;
            bottomVertex = swapVertex;
        }
        if (middleVertex.screenY > bottomVertex.screenY) {
            swapVertex = middleVertex;
            middleVertex = bottomVertex;
            bottomVertex = swapVertex;
        }

        int part2 = (middleVertex.screenY - topVertex.screenY) * aFixed16Inverse[bottomVertex.screenY - topVertex.screenY];
        int part = topVertex.screenX + ((bottomVertex.screenX - topVertex.screenX) * part2 >> 16) - middleVertex.screenX;
        // Same step derivation and sign rule as drawTexturedTriangle; only the span filler and its
        // 128-wide texture differ.
        if (part < 0) {
            drawOpaqueTriangleSpans(topVertex, middleVertex, bottomVertex,
                                 -(topVertex.u + ((bottomVertex.u - topVertex.u) * part2 >> 16) -
                                   middleVertex.u) * aFixed16Inverse[-part],
                                 -(topVertex.v + ((bottomVertex.v - topVertex.v) * part2 >> 16) -
                                   middleVertex.v) * aFixed16Inverse[-part]);
        } else {
            drawOpaqueTriangleSpans(topVertex, middleVertex, bottomVertex,
                                 (topVertex.u + ((bottomVertex.u - topVertex.u) * part2 >> 16) -
                                  middleVertex.u) * aFixed16Inverse[part],
                                 (topVertex.v + ((bottomVertex.v - topVertex.v) * part2 >> 16) -
                                  middleVertex.v) * aFixed16Inverse[part]);
        }
    }

    /**
     * Draws a solid square of side verticlesTransformed[10] & 255 pixels in colour
     * verticlesTransformed[11], centred on the projection of the point held in elements 0 to 2.
     * The side does not shrink with depth. The square is clipped to a window around the screen
     * centre whose extents come from element 2 of boundingBoundry rows 1 to 4.
     */
    static final void drawClippedQuad(int[] verticlesTransformed, int[][] boundingBoundry) {
        int vertexColor = verticlesTransformed[11];
        // The two table entries are combined as (a·x − e·y, e·x + a·y), the form of a 2D rotation,
        // applied to the offset from Game.cameraPos. A second one with index Game.cameraPitch follows, mixing
        // the third component with rotatedY.
        int rotatedX =
            (int) (((long) (Game.cameraPos[0] - verticlesTransformed[0]) * Engine.cos[Game.cameraYaw] -
                    (long) (Game.cameraPos[1] - verticlesTransformed[1]) * Engine.sin[Game.cameraYaw]) >> 16);
        int rotatedY = (int) (((long) (Game.cameraPos[0] - verticlesTransformed[0]) * Engine.sin[Game.cameraYaw] +
                               (long) (Game.cameraPos[1] - verticlesTransformed[1]) * Engine.cos[Game.cameraYaw]) >> 16);
        int depth =
            (int) (((long) (Game.cameraPos[2] - verticlesTransformed[2]) * Engine.cos[Game.cameraPitch] -
                    (long) rotatedY * Engine.sin[Game.cameraPitch]) >> 16);
        // Points at or behind the camera plane are skipped, which also keeps the divisions by
        // depth below from dividing by zero.
        if (depth <= 0) {
            return;
        }
        // rotatedY is replaced only after depth has used its earlier value, so these two
        // statements cannot swap order.
        rotatedY = (int) (((long) (Game.cameraPos[2] - verticlesTransformed[2]) * Engine.sin[Game.cameraPitch] +
                           (long) rotatedY * Engine.cos[Game.cameraPitch]) >> 16);

        int[] screenPixels = Game.frameBuffer;
        // Same projection as the triangles, 88 + 176 * x / depth and 76 - 176 * y / depth, but on
        // whole coordinates with no 16.16 scaling.
        short centerX = (short) (88 + rotatedX * 176L / depth);
        short centerY = (short) (76 - rotatedY * 176L / depth);
        // Only the low byte is used, so sizes run 0 to 255; size 9 puts the left edge at centreX -
        // 4 and the exclusive right edge at centreX + 5.
        int size = verticlesTransformed[10] & 255;
        int left2Filling = centerX - (size >> 1);
        int top2Filling = centerY - (size >> 1);
        int right2Filling = left2Filling + size;
        int bottom2Filling = top2Filling + size;
        // The window's left limit is 88 - boundingBoundry[3][2], the right 88 +
        // boundingBoundry[4][2], the top 76 - boundingBoundry[1][2] and the bottom 76 +
        // boundingBoundry[2][2]; a square wholly past any of them is dropped.
        if (left2Filling > boundingBoundry[4][2] + 88 || top2Filling > boundingBoundry[2][2] + 76 ||
            right2Filling < 88 - boundingBoundry[3][2] || bottom2Filling < 76 - boundingBoundry[1][2]) {
            return;
        }

        // Partly visible squares are clamped to the window; on the right and bottom the clamp
        // lands 2 and 3 pixels inside the limit.
        if (left2Filling <= 88 - boundingBoundry[3][2]) {
            left2Filling = 88 - boundingBoundry[3][2];
        }
        if (top2Filling <= 76 - boundingBoundry[1][2]) {
            top2Filling = 76 - boundingBoundry[1][2];
        }
        if (right2Filling >= boundingBoundry[4][2] + 88) {
            right2Filling = (boundingBoundry[4][2] + 88) - 2;
        }
        if (bottom2Filling >= boundingBoundry[2][2] + 76) {
            bottom2Filling = (boundingBoundry[2][2] + 76) - 3;
        }

        // If clamping leaves right at or before left, width2Fill is zero or negative and the inner
        // loop writes nothing; count behaves the same for rows.
        int width2Fill = right2Filling - left2Filling;
        int count = bottom2Filling - top2Filling;
        int offset = left2Filling + (top2Filling * 176);
        // offset moves down a row before each row is filled, so the first row written is
        // top2Filling + 1 and the last is bottom2Filling.
        while (count-- > 0) {
            offset += 176;
            int filled = width2Fill;
            int index = offset;
            while (filled-- > 0) {
                screenPixels[index++] = vertexColor;
            }
        }
    }

    /**
     * Draws world sprite spriteId as a screen-aligned rectangle at the projected world point,
     * stepping through Game.worldSpritePixels by nearest texel and averaging each non-zero texel
     * with the frame buffer. The rectangle size comes from the atlas offsets projected at the
     * point's depth, and clipping uses the same boundingBoundry window as drawClippedQuad.
     */
    static final void drawSprite(int spriteId, int spriteCenterX, int spriteCenterY, int spriteCenterZ,
                                 int[][] boundingBoundry) {
        int[] screenPixels = Game.frameBuffer;
        byte[] spritePixels = Game.worldSpritePixels[spriteId];
        int[] palette = Game.spritePalette;
        int[] aFixed16Sqrt = Game.reciprocals18;

        // Two scratch vertices are allocated per call: one for the anchor point, one for the
        // anchor moved by the atlas offsets in camera space.
        Vertex topSpriteVertex = new Vertex();
        Vertex bottomSpriteVertex = new Vertex();

        topSpriteVertex.worldX = spriteCenterX;
        topSpriteVertex.worldY = spriteCenterY;
        topSpriteVertex.worldZ = spriteCenterZ;
        Engine.toCamera(topSpriteVertex);
        // Nothing is drawn for z of zero or less, which also keeps the divisions below from
        // dividing by zero.
        if (topSpriteVertex.z <= 0) {
            return;
        }

        // Atlas elements 2 and 3 are the texel width and height used for stepping and row length;
        // elements 4 and 5 are whole-unit offsets shifted into 16.16 before being added.
        short spriteWidth = Game.spriteAtlasRects[spriteId][2];
        short spriteHeight = Game.spriteAtlasRects[spriteId][3];
        bottomSpriteVertex.x = topSpriteVertex.x + (Game.spriteAtlasRects[spriteId][4] << 16);
        bottomSpriteVertex.y = topSpriteVertex.y + (Game.spriteAtlasRects[spriteId][5] << 16);
        bottomSpriteVertex.z = topSpriteVertex.z;

        // Both vertices are projected with the anchor's depth, so the offsets scale with distance:
        // an offset of 8 at a depth of 176 units covers 8 pixels.
        topSpriteVertex.screenX = (short) ((88 + topSpriteVertex.x * 176L / topSpriteVertex.z));
        topSpriteVertex.screenY = (short) ((76 - topSpriteVertex.y * 176L / topSpriteVertex.z));
        bottomSpriteVertex.screenX = (short) ((88 + bottomSpriteVertex.x * 176L / topSpriteVertex.z));
        bottomSpriteVertex.screenY = (short) ((76 - bottomSpriteVertex.y * 176L / topSpriteVertex.z));

        int fx = 0;
        int fy = 0;

        // pixel size
        int width2Fill = Math.abs(topSpriteVertex.screenX - bottomSpriteVertex.screenX << 1);
        int height2Fill = Math.abs(topSpriteVertex.screenY - bottomSpriteVertex.screenY << 1);
        // Sizes of 24640 or more on either axis are skipped before they are used as indexes into
        // Game.reciprocals18.
        if (24640 <= width2Fill || 24640 <= height2Fill) {
            return;
        }

        // Texel step per screen pixel, carrying 18 fraction bits because sampling shifts by 18.
        int textureStepX = spriteWidth * aFixed16Sqrt[width2Fill];
        int textureStepY = spriteHeight * aFixed16Sqrt[height2Fill];

        // The rectangle's left edge is the offset vertex's X minus the full width, and it is
        // centred vertically on the anchor's row.
        int left2Filling = bottomSpriteVertex.screenX - width2Fill;
        int top2Filling = topSpriteVertex.screenY - (height2Fill >> 1);
        int right2Filling = left2Filling + width2Fill;
        int bottom2Filling = top2Filling + height2Fill;
        if (left2Filling > boundingBoundry[4][2] + 88 || top2Filling > boundingBoundry[2][2] + 76 ||
            right2Filling < 88 - boundingBoundry[3][2] || bottom2Filling < 76 - boundingBoundry[1][2]) {
            return;
        }

        // When the left side is clipped, fx starts the texture as many steps in as columns were
        // cut, so visible texels stay where they would be unclipped; fy does the same for rows cut
        // at the top.
        if (left2Filling <= 88 - boundingBoundry[3][2]) {
            fx = textureStepX * ((88 - boundingBoundry[3][2]) - left2Filling);
            left2Filling = 88 - boundingBoundry[3][2];
        }
        if (top2Filling <= 76 - boundingBoundry[1][2]) {
            fy = textureStepY * ((76 - boundingBoundry[1][2]) - top2Filling);
            top2Filling = 76 - boundingBoundry[1][2];
        }
        // Right and bottom are clamped 2 and 3 pixels inside the window, as in drawClippedQuad.
        if (right2Filling >= boundingBoundry[4][2] + 88) {
            right2Filling = (boundingBoundry[4][2] + 88) - 2;
        }
        if (bottom2Filling >= boundingBoundry[2][2] + 76) {
            bottom2Filling = (boundingBoundry[2][2] + 76) - 3;
        }

        int count = bottom2Filling - top2Filling;
        width2Fill = right2Filling - left2Filling;

        int rowOffset = left2Filling + (top2Filling * 176);
        // cy carries the texel row in 18-bit fixed point and advances one textureStepY per screen
        // row.
        int cy = fy;
        while (count-- > 0) {
            // Row start in texel units: the texel row cy >> 18 times width spriteWidth, shifted back to the
            // 18-bit fraction du uses.
            int du = fx + ((cy >> 18) * spriteWidth << 18);
            // dest begins one row down and is incremented before each write, so the first pixel
            // written is rowOffset + 177.
            int dest = rowOffset + 176;
            int filled = width2Fill;

            while (filled-- > 0) {
                // Index du >> 18 is row * spriteWidth + column, with the column advanced by
                // textureStepX per pixel.
                int texel = palette[spritePixels[du >> 18]];
                dest++;
                // Palette colour 0 is left out of the blend, so those texels leave the frame
                // buffer unchanged.
                if (texel != 0) {
                    // average the sprite colour with the background, channel by channel
                    int pixel = screenPixels[dest];
                    // Each channel is masked, the two are summed and shifted right one more than
                    // the channel's position: red 200 and 100 sum to 300 << 16, >> 17 gives 150,
                    // << 16 puts it back. Masking first keeps one channel's sum from reaching its
                    // neighbour before the shift.
                    screenPixels[dest] = ((pixel & 16711680) + (texel & 16711680) >> 17 << 16) +
                        ((pixel & 65280) + (texel & 65280) >> 9 << 8) +
                        ((pixel & 255) + (texel & 255) >> 1);
                }
                du += textureStepX;
            }
            rowOffset += 176;
            cy += textureStepY;
        }
    }

    /**
     * Fills the upper half, rows top.screenY up to but not including middle.screenY, when the long
     * top-to-bottom edge is on the left. Each row's start X, uOverZ, vOverZ and inverseZ come from
     * the long edge, the end X and end inverseZ from the top-to-middle edge; texels are found
     * through a perspective divide every 16 pixels and darkened by Game.faceShade.
     */
    private static final void fillSpanShaded(Vertex top, Vertex middle, Vertex bottom, int uOverZStep, int vOverZStep,
                                             int oneOverZStep) {
        byte[] aTexture_pixels = Game.texturePixels[Game.currentTexture];
        int[] aTexture_cols = Game.texturePalettes[Game.currentTexture];
        int[] aFixed16Sqrt = Game.reciprocals18;
        int[] aFixed16Inverse = Game.reciprocals16;
        int[] screenPixels = Game.frameBuffer;
        // shade scales each colour channel by shade / 256: 256 leaves it unchanged and 128 halves
        // it, channel 200 becoming 100.
        int shade = Game.faceShade;

        int startEdgeInverse = aFixed16Inverse[bottom.screenY - top.screenY];
        int endEdgeInverse = aFixed16Inverse[middle.screenY - top.screenY];
        // The middle row is left for the lower-half filler, which starts at middle.screenY.
        for (int y = top.screenY; y < middle.screenY; y++) {
            // edgeFraction is recomputed from the row each time, so rounding does not build up down the edge.
            int edgeFraction = (y - top.screenY) * startEdgeInverse;
            int startX = top.screenX + (int) ((long) (bottom.screenX - top.screenX) * edgeFraction >> 16);
            int uOverZ = top.uOverZ + (int) ((long) (bottom.uOverZ - top.uOverZ) * edgeFraction >> 16);
            int vOverZ = top.vOverZ + (int) ((long) (bottom.vOverZ - top.vOverZ) * edgeFraction >> 16);
            int oneOverZ = top.inverseZ + (int) ((long) (bottom.inverseZ - top.inverseZ) * edgeFraction >> 16);

            edgeFraction = (y - top.screenY) * endEdgeInverse;
            // endOneOverZ is the depth term at the span's right end, used only by the tail below.
            int endOneOverZ = top.inverseZ + (int) ((long) (middle.inverseZ - top.inverseZ) * edgeFraction >> 16);
            int offset = (y * 176) + startX;
            // remaining is the span width in pixels, right edge minus left; a zero or negative
            // width skips both loops.
            int remaining = top.screenX + (int) ((long) (middle.screenX - top.screenX) * edgeFraction >> 16) - startX;
            // Looking up reciprocals18 by oneOverZ turns the interpolated 1/z back into z, and
            // multiplying recovers u and v with 18 fraction bits, which the texel index shifts
            // off.
            int z = aFixed16Sqrt[oneOverZ];
            int texU = uOverZ * z;
            int texV = vOverZ * z;
            // texture coordinates are recomputed every 16 pixels and interpolated linearly in between
            while (remaining >= 16) {
                // uOverZ, vOverZ and oneOverZ are linear in screen space, so they step by the
                // per-16-pixel gradients from drawShadedTriangle, and u and v are recovered only
                // at block ends.
                uOverZ += uOverZStep;
                vOverZ += vOverZStep;
                oneOverZ += oneOverZStep;
                z = aFixed16Sqrt[oneOverZ];
                int nextU = uOverZ * z;
                int nextV = vOverZ * z;
                // >> 4 spreads the block difference over 16 pixels; texU and texV are then reset to the
                // exact block-end values so step rounding does not carry into the next block.
                int du = nextU - texU >> 4;
                int dv = nextV - texV >> 4;
                int i = 16;
                while (i-- > 0) {
                    // Texel rows are 64 wide and the index wraps over 4096 entries, as in
                    // drawTriangleSpans.
                    int color = aTexture_cols[aTexture_pixels[((texU >> 18) + ((texV >> 18) << 6)) & 4095]];
                    // The three channels are scaled separately and recombined; bits above the red
                    // channel are dropped.
                    screenPixels[offset++] = ((((color >> 16) & 255) * shade) >> 8 << 16) +
                        ((((color >> 8) & 255) * shade) >> 8 <<
                         8) + (((color & 255) * shade) >> 8);
                    texU += du;
                    texV += dv;
                }
                remaining -= 16;
                texU = nextU;
                texV = nextV;
            }
            // Fewer than 16 pixels left: instead of another block step, the exact right-end u and
            // v are taken on the short edge at this row, multiplied by the z from endOneOverZ, and
            // the distance from the current u and v is spread over the remaining pixels through
            // the divisor for remaining.
            if (remaining > 0) {
                z = aFixed16Sqrt[endOneOverZ];
                int inverse = aFixed16Inverse[remaining];
                // edgeFraction still holds the short edge's value from its second assignment
                // above, so the end u is taken on that edge.
                int du =
                    (int) ((long) ((top.uOverZ + (int) ((long) (middle.uOverZ - top.uOverZ) * edgeFraction >> 16)) * z - texU) * inverse >> 16);
                int dv =
                    (int) ((long) ((top.vOverZ + (int) ((long) (middle.vOverZ - top.vOverZ) * edgeFraction >> 16)) * z - texV) * inverse >> 16);
                while (remaining-- > 0) {
                    int color = aTexture_cols[aTexture_pixels[((texU >> 18) + ((texV >> 18) << 6)) & 4095]];
                    screenPixels[offset++] = ((((color >> 16) & 255) * shade) >> 8 << 16) +
                        ((((color >> 8) & 255) * shade) >> 8 <<
                         8) + (((color & 255) * shade) >> 8);
                    texU += du;
                    texV += dv;
                }
            }
        }
    }

    /**
     * Upper half when the top-to-middle edge is on the left: spans start on that short edge,
     * taking its uOverZ, vOverZ and inverseZ, and end on the long edge, which also supplies the
     * tail's end values.
     */
    private static final void fillSpanShadedAlt(Vertex top, Vertex middle, Vertex bottom, int uOverZStep, int vOverZStep,
                                                int oneOverZStep) {
        byte[] aTexture_pixels = Game.texturePixels[Game.currentTexture];
        int[] aTexture_cols = Game.texturePalettes[Game.currentTexture];
        int[] aFixed16Sqrt = Game.reciprocals18;
        int[] aFixed16Inverse = Game.reciprocals16;
        int[] screenPixels = Game.frameBuffer;
        int shade = Game.faceShade;

        // The divisors swap roles relative to fillSpanShaded: the start edge now spans middle
        // minus top rows.
        int startEdgeInverse = aFixed16Inverse[middle.screenY - top.screenY];
        int endEdgeInverse = aFixed16Inverse[bottom.screenY - top.screenY];
        for (int y = top.screenY; y < middle.screenY; y++) {
            int edgeFraction = (y - top.screenY) * startEdgeInverse;
            int startX = top.screenX + (int) ((long) (middle.screenX - top.screenX) * edgeFraction >> 16);
            int uOverZ = top.uOverZ + (int) ((long) (middle.uOverZ - top.uOverZ) * edgeFraction >> 16);
            int vOverZ = top.vOverZ + (int) ((long) (middle.vOverZ - top.vOverZ) * edgeFraction >> 16);
            int oneOverZ = top.inverseZ + (int) ((long) (middle.inverseZ - top.inverseZ) * edgeFraction >> 16);

            edgeFraction = (y - top.screenY) * endEdgeInverse;
            int endOneOverZ = top.inverseZ + (int) ((long) (bottom.inverseZ - top.inverseZ) * edgeFraction >> 16);
            int offset = (y * 176) + startX;
            int remaining = top.screenX + (int) ((long) (bottom.screenX - top.screenX) * edgeFraction >> 16) - startX;
            int z = aFixed16Sqrt[oneOverZ];
            int texU = uOverZ * z;
            int texV = vOverZ * z;
            // The block gradients describe the whole triangle's plane, so they are the same
            // whichever edge starts the span.
            while (remaining >= 16) {
                uOverZ += uOverZStep;
                vOverZ += vOverZStep;
                oneOverZ += oneOverZStep;
                z = aFixed16Sqrt[oneOverZ];
                int nextU = uOverZ * z;
                int nextV = vOverZ * z;
                int du = nextU - texU >> 4;
                int dv = nextV - texV >> 4;
                int i = 16;
                while (i-- > 0) {
                    int color = aTexture_cols[aTexture_pixels[((texU >> 18) + ((texV >> 18) << 6)) & 4095]];
                    screenPixels[offset++] = ((((color >> 16) & 255) * shade) >> 8 << 16) +
                        ((((color >> 8) & 255) * shade) >> 8 << 8) + (((color & 255) * shade) >> 8);
                    texU += du;
                    texV += dv;
                }
                remaining -= 16;
                texU = nextU;
                texV = nextV;
            }
            if (remaining > 0) {
                z = aFixed16Sqrt[endOneOverZ];
                int inverse = aFixed16Inverse[remaining];
                // The tail's end u and v are read on the long edge at this row, using the
                // long-edge fraction left in edgeFraction.
                int du =
                    (int) ((long) ((top.uOverZ + (int) ((long) (bottom.uOverZ - top.uOverZ) * edgeFraction >> 16)) * z - texU) * inverse >> 16);
                int dv =
                    (int) ((long) ((top.vOverZ + (int) ((long) (bottom.vOverZ - top.vOverZ) * edgeFraction >> 16)) * z - texV) * inverse >> 16);
                while (remaining-- > 0) {
                    int color = aTexture_cols[aTexture_pixels[((texU >> 18) + ((texV >> 18) << 6)) & 4095]];
                    screenPixels[offset++] = ((((color >> 16) & 255) * shade) >> 8 << 16) +
                        ((((color >> 8) & 255) * shade) >> 8 <<
                         8) + (((color & 255) * shade) >> 8);
                    texU += du;
                    texV += dv;
                }
            }
        }
    }

    /**
     * Lower half, rows middle.screenY up to but not including bottom.screenY, with the long edge
     * on the left: spans start on the long edge and end on the middle-to-bottom edge.
     */
    private static final void fillSpanShadedLower(Vertex top, Vertex middle, Vertex bottom, int uOverZStep, int vOverZStep,
                                                  int oneOverZStep) {
        byte[] aTexture_pixels = Game.texturePixels[Game.currentTexture];
        int[] aTexture_cols = Game.texturePalettes[Game.currentTexture];
        int[] aFixed16Sqrt = Game.reciprocals18;
        int[] aFixed16Inverse = Game.reciprocals16;
        int[] screenPixels = Game.frameBuffer;
        int shade = Game.faceShade;

        int startEdgeInverse = aFixed16Inverse[bottom.screenY - top.screenY];
        // The end edge's divisor covers bottom minus middle rows, since that edge begins at the
        // middle vertex.
        int endEdgeInverse = aFixed16Inverse[bottom.screenY - middle.screenY];
        for (int y = middle.screenY; y < bottom.screenY; y++) {
            // On the long edge edgeFraction is measured from the top row, since that edge spans the whole
            // triangle.
            int edgeFraction = (y - top.screenY) * startEdgeInverse;
            int startX = top.screenX + (int) ((long) (bottom.screenX - top.screenX) * edgeFraction >> 16);
            int uOverZ = top.uOverZ + (int) ((long) (bottom.uOverZ - top.uOverZ) * edgeFraction >> 16);
            int vOverZ = top.vOverZ + (int) ((long) (bottom.vOverZ - top.vOverZ) * edgeFraction >> 16);
            int oneOverZ = top.inverseZ + (int) ((long) (bottom.inverseZ - top.inverseZ) * edgeFraction >> 16);

            // Row offset from the middle: on the first lower row the end edge sits exactly at
            // middle.screenX.
            edgeFraction = (y - middle.screenY) * endEdgeInverse;
            int endOneOverZ = middle.inverseZ + (int) ((long) (bottom.inverseZ - middle.inverseZ) * edgeFraction >> 16);
            int offset = (y * 176) + startX;
            int remaining = middle.screenX + (int) ((long) (bottom.screenX - middle.screenX) * edgeFraction >> 16) - startX;
            int z = aFixed16Sqrt[oneOverZ];
            int texU = uOverZ * z;
            int texV = vOverZ * z;
            while (remaining >= 16) {
                uOverZ += uOverZStep;
                vOverZ += vOverZStep;
                oneOverZ += oneOverZStep;
                z = aFixed16Sqrt[oneOverZ];
                int nextU = uOverZ * z;
                int nextV = vOverZ * z;
                int du = nextU - texU >> 4;
                int dv = nextV - texV >> 4;
                int i = 16;
                while (i-- > 0) {
                    int color = aTexture_cols[aTexture_pixels[((texU >> 18) + ((texV >> 18) << 6)) & 4095]];
                    screenPixels[offset++] = ((((color >> 16) & 255) * shade) >> 8 << 16) +
                        ((((color >> 8) & 255) * shade) >> 8 <<
                         8) + (((color & 255) * shade) >> 8);
                    texU += du;
                    texV += dv;
                }
                remaining -= 16;
                texU = nextU;
                texV = nextV;
            }
            if (remaining > 0) {
                z = aFixed16Sqrt[endOneOverZ];
                int inverse = aFixed16Inverse[remaining];
                // Tail end values come from the middle-to-bottom edge at this row, interpolated
                // from the middle vertex.
                int du = (int) ((long) ((middle.uOverZ + (int) ((long) (bottom.uOverZ - middle.uOverZ) * edgeFraction >> 16)) * z - texU) *
                                inverse >> 16);
                int dv = (int) ((long) ((middle.vOverZ + (int) ((long) (bottom.vOverZ - middle.vOverZ) * edgeFraction >> 16)) * z - texV) *
                                inverse >> 16);
                while (remaining-- > 0) {
                    int color = aTexture_cols[aTexture_pixels[((texU >> 18) + ((texV >> 18) << 6)) & 4095]];
                    screenPixels[offset++] = ((((color >> 16) & 255) * shade) >> 8 << 16) +
                        ((((color >> 8) & 255) * shade) >> 8 <<
                         8) + (((color & 255) * shade) >> 8);
                    texU += du;
                    texV += dv;
                }
            }
        }
    }

    /**
     * Lower half with the middle-to-bottom edge on the left: spans start there and end on the long
     * edge, whose fraction is measured from the top row.
     */
    private static final void fillSpanShadedLowerAlt(Vertex top, Vertex middle, Vertex bottom, int uOverZStep, int vOverZStep,
                                                     int oneOverZStep) {
        byte[] aTexture_pixels = Game.texturePixels[Game.currentTexture];
        int[] aTexture_cols = Game.texturePalettes[Game.currentTexture];
        int[] aFixed16Sqrt = Game.reciprocals18;
        int[] aFixed16Inverse = Game.reciprocals16;
        int[] screenPixels = Game.frameBuffer;
        int shade = Game.faceShade;

        int startEdgeInverse = aFixed16Inverse[bottom.screenY - middle.screenY];
        int endEdgeInverse = aFixed16Inverse[bottom.screenY - top.screenY];
        for (int y = middle.screenY; y < bottom.screenY; y++) {
            // The start-edge fraction counts rows from the middle vertex, so the first row starts
            // exactly at middle.screenX.
            int edgeFraction = (y - middle.screenY) * startEdgeInverse;
            int startX = middle.screenX + (int) ((long) (bottom.screenX - middle.screenX) * edgeFraction >> 16);
            int uOverZ = middle.uOverZ + (int) ((long) (bottom.uOverZ - middle.uOverZ) * edgeFraction >> 16);
            int vOverZ = middle.vOverZ + (int) ((long) (bottom.vOverZ - middle.vOverZ) * edgeFraction >> 16);
            int oneOverZ = middle.inverseZ + (int) ((long) (bottom.inverseZ - middle.inverseZ) * edgeFraction >> 16);

            edgeFraction = (y - top.screenY) * endEdgeInverse;
            int endOneOverZ = top.inverseZ + (int) ((long) (bottom.inverseZ - top.inverseZ) * edgeFraction >> 16);
            int offset = (y * 176) + startX;
            // The right end lies on the long edge, and remaining is its X minus the short edge's
            // X.
            int remaining = top.screenX + (int) ((long) (bottom.screenX - top.screenX) * edgeFraction >> 16) - startX;
            int z = aFixed16Sqrt[oneOverZ];
            int texU = uOverZ * z;
            int texV = vOverZ * z;
            while (remaining >= 16) {
                uOverZ += uOverZStep;
                vOverZ += vOverZStep;
                oneOverZ += oneOverZStep;
                z = aFixed16Sqrt[oneOverZ];
                int nextU = uOverZ * z;
                int nextV = vOverZ * z;
                int du = nextU - texU >> 4;
                int dv = nextV - texV >> 4;
                int i = 16;
                while (i-- > 0) {
                    // Same 64-wide, 4096-entry texel indexing and per-channel shading as the other
                    // shaded fillers.
                    int color = aTexture_cols[aTexture_pixels[((texU >> 18) + ((texV >> 18) << 6)) & 4095]];
                    screenPixels[offset++] = ((((color >> 16) & 255) * shade) >> 8 <<
                                   16) + ((((color >> 8) & 255) * shade) >> 8 <<
                                          8) + (((color & 255) * shade) >> 8);
                    texU += du;
                    texV += dv;
                }
                remaining -= 16;
                texU = nextU;
                texV = nextV;
            }
            if (remaining > 0) {
                z = aFixed16Sqrt[endOneOverZ];
                int inverse = aFixed16Inverse[remaining];
                // The tail's end u and v are read on the long edge, using the top-based fraction
                // left in edgeFraction.
                int du =
                    (int) ((long) ((top.uOverZ + (int) ((long) (bottom.uOverZ - top.uOverZ) * edgeFraction >> 16)) * z - texU) * inverse >>
                           16);
                int dv =
                    (int) ((long) ((top.vOverZ + (int) ((long) (bottom.vOverZ - top.vOverZ) * edgeFraction >> 16)) * z - texV) * inverse >>
                           16);
                while (remaining-- > 0) {
                    int color = aTexture_cols[aTexture_pixels[((texU >> 18) + ((texV >> 18) << 6)) & 4095]];
                    screenPixels[offset++] = ((((color >> 16) & 255) * shade) >> 8 <<
                                   16) + ((((color >> 8) & 255) * shade) >> 8 <<
                                          8) + (((color & 255) * shade) >> 8);
                    texU += du;
                    texV += dv;
                }
            }
        }
    }
}
