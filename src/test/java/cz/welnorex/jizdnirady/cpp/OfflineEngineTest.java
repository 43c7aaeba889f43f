/*
 * Runs the offline engine on its data file under Robolectric, with a CppEngineProvider that hands
 * back the test's engine, the application context and the language cs. Suggestion and SMS-ticket
 * queries are built as param objects and evaluated with createResultUncached against that
 * provider, while timetable outlines and parcelling are checked on the engine's data file. The
 * last test writes data into the engine's temp path and calls finishDownload, which must refuse a
 * file whose CRC line no longer matches and install one whose CRC was recomputed.
 */
package cz.welnorex.jizdnirady.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Parcel;

import cz.welnorex.jizdnirady.lib.location.LocPoint;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import cz.welnorex.jizdnirady.lib.task.Tasks;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The offline engine on the shipped data file (assets/ac/jrcz.ac), through the cpp params.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineEngineTest {
    private static final LocPoint OLOMOUC = new LocPoint(49590000, 17260000);
    private static final LocPoint BRNO_STATION = new LocPoint(49190600, 16612700);
    /** Inside the bounding box of timetable BRNO but outside its outline. */
    private static final LocPoint BRNO_BOX_CORNER = new LocPoint(49110000, 16460000);

    private static final TaskInterfaces.ITask TASK = Tasks.task();

    private CppEngine engine;
    private CppEngineProvider host;

    @Before
    public void setUp() {
        // getCppEngine reads the engine field when called, so it returns the engine assigned just
        // below, even though the provider is built before it.
        host = new CppEngineProvider() {
            @Override
            public CppEngine getCppEngine() {
                return engine;
            }

            @Override
            public Context getAndroidContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public String getLanguage() {
                return "cs";
            }
        };
        engine = new CppEngine(host, true);
    }

    /**
     * Builds a suggestion query for the timetable id, mask, location and count, asserts the result
     * is valid and returns the suggestion names in result order.
     */
    private List<String> suggest(String ttId, String mask, LocPoint loc, int maxCount) throws Exception {
        CppAcAlgClasses.CppAcGetSuggestionsResult result = (CppAcAlgClasses.CppAcGetSuggestionsResult)
                new CppAcAlgClasses.CppAcGetSuggestionsParam(new CppAcAlgClasses.CppAcAlgId(ttId), mask, 0, loc, maxCount, "", "", 0)
                        .createResultUncached(host, TASK);
        assertTrue(result.isValidResult());
        List<String> names = new ArrayList<>();
        for (Object s : result.getSuggestions())
            names.add(((CppAcAlgClasses.CppAcSuggestion) s).getName());
        return names;
    }

    @Test
    public void suggestionsMatchWordPrefixesAndRankPriorityThenDistance() throws Exception {
        // With the Olomouc point the Olomouc station comes first among the three hl matches; CESKA
        // finding Česká shows matching ignores case and diacritics, and br nád matches names where
        // each word of the mask starts a word.
        assertEquals(Arrays.asList("Olomouc, hlavní nádraží", "Brno, Hlavní nádraží", "Praha, Hlavní nádraží"),
                suggest("ALL", "hl", OLOMOUC, 3));
        assertEquals(Arrays.asList("Brno, Česká"), suggest("ALL", "CESKA", null, 10));
        assertEquals(Arrays.asList("Brno, Hlavní nádraží", "Břeclav, nádraží"), suggest("ALL", "br nád", null, 10));
        // " " lists the most used objects
        assertEquals(Arrays.asList("Praha, Hlavní nádraží", "Praha"), suggest("ALL", " ", null, 2));
    }

    @Test
    public void emptyMaskWithLocationGivesNearbyStops() throws Exception {
        CppAcAlgClasses.CppAcGetSuggestionsResult result = (CppAcAlgClasses.CppAcGetSuggestionsResult)
                new CppAcAlgClasses.CppAcGetSuggestionsParam(new CppAcAlgClasses.CppAcAlgId("BRNO"), "", 2, BRNO_STATION, 3, "", "", 0)
                        .createResultUncached(host, TASK);
        List<String> names = new ArrayList<>();
        for (Object s : result.getSuggestions()) {
            names.add(((CppAcAlgClasses.CppAcSuggestion) s).getName());
            // Every suggestion of the located empty-mask query must be of type NEARBY_OBJ; the
            // same empty mask with no location must return nothing.
            assertEquals(CppAcAlgClasses.CppAcSuggestionType.NEARBY_OBJ, ((CppAcAlgClasses.CppAcSuggestion) s).getType());
        }
        assertEquals(Arrays.asList("Brno, Hlavní nádraží", "Brno, Zvonařka", "Brno, Malinovského náměstí"), names);
        assertTrue(suggest("BRNO", "", null, 3).isEmpty());
    }

    @Test
    public void outlineDecidesWhetherTimetableContainsPoint() {
        CppDataFileClasses.CppDataFile dataFile = engine.getDataFile();
        CppDataFileClasses.CppTtInfo brno = dataFile.getTtInfo("BRNO");
        // The corner lies inside BRNO's bounding box yet ttContainsLocPoint rejects it, so the
        // outline, not the box, decides; the station point passes both.
        assertTrue(brno.getLocBound().contains(BRNO_BOX_CORNER));
        assertFalse(dataFile.ttContainsLocPoint(brno, BRNO_BOX_CORNER));
        assertTrue(dataFile.ttContainsLocPoint(brno, BRNO_STATION));
        // Olomouc has no outline: its bounds decide
        assertTrue(dataFile.ttContainsLocPoint(dataFile.getTtInfo("OLOMOUC"), OLOMOUC));
    }

    @Test
    public void timetableInfoSurvivesParcel() {
        CppDataFileClasses.CppTtInfo brno = engine.getDataFile().getTtInfo("BRNO");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(brno, 0);
        // Resetting the data position to 0 makes the read start at the written object; the three
        // compared getters must survive the round trip.
        parcel.setDataPosition(0);
        CppDataFileClasses.CppTtInfo back = parcel.readParcelable(CppDataFileClasses.CppTtInfo.class.getClassLoader());
        parcel.recycle();
        assertEquals(brno.getTransferFromId(), back.getTransferFromId());
        assertEquals(brno.getURLName(), back.getURLName());
        assertEquals(brno.getHasPolygon(), back.getHasPolygon());
    }

    private List<String> smsTicketNames(String ttId, String lang) throws Exception {
        CppSMSTickets.CppGetTtSMSTicketsResult result = (CppSMSTickets.CppGetTtSMSTicketsResult)
                new CppSMSTickets.CppGetTtSMSTicketsParam(ttId, lang).createResultUncached(host, TASK);
        List<String> names = new ArrayList<>();
        // Each ticket becomes name, price and SMS number joined by spaces, which the assertions
        // compare as whole strings.
        for (CppSMSTickets.CppSMSTicket ticket : result.getSMSTickets())
            names.add(ticket.getName() + " " + ticket.getPrice() + " " + ticket.getSmsNumber());
        return names;
    }

    @Test
    public void smsTicketsFollowLanguage() throws Exception {
        assertEquals(Arrays.asList("Jízdenka na 20 minut 30 Kč 9000001", "Jízdenka na 75 minut 45 Kč 9000001"),
                smsTicketNames("BRNO", "cs"));
        // The de request gets the English names and CZK prices, and sk-SK for OLOMOUC gets the
        // Czech text.
        assertEquals(Arrays.asList("20-minute ticket 30 CZK 9000001", "75-minute ticket 45 CZK 9000001"),
                smsTicketNames("BRNO", "de"));
        assertEquals(Arrays.asList("Jízdenka na 40 minut 32 Kč 9000002"), smsTicketNames("OLOMOUC", "sk-SK"));
    }

    private static byte[] withCrc(String text) {
        // Drops everything from the last CRC marker on, computes CRC32 over the UTF-8 body and
        // appends a new line of CRC plus eight lowercase hex digits, e.g. 0x1a2b gives CRC
        // 00001a2b.
        byte[] body = text.substring(0, text.lastIndexOf("CRC ")).getBytes(StandardCharsets.UTF_8);
        CRC32 crc = new CRC32();
        crc.update(body);
        return (new String(body, StandardCharsets.UTF_8) + String.format("CRC %08x\n", crc.getValue())).getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void updateRejectsCorruptFileAndReopensValidOne() throws Exception {
        File acFile = new File(engine.getDataFile().getFileName());
        String text = new String(Files.readAllBytes(acFile.toPath()), StandardCharsets.UTF_8);
        byte[] oldHash = engine.getDataFile().getHash().getBytes();

        // Renaming BRNO20 to BRNO99 changes the body but keeps the old CRC line, so finishDownload
        // must throw ERR_MOVE_AC_TEMP_CRC and the open file's hash must stay the old one.
        Files.write(new File(engine.getTempPath()).toPath(), text.replace("BRNO20", "BRNO99").getBytes(StandardCharsets.UTF_8));
        try {
            engine.finishDownload(engine.getTempPath());
            fail("corrupt file accepted");
        } catch (TaskErrors.TaskException e) {
            assertEquals(CppCommon.CppError.ERR_MOVE_AC_TEMP_CRC, e.getTaskError());
        }
        assertArrayEquals(oldHash, engine.getDataFile().getHash().getBytes());

        // The version line is raised and the CRC recomputed by withCrc, so this file is accepted;
        // its hash must equal the MD5 of the written bytes, and the version in millis is the
        // VERSION value times 1000, 1766000000 giving 1766000000000.
        byte[] update = withCrc(text.replace("VERSION 1765843200", "VERSION 1766000000"));
        Files.write(new File(engine.getTempPath()).toPath(), update);
        engine.finishDownload(engine.getTempPath());
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(update), engine.getDataFile().getHash().getBytes());
        assertEquals(1766000000000L, engine.getDataFile().getVersion().getMillis());
    }
}
