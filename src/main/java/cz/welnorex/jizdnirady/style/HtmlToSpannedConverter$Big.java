package cz.welnorex.jizdnirady.style;

class HtmlToSpannedConverter$Big {

    private HtmlToSpannedConverter$Big() {
    }

    /**
     * The argument is ignored; this public constructor is the only way to create one.
     */
    public HtmlToSpannedConverter$Big(int i) {
        this();
    }

}
