package cz.welnorex.jizdnirady.style;

class HtmlToSpannedConverter$Blockquote {

    private HtmlToSpannedConverter$Blockquote() {
    }

    /**
     * The int is unused and only delegates to the private constructor.
     */
    public HtmlToSpannedConverter$Blockquote(int i) {
        this();
    }

}
