/*
 * Shared constants built once at class load from the values 0, Long.MAX_VALUE and Long.MIN_VALUE.
 */
package app.util;

public abstract class TimeConstants {

  public static final time.DateTime EPOCH = new time.DateTime(0L, sc.g_2.b);

  public static final time.DateTime MAX_TIME = new time.DateTime(Long.MAX_VALUE, sc.g_2.b);

  public static final sc.b_2 ZERO_SPAN = new sc.b_2(0L, sc.g_2.b);

  public static final sc.i MIN_SPAN = new sc.i(Long.MIN_VALUE);

}
