/*
 * Round-trips real data objects through Android Parcels and ApiDataSerializer bytes, and compares
 * their JSON form before and after. A shared helper builds one connection, so the round-trip,
 * legacy-layout and alternative-train tests all start from the same two trains. The legacy test
 * writes fields by hand and reads them back with a reader told to expect version 2.
 */
package cz.welnorex.jizdnirady.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Collections;

import apidata.ApiDataSerializer;
import collect.ImmutableList;
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionInfo;
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionTrainAlternativesInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsSetTrainPlacesParam;

/**
 * A connection with its trains survives an Android Parcel and the app's byte storage, and bytes
 * written by an older layout of the class are still read. A seat request of a running task
 * survives the Parcel that keeps it over a screen's restart, as does a train's chosen alternative. The time zone provider gives each date the
 * offset of its own season.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiDataIOTest {

    /**
     * Both trains use the same two-station route from stop 0 to stop 1. The connection also
     * carries link distances 7 and 9 and one start coordinate, so any field a round trip drops
     * changes the compared JSON.
     */
    private static CrwsConnectionInfo connection() throws Exception {
        String route = "\"route\":[{\"station\":{\"station\":1,\"name\":\"Praha hl.n.\",\"key\":11},\"depTime\":\"08:05\"},"
                + "{\"station\":{\"station\":2,\"name\":\"Kolin\",\"key\":12},\"arrTime\":\"08:49\",\"depTime\":\"08:51\"}]";
        String train1 = "{\"from\":0,\"to\":1,\"dateTime1\":\"2024-03-05T08:05:00\",\"dateTime2\":\"2024-03-05T08:49:00\","
                + "\"distance\":\"62 km\",\"delay\":3,\"trainData\":{\"info\":{\"num1\":\"R 661\",\"type\":\"R\",\"id\":661},"
                + route + "}}";
        // The second train differs only in its name and times, 09:00 to 09:30 instead of 08:05 to
        // 08:49, so swapping the two trains would also show up in the JSON.
        String train2 = train1.replace("R 661", "Os 5011").replace("08:05:00", "09:00:00").replace("08:49:00", "09:30:00");
        return new CrwsConnectionInfo(new JSONObject("{\"combId\":\"ABCD\",\"id\":4,\"distance\":\"90 km\","
                + "\"timeLength\":\"1:25\",\"price\":\"150 CZK\",\"remarks\":{},\"trains\":[" + train1 + "," + train2 + "],"
                + "\"priceOffer\":{\"priceHandle\":\"h1\",\"parts\":[],\"partsBack\":[],\"alternativeOffer\":[]},"
                + "\"linkDistStart\":7,\"linkDistEnd\":9,\"moveCoorXStart\":[50.08],\"moveCoorYStart\":[14.43]}"), false);
    }

    @Test
    public void connectionRoundTripsThroughParcelAndBytes() throws Exception {
        CrwsConnectionInfo sent = connection();
        // Taken once before any round trip, so the Parcel copy and the byte copy are both checked
        // against the same string.
        String expected = sent.createJSON().toString();

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(sent, 0);
        // Rewinds to the start of the written data; without this the read would begin at the end
        // of what was written.
        parcel.setDataPosition(0);
        CrwsConnectionInfo fromParcel = parcel.readParcelable(CrwsConnectionInfo.class.getClassLoader());
        parcel.recycle();
        assertEquals(expected, fromParcel.createJSON().toString());
        assertEquals(2, fromParcel.getTrains().size());
        assertEquals(sent.getArrDateTime().getMillis(), fromParcel.getArrDateTime().getMillis());

        // The bytes are read back with readParcelableWithName. The start coordinate list, [50.08]
        // in the JSON, must come back as a one-element list.
        byte[] bytes = ApiDataSerializer.saveToByteArray(sent, true);
        CrwsConnectionInfo fromBytes = ApiDataSerializer.loadFromByteArray(bytes).readParcelableWithName();
        assertEquals(expected, fromBytes.createJSON().toString());
        assertEquals(Collections.singletonList(50.08), fromBytes.getMoveCoorXStart());
    }

    @Test
    public void bytesOfAnOlderClassVersionAreRead() throws Exception {
        CrwsConnectionInfo c = connection();
        // Class version 2 of CrwsConnectionInfo ended with the price offer.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ApiDataIO.ApiDataOutputStreamWrp w = new ApiDataIO.ApiDataOutputStreamWrp(new DataOutputStream(bos), 20);
        // The fields go out in the order the version 2 reader expects, so reordering or adding one
        // shifts every later byte. The reader below is built with the same 20 as this writer.
        w.write(c.getCombId());
        w.write(c.getId());
        w.write(c.getDistance());
        w.write(c.getTimeLength());
        w.write(c.getPrice());
        w.write(c.getPrices(), 0);
        w.write(c.getRemarks(), 0);
        w.write(c.getTrains(), 0);
        w.writeWithNames(c.getRestrictions(), 0);
        w.write(c.getLegends(), 0);
        w.write(c.getBuyTicketType());
        w.writeOpt(c.getPriceOffer(), 0);

        ByteArrayInputStream in = new ByteArrayInputStream(bos.toByteArray());
        // The map pairs CrwsConnectionInfo's class name with LEGACY_VERSION_2, so the reader
        // parses these bytes with that older layout.
        ApiDataIO.ApiDataInputStreamWrp r = new ApiDataIO.ApiDataInputStreamWrp(new DataInputStream(in), 20,
                Collections.singletonMap(CrwsConnectionInfo.class.getName(), CrwsConnectionInfo.LEGACY_VERSION_2));
        CrwsConnectionInfo old = r.readObject(CrwsConnectionInfo.CREATOR);

        // No bytes left means the old layout consumed exactly what was written.
        assertEquals(0, in.available());
        assertEquals("ABCD", old.getCombId());
        assertEquals(2, old.getTrains().size());
        assertEquals(c.getTrains().get(1).createJSON().toString(), old.getTrains().get(1).createJSON().toString());
        assertNotNull(old.getPriceOffer());
        // Fields absent from version 2 come back empty. The link distance is 0 although the source
        // had 7, and the coordinates are empty although the source had one.
        assertEquals(0, old.getLinkDistStart());
        assertTrue(old.getMoveCoorXStart().isEmpty());
    }

    @Test
    public void aSeatRequestRoundTripsThroughParcel() {
        EswsSetTrainPlacesParam sent = new EswsSetTrainPlacesParam("basket-7", "price-3", 1, false, "2", "263",
                ImmutableList.of(41, 42), ImmutableList.of(0, 1), 0);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(sent, 0);
        parcel.setDataPosition(0);
        EswsSetTrainPlacesParam back = parcel.readParcelable(EswsSetTrainPlacesParam.class.getClassLoader());
        parcel.recycle();
        // Compared with equals, so the check is only as strict as EswsSetTrainPlacesParam's
        // equality.
        assertEquals(sent, back);
    }

    @Test
    public void aProvidedZoneHasTheOffsetOfEachDatesSeason() {
        time.Zone prague = new FastDateTimeZoneProvider().getZone("Europe/Prague");
        // Europe/Prague is one hour ahead of UTC in January (3600000 ms) and two hours ahead in
        // July under summer time (7200000 ms).
        assertEquals(3600000, prague.getOffset(java.time.Instant.parse("2024-01-15T12:00:00Z").toEpochMilli()));
        assertEquals(7200000, prague.getOffset(java.time.Instant.parse("2024-07-15T12:00:00Z").toEpochMilli()));
    }

    @Test
    public void aChosenAlternativeTrainSurvivesParcel() throws Exception {
        CrwsConnectionInfo c = connection();
        CrwsConnectionTrainAlternativesInfo sent = new CrwsConnectionTrainAlternativesInfo(c.getTrains().get(0),
                ImmutableList.of(c.getTrains().get(1)), ImmutableList.of());
        // Index 1 picks the alternative, the second train. The check below expects getCurrentTrain
        // to return that train after the Parcel.
        sent.setSelectedTrainIndex(1);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(sent, 0);
        parcel.setDataPosition(0);
        CrwsConnectionTrainAlternativesInfo back = parcel.readParcelable(CrwsConnectionTrainAlternativesInfo.class.getClassLoader());
        parcel.recycle();
        assertEquals(1, back.getSelectedTrainIndex());
        assertEquals(c.getTrains().get(1).createJSON().toString(), back.getCurrentTrain().createJSON().toString());
    }
}
