/*
 * Holds in plain fields, each read and set through its own accessor, everything the journey detail
 * screen needs again. That covers how it was opened, its ticket and price offer, the loaded
 * connection with its request and id list, the expanded descriptions and the scroll position. Only
 * isArr has no setter, so it keeps the value the second constructor gave it, or false after the
 * first. Fields neither constructor sets start as null, false or 0 until their setter runs.
 */
package app.state2;

import java.util.Set;

import cz.welnorex.jizdnirady.activity.JourneyMapActivity;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.db.FjParamsDb;
import cz.welnorex.jizdnirady.db.WatchedJourneysDb;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.fragment.FjDetailFragment;

/**
 * State of one FjDetailFragment, kept in StateIdStore. The two constructors hold what the fragment
 * is opened with; FjDetailFragment.saveState copies its fields in and marks the state initialized,
 * and a later onViewCreated restores them from here.
 */
public class FjDetailState {
    /**
     * Null after the first constructor; set by the second constructor or by setActivityParam.
     */
    private FjDetailFragment.FjDetailActivityParam activityParam;
    private boolean isArr;
    private boolean returnTrip;
    private CommonDb.Ticket ticket;
    private EswsBasket.EswsBasketOffersInfo priceOffer;
    private String auxDesc;
    private FjParamsDb.FjParam fjParam;
    private boolean fromWatched;
    private boolean fromConnectionInfo;
    private CrwsConnections.CrwsConnectionInfo connectionInfo;
    private WatchedJourneysDb.WatchedJourney watchedJourney;
    private CrwsConnections.CrwsGetConnectionWithPriceRequestParam connectionParam;
    private JourneyMapActivity.JourneyMapConnIdsList connIdsList;
    /**
     * The setter stores the given set itself, so later changes the caller makes to it show here
     * too; null until set.
     */
    private Set<String> expandedAuxDescs;
    private int scrollY;
    /**
     * false from both constructors; only setRestoredFromStorage changes it.
     */
    private boolean restoredFromStorage;
    /**
     * false from both constructors; only setInitialized changes it.
     */
    private boolean initialized;

    /**
     * A journey given by its aux desc (saved or watched journey, fjParam) or by the connection itself.
     */
    public FjDetailState(String auxDesc, FjParamsDb.FjParam fjParam, boolean fromWatched, boolean fromConnectionInfo,
            boolean returnTrip, EswsBasket.EswsBasketOffersInfo priceOffer, CrwsConnections.CrwsConnectionInfo connectionInfo) {
        // Leaves activityParam, isArr and ticket unset, so they read null, false and null.
        this.auxDesc = auxDesc;
        this.fjParam = fjParam;
        this.fromWatched = fromWatched;
        this.fromConnectionInfo = fromConnectionInfo;
        this.returnTrip = returnTrip;
        this.priceOffer = priceOffer;
        this.connectionInfo = connectionInfo;
    }

    /**
     * A connection of a search result, given by its activity param.
     */
    public FjDetailState(FjDetailFragment.FjDetailActivityParam activityParam, boolean isArr, boolean returnTrip,
            CommonDb.Ticket ticket, EswsBasket.EswsBasketOffersInfo priceOffer) {
        // Leaves auxDesc, fjParam, fromWatched, fromConnectionInfo and connectionInfo unset; both
        // constructors set returnTrip and priceOffer.
        this.activityParam = activityParam;
        this.isArr = isArr;
        this.returnTrip = returnTrip;
        this.ticket = ticket;
        this.priceOffer = priceOffer;
    }

    public FjDetailFragment.FjDetailActivityParam getActivityParam() { return activityParam; }
    public void setActivityParam(FjDetailFragment.FjDetailActivityParam activityParam) { this.activityParam = activityParam; }
    /**
     * No setter exists, so this stays as a constructor left it for the state's whole life.
     */
    public boolean isArr() { return isArr; }
    public boolean isReturnTrip() { return returnTrip; }
    public void setReturnTrip(boolean returnTrip) { this.returnTrip = returnTrip; }
    public CommonDb.Ticket getTicket() { return ticket; }
    public void setTicket(CommonDb.Ticket ticket) { this.ticket = ticket; }
    public EswsBasket.EswsBasketOffersInfo getPriceOffer() { return priceOffer; }
    public void setPriceOffer(EswsBasket.EswsBasketOffersInfo priceOffer) { this.priceOffer = priceOffer; }
    public String getAuxDesc() { return auxDesc; }
    public void setAuxDesc(String auxDesc) { this.auxDesc = auxDesc; }
    public FjParamsDb.FjParam getFjParam() { return fjParam; }
    public void setFjParam(FjParamsDb.FjParam fjParam) { this.fjParam = fjParam; }
    public boolean isFromWatched() { return fromWatched; }
    public void setFromWatched(boolean fromWatched) { this.fromWatched = fromWatched; }
    public boolean isFromConnectionInfo() { return fromConnectionInfo; }
    public void setFromConnectionInfo(boolean fromConnectionInfo) { this.fromConnectionInfo = fromConnectionInfo; }
    public CrwsConnections.CrwsConnectionInfo getConnectionInfo() { return connectionInfo; }
    public void setConnectionInfo(CrwsConnections.CrwsConnectionInfo connectionInfo) { this.connectionInfo = connectionInfo; }
    /**
     * watchedJourney, connectionParam and connIdsList are set by neither constructor and stay null
     * until their setters run.
     */
    public WatchedJourneysDb.WatchedJourney getWatchedJourney() { return watchedJourney; }
    public void setWatchedJourney(WatchedJourneysDb.WatchedJourney watchedJourney) { this.watchedJourney = watchedJourney; }
    public CrwsConnections.CrwsGetConnectionWithPriceRequestParam getConnectionParam() { return connectionParam; }
    public void setConnectionParam(CrwsConnections.CrwsGetConnectionWithPriceRequestParam connectionParam) { this.connectionParam = connectionParam; }
    public JourneyMapActivity.JourneyMapConnIdsList getConnIdsList() { return connIdsList; }
    public void setConnIdsList(JourneyMapActivity.JourneyMapConnIdsList connIdsList) { this.connIdsList = connIdsList; }
    /**
     * Returns the stored set itself, or null if none was set.
     */
    public Set<String> getExpandedAuxDescs() { return expandedAuxDescs; }
    public void setExpandedAuxDescs(Set<String> expandedAuxDescs) { this.expandedAuxDescs = expandedAuxDescs; }
    public int getScrollY() { return scrollY; }
    public void setScrollY(int scrollY) { this.scrollY = scrollY; }
    public boolean isRestoredFromStorage() { return restoredFromStorage; }
    public void setRestoredFromStorage(boolean restoredFromStorage) { this.restoredFromStorage = restoredFromStorage; }
    /**
     * A fresh state returns false here.
     */
    public boolean isInitialized() { return initialized; }
    public void setInitialized(boolean initialized) { this.initialized = initialized; }
}
