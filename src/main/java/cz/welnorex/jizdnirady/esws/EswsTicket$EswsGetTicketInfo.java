/*
 * Parses a ticket record from a JSON object into immutable fields: creation and payment times,
 * order number, payment type, refund flag and a nested basket ticket object. Timestamps go through
 * CrwsDateFormatter, and the current clock is used instead when the string read for a timestamp is
 * empty. The copy constructor shares the source's DateTime and ticket references. The parcel
 * constructor and save must keep the same field order.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import time.DateTime;

public class EswsTicket$EswsGetTicketInfo extends ApiBase$ApiParcelable {

    public static final ParcelCreator CREATOR = new EswsParcelCreator(24);
    private final DateTime createTime;
    private final int orderNum;
    private final DateTime paymentTime;
    private final int paymentType;
    private final boolean refunded;
    private final EswsBasket$EswsBasketTicketsInfo ticket;

    public EswsTicket$EswsGetTicketInfo(JSONObject obj) throws JSONException {
        String createTimeStr = JsonHelper.optString("createTime", obj);
        // An empty createTime string falls back to the moment of parsing, so two parses of the
        // same JSON can give different creation times.
        if (!createTimeStr.equals(""))
            createTime = CrwsDateFormatter.parse(createTimeStr);
        else
            createTime = new DateTime(System.currentTimeMillis());
        // optInt returns 0 for a missing orderNum instead of failing.
        orderNum = obj.optInt("orderNum");
        String paymentTimeStr = JsonHelper.optString("paymentTime", obj);
        if (!paymentTimeStr.equals(""))
            paymentTime = CrwsDateFormatter.parse(paymentTimeStr);
        else
            paymentTime = new DateTime(System.currentTimeMillis());
        // Unlike the other keys, paymentType uses getInt, so a missing or non-numeric value throws
        // JSONException out of the constructor.
        paymentType = obj.getInt("paymentType");
        // optBoolean gives false when "refunded" is absent.
        refunded = obj.optBoolean("refunded");
        // Whatever optJsonObject returns for "ticket" goes straight to the nested constructor,
        // which decides how an absent object is handled.
        ticket = new EswsBasket$EswsBasketTicketsInfo(JsonHelper.optJsonObject("ticket", obj));
    }

    /**
     * The second argument is never read; every field is copied by reference from source.
     */
    public EswsTicket$EswsGetTicketInfo(EswsTicket$EswsGetTicketInfo source, EswsTicket$EswsGetTicketInfo ignored) {
        createTime = source.createTime;
        orderNum = source.orderNum;
        paymentTime = source.paymentTime;
        paymentType = source.paymentType;
        refunded = source.refunded;
        ticket = source.ticket;
    }

    public EswsTicket$EswsGetTicketInfo(ParcelReader in) {
        // The reads mirror save: createTime, orderNum, paymentTime, paymentType, refunded, then
        // the ticket through its CREATOR.
        createTime = in.readDateTime();
        orderNum = in.readInt();
        paymentTime = in.readDateTime();
        paymentType = in.readInt();
        refunded = in.readBoolean();
        ticket = in.readObject(EswsBasket$EswsBasketTicketsInfo.CREATOR);
    }

    public DateTime getCreateTime() {
        return createTime;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public DateTime getPaymentTime() {
        return paymentTime;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public EswsBasket$EswsBasketTicketsInfo getTicket() {
        return ticket;
    }

    public boolean isRefunded() {
        return refunded;
    }

    @Override
    public void save(ParcelWriter out, int flags) {
        out.write(createTime);
        out.write(orderNum);
        out.write(paymentTime);
        out.write(paymentType);
        out.write(refunded);
        out.write(ticket, flags);
    }
}
