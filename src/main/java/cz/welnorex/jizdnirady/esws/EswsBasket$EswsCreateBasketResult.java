package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsBasket$EswsCreateBasketResult extends EswsBase$EswsResult<EswsBasket$EswsCreateBasketParam> {
   private final EswsBasket$EswsCreateBasketInfo info;
   public static final ParcelCreator CREATOR = new ParcelCreatorFactory(26);

   public EswsBasket$EswsCreateBasketResult(EswsBasket$EswsCreateBasketParam param, TaskErrors$ITaskError error, EswsBasket$EswsCreateBasketInfo info) {
      super(param, error);
      this.info = info;
   }

   public EswsBasket$EswsCreateBasketInfo getInfo() {
      return this.info;
   }

   @Override
   public void save(ParcelWriter writer, int flags) {
      // The parent fields are written first. The reader constructor reads them in the same order
      // before it decides whether info follows.
      super.save(writer, flags);
      // info is written only for a valid result, so an error result has no info in the stream.
      if(this.isValidResult()) {
         writer.write(this.info, flags);
      }

   }

   public EswsBasket$EswsCreateBasketResult(EswsBasket$EswsCreateBasketParam param, JSONObject json) {
      super(param, json);
      // An error response leaves info null instead of parsing the body.
      if(this.isValidResult()) {
         this.info = new EswsBasket$EswsCreateBasketInfo(json);
      } else {
         this.info = null;
      }

   }

   public EswsBasket$EswsCreateBasketResult(ParcelReader reader) {
      super(reader);
      if(this.isValidResult()) {
         this.info = (EswsBasket$EswsCreateBasketInfo)reader.readObject(EswsBasket$EswsCreateBasketInfo.CREATOR);
      } else {
         this.info = null;
      }

   }
}
