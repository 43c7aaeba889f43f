/*
 * loadTypeface turns one attribute value into family, weight and italic through the TYPEFACES
 * table, while getTypeface takes those three directly. Both go through loadTypefaceFromAttributes,
 * which caches each combination under a packed key and creates missing ones from system font
 * family names. The cache is shared by all callers and guarded by its own monitor.
 */
package font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * Typefaces for the values of the RobotoTextView attributes (attrs_uibase.xml). Roboto is the
 * platform's sans-serif family, so the faces come from the system families.
 */
public final class TypefaceLoader {

    // customFontFamily values
    public static final int FAMILY_ROBOTO = 0;
    public static final int FAMILY_CONDENSED = 1;
    public static final int FAMILY_SLAB = 2;
    public static final int FAMILY_MONO = 3;

    // textWeight values
    public static final int WEIGHT_NORMAL = 0;
    public static final int WEIGHT_THIN = 1;
    public static final int WEIGHT_LIGHT = 2;
    public static final int WEIGHT_MEDIUM = 3;
    public static final int WEIGHT_BOLD = 4;
    public static final int WEIGHT_BLACK = 5;

    // textStyle values
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_ITALIC = 1;

    /**
     * The typeface attribute values in order: thin, light, regular, medium, bold, black (each then
     * its italic), then condensed light, regular and bold (each then its italic).
     */
    private static final int[][] TYPEFACES = {
            {FAMILY_ROBOTO, WEIGHT_THIN}, {FAMILY_ROBOTO, WEIGHT_LIGHT}, {FAMILY_ROBOTO, WEIGHT_NORMAL},
            {FAMILY_ROBOTO, WEIGHT_MEDIUM}, {FAMILY_ROBOTO, WEIGHT_BOLD}, {FAMILY_ROBOTO, WEIGHT_BLACK},
            {FAMILY_CONDENSED, WEIGHT_LIGHT}, {FAMILY_CONDENSED, WEIGHT_NORMAL}, {FAMILY_CONDENSED, WEIGHT_BOLD},
    };

    /**
     * Entries are never removed, so each key's typeface is created once and then reused.
     */
    private static final SparseArray<Typeface> CACHE = new SparseArray<>();

    private TypefaceLoader() {
    }

    /** Typeface for a value of the typeface attribute; 4 is regular. */
    public static Typeface loadTypeface(Context context, int typefaceValue) {
        // Two values per table row, upright then italic: 5 is row 2 italic, 17 is row 8, condensed
        // bold italic, and 18 or more is rejected. The negative check is needed because -1 / 2 is
        // 0 and would pass the length test.
        int index = typefaceValue / 2;
        if (typefaceValue < 0 || index >= TYPEFACES.length) {
            throw new IllegalArgumentException("Unknown typeface value " + typefaceValue);
        }
        return loadTypefaceFromAttributes(context, TYPEFACES[index][0], TYPEFACES[index][1],
                typefaceValue % 2 == 1 ? STYLE_ITALIC : STYLE_NORMAL);
    }

    public static Typeface getTypeface(Context context, int family, int weight, int style) {
        return loadTypefaceFromAttributes(context, family, weight, style);
    }

    public static Typeface loadTypefaceFromAttributes(Context context, int family, int weight, int style) {
        // Family goes to bits 8 and up, weight to bits 4 to 7, style to bits 0 to 3; condensed
        // (1), bold (4), italic (1) gives 256 + 64 + 1 = 321.
        int key = (family << 8) | (weight << 4) | style;
        synchronized (CACHE) {
            Typeface typeface = CACHE.get(key);
            if (typeface == null) {
                // Any style other than STYLE_ITALIC is created upright.
                typeface = create(family, weight, style == STYLE_ITALIC);
                CACHE.put(key, typeface);
            }
            return typeface;
        }
    }

    private static Typeface create(int family, int weight, boolean italic) {
        String name;
        // Only WEIGHT_BOLD becomes a bold style; other weights are expressed by the family name,
        // and for slab and mono only bold and italic remain.
        boolean bold = weight == WEIGHT_BOLD;
        switch (family) {
            case FAMILY_CONDENSED:
                // Thin maps to the light name; medium and black fall back to plain condensed.
                name = weight == WEIGHT_THIN || weight == WEIGHT_LIGHT ? "sans-serif-condensed-light" : "sans-serif-condensed";
                break;
            case FAMILY_SLAB:
                name = "serif";
                break;
            case FAMILY_MONO:
                name = "monospace";
                break;
            // Also takes unknown family values, which then get the sans-serif names.
            default:
                switch (weight) {
                    case WEIGHT_THIN:
                        name = "sans-serif-thin";
                        break;
                    case WEIGHT_LIGHT:
                        name = "sans-serif-light";
                        break;
                    case WEIGHT_MEDIUM:
                        name = "sans-serif-medium";
                        break;
                    case WEIGHT_BLACK:
                        name = "sans-serif-black";
                        break;
                    default:
                        name = "sans-serif";
                        break;
                }
                break;
        }
        int style = bold ? (italic ? Typeface.BOLD_ITALIC : Typeface.BOLD) : (italic ? Typeface.ITALIC : Typeface.NORMAL);
        return Typeface.create(name, style);
    }
}
