/*
 * Orders vehicle number strings either as written or by their numeric value, and falls back to
 * case-insensitive text when either side fails to parse.
 */
package cz.welnorex.jizdnirady.activity;

import java.util.Comparator;

/** Vehicle numbers compared as written (0) or as numbers, so "05" and "5" match (1). */
public class VehicleNumberComparator implements Comparator<String> {
    private final int kind;

    public VehicleNumberComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(String a, String b) {
        if (kind == 0) {
            return String.valueOf(a).compareTo(String.valueOf(b));
        }
        try {
            // With kind 1, "05" and "5" both parse to 5 and compare equal, while "A1" fails to
            // parse, so it compares with "a1" case-insensitively and also comes out equal.
            return Integer.compare(Integer.parseInt(a.trim()), Integer.parseInt(b.trim()));
        } catch (RuntimeException e) {
            return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
        }
    }
}
