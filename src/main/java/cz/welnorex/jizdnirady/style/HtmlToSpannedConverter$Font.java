package cz.welnorex.jizdnirady.style;

class HtmlToSpannedConverter$Font {

    public String mColor;
    public String mFace;

    /**
     * Color and face are stored as given, unparsed, and may be null.
     */
    public HtmlToSpannedConverter$Font(String color, String face) {
        mColor = color;
        mFace = face;
    }
}
