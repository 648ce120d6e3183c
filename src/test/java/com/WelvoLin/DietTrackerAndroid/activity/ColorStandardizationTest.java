/*
 * Checks ColorStandardization's matrix helpers against small results worked out by hand: inversion
 * with and without a row swap, product, transpose and joining. It also checks that main prints one
 * line of three whole numbers. assertMatrix holds every matrix comparison to the same tolerance.
 */
package com.WelvoLin.DietTrackerAndroid.activity;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The matrix helpers of the colour standardization fit, checked against products and inverses by hand. */
public class ColorStandardizationTest {

    /**
     * Row counts are compared first, so a short result fails with a clear message rather than an
     * index error. assertArrayEquals then checks each row's length and values within 1e-9.
     */
    private static void assertMatrix(double[][] expected, double[][] actual) {
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++) {
            assertArrayEquals(expected[i], actual[i], 1e-9);
        }
    }

    @Test
    public void invertNeedsNoPivotSwapForADominantFirstRow() {
        // [[4,7],[2,6]] has determinant 10: its inverse is [[6,-7],[-2,4]] / 10
        assertMatrix(new double[][]{{0.6, -0.7}, {-0.2, 0.4}}, ColorStandardization.invert(new double[][]{{4, 7}, {2, 6}}));
    }

    @Test
    public void invertPivotsPastAZeroOnTheDiagonal() {
        // The first diagonal entry is zero, so invert must swap rows. The matrix maps (x,y,z) to
        // (2y, x, 4z), so its inverse maps (u,v,w) to (v, u/2, w/4), which is the expected matrix.
        double[][] a = {{0, 2, 0}, {1, 0, 0}, {0, 0, 4}};
        assertMatrix(new double[][]{{0, 1, 0}, {0.5, 0, 0}, {0, 0, 0.25}}, ColorStandardization.invert(a));
    }

    @Test
    public void multAndTransposeFollowTheirDefinitions() {
        double[][] m = {{1, 2, 3}, {4, 5, 6}};
        assertMatrix(new double[][]{{1, 4}, {2, 5}, {3, 6}}, ColorStandardization.transp(m));
        // Worked product m·mᵀ: row1·row1 = 1+4+9 = 14, row1·row2 = 4+10+18 = 32, row2·row2 =
        // 16+25+36 = 77.
        assertMatrix(new double[][]{{14, 32}, {32, 77}}, ColorStandardization.mult(m, ColorStandardization.transp(m)));
        // Vector times matrix: [1,2]·m = [1+2·4, 2+2·5, 3+2·6] = [9, 12, 15].
        assertArrayEquals(new double[]{9, 12, 15}, ColorStandardization.mult(new double[]{1, 2}, m), 1e-9);
    }

    @Test
    public void catJoinsSideBySideOrStacksAndElseGivesZeros() {
        double[][] a = {{1}, {2}}, b = {{3}, {4}};
        assertMatrix(new double[][]{{1, 3}, {2, 4}}, ColorStandardization.cat(a, b, 1));
        assertMatrix(new double[][]{{1}, {2}, {3}, {4}}, ColorStandardization.cat(a, b, 2));
        // Any mode other than 1 or 2 gives a matrix of zeros, 2 by 2 for these inputs.
        assertMatrix(new double[][]{{0, 0}, {0, 0}}, ColorStandardization.cat(a, b, 3));
    }

    @Test
    public void mainMapsTheTestTripleAndPrintsThreeChannels() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is swapped for a buffer and restored in finally, so a main that throws
        // cannot leave later test output captured.
        System.setOut(new PrintStream(printed));
        try {
            ColorStandardization.main();
        } finally {
            System.setOut(out);
        }
        String text = printed.toString().trim();
        assertTrue(text, text.startsWith("The Result is:"));
        String[] values = text.substring("The Result is:".length()).trim().split("\\s+");
        assertEquals(3, values.length);
        // parseLong throws on a value that is not a whole number, which fails the test.
        for (String v : values) Long.parseLong(v);
    }
}
