/*
 * Contract for a stored search entry such as FdParamsDb.FdParam. It is parcelable and comparable,
 * with identity checks, copies that change combId or guid or drop results, a display name, and
 * conversion to prefs search items.
 */
package cz.welnorex.jizdnirady.db;

import android.content.Context;

import cz.welnorex.jizdnirady.esws.EswsPrefs;
import cz.welnorex.jizdnirady.lib.base.ApiBase;

public interface ParamsDbItem extends ApiBase.IApiParcelable, Comparable<ParamsDbItem> {
  public boolean isArrival();
  /**
   * FdParam implements this as matchesCombIdAndName, ignoring time and results.
   */
  public boolean matches(ParamsDbItem item);
  public boolean matchesCombIdAndName(ParamsDbItem item);
  public ParamsDbItem copyWithoutResults();
  public Object cloneWtCombId(String newCombId);
  public Object withGuid(int newGuid);
  public String getCombId();
  public int getGuid();
  public long getTimeStamp();
  public time.DateTime getSearchTime();
  public int getTtType();
  public CharSequence getDisplayName(Context con);
  public EswsPrefs.EswsPrefsSearchItemInfo toPrefsSearchItem(Context con);
  public Object copy();
  public ParamsDbItem withoutDepartures();
  public EswsPrefs.EswsPrefsSearchItemInfo toSearchItemInfo(Context con);
  public boolean isSameItem(ParamsDbItem item);
}
