/*
 * Groups a train's remarks and its legend codes into two immutable lists. They are built from the
 * JSON arrays "remarks" and "legend", rewritten by createJSON, and carried through parcels using
 * the element classes' creators. getBeeperEvents turns each remark with bit 30 of its type set
 * into a BeeperEvent by splitting its text on pipes and tildes. getIdsLine returns the leading
 * field of the first remark of type 524288. Both scans go through the remarks in list order.
 */
package cz.welnorex.jizdnirady.crws;

import apidata.ParcelCreator;
import apidata.ParcelReader;
import apidata.ParcelWriter;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;
import jsonutil.JsonHelper;
import logging.Logger;
import t5.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrwsTrains$CrwsRemarksInfo extends ApiBase$ApiParcelable {
    public static final ParcelCreator CREATOR = new CrwsParcelCreator(23);
    private final ImmutableList remarks;
    private final ImmutableList legend;

    public CrwsTrains$CrwsRemarksInfo(final JSONObject json) throws JSONException {
        t5.d remarksBuilder = ImmutableList.i();
        JSONArray remarksArray = JsonHelper.getJSONArray("remarks", json);
        for (int i = 0; i < remarksArray.length(); i++) {
            remarksBuilder.a(new CrwsTrains$CrwsRemarkInfo(remarksArray.getJSONObject(i)));
        }
        this.remarks = remarksBuilder.f();

        t5.d legendBuilder = ImmutableList.i();
        JSONArray legendArray = JsonHelper.getJSONArray("legend", json);
        for (int i = 0; i < legendArray.length(); i++) {
            legendBuilder.a(new CrwsTrains$CrwsFixedCodeInfo(legendArray.getJSONObject(i)));
        }
        this.legend = legendBuilder.f();
    }

    public JSONObject createJSON() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray remarksArray = new JSONArray();

        CrwsTrains$CrwsRemarkInfo remark;
        for(Iterator iterator = this.remarks.iterator(); iterator.hasNext(); remarksArray.put(remark.createJSON())) {
            remark = (CrwsTrains$CrwsRemarkInfo)iterator.next();
        }

        json.put("remarks", remarksArray);
        JSONArray legendArray = new JSONArray();
        Iterator legendIterator = this.legend.iterator();

        while(legendIterator.hasNext()) {
            CrwsTrains$CrwsFixedCodeInfo legend = (CrwsTrains$CrwsFixedCodeInfo)legendIterator.next();
            legendArray.put(legend.createJSON());
        }

        json.put("legend", legendArray);
        return json;
    }

    /**
     * No event comes from remarks without the flag, with null or empty text, or with fewer than
     * three pipe-separated fields; every other flagged remark gives exactly one event.
     */
    public List<BeeperEvent> getBeeperEvents() {
        List<BeeperEvent> events = new ArrayList<>();
        Iterator iterator = this.remarks.iterator();

        while(iterator.hasNext()) {
            CrwsTrains$CrwsRemarkInfo remark = (CrwsTrains$CrwsRemarkInfo)iterator.next();
            // remarks with this flag carry a beeper event: id|title|body[|page[|key~label~key~label...]]
            if ((remark.getType() & 1073741824) != 0) {
                String info = remark.getText();
                BeeperEvent event = null;
                if (info != null && !info.isEmpty()) {
                    // The -1 limit keeps trailing empty fields, so "5|T|" still splits into three
                    // parts and yields an event with an empty body.
                    String[] parts = info.split("\\|", -1);
                    if (parts.length >= 3) {
                        int id = 0;

                        try {
                            // A missing or non-numeric id falls back to 0 instead of dropping the
                            // event.
                            id = Integer.parseInt(parts[0].trim());
                        } catch (Exception e) {
                        }

                        String title = parts[1];
                        if (title == null) {
                            title = "";
                        } else {
                            title = title.trim();
                        }

                        String body = parts[2];
                        if (body == null) {
                            body = "";
                        } else {
                            body = body.trim();
                        }

                        String page = parts.length > 3 ? parts[3] : null;
                        if (page != null) {
                            page = page.trim();
                        }

                        if (page != null && page.isEmpty()) {
                            page = null;
                        }

                        if (page != null && !page.startsWith("http://") && !page.startsWith("https://")) {
                            page = "https://" + page;
                        }

                        // Options come from the fifth field as tilde-separated pairs of key and
                        // label; an odd trailing element is ignored. Example: "1~~2~Later" gives
                        // the option ("1", 1), because the empty label is replaced by the key, and
                        // then the option ("Later", 2).
                        Object quickThanks = Collections.emptyList();
                        if (parts.length > 4 && parts[4] != null) {
                            String q = parts[4].trim();
                            if (!q.isEmpty()) {
                                quickThanks = new ArrayList();
                                String[] qParts = parts[4].split("~", -1);

                                String vLabel;
                                int key;
                                for(int i = 0; i + 1 < qParts.length; i += 2) {
                                    vLabel = qParts[i].trim();
                                    String v = qParts[i + 1].trim();
                                    if (vLabel != null && !vLabel.isEmpty()) {
                                        key = -1;
                                        int index = 0;

                                        // The loop looks for a non-digit. A key made only of
                                        // digits is parsed; any other key, including one with a
                                        // leading minus, keeps -1. An all-digit key too large for
                                        // an int fails to parse and ends as 0.
                                        while(true) {
                                            if (index < vLabel.length()) {
                                                if (Character.isDigit(vLabel.charAt(index))) {
                                                    ++index;
                                                    continue;
                                                }
                                            } else {
                                                key = 0;
                                                try {
                                                    key = Integer.parseInt(vLabel.trim());
                                                } catch (Exception e) {
                                                }
                                            }
                                            break;
                                        }
                                    } else {
                                        key = -1;
                                    }

                                    // Only a non-negative key can stand in for a missing label; a
                                    // key of -1 with an empty label keeps the empty label.
                                    if (v.isEmpty() && key >= 0) {
                                        v = String.valueOf(key);
                                    }

                                    ((List)quickThanks).add(new BeeperEventOption(v, key));
                                }
                            }
                        }

                        event = new BeeperEvent(id, title, body, page, (List)quickThanks);
                    }
                }

                if (event != null) {
                    events.add(event);
                }
            }
        }

        return events;
    }

    /**
     * Returns the part before the first pipe of the first remark whose type is exactly 524288, or
     * an empty string when no remark qualifies.
     */
    public String getIdsLine() {
        Iterator iterator = this.remarks.iterator();

        while(iterator.hasNext()) {
            CrwsTrains$CrwsRemarkInfo remark = (CrwsTrains$CrwsRemarkInfo)iterator.next();
            if (remark.getType() == 524288) {
                // split drops trailing empty strings. A text of only "|" therefore gives no parts
                // and the scan moves on to the next remark, while an empty text gives one empty
                // part and "" is returned.
                String[] valueParts = remark.getText().split("\\|");
                if (valueParts.length > 0) {
                    try {
                        return valueParts[0];
                    } catch (Exception e) {
                        Logger.d("d", "Error: CrwsRemarksInfo.getIdsLine", e);
                    }
                }
            }
        }

        return "";
    }

    public ImmutableList getLegend() {
        return this.legend;
    }

    public ImmutableList getRemarks() {
        return this.remarks;
    }

    @Override
    public void save(ParcelWriter writer, int flags) {
        // Remarks are written before the legend, which is the order the reader constructor
        // expects.
        writer.write(this.remarks, flags);
        writer.write(this.legend, flags);
    }

    public CrwsTrains$CrwsRemarksInfo(ParcelReader reader) {
        this.remarks = reader.readImmutableList(CrwsTrains$CrwsRemarkInfo.CREATOR);
        this.legend = reader.readImmutableList(CrwsTrains$CrwsFixedCodeInfo.CREATOR);
    }
}
