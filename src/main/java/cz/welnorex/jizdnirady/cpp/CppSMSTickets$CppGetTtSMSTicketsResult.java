/*
 * Result of the SMS tickets request: the base class holds the param and any error, and the tickets
 * list is carried only for a valid result.
 */
package cz.welnorex.jizdnirady.cpp;

import api.ParcelCreator;
import api.ParcelReader;
import api.ParcelWriter;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

public class CppSMSTickets$CppGetTtSMSTicketsResult extends CppCommon$CppResult<CppSMSTickets$CppGetTtSMSTicketsParam> {

    public CppSMSTickets$CppGetTtSMSTicketsResult(CppSMSTickets$CppGetTtSMSTicketsParam param, TaskErrors$ITaskError error, t5.i_2 smsTickets) {
        super(param, error);
        this.smsTickets = smsTickets;
    }

    public t5.i_2 getSMSTickets() {
        return smsTickets;
    }

    private final t5.i_2 smsTickets;

    /**
     * Reads the tickets only when the base part reports a valid result, matching save, which
     * writes them under the same check; otherwise smsTickets stays null.
     */
    public CppSMSTickets$CppGetTtSMSTicketsResult(ParcelReader parcel) {
        super(parcel);
        if (isValidResult()) {
            this.smsTickets = parcel.readImmutableList(CppSMSTickets$CppSMSTicket.CREATOR);
        } else {
            this.smsTickets = null;
        }
    }

    @Override
    public void save(ParcelWriter parcel, int flag) {
        super.save(parcel, flag);
        if (isValidResult()) {
            parcel.write(this.smsTickets, flag);
        }
    }

    public static final ParcelCreator CREATOR = new ParcelableCreator(5);
}
