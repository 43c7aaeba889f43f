package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Result of the train schema request. Info is parsed from the whole response and is null when the
 * result is not valid.
 */
public class EswsTicket$EswsGetTicketTrainSchemaResult extends EswsBase$EswsResult<EswsTicket$EswsGetTicketTrainSchemaParam> {

    public static final ParcelCreator CREATOR = new EswsParcelCreator(28);
    private final EswsTicket$EswsTicketTrainSchemaInfo info;

    public EswsTicket$EswsGetTicketTrainSchemaResult(EswsTicket$EswsGetTicketTrainSchemaParam param, TaskErrors$ITaskError taskError, EswsTicket$EswsTicketTrainSchemaInfo info) {
        super(param, taskError);
        this.info = info;
    }

    public EswsTicket$EswsGetTicketTrainSchemaResult(EswsTicket$EswsGetTicketTrainSchemaParam param, JSONObject jsonObject) throws JSONException {
        super(param, jsonObject);
        if (this.isValidResult())
            this.info = new EswsTicket$EswsTicketTrainSchemaInfo(jsonObject);
        else
            this.info = null;
    }

    public EswsTicket$EswsGetTicketTrainSchemaResult(ParcelReader in) {
        super(in);
        // Mirrors save: info is in the parcel only for a valid result, so super(in) must run first
        // to restore that state.
        if (this.isValidResult())
            this.info = in.<EswsTicket$EswsTicketTrainSchemaInfo, EswsTicket$EswsTicketTrainSchemaInfo>readObject(EswsTicket$EswsTicketTrainSchemaInfo.CREATOR);
        else
            this.info = null;
    }

    public EswsTicket$EswsTicketTrainSchemaInfo getInfo() {
        return info;
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        super.save(out, flags);
        if (this.isValidResult())
            out.write(info, flags);
    }
}
