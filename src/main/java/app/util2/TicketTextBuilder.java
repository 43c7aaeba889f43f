/*
 * Builds display text for tickets and price offers, and opens web links. The two ticket builders
 * work the same way. They join the non-empty parts with newlines and put the refund-restriction
 * value into a string template. They then split the text back into lines and write each line out
 * again, either with a dash prefix or as an HTML list item. buildPriceOfferHtml turns offer
 * entries into bold headers, each with a one-item list, and openUrl sends a VIEW intent; the
 * methods share no state.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.util.Logger;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.esws.EswsBasket;
import cz.welnorex.jizdnirady.style.Html;
import collect.ImmutableList;

import java.util.Iterator;

public abstract class TicketTextBuilder {
    public static final String TAG = CalendarIntentFactory.class.getSimpleName();

    public static boolean openUrl(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }

        String daUrl;
        if (url.startsWith("http://")  ||  url.startsWith("https://") )
            daUrl = url;
        else
            daUrl = (url.startsWith("http://") ? "" : "http://") + url;

        Intent intent = null;
        try {
            intent = new Intent("android.intent.action.VIEW", Uri.parse(daUrl));
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Check if there's an app that can handle the intent
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            } else {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            Logger.logErrorWithThrowable(TAG, "Error opening URL in browser", e);
        }
        return false;
    }

    public static String buildPriceOfferHtml(ImmutableList orderPlaces) {
        StringBuilder previewDescription = new StringBuilder();
        Iterator iterator = orderPlaces.iterator();
        while (iterator.hasNext()) {
            // The list is raw, so each element is cast, and an element of another type throws
            // ClassCastException. Header and text are appended verbatim, so any markup inside them
            // passes into the result.
            EswsBasket.EswsPriceOfferPlaceDetailInfo pod = (EswsBasket.EswsPriceOfferPlaceDetailInfo) iterator.next();
            previewDescription.append("<b>");
            previewDescription.append(pod.getHeader());
            previewDescription.append("</b>");
            previewDescription.append("<ul>");
            previewDescription.append("<li>");
            previewDescription.append(pod.getText());
            previewDescription.append("</li>");
            previewDescription.append("</ul>");
            previewDescription.append("\n");
        }

        return previewDescription.toString();
    }

    /**
     * nullConditions, restrictedConditions and freeConditions must be non-null, because each is
     * checked with isEmpty before use.
     */
    public static String buildRefundConditionsList(Context context, String restrictions, String nullConditions, String restrictedConditions, String freeConditions) {

        StringBuilder temp = new StringBuilder();

        if (!nullConditions.isEmpty()) {
            temp.append(nullConditions);
            temp.append("\n");
        }

        if (!restrictedConditions.isEmpty()) {
            temp.append(restrictedConditions);
            temp.append("\n");
        }

        if (!freeConditions.isEmpty()) {
            // The value replaces the ^d^ placeholder in the template, and the result of
            // Html.fromHtml is appended as a character sequence.
            freeConditions = context.getResources().getString(R.string.tickets_summary_refund_restrictions).replace("^d^", freeConditions);
            temp.append(Html.fromHtml(freeConditions));
        }

        // Splitting drops trailing empty strings, so the final newline adds no item, and all-empty
        // inputs still give one line "- ". Example: nullConditions "A" and restrictedConditions "-
        // B" give "- A\n- B\n".
        String[] refundConditions = temp.toString().split("\n");

        StringBuilder sb = new StringBuilder();

        for (String s : refundConditions) {
            if (!s.startsWith("- ")) {
                s = "- " + s;
            }
            sb.append(s);
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * ticketCode may be null, but headline, price and the three refund strings must be non-null.
     * isSpecialTicket only chooses which code template is used.
     */
    public static String buildTicketDetailHtml(Context context, String headline, String price, String refundHeadline, String refundText, String refundRestrictions, String ticketCode, boolean isSpecialTicket) {
        StringBuilder sb = new StringBuilder();

        // Ticket code
        if (ticketCode != null && !ticketCode.isEmpty()) {
            sb.append(context.getString(isSpecialTicket ? R.string.ticket_detail_code_for_check_conditions_duk : R.string.ticket_detail_code_for_check_conditions).replace("^s^", ticketCode));
            sb.append("\n");
        }

        // Price
        if (!price.isEmpty()) {
            // Unlike the ^s^ and ^d^ templates, the price is passed as a format argument to the
            // resource string.
            sb.append(context.getString(R.string.ticket_detail_conditions_price, price));
            sb.append("\n");
        }

        // Refund conditions
        if (!refundHeadline.isEmpty()) {
            sb.append(refundHeadline);
            sb.append("\n");
        }
        if (!refundText.isEmpty()) {
            sb.append(refundText);
            sb.append("\n");
        }
        if (!refundRestrictions.isEmpty()) {
            refundRestrictions = context.getResources().getString(R.string.tickets_summary_refund_restrictions).replace("^d^", refundRestrictions);
            sb.append(Html.fromHtml(refundRestrictions));
        }

        String[] htmlList = sb.toString().split("\n");

        StringBuilder ticketDetailHtml = new StringBuilder();

        if (!headline.isEmpty()) {
            ticketDetailHtml.append("<b>");
            // The first character is upper-cased, so a headline "ticket" becomes <b>Ticket</b>,
            // and a one-character headline works because substring(1) is empty.
            ticketDetailHtml.append(headline.substring(0, 1).toUpperCase());
            ticketDetailHtml.append(headline.substring(1));
            ticketDetailHtml.append("</b>");
        }

        ticketDetailHtml.append("<ul>");
        // Each line becomes a list item after any leading "- " is stripped; when every part is
        // empty the single empty line still gives <ul><li></li></ul>.
        for (String item : htmlList) {
            if (item.startsWith("- ")) {
                item = item.substring(2);
            }
            ticketDetailHtml.append("<li>");
            ticketDetailHtml.append(item);
            ticketDetailHtml.append("</li>");
        }
        ticketDetailHtml.append("</ul>");

        return ticketDetailHtml.toString();
    }
}
