package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;
import cz.welnorex.jizdnirady.lib.task.TaskRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Requests the schema of one train in a priced connection. Equality and hash cover all five
 * fields.
 */
public class EswsBasket$EswsGetTrainSchema1Param extends EswsBase$EswsParam {
   private final boolean back;
   private final String basketId;
   private final int connectionTrain;
   private final String priceHandle;
   private final String schemaParam;
   public static final ParcelCreator CREATOR = new EswsCreatorsProfile(3);

   public EswsBasket$EswsGetTrainSchema1Param(String basketId, String priceHandle, int connectionTrain, boolean back, String schemaParam) {
      this.basketId = basketId;
      this.priceHandle = priceHandle;
      this.connectionTrain = connectionTrain;
      this.back = back;
      this.schemaParam = schemaParam;
   }

   @Override
   public void addPathSegments(EswsEnvironment environment, TaskContext context, List<String> segments) {
      // Path order: basketId, priceHandle, back, connectionTrain, then "trainschema1". Example:
      // back false and connectionTrain 2 end the path with "/false/2/trainschema1".
      segments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
      segments.add("basket");
      segments.add(this.basketId);
      segments.add(this.priceHandle);
      segments.add(String.valueOf(this.back));
      segments.add(String.valueOf(this.connectionTrain));
      segments.add("trainschema1");
   }

   @Override
   public void addQueryParams(EswsEnvironment environment, TaskContext context, Map<String, String> params) {}

   @Override
   public boolean equals(Object obj) {
      if(this == obj) {
         return true;
      } else if(obj != null && this.getClass() == obj.getClass()) {
         EswsBasket$EswsGetTrainSchema1Param other = (EswsBasket$EswsGetTrainSchema1Param)obj;
         // The primitive fields are compared before any string field.
         if(this.connectionTrain != other.connectionTrain) {
            return false;
         } else if(this.back != other.back) {
            return false;
         } else {
            String ownValue = this.basketId;
            String otherValue = other.basketId;
            if(ownValue != null) {
               if(!ownValue.equals(otherValue)) {
                  return false;
               }
            } else if(otherValue != null) {
               return false;
            }

            ownValue = this.priceHandle;
            otherValue = other.priceHandle;
            if(ownValue != null) {
               if(!ownValue.equals(otherValue)) {
                  return false;
               }
            } else if(otherValue != null) {
               return false;
            }

            ownValue = this.schemaParam;
            otherValue = other.schemaParam;
            if(ownValue != null) {
               return ownValue.equals(otherValue);
            } else if(otherValue == null) {
               return true;
            } else {
               return false;
            }
         }
      } else {
         return false;
      }
   }

   public String getBasketId() {
      return this.basketId;
   }

   public int getConnectionTrain() {
      return this.connectionTrain;
   }

   @Override
   public String getHttpMethod() {
      return "POST";
   }

   @Override
   public JSONObject getPostContent(TaskRequest request, TaskContext context) throws JSONException {
      // schemaParam is parsed only when the body is built. Malformed text throws a JSONException
      // here.
      return new JSONObject(this.schemaParam);
   }

   public String getPriceHandle() {
      return this.priceHandle;
   }

   public String getSchemaParam() {
      return this.schemaParam;
   }

   @Override
   public int hashCode() {
      // Folds basketId, priceHandle, connectionTrain, back (1 or 0) and schemaParam with a
      // multiplier of 31, with null strings counting as 0. Example: all strings null,
      // connectionTrain 2 and back true give ((2 * 31) + 1) * 31 = 1953.
      String value = this.basketId;
      int lastHash = 0;
      int hash;
      if(value != null) {
         hash = value.hashCode();
      } else {
         hash = 0;
      }

      int partial = hash * 31;
      value = this.priceHandle;
      // lastHash is still 0 here, so a null priceHandle adds 0.
      int priceHandleHash = lastHash;
      if(value != null) {
         priceHandleHash = value.hashCode();
      }

      hash = (((partial + priceHandleHash) * 31 + this.connectionTrain) * 31 + (this.back ? 1 : 0)) * 31;
      value = this.schemaParam;
      if(value != null) {
         lastHash = value.hashCode();
      }

      return hash + lastHash;
   }

   public boolean isBack() {
      return this.back;
   }

   @Override
   public void save(ParcelWriter writer, int flags) {
      // The write order must match the reader constructor: basketId, priceHandle, connectionTrain,
      // back, schemaParam.
      writer.write(this.basketId);
      writer.write(this.priceHandle);
      writer.write(this.connectionTrain);
      writer.write(this.back);
      writer.write(this.schemaParam);
   }

   @Override
   public EswsBasket$EswsGetTrainSchema1Result createErrorResult(EswsEnvironment environment, TaskContext context, TaskErrors$ITaskError error) {
      // An error result carries no schema info.
      return new EswsBasket$EswsGetTrainSchema1Result(this, error, null);
   }

   @Override
   public EswsBasket$EswsGetTrainSchema1Result createResult(EswsEnvironment environment, TaskContext context, JSONObject json) throws JSONException {
      return new EswsBasket$EswsGetTrainSchema1Result(this, json);
   }

   public EswsBasket$EswsGetTrainSchema1Param(ParcelReader reader) {
      this.basketId = reader.readOptString();
      this.priceHandle = reader.readOptString();
      this.connectionTrain = reader.readInt();
      this.back = reader.readBoolean();
      this.schemaParam = reader.readString();
   }
}
