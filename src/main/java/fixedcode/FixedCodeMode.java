package fixedcode;

/**
 * How a train's fixed codes (timetable symbols) are written: only the symbols, or the waiting
 * code also in words, short or long.
 */
public enum FixedCodeMode {
    NONE,
    COMMON,
    DETAILED
}
