/*
 * Fits a smooth map from colours read off a photo to target colours for six paired reference
 * samples, then applies it to one test colour and prints the result. The fit is radial basis
 * interpolation with the kernel 2·r²·ln r over RGB distance, plus a constant and linear term. main
 * builds the augmented linear system with cat and transp, solves it with invert, and evaluates the
 * map with the vector form of mult. invert relies on gaussian to leave LU factors and a pivot
 * order in the matrix and index array it passes in.
 */
package com.WelvoLin.DietTrackerAndroid.activity;

public class ColorStandardization {


    public static void main(){

        // Row k of PhotoValues is the triple measured in the photo and row k of LabValues is the
        // target triple for the same sample, so the fit maps the first onto the second.
        double PhotoValues[][] = new double[][]{{223,166,159},{226,156,156},{227,105,142},{160,40,85},{114,27,69},{54,17,50}};
        double LabValues[][] = new double[][]{{251,189,151},{249,170,143},{244,133,142},{167,72,96},{150,58,101},{120,40,89}};
        // The triple to be mapped; only its fitted output is printed.
        double TestValue[] = new double[]{100,33,42};

        double [][] R = new double[6][6];
        double [][] X = new double[6][6];
        double [][] Y = new double[6][6];
        double [][] Z = new double[6][6];

        // Every row of X, Y and Z repeats all six samples, so X[i][j] is the first channel of
        // sample j and X[j][i] that of sample i.
        for(int i =0; i<6; i++){
            for (int j=0; j<6; j++){
                X[i][j]=PhotoValues[j][0];
                Y[i][j]=PhotoValues[j][1];
                Z[i][j]=PhotoValues[j][2];
            }
        }
        for(int i=0; i<6; i++){
            for (int j=0; j<6; j++){
                // Euclidean distance between samples i and j in RGB space; it is 0 on the
                // diagonal.
                double r= Math.sqrt(Math.pow(X[i][j] - X[j][i], 2) + Math.pow(Y[i][j] - Y[j][i], 2) + Math.pow(Z[i][j] - Z[j][i], 2));
                // The 1E-20 keeps the log finite at r = 0, so diagonal entries become
                // 2·0·ln(1E-20) = 0 rather than NaN from 0·(−∞); for r = 10 the entry is 2·100·ln
                // 10 ≈ 460.5.
                R[i][j]=2*Math.pow(r,2)*Math.log(r + 1E-20);
            }
        }

        // Affine part of the fit: a 1 for the constant term, then the sample's three channels.
        double [][] P = new double[6][4];
        for (int i=0; i<6; i++){
            P[i][0]=1;
            P[i][1]=PhotoValues[i][0];
            P[i][2]=PhotoValues[i][1];
            P[i][3]=PhotoValues[i][2];
        }
        // Builds the 10×10 system [R P; Pᵀ 0]; its last four rows force the six kernel weights to
        // sum to zero and to be orthogonal to each channel.
        double [][] M = cat(cat( R,P,1),cat( transp(P),new double[4][4],1), 2);
        // The six targets stacked on four zero rows, which match the constraint rows of M.
        double [][] v = cat(LabValues,new double[4][3],2);
        // w is 10×3: rows 0–5 are per-sample kernel weights and rows 6–9 the constant and linear
        // coefficients, one column per output channel; invert overwrites M through gaussian.
        double [][] w=mult(invert(M),v);

        double [] p = new double[]{TestValue[0],TestValue[1],TestValue[2]};
        double [] a1 = new double[6];
        double [] a2 = new double[6];
        double [] a3 = new double[6];
        double [] U = new double[6];
        for (int i=0; i<6; i++){
            a1[i]=p[0];
            a2[i]=p[1];
            a3[i]=p[2];

            // X[0][i], Y[0][i] and Z[0][i] are sample i's channels, so r is the distance from the
            // test triple to sample i, fed through the same kernel as R.
            double r = Math.sqrt(Math.pow(X[0][i] - p[0], 2) + Math.pow(Y[0][i] - p[1], 2) + Math.pow(Z[0][i] - p[2], 2));
            U[i] = 2*Math.pow(r,2)*Math.log(r + 1E-20);
        }
        // Q must follow M's column order (six kernel values, then 1 and the three channels) for
        // Q·w to evaluate the fitted map at p.
        double Q[] = new double[]{U[0],U[1],U[2],U[3],U[4],U[5],1,p[0],p[1],p[2]};
        double res[] = mult(Q, w);
        System.out.println("The Result is: ");
        // res holds the three mapped channels.
        printv(res);


    }

    public static void printm(double x[][]){
        for (int i=0; i<x.length; i++){
            for(int j=0; j<x[0].length; j++){
                System.out.print(x[i][j]+"  ");
            }
            System.out.println();
        }
    }
    /**
     * Math.round rounds half up to a whole number, e.g. 141.5 prints as 142; no newline follows
     * the last value.
     */
    public static void printv(double x[]){
        for (int i=0; i<x.length; i++){
            System.out.print(Math.round(x[i])+"  ");

        }
    }
    /**
     * dim 1 places A's columns right of a and dim 2 places A's rows below a; any other dim returns
     * the 2×2 zero matrix allocated here. Row count comes from a for dim 1 and column count from
     * a[0] for dim 2, so A must be at least that large in the shared dimension.
     */
    public static double[][] cat( double a[][], double A[][], int dim){
        double result[][]=new double[2][2];

        if (dim==1){
            // concatenate horizontally (columns of A to the right of a)

            result= new double[a.length][a[0].length+A[0].length];
            for(int i=0; i<a.length; i++){
                for(int j=0; j<a[0].length; j++){
                    result[i][j]=a[i][j];
                }
                for(int k=0; k<A[0].length; k++){
                    result[i][a[0].length+k]=A[i][k];
                }
            }

        }

        if(dim==2){
            // concatenate vertically (rows of A below a)
            result= new double[a.length+A.length][a[0].length];
            for(int i=0; i<a[0].length; i++){
                for(int j=0; j<a.length; j++){
                    result[j][i]=a[j][i];
                }
                for(int k=0; k<A.length; k++){
                    result[a.length+k][i]=A[k][i];
                }
            }


        }
        return result;
    }


    public static double[][] transp(double [][] m1){
        int w=m1[0].length;
        int h =m1.length;
        double m2[][]= new double[w][h];
        for(int i=0; i<m1.length; i++){
            for(int j=0; j<m1[0].length; j++){
                m2[j][i]=m1[i][j];
            }
        }
        return m2;
    }

    /**
     * The inner size comes from m1's column count, so m2 needs at least that many rows; the result
     * is m1.length × m2[0].length, e.g. 10×10 times 10×3 gives 10×3.
     */
    public static double[][] mult(double[][] m1, double[][] m2) {
        int m1ColLength = m1[0].length;

        double prod[][]= new double[m1.length][m2[0].length];

        for (int i = 0; i < m1.length; i++) {
            for (int j = 0; j < m2[0].length; j++) {
                double sum = 0;

                for (int k = 0; k < m1ColLength; k++) {
                    sum += m1[i][k] * m2[k][j];
                }
                prod[i][j]=sum;
            }
        }
        return prod;

    }
    /**
     * Treats m1 as a row vector: prod[i] = Σ m1[k]·m2[k][i], so in main a 10-entry Q times the
     * 10×3 w gives three values.
     */
    public static double[] mult(double[] m1, double[][] m2) {
        int m1ColLength = m1.length;
        int prodColLength = m2[0].length;

        double prod[] = new double[prodColLength];

        for (int i = 0; i < prodColLength; i++) {
            double sum = 0;
            for (int k = 0; k < m1ColLength; k++) {
                sum += m1[k] * m2[k][i];
            }
            prod[i]=sum;
        }
        return prod;

    }
    // Note: a is decomposed in place by gaussian()
    public static double [][] invert( double a[][] ) {

        double[][] out= new double[a.length][a.length];
        double[][] vv= new double[a.length][a.length];
        int[] indx= new int[a.length];

        for (int k=0; k<a.length; k++){ vv[k][k]=1;} // fill the vv matrix with 1's along the diagonal

        // Must run first, because the loops below read the multipliers and upper factor from a
        // through indx.
        gaussian( a,indx );

        // forward elimination applied to the identity matrix
        for (int i=0; i<a.length-1; i++){ // start with 1st row, last row will not be considered
            for (int j=i+1; j<a.length; j++){ // going down the columns
                // a[indx[j]][i] is the multiplier gaussian stored when it eliminated column i from
                // row indx[j].
                for(int k=0; k<a.length; k++){ vv[indx[j]][k]=vv[indx[j]][k]- a[indx[j]][i]*vv[indx[i]][k];}
            }
        }
        // back substitution
        for (int k=0; k<a.length; k++){ out[a.length-1][k]=vv[indx[a.length-1]][k]/a[indx[a.length-1]][a.length-1];}

        // Works upward so each row can use the rows already solved below it, then divides by that
        // row's pivot; a must be nonsingular for these divisions to give finite values.
        for (int z=a.length-2; z>=0; z--){
            for(int q=0; q<a.length; q++) {
                out[z][q] = vv[indx[z]][q];
                for (int t = z + 1; t < a.length; t++) {
                    out[z][q] = out[z][q] - a[indx[z]][t] * out[t][q];
                }
                out[z][q] = out[z][q] / a[indx[z]][z];
            }
        }

        return out;
    }




    // Gaussian elimination with scaled partial pivoting; b is overwritten and
    // the pivoting order is written into indx
    public static void gaussian( double [][] b, int [] indx ) {
        // N comes from indx, so b must be at least N×N.
        int N=indx.length;
        double [] c= new double[N];


        /* Initialize the index */
        for (int i=0; i<N; ++i) indx[i] = i;

        //find the rescaling factor for each row

        for (int i=0; i<N; ++i) {
            // c[i] is row i's largest absolute entry, used to scale candidates when choosing
            // pivots.
            double c_max = 0;

            for (int j=0; j<N; ++j) {
                double c0 = Math.abs(b[i][j]);
                if (c0 > c_max) c_max = c0;
            }
            c[i] = c_max;
        }

        //Search the pivoting element from each column

        int k = 0;
        // For each column except the last, the pivot is chosen among rows not yet used (positions
        // j..N−1 of indx) by largest |entry| / row scale; entries 2 and 3 with scales 4 and 12
        // give 0.5 and 0.25, so the row with 2 wins.
        for (int j=0; j<N-1; ++j) {
            double pi1 = 0;
            for (int i=j; i<N; ++i) {
                double pi0 = Math.abs(b[indx[i]][j]);
                pi0 /= c[indx[i]];
                if (pi0 > pi1){
                    pi1 = pi0;
                    k = i;
                }
            }
            //Interchange rows according to the pivoting order

            int itmp = indx[j];
            // Only indx entries are swapped; rows of b never move, so every later access goes
            // through indx.
            indx[j] = indx[k];
            indx[k] = itmp;
            for (int i=j+1; i<N; ++i) {
                double pj = b[indx[i]][j]/b[indx[j]][j];

                // The multiplier is kept in the eliminated slot, so b ends with multipliers below
                // the pivot diagonal and the upper factor on and above it, both read by invert.
                b[indx[i]][j] = pj;

                for (int l=j+1; l<N; ++l)
                    b[indx[i]][l] -= pj*b[indx[j]][l];
            }
        }
    }
}
