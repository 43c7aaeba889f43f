/*
 * Models a purchased ticket, built either from a JSON object (in fromEsws, decoded from the first
 * attachment of an ESWS basket entry) or from a parcel, and answers time-based questions about it.
 * The JSON constructor fills the QR bytes, rotating time keys, zones and tariff data. fromEsws
 * then adds the ids info, ticket code and refund flag, and fills any missing validity bound from
 * the ids info. The validity checks read the current time from ServerTime, and all of them except
 * isUsed return false for refunded tickets. save and the ParcelReader constructor must keep the
 * same field order.
 */
package cz.welnorex.jizdnirady.ids.idsok.models;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import cz.welnorex.jizdnirady.crws.CrwsUtils;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.esws.EswsTicket;
import cz.welnorex.jizdnirady.lib.base.ApiBase;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import collect.ImmutableList;

import time.DateTime;

import app.util.JsonUtils;
import app.util.Logger;
import app.util.ServerTime;

@Keep
public class IdsOkTicket extends ApiBase.ApiParcelable {
    /**
     * Length of each time key's window in seconds: a key with since S matches timestamps from S up
     * to S + 299.
     */
    public static final long TIME_KEY_DURATION_SECONDS = 300; // 5min
    /**
     * Fallback for getActivationProtection when the ids info is missing, its activation type is
     * -1, or the type is anything other than 0.
     */
    private static final int DEFAULT_ACTIVATION_PROTECTION_MANUAL = 60;
    /**
     * Fallback for getActivationProtection when the activation type is 0.
     */
    private static final int DEFAULT_ACTIVATION_PROTECTION_AUTOMATIC = 300;
    private static final String LOG_TAG = IdsOkTicket.class.getSimpleName();
    /**
     * Stays null when the JSON has no qrBinaryData or it is empty.
     */
    private byte[] qrBinaryData;
    /**
     * Stays null when the JSON has no timeKeys array; getKeyForTimestamp treats null and empty the
     * same way.
     */
    private ImmutableList<IdsOkTimeKey> timeKeys;
    private ImmutableList<IdsOkZone> zones;
    private final String tariffName;
    private final String validity;
    private DateTime validFrom;
    private DateTime validTo;
    /**
     * Set to -1 by the JSON constructor when the field is absent; getActivationProtection replaces
     * any value of 0 or below on first read.
     */
    private int activationProtection;
    private final int priceInCents;
    private final String tariffWarning;
    private EswsTicket.EswsIdsInfo idsInfo;
    private String ticketCode;
    private boolean refunded;

    /**
     * Array entries that are not JSON objects are skipped, and a missing array leaves its list
     * null rather than empty. Empty validFrom or validTo strings become null so that fromEsws can
     * fill them from the ids info.
     */
    public IdsOkTicket(JSONObject jsonObject) {
        if (jsonObject == null) {
            throw new IllegalArgumentException("JSON object cannot be null");
        }
        String qrBinary = JsonUtils.optStringOrEmpty(jsonObject, "qrBinaryData");
        if (!qrBinary.isEmpty()) {
            // Base64.decode throws IllegalArgumentException on malformed input, which fromEsws
            // catches when it calls this constructor.
            qrBinaryData = Base64.decode(qrBinary, Base64.DEFAULT);
        }
        JSONArray timeKeys = jsonObject.optJSONArray("timeKeys");
        if (timeKeys != null) {
            ImmutableList.a_2<IdsOkTimeKey> timeKeyBuilder = ImmutableList.m();
            for (int i = 0; i < timeKeys.length(); i++) {
                JSONObject oneTimeTicket = timeKeys.optJSONObject(i);
                if (oneTimeTicket != null) {
                    String key = JsonUtils.optStringOrEmpty(oneTimeTicket, "hex");
                    long since = oneTimeTicket.optLong("since");
                    timeKeyBuilder.a(new IdsOkTimeKey(key, since));
                }
            }
            this.timeKeys = timeKeyBuilder.k();
        }
        JSONArray zones = jsonObject.optJSONArray("zones");
        if (zones != null) {
            ImmutableList.a_2<IdsOkZone> zoneBuilder = ImmutableList.m();
            for (int i = 0; i < zones.length(); i++) {
                JSONObject oneTimeTicket = zones.optJSONObject(i);
                if (oneTimeTicket != null) {
                    zoneBuilder.a(new IdsOkZone(oneTimeTicket.optInt("number"), JsonUtils.optStringOrEmpty(oneTimeTicket, "name"), JsonUtils.optStringOrEmpty(oneTimeTicket, "tariffWarning")));
                }
            }
            this.zones = zoneBuilder.k();
        }
        tariffName = JsonUtils.optStringOrEmpty(jsonObject, "tariffName");
        validity = JsonUtils.optStringOrEmpty(jsonObject, "validity");
        activationProtection = jsonObject.optInt("activationProtection", -1);
        priceInCents = jsonObject.optInt("priceInCents");
        tariffWarning = JsonUtils.optStringOrEmpty(jsonObject, "tariffWarning");
        String validFrom = JsonUtils.optStringOrEmpty(jsonObject, "validFrom");
        this.validFrom = isStringEmptyNull(validFrom) ? null : CrwsUtils.parseIsoDateTime(validFrom);
        String validTo = JsonUtils.optStringOrEmpty(jsonObject, "validTo");
        this.validTo = isStringEmptyNull(validTo) ? null : CrwsUtils.parseIsoDateTime(validTo);
    }

    private boolean isStringEmptyNull(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Returns null when there are no attachments, when the decoded text is empty, when it is not
     * valid JSON, or when the constructor throws IllegalArgumentException. Only the first
     * attachment is read.
     */
    public static IdsOkTicket fromEsws(EswsBasket.EswsBasketTicketsInfo info) {
        if (info.getAttachments().isEmpty()) {
            return null;
        }
        String base64data = info.getAttachments().get(0).getContent();
        // The attachment content is Base64 text whose decoded bytes are read as UTF-8 JSON.
        String json = new String(Base64.decode(base64data, Base64.DEFAULT), StandardCharsets.UTF_8);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            Logger.logErrorWithThrowable(LOG_TAG, "Failed while parsing JSON from base64", e);
            return null;
        }
        IdsOkTicket idsOkTicket;
        try {
            idsOkTicket = new IdsOkTicket(jsonObject);
            // The ids info must be set before the two fallbacks below, because they read their
            // bounds from it.
            idsOkTicket.setIdsInfo(info.getIdsInfo());
            idsOkTicket.setTicketCode(info.getTicketCode());
            idsOkTicket.setRefunded(info.isRefunded());
            if (idsOkTicket.validFrom == null)
                idsOkTicket.setValidFrom(idsOkTicket.idsInfo.getValidFrom());
            if (idsOkTicket.validTo == null)
                idsOkTicket.setValidTo(idsOkTicket.idsInfo.getValidTo());
        } catch (IllegalArgumentException e) {
            Logger.logErrorWithThrowable(LOG_TAG, "Failed building IdsOkTicket from json", e);
            return null;
        }
        return idsOkTicket;
    }

    /**
     * When no positive value is set, falls back to a default chosen by the activation type.
     */
    public int getActivationProtection() {
        // The resolved default is written back to the field, so later calls and save see it. For
        // example, with -1 from the JSON and activation type 0, the first call stores and returns
        // 300; with type -1 or no ids info it stores 60.
        if (activationProtection <= 0) {
            if (idsInfo == null
                    || idsInfo.getActivationType() == -1) {
                activationProtection = DEFAULT_ACTIVATION_PROTECTION_MANUAL;
            } else if (idsInfo.getActivationType() == 0) {
                activationProtection = DEFAULT_ACTIVATION_PROTECTION_AUTOMATIC;
            } else {
                activationProtection = DEFAULT_ACTIVATION_PROTECTION_MANUAL;
            }
        }
        return activationProtection;
    }

    /**
     * Returns the validity span in seconds, or -1 when either bound is missing. For example,
     * validFrom 10:00 and validTo 11:30 give 5400.
     */
    public float getDuration() {
        if (getValidFrom() == null || getValidTo() == null) {
            return -1;
        }
        return TimeUnit.MILLISECONDS.toSeconds(getValidTo().getMillis() - getValidFrom().getMillis());
    }

    public EswsTicket.EswsIdsInfo getIdsInfo() {
        return idsInfo;
    }

    /**
     * Returns the key of the first time key, in list order, whose window contains the timestamp.
     * For example, since 1000 matches timestamps 1000 to 1299, and 1300 falls through. Returns an
     * empty string when there are no keys or none match.
     */
    public String getKeyForTimestamp(long timestamp) {
        ImmutableList<IdsOkTimeKey> timeKeys = this.timeKeys;
        if (timeKeys == null || timeKeys.isEmpty()) {
            return "";
        }
        for (IdsOkTimeKey timeKey : this.timeKeys) {
            long since = timeKey.getSince();
            if (timestamp >= since
                    && timestamp < since + TIME_KEY_DURATION_SECONDS) {
                return timeKey.getKey();
            }
        }
        return "";
    }

    public int getPriceInCents() {
        return priceInCents;
    }

    public byte[] getQrBinaryData() {
        return qrBinaryData;
    }

    public String getTariffName() {
        return tariffName;
    }

    public String getTariffWarning() {
        return tariffWarning;
    }

    public String getTicketCode() {
        return ticketCode;
    }

    public ImmutableList<IdsOkTimeKey> getTimeKeys() {
        return timeKeys;
    }

    public DateTime getValidFrom() {
        return validFrom;
    }

    public DateTime getValidTo() {
        return validTo;
    }

    public String getValidity() {
        return validity;
    }

    public ImmutableList<IdsOkZone> getZones() {
        return zones;
    }

    /**
     * Finds out if ticket is active as in valid for travel at this time or in the future.
     */
    public boolean isActive() {
        if (isRefunded()) {
            return false;
        }
        // A missing validTo makes the ticket inactive, and so does an ids info that is absent or
        // has an activation status other than 0.
        boolean activeTime = getValidTo() != null && ServerTime.getInstance().getCalendar().l(getValidTo());
        return activeTime && idsInfo != null && idsInfo.getActivationStatus() == 0;
    }

    /**
     * Refunded tickets and tickets without validTo are never reported as past validity.
     */
    public boolean isAfterValidity() {
        if (isRefunded()) {
            return false;
        }
        if (getValidTo() == null) {
            return false;
        }
        return ServerTime.getInstance().getCalendar().s(getValidTo());
    }

    public boolean isAtMostOneDayAfterValidity() {
        if (isRefunded()) {
            return false;
        }
        if (getValidTo() == null) {
            return false;
        }
        // Uses the same check as isActive, but against validTo shifted by c0(24).
        return ServerTime.getInstance().getCalendar().l(getValidTo().c0(24));
    }

    public boolean isMoreThanOneDayAfterValidity() {
        if (isRefunded()) {
            return false;
        }
        if (getValidTo() == null) {
            return false;
        }
        return ServerTime.getInstance().getCalendar().s(getValidTo().c0(24));
    }

    /**
     * Requires isActive and both bounds. The start is validFrom passed through V with the
     * activation protection, so that value shifts when the ticket counts as valid.
     */
    public boolean isNowValid() {
        if (!isActive()) {
            return false;
        }
        if (getValidFrom() == null || getValidTo() == null) {
            return false;
        }
        time.DateTime now = ServerTime.getInstance().getCalendar();
        return now.s(getValidFrom().V(getActivationProtection())) &&
                now.l(getValidTo());
    }

    /**
     * Takes {@link #refunded} and {@link #getActivationProtection()} into account.
     */
    public boolean isNowValidOrProtected() {
        // Unlike isNowValid, this also accepts tickets that pass isAtMostOneDayAfterValidity, and
        // it uses the same c0(24)-shifted end bound. A refunded ticket fails both conditions, so
        // it returns false.
        if (!(isActive() || isAtMostOneDayAfterValidity())) {
            return false;
        }
        if (getValidFrom() == null || getValidTo() == null) {
            return false;
        }
        time.DateTime now = ServerTime.getInstance().getCalendar();
        return now.s(getValidFrom().V(getActivationProtection())) &&
                now.l(getValidTo().c0(24));
    }

    public boolean isRefunded() {
        return refunded;
    }

    /**
     * Unlike the other time checks, this one does not look at the refund flag.
     */
    public boolean isUsed() {
        return getValidTo() != null && ServerTime.getInstance().getCalendar().s(getValidTo());
    }

    @Override
    public void save(ApiDataWriter w, int saveReason) {
        w.writeOpt(qrBinaryData);
        w.writeOpt(timeKeys, saveReason);
        w.writeOpt(zones, saveReason);
        w.write(tariffName);
        w.write(validity);
        w.writeOpt(validFrom);
        w.writeOpt(validTo);
        w.write(activationProtection);
        w.write(priceInCents);
        w.write(tariffWarning);
        w.write(idsInfo, saveReason);
        w.write(ticketCode);
        w.write(refunded);
    }

    public void setIdsInfo(EswsTicket.EswsIdsInfo idsInfo) {
        this.idsInfo = idsInfo;
    }

    public void setRefunded(boolean refunded) {
        this.refunded = refunded;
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

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public IdsOkTicket readFrom(ParcelReader r) {
            return new IdsOkTicket(r);
        }

        @Override
        public IdsOkTicket[] newArray(int l) {
            return new IdsOkTicket[l];
        }
    };

    /**
     * Reads fields in the exact order save writes them. The activation protection is restored as
     * saved, including a default already resolved by getActivationProtection.
     */
    public IdsOkTicket(ParcelReader r) {
        qrBinaryData = r.readOptBytes();
        timeKeys = r.readOptImmutableList(IdsOkTimeKey.CREATOR);
        zones = r.readOptImmutableList(IdsOkZone.CREATOR);
        tariffName = r.readString();
        validity = r.readString();
        validFrom = r.readOptDateTime();
        validTo = r.readOptDateTime();
        activationProtection = r.readInt();
        priceInCents = r.readInt();
        tariffWarning = r.readString();
        idsInfo = r.readObject(EswsTicket.EswsIdsInfo.CREATOR);
        ticketCode = r.readString();
        refunded = r.readBoolean();
    }
}
