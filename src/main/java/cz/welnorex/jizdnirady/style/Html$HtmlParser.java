package cz.welnorex.jizdnirady.style;

import markup.TagSchema;

class Html$HtmlParser {

    /**
     * Every caller of getSchema gets this same shared instance.
     */
    private static final TagSchema schema = new TagSchema();

    private Html$HtmlParser() {
    }

    public static TagSchema getSchema() {
        return schema;
    }

}
