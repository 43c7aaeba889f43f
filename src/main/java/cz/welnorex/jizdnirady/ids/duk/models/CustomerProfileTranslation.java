/*
 * Room entity for table customer_profile_translation, holding one row per customer profile and
 * language with a name and a short name, indexed on the profile id and the language. It implements
 * Android's Parcelable directly. writeToParcel writes id, profile id, lang, name and short name,
 * and the Parcel constructor used by CREATOR reads them back in that same order.
 */
package cz.welnorex.jizdnirady.ids.duk.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(
    tableName = "customer_profile_translation",
    indices = {
        @Index("customer_profile_id"),
        @Index("lang")
    }
)
@Keep
public class CustomerProfileTranslation implements Parcelable {

    public static final Creator<CustomerProfileTranslation> CREATOR = new Creator<CustomerProfileTranslation>() {
        @Override
        public CustomerProfileTranslation createFromParcel(Parcel in) {
            return new CustomerProfileTranslation(in);
        }

        @Override
        public CustomerProfileTranslation[] newArray(int size) {
            return new CustomerProfileTranslation[size];
        }
    };

    @PrimaryKey
    private int id;

    // The field is named cp, but the column is customer_profile_id, which is the name the index
    // refers to.
    @ColumnInfo(name = "customer_profile_id")
    private int cp;

    // lang is the only column marked non-null. name and shortName carry no such annotation and may
    // be null.
    @NonNull
    private String lang;

    private String name;

    @ColumnInfo(name = "short_name")
    private String shortName;


    // Takes every column value in the same order that writeToParcel writes them.
    public CustomerProfileTranslation(int id, int cp, String lang, String name, String shortName) {
        this.id = id;
        this.cp = cp;
        this.lang = lang;
        this.name = name;
        this.shortName = shortName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCp() {
        return this.cp;
    }

    public int getId() {
        return this.id;
    }

    public String getLang() {
        return this.lang;
    }

    public String getName() {
        return this.name;
    }

    public String getShortName() {
        return this.shortName;
    }

    public void setCp(int cp) {
        this.cp = cp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    // The flags argument i is ignored. The two ints are written first and then the three strings,
    // and the Parcel constructor depends on exactly this order.
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeInt(this.cp);
        parcel.writeString(this.lang);
        parcel.writeString(this.name);
        parcel.writeString(this.shortName);
    }

    // Reads the fields in writeToParcel's order. A string written as null comes back through
    // readString, so lang can end up null here despite its annotation.
    public CustomerProfileTranslation(Parcel parcel) {
        this.id = parcel.readInt();
        this.cp = parcel.readInt();
        this.lang = parcel.readString();
        this.name = parcel.readString();
        this.shortName = parcel.readString();
    }
}
