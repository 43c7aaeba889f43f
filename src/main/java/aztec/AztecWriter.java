package aztec;

import app.barcode.g_2;

import f6.c_2;

import g6.b_2;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * This object renders an Aztec code as a {@link b_2}.
 */
public final class AztecWriter implements g_2 {

  /**
   * Encodes the text as an Aztec symbol and renders it at the requested size.
   */
  public static b_2 encodeAztec(String textToEncode,
                                                  d6.a_2 textFormat, 
                                                  int textWidth, int textHeight,
                                                  Charset textCharset,
                                                  int textEccPercent, int textLayers) {
    // Any other format is rejected before the text is encoded.
    if (textFormat != d6.a_2.AZTEC) {
        throw new IllegalArgumentException("Can only encode AZTEC, but got " + textFormat);
    }

    // Encode the text as an Aztec symbol
    f6.a_2 aztec =
        c_2.d(textToEncode.getBytes(textCharset),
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
   * @return a b_2 holding the rendered Aztec symbol
   */
  public static b_2 renderMatrix(f6.a_2 aztec,
                                                int width, 
                                                int height) {

    b_2 matrix = aztec.a();
    if (matrix == null) {
        throw new IllegalStateException();
    }

    int dataWidth = matrix.g();
    int dataHeight = matrix.f();

    // Clamping to the symbol size keeps each integer ratio at least 1, so scale is never zero.
    int outputWidth = Math.max(width, dataWidth);
    int outputHeight = Math.max(height, dataHeight);

    // The smaller whole factor keeps modules square. Example: a 23-module symbol at 100x80 gives
    // scale min(4, 3) = 3, with margins (100-69)/2 = 15 and (80-69)/2 = 5. Floor division leaves
    // an odd leftover pixel at the right or bottom.
    int scale = Math.min(outputWidth / dataWidth, outputHeight / dataHeight);
    int marginLeft = (outputWidth - dataWidth * scale) / 2;
    int marginTop = (outputHeight - dataHeight * scale) / 2;

    b_2 aztecBitmap = new b_2(outputWidth, outputHeight);

    int dotLeft = marginLeft;
    int dotTop = marginTop;
    for (int y = 0; y < dataHeight; y++) {
        // Each row restarts at the left margin.
        dotLeft = marginLeft;
        for (int x = 0; x < dataWidth; x++) {
            if (matrix.e(x, y)) {
                aztecBitmap.i(dotLeft, dotTop, scale, scale);
            }
            dotLeft += scale;
        }
        dotTop += scale;
    }

    return aztecBitmap;
  }

  @Override
  public b_2 a(String contents,
                                d6.a_2 format,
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
        if (hints.containsKey(d6.c_2.CHARACTER_SET)) {
            charset = Charset.forName(hints.get(d6.c_2.CHARACTER_SET).toString());
        }
        if (hints.containsKey(d6.c_2.ERROR_CORRECTION)) {
            errorCorrectionPercent = Integer.parseInt(hints.get(d6.c_2.ERROR_CORRECTION).toString());
        }
        if (hints.containsKey(d6.c_2.AZTEC_LAYERS)) {
            totalLayers = Integer.parseInt(hints.get(d6.c_2.AZTEC_LAYERS).toString());
        }
    }

    return encodeAztec(contents, format, width, height, charset, errorCorrectionPercent, totalLayers);
  }

}
