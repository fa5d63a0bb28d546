package qr.penalty;

import com.google.zxing.qrcode.encoder.ByteMatrix;

/**
 * The QR code byte matrix that MaskPenalty scores: c() the cells, d() the height, e() the width.
 */
public final class PageTitleUtils {
    public final ByteMatrix matrix;

    public PageTitleUtils(ByteMatrix matrix) {
        this.matrix = matrix;
    }

    public byte[][] c() {
        return matrix.getArray();
    }

    public int d() {
        return matrix.getHeight();
    }

    public int e() {
        return matrix.getWidth();
    }
}
