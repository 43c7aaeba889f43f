package cz.welnorex.jizdnirady.lib.utils;

import time.DateConstants;
import time.DateTimeValue;

/**
 * Marker date-times that callers pass instead of a real time to leave the time out of a request:
 * DateConstants.EMPTY under the names the request classes read.
 */
public abstract class TimeUtils {

    public static final DateTimeValue INVALID_DATE_TIME = DateConstants.EMPTY;

    public static final DateTimeValue EMPTY_DATE_TIME = INVALID_DATE_TIME;
}
