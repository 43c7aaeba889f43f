package cz.welnorex.jizdnirady.style;

/**
 * Class for relative font size modification.
 */
public class RelativeSizeSpan extends android.text.style.RelativeSizeSpan implements CustomSpan {

  /**
   * Creates relative size span.
   *
   * @param proportion Size proportion.
   */
  public RelativeSizeSpan(float proportion) {
    // The proportion multiplies the current size, so 1.5 makes text half again as large.
    super(proportion);
  }
}
