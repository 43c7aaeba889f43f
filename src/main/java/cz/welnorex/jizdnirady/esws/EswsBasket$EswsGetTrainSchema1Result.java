package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class EswsBasket$EswsGetTrainSchema1Result extends EswsBase$EswsResult<EswsBasket$EswsGetTrainSchema1Param> {
   private final EswsBasket$EswsGetTrainSchemaInfo info;
   public static final ParcelCreator CREATOR = new EswsCreatorsProfile(4);

   public EswsBasket$EswsGetTrainSchema1Result(EswsBasket$EswsGetTrainSchema1Param param, TaskErrors$ITaskError error, EswsBasket$EswsGetTrainSchemaInfo info) {
      super(param, error);
      this.info = info;
   }

   public EswsBasket$EswsGetTrainSchemaInfo getInfo() {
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

   public EswsBasket$EswsGetTrainSchema1Result(EswsBasket$EswsGetTrainSchema1Param param, JSONObject json) throws JSONException {
      super(param, json);
      // An error response leaves info null instead of parsing the body.
      if(this.isValidResult()) {
         this.info = new EswsBasket$EswsGetTrainSchemaInfo(json);
      } else {
         this.info = null;
      }

   }

   public EswsBasket$EswsGetTrainSchema1Result(ParcelReader reader) {
      super(reader);
      if(this.isValidResult()) {
         this.info = (EswsBasket$EswsGetTrainSchemaInfo)reader.readObject(EswsBasket$EswsGetTrainSchemaInfo.CREATOR);
      } else {
         this.info = null;
      }

   }
}
