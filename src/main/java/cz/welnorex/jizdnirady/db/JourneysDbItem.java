/*
 * Contract for a stored journey entry: parcelable and comparable, with combId, timestamp, first
 * departure, an auxiliary description, matching against a connection row and cloning under a new
 * combId.
 */
package cz.welnorex.jizdnirady.db;

import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.lib.base.ApiBase;

public interface JourneysDbItem extends ApiBase.IApiParcelable,
    Comparable<JourneysDbItem> {
  public boolean auxDescEquals(String auxDescription);
  public boolean auxDescEquals(JourneysDbItem item);
  public Object cloneWtCombId(String newCombId);
  public time.DateTime getFirstTrainDeparture();
  public String getAuxDesc();
  public String getCombId();
  public boolean journeyIdEquals(CrwsConnections.CrwsConnectionInfo row);
  public long getTimeStamp();
}
