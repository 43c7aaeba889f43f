package cz.welnorex.jizdnirady.style;

/**
 * The spans CustomHtml.CustomTagHandler opens for its span classes (ttfont, size, rltsz).
 */
public interface CustomSpan {
}
