/*
 * Holds one train leg of a refund: stop names, departure and arrival times, train and vehicle
 * identifiers, integer lists of places and passengers, a carrier and a stand. The JSON constructor
 * reads strings and times directly, then collects the two integer arrays into growing Object
 * arrays before handing each to i_2.h. The parcel constructor and save keep the same field order,
 * and a further constructor copies every field from another instance.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import t5.i_2;

public class EswsTicket$EswsRefundTicketTrainsInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(5);
    private final String from;
    private final String to;
    private final tb.c fromTime;
    private final tb.c toTime;
    private final String type;
    private final String num1;
    private final String num2;
    private final String vehicleNum;
    private final i_2 places;
    private final i_2 passengers;
    private final String carrier;
    private final String stand;

    public EswsTicket$EswsRefundTicketTrainsInfo(JSONObject json) throws JSONException {
        this.from = JsonHelper.getString("from", json);
        this.to = JsonHelper.getString("to", json);
        // Both times arrive as strings and are turned into tb.c values by CrwsDateFormatter.parse.
        // In the parcel they are stored with write and read back with readDateTime.
        this.fromTime = CrwsDateFormatter.parse(JsonHelper.getString("fromTime", json));
        this.toTime = CrwsDateFormatter.parse(JsonHelper.getString("toTime", json));
        this.type = JsonHelper.getString("type", json);
        this.num1 = JsonHelper.getString("num1", json);
        this.num2 = JsonHelper.getString("num2", json);
        this.vehicleNum = JsonHelper.getString("vehicleNum", json);
        // The check is made on the constant 4, which also sizes the array on the next line.
        r0.Checks.checkNonnegative(4, "initialCapacity");
        Object[] placesElements = new Object[4];
        JSONArray jPlaces = JsonHelper.getJsonArray("places", json);
        int placesSize = 0;

        // grow the element array as needed while collecting the values
        for(int i = 0; i < jPlaces.length(); ++i) {
            // getInt throws a JSONException for an entry it cannot read as an int, and that ends
            // construction.
            Integer place = Integer.valueOf(jPlaces.getInt(i));
            int newSize = placesSize + 1;
            // A copy happens only when the array is full. With the starting four slots, places one
            // to four go straight in, and the fifth forces Arrays.copyOf to the length that t5.b.c
            // gives for the old length 4 and the needed size 5.
            if(placesElements.length < newSize) {
                placesElements = Arrays.copyOf(placesElements, t5.b.c(placesElements.length, newSize));
            }
            placesElements[placesSize] = place;
            placesSize = newSize;
        }

        // The count of filled slots is passed along with the array, because the array may have
        // unused slots past that count.
        this.places = i_2.h(placesSize, placesElements);
        r0.Checks.checkNonnegative(4, "initialCapacity");
        // Passengers are collected the same way as places, into a separate array with its own
        // count.
        Object[] passengersElements = new Object[4];
        JSONArray jPassengers = JsonHelper.getJsonArray("passengers", json);
        int passengersSize = 0;

        for(int i = 0; i < jPassengers.length(); ++i) {
            Integer passenger = Integer.valueOf(jPassengers.getInt(i));
            int newSize = passengersSize + 1;
            if(passengersElements.length < newSize) {
                passengersElements = Arrays.copyOf(passengersElements, t5.b.c(passengersElements.length, newSize));
            }
            passengersElements[passengersSize] = passenger;
            passengersSize = newSize;
        }

        this.passengers = i_2.h(passengersSize, passengersElements);
        this.carrier = JsonHelper.getString("carrier", json);
        this.stand = JsonHelper.getString("stand", json);
    }

    public String getCarrier() {
        return this.carrier;
    }

    public String getFrom() {
        return this.from;
    }

    public tb.c getFromTime() {
        return this.fromTime;
    }

    public String getNum1() {
        return this.num1;
    }

    public String getNum2() {
        return this.num2;
    }

    public i_2 getPassengers() {
        return this.passengers;
    }

    public i_2 getPlaces() {
        return this.places;
    }

    public String getStand() {
        return this.stand;
    }

    public String getTo() {
        return this.to;
    }

    public tb.c getToTime() {
        return this.toTime;
    }

    public String getType() {
        return this.type;
    }

    public String getVehicleNum() {
        return this.vehicleNum;
    }

    @Override
    public void save(ParcelWriter pw, int flags) {
        pw.write(this.from);
        pw.write(this.to);
        pw.write(this.fromTime);
        pw.write(this.toTime);
        pw.write(this.type);
        pw.write(this.num1);
        pw.write(this.num2);
        pw.write(this.vehicleNum);
        pw.writeIntegers(this.places);
        pw.writeIntegers(this.passengers);
        pw.write(this.carrier);
        pw.write(this.stand);
    }

    /**
     * Every field is taken from temp by reference, so the new instance shares its time and list
     * objects with temp.
     */
    public EswsTicket$EswsRefundTicketTrainsInfo(EswsTicket$EswsRefundTicketTrainsInfo temp, EswsTicket$EswsRefundTicketTrainsInfo temp2) {
        this.from = temp.from;
        this.to = temp.to;
        this.fromTime = temp.fromTime;
        this.toTime = temp.toTime;
        this.type = temp.type;
        this.num1 = temp.num1;
        this.num2 = temp.num2;
        this.vehicleNum = temp.vehicleNum;
        this.places = temp.places;
        this.passengers = temp.passengers;
        this.carrier = temp.carrier;
        this.stand = temp.stand;
    }

    public EswsTicket$EswsRefundTicketTrainsInfo(ParcelReader pr) {
        this.from = pr.readString();
        this.to = pr.readString();
        this.fromTime = pr.readDateTime();
        this.toTime = pr.readDateTime();
        this.type = pr.readString();
        this.num1 = pr.readString();
        this.num2 = pr.readString();
        this.vehicleNum = pr.readString();
        this.places = pr.readIntegers();
        this.passengers = pr.readIntegers();
        this.carrier = pr.readString();
        this.stand = pr.readString();
    }
}
