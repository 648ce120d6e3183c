package com.WelvoLin.DietTrackerAndroid.activity;

import android.support.v4.graphics.ColorUtils;

import com.WelvoLin.DietTrackerAndroid.AppData;
import com.WelvoLin.DietTrackerAndroid.AppSharedBuffer;
import com.WelvoLin.DietTrackerAndroid.AppTestCase;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The solvers that turn a pad's colour into a value. Colours are packed as the solvers read them,
 * value / 65536 being the first channel; the expected L*a*b* values were worked out by hand from
 * the formulas in calcCoefficient: 0x404040 gives L 26.98334, a 0.00194924, b -0.00385667 and
 * 0x808080 gives L 53.38932, a 0.00314671, b -0.00622595.
 */
public class ColorConcentrationTest extends AppTestCase {

    private static final int DARK = 0x404040, GREY = 0x808080;
    private static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF;

    @Test
    public void coefficientsOfTwoPointsAreTheLineThroughThem() {
        double[] coef = ColorConcentration.calcCoefficient(new int[]{DARK, GREY}, 2, 1, new double[]{0, 1});
        assertArrayEquals(new double[]{26.98334, 26.40598, 0.00194924, 0.00119747, -0.00385667, -0.00236928}, coef, 1e-4);
    }

    @Test
    public void coefficientsOfOneRepeatedXAreTheMeanWithNoSlope() {
        // aTa is singular: elimination skips the zero pivot and the fit falls back to the mean
        double[] coef = ColorConcentration.calcCoefficient(new int[]{DARK, GREY}, 2, 1, new double[]{2, 2});
        assertArrayEquals(new double[]{40.18633, 0, 0.00254798, 0, -0.00504131, 0}, coef, 1e-4);
    }

    @Test
    public void solver1FindsTheXWhoseFittedColourMatches() {
        double[] x = {0, 1};
        double[] coef = ColorConcentration.calcCoefficient(new int[]{DARK, GREY}, 2, 1, x);
        assertEquals(1.0, ColorConcentration.Solver1(GREY, x, coef, 1), 1e-9);
        assertEquals(0.0, ColorConcentration.Solver1(DARK, x, coef, 1), 1e-9);
        // half-way in L* lies at x = 0.5; the search steps by a hundredth of the range
        assertEquals(0.5, ColorConcentration.Solver1(0x606060, x, coef, 1), 0.05);
    }

    @Test
    public void solver2ReturnsTheValueOfTheNearestReference() {
        double[] x = {1, 2, 3};
        int[] refs = {RED, GREEN, BLUE};
        assertEquals(2.0, ColorConcentration.Solver2(0x10E010, x, refs, 3), 0);
        assertEquals(3.0, ColorConcentration.Solver2(0x2020D0, x, refs, 3), 0);
        // only the first nSize references take part
        assertEquals(1.0, ColorConcentration.Solver2(BLUE, x, refs, 1), 0);
    }

    @Test
    public void solver3InterpolatesTowardsTheNextNearestNeighbour() {
        double[] x = {1, 2, 3};
        int[] refs = {DARK, GREY, 0xC0C0C0};
        assertEquals(2.0, ColorConcentration.Solver3(GREY, x, refs, 3), 1e-9);
        // between two neighbours: x[closest] + (x[next] - x[closest]) / 2 * (dClosest / dNext)
        int measured = 0x707070;
        double dGrey = labDistance(measured, GREY), dDark = labDistance(measured, DARK);
        assertEquals(2.0 + (1.0 - 2.0) / 2 * (dGrey / dDark), ColorConcentration.Solver3(measured, x, refs, 3), 1e-9);
    }

    @Test
    public void solver3TakesTheClosestWhenTheNextIsNoNeighbour() {
        // closest is index 0 and the next closest index 2: no interpolation
        double[] x = {1, 2, 3};
        int[] refs = {GREY, DARK, 0x909090};
        assertEquals(1.0, ColorConcentration.Solver3(0x848484, x, refs, 3), 0);
    }

    @Test
    public void solver4ReturnsTheValueAlongTheBlendedCurve() {
        double[] x = {0, 10, 20};
        int[] refs = {RED, GREEN, BLUE};
        assertEquals(0.0, ColorConcentration.Solver4(RED, x, refs, 3), 1e-9);
        assertEquals(10.0, ColorConcentration.Solver4(GREEN, x, refs, 3), 1e-9);
        // the colour half-way along the red-green blend reads half-way between their values
        double[] mid = new double[3];
        ColorUtils.blendLAB(lab(RED), lab(GREEN), 0.5f, mid);
        int c = ColorUtils.LABToColor(mid[0], mid[1], mid[2]);
        int measured = android.graphics.Color.red(c) + android.graphics.Color.green(c) * 256 + android.graphics.Color.blue(c) * 65536;
        assertEquals(5.0, ColorConcentration.Solver4(measured, x, refs, 3), 1.0);
    }

    @Test
    public void pHFromSolversPicksThePadInItsRange() {
        com.WelvoLin.DietTrackerAndroid.AppDataStrip strip = AppSharedBuffer.getStripData(AppData.StripMode.UxpH);
        int[] pads = {0x2080E0, 0x40C080};
        int[][] smalls = {new int[6], new int[7]};
        assertEquals(7.5, ColorConcentration.calcpHfromSolver(new double[]{4.6, 7.5}, strip, pads, smalls), 0);
        assertEquals(4.0, ColorConcentration.calcpHfromSolver(new double[]{4.0, 6.0}, strip, pads, smalls), 0);
        assertEquals(5.25, ColorConcentration.calcpHfromSolver(new double[]{4.5, 6.0}, strip, pads, smalls), 0);
        assertEquals(0.0, ColorConcentration.calcpHfromSolver(new double[]{7.0}, strip, pads, smalls), 0);
    }

    @Test
    public void labOfBlackTakesTheLinearBranchFromZero() {
        double[] black = ColorConcentration.convertRGBtoLab(0);
        assertEquals(0.0, black[0], 1.0);
        assertEquals(0.0, black[1], 1.0);
        assertEquals(0.0, black[2], 1.0);
    }

    /** L*a*b* of a packed colour, read as the solvers read it. */
    private static double[] lab(int packed) {
        double[] lab = new double[3];
        ColorUtils.RGBToLAB(packed % 256, packed / 256 % 256, packed / 65536, lab);
        return lab;
    }

    private static double labDistance(int a, int b) {
        return ColorUtils.distanceEuclidean(lab(a), lab(b));
    }
}
