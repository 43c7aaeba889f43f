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
 * Posts a price offer for one basket. Equality and hash cover basketId, priceHandle and
 * jsonPriceOffer, and a null value equals only null.
 */
public class EswsBasket$EswsGetPriceOfferInfoParam extends EswsBase$EswsParam {
   private final String basketId;
   private final String jsonPriceOffer;
   private final String priceHandle;
   public static final ParcelCreator CREATOR = new EswsCreatorsProfile(1);

   public EswsBasket$EswsGetPriceOfferInfoParam(String basketId, String priceHandle, String jsonPriceOffer) {
      this.basketId = basketId;
      this.priceHandle = priceHandle;
      this.jsonPriceOffer = jsonPriceOffer;
   }

   @Override
   public void addPathSegments(EswsEnvironment environment, TaskContext context, List<String> segments) {
      // Path order: the fixed first segment, "basket", basketId, then priceHandle.
      segments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
      segments.add("basket");
      segments.add(this.basketId);
      segments.add(this.priceHandle);
   }

   @Override
   public void addQueryParams(EswsEnvironment environment, TaskContext context, Map<String, String> params) {}

   @Override
   public boolean equals(Object obj) {
      if(this == obj) {
         return true;
      } else if(obj != null && this.getClass() == obj.getClass()) {
         EswsBasket$EswsGetPriceOfferInfoParam other = (EswsBasket$EswsGetPriceOfferInfoParam)obj;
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

         ownValue = this.jsonPriceOffer;
         otherValue = other.jsonPriceOffer;
         if(ownValue != null) {
            return ownValue.equals(otherValue);
         } else if(otherValue == null) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public String getBasketId() {
      return this.basketId;
   }

   @Override
   public String getHttpMethod() {
      return "POST";
   }

   public String getJsonPriceOffer() {
      return this.jsonPriceOffer;
   }

   @Override
   public JSONObject getPostContent(TaskRequest request, TaskContext context) throws JSONException {
      // The stored text is parsed only when the body is built. Malformed JSON therefore throws a
      // JSONException here, not in the constructor.
      return new JSONObject(this.jsonPriceOffer);
   }

   public String getPriceHandle() {
      return this.priceHandle;
   }

   @Override
   public int hashCode() {
      // The hash is (31 * h(basketId) + h(priceHandle)) * 31 + h(jsonPriceOffer), with null
      // counting as 0. Example: basketId "a" (hash 97) with the other fields null gives 3007 * 31
      // = 93217.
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
      hash = lastHash;
      if(value != null) {
         hash = value.hashCode();
      }

      hash = (partial + hash) * 31;
      value = this.jsonPriceOffer;
      if(value != null) {
         lastHash = value.hashCode();
      }

      return hash + lastHash;
   }

   @Override
   public void save(ParcelWriter writer, int flags) {
      // The write order must match the reader constructor: basketId, priceHandle, jsonPriceOffer.
      writer.write(this.basketId);
      writer.write(this.priceHandle);
      writer.write(this.jsonPriceOffer);
   }

   @Override
   public EswsBasket$EswsGetPriceOfferInfoResult createErrorResult(EswsEnvironment environment, TaskContext context, TaskErrors$ITaskError error) {
      return new EswsBasket$EswsGetPriceOfferInfoResult(this, error, null);
   }

   @Override
   public EswsBasket$EswsGetPriceOfferInfoResult createResult(EswsEnvironment environment, TaskContext context, JSONObject json) throws JSONException {
      return new EswsBasket$EswsGetPriceOfferInfoResult(this, json);
   }

   public EswsBasket$EswsGetPriceOfferInfoParam(ParcelReader reader) {
      this.basketId = reader.readString();
      this.priceHandle = reader.readString();
      this.jsonPriceOffer = reader.readString();
   }
}
