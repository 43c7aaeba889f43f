package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsBasket$EswsGetPriceOfferInfoResult extends EswsBase$EswsResult<EswsBasket$EswsGetPriceOfferInfoParam> {
   /**
    * Uses the same basket info type as the basket query and parses it from the response body.
    */
   private final EswsBasket$EswsGetBasketInfo info;
   public static final ParcelCreator CREATOR = new EswsCreatorsProfile(2);

   public EswsBasket$EswsGetPriceOfferInfoResult(EswsBasket$EswsGetPriceOfferInfoParam param, TaskErrors$ITaskError error, EswsBasket$EswsGetBasketInfo info) {
      super(param, error);
      this.info = info;
   }

   public EswsBasket$EswsGetBasketInfo getInfo() {
      return this.info;
   }

   @Override
   public void save(ParcelWriter writer, int flags) {
      // The parent fields are written first, in the order the reader constructor reads them.
      super.save(writer, flags);
      // info is written only for a valid result. The reader applies the same test, so both sides
      // stay aligned.
      if(this.isValidResult()) {
         writer.write(this.info, flags);
      }

   }

   public EswsBasket$EswsGetPriceOfferInfoResult(EswsBasket$EswsGetPriceOfferInfoParam param, JSONObject json) throws JSONException {
      super(param, json);
      // An error response leaves info null instead of parsing the body.
      if(this.isValidResult()) {
         this.info = new EswsBasket$EswsGetBasketInfo(json);
      } else {
         this.info = null;
      }

   }

   public EswsBasket$EswsGetPriceOfferInfoResult(ParcelReader reader) {
      super(reader);
      if(this.isValidResult()) {
         this.info = (EswsBasket$EswsGetBasketInfo)reader.readObject(EswsBasket$EswsGetBasketInfo.CREATOR);
      } else {
         this.info = null;
      }

   }
}
