package cz.welnorex.jizdnirady.esws;

import android.text.TextUtils;

import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ApiCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Result of the tickets request. It reuses the ticket history info and adds whether a history
 * ticket exists.
 */
public class EswsCustomer$EswsGetTicketsResult extends EswsBase$EswsResult<EswsCustomer$EswsGetTicketsParam> {
    private final EswsCustomer$EswsGetTicketHistoryInfo info;
    private final tb.c historyReferenceTime;
    private final boolean existHistoryTicket;
    public static final ApiCreator CREATOR;

    public EswsCustomer$EswsGetTicketsResult(EswsCustomer$EswsGetTicketsParam param, JSONObject jsonObject) throws JSONException {
        super(param, jsonObject);
        if (this.isValidResult()) {
            this.info = new EswsCustomer$EswsGetTicketHistoryInfo(jsonObject);
            // A missing or empty historyReferenceTime gives null, as in the history result.
            String referenceTimeString = JsonHelper.getOptionalString("historyReferenceTime", jsonObject);
            this.historyReferenceTime = !TextUtils.isEmpty(referenceTimeString) ? CrwsDateFormatter.parse(referenceTimeString) : null;
            // optBoolean returns false when existHistoryTicket is missing, so a missing flag reads
            // as no history ticket.
            this.existHistoryTicket = jsonObject.optBoolean("existHistoryTicket");
        } else {
            this.info = null;
            this.historyReferenceTime = null;
            this.existHistoryTicket = false;
        }

    }

    public EswsCustomer$EswsGetTicketsResult(EswsCustomer$EswsGetTicketsParam param, TaskErrors$ITaskError error, EswsCustomer$EswsGetTicketHistoryInfo info, tb.c historyReferenceTime) {
        super(param, error);
        this.info = info;
        this.historyReferenceTime = historyReferenceTime;
        // The error constructor always sets existHistoryTicket to false, whatever the request
        // asked for.
        this.existHistoryTicket = false;
    }

    @Override
    public void save(ParcelWriter p, int flags) {
        super.save(p, flags);
        // The three fields are written only when the result is valid, in the order the
        // ParcelReader constructor reads them back.
        if (this.isValidResult()) {
            p.write(this.info, flags);
            p.write(this.historyReferenceTime);
            p.write(this.existHistoryTicket);
        }
    }

    public tb.c getHistoryReferenceTime() {
        return this.historyReferenceTime;
    }

    public EswsCustomer$EswsGetTicketHistoryInfo getInfo() {
        return this.info;
    }

    /**
     * Always false for an invalid or error result.
     */
    public boolean hasHistoryTicket() {
        return this.existHistoryTicket;
    }

    public EswsCustomer$EswsGetTicketsResult(ParcelReader p) {
        super(p);
        if (this.isValidResult()) {
            this.info = p.readObject(EswsCustomer$EswsGetTicketHistoryInfo.CREATOR);
            this.historyReferenceTime = p.readDateTime();
            this.existHistoryTicket = p.readBoolean();
        } else {
            this.info = null;
            this.historyReferenceTime = null;
            this.existHistoryTicket = false;
        }

    }

    static {
        CREATOR = new EswsCreatorFactory(15);
    }
}
