/*
 * Turns a measured strip colour into a numeric reading, such as a pH value, by comparing it with
 * reference colours whose readings are known. Colours arrive packed in one int, red as
 * value/65536, green as (value/256)%256 and blue as value%256, and every path first converts them
 * to L*a*b*, either with the hand-written conversion repeated here or with ColorUtils.
 * calcCoefficient fits one polynomial per L*, a* and b* channel against the reference readings,
 * and its coefficient array is what Solver1 searches. Solver2, Solver3 and Solver4 instead compare
 * the measured colour with the reference colours directly, and calcpHfromSolver picks one value
 * from two readings. All methods are static and share no state, and they print or log their
 * intermediate values.
 */
package com.WelvoLin.DietTrackerAndroid.activity;

import android.support.v4.graphics.ColorUtils;
import android.util.Log;

import com.WelvoLin.DietTrackerAndroid.AppData;
import com.WelvoLin.DietTrackerAndroid.AppDataStrip;

import java.util.ArrayList;
import java.util.Arrays;

public class ColorConcentration {

    //lets calculate coefficients for each color
    public static double[] calcCoefficient(int[] yValues, int nSize, int jOrder, double[] xValues) {

        // Returns 3*(jOrder+1) coefficients: the L* terms, then the a* terms, then the b* terms,
        // each block running from the constant term up to x^jOrder. This is the layout Solver1
        // reads. Each block is a least-squares fit of that channel of yValues[i] against
        // xValues[i] over the first nSize entries, solved as (aTa)^-1 aT y. For example, jOrder 1
        // with x {0,1,2} and L* {10,20,30} gives the L* block {10,10}. With fewer than jOrder+1
        // distinct x values, aTa has no inverse.
        System.out.println("calcCoefficient - START");
        System.out.println("yValues = " + Arrays.toString(yValues));
        System.out.println("nSize = " + nSize);
        System.out.println("jOrder = " + jOrder);
        System.out.println("xValues = " + Arrays.toString(xValues));

        int i, x, n, k;

        double[] lstar = new double[nSize];
        double[] aStar = new double[nSize];
        double[] bStar = new double[nSize];
        double[] coef = new double[3 * (jOrder + 1)];

        double RRatio, GRatio, BRatio, X, YY, Z, fX, fY, fZ;

        for (i = 0; i < nSize; i++) {

            //RGB Values
            double blue = (yValues[i]) % 256;
            // For 0x123456 (1193046) this yields red 18, green 52 and blue 86; the integer
            // divisions happen before the result is widened to double.
            double green = (yValues[i] / 256) % 256;
            double red = (yValues[i]) / 256 / 256;
            //Convert to sRGB values
            BRatio = (blue / 256 + 0.055) / 1.055;
            // Each channel is scaled by 1/256 and passed through the sRGB gamma curve
            // ((c+0.055)/1.055)^2.4 to give a linear value. For example, channel 128 becomes 0.5,
            // then 0.526, then about 0.214.
            BRatio = Math.pow(BRatio, 2.4);
            GRatio = (green / 256 + 0.055) / 1.055;
            GRatio = Math.pow(GRatio, 2.4);
            RRatio = (red / 256 + 0.055) / 1.055;
            RRatio = Math.pow(RRatio, 2.4);
            // RGB to XYZ
            X = (0.1805 * RRatio + 0.3576 * GRatio + 0.4124 * BRatio) * 100.0 / 95.047;
            // The rows are scaled by 100 and divided by 95.047, 100 and 108.883, so all three
            // linear values at 1 give X, YY and Z of about 1.0 before the f step.
            YY = (0.0722 * RRatio + 0.7152 * GRatio + 0.2126 * BRatio) * 100.0 / 100.0;
            Z = (0.9505 * RRatio + 0.1192 * GRatio + 0.0193 * BRatio) * 100.0 / 108.883;
            //XYZ to LAB
            if (X > 0.008856) {
                // Values above 0.008856 take a cube root (power 0.33333); smaller ones use the
                // linear segment 7.787*t + 16/116, which keeps the slope finite near black.
                fX = Math.pow(X, 0.33333);
            } else {
                fX = (7.787 * X + 16.0 / 116.0);
            }
            if (YY > 0.008856) {
                fY = Math.pow(YY, 0.33333);
            } else {
                fY = (7.787 * YY + 16.0 / 116.0);
            }
            if (Z > 0.008856) {
                fZ = Math.pow(Z, 0.33333);
            } else {
                fZ = (7.787 * Z + 16.0 / 116.0);
            }

            // L* depends only on fY, so fY = 1 gives 100, while a* and b* are scaled differences
            // of the f values and are 0 when fX, fY and fZ are equal.
            lstar[i] = 116.0 * fY - 16.0;
            aStar[i] = 500.0 * (fX - fY);
            bStar[i] = 200.0 * (fY - fZ);
        }

        // These buffers are allocated once and reused by all three channel fits. a holds nSize
        // rows of jOrder+1, aT holds jOrder+1 rows of nSize, and aTa and aTaInv are
        // (jOrder+1)-square matrices, all flattened row by row.
        double[] y = new double[nSize];
        double[] a = new double[nSize * (jOrder + 1)];
        double[] aT = new double[nSize * (jOrder + 1)];
        double[] aTaCopy = new double[nSize * (jOrder + 1)];
        double[] aCopy = new double[nSize * (jOrder + 1)];
        double[] aTa = new double[(jOrder + 1) * (jOrder + 1)];
        double[] aTaInv = new double[(jOrder + 1) * (jOrder + 1)];
        double[] aTaInvCopy = new double[(jOrder + 1) * (jOrder + 1)];
        double[] aTCopy = new double[nSize * (jOrder + 1)];
        double[] pinv_aT = new double[nSize * (jOrder + 1)];
        double[] pinv_aTCopy = new double[nSize * (jOrder + 1)];
        double[] c = new double[jOrder + 1];
        double[] yCopy = new double[nSize];
        double result;
        double[] yCol = new double[nSize];
        // Runs the same fit once per channel and stores pass nCol in coef starting at
        // nCol*(jOrder+1).
        for (int nCol = 0; nCol <= 2; nCol++) {

            // pick the L*, a* or b* column to fit
            if (nCol == 0) {
                for (i = 0; i < nSize; i++) {
                    yCol[i] = (lstar[i]);
                }
            }

            if (nCol == 1) {
                for (i = 0; i < nSize; i++) {
                    yCol[i] = aStar[i];
                }
            }
            if (nCol == 2) {
                for (i = 0; i < nSize; i++) {
                    yCol[i] = bStar[i];
                }
            }

            // Builds the Vandermonde design matrix, where row i is 1, x_i, x_i^2 ... x_i^jOrder.
            // With jOrder 2 and x = 3 the row is {1, 3, 9}. It is rebuilt on every pass even
            // though it depends only on xValues.
            k = 0;
            for (i = 0; i < nSize; i++) {
                y[i] = yCol[i];
                for (x = 0; x < jOrder + 1; x++) {
                    a[k + x] = (Math.pow(xValues[i], x));
                }
                k += (jOrder + 1);
            }

            //Take a Transpose: aT
            for (i = 0; i < nSize; i++) {
                // Element (x, i) of the transpose sits at x*nSize+i.
                for (x = 0; x < (jOrder + 1); ++x) {
                    aT[x * nSize + i] = a[i * (jOrder + 1) + x];
                }
            }

            //Compute product aT(noxj) and a(joxn) =aTa
            k = 0;
            for (i = 0; i < (jOrder + 1); i++) {
                for (x = 0; x < nSize; x++) {
                    aTaCopy[k + x] = aT[k + x];
                }
                k += nSize;
            }

            k = 0;
            for (i = 0; i < nSize; i++) {
                for (x = 0; x < (jOrder + 1); x++) {
                    aCopy[k + x] = a[k + x];
                }
                k += (jOrder + 1);
            }

            // Entry (i, x) of aTa is the sum over samples of x_n^(i+x), which makes aTa symmetric.
            for (i = 0; i < (jOrder + 1); ++i) {
                for (x = 0; x < (jOrder + 1); ++x) {
                    aTa[i * (jOrder + 1) + x] = 0.0;
                    for (n = 0; n < nSize; ++n) {
                        aTa[i * (jOrder + 1) + x] += aTaCopy[i * nSize + n] * aCopy[n * (jOrder + 1) + x];
                    }

                }
            }

            //Find Inverse of aTa
            // Matrix A is said to be singular if A does not have an inverse, or equivalently if A has determinant zero.
            // Matrix A must be a square, that is the number of rows of the matrix A must be equal to the number of columns of A.
            //Find Augmented Matrix
            for (i = 0; i < (jOrder + 1); i++) {
                // aTaInv is reset to the identity on every channel pass, because the elimination
                // below overwrites both aTa and aTaInv in place.
                for (x = 0; x < (jOrder + 1); x++) {
                    if (i == x) {
                        aTaInv[i * (jOrder + 1) + x] = 1.0;
                    } else {
                        aTaInv[i * (jOrder + 1) + x] = 0.0;
                    }
                }
            }

            //Use Gauss Jordon Elimination to find Inverse of 'aTa' matrix
            int order = jOrder + 1;
            double temp = 0.0;
            // Gauss-Jordan elimination: for each column k whose diagonal entry is non-zero, row k
            // is divided by that pivot, and a multiple of it is then added to every other row to
            // clear column k. The same row operations are applied to aTaInv. Rows are never
            // swapped, so a zero on the diagonal leaves that column untouched.
            for (k = 0; k < order; k++) {
                if (k < order) {
                    if (aTa[k * (jOrder + 1) + k] != 0.0) {
                        for (i = 0; i < order; i++) {
                            aTa[(k * (jOrder + 1) + i)] = aTa[(k * (jOrder + 1) + i)] / 1.0;
                            aTa[(k * (jOrder + 1) + i)] = (aTa[(k * (jOrder + 1) + i)] / 1.0);
                            temp = aTa[k * (jOrder + 1) + i];
                            aTa[(k * (jOrder + 1) + i)] = (aTa[(k * (jOrder + 1) + i)] / 1.0);
                            aTaInv[(k * (jOrder + 1) + i)] = (aTaInv[(k * (jOrder + 1) + i)] / 1.0);
                            aTaInv[(k * (jOrder + 1) + i)] = (aTaInv[(k * (jOrder + 1) + i)] / 1.0);
                            temp = aTaInv[k * (jOrder + 1) + i];
                            aTaInv[(k * (jOrder + 1) + i)] = aTaInv[(k * (jOrder + 1) + i)];
                            aTaInv[(k * (jOrder + 1) + i)] = (temp / 1.0);
                        }
                        // temp is the reciprocal of the pivot; a pivot of 4, for example, scales
                        // row k by 0.25 so its diagonal becomes 1.
                        temp = (1.0 / aTa[(k * (jOrder + 1) + k)]);
                        for (i = 0; i < order; i++) {
                            aTa[(k * (jOrder + 1) + i)] = (aTa[(k * (jOrder + 1) + i)] * temp);
                            aTaInv[(k * (jOrder + 1) + i)] = (aTaInv[(k * (jOrder + 1) + i)] * temp);
                        }
                        for (x = 0; x < order; x++) {
                            if (x != k) {
                                // temp is minus row x's entry in column k, so adding temp times
                                // the normalised row k zeroes that entry.
                                temp = -aTa[(x * (jOrder + 1) + k)];
                                for (i = 0; i < order; i++) {
                                    aTa[(x * (jOrder + 1) + i)] = (aTa[(x * (jOrder + 1) + i)] + aTa[(k * (jOrder + 1) + i)] * temp);
                                    aTaInv[(x * (jOrder + 1) + i)] = (aTaInv[(x * (jOrder + 1) + i)] + aTaInv[(k * (jOrder + 1) + i)] * temp);
                                }
                            }
                        }
                    }
                }
            }

            k = 0;
            for (i = 0; i < (jOrder + 1); i++) {
                for (x = 0; x < (jOrder + 1); x++) {
                    aTaInvCopy[k + x] = aTaInv[k + x];
                }
                k += (jOrder + 1);
            }

            k = 0;
            for (i = 0; i < (jOrder + 1); i++) {
                for (x = 0; x < (jOrder + 1); x++) {
                    aTaInv[k + x] = aTaInvCopy[k + x];
                }
                k += (jOrder + 1);
            }

            k = 0;
            for (i = 0; i < (jOrder + 1); i++) {
                for (x = 0; x < nSize; x++) {
                    aTCopy[k + x] = aT[k + x];
                }
                k += nSize;
            }

            // pinv_aT = aTaInv * aT is the (jOrder+1) by nSize pseudo-inverse; multiplying it by
            // the channel values gives the coefficients.
            for (i = 0; i < (jOrder + 1); ++i) {
                for (x = 0; x < nSize; ++x) {
                    pinv_aT[i * nSize + x] = 0.0;
                    for (n = 0; n < (jOrder + 1); ++n) {
                        pinv_aT[i * nSize + x] += aTaInv[i * (jOrder + 1) + n] * aTCopy[n * nSize + x];
                    }
                }
            }

            k = 0;
            for (i = 0; i < (jOrder + 1); i++) {
                for (x = 0; x < nSize; x++) {
                    pinv_aTCopy[k + x] = pinv_aT[k + x];
                }
                k += nSize;
            }

            for (i = 0; i < nSize; i++) {
                yCopy[i] = y[i];
            }
            //Product pinv(noxj)(jxn) and yCopy(nx1 times)
            //Final Coefficients:
            for (i = 0; i < (jOrder + 1); ++i) {
                // c[i] is row i of the pseudo-inverse dotted with the channel values in yCopy.
                result = 0.0;
                for (x = 0; x < nSize; ++x) {
                    result += pinv_aTCopy[i * nSize + x] * yCopy[x];

                }
                c[i] = result;
            }

            for (i = 0; i < (jOrder + 1); i++) {
                // For jOrder 2, the L* terms land at indices 0..2, the a* terms at 3..5 and the b*
                // terms at 6..8.
                coef[(nCol * (jOrder + 1)) + i] = c[i];
            }
        } //nCol loop ends

        System.out.println("returning coefficients = " + Arrays.toString(coef));
        System.out.println("calcCoefficient - END");

        return coef;
    }

    //Solver1 polynomial minimization solver
    public static double Solver1(int yMeasured, double[] xValues, double[] coef, int jOrder) {

        // Returns the x within the span of xValues at which the three fitted polynomials in coef
        // come closest to the measured colour by squared Lab error. The span is sampled in steps
        // of one hundredth of its width, so the answer is only as fine as that step.
        System.out.println("Solver1 - START");

        double imageValue;
        double Y1No, Y2No, Y3No, blueLinear, greenLinear, redLinear, X, Y, Z, RRatio, GRatio, BRatio, fX, fY, fZ, lstar, aStar, bStar;
        double bestx = 0.0, bestResidual = 0.0;
        double lGuess, aGuess, bGuess;
        double residualL, residualA, residualB;
        // Y1No, Y2No and Y3No are the red, green and blue channels.
        Y1No = yMeasured / 256 / 256;
        Y2No = yMeasured / 256 % 256;

        Y3No = yMeasured % 256;
        BRatio = (Y3No / 256 + 0.055) / 1.055;
        blueLinear = Math.pow(BRatio, 2.4);
        GRatio = (Y2No / 256 + 0.055) / 1.055;
        greenLinear = Math.pow(GRatio, 2.4);
        RRatio = (Y1No / 256 + 0.055) / 1.055;
        redLinear = Math.pow(RRatio, 2.4);

        // Uses the same conversion as calcCoefficient, so the measured guess and the fitted curves
        // share one Lab scale.
        X = (0.1805 * redLinear + 0.3576 * greenLinear + 0.4124 * blueLinear) * 100.0 / 95.047;
        Y = (0.0722 * redLinear + 0.7152 * greenLinear + 0.2126 * blueLinear) * 100.0 / 100.000;
        Z = (0.9505 * redLinear + 0.1192 * greenLinear + 0.0193 * blueLinear) * 100.0 / 108.883;

        if (X > 0.008856) {
            fX = Math.pow(X, 0.33333);
        } else {
            fX = (7.787 * X + 16.0 / 116.0);
        }
        if (Y > 0.008856) {
            fY = Math.pow(Y, 0.33333);
        } else {
            fY = (7.787 * Y + 16.0 / 116.0);
        }
        if (Z > 0.008856) {
            fZ = Math.pow(Z, 0.33333);
        } else {
            fZ = (7.787 * Z + 16.0 / 116.0);
        }

        lGuess = 116.0 * fY - 16.0;
        aGuess = 500.0 * (fX - fY);
        bGuess = 200.0 * (fY - fZ);
        // find the range of x values
        double lowxValue, highxValue, xinc;
        // The span runs from the smallest to the largest x in any input order; xValues must hold
        // at least one entry.
        lowxValue = xValues[0];
        highxValue = xValues[0];
        for (int i = 0; i < xValues.length; i++) {
            if (xValues[i] < lowxValue) {
                lowxValue = xValues[i];
            }
            if (xValues[i] > highxValue) {
                highxValue = xValues[i];
            }
        }
        // For x from 2 to 12 the step is 0.1, giving candidates 2.0, 2.1 and so on up to about 12.
        // The bound high+xinc lets the last sample reach the top despite rounding in the repeated
        // additions.
        xinc = (highxValue - lowxValue) / 100.0;

        // step through the x range and keep the x with the smallest Lab residual
        for (double xTry = lowxValue; xTry < highxValue + xinc; xTry += xinc) {
            lstar = 0;
            for (int jLoop = 0; jLoop < (jOrder + 1); jLoop++) {
                // Evaluates the L* block with the constant term first; the a* and b* blocks below
                // are read at offsets jOrder+1 and 2*(jOrder+1).
                lstar += coef[jLoop] * Math.pow(xTry, jLoop);
            }
            residualL = lstar - lGuess;
            aStar = 0;
            for (int jLoop = 0; jLoop < jOrder + 1; jLoop++) {
                aStar += coef[(jOrder + 1) + jLoop] * Math.pow(xTry, jLoop);
            }
            residualA = aStar - aGuess;
            bStar = 0;
            for (int jLoop = 0; jLoop < jOrder + 1; jLoop++) {
                bStar += coef[(2 * (jOrder + 1)) + jLoop] * Math.pow(xTry, jLoop);
            }
            residualB = bStar - bGuess;
            // For example, residuals (2, 3, 6) give an error of 4 + 9 + 36 = 49.
            double xerror = (residualL * residualL + residualA * residualA + residualB * residualB);

            // The first sample seeds the best values; because the later test is strict, ties keep
            // the smaller x.
            if (xTry == lowxValue) {
                bestx = xTry;
                bestResidual = xerror;
            }

            if (xerror < bestResidual) {
                bestx = xTry;
                bestResidual = xerror;
            }
        } // loop per xTry

        imageValue = bestx;
        System.out.println("Solver1 - END");
        return (imageValue);
    }// End solver1

    //Solver2 nearest reference colour solver
    public static double Solver2(int yMeasured, double[] xValues, int[] yValues, int nSize) {
        // Returns the xValues entry whose reference colour in yValues is nearest the measured
        // colour by squared L*a*b* distance, with no interpolation. The per-reference arrays have
        // ten slots, so nSize must be at most ten, and with nSize 0 the result is 0.
        double[] r = new double[10];
        double[] g = new double[10];
        double[] b = new double[10];
        double[] rRatio = new double[10];
        double[] gRatio = new double[10];
        double[] bRatio = new double[10];
        double[] X = new double[10];
        double[] Y = new double[10];
        double[] Z = new double[10];
        double[] lstar = new double[10];
        double[] astar = new double[10];
        double[] bstar = new double[10];

        double yMeasuredLstar, yMeasuredAstar, yMeasuredBstar, imageValue;

        double[] labConv = convertRGBtoLab(yMeasured);
        yMeasuredLstar = labConv[0];
        yMeasuredAstar = labConv[1];
        yMeasuredBstar = labConv[2];

        double distance, distancePoint;
        distance = 0.0;
        distancePoint = 0.0;
        imageValue = 0;

        for (int i = 0; i < nSize; i++) {

            // Applies the same decoding and gamma step as convertRGBtoLab to reference i.
            r[i] = (yValues[i] / 256 / 256);
            rRatio[i] = (Math.pow((r[i] / 256 + 0.055) / 1.055, 2.4));
            g[i] = (yValues[i] / 256 % 256);
            gRatio[i] = (Math.pow((g[i] / 256 + 0.055) / 1.055, 2.4));
            b[i] = (yValues[i] % 256);
            bRatio[i] = (Math.pow((b[i] / 256 + 0.055) / 1.055, 2.4));

            X[i] = (0.1805 * rRatio[i] + 0.3576 * gRatio[i] + 0.4124 * bRatio[i]) * 100.0 / 95.047;
            Y[i] = (0.0722 * rRatio[i] + 0.7152 * gRatio[i] + 0.2126 * bRatio[i]) * 100.0 / 100.0;
            Z[i] = (0.9505 * rRatio[i] + 0.1192 * gRatio[i] + 0.0193 * bRatio[i]) * 100.0 / 108.883;

            // X, Y and Z are overwritten with their f values here and then combined into L*, a*
            // and b* below.
            if (X[i] > 0.008856) {
                X[i] = Math.pow(X[i], 0.33333);
            } else {
                X[i] = (7.787 * X[i] + 16.0 / 116.0);
            }

            if (Y[i] > 0.008856) {
                Y[i] = Math.pow(Y[i], 0.33333);
            } else {
                Y[i] = (7.787 * Y[i] + 16.0 / 116.0);
            }

            if (Z[i] > 0.008856) {
                Z[i] = Math.pow(Z[i], 0.33333);
            } else {
                Z[i] = (7.787 * Z[i] + 16.0 / 116.0);
            }

            lstar[i] = 116 * Y[i] - 16.0;
            astar[i] = 500 * (X[i] - Y[i]);
            bstar[i] = 200 * (Y[i] - Z[i]);

            // For example, differences (3, 4, 0) give 25; no square root is taken, since only the
            // ordering of distances matters.
            distance = (lstar[i] - yMeasuredLstar) * (lstar[i] - yMeasuredLstar) + (astar[i] - yMeasuredAstar) * (astar[i] - yMeasuredAstar) + (bstar[i] - yMeasuredBstar) * (bstar[i] - yMeasuredBstar);
            // Reference 0 seeds the best match, and the strict comparison keeps the first of
            // several equally near references.
            if (i == 0) {
                distancePoint = distance;
                imageValue = xValues[i];
            }
            if (distance < distancePoint) {
                distancePoint = distance;
                imageValue = xValues[i];
            }
        }

        Log.d("Solver3", "Solver2 Result: " + imageValue);
        ColorStandardization.main();

        return imageValue;
    }

    //Solves for pH From Solvers
    public static double calcpHfromSolver(double[] xValues, AppDataStrip appDataStrip, int[] pH, int[][] avgPade) {
        // Returns a value chosen from the first two entries of xValues, or 0 if there are fewer
        // than two. A second pair of readings, matched from the pH colours against the strip's
        // colours, goes only to the log.
        double actualpH, distance, distancePoint, imageValue;
        int[][] rgbpH = new int[][]{
                {2448356, 2457832, 2265580, 2923471, 3641768, 3963776},
                {3515642, 3322364, 6667004, 6802425, 2801107, 3846055, 6197600}};
        double[] stdLab = new double[3];
        double[] sampleLab = new double[3];
        double[] calcpHRaw = new double[xValues.length];
        distance = distancePoint = imageValue = 0.0;
        actualpH = 0;

        //Find pH from solver result
        if (xValues.length < 2) {
            actualpH = 0.0;
            Log.d("calcpHfromSolver", "error: " + actualpH);
            return actualpH;
        }
        
        // Worked through the three branches: {5.0, 7.0} gives 7.0, {4.0, 6.0} gives 4.0, and {5.0,
        // 6.0} falls through to the average 5.5.
        if (xValues[0] > 4.3 && xValues[1] >= 6.5) {
            actualpH = xValues[1];
            Log.d("calcpHfromSolver", "Loop1: " + actualpH);
        } else if (xValues[0] <= 4.3 && xValues[1] <= 6.5) {
            actualpH = xValues[0];
            Log.d("calcpHfromSolver", "Loop2: " + actualpH);
        } else {
            actualpH = (xValues[0] + xValues[1]) / 2;
            Log.d("calcpHfromSolver", "Loop3: " + actualpH);
        }

        Log.d("calcpHfromSolver", "actualpH: " + actualpH);

        //LabConv2 from AVG_Pade to calculate Raw pH
        ColorUtils.colorToLAB(appDataStrip.colors[0][0], stdLab);
        ColorUtils.calculateLuminance(appDataStrip.colors[0][0]);
        int lengthrgbpH = 2;
        Log.d("calcpHfromSolver", "length rgbpH: " + lengthrgbpH);

        // The strip must describe exactly two pads; any other number of xvalues rows returns
        // actualpH before the per-pad matching.
        if (lengthrgbpH != appDataStrip.xvalues.length) {
            Log.d("calcpHfromSolver", "error: " + actualpH);
            return actualpH;
        }
        
        // For pad i, pH[i] is converted with convertRGBtoLab and compared with colours[i][k], and
        // the k with the smallest squared distance selects xvalues[i][k]. Only the row lengths of
        // rgbpH are read: they allow six candidates for the first pad and seven for the second, so
        // colours[i] and xvalues[i] need at least that many entries.
        for (int i = 0; i < lengthrgbpH; i++) {
            double[] avgPadeConv = convertRGBtoLab(pH[i]);
            // These are reset for each pad so that candidate k = 0 seeds the search.
            distancePoint = 0.0;
            imageValue = 0.0;
            for (int k = 0; k < rgbpH[i].length; ++k) {
                ColorUtils.colorToLAB(appDataStrip.colors[i][k], sampleLab);
                distance = 0.0;
                for (int j = 0; j < 3; j++) {
                    distance = distance + (avgPadeConv[j] - sampleLab[j]) * (avgPadeConv[j] - sampleLab[j]);
                }
                if (k == 0) {
                    distancePoint = distance;
                    imageValue = appDataStrip.xvalues[i][k];
                }
                if (distance < distancePoint) {
                    distancePoint = distance;
                    imageValue = appDataStrip.xvalues[i][k];
                }
            }
            calcpHRaw[i] = imageValue;
        }
        
        // Applies the same selection rule as for actualpH to the two matched readings; the outcome
        // is only logged.
        if (calcpHRaw[0] > 4.3 && calcpHRaw[1] >= 6.5) {
            Log.d("calcpHfromSolver", "Loop1:pHraw " + calcpHRaw[1]);
        } else if (calcpHRaw[0] <= 4.3 && calcpHRaw[1] <= 6.5) {
            Log.d("calcpHfromSolver", "Loop2:pHraw " + calcpHRaw[0]);
        } else {
            Log.d("calcpHfromSolver", "Loop3:pHraw " + (calcpHRaw[0] + calcpHRaw[1]) / 2);
        }
        
        Log.d("calcpHfromSolver", "calcpH1: " + calcpHRaw[0]);
        Log.d("calcpHfromSolver", "calcpH2: " + calcpHRaw[1]);

        return actualpH;
    }

    //Solver3 nearest reference colour solver with interpolation between neighbours
    public static double Solver3(int yMeasured, double[] xValues, int[] yValues, int nSize) {
        // Finds the nearest and second-nearest reference colours by Euclidean distance in
        // ColorUtils Lab. It returns the nearest reading, nudged toward the second when the two
        // references sit next to each other in yValues. xValues and yValues need at least nSize
        // entries.
        Log.d("Solver3", "yMeasured: " + yMeasured);
        Log.d("Solver3", "xValues: " + Arrays.toString(xValues));
        Log.d("Solver3", "yValues: " + Arrays.toString(yValues));
        Log.d("Solver3", "nSize: " + nSize);

        //measuredLabValues
        double yMeasuredLabGuess[] = new double[3];
        //Convert yMeasured RGB to L*a*b* values
        int measuredB, measuredG, measuredR, closestPointX, nextclosetPointX, xdistance;
        double distanceClosest, distanceNextclosest, minLabDistance, secondminLabDistance, imageValue;

        measuredB = (yMeasured % 256);
        measuredG = (yMeasured / 256 % 256);
        measuredR = (yMeasured) / 256 / 256;

        ColorUtils.RGBToLAB(measuredB, measuredG, measuredR, yMeasuredLabGuess);

        // distances between neighbouring reference colours
        double distancePoint[] = new double[nSize];
        // A reference at distance 1000 or more never becomes the nearest, so if none is closer,
        // both indices stay 0.
        distanceClosest = 1000.0;
        distanceNextclosest = 999.0;
        minLabDistance = distanceClosest;
        secondminLabDistance = distanceNextclosest;

        int Y1No, Y2No, Y3No;
        double Y1LabGuess[] = new double[3];
        double  sum;

        // distancePoint[i] is the Lab gap between references i and i+1; the last slot stays 0, and
        // the gaps feed only the log checks further down.
        for (int i = 0; i < nSize - 1; i++) {

            double Y2LabGuess[] = new double[3];

            Y1No = (yValues[i] % 256);
            Y2No = (yValues[i] / 256 % 256);
            Y3No = (yValues[i] / 256 / 256);

            ColorUtils.RGBToLAB(Y1No, Y2No, Y3No, Y1LabGuess);

            Y1No = (yValues[i + 1] % 256);
            Y2No = (yValues[i + 1] / 256 % 256);
            Y3No = (yValues[i + 1] / 256 / 256);

            ColorUtils.RGBToLAB(Y1No, Y2No, Y3No, Y2LabGuess);
            distancePoint[i] = ColorUtils.distanceEuclidean(Y1LabGuess, Y2LabGuess);
            Log.d("Ref Points [ " + i, "] Distance: " + distancePoint[i]);

        }

        closestPointX = 0;
        nextclosetPointX = 0;

        for (int x = 0; x < nSize; x++) {
            Y1No = (yValues[x] % 256);
            Y2No = (yValues[x] / 256 % 256);
            Y3No = (yValues[x] / 256 / 256);
            double Y1LabGuess2[] = new double[3];
            ColorUtils.RGBToLAB(Y1No, Y2No, Y3No, Y1LabGuess2);

            sum = ColorUtils.distanceEuclidean(yMeasuredLabGuess, Y1LabGuess2);

            Log.d("Solver3", "xValues [: " + x + "] = " + xValues[x] + "  ,  Distance: " + sum);
            if (distanceClosest > sum) {

                // A new nearest reference demotes the previous nearest, with its index and
                // distance, to second place.
                distanceNextclosest = distanceClosest;
                minLabDistance = distanceClosest;
                secondminLabDistance = distanceNextclosest;
                distanceClosest = sum;

                nextclosetPointX = closestPointX;
                closestPointX = x;

            } else {
                if (distanceNextclosest > sum) {
                    distanceNextclosest = sum;
                    secondminLabDistance = sum;
                    nextclosetPointX = x;
                }
            }

        }

        minLabDistance = distanceClosest;

        // These checks only log when the measured colour is nearer its match than the gap from the
        // lower-indexed match to the next reference; they leave the result unchanged.
        if (closestPointX > nextclosetPointX) {
            if (distanceClosest < distancePoint[nextclosetPointX]) {
                Log.d("Wrong", "closest distance" + distanceClosest + "is less than distancePoint" + distancePoint[nextclosetPointX]);
            }
        }

        if (nextclosetPointX > closestPointX) {
            if (distanceClosest < distancePoint[closestPointX]) {
                Log.d("Wrong", "closest distance" + distanceClosest + "is less than distancePoint" + distancePoint[closestPointX]);
            }
        }

        xdistance = Math.abs(nextclosetPointX - closestPointX);

        Log.d("xDist", "xDistance" + xdistance + "and next closets" + nextclosetPointX);

        // Interpolation happens only for adjacent matches, where the index gap is 1. A gap of 0,
        // as when both indices stay 0, or a gap above 1 returns the nearest reading. Example:
        // nearest x 4.0, second x 5.0 and distances 2 and 6 give 4.0 + 0.5 * (2/6), about 4.17.
        if ((xdistance > 1) || (xdistance == 0)) {
            imageValue = xValues[closestPointX];
            Log.d("Solver 3 Xclosest", "Closest: " + closestPointX + "and Nextclosests are apart" + nextclosetPointX);
        } else {
            imageValue = xValues[closestPointX] + (xValues[nextclosetPointX] - xValues[closestPointX]) / 2 * (minLabDistance / secondminLabDistance);
            Log.d("Solver 3 Xclosest", "Closest: " + closestPointX + "and Nextclosests are SAME" + nextclosetPointX);
        }

        Log.d("Solver3", "Result Solver3: ratio " + imageValue);
        return imageValue;
    }

    //Solver4 nearest colour on the Lab-interpolated reference curve
    public static double Solver4(int yMeasured, double[] xValues, int[] yValues, int nSize) {
        // Builds a dense curve by blending each pair of neighbouring references in ColorUtils Lab
        // at eleven evenly spaced ratios, pairing each blended point with the linearly
        // interpolated reading. It returns the reading of the curve point nearest the measured
        // colour.
        Log.d("Solver4", "yMeasured: " + yMeasured);
        Log.d("Solver4", "xValues: " + Arrays.toString(xValues));
        Log.d("Solver4", "yValues: " + Arrays.toString(yValues));
        Log.d("Solver4", "nSize: " + nSize);

        int blue = yMeasured % 256;
        int green = (yMeasured / 256) % 256;
        int red = (yMeasured) / 256 / 256;

        double[] yMeasuredLabGuess = new double[3];
        ColorUtils.RGBToLAB(blue, green, red, yMeasuredLabGuess);

        // Pairs one Lab point on the curve with the reading it stands for.
        class ColorAndValue{
            public double[] labColor;
            public double value;

            public ColorAndValue(double[] labColor, double value) {
                this.labColor = labColor;
                this.value = value;
            }
        }
        ArrayList<ColorAndValue> labColorValues = new ArrayList<>();
        int blue1, green1, red1, blue2, green2, red2;
        // Segment i covers xValues[i] to xValues[i+1]. The end of one segment and the start of the
        // next are the same point, so each inner reference appears twice in the list.
        for (int i = 0; i < nSize - 1; i++) {
            double x1 = xValues[i];
            double x2 = xValues[i+1];

            blue1 = yValues[i] % 256;
            green1 = (yValues[i] / 256) % 256;
            red1 = yValues[i] / 256 / 256;
            double[] labColorV1 = new double[3];
            ColorUtils.RGBToLAB(blue1, green1, red1, labColorV1);

            blue2 = yValues[i + 1] % 256;
            green2 = (yValues[i + 1] / 256) % 256;
            red2 = yValues[i + 1] / 256 / 256;
            double[] labColorV2 = new double[3];
            ColorUtils.RGBToLAB(blue2, green2, red2, labColorV2);

            //interpolate 11 values from x1 to x2
            int n = 10;
            for(int j = 0; j <= n; j++){
                double[] labColor = new double[3];
                // ratio runs 0, 0.1 ... 1.0. With x1 = 2 and x2 = 4, j = 3 gives ratio 0.3 and
                // value 2.6, paired with the colour 30% of the way from the first reference to the
                // second.
                float ratio = j / ((float) n);
                ColorUtils.blendLAB(labColorV1, labColorV2, ratio, labColor);
                double value = x1 + (x2 - x1) * ratio;
                labColorValues.add(new ColorAndValue(labColor, value));
            }

        }

        double actualxValue = 0.0;
        // minDistance starts at Double.MAX_VALUE, so the first point always becomes the initial
        // best, and the strict test keeps the earliest of several equal matches.
        double minDistance = Double.MAX_VALUE;
        // With nSize below 2 the list is empty and this get throws IndexOutOfBoundsException.
        ColorAndValue closestColor = labColorValues.get(0);
        for (ColorAndValue currentColor : labColorValues) {

            double distance = ColorUtils.distanceEuclidean(yMeasuredLabGuess, currentColor.labColor);

            if(distance < minDistance) {
                minDistance = distance;
                closestColor = currentColor;
            }

            Log.d("Solver4 [ " + currentColor.value, "] Distance: " + distance);

        }

        actualxValue = closestColor.value;
        Log.d("Solver4", "Result: " + actualxValue);
        return actualxValue;

    }

    //Check Water Type
    public static AppData.StripMode checkWaterStrip(int[] Y) {

        // Compares readings position by position with two fixed five-colour reference rows, using
        // convertRGBtoLab on both sides, and returns an AppData.StripMode that starts as U1.
        double lowRedDistance = 0.0;
        double lowWhiteDistance = 0.0;

        AppData.StripMode result = AppData.StripMode.U1;

        int[] yValues = new int[]{1064281, 1259872, 1063531, 343687, 209293};
        int[] yValues2 = new int[]{11107870, 11107870, 9461565, 9654878, 9127286};


        // Each reading is paired with the reference at the same index, so more than five readings
        // return the default before any comparison.
        if (Y.length > 5) {
            return result;
        }

        for (int i = 0; i < Y.length; i++) {

            double[] yMeasuredLabGuess = convertRGBtoLab(Y[i]);

            double[] lowRedLab = convertRGBtoLab(yValues[i]);

            double[] lowWhiteLab = convertRGBtoLab(yValues2[i]);

            lowRedDistance = 0.0;
            lowWhiteDistance = 0.0;

            for (int j = 0; j < 3; j++) {

                // The squared Lab distance is summed over L*, a* and b*; for example, differences
                // (1, 2, 2) add up to 9.
                lowRedDistance += (yMeasuredLabGuess[j] - lowRedLab[j]) * (yMeasuredLabGuess[j] - lowRedLab[j]);
                lowWhiteDistance += (yMeasuredLabGuess[j] - lowWhiteLab[j]) * (yMeasuredLabGuess[j] - lowWhiteLab[j]);

            }

        }

        return result;

    }

    //Convert RGB to Lab
    public static double[] convertRGBtoLab(int Y1) {
        // Returns {L*, a*, b*} using the same steps as the inline conversions in this class, so
        // its output can be compared directly with theirs.
        double Y2, Y3;
        Y2 = Y1 / 256 % 256;
        Y3 = Y1 % 256;
        // Y1 is reused as the red channel after green and blue are taken from it. Because it is an
        // int, its division below uses 256.0, while Y2 and Y3 are already doubles.
        Y1 = Y1 / 256 / 256;
        double RRatio, GRatio, BRatio, X, YY, Z, fX, fY, fZ, lStar;
        //Convert to sRGB values
        BRatio = (Y3 / 256 + 0.055) / 1.055;
        BRatio = Math.pow(BRatio, 2.4);
        GRatio = (Y2 / 256 + 0.055) / 1.055;
        GRatio = Math.pow(GRatio, 2.4);
        RRatio = (Y1 / 256.0 + 0.055) / 1.055;
        RRatio = Math.pow(RRatio, 2.4);
        // RGB to XYZ
        X = (0.1805 * RRatio + 0.3576 * GRatio + 0.4124 * BRatio) * 100.0 / 95.047;
        YY = (0.0722 * RRatio + 0.7152 * GRatio + 0.2126 * BRatio) * 100.0 / 100.0;
        Z = (0.9505 * RRatio + 0.1192 * GRatio + 0.0193 * BRatio) * 100.0 / 108.883;
        //XYZ to LAB
        if (X > 0.008856) {
            fX = Math.pow(X, 0.33333);
        } else {
            fX = (7.787 * X + 16.0 / 116.0);
        }
        if (YY > 0.008856) {
            fY = Math.pow(YY, 0.33333);
        } else {
            fY = (7.787 * YY + 16.0 / 116.0);
        }
        if (Z > 0.008856) {
            fZ = Math.pow(Z, 0.33333);
        } else {
            fZ = (7.787 * Z + 16.0 / 116.0);
        }

        lStar = 116.0 * fY - 16.0;
        double aStar = 500.0 * (fX - fY);
        double bStar = 200.0 * (fY - fZ);
        return new double[]{lStar, aStar, bStar};
    }

}
