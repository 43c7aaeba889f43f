/*
 * Holds the tickets of a customer's ticket history, each parsed as an
 * EswsBasket$EswsBasketTicketsInfo from the "tickets" JSON array. The JSON constructor fills a
 * plain array and hands it to i_2.h. Parcel saving writes the list, and the ParcelReader
 * constructor reads it back with the ticket creator.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Arrays;

import json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parcel.ApiCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

import t5.i_2;

public class EswsCustomer$EswsGetTicketHistoryInfo extends ApiBase$ApiParcelable {
    private final i_2 tickets;
    public static final ApiCreator CREATOR;

    public EswsCustomer$EswsGetTicketHistoryInfo(JSONObject json) throws JSONException {
        r0.Checks.checkNonnegative(4, "initialCapacity");
        // Starts with room for four tickets, the capacity checked just above.
        Object[] ticketsArray = new Object[4];
        JSONArray ticketsJson = JsonHelper.getArray("tickets", json);
        int count = 0;

        // Collects the tickets into a growing array that backs the immutable list
        for(int i = 0; i < ticketsJson.length(); ++i) {
            EswsBasket$EswsBasketTicketsInfo ticket = new EswsBasket$EswsBasketTicketsInfo(ticketsJson.getJSONObject(i));
            int newCount = count + 1;
            // For the fifth ticket, newCount is 5 and the length is 4, so the array is copied to
            // the length t5.b.c returns before the ticket is stored.
            if (ticketsArray.length < newCount) {
                ticketsArray = Arrays.copyOf(ticketsArray, t5.b.c(ticketsArray.length, newCount));
            }
            ticketsArray[count] = ticket;
            count = newCount;
        }

        // The count goes with the array because the slots past it were never filled; an empty JSON
        // array gives count 0.
        this.tickets = i_2.h(count, ticketsArray);
    }

    public i_2 getTickets() {
        return this.tickets;
    }

    @Override
    public void save(ParcelWriter p, int flags) {
        p.write(this.tickets, flags);
    }

    public EswsCustomer$EswsGetTicketHistoryInfo(EswsCustomer$EswsGetTicketHistoryInfo info, EswsCustomer$EswsGetTicketHistoryInfo other) {
        this.tickets = info.tickets;
    }

    public EswsCustomer$EswsGetTicketHistoryInfo(ParcelReader p) {
        this.tickets = p.readImmutableList(EswsBasket$EswsBasketTicketsInfo.CREATOR);
    }

    static {
        CREATOR = new EswsCreatorFactory(12);
    }
}
