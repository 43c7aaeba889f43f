package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$IApiParcelable;
import cz.welnorex.jizdnirady.lib.task.ws.IWsResult;

public interface CrwsBase$ICrwsResult extends IWsResult, ApiBase$IApiParcelable
{
    /**
     * Narrows the parameter type so callers get a CRWS parameter without casting.
     */
    @Override
    CrwsBase$ICrwsParam getParam();
}
