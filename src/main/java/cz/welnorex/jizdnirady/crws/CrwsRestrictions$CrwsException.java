/*
 * Represents one exception-type restriction read from a train remark. The string constructor
 * splits pipe-separated text into section, reason, id, before-start flag, index range and an
 * optional detail link. The parcel constructor restores the same fields that save writes.
 * createDetailUrlIfCan and getPrefixedSection turn those fields into display values. save and the
 * parcel constructor must keep one field order, and the reader's version checks on the base
 * restriction class let older parcels still load.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.cpp.ErrorResIds;

import logging.Logger;

import parcel.AppHolder;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsRestrictions$CrwsException extends CrwsRestrictions$CrwsRestriction {
    public static final ParcelCreator CREATOR = new CrwsCreatorFactory(18);
    private static final String LOG_TAG = CrwsRestrictions$CrwsException.class.getSimpleName();
    /**
     * These defaults stay when the remark text is null or empty, so the indices are then 0, not
     * the -1 used for blank index fields.
     */
    private String detailUrl = "";
    private int endIndex = 0;
    private String exceptionId = "";
    private boolean isBeforeStart = false;
    private boolean isFromJmk = false;
    private String reason = "";
    private String section = "";
    private int startIndex = 0;

    public CrwsRestrictions$CrwsException(String text) {
        Logger.debug(LOG_TAG, "remarkText: " + text);
        if (text == null || text.isEmpty()) {
            Logger.warn(LOG_TAG, "Null or empty remarkText");
            return;
        }
        // split drops trailing empty fields, and fields 1 to 9 are read unconditionally. Too few
        // fields or a non-numeric index therefore throws, which createRestrictionIfCan catches and
        // turns into null.
        String[] items = text.split("\\|");
        this.section = items[1];
        this.reason = items[2];
        this.exceptionId = items[9];
        String str = this.exceptionId;
        // An id beginning with "JMK" makes getPrefixedSection return the section without a label.
        if (str != null && str.startsWith("JMK")) {
            Logger.debug(LOG_TAG, "JMK exception");
            this.isFromJmk = true;
        }
        // Only the exact text "1" sets the flag.
        this.isBeforeStart = items[6].equals("1");
        // The later field wins: with 13 or more fields the link is items[12], with exactly 12 it
        // is items[11], and with fewer it stays empty.
        if (items.length >= 12) {
            this.detailUrl = items[11];
        }
        if (items.length >= 13) {
            this.detailUrl = items[12];
        }
        if (this.detailUrl == null) {
            this.detailUrl = "";
        }
        // A blank index field becomes -1, so fields "3" and "" give startIndex 3 and endIndex -1.
        this.startIndex = Integer.valueOf(items[7].isEmpty() ? "-1" : items[7]);
        this.endIndex = Integer.valueOf(items[8].isEmpty() ? "-1" : items[8]);
    }

    @Override // cz.welnorex.jizdnirady.crws.CrwsRestrictions$CrwsRestriction
    public boolean isException() {
        return true;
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

    public String getExceptionId() {
        return this.exceptionId;
    }

    public String getReason() {
        return this.reason;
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
        String str2 = this.exceptionId;
        if (!str2.startsWith("CD:")) {
            return null;
        }
        return "http://m.cd.cz/aktualne/mimoradnost.html?mid=" + this.exceptionId.substring(3);
    }

    @Override // cz.welnorex.jizdnirady.crws.CrwsRestrictions$CrwsRestriction
    public String getPrefixedSection(AppContext ctx, String section2) {
        if (this.isFromJmk) {
            return section2;
        }
        return ((AppHolder) ctx).context.getString(this.isBeforeStart ? ErrorResIds.crws_exception_before_in_section : ErrorResIds.crws_exception_in_section) + " " + section2;
    }

    @Override // cz.welnorex.jizdnirady.lib.base.ApiBase$IApiParcelable
    public void save(ParcelWriter pw, int flags) {
        pw.write(this.section);
        pw.write(this.reason);
        pw.write(this.exceptionId);
        pw.write(this.isBeforeStart);
        pw.write(this.detailUrl);
        pw.write(this.startIndex);
        pw.write(this.endIndex);
        pw.write(this.isFromJmk);
    }

    public String toString() {
        return "CrwsException{section='" + this.section + "', reason='" + this.reason + "', exceptionId='" + this.exceptionId + "', isBeforeStart=" + this.isBeforeStart + ", detailUrl='" + this.detailUrl + "', startIndex=" + this.startIndex + ", endIndex=" + this.endIndex + ", isFromJmk=" + this.isFromJmk + '}';
    }

    public CrwsRestrictions$CrwsException(ParcelReader pr) {
        // Versions refer to the base restriction class, shared with the exclusion class. Version 1
        // or lower has no link, 2 or lower has no indices (both -1), and 3 or lower has no JMK
        // flag.
        this.section = pr.readString();
        this.reason = pr.readString();
        this.exceptionId = pr.readString();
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
