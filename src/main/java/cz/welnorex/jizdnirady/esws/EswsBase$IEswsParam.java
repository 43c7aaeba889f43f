package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$IApiParcelable;
import cz.welnorex.jizdnirady.lib.task.ws.IWsParam;

/**
 * Marker type for ESWS request parameters: a web-service parameter that is also an app parcelable.
 */
public interface EswsBase$IEswsParam extends IWsParam, ApiBase$IApiParcelable {
}
