/*
 * Clips and triangulates polygons held in flat float arrays of three equal rows: one coordinate
 * row, the other coordinate row, and a row of ones. polyArg and polyVal read a vertex from a
 * source array with a given row length, and resArg, resVal and resOne give write positions in a
 * destination array with its own row length. cutPolygon keeps the part of a polygon on one side of
 * a fixed coordinate, and triangulatePolygon turns a polygon into a list of three-vertex
 * triangles. ARGB2ABGR swaps two bytes of a packed color.
 */
package com.jalrorel.sdk.external.gui;

import javax.microedition.lcdui.Graphics;

class GraphicsEx {

  private static final float SCALAR_ZERO = 0.0f;
  private static final float SCALAR_ONE = 1.0f;
  private static final float SCALAR_MAX = Float.MAX_VALUE;
  private static final float SCALAR_NAN = 2.14328930e9f;
  private static final float SCALAR_E = 2.7182818284590452354f;
  private static final float SCALAR_PI = 3.1415926535897932384626433832795f;
  private static final float SCALAR_ONE_OVER_PI = 1.0f / SCALAR_PI;
  private static final float SCALAR_PI_OVER_2 = SCALAR_PI / 2.0f;
  private static final float SCALAR_PI_OVER_3 = SCALAR_PI / 3.0f;
  private static final float SCALAR_PI_OVER_4 = SCALAR_PI / 4.0f;
  private static final float SCALAR_TWOPI = SCALAR_PI * 2.0f;
  private static final float SCALAR_HALF = 1.0f / 2.0f;
  private static final float SCALAR_QUARTER = 1.0f / 4.0f;
  private static final float SCALAR_TWO = 2.0f;
  private static final float SCALAR_MS = 1.0f / 1000.0f;
  private static final float SCALAR_ALMOST_ZERO = 0.0001f;

  /**
   * Copies min(dst.length, src.length) floats from the start; a null array raises an exception
   * that is caught and printed, leaving dst unchanged.
   */
  private static void initFloatArray(float[] a2f_dst, float[] a2f_src) {
    try {
      for (int i = 0; i < a2f_dst.length; i++) {
        if (i >= a2f_src.length) break;
        a2f_dst[i] = a2f_src[i];
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads row i_subpoly; the index wraps modulo i_polySize, and an index from -i_polySize to -1 is
   * shifted up first, so -1 reads the last vertex.
   */
  private static float polyArg(int i_index, float[] a2f_src, int i_subpoly, int i_polySize) {
    if (i_index >= 0)
      return a2f_src[i_subpoly * i_polySize + i_index % i_polySize];
    return a2f_src[i_subpoly * i_polySize + ((i_index + i_polySize) % i_polySize)];
  }

  /**
   * Reads the opposite coordinate row: i_subpoly 0 picks row 1, and i_subpoly 1 picks row 0.
   */
  private static float polyVal(int i_index, float[] a2f_src, int i_subpoly, int i_polySize) {
    int i_shortWidth = (i_subpoly + 1) % 2;
    if (i_index >= 0)
      return a2f_src[i_shortWidth * i_polySize + i_index % i_polySize];
    return a2f_src[i_shortWidth * i_polySize + ((i_index + i_polySize) % i_polySize)];
  }

  /**
   * i_polySize is the destination row length here, so the index lands in row i_subpoly of an array
   * laid out by the output vertex count.
   */
  private static int resArg(int i_index, int i_subpoly, int i_polySize) {
    return i_subpoly * i_polySize + i_index % i_polySize;
  }

  private static int resVal(int i_index, int i_subpoly, int i_polySize) {
    int i_shortWidth = (i_subpoly + 1) % 2;
    return i_shortWidth * i_polySize + i_index % i_polySize;
  }

  /**
   * Row 2 holds the constant ones that are written with every output vertex.
   */
  private static int resOne(int i_index, int i_polySize) {
    return 2 * i_polySize + i_index % i_polySize;
  }

  /**
   * With b_greater true a vertex is dropped when its coordinate exceeds f_p; with false, when it
   * lies below f_p.
   */
  private static boolean predSkip(int i_index, float[] a2f_src, int i_subpoly, int i_polySize, boolean b_greater, float f_p) {
    float f_value = polyArg(i_index, a2f_src, i_subpoly, i_polySize);

    if (b_greater) return (f_value > f_p);
    return (f_value < f_p);
  }

  /**
   * The exact complement of predSkip, so a vertex lying on f_p is kept for either side.
   */
  private static boolean predAdd(int i_index, float[] a2f_src, int i_subpoly, int i_polySize, boolean b_greater, float f_p) {
    float f_value = polyArg(i_index, a2f_src, i_subpoly, i_polySize);
    if (b_greater) return (f_value <= f_p);
    return (f_value >= f_p);
  }

  /**
   * True only when vertices i and i+1 lie strictly on opposite sides of f_p; a vertex exactly on
   * f_p makes the product zero, so no intersection point is added.
   */
  private static boolean predSplit(int i_index, float[] a2f_src, int i_subpoly, int i_polySize, boolean b_greater, float f_p) {
    return (
        (polyArg(i_index, a2f_src, i_subpoly, i_polySize) - f_p) *
        (polyArg(i_index + 1, a2f_src, i_subpoly, i_polySize) - f_p)) < 0;
  }

  /**
   * Evaluates the line through (argx1, valy1) and (argx2, valy2) at x; for x 1 between (0, 0) and
   * (2, 4) the result is 2. Equal argx1 and argx2 divide by zero, which cutPolygon avoids by
   * calling this only after predSplit.
   */
  static float linearYByX(float x, float argx1, float valy1, float argx2, float valy2) {
    return (x - argx1) / (argx2 - argx1) * (valy2 - valy1) + valy1;
  }

  /**
   * Runs the same scan twice: the first pass counts the output vertices, which fixes the
   * destination row length, and the second writes them. Example with i_subpoly 0, f_p 1 and
   * b_greater true on the square (0,0),(2,0),(2,2),(0,2): the count is 4, the output is
   * (0,0),(1,0),(1,2),(0,2), and the method returns 12.
   */
  private static int cutPolygon(float[] a2f_src, int i_size, float f_p, int i_subpoly, boolean b_greater, float[] a2f_dst) {
    float f_valy = 0;

    int i_publicSize = 3;
    int i_polySize = i_size / i_publicSize;

    int i_verticesCount = 0;
    for (int i = 0; i < i_polySize;) {
      // The predicate runs before the bound check, and it stays in range because polyArg wraps
      // index i_polySize back to 0.
      for (; predSkip(i, a2f_src, i_subpoly, i_polySize, b_greater, f_p) && i < i_polySize; i++);
      if (i < i_polySize) {
        if (predSplit(i - 1, a2f_src, i_subpoly, i_polySize, b_greater, f_p)) i_verticesCount++;
        for (; predAdd(i, a2f_src, i_subpoly, i_polySize, b_greater, f_p) && i < i_polySize; i++) i_verticesCount++;
        if (predSplit(i - 1, a2f_src, i_subpoly, i_polySize, b_greater, f_p)) i_verticesCount++;
      }
    }

    // The ones row needs the final count, because every later write uses i_verticesCount as the
    // row length.
    for (int i = 0; i < i_verticesCount; i++)
      a2f_dst[resOne(i, i_verticesCount)] = SCALAR_ONE;

    int i_subpolyOut = i_subpoly;

    int i_vertexCounter = 0;

    for (int i = 0; i < i_polySize;) {
      for (; predSkip(i, a2f_src, i_subpoly, i_polySize, b_greater, f_p) && i < i_polySize; i++) {
        ;
      }
      if (i < i_polySize) {
        if (predSplit(i - 1, a2f_src, i_subpoly, i_polySize, b_greater, f_p)) {
          f_valy = linearYByX(f_p, polyArg(i - 1, a2f_src, i_subpoly, i_polySize), polyVal(i - 1, a2f_src, i_subpoly, i_polySize), polyArg(i, a2f_src, i_subpoly, i_polySize), polyVal(i, a2f_src, i_subpoly, i_polySize));
          a2f_dst[resArg(i_vertexCounter, i_subpolyOut, i_verticesCount)] = (float) (f_p);
          a2f_dst[resVal(i_vertexCounter, i_subpolyOut, i_verticesCount)] = (float) (f_valy);
          i_vertexCounter++;
        }
        for (; predAdd(i, a2f_src, i_subpoly, i_polySize, b_greater, f_p) && i < i_polySize; i++) {
          a2f_dst[resArg(i_vertexCounter, i_subpolyOut, i_verticesCount)] = polyArg(i, a2f_src, i_subpoly, i_polySize);
          a2f_dst[resVal(i_vertexCounter, i_subpolyOut, i_verticesCount)] = polyVal(i, a2f_src, i_subpoly, i_polySize);
          i_vertexCounter++;
        }
        if (predSplit(i - 1, a2f_src, i_subpoly, i_polySize, b_greater, f_p)) {
          f_valy = linearYByX(f_p, polyArg(i - 1, a2f_src, i_subpoly, i_polySize), polyVal(i - 1, a2f_src, i_subpoly, i_polySize), polyArg(i, a2f_src, i_subpoly, i_polySize), polyVal(i, a2f_src, i_subpoly, i_polySize));
          a2f_dst[resArg(i_vertexCounter, i_subpolyOut, i_verticesCount)] = (float) (f_p);
          a2f_dst[resVal(i_vertexCounter, i_subpolyOut, i_verticesCount)] = (float) (f_valy);
          i_vertexCounter++;
        }
      }
    }
    return i_verticesCount * i_publicSize;
  }

  /**
   * Emits the triangles (0,1,2) and (2,3,0): output slots 3 to 5 read source vertices 2, 3 and 4,
   * and vertex 4 wraps to 0. The output rows are six long, 18 is returned, and i_vertexCounter
   * stays 0, so it only selects row order.
   */
  private static int triangulateQuad(float[] a2f_src, float[] a2f_dst) {
    int i_verticesCount = 6;
    int i_publicSize = 3;
    int i_quadSize = 4;

    int i_vertexCounter = 0;
    for (int i = 0; i < i_verticesCount; i++) {

      if (i < 3) {
        a2f_dst[resArg(i, i_vertexCounter, i_verticesCount)] = polyArg(i, a2f_src, 0, i_quadSize);
        a2f_dst[resVal(i, i_vertexCounter, i_verticesCount)] = polyVal(i, a2f_src, 0, i_quadSize);
      } else {
        a2f_dst[resArg(i, i_vertexCounter, i_verticesCount)] = polyArg(i - 1, a2f_src, 0, i_quadSize);
        a2f_dst[resVal(i, i_vertexCounter, i_verticesCount)] = polyVal(i - 1, a2f_src, 0, i_quadSize);
      }
      a2f_dst[resOne(i, i_verticesCount)] = SCALAR_ONE;
    }

    return i_verticesCount * i_publicSize;
  }

  /**
   * Copies fewer than four vertices unchanged, sends four to triangulateQuad, and fans larger
   * polygons around the plain average of their vertices; a pentagon gives 15 output vertices in
   * rows of 15 and returns 45.
   */
  private static int triangulatePolygon(float[] a2f_src, int i_size, float[] a2f_dst) {
    int i_publicSize = 3;
    int i_polySize = i_size / i_publicSize;

    if (i_polySize < 4) {
      int i_dstSize = i_polySize * i_publicSize;
      for (int i = 0; i < i_dstSize; i++) a2f_dst[i] = a2f_src[i];
      return i_dstSize;
    } else if (i_polySize == 4) {
      return triangulateQuad(a2f_src, a2f_dst);
    } else {
      float f_px = 0, f_py = 0;
      for (int i = 0; i < i_polySize; i++) {
        f_px += polyArg(i, a2f_src, 0, i_polySize);
        f_py += polyVal(i, a2f_src, 0, i_polySize);
      }

      f_px /= i_polySize;
      f_py /= i_polySize;

      int i_dstSize = i_polySize * i_publicSize;
      int i_vertexCounter = 0;

      // a fan of triangles around the centroid; the last one wraps back to the first vertex
      for (int i = 0; i < i_polySize; i++) {

        a2f_dst[resArg(i_vertexCounter, 0, i_dstSize)] = polyArg(i, a2f_src, 0, i_polySize);
        a2f_dst[resVal(i_vertexCounter, 0, i_dstSize)] = polyVal(i, a2f_src, 0, i_polySize);
        a2f_dst[resOne(i_vertexCounter, i_dstSize)] = SCALAR_ONE;

        i_vertexCounter++;

        a2f_dst[resArg(i_vertexCounter, 0, i_dstSize)] = (float) (f_px);
        a2f_dst[resVal(i_vertexCounter, 0, i_dstSize)] = (float) (f_py);
        a2f_dst[resOne(i_vertexCounter, i_dstSize)] = SCALAR_ONE;

        i_vertexCounter++;

        a2f_dst[resArg(i_vertexCounter, 0, i_dstSize)] = polyArg(i + 1, a2f_src, 0, i_polySize);
        a2f_dst[resVal(i_vertexCounter, 0, i_dstSize)] = polyVal(i + 1, a2f_src, 0, i_polySize);
        a2f_dst[resOne(i_vertexCounter, i_dstSize)] = SCALAR_ONE;

        i_vertexCounter++;
      }

      return i_dstSize * i_publicSize;
    }
  }

  /**
   * Swaps bits 0 to 7 with bits 16 to 23 and keeps the other bits, so 0x11223344 becomes
   * 0x11443322.
   */
  private static int ARGB2ABGR(int channel) {
    return ((channel & 0xFF) << 16) | ((channel & (~(0xFF00FF))) | ((channel & (0xFF0000)) >> 16));
  }

  public static final int getColorRGBA(Graphics cq_graphics) {
    return 0;
  }

  public static final void setColorRGBA(Graphics cq_graphics, int i_channels) {
  }

  public static final void setColorRGBA(Graphics g, int i_r, int i_g, int i_b, int i_a) {
  }

  public static final void setTransformMatrix(Graphics cq_graphics, final float[] a4x4f_matrix) {
  }

  public static final void setColorModulation(Graphics g, boolean b_colorModulationOn) {
  }

  public static final boolean getColorModulation(Graphics g) {
      return false;
  }
}
