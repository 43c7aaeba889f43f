package util;

import androidx.fragment.app.Fragment;

/**
 * Owner tags of background tasks. TaskFragment hands a result to the added fragment whose tag
 * equals the owner tag, so the tag is the fragment's own.
 */
public class TagUtils {

    public static String createTag(Fragment fragment) {
        return fragment.getTag();
    }
}
