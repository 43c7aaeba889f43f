/*
 * Models one purchased ticket. It is built either from a ticket JSON object or, through fromEsws,
 * from a base64-encoded JSON attachment of a basket ticket, and it is also saved to and restored
 * from the app's parcel format. The JSON constructor parses date strings with CrwsUtils, collects
 * the time keys into an immutable list, builds the nested DukProduct and derives the price.
 * isActive, isUsed and isNowValidOrProtected compare the validity window, cancellation and refund
 * against ServerTime's calendar. Zones, allowed super zones and the refunded flag are filled only
 * through setters.
 */
package cz.welnorex.jizdnirady.ids.duk.models;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;

import cz.welnorex.jizdnirady.crws.CrwsUtils;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.lib.base.ApiBase;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import org.json.JSONArray;
import org.json.JSONObject;

import collect.ImmutableList;

import time.DateTime;

import app.util.JsonUtils;
import app.util.ServerTime;

@Keep
public class DukTicket extends ApiBase.ApiParcelable {

    /**
     * Used when a ticket is read from parcel data; it delegates to the ParcelReader constructor.
     */
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public DukTicket readFrom(ParcelReader in) {
            return new DukTicket(in);
        }

        @Override
        public DukTicket[] newArray(int size) {
            return new DukTicket[size];
        }
    };

    protected String activationTime;
    /**
     * Absent from both the ticket JSON and the parcel data. fromEsws sets it from the basket info,
     * and a ticket read from a ParcelReader starts with false.
     */
    private boolean refunded;
    protected int tid;
    protected String etd;
    protected DateTime validSince;
    protected DateTime validUntil;
    protected Integer validZoneFrom;
    protected Integer validZoneTo;
    protected String issuerName;
    /**
     * Start of the key timeline that getKeyForTimestamp counts its slots from. The JSON
     * constructor stores 0 when the key is missing.
     */
    protected Long keysTimestamp;
    /**
     * Holds TimeKey entries in server order. It stays null when the JSON has no keys array.
     */
    protected ImmutableList keys;
    protected boolean hasInvoice;
    protected Integer activationProtection;
    protected int productId;
    protected String cancelReason;
    protected DateTime cancelledAt;
    protected String transferredTo;
    protected DateTime expiresAt;
    protected DukProduct product;
    protected DateTime activationDateTime;
    /**
     * Amount in currency units rather than cents, for example 24.0 for a product priced at 2400
     * cents when the JSON lacks a price.
     */
    protected float price;
    /**
     * Filled only through setZoneFrom, setZoneTo and setAllowedSuperZones, or from parcel data.
     * The JSON constructor never sets these three.
     */
    private Zone zoneFrom;
    private Zone zoneTo;
    private AllowedSuperZones allowedSuperZones;

    /**
     * A null object throws IllegalArgumentException. The steps below fill the fields one by one;
     * the product step has its own precondition.
     */
    public DukTicket(JSONObject jsonTicket) {
        if (jsonTicket == null) {
            throw new IllegalArgumentException("JSON object cannot be null");
        } else {
            this.tid = jsonTicket.optInt("tid");
            this.etd = JsonUtils.optStringOrEmpty(jsonTicket, "etd");
            String jsonValidSince = JsonUtils.optStringOrEmpty(jsonTicket, "validSince");
            // Empty or missing strings leave the date null instead of being passed to
            // CrwsUtils.parseOffsetDateTime. The same pattern is used for validUntil, cancelledAt,
            // expiresAt and activationDateTime.
            this.validSince = !this.isStringEmptyNull(jsonValidSince) ? CrwsUtils.parseOffsetDateTime(jsonValidSince) : null;
            String validUntilString = JsonUtils.optStringOrEmpty(jsonTicket, "validUntil");
            this.validUntil = !this.isStringEmptyNull(validUntilString) ? CrwsUtils.parseOffsetDateTime(validUntilString) : null;
            // optInt autoboxes here, so a missing zone becomes 0 rather than null. That keeps
            // save's intValue calls from dereferencing null.
            this.validZoneFrom = jsonTicket.optInt("validZoneFrom");
            this.validZoneTo = jsonTicket.optInt("validZoneTo");
            this.issuerName = JsonUtils.optStringOrEmpty(jsonTicket, "issuerName");
            this.keysTimestamp = jsonTicket.optLong("keysTimestamp");
            JSONArray jsonArray = jsonTicket.optJSONArray("keys");
            if (jsonArray != null) {
                ImmutableList.a_2 builder = new ImmutableList.a_2();

                for (int i = 0; i < jsonArray.length(); ++i) {
                    // Each array string is wrapped in a TimeKey and passed to the builder. The
                    // builder's k result becomes keys, with indexes matching the array positions
                    // that getKeyForTimestamp uses.
                    builder.a(new TimeKey(jsonArray.optString(i)));
                }

                this.keys = builder.k();
            }

            this.hasInvoice = jsonTicket.optBoolean("hasInvoice");
            // A missing value becomes 0 and is boxed, so save's intValue call has a value to read.
            this.activationProtection = jsonTicket.optInt("activationProtection");
            this.productId = jsonTicket.optInt("productId");
            this.cancelReason = JsonUtils.optStringOrEmpty(jsonTicket, "cancelReason");
            String cancelledAtString = JsonUtils.optStringOrEmpty(jsonTicket, "cancelledAt");
            this.cancelledAt = !this.isStringEmptyNull(cancelledAtString) ? CrwsUtils.parseOffsetDateTime(cancelledAtString) : null;
            this.transferredTo = JsonUtils.optStringOrEmpty(jsonTicket, "transferredTo");
            String expiresAtString = JsonUtils.optStringOrEmpty(jsonTicket, "expiresAt");
            this.expiresAt = !this.isStringEmptyNull(expiresAtString) ? CrwsUtils.parseOffsetDateTime(expiresAtString) : null;
            // optJSONObject returns null when the product object is missing, and DukProduct then
            // throws IllegalArgumentException. The ticket JSON must therefore contain a product
            // object.
            this.product = new DukProduct(jsonTicket.optJSONObject("product"));
            String activationDateTimeString = JsonUtils.optStringOrEmpty(jsonTicket, "activationDateTime");
            this.activationDateTime = !this.isStringEmptyNull(activationDateTimeString) ? CrwsUtils.parseOffsetDateTime(activationDateTimeString) : null;
            // An explicit price wins over the product's price. Otherwise the product price is
            // converted from cents, so 2400 becomes 24.0.
            if (jsonTicket.has("price")) {
                this.price = (float) jsonTicket.optDouble("price");
            } else {
                if (this.product != null) {
                    this.price = (float) this.product.getPriceInCents() / 100.0F;
                }
            }
        }
    }


    /**
     * The DukTicket constructor runs outside the try, so its exceptions reach the caller.
     */
    public static DukTicket fromEsws(EswsBasket.EswsBasketTicketsInfo tickets) {
        // Only the first attachment is used, and its content is expected to be base64-encoded JSON
        // text.
        EswsBasket.EswsBasketTicketsAttachmentInfo attachment = tickets.getAttachments().get(0);
        String content = attachment.getContent();
        byte[] decoded = Base64.decode(content, Base64.DEFAULT);
        String decodedString = "";

        // If decoding as UTF-8 fails, decodedString stays empty and the method returns null below.
        try {
            decodedString = new String(decoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        if (TextUtils.isEmpty(decodedString)) {
            return null;
        }
        JSONObject json;
        try {
            json = new JSONObject(decodedString);
        } catch (Throwable e) {
            return null; // Vadně naparsovaný json -> vrátíme null
        }
        DukTicket duk = new DukTicket(json);
        // Refunded status exists only in the basket info, so it is copied here after the JSON is
        // parsed.
        duk.setRefunded(tickets.isRefunded());

        return duk;
    }

    private boolean isStringEmptyNull(String value) {
        return value == null || value.isEmpty();
    }

    public DateTime getActivationDateTime() {
        return this.activationDateTime;
    }

    public Integer getActivationProtection() {
        return this.activationProtection;
    }

    /**
     * Derived from validSince and activationProtection through V. It is null when validSince is
     * missing.
     */
    public DateTime getActivationProtectionStart() {
        DateTime validSince = this.validSince;
        return validSince == null ? null : validSince.V(this.activationProtection);
    }

    public AllowedSuperZones getAllowedSuperZones() {
        return this.allowedSuperZones;
    }

    public String getCancelReason() {
        return this.cancelReason;
    }

    public DateTime getCancelledAt() {
        return this.cancelledAt;
    }

    /**
     * Returns the length of the validity window in whole seconds, or -1 when either bound is
     * missing. For example, a window of two hours gives 7200.0.
     */
    public float getDuration() {
        if (this.validSince != null && this.validUntil != null) {
            long diff = this.validUntil.getMillis() - this.validSince.getMillis();
            return (float)TimeUnit.MILLISECONDS.toSeconds(diff);
       } else {
           return -1.0F;
       }
    }

    public String getEtd() {
        return this.etd;
    }

    public DateTime getExpiresAt() {
        return this.expiresAt;
    }

    public String getIssuerName() {
        return this.issuerName;
    }

    public String getKeyForTimestamp(long time) {
        if (this.keys != null && !this.keys.isEmpty()) {
            // one key per 300-unit slot counted from keysTimestamp
            int timeIndex = (int)((time - this.keysTimestamp) / 300L);
            // Java division truncates toward zero. With keysTimestamp 1000 and time 1650, (650 /
            // 300) gives index 2, the third key. A time of 900 gives -100 / 300 = 0, so up to 299
            // before the start still maps to the first key, while 700 gives -1 and falls through
            // to the empty result.
            if (timeIndex >= 0 && timeIndex < this.keys.size()) {
                return ((TimeKey)this.keys.get(timeIndex)).getKeyString();
            }
        }

        // The empty string is returned when keys are null or empty, or when the slot lies outside
        // the list.
        return "";
    }

    public ImmutableList getKeys() {
        return this.keys;
    }

    public Long getKeysTimestamp() {
        return this.keysTimestamp;
    }

    public float getPrice() {
        return this.price;
    }

    public DukProduct getProduct() {
        return this.product;
    }

    public int getProductId() {
        return this.productId;
    }

    public int getTid() {
        return this.tid;
    }

    public String getTransferredTo() {
        return this.transferredTo;
    }

    public DateTime getValidSince() {
        return this.validSince;
    }

    /**
     * Requires validSince to be set; the JSON constructor leaves it null when the string is empty.
     * getValidUntilDate has the same requirement for validUntil.
     */
    public Date getValidSinceDate() {
        return new Date(this.validSince.getMillis());
    }

    public DateTime getValidUntil() {
        return this.validUntil;
    }

    public Date getValidUntilDate() {
        return new Date(this.validUntil.getMillis());
    }

    public Integer getValidZoneFrom() {
        return this.validZoneFrom;
    }

    public Integer getValidZoneTo() {
        return this.validZoneTo;
    }

    public Zone getZoneFrom() {
        return this.zoneFrom;
    }

    public Zone getZoneTo() {
        return this.zoneTo;
    }

    /**
     * True only when the ticket is not cancelled, not refunded and has a validUntil, and the
     * calendar's l check against validUntil passes on the current server time.
     */
    public boolean isActive() {
        return this.cancelledAt == null && !this.isRefunded() && this.validUntil != null && ServerTime.getInstance().getCalendar().l(this.getValidUntil());
    }

    public boolean isHasInvoice() {
        return this.hasInvoice;
    }

    /**
     * Returns false unless isActive holds and both bounds exist. It then requires the s check
     * against the protection start, computed as in getActivationProtectionStart, and the l check
     * against validUntil.
     */
    public boolean isNowValidOrProtected() {
        boolean isValid = false;
        if (this.isActive()) {
            if (this.validSince != null && this.validUntil != null) {
                time.DateTime ticketCalendar = ServerTime.getInstance().getCalendar();
                isValid = ticketCalendar.s(this.validSince.V(this.activationProtection)) && ticketCalendar.l(this.validUntil);
            }
        }

        return isValid;
    }

    public boolean isRefunded() {
        return this.refunded;
    }

    /**
     * Products built from JSON or a reader always carry a non-null minute value, so for them this
     * returns true. It is false only after setValidDurationMinutes(null), or true when there is no
     * product at all.
     */
    public boolean isSingle() {
        return this.product == null || this.product.getValidDurationMinutes() != null;
    }

    /**
     * Returns false when validUntil is missing; otherwise it returns the calendar's s check
     * against validUntil.
     */
    public boolean isUsed() {
        return this.validUntil != null && ServerTime.getInstance().getCalendar().s(this.validUntil);
    }

    /**
     * Order must mirror the ParcelReader constructor. validZoneFrom, validZoneTo, keysTimestamp
     * and activationProtection are dereferenced, so they must be non-null before saving. A null
     * activationDateTime is written as 0.
     */
    @Override
    public void save(ApiDataWriter output, int flags) {
        output.write(this.tid);
        output.write(this.etd);
        output.write(this.validSince);
        output.write(this.validUntil);
        output.write(this.validZoneFrom.intValue());
        output.write(this.validZoneTo.intValue());
        output.write(this.issuerName);
        output.write(this.keysTimestamp.longValue());
        output.write(this.keys, flags);
        output.write(this.hasInvoice);
        output.write(this.activationProtection.intValue());
        output.write(this.productId);
        output.write(this.cancelReason);
        output.write(this.cancelledAt);
        output.write(this.transferredTo);
        output.write(this.expiresAt);
        output.write(this.product, flags);
        output.write(this.activationDateTime != null ? this.activationDateTime.getMillis() : 0L);
        output.write(this.price);
        // The zones and allowed super zones are written as nested objects. The refunded flag is
        // not written at all.
        output.write(this.zoneFrom, flags);
        output.write(this.zoneTo, flags);
        output.write(this.allowedSuperZones, flags);
    }

    public void setAllowedSuperZones(AllowedSuperZones allowedSuperZones) {
        this.allowedSuperZones = allowedSuperZones;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setRefunded(boolean refunded) {
        this.refunded = refunded;
    }

    public void setZoneFrom(Zone zoneFrom) {
        this.zoneFrom = zoneFrom;
    }

    public void setZoneTo(Zone zoneTo) {
        this.zoneTo = zoneTo;
    }

    /**
     * A null reader throws IllegalArgumentException. Fields are read in save's order. Each date
     * field is rebuilt with new DateTime from a stored long, so none of them comes back null, even
     * if it was null before saving.
     */
    public DukTicket(ParcelReader in) {
        if (in != null) {
            this.tid = in.readInt();
            this.etd = in.readString();
            this.validSince = new DateTime(in.readLong());
            this.validUntil = new DateTime(in.readLong());
            this.validZoneFrom = in.readInt();
            this.validZoneTo = in.readInt();
            this.issuerName = in.readString();
            this.keysTimestamp = in.readLong();
            // The TimeKey creator rebuilds the key list that save wrote with the same flags.
            this.keys = in.readImmutableList(TimeKey.CREATOR);
            this.hasInvoice = in.readBoolean();
            this.activationProtection = in.readInt();
            this.productId = in.readInt();
            this.cancelReason = in.readString();
            this.cancelledAt = new DateTime(in.readLong());
            this.transferredTo = in.readString();
            this.expiresAt = new DateTime(in.readLong());
            this.product = (DukProduct)in.readObject(DukProduct.CREATOR);
            this.activationDateTime = new DateTime(in.readLong());
            this.price = in.readFloat();
            this.zoneFrom = (Zone)in.readObject(Zone.CREATOR);
            this.zoneTo = (Zone)in.readObject(Zone.CREATOR);
            this.allowedSuperZones = (AllowedSuperZones)in.readObject(AllowedSuperZones.CREATOR);
        } else {
            throw new IllegalArgumentException("Data input source cannot be null");
        }
    }


}
