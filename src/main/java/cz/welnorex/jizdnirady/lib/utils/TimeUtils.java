package cz.welnorex.jizdnirady.lib.utils;

import time.DateTimeValue;

/**
 * Marker date-times that callers pass instead of a real time to leave the time out of a request.
 * No real time equals them.
 */
public abstract class TimeUtils {

    public static final DateTimeValue INVALID_DATE_TIME = new DateTimeValue(Long.MIN_VALUE / 2);

    public static final DateTimeValue EMPTY_DATE_TIME = INVALID_DATE_TIME;
}
