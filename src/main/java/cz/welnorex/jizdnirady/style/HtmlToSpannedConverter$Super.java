package cz.welnorex.jizdnirady.style;

class HtmlToSpannedConverter$Super {

    private HtmlToSpannedConverter$Super() {
    }

    /**
     * The argument is unused, and the object holds no fields.
     */
    public HtmlToSpannedConverter$Super(int i) {
        this();
    }

}
