/*
 * Holds the refund details built by both the start and finish results: three integer values, the
 * refund handle, a nested new-ticket object and a message. It is filled either from a response
 * JSON object or from a parcel, and save writes the six fields in the order the ParcelReader
 * constructor reads them.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsTicket$EswsRefundTicketInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(2);
    private final int operation;
    private final int refund;
    private final int currency;
    private final String refundHandle;
    private final EswsTicket$EswsTicketsNewTicketInfo newTicket;
    private final String refundMessage;

    public EswsTicket$EswsRefundTicketInfo(JSONObject json) throws JSONException {
        // optInt yields 0 when a key is missing or not a number, so an absent operation, refund or
        // currency reads as 0 rather than failing.
        this.operation = json.optInt("operation");
        this.refund = json.optInt("refund");
        this.currency = json.optInt("currency");
        this.refundHandle = JsonHelper.getString("refundHandle", json);
        // The nested newTicket object is looked up under its own key and parsed by the new-ticket
        // type's JSON constructor.
        this.newTicket = new EswsTicket$EswsTicketsNewTicketInfo(JsonHelper.getJsonObject("newTicket", json));
        this.refundMessage = JsonHelper.getString("refundMessage", json);
    }

    public int getCurrency() {
        return this.currency;
    }

    public EswsTicket$EswsTicketsNewTicketInfo getNewTicket() {
        return this.newTicket;
    }

    public int getOperation() {
        return this.operation;
    }

    public int getRefund() {
        return this.refund;
    }

    public String getRefundHandle() {
        return this.refundHandle;
    }

    public String getRefundMessage() {
        return this.refundMessage;
    }

    /**
     * The order operation, refund, currency, handle, new ticket, message must match the
     * ParcelReader constructor exactly, because fields are read back by position.
     */
    @Override
    public void save(ParcelWriter pw, int flags) {
        pw.write(this.operation);
        pw.write(this.refund);
        pw.write(this.currency);
        pw.write(this.refundHandle);
        pw.write(this.newTicket, flags);
        pw.write(this.refundMessage);
    }

    public EswsTicket$EswsRefundTicketInfo(ParcelReader pr) {
        this.operation = pr.readInt();
        this.refund = pr.readInt();
        this.currency = pr.readInt();
        this.refundHandle = pr.readString();
        this.newTicket = (EswsTicket$EswsTicketsNewTicketInfo)pr.readObject(EswsTicket$EswsTicketsNewTicketInfo.CREATOR);
        this.refundMessage = pr.readString();
    }
}
