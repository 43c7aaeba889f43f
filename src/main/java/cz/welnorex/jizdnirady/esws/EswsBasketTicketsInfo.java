package cz.welnorex.jizdnirady.esws;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionTrainInfo;
import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.lib.base.ApiBase.ApiParcelable;

import time.Clock;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import collect.ImmutableList;
import collect.ImmutableList;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import json.JsonHelper;

/**
 * Ticket from the basket, built from server JSON, from a parcel, or by copying another ticket.
 * Only the JSON and parcel constructors hold compatibility rules: old JSON without a status and
 * older parcel versions are mapped onto the current fields.
 */
public class EswsBasketTicketsInfo extends ApiParcelable {

    public static final int LEGACY_VERSION_1 = 1;
    public static final int LEGACY_VERSION_2 = 2;
    public static final int LEGACY_VERSION_3 = 3;
    public static final int LEGACY_VERSION_4 = 4;
    public static final int LEGACY_VERSION_5 = 5;
    public static final int LEGACY_VERSION_6 = 6;

    @NonNull
    private final String annulTerms;
    private final boolean anonymous;
    @NonNull
    private final EswsBasketTicketsThereAndBackInfo back;
    @NonNull
    private final String classTicketInfo;
    private final int currency;
    private final int dbId;
    private final int direction;
    private final int expires;
    @NonNull
    private final String fareType;
    private final int flags;
    @NonNull
    private final String id;
    private final boolean isBack;
    @NonNull
    private final String mail;
    @NonNull
    private final ImmutableList<EswsBasketTicketsPassengersInfo> passengers;
    private final int price;
    @NonNull
    private final time.DateTime refTime;
    @NonNull
    private final String tarInfo;
    @NonNull
    private final EswsBasketTicketsThereAndBackInfo there;
    @NonNull
    private final String ticketCode;
    @NonNull
    private final String warning;
    @NonNull
    private final ImmutableList<EswsBasketTicketsAttachmentInfo> attachments;
    @NonNull
    private final String pdfTicket;
    private final int status;
    @NonNull
    private final ImmutableList<EswsBasketOffersPricesInfo> prices;
    @Nullable
    private final EswsIdsInfo idsInfo;
    @Nullable
    private final String provider;
    @Nullable
    private final EswsTicketRefundInfo refundInfo;
    @NonNull
    private final String sFrom;
    @NonNull
    private final String sTo;
    private final boolean checkInDisabled;
    @Nullable
    private final time.DateTime validFrom;
    @Nullable
    private final time.DateTime validTo;
    @Nullable
    private final time.DateTime checkInFrom;
    @Nullable
    private final time.DateTime checkInTo;
    @Nullable
    private final time.DateTime extendedCheckInTo;
    @Nullable
    private final time.DateTime displayTo;
    @NonNull
    private final ImmutableList<String> fareTypesShort;

    /**
     * Missing scalar keys fall back to the opt defaults (0, false, or what JsonHelper returns). A
     * list element that is not a JSON object makes getJSONObject throw, so one bad entry fails the
     * whole ticket.
     */
    public EswsBasketTicketsInfo(@NonNull JSONObject jo) throws JSONException {
        this.annulTerms = JsonHelper.optString("annulTerms", jo);
        this.anonymous = jo.optBoolean("anonymous");
        this.there = new EswsBasketTicketsThereAndBackInfo(JsonHelper.optObject("there", jo));
        this.back = new EswsBasketTicketsThereAndBackInfo(JsonHelper.optObject("back", jo));
        this.classTicketInfo = JsonHelper.optString("class", jo);
        this.currency = jo.optInt("currency");
        this.dbId = jo.optInt("dbId");
        this.direction = jo.optInt("direction");
        this.expires = jo.optInt("expires");
        this.fareType = JsonHelper.optString("fareType", jo);
        this.flags = jo.optInt("flags");
        this.id = JsonHelper.optString("id", jo);
        this.isBack = jo.optBoolean("isBack");
        this.mail = JsonHelper.optString("mail", jo);
        r0.i_2.e(4, "initialCapacity");
        Object[] passengerItems = new Object[4];
        JSONArray passengers_jo = JsonHelper.optArray("passengers", jo);
        int passengerCount = 0;
        // The initial capacity of 4 only sizes the first array. Any number of passengers is
        // accepted, and an empty or missing array gives a count of 0.
        for (int i = 0; i < passengers_jo.length(); i++) {
            EswsBasketTicketsPassengersInfo items = new EswsBasketTicketsPassengersInfo(passengers_jo.getJSONObject(i));
            // grow the backing array when it is full
            if (passengerItems.length < passengerCount + 1) {
                passengerItems = Arrays.copyOf(passengerItems, t5.b.c(passengerItems.length, passengerCount + 1));
            }
            passengerItems[passengerCount] = items;
            passengerCount++;
        }
        this.passengers = ImmutableList.h(passengerCount, passengerItems);
        this.price = jo.optInt("price");
        String time = JsonHelper.optString("refTime", jo);
        // Without refTime the ticket is stamped with the clock at parse time. Parsing the same
        // JSON twice can therefore give two different refTime values.
        if (!time.equals("")) {
            this.refTime = CrwsDateFormatter.parseDateTime(time);
        } else {
            this.refTime = new time.DateTime(System.currentTimeMillis());
        }
        this.tarInfo = JsonHelper.optString("tarInfo", jo);
        this.ticketCode = JsonHelper.optString("ticketCode", jo);
        this.warning = JsonHelper.optString("warning", jo);
        r0.i_2.e(4, "initialCapacity");
        Object[] attachmentItems = new Object[4];
        JSONArray attachments_jo = JsonHelper.optArray("attachments", jo);
        int attachmentCount = 0;
        for (int i = 0; i < attachments_jo.length(); i++) {
            EswsBasketTicketsAttachmentInfo items = new EswsBasketTicketsAttachmentInfo(attachments_jo.getJSONObject(i));
            if (attachmentItems.length < attachmentCount + 1) {
                attachmentItems = Arrays.copyOf(attachmentItems, t5.b.c(attachmentItems.length, attachmentCount + 1));
            }
            attachmentItems[attachmentCount] = items;
            attachmentCount++;
        }
        this.attachments = ImmutableList.h(attachmentCount, attachmentItems);
        this.pdfTicket = JsonHelper.optString("pdfTicket", jo);
        // older data carries boolean flags instead of a status
        if (jo.opt("status") != null) {
            // Presence of the key decides, so an explicit status of 0 still wins over the legacy
            // booleans. The fallbacks match the predicates below: 17 counts for isRefunded, 15 for
            // isRefundInProgress, and 14 for isValid.
            this.status = jo.optInt("status");
        } else if (jo.optBoolean("refunded")) {
            this.status = 17;
        } else if (jo.optBoolean("refundInProgress")) {
            this.status = 15;
        } else {
            this.status = 14;
        }
        r0.i_2.e(4, "initialCapacity");
        Object[] priceItems = new Object[4];
        JSONArray prices_jo = JsonHelper.optArray("prices", jo);
        int priceCount = 0;
        for (int i = 0; i < prices_jo.length(); i++) {
            EswsBasketOffersPricesInfo item = new EswsBasketOffersPricesInfo(prices_jo.getJSONObject(i));
            if (priceItems.length < priceCount + 1) {
                priceItems = Arrays.copyOf(priceItems, t5.b.c(priceItems.length, priceCount + 1));
            }
            priceItems[priceCount] = item;
            priceCount++;
        }
        this.prices = ImmutableList.h(priceCount, priceItems);
        this.idsInfo = new EswsIdsInfo(JsonHelper.optObject("idsInfo", jo));
        this.provider = JsonHelper.optString("provider", jo);
        this.refundInfo = new EswsTicketRefundInfo(JsonHelper.optObject("refundInfo", jo));
        this.sFrom = JsonHelper.optString("sFrom", jo);
        this.sTo = JsonHelper.optString("sTo", jo);
        this.checkInDisabled = jo.optBoolean("checkInDisabled");
        this.validFrom = CrwsDateFormatter.parseOptDateTime(JsonHelper.optString("validFrom", jo));
        this.validTo = CrwsDateFormatter.parseOptDateTime(JsonHelper.optString("validTo", jo));
        this.checkInFrom = CrwsDateFormatter.parseOptDateTime(JsonHelper.optString("checkInFrom", jo));
        this.checkInTo = CrwsDateFormatter.parseOptDateTime(JsonHelper.optString("checkInTo", jo));
        this.extendedCheckInTo = CrwsDateFormatter.parseOptDateTime(JsonHelper.optString("extendedCheckInTo", jo));
        this.displayTo = CrwsDateFormatter.parseOptDateTime(JsonHelper.optString("displayTo", jo));
        // short fare types are taken from the price entries
        r0.i_2.e(4, "initialCapacity");
        Object[] fareTypeItems = new Object[4];
        int fareTypeCount = 0;
        // One entry is added per prices element, in the same order, so getFareTypeShort(i) belongs
        // to getPrices().get(i). The prices loop above has already thrown on non-object entries.
        // The empty default only keeps both lists the same length.
        for (int i = 0; i < prices_jo.length(); i++) {
            JSONObject price_jo = prices_jo.optJSONObject(i);
            String fareTypeShort = "";
            if (price_jo != null) {
                fareTypeShort = JsonHelper.optString("fareTypeShort", price_jo);
            }
            if (fareTypeItems.length < fareTypeCount + 1) {
                fareTypeItems = Arrays.copyOf(fareTypeItems, t5.b.c(fareTypeItems.length, fareTypeCount + 1));
            }
            fareTypeItems[fareTypeCount] = fareTypeShort;
            fareTypeCount++;
        }
        this.fareTypesShort = ImmutableList.h(fareTypeCount, fareTypeItems);
    }

    public static final ParcelCreator CREATOR = new ParcelCreatorFactory(15);

    /**
     * The write order must stay exactly the order read by the ParcelReader constructor. New fields
     * go at the end and get a version check there. writeOpt pairs with readOpt*; write pairs with
     * the plain read calls.
     */
    @Override
    public void save(@NonNull ParcelWriter out, int flags) {
        out.write(this.annulTerms);
        out.write(this.anonymous);
        out.write(this.back, flags);
        out.write(this.classTicketInfo);
        out.write(this.currency);
        out.write(this.dbId);
        out.write(this.direction);
        out.write(this.expires);
        out.write(this.fareType);
        out.write(this.flags);
        out.write(this.id);
        out.write(this.isBack);
        out.write(this.mail);
        out.write(this.passengers, flags);
        out.write(this.price);
        out.write(this.refTime);
        out.write(this.tarInfo);
        out.write(this.there, flags);
        out.write(this.ticketCode);
        out.write(this.warning);
        out.write(this.attachments, flags);
        out.write(this.pdfTicket);
        out.write(this.status);
        out.write(this.prices, flags);
        out.write(this.idsInfo, flags);
        out.write(this.provider);
        out.writeOpt(this.refundInfo, flags);
        out.write(this.sFrom);
        out.write(this.sTo);
        out.write(this.checkInDisabled);
        out.writeOpt(this.validFrom);
        out.writeOpt(this.validTo);
        out.writeOpt(this.checkInFrom);
        out.writeOpt(this.checkInTo);
        out.writeOpt(this.extendedCheckInTo);
        out.writeOpt(this.displayTo);
        out.writeStrings(this.fareTypesShort);
    }


    /**
     * Reads the layout written by save. Each getClassVersion check skips fields that older
     * versions never wrote and gives them a default. Reordering or removing a read breaks every
     * stored parcel.
     */
    public EswsBasketTicketsInfo(@NonNull ParcelReader in) {
        this.annulTerms = in.readString();
        this.anonymous = in.readBoolean();
        this.back = (EswsBasketTicketsThereAndBackInfo) in.readObject(EswsBasketTicketsThereAndBackInfo.CREATOR);
        this.classTicketInfo = in.readString();
        this.currency = in.readInt();
        this.dbId = in.readInt();
        this.direction = in.readInt();
        this.expires = in.readInt();
        this.fareType = in.readString();
        this.flags = in.readInt();
        this.id = in.readString();
        this.isBack = in.readBoolean();
        this.mail = in.readString();
        this.passengers = in.readImmutableList(EswsBasketTicketsPassengersInfo.CREATOR);
        this.price = in.readInt();
        this.refTime = in.readDateTime();
        boolean iviVydejTarCislem = false;
        boolean tarifniJtk = false;
        // the first version stored two extra booleans used to derive the status
        if (in.getClassVersion(EswsBasketTicketsInfo.class.getName()) <= LEGACY_VERSION_1) {
            // Version 1 had two extra booleans: one before tarInfo and one after warning. They are
            // read in place so the fields that follow stay aligned. Their values only feed the
            // status mapping below.
            iviVydejTarCislem = in.readBoolean();
            this.tarInfo = in.readString();
            this.there = (EswsBasketTicketsThereAndBackInfo) in.readObject(EswsBasketTicketsThereAndBackInfo.CREATOR);
            this.ticketCode = in.readString();
            this.warning = in.readString();
            tarifniJtk = in.readBoolean();
        } else {
            this.tarInfo = in.readString();
            this.there = (EswsBasketTicketsThereAndBackInfo) in.readObject(EswsBasketTicketsThereAndBackInfo.CREATOR);
            this.ticketCode = in.readString();
            this.warning = in.readString();
        }
        this.attachments = in.readImmutableList(EswsBasketTicketsAttachmentInfo.CREATOR);
        this.pdfTicket = in.readString();
        if (in.getClassVersion(EswsBasketTicketsInfo.class.getName()) <= LEGACY_VERSION_1) {
            // The first boolean takes precedence. Both set gives 17 (refunded), only the second
            // gives 15 (refund in progress), and neither gives 14 (valid).
            if (iviVydejTarCislem) {
                this.status = 17;
            } else if (tarifniJtk) {
                this.status = 15;
            } else {
                this.status = 14;
            }
        } else {
            this.status = in.readInt();
        }
        // Each later version appended fields after the previous ones. So a parcel of version N
        // contains every field up to N and nothing after it.
        if (in.getClassVersion(EswsBasketTicketsInfo.class.getName()) <= LEGACY_VERSION_2) {
            this.prices = (ImmutableList) ImmutableList.e;
        } else {
            this.prices = in.readImmutableList(EswsBasketOffersPricesInfo.CREATOR);
        }
        if (in.getClassVersion(EswsBasketTicketsInfo.class.getName()) <= LEGACY_VERSION_3) {
            this.idsInfo = null;
        } else {
            this.idsInfo = (EswsIdsInfo) in.readObject(EswsIdsInfo.CREATOR);
        }
        if (in.getClassVersion(EswsBasketTicketsInfo.class.getName()) <= LEGACY_VERSION_4) {
            this.provider = null;
        } else {
            this.provider = in.readString();
        }
        if (in.getClassVersion(EswsBasketTicketsInfo.class.getName()) <= LEGACY_VERSION_5) {
            this.refundInfo = null;
        } else {
            this.refundInfo = (EswsTicketRefundInfo) in.readOptObject(EswsTicketRefundInfo.CREATOR);
        }
        // Everything from sFrom to fareTypesShort came in one step. An older parcel gets empty
        // station names, check-in enabled and no validity or check-in times.
        if (in.getClassVersion(EswsBasketTicketsInfo.class.getName()) <= LEGACY_VERSION_6) {
            this.sFrom = "";
            this.sTo = "";
            this.checkInDisabled = false;
            this.validFrom = null;
            this.validTo = null;
            this.checkInFrom = null;
            this.checkInTo = null;
            this.extendedCheckInTo = null;
            this.displayTo = null;
            this.fareTypesShort = (ImmutableList) ImmutableList.e;
        } else {
            this.sFrom = in.readString();
            this.sTo = in.readString();
            this.checkInDisabled = in.readBoolean();
            this.validFrom = in.readOptDateTime();
            this.validTo = in.readOptDateTime();
            this.checkInFrom = in.readOptDateTime();
            this.checkInTo = in.readOptDateTime();
            this.extendedCheckInTo = in.readOptDateTime();
            this.displayTo = in.readOptDateTime();
            this.fareTypesShort = in.readStrings();
        }
    }

    /**
     * For callers without the station, check-in and validity data. It fills them with "", false
     * and null, the same values an older parcel gets.
     */
    public EswsBasketTicketsInfo(@NonNull String annulTerms, boolean anonymous, @NonNull EswsBasketTicketsThereAndBackInfo back,
            @NonNull String classTicketInfo, int currency, int dbId, int direction,
            int expires, @NonNull String fareType, int flags, @NonNull String id, boolean isBack,
            @NonNull String mail, @NonNull ImmutableList<EswsBasketTicketsPassengersInfo> passengers, int price,
            @NonNull time.DateTime refTime, @NonNull String tarInfo, @NonNull EswsBasketTicketsThereAndBackInfo there, @NonNull String ticketCode,
            @NonNull String warning, @NonNull ImmutableList<EswsBasketTicketsAttachmentInfo> attachments, @NonNull String pdfTicket, int status,
            @NonNull ImmutableList<EswsBasketOffersPricesInfo> prices, @Nullable EswsIdsInfo idsInfo, @Nullable String provider,
            @Nullable EswsTicketRefundInfo refundInfo
    ) {
        this(annulTerms, anonymous, back, classTicketInfo, currency, dbId, direction, expires, fareType, flags, id,
                isBack, mail, passengers, price, refTime, tarInfo, there, ticketCode, warning, attachments, pdfTicket,
                status, prices, idsInfo, provider, refundInfo, "", "", false, null, null, null, null, null, null,
                (ImmutableList) ImmutableList.e);
    }

    /**
     * Stores the references as given. Only fareTypesShort is normalised, so a null list is never
     * kept.
     */
    public EswsBasketTicketsInfo(@NonNull String annulTerms, boolean anonymous, @NonNull EswsBasketTicketsThereAndBackInfo back,
            @NonNull String classTicketInfo, int currency, int dbId, int direction,
            int expires, @NonNull String fareType, int flags, @NonNull String id, boolean isBack,
            @NonNull String mail, @NonNull ImmutableList<EswsBasketTicketsPassengersInfo> passengers, int price,
            @NonNull time.DateTime refTime, @NonNull String tarInfo, @NonNull EswsBasketTicketsThereAndBackInfo there, @NonNull String ticketCode,
            @NonNull String warning, @NonNull ImmutableList<EswsBasketTicketsAttachmentInfo> attachments, @NonNull String pdfTicket, int status,
            @NonNull ImmutableList<EswsBasketOffersPricesInfo> prices, @Nullable EswsIdsInfo idsInfo, @Nullable String provider,
            @Nullable EswsTicketRefundInfo refundInfo, @NonNull String sFrom, @NonNull String sTo,
            boolean checkInDisabled, @Nullable time.DateTime validFrom, @Nullable time.DateTime validTo, @Nullable time.DateTime checkInFrom, @Nullable time.DateTime checkInTo, @Nullable time.DateTime extendedCheckInTo, @Nullable time.DateTime displayTo,
            @Nullable ImmutableList<String> fareTypesShort
    ) {
        this.annulTerms = annulTerms;
        this.anonymous = anonymous;
        this.back = back;
        this.classTicketInfo = classTicketInfo;
        this.currency = currency;
        this.dbId = dbId;
        this.direction = direction;
        this.expires = expires;
        this.fareType = fareType;
        this.flags = flags;
        this.id = id;
        this.isBack = isBack;
        this.mail = mail;
        this.passengers = passengers;
        this.price = price;
        this.refTime = refTime;
        this.tarInfo = tarInfo;
        this.there = there;
        this.ticketCode = ticketCode;
        this.warning = warning;
        this.attachments = attachments;
        this.pdfTicket = pdfTicket;
        this.status = status;
        this.prices = prices;
        this.idsInfo = idsInfo;
        this.provider = provider;
        this.refundInfo = refundInfo;
        this.sFrom = sFrom;
        this.sTo = sTo;
        this.checkInDisabled = checkInDisabled;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.checkInFrom = checkInFrom;
        this.checkInTo = checkInTo;
        this.extendedCheckInTo = extendedCheckInTo;
        this.displayTo = displayTo;
        this.fareTypesShort = fareTypesShort != null ? fareTypesShort : (ImmutableList) ImmutableList.e;
    }

    /**
     * Status is always written as a number, so re-reading this JSON never uses the legacy refunded
     * flags. fareTypesShort has no key of its own. On re-read it is rebuilt from the fareTypeShort
     * keys of the price entries. refTime uses the same date-time format the JSON constructor
     * parses.
     */
    @NonNull
    public JSONObject createJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("annulTerms", this.annulTerms);
        jo.put("anonymous", this.anonymous);
        jo.put("back", this.back.createJSON());
        jo.put("class", this.classTicketInfo);
        jo.put("currency", this.currency);
        jo.put("dbId", this.dbId);
        jo.put("direction", this.direction);
        jo.put("expires", this.expires);
        jo.put("fareType", this.fareType);
        jo.put("flags", this.flags);
        jo.put("id", this.id);
        jo.put("isBack", this.isBack);
        jo.put("mail", this.mail);
        JSONArray passengers_jo = new JSONArray();
        for (EswsBasketTicketsPassengersInfo item : this.passengers) {
            passengers_jo.put(item.createJSON());
        }
        jo.put("passengers", passengers_jo);
        jo.put("price", this.price);
        jo.put("refTime", CrwsDateFormatter.DATE_TIME_FORMATTER.c(this.refTime));
        jo.put("tarInfo", this.tarInfo);
        jo.put("there", this.there.createJSON());
        jo.put("ticketCode", this.ticketCode);
        jo.put("warning", this.warning);
        JSONArray attachments_jo = new JSONArray();
        for (EswsBasketTicketsAttachmentInfo item : this.attachments) {
            attachments_jo.put(item.createJSON());
        }
        jo.put("attachments", attachments_jo);
        jo.put("pdfTicket", this.pdfTicket);
        jo.put("status", this.status);
        JSONArray prices_jo = new JSONArray();
        for (EswsBasketOffersPricesInfo item : this.prices) {
            prices_jo.put(item.createJSON());
        }
        jo.put("prices", prices_jo);
        // A null idsInfo leaves the key out. The JSON constructor still builds an EswsIdsInfo from
        // the missing object, so after a round trip the field is no longer null.
        if (this.idsInfo != null) {
            jo.put("idsInfo", this.idsInfo.createJSON());
        }
        jo.put("provider", this.provider);
        jo.put("refundInfo", this.refundInfo.createJSON());
        jo.put("sFrom", this.sFrom);
        jo.put("sTo", this.sTo);
        jo.put("checkInDisabled", this.checkInDisabled);
        jo.put("validFrom", CrwsDateFormatter.formatOptDateTime(this.validFrom));
        jo.put("validTo", CrwsDateFormatter.formatOptDateTime(this.validTo));
        jo.put("checkInFrom", CrwsDateFormatter.formatOptDateTime(this.checkInFrom));
        jo.put("checkInTo", CrwsDateFormatter.formatOptDateTime(this.checkInTo));
        jo.put("extendedCheckInTo", CrwsDateFormatter.formatOptDateTime(this.extendedCheckInTo));
        jo.put("displayTo", CrwsDateFormatter.formatOptDateTime(this.displayTo));
        return jo;
    }

    @NonNull
    public String getAnnulTerms() {
        return this.annulTerms;
    }

    @NonNull
    public ImmutableList<EswsBasketTicketsAttachmentInfo> getAttachments() {
        return this.attachments;
    }

    @NonNull
    public EswsBasketTicketsThereAndBackInfo getBack() {
        return this.back;
    }

    @Nullable
    public time.DateTime getCheckInFrom() {
        return this.checkInFrom;
    }

    @Nullable
    public time.DateTime getCheckInTo() {
        return this.checkInTo;
    }

    /**
     * Derived from the price entries rather than from the class field. The HashSet collapses
     * duplicates and gives no fixed order. For example, classes "1", "2", "2" give "1, 2" or "2,
     * 1". No prices gives "".
     */
    @NonNull
    public String getClassTicketInfo() {
        HashSet<String> classSet = new HashSet<>();
        for (EswsBasketOffersPricesInfo price : this.prices) {
            classSet.add(price.getClassPrices());
        }
        StringBuilder sb = new StringBuilder();
        for (String value : classSet) {
            if (sb.length() == 0) {
                sb.append(value);
            } else {
                sb.append(", ");
                sb.append(value);
            }
        }
        return sb.toString();
    }

    public int getCurrency() {
        return this.currency;
    }

    public int getDbId() {
        return this.dbId;
    }

    public int getDirection() {
        return this.direction;
    }

    @Nullable
    public time.DateTime getDisplayTo() {
        return this.displayTo;
    }

    public int getExpires() {
        return this.expires;
    }

    @Nullable
    public time.DateTime getExtendedCheckInTo() {
        return this.extendedCheckInTo;
    }

    @NonNull
    public String getFareType() {
        return this.fareType;
    }

    /**
     * An index outside the list returns "" instead of throwing. This covers tickets whose list is
     * shorter than their prices, such as ones from older parcels.
     */
    @NonNull
    public String getFareTypeShort(int index) {
        if (index < 0 || index >= this.fareTypesShort.size()) {
            return "";
        }
        return this.fareTypesShort.get(index);
    }

    public int getFlags() {
        return this.flags;
    }

    @NonNull
    public String getId() {
        return this.id;
    }

    @Nullable
    public EswsIdsInfo getIdsInfo() {
        return this.idsInfo;
    }

    @NonNull
    public String getMail() {
        return this.mail;
    }

    @NonNull
    public ImmutableList<EswsBasketTicketsPassengersInfo> getPassengers() {
        return this.passengers;
    }

    @NonNull
    public String getPdfTicket() {
        return this.pdfTicket;
    }

    public int getPrice() {
        return this.price;
    }

    @NonNull
    public ImmutableList<EswsBasketOffersPricesInfo> getPrices() {
        return this.prices;
    }

    @Nullable
    public String getProvider() {
        return this.provider;
    }

    @NonNull
    public time.DateTime getRefTime() {
        return this.refTime;
    }

    @Nullable
    public EswsTicketRefundInfo getRefundInfo() {
        return this.refundInfo;
    }

    @NonNull
    public String getSFrom() {
        return this.sFrom;
    }

    @NonNull
    public String getSTo() {
        return this.sTo;
    }

    public int getStatus() {
        return this.status;
    }

    @NonNull
    public String getTarInfo() {
        return this.tarInfo;
    }

    @NonNull
    public EswsBasketTicketsThereAndBackInfo getThere() {
        return this.there;
    }

    @NonNull
    public String getTicketCode() {
        return this.ticketCode;
    }

    @Nullable
    public time.DateTime getValidFrom() {
        return this.validFrom;
    }

    @Nullable
    public time.DateTime getValidTo() {
        return this.validTo;
    }

    @NonNull
    public String getWarning() {
        return this.warning;
    }

    /**
     * A present but empty EswsIdsInfo counts as absent here. It is treated the same way in every
     * activation and departure check below.
     */
    public boolean hasIdsInfo() {
        return this.getIdsInfo() != null && !this.getIdsInfo().isEmpty();
    }

    /**
     * Covers statuses 15, 16, 17, 18, 20 and 21. Only 14 (isValid) and codes not listed fall
     * outside.
     */
    public boolean hasRefundStatus() {
        return this.isRefunded() || this.isRefundInProgress() || this.isRefundInProcess() || this.isRefundDeclined();
    }

    /**
     * Needs a non-empty idsInfo whose activation status is 1. isActivated uses 0, so the two are
     * exclusive.
     */
    public boolean canBeActivated() {
        return getIdsInfo() != null && !getIdsInfo().isEmpty() &&
                getIdsInfo().getActivationStatus() == 1;
    }

    public boolean isActivated() {
        return getIdsInfo() != null && !getIdsInfo().isEmpty() &&
                getIdsInfo().getActivationStatus() == 0;
    }

    /**
     * Every ticket train must point to a train inside the back connection, and each pointed-to
     * train must pass the clock check on its getDateTime1. A missing or empty connection or train
     * list, or any index out of range, gives false rather than an exception.
     */
    public boolean isAllConnectionBackStarted() {
        EswsBasketTicketsThereAndBackInfo back = this.getBack();
        if (back != null
                && back.getConn() != null && back.getConn().getTrains() != null && !back.getConn().getTrains().isEmpty()
                && back.getTrains() != null && !back.getTrains().isEmpty()) {
            ub.c comparator = Clock.INSTANCE.now();
            for (int i = 0; i < back.getTrains().size(); i++) {
                int connIdx = back.getTrains().get(i).getConnIndex();
                if (connIdx < 0 || connIdx >= back.getConn().getTrains().size()) {
                    return false;
                } else {
                    CrwsConnectionTrainInfo connTrain = back.getConn().getTrains().get(connIdx);
                    if (!comparator.f(connTrain.getDateTime1())) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same rule as the back variant, applied to the outbound journey.
     */
    public boolean isAllConnectionThereStarted() {
        EswsBasketTicketsThereAndBackInfo there = this.getThere();
        if (there != null
                && there.getConn() != null && there.getConn().getTrains() != null && !there.getConn().getTrains().isEmpty()
                && there.getTrains() != null && !there.getTrains().isEmpty()) {
            ub.c comparator = Clock.INSTANCE.now();
            for (int i = 0; i < there.getTrains().size(); i++) {
                int connIdx = there.getTrains().get(i).getConnIndex();
                if (connIdx < 0 || connIdx >= there.getConn().getTrains().size()) {
                    return false;
                } else {
                    CrwsConnectionTrainInfo connTrain = there.getConn().getTrains().get(connIdx);
                    if (!comparator.f(connTrain.getDateTime1())) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean isAnonymous() {
        return this.anonymous;
    }

    /**
     * Activation type 0 counts as automatic and 1 as manual. Both need a non-empty idsInfo, so a
     * ticket without one is neither.
     */
    public boolean isAutomaticActivation() {
        return getIdsInfo() != null && !getIdsInfo().isEmpty() &&
                getIdsInfo().getActivationType() == 0;
    }

    public boolean isBack() {
        return this.isBack;
    }

    /**
     * Compares the current clock against the validFrom of idsInfo, not against the ticket's own
     * validFrom. Without a non-empty idsInfo it is always false.
     */
    public boolean isBeforeDeparture() {
        return getIdsInfo() != null && !getIdsInfo().isEmpty() &&
                Clock.INSTANCE.now().i(getIdsInfo().getValidFrom());
    }

    public boolean isBothDirectionTicket() {
        return this.getDirection() == 3;
    }

    public boolean isCheckInDisabled() {
        return this.checkInDisabled;
    }

    /**
     * Only direction 3 (a both-ways ticket) looks at the flag. Every other direction, including
     * unknown codes, checks the outbound journey.
     */
    public boolean isConnectionFinished(boolean thereConnection
    ) {
        EswsBasketTicketsThereAndBackInfo connInfo;
        if (this.getDirection() == 3) {
            connInfo = thereConnection ? this.getThere() : this.getBack();
        } else if (this.getDirection() == 0) {
            connInfo = this.getThere();
        } else if (this.getDirection() == 1) {
            connInfo = this.getThere();
        } else if (this.getDirection() == 2) {
            connInfo = this.getThere();
        } else {
            connInfo = this.getThere();
        }

        if (connInfo.getConn() == null || connInfo.getConn().getTrains() == null
                || connInfo.getConn().getTrains().isEmpty()) {
            return false;
        }

        ub.c comparator = Clock.INSTANCE.now();
        // Only the last train of the connection decides, using its getDateTime2. Earlier trains
        // are not checked.
        CrwsConnectionTrainInfo connTrain = connInfo.getConn().getTrains().get(connInfo.getConn().getTrains().size() - 1);
        if (!comparator.f(connTrain.getDateTime2())) {
            return false;
        }

        return true;
    }

    /**
     * Only the first attachment is inspected, and it must have type 4 and non-empty content. The
     * sibling checks differ only in the type: 5 for isIdsJmk, 6 for isIdsOk, 7 for isIdeska, 8 for
     * isIdzk and 9 for isIdpk.
     */
    public boolean isDuk() {
        return !this.getAttachments().isEmpty() &&
                this.getAttachments().get(0).getType() == 4 &&
                !this.getAttachments().get(0).getContent().isEmpty();
    }

    public boolean isIdeska() {
        return !this.getAttachments().isEmpty() &&
                this.getAttachments().get(0).getType() == 7 &&
                !this.getAttachments().get(0).getContent().isEmpty();
    }

    public boolean isIdpk() {
        return !this.getAttachments().isEmpty() &&
                this.getAttachments().get(0).getType() == 9 &&
                !this.getAttachments().get(0).getContent().isEmpty();
    }

    /**
     * True when the first attachment matches any of the six types 4 to 9 with non-empty content.
     */
    public boolean isIds() {
        return this.isDuk() || isIdsJmk() || isIdsOk() || isIdeska() || isIdzk() || isIdpk();
    }

    public boolean isIdsJmk() {
        return !this.getAttachments().isEmpty() &&
                this.getAttachments().get(0).getType() == 5 &&
                !this.getAttachments().get(0).getContent().isEmpty();
    }

    public boolean isIdsOk() {
        return !this.getAttachments().isEmpty() &&
                this.getAttachments().get(0).getType() == 6 &&
                !this.getAttachments().get(0).getContent().isEmpty();
    }

    public boolean isIdzk() {
        return !this.getAttachments().isEmpty() &&
                this.getAttachments().get(0).getType() == 8 &&
                !this.getAttachments().get(0).getContent().isEmpty();
    }

    public boolean isManualActivation() {
        return getIdsInfo() != null && !getIdsInfo().isEmpty() &&
                getIdsInfo().getActivationType() == 1;
    }

    public boolean isRefundDeclined() {
        return status == 21;
    }

    public boolean isRefundInProcess() {
        return status == 20;
    }

    public boolean isRefundInProgress() {
        return status == 15;
    }

    /**
     * Three status codes (16, 17, 18) all count as refunded. The legacy mappings produce 17, and a
     * refund requested during merge produces 16.
     */
    public boolean isRefunded() {
        return this.status == 17 || this.status == 16 || this.status == 18;
    }

    /**
     * True only when neither direction has ticket trains and the outbound connection has no
     * trains.
     */
    public boolean isRegional() {
        return this.getThere().getTrains().isEmpty() &&
                this.getBack().getTrains().isEmpty() &&
                this.getThere().getConn().getTrains().isEmpty();
    }

    /**
     * Only status 14 counts as valid. Every refund-related status and any unknown code make this
     * false.
     */
    public boolean isValid() {
        return status == 14;
    }

    /**
     * The copy shares every list and nested object with this ticket. Only isBack and refTime
     * differ.
     */
    @NonNull
    public EswsBasketTicketsInfo cloneWithIsBackAndRefTime(boolean isBack, @NonNull time.DateTime refTime) {
        return new EswsBasketTicketsInfo(
                this.annulTerms, this.anonymous, this.back, this.classTicketInfo,
                this.currency, this.dbId, this.direction,
                this.expires, this.fareType, this.flags, this.id, isBack,
                this.mail, this.passengers, this.price, refTime,
                this.tarInfo, this.there, this.ticketCode,
                this.warning, this.attachments, this.pdfTicket, this.status, this.prices,
                this.idsInfo, this.provider, this.refundInfo, this.sFrom, this.sTo,
                this.checkInDisabled, this.validFrom, this.validTo,
                this.checkInFrom, this.checkInTo, this.extendedCheckInTo,
                this.displayTo, this.fareTypesShort);
    }

    @NonNull
    public EswsBasketTicketsInfo cloneWithRefTime(@NonNull time.DateTime refTime) {
        return new EswsBasketTicketsInfo(
                this.annulTerms, this.anonymous, this.back, this.classTicketInfo,
                this.currency, this.dbId, this.direction,
                this.expires,  this.fareType, this.flags, this.id, this.isBack,
                this.mail, this.passengers, this.price, refTime,
                this.tarInfo, this.there, this.ticketCode,
                this.warning, this.attachments, this.pdfTicket, this.status, this.prices,
                this.idsInfo, this.provider, this.refundInfo, this.sFrom, this.sTo,
                this.checkInDisabled, this.validFrom, this.validTo, this.checkInFrom, this.checkInTo,
                this.extendedCheckInTo, this.displayTo, this.fareTypesShort
        );
    }

    @NonNull
    public EswsBasketTicketsInfo cloneWithStatus(int status) {
        return new EswsBasketTicketsInfo(
                this.annulTerms, this.anonymous, this.back, this.classTicketInfo,
                this.currency, this.dbId, this.direction,
                this.expires, this.fareType, this.flags,
                this.id, this.isBack, this.mail,
                this.passengers, this.price, this.refTime, this.tarInfo,
                this.there, this.ticketCode, this.warning,
                this.attachments, this.pdfTicket, status,
                this.prices, this.idsInfo, this.provider, this.refundInfo, this.sFrom, this.sTo,
                this.checkInDisabled, this.validFrom, this.validTo, this.checkInFrom, this.checkInTo,
                this.extendedCheckInTo, this.displayTo, this.fareTypesShort
        );
    }

    /**
     * Both null and "" count as missing. The old value is returned even if it is null too.
     */
    @Nullable
    private static String nonEmptyOrOld(@Nullable String newValue, @Nullable String oldValue) {
        return (newValue == null || newValue.isEmpty()) ? oldValue : newValue;
    }

    /**
     * Combines a ticket re-fetched after a refund request with the stored one. It throws when the
     * ids differ. id, isBack and refTime always stay from this ticket. refundInfo always comes
     * from the refreshed one. The remaining fields generally prefer refreshed values and fall back
     * to the old ones when those are empty or null. Once either side has check-in disabled, it
     * stays disabled. When an old journey is kept, the old direction is kept with it, so direction
     * and journeys stay consistent.
     */
    @NonNull
    public EswsBasketTicketsInfo mergeAfterRefundRefresh(@NonNull EswsBasketTicketsInfo refreshed, boolean cid_for_refund) {
        if (!id.equals(refreshed.id)) {
            throw new IllegalArgumentException("Cannot merge different tickets");
        }

        // keep the old journey when only the old one is complete
        boolean mergeThere = hasCompleteJourney(this.there) && !hasCompleteJourney(refreshed.there);
        boolean mergeBack = hasCompleteJourney(this.back) && !hasCompleteJourney(refreshed.back);

        // a requested refund without a refund status from the server marks the ticket as refunded
        int mergeStatus;
        if (cid_for_refund && !refreshed.isRefunded() && !refreshed.isRefundInProcess() && !refreshed.isRefundDeclined()) {
            // An existing refund status on this ticket is kept instead of being lowered to the
            // generic refunded code. Without one, the ticket becomes 16, which isRefunded accepts.
            if (this.isRefunded() || this.isRefundInProcess() || this.isRefundDeclined()) {
                mergeStatus = this.status;
            } else {
                mergeStatus = 16;
            }
        } else {
            mergeStatus = refreshed.status;
        }

        return new EswsBasketTicketsInfo(
                refreshed.annulTerms,
                refreshed.anonymous,
                mergeBack || refreshed.back == null ? this.back : refreshed.back,
                refreshed.classTicketInfo,
                refreshed.currency,
                refreshed.dbId,
                mergeThere || mergeBack ? this.direction : refreshed.direction,
                refreshed.expires,
                refreshed.fareType,
                refreshed.flags,

                this.id,
                this.isBack,
                nonEmptyOrOld(refreshed.mail, this.mail),
                refreshed.passengers.isEmpty() ? this.passengers : refreshed.passengers,
                refreshed.price,
                this.refTime,

                refreshed.tarInfo,
                mergeThere || refreshed.there == null ? this.there : refreshed.there,
                nonEmptyOrOld(this.ticketCode, refreshed.ticketCode),
                refreshed.warning,
                refreshed.attachments.isEmpty() ? this.attachments : refreshed.attachments,
                nonEmptyOrOld(refreshed.pdfTicket, this.pdfTicket),

                mergeStatus,

                refreshed.prices.isEmpty() ? this.prices : refreshed.prices,
                refreshed.hasIdsInfo() ? refreshed.idsInfo : this.idsInfo,
                nonEmptyOrOld(refreshed.provider, this.provider),
                refreshed.refundInfo,

                nonEmptyOrOld(refreshed.sFrom, this.sFrom),
                nonEmptyOrOld(refreshed.sTo, this.sTo),
                this.checkInDisabled || refreshed.checkInDisabled,
                refreshed.validFrom != null ? refreshed.validFrom : this.validFrom,
                refreshed.validTo != null ? refreshed.validTo : this.validTo,
                refreshed.checkInFrom != null ? refreshed.checkInFrom : this.checkInFrom,
                refreshed.checkInTo != null ? refreshed.checkInTo : this.checkInTo,
                refreshed.extendedCheckInTo != null ? refreshed.extendedCheckInTo : this.extendedCheckInTo,
                refreshed.displayTo != null ? refreshed.displayTo : this.displayTo,
                refreshed.fareTypesShort.isEmpty() ? this.fareTypesShort : refreshed.fareTypesShort
        );
    }

    /**
     * A journey is complete only when it has connection trains and ticket trains. Every ticket
     * train must point inside the connection. Each pointed-to train must have both times, train
     * data with a route, and from and to indices inside that route. Null at any level gives false
     * instead of throwing.
     */
    private static boolean hasCompleteJourney(@Nullable EswsBasketTicketsThereAndBackInfo tripInfo) {
        if (tripInfo == null ||
                tripInfo.getConn() == null ||
                tripInfo.getConn().getTrains() == null ||
                tripInfo.getConn().getTrains().isEmpty() ||
                tripInfo.getTrains() == null ||
                tripInfo.getTrains().isEmpty())
        {
            return false;
        }

        // A single out-of-range index makes the whole journey incomplete, even if the other trains
        // are fine.
        for (EswsBasketTicketsTrainsInfo ticketTripInfo : tripInfo.getTrains()) {
            if (ticketTripInfo.getConnIndex() < 0 ||
                    ticketTripInfo.getConnIndex() >= tripInfo.getConn().getTrains().size())
            {
                return false;
            }

            CrwsConnectionTrainInfo trainConnectionInfo = tripInfo.getConn().getTrains().get(ticketTripInfo.getConnIndex());

            if (trainConnectionInfo.getDateTime1() == null ||
                    trainConnectionInfo.getDateTime2() == null ||
                    trainConnectionInfo.getTrainData() == null ||
                    trainConnectionInfo.getTrainData().getRoute() == null ||
                    trainConnectionInfo.getFrom() < 0 ||
                    trainConnectionInfo.getTo() < 0 ||
                    trainConnectionInfo.getFrom() >= trainConnectionInfo.getTrainData().getRoute().size() ||
                    trainConnectionInfo.getTo() >= trainConnectionInfo.getTrainData().getRoute().size())
            {
                return false;
            }
        }

        return true;
    }
}
