package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Summary of dogs in a basket. save and the reader constructor must keep the same order: count,
 * maxCount, price, isPartial.
 */
public class EswsBasket$EswsDogsInfo extends ApiBase$ApiParcelable {
   private final int count;
   private final boolean isPartial;
   private final int maxCount;
   private final int price;
   public static final ParcelCreator CREATOR = new ParcelCreatorFactory(27);

   public EswsBasket$EswsDogsInfo(int count, int maxCount, int price, boolean isPartial) {
      this.count = count;
      this.maxCount = maxCount;
      this.price = price;
      this.isPartial = isPartial;
   }

   /**
    * Keeps maxCount from this instance and replaces the other three values.
    */
   public EswsBasket$EswsDogsInfo cloneWithComputedValues(int count, int price, boolean isPartial) {
      return new EswsBasket$EswsDogsInfo(count, this.maxCount, price, isPartial);
   }

   public JSONObject createJSON() throws JSONException {
      JSONObject json = new JSONObject();
      json.put("count", this.count);
      json.put("maxCount", this.maxCount);
      json.put("price", this.price);
      json.put("isPartial", this.isPartial);
      return json;
   }

   public int getCount() {
      return this.count;
   }

   public int getMaxCount() {
      return this.maxCount;
   }

   public int getPrice() {
      return this.price;
   }

   public boolean isPartial() {
      return this.isPartial;
   }

   @Override
   public void save(ParcelWriter writer, int flags) {
      writer.write(this.count);
      writer.write(this.maxCount);
      writer.write(this.price);
      writer.write(this.isPartial);
   }

   /**
    * Missing keys fall back to 0 and false through optInt and optBoolean, so an absent field is
    * not an error.
    */
   public EswsBasket$EswsDogsInfo(JSONObject json) {
      this.count = json.optInt("count");
      this.maxCount = json.optInt("maxCount");
      this.price = json.optInt("price");
      this.isPartial = json.optBoolean("isPartial");
   }

   public EswsBasket$EswsDogsInfo(ParcelReader reader) {
      this.count = reader.readInt();
      this.maxCount = reader.readInt();
      this.price = reader.readInt();
      this.isPartial = reader.readBoolean();
   }
}
