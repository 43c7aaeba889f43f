/*
 * The HTML schema of the TagSoup parser under the name the app's Html class uses: hands on to
 * org.ccil.cowan.tagsoup.HTMLSchema, which the Android platform carries.
 */
package markup;

public class TagSchema extends org.ccil.cowan.tagsoup.HTMLSchema {
}
