package cz.welnorex.jizdnirady.style;

class HtmlToSpannedConverter$Sub {

    private HtmlToSpannedConverter$Sub() {
    }

    /**
     * Ignores the int and calls the private no-argument constructor.
     */
    public HtmlToSpannedConverter$Sub(int i) {
        this();
    }

}
