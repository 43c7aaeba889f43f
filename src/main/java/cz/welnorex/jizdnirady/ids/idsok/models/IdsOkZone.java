/*
 * Holds a zone number, name and per-zone tariff warning for an IdsOkTicket. The ticket's JSON
 * constructor builds zones from its zones array, and instances are written with save and restored
 * with the ParcelReader constructor in the same field order. The name and warning come from
 * optStringOrEmpty in that path, and the number is 0 when the JSON omits it.
 */
package cz.welnorex.jizdnirady.ids.idsok.models;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import cz.welnorex.jizdnirady.lib.base.ApiBase;

@Keep
public class IdsOkZone extends ApiBase.ApiParcelable {
    private final int number;
    private final String name;
    private final String tariffWarning;

    /**
     * Stores the values as given, without any null check.
     */
    public IdsOkZone(int number, String name, String tariffWarning) {
        this.number = number;
        this.name = name;
        this.tariffWarning = tariffWarning;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public String getTariffWarning() {
        return tariffWarning;
    }

    @Override
    public void save(ApiDataWriter w, int i) {
        w.write(number);
        w.write(name);
        w.write(tariffWarning);
    }

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public IdsOkZone readFrom(ParcelReader r) {
            return new IdsOkZone(r);
        }

        @Override
        public IdsOkZone[] newArray(int l) {
            return new IdsOkZone[l];
        }
    };

    /**
     * Must read the fields in the same order save writes them.
     */
    public IdsOkZone(ParcelReader r) {
        number = r.readInt();
        name = r.readString();
        tariffWarning = r.readString();
    }
}
