/*
 * Holds one zone as a number and a display name, as built by IdpkTicket from its JSON zone entries
 * and joined into its zone texts; it is parcelled through ApiDataWriter and ParcelReader, and
 * CREATOR lets readers rebuild zone lists.
 */
package cz.welnorex.jizdnirady.ids.idpk.models;

import androidx.annotation.Keep;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import cz.welnorex.jizdnirady.lib.base.ApiBase;

@Keep
public class IdpkZoneInfo extends ApiBase.ApiParcelable {

    public static final ApiParcelCreator<IdpkZoneInfo> CREATOR = new ApiParcelCreator<IdpkZoneInfo>() {
        @Override
        public IdpkZoneInfo readFrom(ParcelReader r) {
            return new IdpkZoneInfo(r);
        }

        @Override
        public IdpkZoneInfo[] newArray(int size) {
            return new IdpkZoneInfo[size];
        }
    };

    private final int number;
    private final String name;

    public IdpkZoneInfo(int number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getName() {
        return name;
    }
    public int getNumber() {
        return number;
    }

    @Override
    public void save(ApiDataWriter w, int flags) {
        // The write order must match the ParcelReader constructor, which reads the int first and
        // then the string.
        w.write(number);
        w.write(name);
    }

    public IdpkZoneInfo(ParcelReader r) {
        this.number = r.readInt();
        this.name = r.readString();
    }
}
