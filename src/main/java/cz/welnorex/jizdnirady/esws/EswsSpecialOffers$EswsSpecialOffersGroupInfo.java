package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import a.JsonHelper;
import t5.ImmutableList;
import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

/**
 * Named group of tickets within a region.
 */
public class EswsSpecialOffers$EswsSpecialOffersGroupInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(14);
    private final String name;
    private final ImmutableList regionalTickets;

    public EswsSpecialOffers$EswsSpecialOffersGroupInfo(JSONObject json) throws JSONException {
        this.name = JsonHelper.readString("name", json);
        // The JSON key is "standaloneTickets", while the field and getter are called
        // regionalTickets; both refer to the same list.
        JSONArray array = JsonHelper.readJsonArray("standaloneTickets", json);
        r0.i_2.e(4, "initialCapacity");
        // Initial capacity is 4. For example, a group of 6 tickets first grows the array when the
        // fifth ticket is added.
        Object[] elements = new Object[4];
        int size = 0;
        for (int index = 0; index < array.length(); index++) {
            EswsSpecialOffers$EswsStandaloneTicketInfo ticket = new EswsSpecialOffers$EswsStandaloneTicketInfo(array.getJSONObject(index));
            int newSize = size + 1;
            // grow the backing array when it is full
            if (elements.length < newSize) {
                elements = Arrays.copyOf(elements, t5.b.c(elements.length, newSize));
            }
            elements[size] = ticket;
            size = newSize;
        }
        this.regionalTickets = ImmutableList.h(size, elements);
    }

    public String getName() {
        return this.name;
    }

    public ImmutableList getRegionalTickets() {
        return this.regionalTickets;
    }

    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        // Writes name, then tickets; the reader constructor reads them in the same order.
        parcelWriter.write(this.name);
        parcelWriter.write(this.regionalTickets, flags);
    }

    public EswsSpecialOffers$EswsSpecialOffersGroupInfo(ParcelReader parcelReader) {
        this.name = parcelReader.readString();
        this.regionalTickets = parcelReader.readImmutableList(EswsSpecialOffers$EswsStandaloneTicketInfo.CREATOR);
    }
}
