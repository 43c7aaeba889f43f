package apidata;

import cz.welnorex.jizdnirady.lib.base.ApiDataIO;

/**
 * Another name of parcel.ParcelReader, the last in the chain of its names, so every concrete
 * reader (ApiDataIO.ApiParcelInputWrp, ApiDataIO.ApiDataInputStreamWrp) is each of them.
 */
public abstract class ApiDataReader extends ApiDataIO.Reader {
}
