package cz.welnorex.jizdnirady.ids.ideska.models;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.JsonUtils;
import app.util.Logger;
import app.util.ServerTime;
import cz.welnorex.jizdnirady.crws.CrwsUtils;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketTicketsAttachmentInfo;
import cz.welnorex.jizdnirady.esws.EswsBasket.EswsBasketTicketsInfo;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsIdsInfo;
import time.DateTime;

/**
 * A regional IDS EK ticket read from the first attachment of a bought ticket (base64 JSON), as the
 * other regional tickets (IdzkTicket) are: its validity, from the JSON or else from the IDS info.
 */
public class IdeskaTicket {
    private static final String LOG_TAG = "IdeskaTicket";

    /** Seconds an activated ticket is held back before it counts as valid (manual activation). */
    private static final int DEFAULT_ACTIVATION_PROTECTION_MANUAL = 60;

    /** The same for the automatic activation type (0). */
    private static final int DEFAULT_ACTIVATION_PROTECTION_AUTOMATIC = 5 * 60;

    private final String zoneFrom;
    private final String zoneTo;
    private DateTime validFrom;
    private DateTime validTo;
    private int activationProtection;
    private EswsIdsInfo idsInfo;
    private boolean refunded;

    public IdeskaTicket(JSONObject json) {
        zoneFrom = JsonUtils.optStringOrEmpty(json, "zoneFrom");
        zoneTo = JsonUtils.optStringOrEmpty(json, "zoneTo");
        String temp = JsonUtils.optStringOrEmpty(json, "validFrom");
        validFrom = !TextUtils.isEmpty(temp) ? CrwsUtils.parseIsoDateTime(temp) : null;
        temp = JsonUtils.optStringOrEmpty(json, "validTo");
        validTo = !TextUtils.isEmpty(temp) ? CrwsUtils.parseIsoDateTime(temp) : null;
        activationProtection = json.optInt("activationProtection", -1);
    }

    /** Null when the ticket has no attachment or its content is not a ticket. */
    public static IdeskaTicket fromEsws(EswsBasketTicketsInfo info) {
        if (info.getAttachments().isEmpty()) {
            return null;
        }
        final EswsBasketTicketsAttachmentInfo attachment = info.getAttachments().get(0);
        final String content = new String(Base64.decode(attachment.getContent(), Base64.DEFAULT), StandardCharsets.UTF_8);
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            final IdeskaTicket ticket = new IdeskaTicket(new JSONObject(content));
            ticket.idsInfo = info.getIdsInfo();
            ticket.refunded = info.isRefunded();
            if (ticket.validFrom == null) {
                ticket.validFrom = ticket.idsInfo.getValidFrom();
            }
            if (ticket.validTo == null) {
                ticket.validTo = ticket.idsInfo.getValidTo();
            }
            return ticket;
        } catch (JSONException | IllegalArgumentException e) {
            Logger.logErrorWithThrowable(LOG_TAG, "Failed building IdeskaTicket from the attachment", e);
            return null;
        }
    }

    public EswsIdsInfo getIdsInfo() {
        return idsInfo;
    }

    /** The zone the ticket is valid from, as the ticket names it. */
    public String getZoneFrom() {
        return zoneFrom;
    }

    public String getZoneTo() {
        return zoneTo;
    }

    public DateTime getValidFrom() {
        return validFrom;
    }

    public DateTime getValidTo() {
        return validTo;
    }

    public int getActivationProtection() {
        if (activationProtection <= 0) {
            activationProtection = idsInfo != null && idsInfo.getActivationType() == 0
                    ? DEFAULT_ACTIVATION_PROTECTION_AUTOMATIC : DEFAULT_ACTIVATION_PROTECTION_MANUAL;
        }
        return activationProtection;
    }

    /** Activated (status 0), not refunded, and now between the held-back start and the end. */
    public boolean isNowValid() {
        if (refunded || validFrom == null || validTo == null || idsInfo == null || idsInfo.getActivationStatus() != 0) {
            return false;
        }
        final time.DateTime now = ServerTime.getInstance().nowTimestamp();
        return now.isAfter(validFrom.plusSeconds(getActivationProtection())) && now.isBefore(validTo);
    }
}
