package app.state2;

import cz.welnorex.jizdnirady.crws.CrwsConnections;

/**
 * What TransferDescriptionActivity shows: the transfer hint of a connection with its descriptions.
 */
public class TransferDescriptionRequest {
    private final CrwsConnections.CrwsLinkHintInfo hintInfo;

    public TransferDescriptionRequest(CrwsConnections.CrwsLinkHintInfo hintInfo) {
        this.hintInfo = hintInfo;
    }

    public CrwsConnections.CrwsLinkHintInfo getHintInfo() {
        return hintInfo;
    }
}
