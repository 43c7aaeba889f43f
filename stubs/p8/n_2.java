/* A Kotlin standard library helper under its shrunk name p8.n_2: y = collectionSizeOrDefault. */
package p8;

import java.util.Collection;

public final class n_2 {
    private n_2() {
    }

    public static int y(Iterable<?> iterable, int defaultSize) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : defaultSize;
    }
}
