/*
 * Saves the CRWS and ESWS server URLs through CommonDb, then reads them back from the static
 * getters on the request param classes. A restart is simulated by clearing those statics and
 * constructing a new CommonDb, which must load and apply the saved values again. Saving an empty
 * URL over a set one must not replace the one in use.
 */
package cz.welnorex.jizdnirady.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cz.welnorex.jizdnirady.common.CommonApplication;
import cz.welnorex.jizdnirady.common.CustomApplication;
import cz.welnorex.jizdnirady.crws.CrwsBase;
import cz.welnorex.jizdnirady.esws.EswsBase;

/**
 * The server URLs set in the service menu reach the timetable (CRWS) and shop (ESWS) requests, and
 * come back when the app starts again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class CommonDbServerUrlTest {

	@Test
	public void savedServerUrlsReachTheRequestsAndApplyAgainAfterARestart() {
		CommonApplication app = CommonApplication.getInstance();
		CommonDb db = app.getCommonDb();
		db.setCrwsServerUrl("http://127.0.0.1:8081/crws");
		db.setCrwsResourcesServerUrl("http://127.0.0.1:8081/res");
		db.setEswsServerUrl("http://127.0.0.1:8082/esws");
		db.saveServerUrls();
		// The values are applied as soon as saveServerUrls returns, with no restart needed.
		assertEquals("http://127.0.0.1:8081/crws", CrwsBase.CrwsParam.getServerUrlForChange());
		assertEquals("http://127.0.0.1:8081/res", CrwsBase.CrwsParam.getServerUrlResourcesForChange());
		assertEquals("http://127.0.0.1:8082/esws", EswsBase.EswsParam.getServerUrlForChange());

		// Clearing the applied URLs first proves that the values checked below come from the new
		// CommonDb's load, not from the earlier save.
		CrwsBase.CrwsParam.setServerUrl(null);
		EswsBase.EswsParam.setServerUrl(null);
		new CommonDb(app);
		assertEquals("http://127.0.0.1:8081/crws", CrwsBase.CrwsParam.getServerUrlForChange());
		assertEquals("http://127.0.0.1:8082/esws", EswsBase.EswsParam.getServerUrlForChange());
	}

	@Test
	public void anEmptyUrlLeavesTheAppliedOneInPlace() {
		CommonDb db = CommonApplication.getInstance().getCommonDb();
		db.setCrwsServerUrl("http://127.0.0.1:9000/crws");
		db.saveServerUrls();
		// An empty string is saved over the set URL, and the earlier one must stay applied.
		db.setCrwsServerUrl("");
		db.saveServerUrls();
		assertEquals("http://127.0.0.1:9000/crws", CrwsBase.CrwsParam.getServerUrlForChange());
	}
}
