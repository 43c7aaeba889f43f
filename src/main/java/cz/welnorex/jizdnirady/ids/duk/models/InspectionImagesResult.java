/*
 * Holds a title, an etd string, front and back bitmaps and a validity flag as public fields, each
 * also exposed through a getter. The object is carried through the app's parcel format: save
 * writes title, etd, both bitmaps and valid in that order, and the ParcelReader constructor used
 * by CREATOR reads them back in the same order.
 */
package cz.welnorex.jizdnirady.ids.duk.models;

import android.graphics.Bitmap;

import cz.welnorex.jizdnirady.lib.base.ApiBase;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

public class InspectionImagesResult extends ApiBase.ApiParcelable {

    public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
        @Override
        public InspectionImagesResult readFrom(ParcelReader in) {
            return new InspectionImagesResult(in);
        }

        @Override
        public InspectionImagesResult[] newArray(int size) {
            return new InspectionImagesResult[size];
        }
    };

    public String title;
    public String etd;
    public Bitmap frontImage;
    public Bitmap backImage;
    public boolean valid;

    /**
     * Takes every field in save's order.
     */
    public InspectionImagesResult(String title, String etd, Bitmap frontImage, Bitmap backImage, boolean valid) {
        this.title = title;
        this.etd = etd;
        this.frontImage = frontImage;
        this.backImage = backImage;
        this.valid = valid;
    }

    public String getTitle() {
        return this.title;
    }

    public Bitmap getFrontImage() {
        return this.frontImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Bitmap getBackImage() {
        return this.backImage;
    }

    public boolean isValid() {
        return this.valid;
    }

    public String getEtd() {
        return this.etd;
    }

    /**
     * The flags are passed on only to the bitmap writes. Strings and the boolean are written
     * directly.
     */
    @Override
    public void save(ApiDataWriter output, int flags) {
        output.write(this.title);
        output.write(this.etd);
        output.write(this.frontImage, flags);
        output.write(this.backImage, flags);
        output.write(this.valid);
    }

    /**
     * Reads in save's order, using readBitmap at the two bitmap positions. Changing either side
     * alone shifts every later field.
     */
    public InspectionImagesResult(ParcelReader in) {
        this.title = in.readString();
        this.etd = in.readString();
        this.frontImage = in.readBitmap();
        this.backImage = in.readBitmap();
        this.valid = in.readBoolean();
    }

}
