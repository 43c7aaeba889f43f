/*
 * Holds one newly issued ticket read from a JSON response: its id, code, provider and class, a
 * price, an ids object, and three lists of outbound legs, return legs and passengers. Instances
 * come either from the JSONObject constructor, which hands each nested object to that type's own
 * JSON constructor, or from the ParcelReader constructor, which rebuilds what save wrote. save and
 * the reader constructor must keep the same field order, because values are read back by position.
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

public class EswsTicket$EswsTicketsNewTicketInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new CreatorFactory(16);
    private final String ticketId;
    private final String code;
    private final String provider;
    private final i_2 there;
    private final i_2 back;
    private final String classNewTicket;
    private final EswsBasket$EswsBasketOffersPricesInfo price;
    private final i_2 passengers;
    private final EswsTicket$EswsIdsInfo idsInfo;

    /**
     * The three lists are parsed with the same grow-as-needed pattern. A JSONException from any
     * nested element, such as an array entry that is not an object, aborts construction.
     */
    public EswsTicket$EswsTicketsNewTicketInfo(JSONObject jObject) throws JSONException {
        ticketId = JsonHelper.getString("ticketId", jObject);
        code = JsonHelper.getString("code", jObject);
        provider = JsonHelper.getString("provider", jObject);
        {
            r0.Checks.checkNonnegative(4, "initialCapacity");
            // The buffer starts with four slots. When a fifth leg arrives, count+1 is 5, which
            // exceeds the length of 4, so the buffer is copied to the size t5.b.c returns for (4,
            // 5). Later legs reuse that space until it fills again.
            Object[] tmp = new Object[4];
            JSONArray thereArr = JsonHelper.getJSONArray("there", jObject);
            int count = 0;
            for(int i = 0; i < thereArr.length(); i++) {
                EswsTicket$EswsTicketsThereAndBackInfo th = new EswsTicket$EswsTicketsThereAndBackInfo(thereArr.getJSONObject(i));
                int newCount = count + 1;
                if(tmp.length < newCount) {
                    tmp = Arrays.copyOf(tmp, t5.b.c(tmp.length, newCount));
                }
                tmp[count] = th;
                count = newCount;
            }
            // Slots from count onward are still null, and i_2.h receives count together with the
            // array.
            there = i_2.h(count, tmp);
        }
        {
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] tmp = new Object[4];
            // Return legs use the same element type and parsing as outbound legs. An empty array
            // leaves count at 0, and tmp is passed on unused.
            JSONArray backArr = JsonHelper.getJSONArray("back", jObject);
            int count = 0;
            for(int i = 0; i < backArr.length(); i++) {
                EswsTicket$EswsTicketsThereAndBackInfo th = new EswsTicket$EswsTicketsThereAndBackInfo(backArr.getJSONObject(i));
                int newCount = count + 1;
                if(tmp.length < newCount) {
                    tmp = Arrays.copyOf(tmp, t5.b.c(tmp.length, newCount));
                }
                tmp[count] = th;
                count = newCount;
            }
            back = i_2.h(count, tmp);
        }
        classNewTicket = JsonHelper.getString("class", jObject);
        price = new EswsBasket$EswsBasketOffersPricesInfo(JsonHelper.getJSONObject("price", jObject));
        {
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] tmp = new Object[4];
            // Passengers follow the same pattern but build passenger entries, whose number
            // defaults to 0 when absent.
            JSONArray passengersArr = JsonHelper.getJSONArray("passengers", jObject);
            int count = 0;
            for(int i = 0; i < passengersArr.length(); i++) {
                EswsTicket$EswsTicketsPassengersInfo passenger = new EswsTicket$EswsTicketsPassengersInfo(passengersArr.getJSONObject(i));
                int newCount = count + 1;
                if(tmp.length < newCount) {
                    tmp = Arrays.copyOf(tmp, t5.b.c(tmp.length, newCount));
                }
                tmp[count] = passenger;
                count = newCount;
            }
            passengers = i_2.h(count, tmp);
        }
        idsInfo = new EswsTicket$EswsIdsInfo(JsonHelper.getJSONObject("idsInfo", jObject));
    }

    public i_2 getBack() {
        return back;
    }

    public String getClassNewTicket() {
        return classNewTicket;
    }

    public String getCode() {
        return code;
    }

    public EswsTicket$EswsIdsInfo getIdsInfo() {
        return idsInfo;
    }

    public i_2 getPassengers() {
        return passengers;
    }

    public EswsBasket$EswsBasketOffersPricesInfo getPrice() {
        return price;
    }

    public String getProvider() {
        return provider;
    }

    public i_2 getThere() {
        return there;
    }

    public String getTicketId() {
        return ticketId;
    }

    @Override
    public void save(ParcelWriter dest, int flags) {
        dest.write(ticketId);
        dest.write(code);
        dest.write(provider);
        dest.write(there, flags);
        dest.write(back, flags);
        dest.write(classNewTicket);
        dest.write(price, flags);
        dest.write(passengers, flags);
        dest.write(idsInfo, flags);
    }

    /**
     * Outbound and return legs are both restored with the leg creator, and passengers with the
     * passenger creator.
     */
    public EswsTicket$EswsTicketsNewTicketInfo(ParcelReader src) {
        ticketId = src.readString();
        code = src.readString();
        provider = src.readString();
        there = src.readImmutableList(EswsTicket$EswsTicketsThereAndBackInfo.CREATOR);
        back = src.readImmutableList(EswsTicket$EswsTicketsThereAndBackInfo.CREATOR);
        classNewTicket = src.readString();
        // readObject's result is cast, so a stream holding another type at this position fails
        // with ClassCastException.
        price = (EswsBasket$EswsBasketOffersPricesInfo) src.readObject(EswsBasket$EswsBasketOffersPricesInfo.CREATOR);
        passengers = src.readImmutableList(EswsTicket$EswsTicketsPassengersInfo.CREATOR);
        idsInfo = (EswsTicket$EswsIdsInfo) src.readObject(EswsTicket$EswsIdsInfo.CREATOR);
    }
}
