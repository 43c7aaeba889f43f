package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import json.JsonHelper;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import t5.i_2;

public class EswsBasket$EswsGetBasketInfo extends ApiBase$ApiParcelable {
   private final String changes;
   private final String id;
   private final i_2 offers;
   private final int order;
   private final tb.c paymentTime;
   private final i_2 tickets;
   public static final ParcelCreator CREATOR = new ParcelCreatorFactory(28);

   /**
    * Reads offers first, then order and paymentTime, then tickets and changes. Each list starts
    * with four slots and grows only when another item does not fit.
    */
   public EswsBasket$EswsGetBasketInfo(JSONObject json) throws JSONException {
      this.id = JsonHelper.getString("id", json);
      r0.i_2.e(4, "initialCapacity");
      Object[] offerItems = new Object[4];
      JSONArray offerArray = JsonHelper.getArray("offers", json);
      int size = 0;
      int index = 0;

      while(true) {
         int length = offerArray.length();
         if(index >= length) {
            // The offer loop ends here. All remaining fields are read inside this branch, which
            // returns once the tickets are done.
            this.offers = i_2.h(size, offerItems);
            this.order = json.optInt("order");
            String paymentTimeText = JsonHelper.getString("paymentTime", json);
            tb.c time;
            // An empty paymentTime text gives the current time instead of a parsed value.
            if(!paymentTimeText.equals("")) {
               time = CrwsDateFormatter.PARSER.parse(paymentTimeText);
            } else {
               time = new tb.c(System.currentTimeMillis());
            }

            this.paymentTime = time;
            r0.i_2.e(4, "initialCapacity");
            Object[] ticketItems = new Object[4];
            JSONArray ticketArray = JsonHelper.getArray("tickets", json);
            size = 0;
            index = 0;

            while(true) {
               length = ticketArray.length();
               if(index >= length) {
                  this.tickets = i_2.h(size, ticketItems);
                  this.changes = JsonHelper.getString("changes", json);
                  return;
               }

               EswsBasket$EswsBasketTicketsInfo ticket = new EswsBasket$EswsBasketTicketsInfo(ticketArray.getJSONObject(index));
               int newSize = size + 1;
               // grow the backing array when it is full
               if(ticketItems.length < newSize) {
                  ticketItems = Arrays.copyOf(ticketItems, t5.b.c(ticketItems.length, newSize));
               }
               // size counts the stored items. The array can be longer, so size is passed with it
               // to build the list.
               ticketItems[size] = ticket;
               ++index;
               size = newSize;
            }
         }

         EswsBasket$EswsBasketOffersInfo offer = new EswsBasket$EswsBasketOffersInfo(offerArray.getJSONObject(index));
         int nextSize = size + 1;
         // grow the backing array when it is full
         if(offerItems.length < nextSize) {
            offerItems = Arrays.copyOf(offerItems, t5.b.c(offerItems.length, nextSize));
         }
         offerItems[size] = offer;
         ++index;
         size = nextSize;
      }
   }

   public String getChanges() {
      return this.changes;
   }

   public String getId() {
      return this.id;
   }

   public i_2 getOffers() {
      return this.offers;
   }

   public int getOrder() {
      return this.order;
   }

   public tb.c getPaymentTime() {
      return this.paymentTime;
   }

   public i_2 getTickets() {
      return this.tickets;
   }

   @Override
   public void save(ParcelWriter writer, int flags) {
      // The write order must match the reader constructor: id, offers, order, paymentTime,
      // tickets, changes.
      writer.write(this.id);
      writer.write(this.offers, flags);
      writer.write(this.order);
      writer.write(this.paymentTime);
      writer.write(this.tickets, flags);
      writer.write(this.changes);
   }

   /**
    * Shares every field reference with source. No list is copied here.
    */
   public EswsBasket$EswsGetBasketInfo(EswsBasket$EswsGetBasketInfo source, EswsBasket$EswsGetBasketInfo other) {
      this.id = source.id;
      this.offers = source.offers;
      this.order = source.order;
      this.paymentTime = source.paymentTime;
      this.tickets = source.tickets;
      this.changes = source.changes;
   }

   public EswsBasket$EswsGetBasketInfo(ParcelReader reader) {
      this.id = reader.readString();
      this.offers = reader.readImmutableList(EswsBasket$EswsBasketOffersInfo.CREATOR);
      this.order = reader.readInt();
      this.paymentTime = reader.readDateTime();
      this.tickets = reader.readImmutableList(EswsBasket$EswsBasketTicketsInfo.CREATOR);
      this.changes = reader.readString();
   }
}
