/*
 * Exercises the history and favourites lists of FdParamsDb. Entries are kept newest first, and a
 * repeated stop moves to the front instead of being added again. History is capped at 50 entries
 * and favourites at 6, with the oldest dropped. A second FdParamsDb built on the same app must
 * read back what the first stored, and an FdParam must survive conversion to JSON and back.
 */
package cz.welnorex.jizdnirady.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;

/**
 * Search history and favourites of the departures database: order, limits and the stored file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class ParamsDbTest {

	private CommonApplication app;

	@Before
	public void setUp() {
		app = CommonApplication.getInstance();
	}

	/**
	 * Builds a departures search that differs between calls only by stop name and time stamp; all
	 * other arguments are fixed.
	 */
	private static FdParamsDb.FdParam stop(String name, long timeStamp) {
		return new FdParamsDb.FdParam("ABC", 1, new CrwsPlaces.CrwsTimetableObjectInfo(name), timeStamp, 7L, "",
				new time.DateTime(2024, 5, 6, 7, 8), false, null, new int[]{0, 0}, -1);
	}

	private static String name(ParamsDbItem item) {
		// Reads the stop name back out of a list entry; entries here are always FdParam.
		return ((FdParamsDb.FdParam) item).from.getItem().getName();
	}

	@Test
	public void historyPutsTheNewestFirstDropsRepeatsAndKeepsFifty() {
		FdParamsDb db = new FdParamsDb(app);
		// 52 additions with rising time stamps against a cap of 50: Stop 0 and Stop 1 fall off the
		// end, leaving Stop 51 first and Stop 2 last.
		for (int i = 0; i < 52; i++) {
			db.addToHistory(stop("Stop " + i, 1000 + i));
		}
		assertEquals(50, db.getHistory().size());
		assertEquals("Stop 51", name(db.getHistory().get(0)));
		assertEquals("Stop 2", name(db.getHistory().get(49)));

		// A search again from a stop in the history moves it to the front instead of adding it twice.
		db.addToHistory(stop("Stop 30", 5000));
		assertEquals(50, db.getHistory().size());
		assertEquals("Stop 30", name(db.getHistory().get(0)));
		assertEquals(1, db.getHistory().stream().filter(p -> name(p).equals("Stop 30")).count());
	}

	@Test
	public void favouritesPutTheNewFirstWithoutResultsAndKeepSix() {
		FdParamsDb db = new FdParamsDb(app);
		// Seven favourites against a cap of six: Fav 0, the oldest, is dropped, so isFavorite no
		// longer finds it, even under another time stamp.
		for (int i = 0; i < 7; i++) {
			db.addFavorite(stop("Fav " + i, 1000 + i));
		}
		assertEquals(6, db.getFavorites().size());
		assertEquals("Fav 6", name(db.getFavorites().get(0)));
		assertFalse(db.isFavorite(stop("Fav 0", 1)));

		// Re-adding Fav 3 moves it to the front and shifts Fav 6 to second, while the count stays
		// at six.
		db.addFavorite(stop("Fav 3", 9000));
		assertEquals(6, db.getFavorites().size());
		assertEquals("Fav 3", name(db.getFavorites().get(0)));
		assertEquals("Fav 6", name(db.getFavorites().get(1)));
	}

	@Test
	public void aFavouriteSurvivesReopeningTheDatabase() {
		FdParamsDb db = new FdParamsDb(app);
		db.addFavorite(stop("Hlavni nadrazi", 1234));
		db.addToHistory(stop("Florenc", 1235));

		// Built after the first instance wrote its lists, so it can see them only through stored
		// data.
		FdParamsDb reopened = new FdParamsDb(app);
		assertEquals(1, reopened.getFavorites().size());
		assertEquals("Hlavni nadrazi", name(reopened.getFavorites().get(0)));
		assertEquals(1234, reopened.getFavorites().get(0).getTimeStamp());
		// isFavorite matches the stop even though the time stamp given differs from the stored
		// one.
		assertTrue(reopened.isFavorite(stop("Hlavni nadrazi", 1)));
		assertEquals("Florenc", name(reopened.getHistory().get(0)));
	}

	@Test
	public void theShortcutJsonFormKeepsTheSearch() throws Exception {
		FdParamsDb.FdParam param = stop("Andel", 1);
		// The JSON string form is parsed back, and the stop match, the search time and the station
		// key must all agree with the original.
		FdParamsDb.FdParam back = new FdParamsDb.FdParam(new JSONObject(param.createJSON().toString()));
		assertTrue(back.matches(param));
		assertEquals(param.getSearchTime().getMillis(), back.getSearchTime().getMillis());
		assertEquals(param.getStationKey(), back.getStationKey());
	}
}
