/*
 * One SMS ticket with six text fields, parsed from a pipe-separated string or restored from a
 * parcel.
 */
package cz.welnorex.jizdnirady.cpp;

import api.ParcelCreator;
import api.ParcelReader;
import api.ParcelWriter;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

public class CppSMSTickets$CppSMSTicket extends ApiBase$ApiParcelable {

    /**
     * The pipe is escaped because split takes a regex. The first part is not stored and parts past
     * the seventh are ignored, so "a|b|c|d|e|f|g" gives city b, name c and smsNumber g. With fewer
     * than seven parts every field stays null.
     */
    public CppSMSTickets$CppSMSTicket(String str) {
        String[] s = str.split("\\|");
        if (s.length >= 7) {
            this.city = s[1];
            this.name = s[2];
            this.remark = s[3];
            this.price = s[4];
            this.smsBody = s[5];
            this.smsNumber = s[6];
        }
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public String getPrice() {
        return price;
    }

    public String getSmsBody() {
        return smsBody;
    }

    public String getSmsNumber() {
        return smsNumber;
    }

    private String city;
    private String name;
    private String remark;
    private String price;
    private String smsBody;
    private String smsNumber;

    /**
     * Reads the six fields in the same order save writes them.
     */
    public CppSMSTickets$CppSMSTicket(ParcelReader parcel) {
        this.city = parcel.readString();
        this.name = parcel.readString();
        this.remark = parcel.readString();
        this.price = parcel.readString();
        this.smsBody = parcel.readString();
        this.smsNumber = parcel.readString();
    }

    @Override
    public void save(ParcelWriter parcel, int flag) {
        parcel.write(this.city);
        parcel.write(this.name);
        parcel.write(this.remark);
        parcel.write(this.price);
        parcel.write(this.smsBody);
        parcel.write(this.smsNumber);
    }

    public static final ParcelCreator CREATOR = new ParcelableCreator(6);
}
