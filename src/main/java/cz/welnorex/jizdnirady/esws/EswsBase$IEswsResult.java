package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$IApiParcelable;
import cz.welnorex.jizdnirady.lib.task.ws.IWsResult;

public interface EswsBase$IEswsResult extends IWsResult, ApiBase$IApiParcelable {
    /**
     * Narrows getParam so callers receive the ESWS parameter type without casting.
     */
    @Override
    EswsBase$IEswsParam getParam();
}
