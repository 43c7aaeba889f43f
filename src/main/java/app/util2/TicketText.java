/*
 * Produces user-facing text for ticket sales: an error message chosen from basket offer parts, and
 * ticket text whose train placeholders are expanded into station ranges. firstErrorMessage relies
 * on errorOrDefault, so a part with empty error text still yields the generic can't-sell string.
 * expandTicketPlaceholders reads the trains of a ticket's outward and return connections, and each
 * train's route, to name the boarding and alighting stations.
 */
package app.util2;

import android.content.Context;

import collect.ImmutableList;
import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsTrains;
import cz.welnorex.jizdnirady.db.CommonDb;
import cz.welnorex.jizdnirady.esws.EswsBasket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class TicketText {
    /**
     * Empty text falls back to the generic can't-sell resource string; non-empty text is returned
     * unchanged.
     */
    public static String errorOrDefault(Context context, String str) {
        return str.isEmpty() ? context.getString(R.string.tickets_error_dialog_cant_sell) : str;
    }

    /**
     * Parts of itemList are scanned before those of itemList2. The first part with bit 1 clear
     * decides: its error text is returned, or the generic string if that text is empty. If every
     * part has bit 1 set, or both lists are empty, the generic string is returned.
     */
    public static String firstErrorMessage(Context context, ImmutableList<EswsBasket.EswsBasketOffersPartsInfo> itemList, ImmutableList<EswsBasket.EswsBasketOffersPartsInfo> itemList2) {
        ArrayList arrayList = new ArrayList(itemList);
        arrayList.addAll(itemList2);
        String string = context.getString(R.string.tickets_error_dialog_cant_sell);
        Iterator it = arrayList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            EswsBasket.EswsBasketOffersPartsInfo eswsBasketOffersPartsInfo = (EswsBasket.EswsBasketOffersPartsInfo) it.next();
            // Only the first part without flag 1 is considered
            if ((eswsBasketOffersPartsInfo.getFlags() & 1) == 0) {
                String errInfo = errorOrDefault(context, eswsBasketOffersPartsInfo.getErrInfo());
                if (errInfo != null && !errInfo.isEmpty()) {
                    return errorOrDefault(context, eswsBasketOffersPartsInfo.getErrInfo());
                }
                break;
            }
        }
        return string;
    }

    // Replaces "[T:i,j]" and "[B:i,j]" placeholders with the station ranges of the listed trains
    public static String expandTicketPlaceholders(String str, CommonDb.Ticket ticket) {
        // str2 collects the output. The number of '[' characters, measured as the length lost when
        // they are removed, fixes how many placeholders are processed.
        String str2 = "";
        String replace = str.replace("[", str2);
        int length = str.length() - replace.length();
        for (int i = 0; i < length; i++) {
            // Each pass copies the text before the next '[' and parses the bracket content, then
            // cuts str past ']', so str always holds the unprocessed tail.
            int indexOf = str.indexOf("[");
            int indexOf2 = str.indexOf("]");
            str2 = str2 + str.substring(0, indexOf);
            String substring = str.substring(indexOf + 1, indexOf2);
            int indexOf3 = substring.indexOf(":");
            // The placeholder letter is the character just before ':', and the part after ':' is a
            // comma-separated list of train indexes.
            String substring2 = substring.substring(indexOf3 - 1, indexOf3);
            String[] split = substring.substring(indexOf3 + 1).split(",");
            // T uses the outward trains, appending "boarding-alighting" from each train's route
            // entries at getFrom and getTo, with ", " between trains. Example: "Valid [T:0,1]
            // only" with trains A to B and B to C gives "Valid A-B, B-C only".
            if (substring2.equals("T")) {
                ImmutableList emptyList = ImmutableList.emptyList();
                if (ticket.getConnectionInfo() != null) {
                    emptyList = ticket.getConnectionInfo().getTrains();
                }
                int i2 = 0;
                while (i2 < split.length) {
                    if (i2 != 0) {
                        str2 = str2 + ", ";
                    }
                    CrwsConnections.CrwsConnectionTrainInfo crwsConnections$CrwsConnectionTrainInfo = (CrwsConnections.CrwsConnectionTrainInfo) emptyList.get(Integer.valueOf(split[i2]));
                    CrwsTrains.CrwsTrainRouteInfo crwsTrainRouteInfo = crwsConnections$CrwsConnectionTrainInfo.getTrainData().getRoute().get(crwsConnections$CrwsConnectionTrainInfo.getFrom());
                    CrwsTrains.CrwsTrainRouteInfo crwsTrainRouteInfo2 = crwsConnections$CrwsConnectionTrainInfo.getTrainData().getRoute().get(crwsConnections$CrwsConnectionTrainInfo.getTo());
                    str2 = str2 + crwsTrainRouteInfo.getStation().getName();
                    String str3 = str2 + "-";
                    str2 = str3 + crwsTrainRouteInfo2.getStation().getName();
                    i2++;
                }
            } else if (substring2.equals("B")) {
                ImmutableList emptyList2 = ImmutableList.emptyList();
                if (ticket.getReturnConnectionInfo() != null) {
                    emptyList2 = ticket.getReturnConnectionInfo().getTrains();
                }
                // Without a return connection the placeholder is left out.
                for (int i3 = 0; i3 < split.length && !emptyList2.isEmpty(); i3++) {
                    if (i3 != 0) {
                        str2 = str2 + ", ";
                    }
                    CrwsConnections.CrwsConnectionTrainInfo crwsConnections$CrwsConnectionTrainInfo2 = (CrwsConnections.CrwsConnectionTrainInfo) emptyList2.get(Integer.valueOf(split[i3]));
                    CrwsTrains.CrwsTrainRouteInfo crwsTrainRouteInfo3 = crwsConnections$CrwsConnectionTrainInfo2.getTrainData().getRoute().get(crwsConnections$CrwsConnectionTrainInfo2.getFrom());
                    CrwsTrains.CrwsTrainRouteInfo crwsTrainRouteInfo4 = crwsConnections$CrwsConnectionTrainInfo2.getTrainData().getRoute().get(crwsConnections$CrwsConnectionTrainInfo2.getTo());
                    str2 = str2 + crwsTrainRouteInfo3.getStation().getName();
                    String str4 = str2 + "-";
                    str2 = str4 + crwsTrainRouteInfo4.getStation().getName();
                }
            }
            // Drops the processed placeholder; whatever follows the last ']' is appended after the
            // loop.
            str = str.substring(indexOf2 + 1);
        }
        return str2 + str;
    }
}
