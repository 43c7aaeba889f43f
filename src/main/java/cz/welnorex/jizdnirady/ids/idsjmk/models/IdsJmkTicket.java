/*
 * Models an IDS JMK ticket built either from an ESWS basket entry or from a parcel. For a basket
 * entry, the first attachment carries Base64-encoded JSON. fromEsws builds the ticket through the
 * JSONObject constructor and then adds the ticket code, refund flag, passenger name and ESWS info.
 * It fills the validity dates from that info only when the JSON lacked them. The validity checks
 * compare ServerTime against validFrom and validTo, and several return false for refunded tickets
 * or missing dates. save and the ParcelReader constructor must list the fields in the same order.
 */
package cz.welnorex.jizdnirady.ids.idsjmk.models;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;

import cz.welnorex.jizdnirady.crws.CrwsUtils;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsIdsInfo;
import cz.welnorex.jizdnirady.lib.base.ApiBase;

import java.io.UnsupportedEncodingException;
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
public class IdsJmkTicket extends ApiBase.ApiParcelable {

    /**
     * Parcel creator that rebuilds tickets through the ParcelReader constructor, so it relies on
     * save and that constructor staying in step.
     */
    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public IdsJmkTicket create(ParcelReader in) {
            return new IdsJmkTicket(in);
        }

        @Override
        public IdsJmkTicket[] newArray(int size) {
            return new IdsJmkTicket[size];
        }
    };
    /**
     * Activation protection lengths in seconds: the view multiplies the chosen value by 1000 and
     * compares it against millisecond times. Inside this class only the automatic value is
     * applied, to validFrom.
     */
    public static final int ACTIVATION_PROTECTION_MANUAL = 60;
    public static final int ACTIVATION_PROTECTION_AUTOMATIC = 300;
    /**
     * Base64 image data, which the detail view decodes into the QR bitmap.
     */
    protected String qrCode;
    protected String startingStop;
    protected String destinationStop;
    protected boolean isTransferTicket;
    protected int startingZone;
    /**
     * Zone numbers; stays null when the JSON has no zones array.
     */
    protected ImmutableList zones;
    protected EswsIdsInfo idsInfo;
    protected String ticketCode;
    /**
     * Both dates are null when unknown, and fromEsws then falls back to the ESWS info dates.
     */
    protected DateTime validFrom;
    protected DateTime validTo;
    protected String passengerName;
    private boolean refunded;

    /**
     * Returns null when the decoded text is empty or is not valid JSON, so callers must handle a
     * missing ticket. The passenger list is optional, and a first passenger with an empty name
     * leaves passengerName unset.
     */
    public static IdsJmkTicket fromEsws(EswsBasket.EswsBasketTicketsInfo eswsBasketTicketInfo) {
        String data = eswsBasketTicketInfo.getAttachments().get(0).getContent();

        // The first attachment is expected to hold the Base64 payload, and the decoded bytes are
        // read as UTF-8.
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        String decodedString = "";
        try {
            decodedString = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        if (TextUtils.isEmpty(decodedString)) {
            return null;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(decodedString);
        } catch (Throwable t) {
            return null;
        }

        IdsJmkTicket ticket = new IdsJmkTicket(jsonObject);

        ticket.setIdsInfo(eswsBasketTicketInfo.getIdsInfo());
        // JSON dates take priority, and the ESWS info dates only fill the gaps. idsInfo is set on
        // the line above because these lines read it.
        if (ticket.validFrom == null) ticket.setValidFrom(ticket.idsInfo.getValidFrom());
        if (ticket.validTo == null) ticket.setValidTo(ticket.idsInfo.getValidTo());
        ticket.setTicketCode(eswsBasketTicketInfo.getTicketCode());
        if (eswsBasketTicketInfo.getPassengers() != null &&
                !eswsBasketTicketInfo.getPassengers().isEmpty() &&
                !eswsBasketTicketInfo.getPassengers().get(0).getName().isEmpty()) {
            ticket.setPassengerName(eswsBasketTicketInfo.getPassengers().get(0).getName());
        }
        ticket.setRefunded(eswsBasketTicketInfo.isRefunded());

        return ticket;
    }

    private boolean isStringEmptyNull(String string) {
        return (string == null) || string.isEmpty();
    }

    /**
     * Missing keys fall back to the org.json defaults: false for isTransferTicket and 0 for
     * startingZone. An array element that is not a number becomes 0 in zones. idsInfo, ticketCode,
     * refunded and passengerName are left for fromEsws to set.
     */
    public IdsJmkTicket(JSONObject json) {
        if (json == null) {
            throw new IllegalArgumentException("JSON object cannot be null");
        }

        qrCode = JsonUtils.optStringOrEmpty(json, "qrCode");
        startingStop = JsonUtils.optStringOrEmpty(json, "startingStop");
        destinationStop = JsonUtils.optStringOrEmpty(json, "destinationStop");
        isTransferTicket = json.optBoolean("isTransferTicket");
        startingZone = json.optInt("startingZone");

        JSONArray jsonZones = json.optJSONArray("zones");
        if (jsonZones != null) {
            ImmutableList.a_2 b = new ImmutableList.a_2();
            for (int i = 0; i < jsonZones.length(); i++) {
                b.a(jsonZones.optInt(i));
            }
            zones = b.k();
        }

        String validFromJson = JsonUtils.optStringOrEmpty(json, "validFrom");
        // An empty date string leaves the field null instead of being passed to the ISO parser.
        this.validFrom = !isStringEmptyNull(validFromJson) ?
                CrwsUtils.parseIsoDateTime(validFromJson) : null;

        String validToJson = JsonUtils.optStringOrEmpty(json, "validTo");
        this.validTo = !isStringEmptyNull(validToJson) ?
                CrwsUtils.parseIsoDateTime(validToJson) : null;
    }

    /**
     * Reads fields in exactly the order save writes them. validFrom, validTo and passengerName come
     * last, and the dates are read back from ISO strings.
     */
    public IdsJmkTicket(ParcelReader in) {
        if (in == null) {
            throw new IllegalArgumentException("Data input source cannot be null");
        }

        qrCode = in.readString();
        startingStop = in.readString();
        destinationStop = in.readString();
        isTransferTicket = in.readBoolean();
        startingZone = in.readInt();
        zones = in.readIntegers();
        idsInfo = (EswsIdsInfo) in.readObject(EswsIdsInfo.CREATOR);
        ticketCode = in.readString();
        refunded = in.readBoolean();
        // A null or empty string, which save writes for a missing date, turns back into a null
        // date.
        String validFromStr = in.readString();
        validFrom = !isStringEmptyNull(validFromStr) ? CrwsUtils.parseIsoDateTime(validFromStr) : null;
        String validToStr = in.readString();
        validTo = !isStringEmptyNull(validToStr) ? CrwsUtils.parseIsoDateTime(validToStr) : null;
        passengerName = in.readString();
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getStartingStop() {
        return startingStop;
    }

    public String getDestinationStop() {
        return destinationStop;
    }

    public boolean isTransferTicket() {
        return isTransferTicket;
    }

    public int getStartingZone() {
        return startingZone;
    }

    public ImmutableList getZones() {
        return zones;
    }

    public EswsIdsInfo getIdsInfo() {
        return idsInfo;
    }

    public String getTicketCode() {
        return ticketCode;
    }

    public DateTime getValidFrom() {
        return validFrom;
    }

    public DateTime getValidTo() {
        return validTo;
    }

    public String getPassengerName() {
        return passengerName;
    }

    /**
     * Shifts validFrom by the automatic protection value whatever the activation type; returns
     * null when validFrom is unknown.
     */
    public DateTime getActivationProtectionStart() {
        if (getValidFrom() == null) return null;
        return getValidFrom().V(ACTIVATION_PROTECTION_AUTOMATIC);
    }

    /**
     * Length of validity in whole seconds, truncated from milliseconds, or -1 when either date is
     * missing. For example, 10:00 to 11:30 gives 5400, and a validTo before validFrom gives a
     * negative length.
     */
    public float getDuration() {
        if (getValidFrom() == null || getValidTo() == null) return -1;
        return TimeUnit.MILLISECONDS.toSeconds(getValidTo().getMillis() - getValidFrom().getMillis());
    }

    public boolean isRefunded() {
        return refunded;
    }

    /**
     * Refunded tickets fail the first gate, since isActive and isAtMostOneDayAfterValidity both
     * return false for them. The final window uses validFrom shifted by the automatic protection
     * value and validTo shifted by 24.
     */
    public boolean isNowValidOrProtected() {
        if (!isActive() && !isAtMostOneDayAfterValidity()) {
            return false;
        }

        if (getValidFrom() == null || getValidTo() == null)
            return false;

        time.DateTime now = ServerTime.getInstance().nowDateTime();

        return (now.s(getValidFrom().V(ACTIVATION_PROTECTION_AUTOMATIC))) &&
                (now.l(getValidTo().c0(24))); // has to be valid or within 1 day of validity
    }

    /**
     * True only when the ticket is not refunded, validTo is set, the server time passes the
     * comparison against validTo and the ESWS activation status is 0. idsInfo must be set whenever
     * validTo is.
     */
    public boolean isActive() {
        if (isRefunded()) return false;

        boolean isValidTo = getValidTo() == null ? false :
                ServerTime.getInstance().nowDateTime().l(getValidTo());

        if (isValidTo && this.idsInfo.getActivationStatus() == 0)
            return true;
        return false;
    }

    /**
     * Ignores the refund flag, unlike the checks around it; returns false when validTo is unknown.
     */
    public boolean isUsed() {
        if (getValidTo() == null)
            return false;

        return ServerTime.getInstance().nowDateTime().s(getValidTo());
    }

    public boolean isAtMostOneDayAfterValidity() {
        if (isRefunded()) return false;
        // artificially extending valid to date for 1 day
        return getValidTo() == null ? false : ServerTime.getInstance().nowDateTime().l(getValidTo().c0(24));
    }

    /**
     * Same guards as isAtMostOneDayAfterValidity: returns false when the ticket is refunded or
     * validTo is unknown.
     */
    public boolean isMoreThanOneDayAfterValidity() {
        if (isRefunded()) return false;

        return getValidTo() == null ? false : ServerTime.getInstance().nowDateTime().s(getValidTo().c0(24));
    }

    /**
     * Dates are written as strings, so the DateTime string form must be one that
     * CrwsUtils.parseIsoDateTime reads back. Reordering any write breaks reading of saved tickets.
     */
    @Override
    public void save(ApiDataWriter out, int flags) {
        out.write(qrCode);
        out.write(startingStop);
        out.write(destinationStop);
        out.write(isTransferTicket);
        out.write(startingZone);
        out.writeIntegers(zones);
        out.write(idsInfo, flags);
        out.write(ticketCode);
        out.write(refunded);
        out.write(validFrom != null ? validFrom.toString() : null);
        out.write(validTo != null ? validTo.toString() : null);
        out.write(passengerName);
    }

    public void setRefunded(boolean refunded) {
        this.refunded = refunded;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setStartingStop(String startingStop) {
        this.startingStop = startingStop;
    }

    public void setDestinationStop(String destinationStop) {
        this.destinationStop = destinationStop;
    }

    public void setTransferTicket(boolean transferTicket) {
        isTransferTicket = transferTicket;
    }

    public void setStartingZone(int startingZone) {
        this.startingZone = startingZone;
    }

    public void setZones(ImmutableList zones) {
        this.zones = zones;
    }

    public void setIdsInfo(EswsIdsInfo idsInfo) {
        this.idsInfo = idsInfo;
    }

    public void setTicketCode(String ticketCode) {
        this.ticketCode = ticketCode;
    }

    public void setValidFrom(DateTime validFrom) {
        this.validFrom = validFrom;
    }

    public void setValidTo(DateTime validTo) {
        this.validTo = validTo;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }
}
