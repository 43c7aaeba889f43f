/*
 * Models a ticket that is built from a JSON object, from the base64 attachment of an ESWS basket
 * entry, or from a parcel, and it answers validity questions against server time. fromEsws decodes
 * the first attachment and passes it to the JSON constructor. It then copies in the IDS info,
 * ticket code and refund flag, and fills any missing validity bounds from the IDS info. save and
 * the parcel constructor must handle the fields in the same order. The status checks combine the
 * refund flag, the validity bounds, the IDS activation status and an activation protection value
 * that is filled in on first use.
 */
package cz.welnorex.jizdnirady.ids.idzk.models;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;

import cz.welnorex.jizdnirady.crws.CrwsUtils;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketTicketsAttachmentInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketTicketsInfo;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsIdsInfo;
import cz.welnorex.jizdnirady.ids.idsok.models.IdsOkTimeKey;
import cz.welnorex.jizdnirady.lib.base.ApiBase.ApiParcelable;

import java.nio.charset.StandardCharsets;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import app.util.JsonUtils;
import app.util.Logger;
import app.util.ServerTime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import collect.ImmutableList;

import time.DateTime;

@Keep
public class IdzkTicket extends ApiParcelable {

    /**
     * Rebuilds tickets through the parcel constructor, so what it reads depends on the field order
     * written by save.
     */
    public static final ApiParcelCreator<IdzkTicket> CREATOR = new ApiParcelCreator<IdzkTicket>() {

        @Override
        public IdzkTicket readFrom(ParcelReader reader) {
            return new IdzkTicket(reader);
        }

        @Override
        public IdzkTicket[] newArray(int size) {
            return new IdzkTicket[size];
        }
    };

    private static final String LOG_TAG = IdzkTicket.class.getSimpleName();

    /**
     * In seconds.
     */
    public static final long TIME_KEY_DURATION_SECONDS = 300;

    /**
     * Default activation protection when the activation type is unknown or not automatic.
     */
    private static final int DEFAULT_ACTIVATION_PROTECTION_MANUAL = 60;

    /**
     * Default activation protection for the automatic activation type (0).
     */
    private static final int DEFAULT_ACTIVATION_PROTECTION_AUTOMATIC = 5 * 60;

    /**
     * Stays null when the JSON has no "timeKeys" array; hasDynamicKeys and getKeyForTimestamp
     * treat null and an empty list the same way.
     */
    private ImmutableList<IdsOkTimeKey> timeKeys;
    private byte[] qrBinaryData;
    private final String tariffName;
    private final String validity;
    private DateTime validFrom;
    private DateTime validTo;
    private final String stationFrom;
    private final String stationTo;
    /**
     * Holds -1 when the JSON omits it. Any value of 0 or below is replaced on the first
     * getActivationProtection call, and a later save writes the replaced value.
     */
    private int activationProtection;
    private final int priceInCents;
    private final String tariffWarning;
    private EswsIdsInfo idsInfo;
    private String ticketCode;
    private boolean refunded;

    /**
     * A null argument throws IllegalArgumentException, which fromEsws catches and turns into a
     * null result.
     */
    public IdzkTicket(JSONObject json) {
        if (json == null) {
            throw new IllegalArgumentException("JSON object cannot be null");
        }

        String qrBinaryDataStr = JsonUtils.optStringOrEmpty(json, "qrBinaryData");
        // qrBinaryData stays null when the string is empty. Malformed base64 makes Base64.decode
        // throw IllegalArgumentException, which is also caught in fromEsws.
        if (!qrBinaryDataStr.isEmpty()) {
            qrBinaryData = Base64.decode(qrBinaryDataStr, Base64.DEFAULT);
        }

        JSONArray timeKeysJson = json.optJSONArray("timeKeys");
        if (timeKeysJson != null) {
            ImmutableList.a_2<IdsOkTimeKey> builder = ImmutableList.m();
            for (int i = 0; i < timeKeysJson.length(); i++) {
                JSONObject obj = timeKeysJson.optJSONObject(i);
                // Entries that are not objects are skipped; a key without "since" gets 0 from
                // optLong.
                if (obj != null) {
                    String hex = JsonUtils.optStringOrEmpty(obj, "hex");
                    long since = obj.optLong("since");
                    builder.a(new IdsOkTimeKey(hex, since));
                }
            }
            timeKeys = builder.k();
        }

        tariffName = JsonUtils.optStringOrEmpty(json, "tariffName");
        validity = JsonUtils.optStringOrEmpty(json, "validity");

        stationFrom = JsonUtils.optStringOrEmpty(json, "stationFrom");
        stationTo = JsonUtils.optStringOrEmpty(json, "stationTo");

        // The -1 default marks the value as absent, so getActivationProtection can later choose a
        // default based on the activation type.
        activationProtection = json.optInt("activationProtection", -1);
        // A missing price becomes 0.
        priceInCents = json.optInt("priceInCents");

        tariffWarning = JsonUtils.optStringOrEmpty(json, "tariffWarning");

        String temp = JsonUtils.optStringOrEmpty(json, "validFrom");
        // An empty or missing date leaves the bound null, so fromEsws can fill it from the IDS
        // info.
        validFrom = !isStringEmptyNull(temp) ? CrwsUtils.parseIsoDateTime(temp) : null;
        temp = JsonUtils.optStringOrEmpty(json, "validTo");
        validTo = !isStringEmptyNull(temp) ? CrwsUtils.parseIsoDateTime(temp) : null;
    }

    /**
     * Returns null when there is no attachment, when the decoded content is empty, or when JSON
     * parsing or construction fails. Only the first attachment is read.
     */
    public static IdzkTicket fromEsws(EswsBasketTicketsInfo erpt) {
        if (erpt.getAttachments().isEmpty()) {
            return null;
        }

        EswsBasketTicketsAttachmentInfo attInfo = erpt.getAttachments().get(0);
        byte[] decodedBytes = Base64.decode(attInfo.getContent(), Base64.DEFAULT);
        String decodedString = new String(decodedBytes, StandardCharsets.UTF_8);

        if (TextUtils.isEmpty(decodedString)) {
            return null;
        }

        try {
            JSONObject jsonObj = new JSONObject(decodedString);
            IdzkTicket ticket = new IdzkTicket(jsonObj);
            // The IDS info must be set before the fallback below, which reads ticket.idsInfo.
            ticket.setIdsInfo(erpt.getIdsInfo());
            ticket.setTicketCode(erpt.getTicketCode());
            ticket.setRefunded(erpt.isRefunded());

            // Bounds taken from the JSON take precedence; the IDS info only fills bounds the JSON
            // left out.
            if (ticket.validFrom == null) {
                ticket.setValidFrom(ticket.idsInfo.getValidFrom());
            }

            if (ticket.validTo == null) {
                ticket.setValidTo(ticket.idsInfo.getValidTo());
            }

            return ticket;
        } catch (JSONException je) {
            Logger.logErrorWithThrowable(LOG_TAG, "Failed while parsing JSON from base64", je);
            return null;
        } catch (IllegalArgumentException ie) {
            Logger.logErrorWithThrowable(LOG_TAG, "Failed building IdzkTicket from json", ie);
            return null;
        }
    }

    private boolean isStringEmptyNull(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * The result is computed once and cached in the field. For example, -1 with activation type 0
     * gives 300 seconds. -1 with a null idsInfo, type -1 or any other type gives 60. A positive
     * JSON value such as 120 is returned unchanged.
     */
    public int getActivationProtection() {
        if (activationProtection <= 0) {
            if (idsInfo == null || idsInfo.getActivationType() == -1) {
                activationProtection = DEFAULT_ACTIVATION_PROTECTION_MANUAL;
            } else if (idsInfo.getActivationType() != 0) {
                activationProtection = DEFAULT_ACTIVATION_PROTECTION_MANUAL;
            } else {
                activationProtection = DEFAULT_ACTIVATION_PROTECTION_AUTOMATIC;
            }
        }
        return activationProtection;
    }

    /**
     * Returns duration of the ticket in seconds.
     */
    public float getDuration() {
        // For example, bounds 5,400,000 ms apart give 5400.0. toSeconds truncates before the value
        // is widened to float, and -1 means a bound is missing.
        if (getValidFrom() != null && getValidTo() != null) {
            return TimeUnit.MILLISECONDS.toSeconds(getValidTo().getMillis() - getValidFrom().getMillis());
        } else {
            return -1;
        }
    }

    public EswsIdsInfo getIdsInfo() {
        return idsInfo;
    }

    /**
     * Each key covers the half-open window [since, since + 300), so time must use the same unit as
     * since. For example, a key with since 1000 matches 1000 through 1299, while 1300 needs the
     * next key. The scan follows list order and returns the first match, or "" when there is no
     * match or no keys.
     */
    public String getKeyForTimestamp(long time) {
        AbstractCollection<IdsOkTimeKey> lst = timeKeys;
        if (lst == null || lst.isEmpty()) {
            return "";
        }

        Iterator<IdsOkTimeKey> iterator = timeKeys.i_3();
        while (iterator.hasNext()) {
            IdsOkTimeKey key = iterator.next();
            long keySince = key.getSince();
            if (time >= keySince && time < keySince + TIME_KEY_DURATION_SECONDS) {
                return key.getKey();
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

    public String getStationFrom() {
        return stationFrom;
    }

    public String getStationTo() {
        return stationTo;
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

    public boolean hasDynamicKeys() {
        AbstractCollection<IdsOkTimeKey> lst = timeKeys;
        return lst != null && !lst.isEmpty();
    }

    /**
     * A ticket is active only when it is not refunded, has a validTo that passes the server-time
     * comparison, and has IDS info with activation status 0.
     */
    public boolean isActive() {
        if (isRefunded()) {
            return false;
        }

        boolean tmp = getValidTo() != null ? ServerTime.getInstance().nowTimestamp().l(getValidTo()) : false;
        return tmp
                && idsInfo != null
                && idsInfo.getActivationStatus() == 0;
    }

    /**
     * Refunded tickets always report false here, whatever their validTo.
     */
    public boolean isAfterValidity() {
        if (isRefunded()) {
            return false;
        }

        return getValidTo() != null ? ServerTime.getInstance().nowTimestamp().s(getValidTo())
                : false;
    }

    public boolean isAtMostOneDayAfterValidity() {
        if (isRefunded()) {
            return false;
        }

        return getValidTo() != null ? ServerTime.getInstance().nowTimestamp().l(getValidTo().c0(24))
                : false;
    }

    /**
     * Builds on isActive and then compares now with validFrom adjusted by the activation
     * protection, and with validTo. So a ticket without IDS info is never valid.
     */
    public boolean isNowValid() {
        if (!isActive()) {
            return false;
        }

        if (getValidFrom() == null || getValidTo() == null) {
            return false;
        }

        time.DateTime now = ServerTime.getInstance().nowTimestamp();
        return now.s(getValidFrom().V(getActivationProtection())) && now.l(getValidTo());
    }

    /**
     * Unlike isNowValid, this also accepts tickets that pass isAtMostOneDayAfterValidity. It
     * checks the upper bound against validTo.c0(24), the same expression that method uses.
     */
    public boolean isNowValidOrProtected() {
        if (isActive() || isAtMostOneDayAfterValidity()) {
            if (getValidFrom() == null || getValidTo() == null) {
                return false;
            }

            time.DateTime now = ServerTime.getInstance().nowTimestamp();
            return now.s(getValidFrom().V(getActivationProtection()))
                    && now.l(getValidTo().c0(24));
        } else {
            return false;
        }
    }

    public boolean isRefunded() {
        return refunded;
    }

    /**
     * Unlike the other status checks, this does not consult the refund flag, so a refunded ticket
     * can still count as used.
     */
    public boolean isUsed() {
        return getValidTo() != null && ServerTime.getInstance().nowTimestamp().s(getValidTo());
    }

    /**
     * The order here must match the parcel constructor exactly. The four writeOpt fields pair with
     * readOpt calls there, and changing either side alone corrupts every field read after the
     * change.
     */
    @Override
    public void save(ApiDataWriter writer, int flags) {
        writer.writeOpt(qrBinaryData);
        writer.writeOpt(timeKeys, flags);
        writer.write(tariffName);
        writer.write(validity);
        writer.writeOpt(validFrom);
        writer.writeOpt(validTo);
        writer.write(stationFrom);
        writer.write(stationTo);
        writer.write(activationProtection);
        writer.write(priceInCents);
        writer.write(tariffWarning);
        writer.write(idsInfo, flags);
        writer.write(ticketCode);
        writer.write(refunded);
    }

    public void setIdsInfo(EswsIdsInfo idsInfo) {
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

    /**
     * Mirrors save field by field. activationProtection comes back exactly as saved, including any
     * default already filled in by getActivationProtection.
     */
    public IdzkTicket(ParcelReader reader) {
        qrBinaryData = reader.readOptBytes();
        timeKeys = reader.readOptImmutableList(IdsOkTimeKey.CREATOR);
        tariffName = reader.readString();
        validity = reader.readString();
        validFrom = reader.readOptDateTime();
        validTo = reader.readOptDateTime();
        stationFrom = reader.readString();
        stationTo = reader.readString();
        activationProtection = reader.readInt();
        priceInCents = reader.readInt();
        tariffWarning = reader.readString();
        idsInfo = reader.readObject(EswsIdsInfo.CREATOR);
        ticketCode = reader.readString();
        refunded = reader.readBoolean();
    }
}
