package cz.welnorex.jizdnirady.style;

class HtmlToSpannedConverter$Header {

    private int mLevel;

    public HtmlToSpannedConverter$Header(int level) {
        mLevel = level;
    }

    /**
     * Static accessor for the private level; a null header throws NullPointerException.
     */
    public static int getLevel(HtmlToSpannedConverter$Header h) {
        return h.mLevel;
    }
}
