/*
 * Checks MaskPenalty, which scores a QR module matrix for runs, 2×2 blocks, finder-like patterns
 * and dark/light balance. It also tests whether a mask pattern's formula is zero at a given cell.
 */
package qr.penalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.zxing.qrcode.encoder.ByteMatrix;
import org.junit.Test;

public class MaskPenaltyTest {
    @Test
    public void penaltiesOfAnEmptyMatrix() {
        ByteMatrix matrix = new ByteMatrix(5, 5);
        matrix.clear((byte) 0);
        // Each 5-long row is one run of five equal modules; 15 over five rows is 3 per row.
        assertEquals(15, MaskPenalty.runPenalty(matrix, true));
        // The columns of a uniform matrix repeat its rows, so the total is the horizontal 15 plus
        // the same 15 vertically.
        assertEquals(30, MaskPenalty.totalPenalty(matrix));
        // A 5×5 matrix has 4×4 = 16 two-by-two blocks, all uniform here, at 3 each.
        assertEquals(48, MaskPenalty.blockPenalty(matrix));
        assertEquals(0, MaskPenalty.finderPenalty(matrix));
        // An all-light matrix is as far from half dark as a matrix can be.
        assertEquals(100, MaskPenalty.balancePenalty(matrix));
    }

    @Test
    public void finderPatternWithClearSide() {
        int[] row = {0, 0, 0, 0, 1, 0, 1, 1, 1, 0, 1};
        ByteMatrix line = new ByteMatrix(row.length, 1);
        for (int x = 0; x < row.length; x++) {
            line.set(x, 0, row[x]);
        }
        // Four light modules before 1,0,1,1,1,0,1 make one finder-like match, scored 40.
        assertEquals(40, MaskPenalty.finderPenalty(line));
    }

    @Test
    public void maskPatterns() {
        // (pattern, column, row) cells where the formula gives 0, then cells where it does not
        int[][] zero = {{0, 1, 1}, {1, 3, 2}, {2, 3, 1}, {3, 1, 2}, {4, 3, 2}, {5, 2, 3}, {6, 2, 3}, {7, 0, 0}};
        int[][] nonZero = {{0, 1, 0}, {1, 0, 1}, {2, 1, 0}, {3, 1, 1}, {4, 0, 2}, {5, 1, 1}, {6, 1, 3}, {7, 1, 0}};
        for (int i = 0; i < 8; i++) {
            // For example, pattern 0 at column 1, row 1 sums to 2, which is even, so it matches.
            assertTrue("pattern " + i, MaskPenalty.matchesMaskPattern(zero[i][0], zero[i][1], zero[i][2]));
            assertFalse("pattern " + i, MaskPenalty.matchesMaskPattern(nonZero[i][0], nonZero[i][1], nonZero[i][2]));
        }
        try {
            // Only patterns 0 through 7 exist, so 8 is rejected.
            MaskPenalty.matchesMaskPattern(8, 0, 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
