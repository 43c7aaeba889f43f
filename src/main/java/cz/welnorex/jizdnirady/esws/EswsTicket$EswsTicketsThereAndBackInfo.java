/*
 * Describes one direction of a journey: a from place, a to place and a list of trains. It is
 * parsed from JSON, copied from another instance, or restored from a parcel. save and the
 * ParcelReader constructor use the same field order: from, to, trains.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.ParcelCreator;
import core.ParcelReader;
import core.ParcelWriter;
import json.JsonHelper;
import t5.i_2;

public class EswsTicket$EswsTicketsThereAndBackInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new CreatorFactory(18);
    private final String from;
    private final String to;
    private final i_2 trains;

    public EswsTicket$EswsTicketsThereAndBackInfo(JSONObject jObject) throws JSONException {
        from = JsonHelper.getString("from", jObject);
        to = JsonHelper.getString("to", jObject);
        {
            r0.Checks.checkNonnegative(4, "initialCapacity");
            // Trains are gathered in a four-slot buffer that grows through t5.b.c when full, then
            // handed to i_2.h with the filled count. Each entry is parsed as a refund ticket train
            // entry, and a non-object entry throws JSONException.
            Object[] tmp = new Object[4];
            JSONArray trainsArr = JsonHelper.getJSONArray("trains", jObject);
            int count = 0;
            for(int i = 0; i < trainsArr.length(); i++) {
                EswsTicket$EswsRefundTicketTrainsInfo train = new EswsTicket$EswsRefundTicketTrainsInfo(trainsArr.getJSONObject(i));
                int newCount = count + 1;
                if(tmp.length < newCount) {
                    tmp = Arrays.copyOf(tmp, t5.b.c(tmp.length, newCount));
                }
                tmp[count] = train;
                count = newCount;
            }
            trains = i_2.h(count, tmp);
        }
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public i_2 getTrains() {
        return trains;
    }

    @Override
    public void save(ParcelWriter dest, int flags) {
        dest.write(from);
        dest.write(to);
        dest.write(trains, flags);
    }

    /**
     * The copy shares the source's trains object instead of copying it; the second argument is
     * unused.
     */
    public EswsTicket$EswsTicketsThereAndBackInfo(EswsTicket$EswsTicketsThereAndBackInfo source,
            EswsTicket$EswsTicketsThereAndBackInfo ignored) {
        from = source.from;
        to = source.to;
        trains = source.trains;
    }

    public EswsTicket$EswsTicketsThereAndBackInfo(ParcelReader src) {
        from = src.readString();
        to = src.readString();
        // Trains are restored with the refund train class's CREATOR, which matches the type parsed
        // from JSON.
        trains = src.readImmutableList(EswsTicket$EswsRefundTicketTrainsInfo.CREATOR);
    }
}
