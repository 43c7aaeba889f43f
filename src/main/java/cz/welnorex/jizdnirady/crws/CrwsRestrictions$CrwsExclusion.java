/*
 * Represents one exclusion-type restriction parsed from pipe-separated remark text. Fields 1 to 4
 * give section, before-start flag and index range. Field 5 holds either a "DOMIN"-style id or a
 * comma-separated id, provision id and date. The parsed values feed createDetailUrlIfCan and
 * getPrefixedSection. save and the parcel constructor carry the same fields in a fixed order,
 * version-gated on the base restriction class.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.cpp.ErrorResIds;

import logging.Logger;

import parcel.AppHolder;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsRestrictions$CrwsExclusion extends CrwsRestrictions$CrwsRestriction {
    public static final ParcelCreator CREATOR = new CrwsCreatorFactory(19);
    private static final String LOG_TAG = CrwsRestrictions$CrwsExclusion.class.getSimpleName();
    /**
     * For null or empty text these defaults remain, so the indices stay 0 rather than -1.
     */
    private String date = "";
    private String detailUrl = "";
    private int endIndex = 0;
    private String exclusionId = "";
    private boolean isBeforeStart = false;
    private boolean isFromJmk = false;
    private String provisionId = "";
    private String section = "";
    private int startIndex = 0;

    public CrwsRestrictions$CrwsExclusion(String text) {
        Logger.debug(LOG_TAG, "remarkText: " + text);
        if (text == null || text.isEmpty()) {
            Logger.warn(LOG_TAG, "Null or empty remarkText");
            return;
        }
        String[] items = text.split("\\|");
        // The length guard protects only items[5]; items[1] to items[4] are read regardless. A
        // "DOMIN" field takes its id from the part after the colon only when splitting on ":"
        // gives exactly two parts, so "DOMIN:77" gives "77". In that case provision id and date
        // stay empty and the JMK flag stays false.
        if (items.length >= 6 && items[5].startsWith("DOMIN")) {
            Logger.debug(LOG_TAG, "DOMIN restriction");
            String[] domItems = items[5].split(":");
            if (domItems.length == 2) {
                this.exclusionId = domItems[1];
            }
        } else {
            Logger.debug(LOG_TAG, "Non-DOMIN restriction");
            // JMK detection applies only to the non-DOMIN form.
            if (items.length >= 6 && items[5].startsWith("JMK")) {
                Logger.debug(LOG_TAG, "JMK restriction");
                this.isFromJmk = true;
            }
            String[] regItems = items.length >= 6 ? items[5].split(",") : new String[0];
            // Exactly three comma parts are required: "A,B,C" gives id A, provision B and date C,
            // while two or four parts leave all three empty.
            if (regItems.length == 3) {
                this.exclusionId = regItems[0];
                this.provisionId = regItems[1];
                this.date = regItems[2];
            }
        }
        this.section = items[1];
        // Only the exact text "1" sets the flag.
        this.isBeforeStart = items[2].equals("1");
        // The later field wins: nine or more fields take items[8], and exactly eight take
        // items[7].
        if (items.length >= 8) {
            this.detailUrl = items[7];
        }
        if (items.length >= 9) {
            this.detailUrl = items[8];
        }
        if (this.detailUrl == null) {
            this.detailUrl = "";
        }
        // A blank index field becomes -1; a non-numeric one throws.
        this.startIndex = Integer.valueOf(items[3].isEmpty() ? "-1" : items[3]);
        this.endIndex = Integer.valueOf(items[4].isEmpty() ? "-1" : items[4]);
    }

    @Override // cz.welnorex.jizdnirady.crws.CrwsRestrictions$CrwsRestriction
    public boolean isException() {
        return false;
    }

    @Override // cz.welnorex.jizdnirady.crws.CrwsRestrictions$CrwsRestriction
    public boolean isFromJmk() {
        return this.isFromJmk;
    }

    @Override // cz.welnorex.jizdnirady.crws.CrwsRestrictions$CrwsRestriction
    public String getSection() {
        return this.section;
    }

    @Override // cz.welnorex.jizdnirady.crws.CrwsRestrictions$CrwsRestriction
    public int getStartIndex() {
        return this.startIndex;
    }

    @Override // cz.welnorex.jizdnirady.crws.CrwsRestrictions$CrwsRestriction
    public int getEndIndex() {
        return this.endIndex;
    }

    public String getExclusionId() {
        return this.exclusionId;
    }

    public String getProvisionId() {
        return this.provisionId;
    }

    public String getDate() {
        return this.date;
    }

    public boolean getIsBeforeStart() {
        return this.isBeforeStart;
    }

    public String getDetailUrl() {
        return this.detailUrl;
    }

    @Override // cz.welnorex.jizdnirady.crws.CrwsRestrictions$CrwsRestriction
    public String createDetailUrlIfCan(AppContext ctx) {
        String str = this.detailUrl;
        if (str != null && !str.isEmpty()) {
            return this.detailUrl;
        }
        String str2 = this.exclusionId;
        if (!str2.startsWith("CD:")) {
            return null;
        }
        return "http://m.cd.cz/aktualne/vyluka.html?id=" + this.exclusionId.substring(3) + "&ido=" + this.provisionId + "&datum=" + this.date;
    }

    @Override // cz.welnorex.jizdnirady.crws.CrwsRestrictions$CrwsRestriction
    public String getPrefixedSection(AppContext ctx, String section2) {
        if (this.isFromJmk) {
            return section2;
        }
        return ((AppHolder) ctx).context.getString(this.isBeforeStart ? ErrorResIds.crws_exclusion_before_in_section : ErrorResIds.crws_exclusion_in_section) + " " + section2;
    }

    @Override // cz.welnorex.jizdnirady.lib.base.ApiBase$IApiParcelable
    public void save(ParcelWriter pw, int flags) {
        pw.write(this.section);
        pw.write(this.exclusionId);
        pw.write(this.provisionId);
        pw.write(this.date);
        pw.write(this.isBeforeStart);
        pw.write(this.detailUrl);
        pw.write(this.startIndex);
        pw.write(this.endIndex);
        pw.write(this.isFromJmk);
    }

    public String toString() {
        return "CrwsExclusion{section='" + this.section + "', exclusionId='" + this.exclusionId + "', provisionId='" + this.provisionId + "', date='" + this.date + "', isBeforeStart=" + this.isBeforeStart + ", detailUrl='" + this.detailUrl + "', startIndex=" + this.startIndex + ", endIndex=" + this.endIndex + ", isFromJmk=" + this.isFromJmk + '}';
    }

    public CrwsRestrictions$CrwsExclusion(ParcelReader pr) {
        // Versions refer to the base restriction class. Version 1 or lower has no link, 2 or lower
        // has no indices (set to -1), and 3 or lower has no JMK flag.
        this.section = pr.readString();
        this.exclusionId = pr.readString();
        this.provisionId = pr.readString();
        this.date = pr.readString();
        this.isBeforeStart = pr.readBoolean();
        if (pr.getClassVersion(CrwsRestrictions$CrwsRestriction.class.getName()) <= 1) {
            this.detailUrl = "";
        } else {
            this.detailUrl = pr.readString();
        }
        if (pr.getClassVersion(CrwsRestrictions$CrwsRestriction.class.getName()) <= 2) {
            this.startIndex = -1;
            this.endIndex = -1;
        } else {
            this.startIndex = pr.readInt();
            this.endIndex = pr.readInt();
        }
        if (pr.getClassVersion(CrwsRestrictions$CrwsRestriction.class.getName()) <= 3) {
            this.isFromJmk = false;
        } else {
            this.isFromJmk = pr.readBoolean();
        }
    }
}
