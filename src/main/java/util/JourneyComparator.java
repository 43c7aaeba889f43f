package util;

import android.content.Context;

import org.joda.time.ReadableInstant;

import java.util.Arrays;
import java.util.List;

import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import text.TextFormatter;
import ticket.TicketCardData;
import ticket.TicketCardState;
import time.DateTime;
import utils.DateFormatter;

/**
 * Null-safe equality and hash codes for the value classes of journeys, stations and tickets:
 * two nulls are equal, a null equals nothing else, and a null hashes to 0. Also the rules by which
 * the ticket history judges a bought ticket and the trains of its journey.
 */
public abstract class JourneyComparator {

	public static boolean areEqual(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}

	public static boolean equal(Object a, Object b) {
		return areEqual(a, b);
	}

	public static boolean isEqual(Object a, Object b) {
		return areEqual(a, b);
	}

	public static boolean isSame(Object a, Object b) {
		return areEqual(a, b);
	}

	public static boolean isSameConnection(Object a, Object b) {
		return areEqual(a, b);
	}

	public static boolean areEqualStrings(String a, String b) {
		return areEqual(a, b);
	}

	public static boolean isEqualText(String a, String b) {
		return areEqual(a, b);
	}

	/** Arrays hash by their content, as equal arrays must hash alike. */
	public static int hashOf(Object o) {
		return o == null ? 0 : o instanceof Object[] ? Arrays.deepHashCode((Object[]) o) : o.hashCode();
	}

	public static int hash(Object o) {
		return hashOf(o);
	}

	public static int hashCodeOf(Object o) {
		return hashOf(o);
	}

	/** The train has not yet arrived: now is not after its arrival plus a known positive delay. */
	public static boolean isTrainActive(CrwsConnections.CrwsConnectionTrainInfo train, ReadableInstant now) {
		DateTime arrival = train.getDateTime2();
		return arrival != null && !now.isAfter(arrival.plusMinutes(Math.max(train.getDelay(), 0)));
	}

	/** The train's delay is known (delay -1 means unknown) and still matters: it has not arrived yet. */
	public static boolean isTrainLate(CrwsConnections.CrwsConnectionTrainInfo train, ReadableInstant now) {
		return train.hasDelay() && isTrainActive(train, now);
	}

	/**
	 * The regional system of a ticket, which picks its logo in the history: 4 DUK, 5 IDS JMK,
	 * 6 IDS OK, 7 IDESKA, 8 IDZK, 9 IDPK, 0 for any other (its provider's name is shown).
	 */
	public static int getTripIndex(EswsBasket.EswsBasketTicketsInfo ticket) {
		if (ticket.isDuk())
			return 4;
		if (ticket.isIdsJmk())
			return 5;
		if (ticket.isIdsOk())
			return 6;
		if (ticket.isIdeska())
			return 7;
		if (ticket.isIdzk())
			return 8;
		if (ticket.isIdpk())
			return 9;
		return 0;
	}

	/** A bought ticket and the trains of its journey, as the history shows them. */
	public static JourneyDetails getDetails(EswsBasket.EswsBasketTicketsInfo ticket,
			List<CrwsConnections.CrwsConnectionTrainInfo> trains) {
		JourneyDetails details = new JourneyDetails(ticket);
		details.lastTrain = trains.isEmpty() ? null : trains.get(trains.size() - 1);
		details.firstValidityTime = ticket.getValidFrom();
		details.finalValidityTime = details.validityTime = ticket.getValidTo();
		details.hasValidityTimes = ticket.getValidFrom() != null && ticket.getValidTo() != null;
		details.showFirstValidityTime = !ticket.canBeActivated();
		details.isCurrent = ticket.isValid();
		details.subtitle = ticket.getFareType();
		return details;
	}

	/** The ticket's validity has ended, or its activation deadline passed. */
	public static boolean isInactive(TicketCardData data, ReadableInstant now) {
		DateTime validTo = data.ticket.getValidTo();
		return (validTo != null && !now.isBefore(validTo)) || TextFormatter.isExpired(data.ticket);
	}

	/**
	 * The card of a ticket at time now. It is active (green, with the passed part of the validity
	 * as progress) from validFrom until validTo, unless the ticket is not valid (refunded or
	 * being refunded). The validity line is the validity range, or for a ticket waiting for its
	 * activation the deadline, in the warning colour, with the activate button. The ticket's
	 * warning shows as badge, tariff colour and message; the check-in window, when the ticket has
	 * one and check-in is enabled, as the check-in line.
	 */
	public static TicketCardState getCardState(Context context, TicketCardData data, DateTime now, boolean returnTrip) {
		EswsBasket.EswsBasketTicketsInfo ticket = data.ticket;
		DateTime from = ticket.getValidFrom();
		DateTime to = ticket.getValidTo();
		boolean invalid = !ticket.isValid();
		boolean active = !invalid && from != null && to != null && !now.isBefore(from) && now.isBefore(to);
		float progress = active && to.getMillis() > from.getMillis()
				? (float) (now.getMillis() - from.getMillis()) / (to.getMillis() - from.getMillis()) : 0f;
		boolean awaitsActivation = !invalid && ticket.canBeActivated() && !isInactive(data, now);
		String validityText;
		if (awaitsActivation && ticket.getIdsInfo().getExpiresAt() != null)
			validityText = DateFormatter.formatTime(context, ticket.getIdsInfo().getExpiresAt(), false, false);
		else if (from != null && to != null)
			validityText = DateFormatter.formatTime(context, from, false, false) + " – " + DateFormatter.formatTime(context, to, true, false);
		else
			validityText = "";
		String checkInText = ticket.getCheckInFrom() != null && ticket.getCheckInTo() != null && !ticket.isCheckInDisabled()
				? DateFormatter.formatTime(context, ticket.getCheckInFrom(), false, false) + " – "
						+ DateFormatter.formatTime(context, ticket.getCheckInTo(), true, false)
				: "";
		boolean warning = !ticket.getWarning().isEmpty();
		return new TicketCardState(active, progress, invalid, validityText, awaitsActivation, warning, warning,
				checkInText, ticket.getWarning(), awaitsActivation);
	}
}
