package app.util2;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import cz.welnorex.jizdnirady.R;
import cz.welnorex.jizdnirady.crws.CrwsNamedId;
import cz.welnorex.jizdnirady.crws.CrwsRestrictions;
import cz.welnorex.jizdnirady.crws.CrwsTransportInfo;

/**
 * Texts and icons of traffic restrictions and beeper events (current traffic events reported for
 * a line) in the connection and train details.
 */
public class RestrictionFormatter {

    public static final RestrictionFormatter INSTANCE = new RestrictionFormatter();

    /**
     * HTML of one beeper event: its name in bold, the line code in brackets, then the stops it
     * names. In a connection (inConnection) the train name is not known and is left out; in a train
     * detail it stands first when the event names no line code.
     */
    public String format(Context context, CrwsTransportInfo event, boolean inConnection, String trainName) {
        StringBuilder sb = new StringBuilder();
        if (!inConnection && !TextUtils.isEmpty(trainName) && TextUtils.isEmpty(event.getCode())) {
            sb.append(TextUtils.htmlEncode(trainName)).append(": ");
        }
        sb.append("<b>").append(TextUtils.htmlEncode(event.getName())).append("</b>");
        if (!TextUtils.isEmpty(event.getCode())) {
            sb.append(" (").append(TextUtils.htmlEncode(event.getCode())).append(")");
        }
        List<String> labels = new ArrayList<>();
        for (Object item : event.getItems()) {
            String label = ((CrwsNamedId) item).getLabel();
            if (!TextUtils.isEmpty(label)) {
                labels.add(TextUtils.htmlEncode(label));
            }
        }
        if (!labels.isEmpty()) {
            sb.append(": ").append(TextUtils.join(", ", labels));
        }
        return sb.toString();
    }

    /**
     * The icon a trip row shows for its restrictions and beeper events, 0 for none: red for an
     * exception or an event on a train, bus or metro line, yellow for other restrictions, blue for
     * other events.
     */
    public int getRestrictionIcon(List restrictions, List<CrwsTransportInfo> beeperEvents) {
        boolean hasEvents = beeperEvents != null && !beeperEvents.isEmpty();
        if (hasEvents) {
            for (CrwsTransportInfo event : beeperEvents) {
                if (event.isTrainBusOrMetro()) {
                    return R.drawable.ic_warning_red;
                }
            }
        }
        if (restrictions != null && !restrictions.isEmpty()) {
            for (Object restriction : restrictions) {
                if (((CrwsRestrictions.CrwsRestriction) restriction).isException()) {
                    return R.drawable.ic_warning_red;
                }
            }
            return R.drawable.ic_warning_yellow;
        }
        return hasEvents ? R.drawable.ic_info_blue : 0;
    }
}
