package aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * This object renders an Aztec code as a {@link BitMatrix}.
 */
public final class AztecWriter implements Writer {

  /**
   * Encodes the text as an Aztec symbol and renders it at the requested size.
   */
  public static BitMatrix encodeAztec(String textToEncode,
                                                  BarcodeFormat textFormat, 
                                                  int textWidth, int textHeight,
                                                  Charset textCharset,
                                                  int textEccPercent, int textLayers) {
    // Any other format is rejected before the text is encoded.
    if (textFormat != BarcodeFormat.AZTEC) {
        throw new IllegalArgumentException("Can only encode AZTEC, but got " + textFormat);
    }

    // Encode the text as an Aztec symbol
    AztecCode aztec =
        Encoder.encode(textToEncode.getBytes(textCharset),
                                                           textEccPercent,
                                                           textLayers);

    return renderMatrix(aztec, textWidth, textHeight);
  }

  /**
   * Scales the symbol by a whole factor to fit the requested size and centres it.
   * The output is never smaller than the symbol itself.
   *
   * @param aztec encoded Aztec symbol
   * @param width requested output width
   * @param height requested output height
   * @return a BitMatrix holding the rendered Aztec symbol
   */
  public static BitMatrix renderMatrix(AztecCode aztec,
                                                int width, 
                                                int height) {

    BitMatrix matrix = aztec.getMatrix();
    if (matrix == null) {
        throw new IllegalStateException();
    }

    int dataWidth = matrix.getWidth();
    int dataHeight = matrix.getHeight();

    // Clamping to the symbol size keeps each integer ratio at least 1, so scale is never zero.
    int outputWidth = Math.max(width, dataWidth);
    int outputHeight = Math.max(height, dataHeight);

    // The smaller whole factor keeps modules square. Example: a 23-module symbol at 100x80 gives
    // scale min(4, 3) = 3, with margins (100-69)/2 = 15 and (80-69)/2 = 5. Floor division leaves
    // an odd leftover pixel at the right or bottom.
    int scale = Math.min(outputWidth / dataWidth, outputHeight / dataHeight);
    int marginLeft = (outputWidth - dataWidth * scale) / 2;
    int marginTop = (outputHeight - dataHeight * scale) / 2;

    BitMatrix aztecBitmap = new BitMatrix(outputWidth, outputHeight);

    int dotLeft = marginLeft;
    int dotTop = marginTop;
    for (int y = 0; y < dataHeight; y++) {
        // Each row restarts at the left margin.
        dotLeft = marginLeft;
        for (int x = 0; x < dataWidth; x++) {
            if (matrix.get(x, y)) {
                aztecBitmap.setRegion(dotLeft, dotTop, scale, scale);
            }
            dotLeft += scale;
        }
        dotTop += scale;
    }

    return aztecBitmap;
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents,
                                BarcodeFormat format,
                                int width,
                                int height,
                                Map hints) {
      // Default error correction (percentage) is 33%
    int errorCorrectionPercent = 33;
    // These defaults apply when hints is null or lacks a key: 33 percent, 0 layers, ISO-8859-1.
    int totalLayers = 0;
    Charset charset = StandardCharsets.ISO_8859_1;

    // Process hints
    if (hints != null) {
        // Hint values go through toString, so strings and numbers both work. An unknown charset
        // name or a non-numeric value throws instead of falling back to the default.
        if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
            charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
        }
        if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
            errorCorrectionPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
        }
        if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
            totalLayers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
        }
    }

    return encodeAztec(contents, format, width, height, charset, errorCorrectionPercent, totalLayers);
  }

}
