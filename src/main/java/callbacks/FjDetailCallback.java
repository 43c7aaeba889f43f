package callbacks;

import cz.welnorex.jizdnirady.crws.CrwsConnections;

/**
 * Implemented by a host activity that wants the connection shown in FjDetailFragment back when the
 * detail closes (with the price offer loaded there, when there is one).
 */
public interface FjDetailCallback {
    void onConnectionChanged(CrwsConnections.CrwsConnectionInfo connectionInfo);
}
