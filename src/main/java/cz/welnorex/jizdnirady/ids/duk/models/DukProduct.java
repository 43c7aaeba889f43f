/*
 * Describes a ticket product with its price, tariff zone, durations, VAT rate and registration and
 * status flags. It is built either from a server JSON object, where missing keys fall back to
 * optInt and optBoolean defaults, or from a ParcelReader. save writes the same sixteen fields in
 * the order that the reader constructor consumes them. DukTicket nests one product, both in its
 * JSON and in its own parcel data.
 */
package cz.welnorex.jizdnirady.ids.duk.models;

import androidx.annotation.Keep;

import cz.welnorex.jizdnirady.lib.base.ApiBase;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import org.json.JSONObject;

import app.util.JsonUtils;

@Keep
public class DukProduct extends ApiBase.ApiParcelable {

    /**
     * Lets containers such as DukTicket rebuild a nested product through
     * in.readObject(DukProduct.CREATOR).
     */
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public DukProduct readFrom(ParcelReader in) {
            return new DukProduct(in);
        }

        @Override
        public DukProduct[] newArray(int size) {
            return new DukProduct[size];
        }
    };

    private int cptp;
    private int id;
    /**
     * Filled from the JSON key price. DukTicket divides it by 100 when its own JSON carries no
     * price, so 2400 becomes 24.0.
     */
    private int priceInCents;
    private int tariffZoneId;
    private boolean transfer;
    /**
     * Boxed, yet both constructors always store a number: optInt gives 0 for a missing key and the
     * reader unboxes readInt. Null can only arrive through setValidDurationMinutes, and
     * DukTicket.isSingle relies on that.
     */
    private Integer validDurationMinutes;
    /**
     * Filled from the JSON key validDurationDays, not from a key named days.
     */
    private Integer days;
    private int vatRate;
    private boolean basicRegistration;
    private boolean extendedRegistration;
    private boolean highlightedTariffType;
    private boolean unregistered;
    private boolean deleted;
    private String name;
    private String type;
    private String cpName;


    /**
     * A null object throws IllegalArgumentException. A missing or unconvertible key does not
     * throw: optInt yields 0 and optBoolean yields false, and the strings go through
     * JsonUtils.optStringOrEmpty.
     */
    public DukProduct(JSONObject json) {
        if (json == null) {
            throw new IllegalArgumentException("JSON object cannot be null");
        }
        this.cptp = json.optInt("cptp");
        this.id = json.optInt("id");
        this.priceInCents = json.optInt("price");
        this.tariffZoneId = json.optInt("tariffZoneId");
        this.transfer = json.optBoolean("transfer");
        // optInt returns 0 when the key is absent, so the boxed value is 0 rather than null.
        this.validDurationMinutes = Integer.valueOf(json.optInt("validDurationMinutes"));
        this.days = Integer.valueOf(json.optInt("validDurationDays"));
        this.vatRate = json.optInt("vatRate");
        this.basicRegistration = json.optBoolean("basicRegistration");
        this.extendedRegistration = json.optBoolean("extendedRegistration");
        this.highlightedTariffType = json.optBoolean("highlightedTariffType");
        this.unregistered = json.optBoolean("unregistered");
        this.deleted = json.optBoolean("deleted");
        this.name = JsonUtils.optStringOrEmpty(json, "name");
        this.type = JsonUtils.optStringOrEmpty(json, "type");
        this.cpName = JsonUtils.optStringOrEmpty(json, "cpName");
    }

    public String getCpName() {
        return this.cpName;
    }

    public int getCptp() {
        return this.cptp;
    }

    public Integer getDays() {
        return this.days;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getPriceInCents() {
        return this.priceInCents;
    }

    public int getTariffZoneId() {
        return this.tariffZoneId;
    }

    public String getType() {
        return this.type;
    }

    public Integer getValidDurationMinutes() {
        return this.validDurationMinutes;
    }

    public int getVatRate() {
        return this.vatRate;
    }

    public boolean isBasicRegistration() {
        return this.basicRegistration;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    public boolean isExtendedRegistration() {
        return this.extendedRegistration;
    }

    public boolean isHighlightedTariffType() {
        return this.highlightedTariffType;
    }

    public boolean isTransfer() {
        return this.transfer;
    }

    public boolean isUnregistered() {
        return this.unregistered;
    }

    /**
     * The flags argument i is unused. The order of the writes must mirror the ParcelReader
     * constructor field for field.
     */
    @Override
    public void save(ApiDataWriter output, int i) {
        output.write(this.cptp);
        output.write(this.id);
        output.write(this.priceInCents);
        output.write(this.tariffZoneId);
        output.write(this.transfer);
        // A null duration, possible only after a setter call, is written as 0, so after a round
        // trip it comes back as 0 and not as null.
        Integer validDurationMinutes = this.validDurationMinutes;
        output.write(validDurationMinutes != null ? validDurationMinutes.intValue() : 0);
        // The same rule applies to days: null is written as 0.
        Integer days = this.days;
        output.write(days != null ? days.intValue() : 0);
        output.write(this.vatRate);
        output.write(this.basicRegistration);
        output.write(this.extendedRegistration);
        output.write(this.highlightedTariffType);
        output.write(this.unregistered);
        output.write(this.deleted);
        output.write(this.name);
        output.write(this.type);
        output.write(this.cpName);
    }

    public void setBasicRegistration(boolean basicRegistration) {
        this.basicRegistration = basicRegistration;
    }

    public void setCpName(String cpName) {
        this.cpName = cpName;
    }

    public void setCptp(int cptp) {
        this.cptp = cptp;
    }

    public void setDays(Integer days) {
        this.days = days;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setExtendedRegistration(boolean extendedRegistration) {
        this.extendedRegistration = extendedRegistration;
    }

    public void setHighlightedTariffType(boolean highlightedTariffType) {
        this.highlightedTariffType = highlightedTariffType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriceInCents(int priceInCents) {
        this.priceInCents = priceInCents;
    }

    public void setTariffZoneId(int tariffZoneId) {
        this.tariffZoneId = tariffZoneId;
    }

    public void setTransfer(boolean transfer) {
        this.transfer = transfer;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnregistered(boolean unregistered) {
        this.unregistered = unregistered;
    }

    public void setValidDurationMinutes(Integer validDurationMinutes) {
        this.validDurationMinutes = validDurationMinutes;
    }

    public void setVatRate(int vatRate) {
        this.vatRate = vatRate;
    }

    /**
     * A null reader throws IllegalArgumentException. Otherwise the fields are read in save's
     * order, with the two boxed durations autoboxed from readInt.
     */
    public DukProduct(ParcelReader in) {
        if (in != null) {
            this.cptp = in.readInt();
            this.id = in.readInt();
            this.priceInCents = in.readInt();
            this.tariffZoneId = in.readInt();
            this.transfer = in.readBoolean();
            this.validDurationMinutes = in.readInt();
            this.days = in.readInt();
            this.vatRate = in.readInt();
            this.basicRegistration = in.readBoolean();
            this.extendedRegistration = in.readBoolean();
            this.highlightedTariffType = in.readBoolean();
            this.unregistered = in.readBoolean();
            this.deleted = in.readBoolean();
            this.name = in.readString();
            this.type = in.readString();
            this.cpName = in.readString();
            return;
        }
        throw new IllegalArgumentException("Data input source cannot be null");
    }

}
