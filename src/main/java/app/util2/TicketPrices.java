/*
 * Holds a fixed immutable table from integer ids to integer rates and scales a rate by an amount.
 * ImmutableMap.Builder rejects repeated keys when the class loads.
 */
package app.util2;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public abstract class TicketPrices {
    public static Map prices;

    static {
        ImmutableMap.Builder builder = ImmutableMap.builder().put(100, 521047).put(150, 1143920).put(151, 1143920).put(152, 1143920).put(153, 521047).put(156, 521047).put(154, 59222).put(200, 59222).put(201, 54255).put(202, 56342);
        prices = builder.put(301, 44662).put(304, 54730).put(305, 13849).put(308, 54730).put(310, 54730).put(311, 44662).put(312, 54730).put(314, 54730).put(300, 126248).put(309, 126248).put(317, 126248).put(306, 0).put(302, 692131).put(155, 0).put(307, 0).put(303, 0).build();
    }

    /**
     * A missing or zero rate gives 0; otherwise the result is rate/60 times j, rounded, so id 305
     * with j 120 gives 27698.
     */
    public static long calculatePrice(int i, long j) {
        if (prices.get(Integer.valueOf(i)) == null || ((Integer) prices.get(Integer.valueOf(i))).intValue() == 0) {
            return 0;
        }
        return Math.round((((Integer) prices.get(Integer.valueOf(i))).intValue() / 60.0f) * j);
    }
}
