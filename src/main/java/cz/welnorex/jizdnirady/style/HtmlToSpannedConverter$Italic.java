package cz.welnorex.jizdnirady.style;

class HtmlToSpannedConverter$Italic {

    private HtmlToSpannedConverter$Italic() {
    }

    /**
     * The parameter is ignored; only the private constructor does anything.
     */
    public HtmlToSpannedConverter$Italic(int i) {
        this();
    }

}
