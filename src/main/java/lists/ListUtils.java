package lists;

import java.util.List;

/** Reading lists from their end. */
public abstract class ListUtils {

    /** The n-th item from the end: 1 is the last. */
    public static <T> T getFromEnd(int n, List<T> list) {
        return list.get(list.size() - n);
    }
}
