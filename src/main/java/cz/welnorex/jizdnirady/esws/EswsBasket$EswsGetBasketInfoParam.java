package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

/**
 * Equality and hash use both basketId and refresh, so two requests that differ only in refresh are
 * distinct.
 */
public class EswsBasket$EswsGetBasketInfoParam extends EswsBase$EswsParam {
   private final String basketId;
   private final boolean refresh;
   public static final ParcelCreator CREATOR = new ParcelCreatorFactory(29);

   public EswsBasket$EswsGetBasketInfoParam(String basketId, boolean refresh) {
      this.basketId = basketId;
      this.refresh = refresh;
   }

   @Override
   public void addPathSegments(EswsEnvironment environment, TaskContext context, List<String> segments) {
      // Segments follow the URL path order: the fixed first segment, then "basket", then basketId.
      segments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
      segments.add("basket");
      segments.add(this.basketId);
   }

   @Override
   public void addQueryParams(EswsEnvironment environment, TaskContext context, Map<String, String> params) {
      // Sent as the text "true" or "false".
      params.put("refresh", String.valueOf(this.refresh));
   }

   @Override
   public boolean equals(Object obj) {
      if(this == obj) {
         return true;
      } else if(obj != null && this.getClass() == obj.getClass()) {
         EswsBasket$EswsGetBasketInfoParam other = (EswsBasket$EswsGetBasketInfoParam)obj;
         if(this.refresh != other.refresh) {
            return false;
         } else {
            String ownBasketId = this.basketId;
            String otherBasketId = other.basketId;
            // A null basketId equals only another null basketId.
            if(ownBasketId != null) {
               return ownBasketId.equals(otherBasketId);
            } else {
               if(otherBasketId == null) {
                  return true;
               }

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

   @Override
   public String getHttpMethod() {
      return "GET";
   }

   @Override
   public int hashCode() {
      String id = this.basketId;
      int hash;
      if(id != null) {
         hash = id.hashCode();
      } else {
         hash = 0;
      }

      // Example: a null basketId with refresh true gives 0 * 31 + 1 = 1.
      return hash * 31 + (this.refresh ? 1 : 0);
   }

   @Override
   public void save(ParcelWriter writer, int flags) {
      writer.write(this.basketId);
      writer.write(this.refresh);
   }

   @Override
   public EswsBasket$EswsGetBasketInfoResult createErrorResult(EswsEnvironment environment, TaskContext context, TaskErrors$ITaskError error) {
      // An error result carries no info.
      return new EswsBasket$EswsGetBasketInfoResult(this, error, null);
   }

   @Override
   public EswsBasket$EswsGetBasketInfoResult createResult(EswsEnvironment environment, TaskContext context, JSONObject json) throws JSONException {
      return new EswsBasket$EswsGetBasketInfoResult(this, json);
   }

   public EswsBasket$EswsGetBasketInfoParam(ParcelReader reader) {
      this.basketId = reader.readString();
      this.refresh = reader.readBoolean();
   }
}
