package cz.welnorex.jizdnirady.style;

class HtmlToSpannedConverter$Href {

    public String mHref;

    /**
     * The link target is kept exactly as given, including null.
     */
    public HtmlToSpannedConverter$Href(String href) {
        mHref = href;
    }
}
