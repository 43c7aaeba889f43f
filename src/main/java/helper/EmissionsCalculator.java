package helper;

/**
 * The CO₂ emissions of one passenger on one ride of the connection detail's emissions block, in
 * grams, from the vehicle type (CRWS trTypeId: 1xx trains, 2xx buses, 3xx city transport) and the
 * ride time in minutes. The rates are rough averages per passenger-minute at the usual speeds of
 * each kind; other vehicles (and walking) count as none.
 */
public class EmissionsCalculator {

    private static final long GRAMS_PER_MINUTE_TRAIN = 28;
    private static final long GRAMS_PER_MINUTE_BUS = 45;
    private static final long GRAMS_PER_MINUTE_CITY = 20;

    public static long calculate(long trTypeId, long minutes) {
        if (trTypeId >= 100 && trTypeId < 200) {
            return GRAMS_PER_MINUTE_TRAIN * minutes;
        }
        if (trTypeId >= 200 && trTypeId < 300) {
            return GRAMS_PER_MINUTE_BUS * minutes;
        }
        if (trTypeId >= 300 && trTypeId < 400) {
            return GRAMS_PER_MINUTE_CITY * minutes;
        }
        return 0;
    }
}
