package cz.welnorex.jizdnirady.style;

class HtmlToSpannedConverter$Underline {

    private HtmlToSpannedConverter$Underline() {
    }

    /**
     * The int parameter is dropped; this only enables construction.
     */
    public HtmlToSpannedConverter$Underline(int i) {
        this();
    }

}
