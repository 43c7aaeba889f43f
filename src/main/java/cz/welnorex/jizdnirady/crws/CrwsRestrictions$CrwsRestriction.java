/*
 * Common base for the two restriction kinds parsed from train remarks. It declares their shared
 * accessors and picks which kind to build from a remark's type bits.
 */
package cz.welnorex.jizdnirady.crws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import logging.Logger;

public abstract class CrwsRestrictions$CrwsRestriction extends ApiBase$ApiParcelable {
    /**
     * Parcel layout versions checked by the subclass readers: at or below 1 there is no link, at
     * or below 2 no indices, and at or below 3 no JMK flag.
     */
    public static final int LEGACY_VERSION_1 = 1;
    public static final int LEGACY_VERSION_2 = 2;
    public static final int LEGACY_VERSION_3 = 3;

    public abstract String createDetailUrlIfCan(AppContext appContext);

    public abstract int getEndIndex();

    public abstract String getPrefixedSection(AppContext appContext, String str);

    public abstract String getSection();

    public abstract int getStartIndex();

    public abstract boolean isException();

    public abstract boolean isFromJmk();

    public static CrwsRestrictions$CrwsRestriction createRestrictionIfCan(CrwsTrains$CrwsRemarkInfo remark) {
        try {
            // Bit 8192 is tested first, so a remark with both bits becomes an exclusion, and with
            // neither bit the result is null. Any parse failure is logged and also yields null.
            if ((remark.getType() & 8192) != 0) {
                return new CrwsRestrictions$CrwsExclusion(remark.getText());
            }
            if ((remark.getType() & 16384) != 0) {
                return new CrwsRestrictions$CrwsException(remark.getText());
            }
            return null;
        } catch (Exception e) {
            Logger.error("CrwsRemarkInfo", "Exception while parsing remarkInfo", e);
            return null;
        }
    }
}
