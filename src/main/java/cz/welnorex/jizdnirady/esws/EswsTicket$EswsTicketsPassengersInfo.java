/*
 * Holds one passenger of a ticket: a number, a name and a phone. It is built from JSON, copied
 * from another instance, or read back from a parcel in the same order save writes it.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONObject;

import core.ParcelCreator;
import core.ParcelReader;
import core.ParcelWriter;
import json.JsonHelper;

public class EswsTicket$EswsTicketsPassengersInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new CreatorFactory(17);
    private final int passenger;
    private final String name;
    private final String phone;

    public EswsTicket$EswsTicketsPassengersInfo(JSONObject jObject) {
        // optInt yields 0 when the key is missing or not numeric, so a passenger without a number
        // reads as 0 instead of failing.
        passenger = jObject.optInt("passenger");
        name = JsonHelper.getString("name", jObject);
        phone = JsonHelper.getString("phone", jObject);
    }

    public String getName() {
        return name;
    }

    public int getPassenger() {
        return passenger;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public void save(ParcelWriter dest, int flags) {
        dest.write(passenger);
        dest.write(name);
        dest.write(phone);
    }

    /**
     * Copies all three fields from source; the second argument is never read.
     */
    public EswsTicket$EswsTicketsPassengersInfo(EswsTicket$EswsTicketsPassengersInfo source,
            EswsTicket$EswsTicketsPassengersInfo ignored) {
        passenger = source.passenger;
        name = source.name;
        phone = source.phone;
    }

    public EswsTicket$EswsTicketsPassengersInfo(ParcelReader src) {
        passenger = src.readInt();
        name = src.readString();
        phone = src.readString();
    }
}
