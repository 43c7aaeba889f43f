package cz.welnorex.jizdnirady.ids.idpk.models;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import app.util.JsonUtils;
import app.util.Logger;
import app.util.ServerTime;

import cz.welnorex.jizdnirady.crws.CrwsUtils;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.esws.EswsTicket;
import cz.welnorex.jizdnirady.ids.idsok.models.IdsOkTimeKey;
import cz.welnorex.jizdnirady.lib.base.ApiBase;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import collect.ImmutableList;

import time.DateTime;

/**
 * IdpkTicket represents a ticket of IDPK service.
 */
@Keep
public class IdpkTicket extends ApiBase.ApiParcelable {

    /**
     * Known ticketType values. JSON may carry others, including 0 when the field is missing.
     */
    public static final int TYPE_NON_TRANSFER = 1;
    public static final int TYPE_TRANSFER = 2;

    public static final ApiParcelCreator<IdpkTicket> CREATOR = new ApiParcelCreator<IdpkTicket>() {
        @Override
        public IdpkTicket readFrom(ParcelReader r) {
            return new IdpkTicket(r);
        }

        @Override
        public IdpkTicket[] newArray(int size) {
            return new IdpkTicket[size];
        }
    };

    private static final String LOG_TAG = IdpkTicket.class.getSimpleName();

    private static final int DEFAULT_ACTIVATION_PROTECTION_AUTOMATIC = 300;
    private static final int DEFAULT_ACTIVATION_PROTECTION_MANUAL = 60;

    private final int ticketType;
    private final String title;
    private final String stationFrom;
    private final String stationTo;
    private final String connectionInfo;
    private final int passengerCount;
    private final String profileName;
    private final String zoneInfo;

    private EswsTicket.EswsIdsInfo idsInfo;
    private DateTime validFrom;
    private DateTime validTo;
    private final int priceInCents;
    private ImmutableList timeKeys;
    private ImmutableList zones;
    private byte[] qrBinaryData;
    private int activationProtection;
    private String ticketCode;
    private boolean refunded;

    /**
     * Provides a ticket from JSON object.
     * @param jsonObject JsonObject containing ticket data.
     */
    public IdpkTicket(JSONObject jsonObject) {
        // A null input or malformed qrBinaryData base64 ends in IllegalArgumentException, which
        // fromEsws catches and turns into null.
        if (jsonObject == null) {
            throw new IllegalArgumentException("JSON object cannot be null");
        }

        String qrBinaryDataJson = JsonUtils.optStringOrEmpty(jsonObject, "qrBinaryData");
        // A missing or empty qrBinaryData leaves the field null.
        if (!qrBinaryDataJson.isEmpty()) {
            this.qrBinaryData = Base64.decode(qrBinaryDataJson, Base64.DEFAULT);
        }
        JSONArray timeKeysJSONArray = jsonObject.optJSONArray("timeKeys");

        // Without a timeKeys array the list stays null, while an empty array gives an empty list.
        // Entries that are not objects are skipped; a missing hex becomes "" and a missing since
        // becomes 0.
        if (timeKeysJSONArray != null) {
            ImmutableList.a_2 builder = ImmutableList.m();
            for (int i=0; i < timeKeysJSONArray.length(); i++) {
                JSONObject keyObj = timeKeysJSONArray.optJSONObject(i);

                if (keyObj != null) {
                    String hex = JsonUtils.optStringOrEmpty(keyObj, "hex");
                    long since = keyObj.optLong("since");

                    builder.a(new IdsOkTimeKey(hex, since));
                }
            }
            timeKeys = builder.k();
        }

        JSONArray zonesJSONArray = jsonObject.optJSONArray("zones");
        // Zones are handled the same way, and a missing number becomes 0.
        if (zonesJSONArray != null) {
            ImmutableList.a_2 builder = ImmutableList.m();
            for (int i=0; i < zonesJSONArray.length(); i++) {
                JSONObject zoneObj = zonesJSONArray.optJSONObject(i);
                if (zoneObj != null) {
                    int number = zoneObj.optInt("number");
                    String name = JsonUtils.optStringOrEmpty(zoneObj, "name");

                    builder.a(new IdpkZoneInfo(number, name));
                }
            }
           zones = builder.k();
        }

        this.ticketType = jsonObject.optInt("ticketType");
        this.title = JsonUtils.optStringOrEmpty(jsonObject, "title");
        this.stationFrom = JsonUtils.optStringOrEmpty(jsonObject, "stationFrom");
        this.stationTo = JsonUtils.optStringOrEmpty(jsonObject, "stationTo");

        String connectionDescription = JsonUtils.optStringOrEmpty(jsonObject, "connectionDescription");
        // connectionDescription wins. connectionInfo is read only when the description is empty.
        this.connectionInfo = connectionDescription.isEmpty() ? JsonUtils.optStringOrEmpty(jsonObject, "connectionInfo") : connectionDescription;
        // A missing passengerCount means one passenger.
        this.passengerCount = jsonObject.optInt("passengerCount", 1);
        this.profileName = JsonUtils.optStringOrEmpty(jsonObject, "profileName");
        this.zoneInfo = JsonUtils.optStringOrEmpty(jsonObject, "zoneInfo");
        // -1 marks a missing value. getActivationProtection replaces any value of 0 or less with a
        // default.
        this.activationProtection = jsonObject.optInt("activationProtection", -1);
        this.priceInCents = jsonObject.optInt("priceInCents");

        // validFrom
        String validFromJson = JsonUtils.optStringOrEmpty(jsonObject, "validFrom");
        // The string "null" in any letter case counts as absent, like "", so the date can later be
        // taken from the ESWS IDS info.
        validFrom = !isStringEmptyNull(validFromJson) ? CrwsUtils.parseDate(validFromJson) : null;
        // validTo
        String validToJson = JsonUtils.optStringOrEmpty(jsonObject, "validTo");
        validTo = !isStringEmptyNull(validToJson) ? CrwsUtils.parseDate(validToJson) : null;
    }

    /**
     * Build IdpkTicket from ESWS basket ticket info
     *
     * NULL is returned if there are no attachments in eswsTicketInfo or the first one holds no IdpkTicket.
     * NULL is also returned if parsing IDPK JSON fails or if IDPK json could not be built into IdpkTicket data structure.
     *
     * @param eswsTicketInfo Ticket info from ESWS
     * @return parsed and built IdpkTicket object
     */
    public static IdpkTicket fromEsws(EswsBasket.EswsBasketTicketsInfo eswsTicketInfo) {
        if (eswsTicketInfo == null || eswsTicketInfo.getAttachments().isEmpty()) {
            return null;
        }

        // Only the first attachment is read; any others are ignored.
        String idpkTicketBase64 = eswsTicketInfo.getAttachments().get(0).getContent();
        byte[] decodedBytes = Base64.decode(idpkTicketBase64, Base64.DEFAULT);
        String decodedJson = new String(decodedBytes, StandardCharsets.UTF_8);

        if (TextUtils.isEmpty(decodedJson)) {
            return null;
        }

        JSONObject idpkTicketJsonObject;
        try {
            idpkTicketJsonObject = new JSONObject(decodedJson);
        } catch (JSONException e) {
            Logger.logErrorWithThrowable(LOG_TAG, "Failed while parsing JSON from base64", e);
            return null;
        }

        // Valid JSON without ticketType is not taken as an IDPK ticket.
        if (!idpkTicketJsonObject.has("ticketType")) {
            return null;
        }

        try {
            IdpkTicket ticket = new IdpkTicket(idpkTicketJsonObject);
            // The IDS info, ticket code and refund flag come only from ESWS; the attachment JSON
            // never sets them.
            ticket.setIdsInfo(eswsTicketInfo.getIdsInfo());
            ticket.setTicketCode(eswsTicketInfo.getTicketCode());
            ticket.setRefunded(eswsTicketInfo.isRefunded());

            // in some cases, are the validity specified on the ESWS ticket_info
            if (ticket.getValidFrom() == null && ticket.idsInfo != null) ticket.setValidFrom(ticket.idsInfo.getValidFrom());
            if (ticket.getValidTo() == null && ticket.idsInfo != null) ticket.setValidTo(ticket.idsInfo.getValidTo());

            return ticket;
        } catch (IllegalArgumentException e) {
            Logger.logErrorWithThrowable(LOG_TAG, "Failed building IdpkTicket from json", e);
            return null;
        }
    }

    /**
     * Needs a non-null string. It only receives optStringOrEmpty results.
     */
    private boolean isStringEmptyNull(String string) {
        return string.isEmpty() || "null".equalsIgnoreCase(string);
    }

    /**
     * Returns activation protection of this ticket.
     * When none is set, a default is chosen by the activation type of the IDS info.
     *
     * @return Activation protection.
     */
    public int getActivationProtection() {
        // The chosen default is written back, so it depends on the IDS info present at the first
        // call and is saved with the ticket from then on.
        if (this.activationProtection <= 0) {
            if (idsInfo == null || idsInfo.getActivationType() == -1) {
                // 1. if we cannot identify the type of activation, return lower value - 60
                this.activationProtection = DEFAULT_ACTIVATION_PROTECTION_MANUAL;
            } else if (idsInfo.getActivationType() == 0) {
                // 2. activation type 0 gets the larger protection
                this.activationProtection = DEFAULT_ACTIVATION_PROTECTION_AUTOMATIC;
            } else {
                // 3. any other activation type gets the smaller protection
                this.activationProtection = DEFAULT_ACTIVATION_PROTECTION_MANUAL;
            }
        }

        return this.activationProtection;
    }

    /**
     * Returns connection info of this ticket.
     * This is the connection description, or the connection info when the description is empty.
     * @return Connection info
     */
    public String getConnectionInfo() {
        return connectionInfo;
    }

    /**
     * Get duration in seconds.
     * @return duration in seconds or -1 if can't be computed
     */
    public float getDuration() {
        if (getValidFrom() != null && getValidTo() != null) {
            // The millisecond difference is truncated to whole seconds. For example, 10:00 to
            // 11:30 gives 5400. The result is negative if validTo is before validFrom.
            return TimeUnit.MILLISECONDS.toSeconds(getValidTo().getMillis() - getValidFrom().getMillis());
        }

        return -1f;
    }

    /**
     * Returns IDS info of this ticket.
     *
     * @return IDS info of this ticket.
     */
    public EswsTicket.EswsIdsInfo getIdsInfo() {
        return idsInfo;
    }

    /**
     * Returns time key for given timestamp.
     * @param timestamp Timestamp.
     * @return time key as string, or an empty string if none matches
     */
    public String getKeyForTimestamp(long timestamp) {
        // A null key list and an empty one both yield "".
        if (timeKeys == null || timeKeys.isEmpty()) {
            return "";
        }
        Iterator<IdsOkTimeKey> iterator = timeKeys.i_3();
        while (iterator.hasNext()) {
            IdsOkTimeKey key = iterator.next();
            if (key == null) {
                continue;
            }
            long since = key.getSince();
            // Each key covers a half-open window of 300 starting at its since value, in the same
            // units as timestamp. For example, since 1000 matches 1000 to 1299. Keys are checked
            // in list order and the first match wins, so overlapping windows resolve to the
            // earlier key.
            long until = since + 300L;
            if (since <= timestamp && timestamp < until) {
                return key.getKey();
            }
        }

        return "";
    }

    /**
     * @return passenger count
     */
    public int getPassengerCount() {
        return passengerCount;
    }

    public int getPriceInCents() {
        return priceInCents;
    }

    /**
     * @return profile name of the ticket
     */
    public String getProfileName() {
        return profileName;
    }

    /**
     * @return byte[] with all the QR binary data (plain, no base64)
     */
    public byte[] getQrBinaryData() {
        return qrBinaryData;
    }

    /**
     * @return name of train station from which from the ticket is valid
     */
    public String getStationFrom() {
        return stationFrom;
    }

    /**
     * @return name of train station to which from the ticket is valid
     */
    public String getStationTo() {
        return stationTo;
    }

    public String getTicketCode() {
        return ticketCode;
    }

    public int getTicketType() {
        return ticketType;
    }

    /**
     * @return time keys used for ticket validation in IDS element
     */
    public ImmutableList getTimeKeys() {
        return timeKeys;
    }

    /**
     * @return ticket title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return validity from
     */
    public DateTime getValidFrom() {
        return validFrom;
    }

    /**
     * @return validity to
     */
    public DateTime getValidTo() {
        return validTo;
    }

    public String getZoneDisplayText() {
        if (zones != null && !zones.isEmpty()) {
            // Builds one line per zone as "number - name", leaving out the name part when it is
            // empty, for example "1 - Centrum\n2". Null entries are skipped. Without zones the
            // result falls back to zoneInfo, and then to "".
            StringBuilder sb = new StringBuilder();        
            Iterator<IdpkZoneInfo> iterator = zones.i_3();
            while (iterator.hasNext()) {
                IdpkZoneInfo zone = iterator.next();
                if (zone == null) {
                    continue;
                }

                if (sb.length() > 0) {
                    sb.append("\n");
                }

                int number = zone.getNumber();
                sb.append(number);

                String zoneName = zone.getName();
                if (zoneName != null && !zoneName.isEmpty()) {
                    sb.append(" - ");
                    sb.append(zoneName);
                }
            }

            return sb.toString();
        } else if (zoneInfo != null) {
            return zoneInfo;
        }

        return "";
    }

    public ImmutableList getZones() {
        return zones;
    }

    public String getZonesNumbersText() {
        // Returns zoneInfo when there are no zones. Otherwise it joins the zone numbers, for
        // example "1, 2, 5".
        if (zones == null || zones.isEmpty()) {
            return zoneInfo;
        }

        StringBuilder sb = new StringBuilder();
        Iterator<IdpkZoneInfo> iterator = zones.i_3();
        while (iterator.hasNext()) {
            IdpkZoneInfo zone = iterator.next();
            if (zone == null) {
                continue;
            }

            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(zone.getNumber());
        }
        return sb.toString();
    }

    /**
     * Check if this ticket has dynamic keys.
     * @return true if there are any time keys
     */
    public boolean hasDynamicKeys() {
        return !(timeKeys == null || timeKeys.isEmpty());
    }

    /**
     * @return True if this ticket is currently activated, false otherwise
     */
    public boolean isActive() {
        // A ticket without IDS info is never active, and neither is one whose activation status is
        // not 0.
        return !isRefunded()
                && ((getValidTo() != null) && ServerTime.getInstance().nowTimestamp().l(getValidTo()))
                && (idsInfo != null)
                && (idsInfo.getActivationStatus() == 0);
    }

    /**
     * @return True if this ticket is not refunded and its validity has ended.
     */
    public boolean isAfterValidity() {
        if (isRefunded())
            return false;
        
        return ((getValidTo() != null) && ServerTime.getInstance().nowTimestamp().s(getValidTo()));
    }

    /**
     * @return True if this ticket is not refunded and now is before the end of its validity plus 24 hours.
     */
    public boolean isAtMostOneDayAfterValidity() {
        if (isRefunded())
            return false;
        
        return ((getValidTo() != null) && ServerTime.getInstance().nowTimestamp().l(getValidTo().c0(24)));
    }

    /**
     * @return True if this ticket is currently valid
     */
    public boolean isNowValid() {
        // isActive already requires validTo, so only validFrom is added here. The lower bound is
        // validFrom shifted by the activation protection.
        if (!isActive() || this.getValidFrom() == null || this.getValidTo() == null) {
            return false;
        }

        time.DateTime now = ServerTime.getInstance().nowTimestamp();
        // getActivationProtection may cache its default here as a side effect.
        return now.s(this.getValidFrom().V(getActivationProtection()))
                && now.l(this.getValidTo());
    }

    /**
     * @return True if this ticket is currently valid or within 24 hours after the end of its validity
     */
    public boolean isNowValidOrProtected() {
        // isAtMostOneDayAfterValidity needs neither validFrom nor IDS info, so both bounds are
        // checked again here.
        if (!(isActive() || isAtMostOneDayAfterValidity())) {
            return false;
        }

        if (this.getValidFrom() == null || this.getValidTo() == null) {
            return false;
        }

        time.DateTime now = ServerTime.getInstance().nowTimestamp();
        return now.s(this.getValidFrom().V(getActivationProtection()))
                && now.l(this.getValidTo().c0(24)); // 24 h protection
    }

    public boolean isRefunded() {
        return refunded;
    }

    public boolean isTransferTicket() {
        // Only type 2 counts. TYPE_NON_TRANSFER and any unknown type, including 0 from missing
        // JSON, return false.
        return ticketType == TYPE_TRANSFER;
    }

    /**
     * @return True if the ticket is used
     */
    public boolean isUsed() {
        // Unlike isAfterValidity, this does not exclude refunded tickets.
        return (getValidTo() != null) && ServerTime.getInstance().nowTimestamp().s(getValidTo());
    }

    @Override
    public void save(ApiDataWriter w, int flags) {
        // Field order and the Opt variants must match the ParcelReader constructor exactly. The
        // nullable fields (bytes, lists, dates) use writeOpt.
        w.writeOpt(qrBinaryData);
        w.writeOpt(timeKeys, flags);
        w.writeOpt(zones, flags);
        w.write(ticketType);
        w.write(title);
        w.writeOpt(validFrom);
        w.writeOpt(validTo);
        w.write(stationFrom);
        w.write(stationTo);
        w.write(connectionInfo);
        w.write(passengerCount);
        w.write(profileName);
        w.write(zoneInfo);
        // Written as currently stored: either the raw JSON value or an already cached default.
        w.write(activationProtection);
        w.write(priceInCents);
        w.write(idsInfo, flags);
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

    /**
     * Reads in exactly the order save writes, so a new field must be added to both at the same
     * position.
     */
    public IdpkTicket(ParcelReader r) {
        this.qrBinaryData = r.readOptBytes();
        this.timeKeys = r.readOptImmutableList(IdsOkTimeKey.CREATOR);
        this.zones = r.readOptImmutableList(IdpkZoneInfo.CREATOR);
        this.ticketType = r.readInt();
        this.title = r.readString();
        this.validFrom = r.readOptDateTime();
        this.validTo = r.readOptDateTime();
        this.stationFrom = r.readString();
        this.stationTo = r.readString();
        this.connectionInfo = r.readString();
        this.passengerCount = r.readInt();
        this.profileName = r.readString();
        this.zoneInfo = r.readString();
        this.activationProtection = r.readInt();
        this.priceInCents = r.readInt();
        this.idsInfo = r.readObject(EswsTicket.EswsIdsInfo.CREATOR);
        this.ticketCode = r.readString();
        this.refunded = r.readBoolean();
    }
}
