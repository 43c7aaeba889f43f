/*
 * Stand-in for the HTTP client library's EntityUtils under its shrunk name: b gives the charset
 * named in the entity's content type, or null.
 */
package y8;

public class g_2 {

    public static String b(p7.k_2 entity) {
        p7.e contentType = entity.getContentType();
        if (contentType == null) {
            return null;
        }
        for (String part : contentType.getValue().split(";")) {
            String p = part.trim();
            if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                String charset = p.substring(8).trim();
                if (charset.length() > 1 && charset.startsWith("\"") && charset.endsWith("\"")) {
                    charset = charset.substring(1, charset.length() - 1);
                }
                return charset.isEmpty() ? null : charset;
            }
        }
        return null;
    }
}
