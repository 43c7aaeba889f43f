package cz.welnorex.jizdnirady.service;

/**
 * Actions of the in-app broadcasts the services send.
 */
public class ServiceBroadcasts {

    /** UpdateService's download state changed; the extra "state" holds the new UpdateService.DownloadAcState. */
    public static final String ACTION_DOWNLOAD_AC_STATE = ServiceBroadcasts.class.getName() + ".ACTION_DOWNLOAD_AC_STATE";
}
