package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsBasket$EswsGetBasketInfoResult extends EswsBase$EswsResult<EswsBasket$EswsGetBasketInfoParam> {
   private final EswsBasket$EswsGetBasketInfo info;
   public static final ParcelCreator CREATOR = new EswsCreatorsProfile(0);

   public EswsBasket$EswsGetBasketInfoResult(EswsBasket$EswsGetBasketInfoParam param, TaskErrors$ITaskError error, EswsBasket$EswsGetBasketInfo info) {
      super(param, error);
      this.info = info;
   }

   public EswsBasket$EswsGetBasketInfo getInfo() {
      return this.info;
   }

   @Override
   public void save(ParcelWriter writer, int flags) {
      // The parent fields come first, matching the reader constructor, which reads them before it
      // tests validity.
      super.save(writer, flags);
      // info is in the stream only for a valid result, and the reader relies on the same test.
      if(this.isValidResult()) {
         writer.write(this.info, flags);
      }

   }

   public EswsBasket$EswsGetBasketInfoResult(EswsBasket$EswsGetBasketInfoParam param, JSONObject json) throws JSONException {
      super(param, json);
      // Only a valid response body is parsed. Otherwise info stays null.
      if(this.isValidResult()) {
         this.info = new EswsBasket$EswsGetBasketInfo(json);
      } else {
         this.info = null;
      }

   }

   public EswsBasket$EswsGetBasketInfoResult(ParcelReader reader) {
      super(reader);
      if(this.isValidResult()) {
         this.info = (EswsBasket$EswsGetBasketInfo)reader.readObject(EswsBasket$EswsGetBasketInfo.CREATOR);
      } else {
         this.info = null;
      }

   }
}
