/*
 * Wraps the ticket history reply. For a valid result it parses the ticket list into
 * EswsCustomer$EswsGetTicketHistoryInfo and parses the optional "historyReferenceTime" string
 * through CrwsDateFormatter; for an invalid result both stay null. Saving and restoring handle the
 * base result first and then, only when valid, the info followed by the time, so the two paths
 * must keep the same order.
 */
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

public class EswsCustomer$EswsGetTicketHistoryResult extends EswsBase$EswsResult<EswsCustomer$EswsGetHistoryTicketsParam> {
    private final EswsCustomer$EswsGetTicketHistoryInfo info;
    private final tb.c historyReferenceTime;
    public static final ApiCreator CREATOR;

    public EswsCustomer$EswsGetTicketHistoryResult(EswsCustomer$EswsGetHistoryTicketsParam param, JSONObject jsonObject) throws JSONException {
        super(param, jsonObject);
        if (this.isValidResult()) {
            this.info = new EswsCustomer$EswsGetTicketHistoryInfo(jsonObject);
            String referenceTimeString = JsonHelper.getOptionalString("historyReferenceTime", jsonObject);
            // A missing or empty string becomes null and is never passed to the parser, so even a
            // valid reply may lack a reference time.
            this.historyReferenceTime = !TextUtils.isEmpty(referenceTimeString) ? CrwsDateFormatter.parse(referenceTimeString) : null;
        } else {
            this.info = null;
            this.historyReferenceTime = null;
        }

    }

    /**
     * Lets a caller build a result from an error, with info and time supplied directly instead of
     * parsed from JSON.
     */
    public EswsCustomer$EswsGetTicketHistoryResult(EswsCustomer$EswsGetHistoryTicketsParam param, TaskErrors$ITaskError error, EswsCustomer$EswsGetTicketHistoryInfo info, tb.c historyReferenceTime) {
        super(param, error);
        this.info = info;
        this.historyReferenceTime = historyReferenceTime;
    }

    @Override
    public void save(ParcelWriter p, int flags) {
        super.save(p, flags);
        if (this.isValidResult()) {
            p.write(this.info, flags);
            p.write(this.historyReferenceTime);
        }
    }

    public tb.c getHistoryReferenceTime() {
        return this.historyReferenceTime;
    }

    public EswsCustomer$EswsGetTicketHistoryInfo getInfo() {
        return this.info;
    }

    public EswsCustomer$EswsGetTicketHistoryResult(ParcelReader p) {
        super(p);
        if (this.isValidResult()) {
            this.info = p.readObject(EswsCustomer$EswsGetTicketHistoryInfo.CREATOR);
            // Read after the info to match the write order in save; swapping either side would
            // misread the parcel.
            this.historyReferenceTime = p.readDateTime();
        } else {
            this.info = null;
            this.historyReferenceTime = null;
        }

    }

    static {
        CREATOR = new EswsCreatorFactory(13);
    }
}
