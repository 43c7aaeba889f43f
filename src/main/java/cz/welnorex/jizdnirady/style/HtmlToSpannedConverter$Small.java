package cz.welnorex.jizdnirady.style;

class HtmlToSpannedConverter$Small {

    private HtmlToSpannedConverter$Small() {
    }

    /**
     * The value is discarded; every instance is identical.
     */
    public HtmlToSpannedConverter$Small(int i) {
        this();
    }

}
