package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$IApiParcelable;
import cz.welnorex.jizdnirady.lib.task.ws.IWsParam;

/**
 * A web-service parameter that can also be parcelled through the shared API helpers.
 */
public interface CrwsBase$ICrwsParam extends IWsParam, ApiBase$IApiParcelable
{
}
