package cz.welnorex.jizdnirady.crws;

/**
 * The single trip that a train detail result shows on the map: its train between the result's
 * from and to stops. The number tells which result built it (2 train data, 3 train by auxDesc);
 * both read the same members.
 */
class CrwsSuppliers implements CrwsTrains.ICrwsTripForMap {

    private final CrwsTrains.ICrwsGetTripDetailResult result;

    CrwsSuppliers(CrwsTrains.ICrwsGetTripDetailResult result, int which) {
        this.result = result;
    }

    @Override
    public String getFormattedLinkDesc() {
        return "";
    }

    @Override
    public CrwsTrains.CrwsTrainDataInfo getTrip() {
        return result.getInfo();
    }

    @Override
    public int getFrom() {
        return result.getFrom();
    }

    @Override
    public int getTo() {
        return result.getTo();
    }

    @Override
    public int getLinkDist() {
        return 0;
    }

    @Override
    public String getDelayQuery() {
        return result.getParam().getDelayQuery();
    }
}
