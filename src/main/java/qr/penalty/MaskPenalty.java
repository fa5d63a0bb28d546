/*
 * Scores a matrix of 0/1 module bytes, read through getArray as [row][column] and never written.
 * The scores cover long same-colour runs, 2x2 same-colour blocks, 1,0,1,1,1,0,1 patterns with
 * white margins, and dark/light imbalance. matchesMaskPattern tests which cells a mask pattern
 * selects. totalPenalty adds only the row and column run scores.
 */
package qr.penalty;

import com.google.zxing.qrcode.encoder.ByteMatrix;

public abstract class MaskPenalty {
	public static int totalPenalty(ByteMatrix matrix) {
		return runPenalty(matrix, true) + runPenalty(matrix, false);
	}

	public static int runPenalty(ByteMatrix matrix, boolean isHorizontal) {
		int limit0 = isHorizontal ? matrix.getHeight() : matrix.getWidth();
		int limit1 = isHorizontal ? matrix.getWidth() : matrix.getHeight();
		byte[][] bytes = matrix.getArray();
		int total = 0;

		for (int i = 0; i < limit0; ++i) {
			int runLength = 0;
			// prevBit starts at -1, which no cell holds, so the first cell opens a run without
			// scoring.
			int prevBit = -1;

			for (int j = 0; j < limit1; ++j) {

				int bit = (isHorizontal ? bytes[i][j] : bytes[j][i]);
				if (bit == prevBit) {
					runLength += 1;
				} else {
					if (runLength >= 5) {
						// A run of length n >= 5 scores n - 2: in 0,0,0,0,0,0,1 the 1 closes six
						// 0s and adds 4.
						total += runLength - 2;
					}

					runLength = 1;
					prevBit = bit;
				}
			}

			// The last run in a line has no cell after it to close it, so it is scored here.
			if (runLength >= 5) {
				total += runLength - 2;
			}
		}

		return total;
	}

	public static int blockPenalty(ByteMatrix matrix) {
		byte[][] bytes = matrix.getArray();
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int blocks = 0;

		// Corners stop one short of the last row and column to keep the 2x2 neighbours in bounds;
		// overlapping blocks each count, so a uniform 3x3 area gives 4 blocks and 12 points.
		for (int i = 0; i < height - 1; ++i) {
			for (int j = 0; j < width - 1; ++j) {
				int value = bytes[i][j];
				if (value == bytes[i][j + 1] &&
						value == bytes[i + 1][j] &&
						value == bytes[i + 1][j + 1]) {
					blocks += 1;
				}
			}
		}

		return blocks * 3;
	}

	public static int finderPenalty(ByteMatrix matrix) {
		byte[][] bytes = matrix.getArray();
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int finders = 0;

		for (int i = 0; i < height; ++i) {
			for (int j = 0; j < width; ++j) {
				// A hit needs 1,0,1,1,1,0,1 from column j and four 0s just before or just after
				// it; the helpers clip those windows, so one clipped to nothing at the edge counts
				// as white.
				if (j + 6 < width &&
						bytes[i][j] == 1 &&
						bytes[i][j + 1] == 0 &&
						bytes[i][j + 2] == 1 &&
						bytes[i][j + 3] == 1 &&
						bytes[i][j + 4] == 1 &&
						bytes[i][j + 5] == 0 &&
						bytes[i][j + 6] == 1 &&
						(isWhiteRowRun(bytes[i], j - 4, j) || isWhiteRowRun(bytes[i], j + 7, j + 11))) {
					finders += 1;
				}

				if (i + 6 < height &&
						bytes[i][j] == 1 &&
						bytes[i + 1][j] == 0 &&
						bytes[i + 2][j] == 1 &&
						bytes[i + 3][j] == 1 &&
						bytes[i + 4][j] == 1 &&
						bytes[i + 5][j] == 0 &&
						bytes[i + 6][j] == 1 &&
						(isWhiteColumnRun(bytes, j, i - 4, i) || isWhiteColumnRun(bytes, j, i + 7, i + 11))) {
					finders += 1;
				}
			}
		}

		return finders * 40;
	}

	public static int balancePenalty(ByteMatrix matrix) {
		byte[][] bytes = matrix.getArray();
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int one = 0;

		for (int i = 0; i < height; ++i) {
			for (int j = 0; j < width; ++j) {
				one += bytes[i][j] == 1 ? 1 : 0;
			}
		}

		int total = matrix.getHeight() * matrix.getWidth();
		int delta = Math.abs(one * 2 - total);
		// Integer division gives steps of 10: 25x25 with 350 ones gives delta 75, 750 / 625 = 1,
		// so 10. An empty matrix makes total zero and the division throws ArithmeticException.
		return delta * 10 / total * 10;
	}

	public static boolean matchesMaskPattern(int maskPattern, int column, int row) {
		int bit;
		switch (maskPattern) {
			case 0:
				bit = (row + column) & 1;
				break;
			case 1:
				bit = row & 1;
				break;
			case 2:
				bit = column % 3;
				break;
			case 3:
				bit = (row + column) % 3;
				break;
			case 4:
				bit = (row / 2 + column / 3) & 1;
				break;
			case 5:
				int temp = row * column;
				bit = (temp & 1) + temp % 3;
				break;
			case 6:
				int temp2 = row * column;
				bit = ((temp2 & 1) + temp2 % 3) & 1;
				break;
			case 7:
				bit = ((row * column % 3) + ((row + column) & 1)) & 1;
				break;
			default:
				throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
		}

		// Mask 5 adds two non-negative terms, so for non-negative indices it selects a cell only
		// when row*column is even and divisible by 3.
		return bit == 0;
	}

	public static boolean isWhiteRowRun(byte[] row, int firstX, int lastX) {
		// Clamping shrinks out-of-range limits to the row, and an empty range returns true.
		firstX = Math.max(firstX, 0);
		lastX = Math.min(lastX, row.length);

		for (int i = firstX; i < lastX; ++i) {
			if (row[i] == 1) {
				return false;
			}
		}

		return true;
	}

	public static boolean isWhiteColumnRun(byte[][] matrix, int column, int firstY, int lastY) {
		firstY = Math.max(firstY, 0);
		lastY = Math.min(lastY, matrix.length);

		for (int i = firstY; i < lastY; ++i) {
			if (matrix[i][column] == 1) {
				return false;
			}
		}

		return true;
	}
}
