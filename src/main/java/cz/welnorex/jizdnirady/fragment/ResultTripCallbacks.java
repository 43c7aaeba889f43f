package cz.welnorex.jizdnirady.fragment;

import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.view.ResultCallbacks;

/**
 * The connection list's callbacks of its rows: a tapped connection opens its detail.
 */
public class ResultTripCallbacks implements ResultCallbacks {
    public final FjResultFragment fragment;

    public ResultTripCallbacks(FjResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConnectionClicked(CrwsConnections.CrwsConnectionInfo connection) {
        fragment.openDetail(connection);
    }
}
