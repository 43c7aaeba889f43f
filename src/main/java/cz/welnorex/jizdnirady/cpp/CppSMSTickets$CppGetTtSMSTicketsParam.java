/*
 * Request parameter asking for the SMS tickets of one timetable in one language. It provides value
 * equality over ttId and lang, plus parcel support. createResult runs the request through the
 * app's native executor and casts the reply to the tickets result. createErrorResult wraps a
 * failure in the same result type with no tickets.
 */
package cz.welnorex.jizdnirady.cpp;

import api.ParcelCreator;
import api.ParcelReader;
import api.ParcelWriter;

import cz.welnorex.jizdnirady.common.AppState;
import cz.welnorex.jizdnirady.common.ProductListHolder;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$TaskException;

import utils.EqualsUtils;

public class CppSMSTickets$CppGetTtSMSTicketsParam extends CppCommon$CppParam {

    public CppSMSTickets$CppGetTtSMSTicketsParam(String ttId, String lang) {
        this.ttId = ttId;
        this.lang = lang;
    }

    /**
     * Two params are equal when both ttId and lang match, with nulls compared through EqualsUtils;
     * hashCode uses the same two fields, so equal params hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CppSMSTickets$CppGetTtSMSTicketsParam)) return false;
        CppSMSTickets$CppGetTtSMSTicketsParam that = (CppSMSTickets$CppGetTtSMSTicketsParam) o;
        return EqualsUtils.equalSafe(ttId, that.ttId) &&
            EqualsUtils.equalSafe(lang, that.lang);
    }

    @Override
    public int hashCode() {
        int result = com.albedor.threeds.sdk.infrastructure.DataHelpers.hashStep(493, 29, ttId);
        result = result + EqualsUtils.hashSafe(lang);
        return result;
    }

    public String getTtId() {
        return ttId;
    }

    public String getLang() {
        return lang;
    }

    private final String ttId;
    private final String lang;

    /**
     * Reads the two strings in the order save writes them.
     */
    public CppSMSTickets$CppGetTtSMSTicketsParam(ParcelReader parcel) {
        this.ttId = parcel.readString();
        this.lang = parcel.readString();
    }

    @Override
    public void save(ParcelWriter parcel, int flag) {
        parcel.write((String)ttId);
        parcel.write((String)lang);
    }

    /**
     * The context must be an AppState, or the cast throws before any work is done.
     */
    @Override
    public CppSMSTickets$CppGetTtSMSTicketsResult createResult(CppContext context, TaskContext taskContext) throws TaskErrors$TaskException {
        return (CppSMSTickets$CppGetTtSMSTicketsResult) ((AppState)context).getCppExecutor().execute(taskContext, new ProductListHolder(this, 10));
    }

    @Override
    public CppSMSTickets$CppGetTtSMSTicketsResult createErrorResult(TaskErrors$ITaskError error) {
        return new CppSMSTickets$CppGetTtSMSTicketsResult(this, error, null);
    }

    public static final ParcelCreator CREATOR = new ParcelableCreator(4);

    /**
     * Static accessors that read the fields directly from a given instance.
     */
    public static String getTtId2(CppSMSTickets$CppGetTtSMSTicketsParam t) { return t.ttId; }
    public static String getLang2(CppSMSTickets$CppGetTtSMSTicketsParam t) { return t.lang; }
}
