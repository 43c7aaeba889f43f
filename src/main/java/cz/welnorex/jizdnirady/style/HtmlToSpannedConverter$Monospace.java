package cz.welnorex.jizdnirady.style;

class HtmlToSpannedConverter$Monospace {

    private HtmlToSpannedConverter$Monospace() {
    }

    /**
     * Its int argument has no effect; it just delegates to this().
     */
    public HtmlToSpannedConverter$Monospace(int i) {
        this();
    }

}
