/*
 * Integer helpers that find the last value an arithmetic progression reaches going from start
 * toward end. They rest on a modulo that never returns a negative result, and the int and long
 * versions match.
 */
package app.math;

public abstract class ProgressionUtilsKt {
    /**
     * Java's % keeps the sign of the dividend, so -7 % 3 is -1, and adding b gives 2.
     */
    public static final int positiveMod(int a, int b) {
        int mod = a % b;
        return mod >= 0 ? mod : mod + b;
    }

    public static final long positiveModLong(long a, long b) {
        long mod = a % b;
        return mod >= 0 ? mod : mod + b;
    }

    public static final int modularDifferenceInt(int a, int b, int modulus) {
        return positiveMod(positiveMod(a, modulus) - positiveMod(b, modulus), modulus);
    }

    public static final long modularDifferenceLong(long a, long b, long modulus) {
        return positiveModLong(positiveModLong(a, modulus) - positiveModLong(b, modulus), modulus);
    }

    /**
     * Example: start 1, end 10, step 4 gives (10-1) mod 4 = 1, so 9. Start 10, end 1, step -4
     * gives (10-1) mod 4 = 1, so 2. An empty range returns end, and a zero step throws.
     */
    public static final int getProgressionLast(int start, int end, int step) {
        if (step > 0) {
            if (start < end) {
                return end - modularDifferenceInt(end, start, step);
            }
        } else {
            if (step >= 0) {
                throw new IllegalArgumentException("Step is zero.");
            }
            if (start > end) {
                return end + modularDifferenceInt(start, end, -step);
            }
        }
        return end;
    }

    public static final long getProgressionLastLong(long start, long end, long step) {
        if (step > 0) {
            if (start < end) {
                return end - modularDifferenceLong(end, start, step);
            }
        } else {
            if (step >= 0) {
                throw new IllegalArgumentException("Step is zero.");
            }
            if (start > end) {
                return end + modularDifferenceLong(start, end, -step);
            }
        }
        return end;
    }
}
