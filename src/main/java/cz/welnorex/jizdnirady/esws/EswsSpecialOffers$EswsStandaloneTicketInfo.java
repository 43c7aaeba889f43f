package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONObject;

import a.JsonHelper;
import tb.DateTime;
import ub.AbstractInstant;
import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

/**
 * One offer in a group: texts, price, optional display window, filter id and flags. Price and
 * currency are read with optInt, so both are 0 when absent.
 */
public class EswsSpecialOffers$EswsStandaloneTicketInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new EswsParcelCreator(18);
    private final int currency;
    private final String description;
    private final DateTime displayFrom;
    private final DateTime displayUntil;
    private final String filterId;
    private final String offerId;
    private final int offerFlags;
    private final int price;
    private final String conditions;
    private final String tariffName;
    private final String validity;
    private final String validityTitle;
    private final String zonesDescription;
    private final String zonesTitle;

    public EswsSpecialOffers$EswsStandaloneTicketInfo(JSONObject json) {
        this.offerId = JsonHelper.readString("offerId", json);
        this.tariffName = JsonHelper.readString("tariffName", json);
        this.description = JsonHelper.readString("description", json);
        this.price = json.optInt("price");
        this.currency = json.optInt("currency");
        this.validity = JsonHelper.readString("validity", json);
        this.validityTitle = JsonHelper.readString("validityTitle", json);
        this.zonesTitle = JsonHelper.readString("zonesTitle", json);
        this.zonesDescription = JsonHelper.readString("zonesDescription", json);
        String displayFromText = JsonHelper.readString("displayFrom", json);
        // An empty displayFrom becomes null, meaning no lower bound; displayUntil below works the
        // same way. Non-empty text is parsed with CrwsDateFormatter.DATE_TIME_FORMATTER.
        this.displayFrom = !displayFromText.isEmpty() ? CrwsDateFormatter.DATE_TIME_FORMATTER.parseDateTime(displayFromText) : null;
        String displayUntilText = JsonHelper.readString("displayUntil", json);
        this.displayUntil = !displayUntilText.isEmpty() ? CrwsDateFormatter.DATE_TIME_FORMATTER.parseDateTime(displayUntilText) : null;
        this.filterId = JsonHelper.readString("filterId", json);
        this.offerFlags = json.optInt("offerFlags");
        this.conditions = JsonHelper.readString("conditions", json);
    }

    public String getConditions() {
        return this.conditions;
    }

    public int getCurrency() {
        return this.currency;
    }

    public String getDescription() {
        return this.description;
    }

    public String getFilterId() {
        return this.filterId;
    }

    public int getOfferFlags() {
        return this.offerFlags;
    }

    public String getOfferId() {
        return this.offerId;
    }

    public int getPrice() {
        return this.price;
    }

    public String getTariffName() {
        return this.tariffName;
    }

    public String getValidity() {
        return this.validity;
    }

    public String getValidityTitle() {
        return this.validityTitle;
    }

    public String getZonesDescription() {
        return this.zonesDescription;
    }

    public String getZonesTitle() {
        return this.zonesTitle;
    }

    /**
     * Compares against the current time on each call, and both bounds are inclusive. With
     * displayFrom 10:00 and displayUntil 12:00, both 10:00 and 12:00 count as displayed, but
     * 12:00:01 does not. A null bound is open, so a ticket with neither bound is always displayed.
     */
    public boolean isDisplayedNow() {
        AbstractInstant date = new DateTime();
        DateTime dateTime = this.displayFrom;
        if (dateTime != null && date.isBefore(dateTime)) {
            return false;
        }
        DateTime dateTime2 = this.displayUntil;
        return dateTime2 == null || !date.isAfter(dateTime2);
    }

    /**
     * Fourteen fields are written; the reader constructor must read them in this exact order.
     */
    @Override
    public void save(ParcelWriter parcelWriter, int flags) {
        parcelWriter.write(this.offerId);
        parcelWriter.write(this.tariffName);
        parcelWriter.write(this.description);
        parcelWriter.write(this.price);
        parcelWriter.write(this.currency);
        parcelWriter.write(this.validity);
        parcelWriter.write(this.validityTitle);
        parcelWriter.write(this.zonesTitle);
        parcelWriter.write(this.zonesDescription);
        // The dates may be null, hence writeOpt here and readOptDateTime in the reader
        // constructor.
        parcelWriter.writeOpt(this.displayFrom);
        parcelWriter.writeOpt(this.displayUntil);
        parcelWriter.write(this.filterId);
        parcelWriter.write(this.offerFlags);
        parcelWriter.write(this.conditions);
    }

    public EswsSpecialOffers$EswsStandaloneTicketInfo(ParcelReader parcelReader) {
        this.offerId = parcelReader.readString();
        this.tariffName = parcelReader.readString();
        this.description = parcelReader.readString();
        this.price = parcelReader.readInt();
        this.currency = parcelReader.readInt();
        this.validity = parcelReader.readString();
        this.validityTitle = parcelReader.readString();
        this.zonesTitle = parcelReader.readString();
        this.zonesDescription = parcelReader.readString();
        this.displayFrom = parcelReader.readOptDateTime();
        this.displayUntil = parcelReader.readOptDateTime();
        this.filterId = parcelReader.readString();
        this.offerFlags = parcelReader.readInt();
        this.conditions = parcelReader.readString();
    }
}
