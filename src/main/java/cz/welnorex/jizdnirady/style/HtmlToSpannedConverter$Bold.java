package cz.welnorex.jizdnirady.style;

class HtmlToSpannedConverter$Bold {

    private HtmlToSpannedConverter$Bold() {
    }

    /**
     * The value passed is ignored; instances carry no state.
     */
    public HtmlToSpannedConverter$Bold(int i) {
        this();
    }

}
