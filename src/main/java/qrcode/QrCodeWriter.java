/*
 * Encodes a string as a QR code and draws its module grid into a BitMatrix at least as large as
 * requested. encode checks its arguments, takes the error-correction level and quiet-zone width
 * from the optional hints (defaulting to L and 4), and passes the contents to the ZXing Encoder.
 * renderMatrix then picks one integer scale factor for both axes and centers the scaled code, so
 * any space left over becomes border.
 */
package qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

public final class QrCodeWriter implements Writer {

    /**
     * The output is never smaller than the code plus a margin on each side, and the scale is the
     * whole number of times that size fits in both axes. Example: 21 modules, margin 4, request
     * 100x100 gives qrWidth 29, multiple 100/29 = 3, leftPadding (100 - 63) / 2 = 18. With a 0x0
     * request the output is 29x29, multiple 1 and padding 4, so the margin only appears as
     * padding.
     */
    public static BitMatrix renderMatrix(QRCode code, int requestedWidth, int requestedHeight, int margin) {
        ByteMatrix input = code.getMatrix();
        // An encoder result with no module matrix cannot be drawn.
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        // The margin is doubled because a quiet zone sits on both sides.
        int qrWidth = inputWidth + (margin << 1);
        int qrHeight = inputHeight + (margin << 1);
        int outputWidth = Math.max(requestedWidth, qrWidth);
        int outputHeight = Math.max(requestedHeight, qrHeight);

        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);

        // Input module (x, y) becomes a multiple-by-multiple square that starts at the padding
        // offsets.
        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                // Only cells equal to 1 are set, and every other pixel stays clear.
                if (input.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }

        return output;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // Null hints make the overload below use its defaults.
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, java.util.Map hints) throws WriterException {

        // A null string fails here with a NullPointerException from isEmpty.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }

        // Zero is allowed, and renderMatrix then uses the code's natural size.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }

        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
        int quietZone = 4;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // The hint is read through toString and valueOf, so an ErrorCorrectionLevel value
                // or its name both work, while an unknown name throws IllegalArgumentException.
                errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                // A non-numeric margin hint throws NumberFormatException.
                quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }

        // The same hints map also reaches the Encoder, which may read other keys from it.
        QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
        return renderMatrix(code, width, height, quietZone);
    }
}
