/*
 * Request, result and data types for a ticket basket on the web service: creating, reading,
 * filling and discarding a basket, choosing places, bikes, dogs and activation for a price offer,
 * and the ticket data that comes back. Each param class adds its path segments, query parameters,
 * HTTP method and sometimes a JSON body to the URI that EswsParam builds, and turns the response
 * into its result class. Most results parse the whole response into an EswsGetBasketInfo, and only
 * when isValidResult() holds. Data classes are built from JSON, write themselves back with
 * createJSON, and save to and restore from parcels in one fixed field order, some with version
 * checks for older parcels.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import android.util.Base64;
import com.albedor.threeds.sdk.infrastructure.DataHelpers;
import cz.welnorex.jizdnirady.cpp.CppClassDescriptions;
import cz.welnorex.jizdnirady.crws.CreatorFactory;
import cz.welnorex.jizdnirady.crws.CrwsConnections;
import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.esws.EswsEnums.EswsPartOfferFlags;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import json.JsonHelper;
import app.util.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import parcel.Creator;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import collect.ImmutableList;
import collect.ImmutableList;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import cz.welnorex.jizdnirady.crws.CrwsConnections.CrwsConnectionTrainInfo;
import time.Clock;
import java.util.HashSet;
import collect.ImmutableList;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsIdsInfo;
import cz.welnorex.jizdnirady.esws.EswsTicket.EswsTicketRefundInfo;

/**
 * Holder of the EswsBasket nested classes.
 */
public class EswsBasket {

    /**
     * Seat class of a part offer: an id and a display name. The service sends it as one string of
     * the form id$name, which the String constructor splits.
     */
    public static class BasketOffersPartsInfoClass extends ApiBase.ApiParcelable {
        /**
         * CREATOR is what readers such as readImmutableList are given when this type is read back
         * from a parcel.
         */
        public static final ParcelCreator CREATOR = new CreatorFactory(29);
        private final String id;
        private final String name;

        /**
         * Linear search that returns the name of the first entry whose id equals the given id, or
         * null when none matches. The given id may be null, but each entry's id must not be,
         * because equals is called on it.
         */
        public static String getClassNameForId(String id, List<EswsBasket.BasketOffersPartsInfoClass> partsInfo) {
            for (int i = 0; i < partsInfo.size(); i++) {
                if (partsInfo.get(i).getId().equals(id)) {
                    return partsInfo.get(i).getName();
                }
            }
            return null;
        }

        /**
         * Splits at '$': "2$Second" gives id "2" and name "Second"; "$Second" gives id "" and name
         * "Second". "2$" splits to just ["2"] because String.split drops trailing empty parts, so
         * the id is "2" and the name keeps the whole "2$". With several '$' only the first two
         * parts are used. Without '$', or for null, id and name are the same value.
         */
        public BasketOffersPartsInfoClass(String id) {
            String name;
            if (id != null && id.contains("$")) {
                String[] parts = id.split("\\$");
                String id2 = parts[0];
                if (parts.length > 1) {
                    name = parts[1];
                } else {
                    name = id;
                }
                id = id2;
            } else {
                name = id;
            }
            this.id = id;
            this.name = name;
        }

        /**
         * The JSON form keeps id and name under separate keys, matching createJSON, unlike the
         * combined string the other constructor parses.
         */
        public BasketOffersPartsInfoClass(JSONObject json) {
            this.id = JsonHelper.getString("id", json);
            this.name = JsonHelper.getString("name", json);
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("id", this.id);
            json.put("name", this.name);
            return json;
        }

        /**
         * Matches an offline class description only when the derived id, the plugin and the
         * language all agree; plugin must not be null.
         */
        public boolean equalsWithOfflineClassDescription(String plugin, int lang, CppClassDescriptions.CppClassDescription o) {
            return getIdForCppClassDescriptionEquals().equals(o.getId()) && plugin.equals(o.getPlugin()) && lang == o.getLang();
        }

        public String getId() {
            return this.id;
        }

        /**
         * For an id holding '|', returns the part after the first bar: "A|B|C" gives "B". When
         * nothing follows the bar ("A|" splits to ["A"]) or there is no bar, the whole id is
         * returned. The id must not be null.
         */
        public String getIdForCppClassDescriptionEquals() {
            if (!this.id.contains("|")) {
                return this.id;
            }
            String[] parts = this.id.split("\\|");
            if (parts.length > 1) {
                return parts[1];
            }
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        /**
         * Both fields are optional in the parcel, so a null id or name survives the round trip;
         * the ParcelReader constructor uses readOptString in the same order.
         */
        @Override
        public void save(ParcelWriter parcel, int flags) {
            parcel.writeOpt(this.id);
            parcel.writeOpt(this.name);
        }

        public BasketOffersPartsInfoClass(ParcelReader parcel) {
            this.id = parcel.readOptString();
            this.name = parcel.readOptString();
        }
    }

    /**
     * The activation type chosen for a part offer and the types the service allows for it.
     */
    public static class EswsActivationInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new ParcelCreatorFactory(0);
        private final int activationType;
        private final ImmutableList possibleActivationTypes;

        /**
         * activationType is 0 when missing, as optInt gives. Each element of
         * possibleActivationTypes must be a number, or getInt throws JSONException and the whole
         * parse fails.
         */
        public EswsActivationInfo(JSONObject json) throws JSONException {
            this.activationType = json.optInt("activationType");
            r0.Checks.checkNonnegative(4, "initialCapacity");
            // collect the values into a growing array, then wrap it as an immutable list
            Object[] elements = new Object[4];
            JSONArray array = JsonHelper.getArray("possibleActivationTypes", json);
            int size = 0;
            for (int i = 0; i < array.length(); i++) {
                Integer value = array.getInt(i);
                if (elements.length < size + 1) {
                    elements = Arrays.copyOf(elements, t5.b.c(elements.length, size + 1));
                }
                elements[size++] = value;
            }
            this.possibleActivationTypes = ImmutableList.h(size, elements);
        }

        /**
         * putAndNewArray stores activationType and hands back an empty array, which is then filled
         * with the possible types and stored under its key, so the result has the two keys the
         * JSON constructor reads.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            JSONArray array = DataHelpers.putAndNewArray(json, "activationType", this.activationType);
            t5.e listIterator = this.possibleActivationTypes.listIterator(0);
            while (listIterator.hasNext()) {
                array.put(((Integer) listIterator.next()).intValue());
            }
            json.put("possibleActivationTypes", array);
            return json;
        }

        public int getActivationType() {
            return this.activationType;
        }

        public ImmutableList getPossibleActivationTypes() {
            return this.possibleActivationTypes;
        }

        /**
         * An int followed by an integer list; the ParcelReader constructor reads them in this
         * order.
         */
        @Override
        public void save(ParcelWriter parcel, int flags) {
            parcel.write(this.activationType);
            parcel.writeIntegers(this.possibleActivationTypes);
        }

        public EswsActivationInfo(ParcelReader parcel) {
            this.activationType = parcel.readInt();
            this.possibleActivationTypes = parcel.readIntegers();
        }
    }

    /**
     * PUT request that adds a priced connection to a basket: the outbound connection handle and id
     * always, and the return pair only when connHandleBack is not -1.
     */
    public static class EswsAddToBasketParam extends EswsBase.EswsParam {
        public static final ParcelCreator CREATOR = new ParcelCreatorFactory(1);
        private final String basketId;
        private final int connHandleBack;
        private final int connHandleThere;
        private final int connIdBack;
        private final int connIdThere;
        private final String priceHandle;

        public EswsAddToBasketParam(String basketId, String priceHandle, int connHandleThere, int connIdThere, int connHandleBack, int connIdBack) {
            this.basketId = basketId;
            this.priceHandle = priceHandle;
            this.connHandleThere = connHandleThere;
            this.connIdThere = connIdThere;
            this.connHandleBack = connHandleBack;
            this.connIdBack = connIdBack;
        }

        @Override
        public String getHttpMethod() {
            return "PUT";
        }

        /**
         * After the base segment come a fixed service segment, "basket" and the basket id.
         */
        @Override
        public void addPathSegments(EswsContext eswsContext, TaskInterfaces.ITask taskContext, List<String> result) {
            result.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            result.add("basket");
            result.add(this.basketId);
        }

        /**
         * With connHandleBack -1 both return parameters are left out. Example: there handle 7 with
         * id 12 and back handle -1 give priceHandle, connHandleThere=7 and connIdThere=12 only; a
         * back handle of 9 with id 4 adds connHandleBack=9 and connIdBack=4.
         */
        @Override
        public void addQueryParams(EswsContext eswsContext, TaskInterfaces.ITask taskContext, Map<String, String> result) {
            result.put("priceHandle", this.priceHandle);
            result.put("connHandleThere", String.valueOf(this.connHandleThere));
            result.put("connIdThere", String.valueOf(this.connIdThere));
            int connHandleBack = this.connHandleBack;
            if (connHandleBack != -1) {
                result.put("connHandleBack", String.valueOf(connHandleBack));
                result.put("connIdBack", String.valueOf(this.connIdBack));
            }
        }

        public String getBasketId() {
            return this.basketId;
        }

        public String getPriceHandle() {
            return this.priceHandle;
        }

        public int getConnHandleThere() {
            return this.connHandleThere;
        }

        public int getConnIdThere() {
            return this.connIdThere;
        }

        public int getConnHandleBack() {
            return this.connHandleBack;
        }

        public int getConnIdBack() {
            return this.connIdBack;
        }

        /**
         * Compares the four ints first, then basketId and priceHandle with null-safe equality, so
         * two params with null ids and equal ints are equal.
         */
        @Override
        public boolean equals(Object o) {
            boolean result = true;
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            EswsBasket.EswsAddToBasketParam that = (EswsBasket.EswsAddToBasketParam) o;
            if (this.connHandleThere != that.connHandleThere) {
                return false;
            }
            if (this.connIdThere != that.connIdThere) {
                return false;
            }
            if (this.connHandleBack != that.connHandleBack) {
                return false;
            }
            if (this.connIdBack != that.connIdBack) {
                return false;
            }
            if (this.basketId != null) {
                if (!this.basketId.equals(that.basketId)) {
                    return false;
                }
            } else if (that.basketId != null) {
                return false;
            }
            if (this.priceHandle != null) {
                return this.priceHandle.equals(that.priceHandle);
            }
            if (that.priceHandle != null) {
                result = false;
            }
            return result;
        }

        /**
         * Uses the same six fields as equals in a 31-based fold: the basketId hash times 31 plus
         * the priceHandle hash, then each int folded in by multiplying by 31 and adding it. Null
         * strings count as 0.
         */
        @Override
        public int hashCode() {
            int hash;
            int priceHash = 0;
            if (this.basketId != null) {
                hash = this.basketId.hashCode();
            } else {
                hash = 0;
            }
            hash *= 31;
            if (this.priceHandle != null) {
                priceHash = this.priceHandle.hashCode();
            }
            return ((((((((hash + priceHash) * 31) + this.connHandleThere) * 31) + this.connIdThere) * 31) + this.connHandleBack) * 31) + this.connIdBack;
        }

        /**
         * Order must match the ParcelReader constructor: basketId, priceHandle, then the there
         * handle and id and the back handle and id.
         */
        @Override
        public void save(ParcelWriter parcel, int flags) {
            parcel.write(this.basketId);
            parcel.write(this.priceHandle);
            parcel.write(this.connHandleThere);
            parcel.write(this.connIdThere);
            parcel.write(this.connHandleBack);
            parcel.write(this.connIdBack);
        }

        /**
         * Error results carry no basket info.
         */
        @Override
        public EswsBasket.EswsAddToBasketResult createErrorResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError error) {
            return new EswsBasket.EswsAddToBasketResult(this, error, null);
        }

        @Override
        public EswsBasket.EswsAddToBasketResult createResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, JSONObject json) throws JSONException {
            return new EswsBasket.EswsAddToBasketResult(this, json);
        }

        /**
         * Copy for another basket: the new id with the price handle and all four connection values
         * of this param.
         */
        public EswsBasket.EswsAddToBasketParam cloneWithBasketId(String newBasketId) {
            return new EswsBasket.EswsAddToBasketParam(newBasketId, this.priceHandle, this.connHandleThere, this.connIdThere, this.connHandleBack, this.connIdBack);
        }

        public EswsAddToBasketParam(ParcelReader parcel) {
            this.basketId = parcel.readString();
            this.priceHandle = parcel.readString();
            this.connHandleThere = parcel.readInt();
            this.connIdThere = parcel.readInt();
            this.connHandleBack = parcel.readInt();
            this.connIdBack = parcel.readInt();
        }
    }

    /**
     * Result of adding to a basket; on success the response body is parsed as the whole basket.
     */
    public static class EswsAddToBasketResult extends EswsBase.EswsResult<EswsBasket.EswsAddToBasketParam> {
        public static final ParcelCreator CREATOR = new ParcelCreatorFactory(2);
        private final EswsBasket.EswsGetBasketInfo info;

        public EswsAddToBasketResult(EswsBasket.EswsAddToBasketParam param, TaskErrors.ITaskError error, EswsBasket.EswsGetBasketInfo info) {
            super(param, error);
            this.info = info;
        }

        /**
         * The superclass reads the error from the body first. Only when it reports a valid result
         * is the body parsed as EswsGetBasketInfo; otherwise info stays null.
         */
        public EswsAddToBasketResult(EswsBasket.EswsAddToBasketParam param, JSONObject json) throws JSONException {
            super(param, json);
            if (isValidResult()) {
                this.info = new EswsBasket.EswsGetBasketInfo(json);
            } else {
                this.info = null;
            }
        }

        public EswsBasket.EswsGetBasketInfo getInfo() {
            return this.info;
        }

        /**
         * The info is appended only for valid results. The ParcelReader constructor relies on the
         * error restored by super(parcel) to know whether info follows, so both checks must agree.
         */
        @Override
        public void save(ParcelWriter parcel, int flags) {
            super.save(parcel, flags);
            if (isValidResult()) {
                parcel.write(this.info, flags);
            }
        }

        public EswsAddToBasketResult(ParcelReader parcel) {
            super(parcel);
            if (isValidResult()) {
                this.info = (EswsBasket.EswsGetBasketInfo) parcel.readObject(EswsBasket.EswsGetBasketInfo.CREATOR);
            } else {
                this.info = null;
            }
        }
    }

    /**
     * Another offer the service proposes instead of the priced one: its id, price, title and two
     * description texts. price is 0 when missing.
     */
    public static class EswsAlternativeOffer extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new ParcelCreatorFactory(3);
        private final String description;
        private final String descriptionDetails;
        private final String offerID;
        private final int price;
        private final String title;

        public EswsAlternativeOffer(JSONObject json) {
            this.offerID = JsonHelper.getString("offerID", json);
            this.price = json.optInt("price");
            this.title = JsonHelper.getString("title", json);
            this.description = JsonHelper.getString("description", json);
            this.descriptionDetails = JsonHelper.getString("descriptionDetails", json);
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("offerID", this.offerID);
            json.put("price", this.price);
            json.put("title", this.title);
            json.put("description", this.description);
            json.put("descriptionDetails", this.descriptionDetails);
            return json;
        }

        public String getDescription() {
            return this.description;
        }

        public String getDescriptionDetails() {
            return this.descriptionDetails;
        }

        public String getOfferID() {
            return this.offerID;
        }

        public int getPrice() {
            return this.price;
        }

        public String getTitle() {
            return this.title;
        }

        /**
         * Order offerID, price, title, description, descriptionDetails; the ParcelReader
         * constructor reads the same order.
         */
        @Override
        public void save(ParcelWriter parcel, int flags) {
            parcel.write(this.offerID);
            parcel.write(this.price);
            parcel.write(this.title);
            parcel.write(this.description);
            parcel.write(this.descriptionDetails);
        }

        public EswsAlternativeOffer(ParcelReader parcel) {
            this.offerID = parcel.readString();
            this.price = parcel.readInt();
            this.title = parcel.readString();
            this.description = parcel.readString();
            this.descriptionDetails = parcel.readString();
        }
    }

    /**
     * A place drawn on a background vehicle image, positioned by float coordinates and size rather
     * than by grid row and column.
     */
    public static class EswsBasketOffersBgPlacesInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new ParcelCreatorFactory(4);
        private final String classPlaces;
        private final float coorX;
        private final float coorY;
        private final int flags;
        private final float height;
        private final String info;
        private final int num;
        private final float width;

        public EswsBasketOffersBgPlacesInfo(int num, int flags, String classPlaces, float coorX, float coorY, float width, float height, String info) {
            this.num = num;
            this.flags = flags;
            this.classPlaces = classPlaces;
            this.coorX = coorX;
            this.coorY = coorY;
            this.width = width;
            this.height = height;
            this.info = info;
        }

        /**
         * Turns this place into a place description with its number, flags, class and info,
         * placeFlags 0 and empty name and ticket name. The title argument becomes the
         * description's vehicle number, which together with the number decides equality of
         * descriptions.
         */
        public EswsBasket.EswsBasketOffersPlacesDescInfo convertPlaceToPlaceDesc(String title) {
            return new EswsBasket.EswsBasketOffersPlacesDescInfo(this.num, this.flags, 0, "", "", title, this.classPlaces, this.info);
        }

        /**
         * The place number comes from the "desc" key, which createJSON also writes, so both
         * directions agree. Missing coordinates or size give NaN from optDouble, cast to a float
         * NaN.
         */
        public EswsBasketOffersBgPlacesInfo(JSONObject json) {
            this.num = json.optInt("desc");
            this.flags = json.optInt("flags");
            this.classPlaces = JsonHelper.getString("class", json);
            this.coorX = (float) json.optDouble("x");
            this.coorY = (float) json.optDouble("y");
            this.width = (float) json.optDouble("width");
            this.height = (float) json.optDouble("height");
            this.info = JsonHelper.getString("info", json);
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("desc", this.num);
            json.put("flags", this.flags);
            json.put("class", this.classPlaces);
            json.put("x", this.coorX);
            json.put("y", this.coorY);
            json.put("width", this.width);
            json.put("height", this.height);
            json.put("info", this.info);
            return json;
        }

        public String getClassPlaces() {
            return this.classPlaces;
        }

        public float getCoorX() {
            return this.coorX;
        }

        public float getCoorY() {
            return this.coorY;
        }

        public int getFlags() {
            return this.flags;
        }

        public float getHeight() {
            return this.height;
        }

        public String getInfo() {
            return this.info;
        }

        public int getNum() {
            return this.num;
        }

        public float getWidth() {
            return this.width;
        }

        /**
         * Eight fields in constructor order, the four floats between the class and info strings.
         */
        @Override
        public void save(ParcelWriter parcel, int flags) {
            parcel.write(this.num);
            parcel.write(this.flags);
            parcel.write(this.classPlaces);
            parcel.write(this.coorX);
            parcel.write(this.coorY);
            parcel.write(this.width);
            parcel.write(this.height);
            parcel.write(this.info);
        }

        /**
         * Only the place number: place 42 prints as "42".
         */
        @Override
        public String toString() {
            return "" + this.num;
        }

        public EswsBasketOffersBgPlacesInfo(ParcelReader parcel) {
            this.num = parcel.readInt();
            this.flags = parcel.readInt();
            this.classPlaces = parcel.readString();
            this.coorX = parcel.readFloat();
            this.coorY = parcel.readFloat();
            this.width = parcel.readFloat();
            this.height = parcel.readFloat();
            this.info = parcel.readString();
        }
    }

    /**
     * One price offer of a basket: its handle, flags, outbound and return parts, total price,
     * alternatives, bikes and dogs data and the request that produced it. LEGACY_VERSION_1 and
     * LEGACY_VERSION_2 mark parcel versions that lack the later fields.
     */
    public static class EswsBasketOffersInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new ParcelCreatorFactory(5);
        public static final int LEGACY_VERSION_1 = 1;
        public static final int LEGACY_VERSION_2 = 2;
        private final ImmutableList alternativeOffers;
        private final EswsBasket.EswsBikesInfo bikesInfo;
        private final EswsBasket.EswsDogsInfo dogsInfo;
        private final int flags;
        private final ImmutableList parts;
        private final ImmutableList partsBack;
        private final EswsBasket.EswsPriceOfferRequest priceOfferRequest;
        private final String priceHandle;
        private final int price;

        /**
         * Each of the three lists comes from a required array read with getArray: parts and
         * partsBack hold EswsBasketOffersPartsInfo, and alternativeOffer holds
         * EswsAlternativeOffer. bikesInfo, dogsInfo and the request are built from nested objects.
         * price and flags are 0 when missing.
         */
        public EswsBasketOffersInfo(JSONObject json) throws JSONException {
            this.priceHandle = JsonHelper.getString("priceHandle", json);
            this.flags = json.optInt("flags");

            // each list is collected into a growing array, then wrapped as an immutable list
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] partElements = new Object[4];
            JSONArray partArray = JsonHelper.getArray("parts", json);
            int partCount = 0;
            for (int i = 0; i < partArray.length(); i++) {
                EswsBasket.EswsBasketOffersPartsInfo info = new EswsBasket.EswsBasketOffersPartsInfo(partArray.getJSONObject(i));
                if (partElements.length < partCount + 1) {
                    partElements = Arrays.copyOf(partElements, t5.b.c(partElements.length, partCount + 1));
                }
                partElements[partCount++] = info;
            }
            this.parts = ImmutableList.h(partCount, partElements);

            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] partBackElements = new Object[4];
            JSONArray partBackArray = JsonHelper.getArray("partsBack", json);
            int partBackCount = 0;
            for (int i = 0; i < partBackArray.length(); i++) {
                EswsBasket.EswsBasketOffersPartsInfo info = new EswsBasket.EswsBasketOffersPartsInfo(partBackArray.getJSONObject(i));
                if (partBackElements.length < partBackCount + 1) {
                    partBackElements = Arrays.copyOf(partBackElements, t5.b.c(partBackElements.length, partBackCount + 1));
                }
                partBackElements[partBackCount++] = info;
            }
            this.partsBack = ImmutableList.h(partBackCount, partBackElements);

            this.price = json.optInt("price");

            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] offerElements = new Object[4];
            JSONArray offerArray = JsonHelper.getArray("alternativeOffer", json);
            int offerCount = 0;
            for (int i = 0; i < offerArray.length(); i++) {
                EswsBasket.EswsAlternativeOffer offer = new EswsBasket.EswsAlternativeOffer(offerArray.getJSONObject(i));
                if (offerElements.length < offerCount + 1) {
                    offerElements = Arrays.copyOf(offerElements, t5.b.c(offerElements.length, offerCount + 1));
                }
                offerElements[offerCount++] = offer;
            }
            this.alternativeOffers = ImmutableList.h(offerCount, offerElements);

            this.bikesInfo = new EswsBasket.EswsBikesInfo(JsonHelper.getObject("bikesInfo", json));
            this.dogsInfo = new EswsBasket.EswsDogsInfo(JsonHelper.getObject("dogsInfo", json));
            this.priceOfferRequest = new EswsBasket.EswsPriceOfferRequest(JsonHelper.getObject("request", json));
        }

        /**
         * Flag bit 4096 marks an offer that can be rolled back. Example: flags 4097 holds bits
         * 4096 and 1, so this check and the buy check both see their bit.
         */
        public boolean canRollbackPriceOffer() {
            return (getFlags() & 4096) != 0;
        }

        /**
         * putAndNewArray and putArrayAndNewArray store a value or a filled array and return a
         * fresh array for the next list, so flags then parts, partsBack, and price then
         * alternativeOffer come out under the keys the constructor reads. The three nested objects
         * are written only when non-null.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("priceHandle", this.priceHandle);
            JSONArray array = DataHelpers.putAndNewArray(json, "flags", this.flags);
            t5.e listIterator = this.parts.listIterator(0);
            while (listIterator.hasNext()) {
                array.put(((EswsBasket.EswsBasketOffersPartsInfo) listIterator.next()).createJSON());
            }
            array = DataHelpers.putArrayAndNewArray(json, "parts", array);
            listIterator = this.partsBack.listIterator(0);
            while (listIterator.hasNext()) {
                array.put(((EswsBasket.EswsBasketOffersPartsInfo) listIterator.next()).createJSON());
            }
            json.put("partsBack", array);
            array = DataHelpers.putAndNewArray(json, "price", this.price);
            listIterator = this.alternativeOffers.listIterator(0);
            while (listIterator.hasNext()) {
                array.put(((EswsBasket.EswsAlternativeOffer) listIterator.next()).createJSON());
            }
            json.put("alternativeOffer", array);
            if (this.bikesInfo != null) {
                json.put("bikesInfo", this.bikesInfo.createJSON());
            }
            if (this.dogsInfo != null) {
                json.put("dogsInfo", this.dogsInfo.createJSON());
            }
            if (this.priceOfferRequest != null) {
                json.put("request", this.priceOfferRequest.createJSON());
            }
            return json;
        }

        public ImmutableList getAlternativeOffers() {
            return this.alternativeOffers;
        }

        public EswsBasket.EswsBikesInfo getBikesInfo() {
            return this.bikesInfo;
        }

        /**
         * Flag bit 2.
         */
        public boolean getBuyPartTicketEsws() {
            return (getFlags() & 2) != 0;
        }

        /**
         * Needs flag bit 1 and a price of 0 or more. For the return direction partsBack must be
         * non-empty; for the outbound one it is enough that either list has parts. Example: flags
         * 1, price 250, parts empty and one return part give true for both directions; price -1
         * gives false for both.
         */
        public boolean getCanBuyTicketEsws(boolean back) {
            if (back) {
                return (getFlags() & 1) != 0 && this.price >= 0 && !this.partsBack.isEmpty();
            } else {
                return !((getFlags() & 1) == 0 || this.price < 0 || (this.parts.isEmpty() && this.partsBack.isEmpty()));
            }
        }

        public EswsBasket.EswsDogsInfo getDogsInfo() {
            return this.dogsInfo;
        }

        public int getFlags() {
            return this.flags;
        }

        public ImmutableList getParts() {
            return this.parts;
        }

        public ImmutableList getPartsBack() {
            return this.partsBack;
        }

        public int getPrice() {
            return this.price;
        }

        public String getPriceHandle() {
            return this.priceHandle;
        }

        public EswsBasket.EswsPriceOfferRequest getPriceOfferRequest() {
            return this.priceOfferRequest;
        }

        /**
         * Flag bit 1024.
         */
        public boolean priceOfferSkipped() {
            return (getFlags() & 1024) != 0;
        }

        /**
         * Writes every field in the current layout; the alternatives and the three nested objects
         * use writeOpt, so nulls survive.
         */
        @Override
        public void save(ParcelWriter parcel, int flags) {
            parcel.write(this.priceHandle);
            parcel.write(this.flags);
            parcel.write(this.parts, flags);
            parcel.write(this.partsBack, flags);
            parcel.write(this.price);
            parcel.writeOpt(this.alternativeOffers, flags);
            parcel.writeOpt(this.bikesInfo, flags);
            parcel.writeOpt(this.dogsInfo, flags);
            parcel.writeOpt(this.priceOfferRequest, flags);
        }

        /**
         * Reads in save's order. Older parcels stop earlier: version 1 or lower has no
         * alternatives, bikes or dogs, and version 2 or lower has no request, so those fields
         * become null.
         */
        public EswsBasketOffersInfo(ParcelReader parcel) {
            this.priceHandle = parcel.readString();
            this.flags = parcel.readInt();
            this.parts = parcel.readImmutableList(EswsBasket.EswsBasketOffersPartsInfo.CREATOR);
            this.partsBack = parcel.readImmutableList(EswsBasket.EswsBasketOffersPartsInfo.CREATOR);
            this.price = parcel.readInt();
            if (parcel.getClassVersion(EswsBasket.EswsBasketOffersInfo.class.getName()) <= 1) {
                this.alternativeOffers = null;
                this.bikesInfo = null;
                this.dogsInfo = null;
            } else {
                this.alternativeOffers = parcel.readOptImmutableList(EswsBasket.EswsAlternativeOffer.CREATOR);
                this.bikesInfo = (EswsBasket.EswsBikesInfo) parcel.readOptObject(EswsBasket.EswsBikesInfo.CREATOR);
                this.dogsInfo = (EswsBasket.EswsDogsInfo) parcel.readOptObject(EswsBasket.EswsDogsInfo.CREATOR);
            }
            if (parcel.getClassVersion(EswsBasket.EswsBasketOffersInfo.class.getName()) <= 2) {
                this.priceOfferRequest = null;
            } else {
                this.priceOfferRequest = (EswsBasket.EswsPriceOfferRequest) parcel.readOptObject(EswsBasket.EswsPriceOfferRequest.CREATOR);
            }
        }
    }

    /**
     * One part of a price offer: which part of the outbound and return trip it covers, seat
     * classes, prices, trains with places, flags, an error text, provider and activation settings.
     * index, prices and activationInfo can be replaced after construction through their setters.
     */
    public static class EswsBasketOffersPartsInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new EswsCreator(6);

        private final int backPart;
        private final ImmutableList classes;
        private final String currentClass;
        private final int currency;
        private final String errInfo;
        private final int flags;
        private int index;
        private final int price;
        private ImmutableList prices;
        private final String provider;
        private final int therePart;
        private final ImmutableList trains;

        private EswsBasket.EswsActivationInfo activationInfo;

        /**
         * Missing arrays and strings are tolerated through optArray and optString. Class entries
         * are plain strings parsed by BasketOffersPartsInfoClass, so "2$Second" becomes id "2"
         * named "Second". index is not part of the JSON and stays 0 until setIndex is called.
         */
        public EswsBasketOffersPartsInfo(JSONObject object) throws JSONException {
            int i = 0;
            this.therePart = object.optInt("therePart");
            this.backPart = object.optInt("backPart");
            // each list is collected into a growing array and then wrapped as an immutable list
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] classItems = new Object[4];
            int classCount = 0;
            JSONArray array = JsonHelper.optArray("classes", object);
            for (int i2 = 0; i2 < array.length(); i2++) {
                EswsBasket.BasketOffersPartsInfoClass item = new EswsBasket.BasketOffersPartsInfoClass(array.getString(i2));
                if (classItems.length < classCount + 1) {
                    classItems = Arrays.copyOf(classItems, t5.b.c(classItems.length, classCount + 1));
                }
                classItems[classCount++] = item;
            }
            this.classes = ImmutableList.h(classCount, classItems);
            this.currentClass = JsonHelper.optString("class", object);
            this.price = object.optInt("price");
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] priceItems = new Object[4];
            int priceCount = 0;
            JSONArray array2 = JsonHelper.optArray("prices", object);
            for (int i3 = 0; i3 < array2.length(); i3++) {
                EswsBasket.EswsBasketOffersPricesInfo item = new EswsBasket.EswsBasketOffersPricesInfo(array2.getJSONObject(i3));
                if (priceItems.length < priceCount + 1) {
                    priceItems = Arrays.copyOf(priceItems, t5.b.c(priceItems.length, priceCount + 1));
                }
                priceItems[priceCount++] = item;
            }
            this.prices = ImmutableList.h(priceCount, priceItems);
            this.currency = object.optInt("currency");
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] trainItems = new Object[4];
            int trainCount = 0;
            JSONArray array3 = JsonHelper.optArray("trains", object);
            while (i < array3.length()) {
                EswsBasket.EswsBasketOffersTrainsInfo item = new EswsBasket.EswsBasketOffersTrainsInfo(array3.getJSONObject(i));
                if (trainItems.length < trainCount + 1) {
                    trainItems = Arrays.copyOf(trainItems, t5.b.c(trainItems.length, trainCount + 1));
                }
                trainItems[trainCount++] = item;
                i++;
            }
            this.trains = ImmutableList.h(trainCount, trainItems);
            this.flags = object.optInt("flags");
            this.errInfo = JsonHelper.optString("errinfo", object);
            this.provider = JsonHelper.optString("provider", object);
            this.activationInfo = new EswsBasket.EswsActivationInfo(JsonHelper.optObject("activationInfo", object));
        }

        /**
         * Writes every JSON field but not index, so a part rebuilt from this JSON has index 0
         * again. activationInfo must be non-null here.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("therePart", this.therePart);
            JSONArray array = new JSONArray();
            object.put("backPart", this.backPart);
            t5.e it = this.classes.listIterator(0);
            while (it.hasNext()) {
                array.put(((EswsBasket.BasketOffersPartsInfoClass) it.next()).createJSON());
            }
            object.put("classes", array);
            object.put("class", this.currentClass);
            JSONArray array2 = new JSONArray();
            object.put("price", this.price);
            t5.e it2 = this.prices.listIterator(0);
            while (it2.hasNext()) {
                array2.put(((EswsBasket.EswsBasketOffersPricesInfo) it2.next()).createJSON());
            }
            object.put("prices", array2);
            JSONArray array3 = new JSONArray();
            object.put("currency", this.currency);
            t5.e it3 = this.trains.listIterator(0);
            while (it3.hasNext()) {
                array3.put(((EswsBasket.EswsBasketOffersTrainsInfo) it3.next()).createJSON());
            }
            object.put("trains", array3);
            object.put("flags", this.flags);
            object.put("errinfo", this.errInfo);
            object.put("provider", this.provider);
            object.put("activationInfo", this.activationInfo.createJSON());
            return object;
        }

        public EswsBasket.EswsActivationInfo getActivationInfo() {
            return this.activationInfo;
        }

        public int getBackPart() {
            return this.backPart;
        }

        public ImmutableList getClasses() {
            return this.classes;
        }

        public int getCurrency() {
            return this.currency;
        }

        public String getCurrentClass() {
            return this.currentClass;
        }

        public String getErrInfo() {
            return this.errInfo;
        }

        public int getFlags() {
            return this.flags;
        }

        public int getIndex() {
            return this.index;
        }

        public int getPrice() {
            return this.price;
        }

        public ImmutableList getPrices() {
            return this.prices;
        }

        public String getProvider() {
            return this.provider;
        }

        public int getTherePart() {
            return this.therePart;
        }

        public ImmutableList getTrains() {
            return this.trains;
        }

        /**
         * True when any of nine place-related flag bits from EswsPartOfferFlags is set, such as
         * few free places, a place not found or a vehicle without places.
         */
        public boolean isPlaceErrorFlagSet() {
            return (flags & EswsPartOfferFlags.PART_OFFER_FLAG_FEW_PLACES) != 0
                    || (flags & EswsPartOfferFlags.PART_OFFER_FLAG_FEW_FREE_PLACES) != 0
                    || (flags & EswsPartOfferFlags.PART_OFFER_FLAG_PLACE_NOT_FREE) != 0
                    || (flags & EswsPartOfferFlags.PART_OFFER_FLAG_PLACE_NOT_FOUND) != 0
                    || (flags & EswsPartOfferFlags.PART_OFFER_FLAG_FEW_PLACES_IN_COACH) != 0
                    || (flags & EswsPartOfferFlags.PART_OFFER_FLAG_FEW_FREE_PLACES_IN_COACH) != 0
                    || (flags & EswsPartOfferFlags.PART_OFFER_FLAG_TOO_MANY_PLACES) != 0
                    || (flags & EswsPartOfferFlags.PART_OFFER_FLAG_VEHICLE_NOT_FOUND) != 0
                    || (flags & EswsPartOfferFlags.PART_OFFER_FLAG_VEHICLE_NO_PLACES) != 0;
        }

        /**
         * Unlike createJSON this keeps index, written between provider and activationInfo.
         * activationInfo is written as a plain object and the ParcelReader constructor reads it
         * back with readObject, in the same order.
         */
        @Override
        public void save(ParcelWriter writer, int parcelFlags) {
            writer.write(this.therePart);
            writer.write(this.backPart);
            writer.write(this.classes, parcelFlags);
            writer.write(this.currentClass);
            writer.write(this.price);
            writer.write(this.prices, parcelFlags);
            writer.write(this.currency);
            writer.write(this.trains, parcelFlags);
            writer.write(this.flags);
            writer.write(this.errInfo);
            writer.write(this.provider);
            writer.write(this.index);
            writer.write(this.activationInfo, parcelFlags);
        }

        public void setActivationInfo(EswsBasket.EswsActivationInfo activationInfo) {
            this.activationInfo = activationInfo;
        }

        /**
         * index survives parcels but not createJSON.
         */
        public void setIndex(int index) {
            this.index = index;
        }

        public void setPrices(ImmutableList prices) {
            this.prices = prices;
        }

        public EswsBasketOffersPartsInfo(ParcelReader reader) {
            this.therePart = reader.readInt();
            this.backPart = reader.readInt();
            this.classes = reader.readImmutableList(EswsBasket.BasketOffersPartsInfoClass.CREATOR);
            this.currentClass = reader.readString();
            this.price = reader.readInt();
            this.prices = reader.readImmutableList(EswsBasket.EswsBasketOffersPricesInfo.CREATOR);
            this.currency = reader.readInt();
            this.trains = reader.readImmutableList(EswsBasket.EswsBasketOffersTrainsInfo.CREATOR);
            this.flags = reader.readInt();
            this.errInfo = reader.readString();
            this.provider = reader.readString();
            this.index = reader.readInt();
            this.activationInfo = (EswsBasket.EswsActivationInfo) reader.readObject(EswsBasket.EswsActivationInfo.CREATOR);
        }
    }

    /**
     * Description of an offered or chosen place: number, flags, place flags, names, the vehicle it
     * belongs to, class and info. Two descriptions are equal when number and vehicle number match.
     */
    public static class EswsBasketOffersPlacesDescInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new EswsCreator(7);
        private final String classPlaces;
        private final int flags;
        private final String info;
        private final String name;
        private final int num;
        private final int placeFlags;
        private final String ticketName;
        private final String vehicleNum;

        /**
         * classPlaces is set to "" because the JSON form holds no class; createJSON writes the
         * first six fields only.
         */
        public EswsBasketOffersPlacesDescInfo(JSONObject object) {
            this.num = object.optInt("num");
            this.flags = object.optInt("flags");
            this.placeFlags = object.optInt("placeFlags");
            this.name = JsonHelper.optString("name", object);
            this.ticketName = JsonHelper.optString("ticketName", object);
            this.vehicleNum = JsonHelper.optString("vehicleNum", object);
            this.classPlaces = "";
            this.info = JsonHelper.optString("info", object);
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("num", this.num);
            object.put("flags", this.flags);
            object.put("placeFlags", this.placeFlags);
            object.put("name", this.name);
            object.put("ticketName", this.ticketName);
            object.put("vehicleNum", this.vehicleNum);
            return object;
        }

        /**
         * Only num and vehicleNum count: place 12 in vehicle "3" equals any other place 12 in
         * vehicle "3" whatever the names, flags or class. Null vehicle numbers are equal to each
         * other.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            EswsBasket.EswsBasketOffersPlacesDescInfo other = (EswsBasket.EswsBasketOffersPlacesDescInfo) obj;
            return this.num == other.num && (this.vehicleNum != null ? this.vehicleNum.equals(other.vehicleNum) : other.vehicleNum == null);
        }

        public String getClassPlaces() {
            return this.classPlaces;
        }

        public int getFlags() {
            return this.flags;
        }

        public String getInfo() {
            return this.info;
        }

        public String getName() {
            return this.name;
        }

        public int getNum() {
            return this.num;
        }

        public int getPlaceFlags() {
            return this.placeFlags;
        }

        public String getTicketName() {
            return this.ticketName;
        }

        public String getVehicleNum() {
            return this.vehicleNum;
        }

        /**
         * Consistent with equals: the vehicleNum hash times 31 plus num. Vehicle "3" (hash 51) and
         * place 12 give 51 * 31 + 12 = 1593; a null vehicle number gives just the place number.
         */
        @Override
        public int hashCode() {
            String vehicleNum = this.vehicleNum;
            return ((vehicleNum != null ? vehicleNum.hashCode() : 0) * 31) + this.num;
        }

        /**
         * All eight fields including class and info, in the order the ParcelReader constructor
         * reads them.
         */
        @Override
        public void save(ParcelWriter writer, int parcelFlags) {
            writer.write(this.num);
            writer.write(this.flags);
            writer.write(this.placeFlags);
            writer.write(this.name);
            writer.write(this.ticketName);
            writer.write(this.vehicleNum);
            writer.write(this.classPlaces);
            writer.write(this.info);
        }

        /**
         * Used by the convert methods of the place classes, which pass placeFlags 0 and empty
         * names.
         */
        public EswsBasketOffersPlacesDescInfo(int num, int flags, int placeFlags, String name, String ticketName, String vehicleNum, String classPlaces, String info) {
            this.num = num;
            this.flags = flags;
            this.placeFlags = placeFlags;
            this.name = name;
            this.ticketName = ticketName;
            this.vehicleNum = vehicleNum;
            this.classPlaces = classPlaces;
            this.info = info;
        }

        public EswsBasketOffersPlacesDescInfo(ParcelReader reader) {
            this.num = reader.readInt();
            this.flags = reader.readInt();
            this.placeFlags = reader.readInt();
            this.name = reader.readString();
            this.ticketName = reader.readString();
            this.vehicleNum = reader.readString();
            this.classPlaces = reader.readString();
            this.info = reader.readString();
        }
    }

    /**
     * A place in a grid vehicle schema, located by row and column.
     */
    public static class EswsBasketOffersPlacesInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new EswsCreator(8);
        private final String classPlaces;
        private final int col;
        private final int flags;
        private final String info;
        private final int num;
        private final int row;

        public EswsBasketOffersPlacesInfo(JSONObject object) {
            this.num = object.optInt("num");
            this.row = object.optInt("row");
            this.col = object.optInt("col");
            this.flags = object.optInt("flags");
            this.classPlaces = JsonHelper.optString("class", object);
            this.info = JsonHelper.optString("info", object);
        }

        /**
         * Builds a description with this place's number, flags, class and info, placeFlags 0,
         * empty names and the given vehicle number, so it equals any other description of the same
         * place number in that vehicle.
         */
        public EswsBasket.EswsBasketOffersPlacesDescInfo convertPlaceToPlaceDesc(String vehicleNum) {
            return new EswsBasket.EswsBasketOffersPlacesDescInfo(this.num, this.flags, 0, "", "", vehicleNum, this.classPlaces, this.info);
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("num", this.num);
            object.put("row", this.row);
            object.put("col", this.col);
            object.put("flags", this.flags);
            object.put("class", this.classPlaces);
            object.put("info", this.info);
            return object;
        }

        public String getClassPlaces() {
            return this.classPlaces;
        }

        public int getCol() {
            return this.col;
        }

        public int getFlags() {
            return this.flags;
        }

        public String getInfo() {
            return this.info;
        }

        public int getNum() {
            return this.num;
        }

        public int getRow() {
            return this.row;
        }

        /**
         * Order num, row, col, flags, class, info.
         */
        @Override
        public void save(ParcelWriter writer, int parcelFlags) {
            writer.write(this.num);
            writer.write(this.row);
            writer.write(this.col);
            writer.write(this.flags);
            writer.write(this.classPlaces);
            writer.write(this.info);
        }

        @Override
        public String toString() {
            return "" + this.num;
        }

        public EswsBasketOffersPlacesInfo(ParcelReader reader) {
            this.num = reader.readInt();
            this.row = reader.readInt();
            this.col = reader.readInt();
            this.flags = reader.readInt();
            this.classPlaces = reader.readString();
            this.info = reader.readString();
        }
    }

    /**
     * One price line: direction, amount, currency, fare and tariff texts, class, ticket flags, and
     * the passenger, reduction and passenger index numbers it applies to.
     */
    public static class EswsBasketOffersPricesInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new EswsCreator(9);
        private final String annul;
        private final String classPrices;
        private final int currency;
        private final String dph;
        private final int direction;
        private final String fareType;
        private final ImmutableList passengerId;
        private final ImmutableList passengerIdx;
        private final int price;
        private final ImmutableList reductionId;
        private final String tarCode;
        private final String tarInfo;
        private final int ticketFlags;
        private final String warning;

        /**
         * Missing strings and arrays are tolerated; each array element must be a number or getInt
         * throws JSONException.
         */
        public EswsBasketOffersPricesInfo(JSONObject object) throws JSONException {
            int i = 0;
            this.direction = object.optInt("direction");
            this.price = object.optInt("price");
            this.currency = object.optInt("currency");
            this.tarCode = JsonHelper.optString("tarCode", object);
            this.warning = JsonHelper.optString("warning", object);
            this.tarInfo = JsonHelper.optString("tarInfo", object);
            this.fareType = JsonHelper.optString("fareType", object);
            this.annul = JsonHelper.optString("annul", object);
            this.classPrices = JsonHelper.optString("class", object);
            this.dph = JsonHelper.optString("dph", object);
            this.ticketFlags = object.optInt("ticketFlags");
            // each list is collected into a growing array and then wrapped as an immutable list
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] passengerIds = new Object[4];
            int passengerIdCount = 0;
            JSONArray array = JsonHelper.optArray("passengerId", object);
            for (int i2 = 0; i2 < array.length(); i2++) {
                Integer value = Integer.valueOf(array.getInt(i2));
                if (passengerIds.length < passengerIdCount + 1) {
                    passengerIds = Arrays.copyOf(passengerIds, t5.b.c(passengerIds.length, passengerIdCount + 1));
                }
                passengerIds[passengerIdCount++] = value;
            }
            this.passengerId = ImmutableList.h(passengerIdCount, passengerIds);
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] reductionIds = new Object[4];
            int reductionIdCount = 0;
            JSONArray array2 = JsonHelper.optArray("reductionId", object);
            for (int i3 = 0; i3 < array2.length(); i3++) {
                Integer value = Integer.valueOf(array2.getInt(i3));
                if (reductionIds.length < reductionIdCount + 1) {
                    reductionIds = Arrays.copyOf(reductionIds, t5.b.c(reductionIds.length, reductionIdCount + 1));
                }
                reductionIds[reductionIdCount++] = value;
            }
            this.reductionId = ImmutableList.h(reductionIdCount, reductionIds);
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] passengerIdxs = new Object[4];
            int passengerIdxCount = 0;
            JSONArray array3 = JsonHelper.optArray("passengerIdx", object);
            while (i < array3.length()) {
                Integer value = Integer.valueOf(array3.getInt(i));
                if (passengerIdxs.length < passengerIdxCount + 1) {
                    passengerIdxs = Arrays.copyOf(passengerIdxs, t5.b.c(passengerIdxs.length, passengerIdxCount + 1));
                }
                passengerIdxs[passengerIdxCount++] = value;
                i++;
            }
            this.passengerIdx = ImmutableList.h(passengerIdxCount, passengerIdxs);
        }

        /**
         * Each of the three number lists is written as an array of ints under the key the
         * constructor reads.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("direction", this.direction);
            object.put("price", this.price);
            object.put("currency", this.currency);
            object.put("tarCode", this.tarCode);
            object.put("warning", this.warning);
            object.put("tarInfo", this.tarInfo);
            object.put("fareType", this.fareType);
            object.put("annul", this.annul);
            object.put("class", this.classPrices);
            object.put("dph", this.dph);
            JSONArray array = new JSONArray();
            object.put("ticketFlags", this.ticketFlags);
            t5.e it = this.passengerId.listIterator(0);
            while (it.hasNext()) {
                array.put(((Integer) it.next()).intValue());
            }
            JSONArray array2 = new JSONArray();
            object.put("passengerId", array);
            t5.e it2 = this.reductionId.listIterator(0);
            while (it2.hasNext()) {
                array2.put(((Integer) it2.next()).intValue());
            }
            JSONArray array3 = new JSONArray();
            object.put("reductionId", array2);
            t5.e it3 = this.passengerIdx.listIterator(0);
            while (it3.hasNext()) {
                array3.put(((Integer) it3.next()).intValue());
            }
            object.put("passengerIdx", array3);
            return object;
        }

        public String getAnnul() {
            return this.annul;
        }

        public String getClassPrices() {
            return this.classPrices;
        }

        public int getCurrency() {
            return this.currency;
        }

        public int getDirection() {
            return this.direction;
        }

        public String getDph() {
            return this.dph;
        }

        public String getFareType() {
            return this.fareType;
        }

        public ImmutableList getPassengerId() {
            return this.passengerId;
        }

        public ImmutableList getPassengerIdx() {
            return this.passengerIdx;
        }

        public int getPrice() {
            return this.price;
        }

        public ImmutableList getReductionId() {
            return this.reductionId;
        }

        public String getTarCode() {
            return this.tarCode;
        }

        public String getTarInfo() {
            return this.tarInfo;
        }

        public int getTicketFlags() {
            return this.ticketFlags;
        }

        public String getWarning() {
            return this.warning;
        }

        /**
         * The three integer lists close the record, after ticketFlags.
         */
        @Override
        public void save(ParcelWriter writer, int parcelFlags) {
            writer.write(this.direction);
            writer.write(this.price);
            writer.write(this.currency);
            writer.write(this.tarCode);
            writer.write(this.warning);
            writer.write(this.tarInfo);
            writer.write(this.fareType);
            writer.write(this.annul);
            writer.write(this.classPrices);
            writer.write(this.dph);
            writer.write(this.ticketFlags);
            writer.writeIntegers(this.passengerId);
            writer.writeIntegers(this.reductionId);
            writer.writeIntegers(this.passengerIdx);
        }

        /**
         * Copies every field of the first argument; the second one is not read.
         */
        public EswsBasketOffersPricesInfo(EswsBasket.EswsBasketOffersPricesInfo original, EswsBasket.EswsBasketOffersPricesInfo other) {
            this.direction = original.direction;
            this.price = original.price;
            this.currency = original.currency;
            this.tarCode = original.tarCode;
            this.warning = original.warning;
            this.tarInfo = original.tarInfo;
            this.fareType = original.fareType;
            this.annul = original.annul;
            this.classPrices = original.classPrices;
            this.dph = original.dph;
            this.ticketFlags = original.ticketFlags;
            this.passengerId = original.passengerId;
            this.reductionId = original.reductionId;
            this.passengerIdx = original.passengerIdx;
        }

        public EswsBasketOffersPricesInfo(ParcelReader reader) {
            this.direction = reader.readInt();
            this.price = reader.readInt();
            this.currency = reader.readInt();
            this.tarCode = reader.readString();
            this.warning = reader.readString();
            this.tarInfo = reader.readString();
            this.fareType = reader.readString();
            this.annul = reader.readString();
            this.classPrices = reader.readString();
            this.dph = reader.readString();
            this.ticketFlags = reader.readInt();
            this.passengerId = reader.readIntegers();
            this.reductionId = reader.readIntegers();
            this.passengerIdx = reader.readIntegers();
        }
    }

    /**
     * One train of a part offer: free places, grid and background vehicle schemas, chosen places
     * and their descriptions, passengers, reservation options and place details.
     */
    public static class EswsBasketOffersTrainsInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new ParcelCreatorFactory(10);
        private final int connectionTrain;
        private final int freePlaces;
        private final ImmutableList vehicleSchema;
        private final ImmutableList vehicleBgSchema;
        private final String vehicleNum;
        private final ImmutableList places;
        private final ImmutableList placesDescription;
        private final ImmutableList passengers;
        private final EswsBasket.EswsPriceOfferReservationsInfo reservationsInfo;
        private final int reservationType;
        private final ImmutableList placeDetails;

        /**
         * All arrays and the reservations object are read with the required getters; places and
         * passengers must be numbers. freePlaces and reservationType are 0 when missing.
         */
        public EswsBasketOffersTrainsInfo(JSONObject jsonObject) throws JSONException {
            this.connectionTrain = jsonObject.optInt("connectionTrain");
            this.freePlaces = jsonObject.optInt("freePlaces");
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] schemaItems = new Object[4];
            JSONArray jsonArray = JsonHelper.getArray("vehicleSchema", jsonObject);
            int schemaCount = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                EswsBasket.EswsBasketOffersVehicleSchemaInfo info = new EswsBasket.EswsBasketOffersVehicleSchemaInfo(jsonArray.getJSONObject(i));
                if (schemaItems.length < schemaCount + 1) {
                    schemaItems = Arrays.copyOf(schemaItems, t5.b.c(schemaItems.length, schemaCount + 1));
                }
                schemaItems[schemaCount++] = info;
            }
            this.vehicleSchema = ImmutableList.h(schemaCount, schemaItems);
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] bgSchemaItems = new Object[4];
            JSONArray jsonArray2 = JsonHelper.getArray("vehicleBgSchema", jsonObject);
            int bgSchemaCount = 0;
            for (int i = 0; i < jsonArray2.length(); i++) {
                EswsBasket.EswsBasketOffersVehicleBgSchemaInfo info = new EswsBasket.EswsBasketOffersVehicleBgSchemaInfo(jsonArray2.getJSONObject(i));
                if (bgSchemaItems.length < bgSchemaCount + 1) {
                    bgSchemaItems = Arrays.copyOf(bgSchemaItems, t5.b.c(bgSchemaItems.length, bgSchemaCount + 1));
                }
                bgSchemaItems[bgSchemaCount++] = info;
            }
            this.vehicleBgSchema = ImmutableList.h(bgSchemaCount, bgSchemaItems);
            this.vehicleNum = JsonHelper.getString("vehicleNum", jsonObject);
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] placeItems = new Object[4];
            JSONArray jsonArray3 = JsonHelper.getArray("places", jsonObject);
            int placeCount = 0;
            for (int i = 0; i < jsonArray3.length(); i++) {
                Integer place = jsonArray3.getInt(i);
                if (placeItems.length < placeCount + 1) {
                    placeItems = Arrays.copyOf(placeItems, t5.b.c(placeItems.length, placeCount + 1));
                }
                placeItems[placeCount++] = place;
            }
            this.places = ImmutableList.h(placeCount, placeItems);
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] descItems = new Object[4];
            JSONArray jsonArray4 = JsonHelper.getArray("placesDesc", jsonObject);
            int descCount = 0;
            for (int i = 0; i < jsonArray4.length(); i++) {
                EswsBasket.EswsBasketOffersPlacesDescInfo info = new EswsBasket.EswsBasketOffersPlacesDescInfo(jsonArray4.getJSONObject(i));
                if (descItems.length < descCount + 1) {
                    descItems = Arrays.copyOf(descItems, t5.b.c(descItems.length, descCount + 1));
                }
                descItems[descCount++] = info;
            }
            this.placesDescription = ImmutableList.h(descCount, descItems);
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] passengerItems = new Object[4];
            JSONArray jsonArray5 = JsonHelper.getArray("passengers", jsonObject);
            int passengerCount = 0;
            for (int i = 0; i < jsonArray5.length(); i++) {
                Integer passenger = jsonArray5.getInt(i);
                if (passengerItems.length < passengerCount + 1) {
                    passengerItems = Arrays.copyOf(passengerItems, t5.b.c(passengerItems.length, passengerCount + 1));
                }
                passengerItems[passengerCount++] = passenger;
            }
            this.passengers = ImmutableList.h(passengerCount, passengerItems);
            this.reservationsInfo = new EswsBasket.EswsPriceOfferReservationsInfo(JsonHelper.getObject("reservationsInfo", jsonObject));
            this.reservationType = jsonObject.optInt("reservationType");
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] detailItems = new Object[4];
            JSONArray jsonArray6 = JsonHelper.getArray("details", jsonObject);
            int detailCount = 0;
            for (int i = 0; i < jsonArray6.length(); i++) {
                EswsBasket.EswsPriceOfferPlaceDetailInfo info = new EswsBasket.EswsPriceOfferPlaceDetailInfo(jsonArray6.getJSONObject(i));
                if (detailItems.length < detailCount + 1) {
                    detailItems = Arrays.copyOf(detailItems, t5.b.c(detailItems.length, detailCount + 1));
                }
                detailItems[detailCount++] = info;
            }
            this.placeDetails = ImmutableList.h(detailCount, detailItems);
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("connectionTrain", this.connectionTrain);
            // stores the value and returns a new array for the next list
            JSONArray jsonArray = com.albedor.threeds.sdk.infrastructure.DataHelpers.putAndNewArray(jsonObject, "freePlaces", this.freePlaces);
            t5.e it = this.vehicleSchema.listIterator(0);
            while (it.hasNext()) {
                jsonArray.put(((EswsBasket.EswsBasketOffersVehicleSchemaInfo) it.next()).createJSON());
            }
            JSONArray jsonArray2 = com.albedor.threeds.sdk.infrastructure.DataHelpers.putArrayAndNewArray(jsonObject, "vehicleSchema", jsonArray);
            it = this.vehicleBgSchema.listIterator(0);
            while (it.hasNext()) {
                jsonArray2.put(((EswsBasket.EswsBasketOffersVehicleBgSchemaInfo) it.next()).createJSON());
            }
            jsonObject.put("vehicleBgSchema", jsonArray2);
            jsonObject.put("vehicleNum", this.vehicleNum);
            // places is filled into a new array; putArrayAndNewArray stores it and returns the
            // array for placesDesc, and the same step then stores placesDesc and returns the array
            // for passengers.
            JSONArray jsonArray3 = new JSONArray();
            it = this.places.listIterator(0);
            while (it.hasNext()) {
                jsonArray3.put(((Integer) it.next()).intValue());
            }
            JSONArray jsonArray4 = com.albedor.threeds.sdk.infrastructure.DataHelpers.putArrayAndNewArray(jsonObject, "places", jsonArray3);
            it = this.placesDescription.listIterator(0);
            while (it.hasNext()) {
                jsonArray4.put(((EswsBasket.EswsBasketOffersPlacesDescInfo) it.next()).createJSON());
            }
            JSONArray jsonArray5 = com.albedor.threeds.sdk.infrastructure.DataHelpers.putArrayAndNewArray(jsonObject, "placesDesc", jsonArray4);
            it = this.passengers.listIterator(0);
            while (it.hasNext()) {
                jsonArray5.put(((Integer) it.next()).intValue());
            }
            jsonObject.put("passengers", jsonArray5);
            jsonObject.put("reservationsInfo", this.reservationsInfo.createJSON());
            JSONArray jsonArray6 = com.albedor.threeds.sdk.infrastructure.DataHelpers.putAndNewArray(jsonObject, "reservationType", this.reservationType);
            it = this.placeDetails.listIterator(0);
            while (it.hasNext()) {
                jsonArray6.put(((EswsBasket.EswsPriceOfferPlaceDetailInfo) it.next()).createJSON());
            }
            jsonObject.put("details", jsonArray6);
            return jsonObject;
        }

        public int getConnectionTrain() {
            return this.connectionTrain;
        }

        public int getFreePlaces() {
            return this.freePlaces;
        }

        public ImmutableList<Integer> getPassengers() {
            return this.passengers;
        }

        public ImmutableList<EswsBasket.EswsPriceOfferPlaceDetailInfo> getPlaceDetails() {
            return this.placeDetails;
        }

        public ImmutableList<Integer> getPlaces() {
            return this.places;
        }

        public ImmutableList<EswsBasket.EswsBasketOffersPlacesDescInfo> getPlacesDescription() {
            return this.placesDescription;
        }

        public int getReservationType() {
            return this.reservationType;
        }

        public EswsBasket.EswsPriceOfferReservationsInfo getReservationsInfo() {
            return this.reservationsInfo;
        }

        public ImmutableList<EswsBasket.EswsBasketOffersVehicleBgSchemaInfo> getVehicleBgSchema() {
            return this.vehicleBgSchema;
        }

        public String getVehicleNum() {
            return this.vehicleNum;
        }

        public ImmutableList<EswsBasket.EswsBasketOffersVehicleSchemaInfo> getVehicleSchema() {
            return this.vehicleSchema;
        }

        /**
         * Order: train, free places, both schemas, vehicle number, places, descriptions,
         * passengers, reservations, reservation type, details.
         */
        @Override
        public void save(ParcelWriter parcelWriter, int i) {
            parcelWriter.write(this.connectionTrain);
            parcelWriter.write(this.freePlaces);
            parcelWriter.write(this.vehicleSchema, i);
            parcelWriter.write(this.vehicleBgSchema, i);
            parcelWriter.write(this.vehicleNum);
            parcelWriter.writeIntegers(this.places);
            parcelWriter.write(this.placesDescription, i);
            parcelWriter.writeIntegers(this.passengers);
            parcelWriter.write(this.reservationsInfo, i);
            parcelWriter.write(this.reservationType);
            parcelWriter.write(this.placeDetails, i);
        }

        /**
         * Reads in save's order; reservationsInfo is read as a required object.
         */
        public EswsBasketOffersTrainsInfo(ParcelReader parcelReader) {
            this.connectionTrain = parcelReader.readInt();
            this.freePlaces = parcelReader.readInt();
            this.vehicleSchema = parcelReader.readImmutableList(EswsBasket.EswsBasketOffersVehicleSchemaInfo.CREATOR);
            this.vehicleBgSchema = parcelReader.readImmutableList(EswsBasket.EswsBasketOffersVehicleBgSchemaInfo.CREATOR);
            this.vehicleNum = parcelReader.readString();
            this.places = parcelReader.readIntegers();
            this.placesDescription = parcelReader.readImmutableList(EswsBasket.EswsBasketOffersPlacesDescInfo.CREATOR);
            this.passengers = parcelReader.readIntegers();
            this.reservationsInfo = (EswsBasket.EswsPriceOfferReservationsInfo) parcelReader.readObject(EswsBasket.EswsPriceOfferReservationsInfo.CREATOR);
            this.reservationType = parcelReader.readInt();
            this.placeDetails = parcelReader.readImmutableList(EswsBasket.EswsPriceOfferPlaceDetailInfo.CREATOR);
        }

    }

    /**
     * Image reference of a background vehicle schema: an id and an image type.
     */
    public static class EswsBasketOffersVehicleBgSchemaImageInfo
            extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR;
        private final String id;
        private final int imageType;

        static {
            CREATOR = new ParcelCreatorFactory(11);
        }

        public EswsBasketOffersVehicleBgSchemaImageInfo(
                JSONObject jsonObject) {
            this.id = JsonHelper.getString("id", jsonObject);
            this.imageType = jsonObject.optInt("imageType");
        }

        public JSONObject createJSON()
                throws JSONException {
            JSONObject json = new JSONObject();
            json.put("id", this.id);
            json.put("imageType", this.imageType);
            return json;
        }

        public String getId() {
            return this.id;
        }

        public int getImageType() {
            return this.imageType;
        }

        /**
         * The id and then the image type.
         */
        @Override
        public void save(ParcelWriter parcel, int flags) {
            parcel.write(this.id);
            parcel.write(this.imageType);
        }

        // copies the first argument; the second one is not used
        public EswsBasketOffersVehicleBgSchemaImageInfo(
                EswsBasket.EswsBasketOffersVehicleBgSchemaImageInfo source,
                EswsBasket.EswsBasketOffersVehicleBgSchemaImageInfo other) {
            this.id = source.id;
            this.imageType = source.imageType;
        }

        public EswsBasketOffersVehicleBgSchemaImageInfo(
                ParcelReader parcel) {
            this.id = parcel.readString();
            this.imageType = parcel.readInt();
        }
    }

    /**
     * A vehicle shown as a background image with freely placed places. Besides the places it keeps
     * place descriptions derived from them.
     */
    public static class EswsBasketOffersVehicleBgSchemaInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new ParcelCreatorFactory(12);
        private final String num;
        private final String name;
        private final int flags;
        private final ImmutableList places;
        private final ImmutableList placeDescs;
        private final ImmutableList images;

        public EswsBasketOffersVehicleBgSchemaInfo(JSONObject jsonObject) throws JSONException {
            this.num = JsonHelper.getString("num", jsonObject);
            this.name = JsonHelper.getString("name", jsonObject);
            this.flags = jsonObject.optInt("flags");
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] placeItems = new Object[4];
            JSONArray jsonArray = JsonHelper.getArray("places", jsonObject);
            int placeCount = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                EswsBasket.EswsBasketOffersBgPlacesInfo info = new EswsBasket.EswsBasketOffersBgPlacesInfo(jsonArray.getJSONObject(i));
                if (placeItems.length < placeCount + 1) {
                    placeItems = Arrays.copyOf(placeItems, t5.b.c(placeItems.length, placeCount + 1));
                }
                placeItems[placeCount++] = info;
            }
            this.places = ImmutableList.h(placeCount, placeItems);
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] imageItems = new Object[4];
            JSONArray jsonArray2 = JsonHelper.getArray("images", jsonObject);
            int imageCount = 0;
            for (int i = 0; i < jsonArray2.length(); i++) {
                EswsBasket.EswsBasketOffersVehicleBgSchemaImageInfo info = new EswsBasket.EswsBasketOffersVehicleBgSchemaImageInfo(jsonArray2.getJSONObject(i));
                if (imageItems.length < imageCount + 1) {
                    imageItems = Arrays.copyOf(imageItems, t5.b.c(imageItems.length, imageCount + 1));
                }
                imageItems[imageCount++] = info;
            }
            this.images = ImmutableList.h(imageCount, imageItems);
            // Derives one description per place, tagged with this vehicle's num as vehicle number,
            // so each equals any other description of the same place number in the same vehicle.
            // They are computed here rather than read from JSON, but they are written to parcels.
            ArrayList<EswsBasket.EswsBasketOffersPlacesDescInfo> placeDescList = new ArrayList<>();
            t5.e placeIterator = this.places.listIterator(0);
            while (placeIterator.hasNext()) {
                EswsBasket.EswsBasketOffersBgPlacesInfo next = (EswsBasket.EswsBasketOffersBgPlacesInfo) placeIterator.next();
                placeDescList.add(new EswsBasket.EswsBasketOffersPlacesDescInfo(next.getNum(), next.getFlags(), 0, "", "", this.num, next.getClassPlaces(), next.getInfo()));
            }
            this.placeDescs = ImmutableList.k(placeDescList);
        }

        /**
         * Writes num, name, flags, places and images; placeDescs are left out because the JSON
         * constructor derives them again.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("num", this.num);
            jsonObject.put("name", this.name);
            // stores the value and returns a new array for the next list
            JSONArray jsonArray = com.albedor.threeds.sdk.infrastructure.DataHelpers.putAndNewArray(jsonObject, "flags", this.flags);
            t5.e it = this.places.listIterator(0);
            while (it.hasNext()) {
                jsonArray.put(((EswsBasket.EswsBasketOffersBgPlacesInfo) it.next()).createJSON());
            }
            JSONArray jsonArray2 = com.albedor.threeds.sdk.infrastructure.DataHelpers.putArrayAndNewArray(jsonObject, "places", jsonArray);
            it = this.images.listIterator(0);
            while (it.hasNext()) {
                jsonArray2.put(((EswsBasket.EswsBasketOffersVehicleBgSchemaImageInfo) it.next()).createJSON());
            }
            jsonObject.put("images", jsonArray2);
            return jsonObject;
        }

        public int getFlags() {
            return this.flags;
        }

        public ImmutableList<EswsBasket.EswsBasketOffersVehicleBgSchemaImageInfo> getImages() {
            return this.images;
        }

        public String getName() {
            return this.name;
        }

        public String getNum() {
            return this.num;
        }

        public ImmutableList<EswsBasket.EswsBasketOffersPlacesDescInfo> getPlaceDescs() {
            return this.placeDescs;
        }

        public ImmutableList<EswsBasket.EswsBasketOffersBgPlacesInfo> getPlaces() {
            return this.places;
        }

        @Override
        public void save(ParcelWriter parcelWriter, int i) {
            parcelWriter.write(this.num);
            parcelWriter.write(this.name);
            parcelWriter.write(this.flags);
            parcelWriter.write(this.places, i);
            parcelWriter.write(this.placeDescs, i);
            parcelWriter.write(this.images, i);
        }

        /**
         * Reads the stored descriptions rather than deriving them, in save's order.
         */
        public EswsBasketOffersVehicleBgSchemaInfo(ParcelReader parcelReader) {
            this.num = parcelReader.readString();
            this.name = parcelReader.readString();
            this.flags = parcelReader.readInt();
            this.places = parcelReader.readImmutableList(EswsBasket.EswsBasketOffersBgPlacesInfo.CREATOR);
            this.placeDescs = parcelReader.readImmutableList(EswsBasket.EswsBasketOffersPlacesDescInfo.CREATOR);
            this.images = parcelReader.readImmutableList(EswsBasket.EswsBasketOffersVehicleBgSchemaImageInfo.CREATOR);
        }

    }

    /**
     * A grid vehicle schema: vehicle number, flags, places by row and column and descriptions
     * derived from them.
     */
    public static class EswsBasketOffersVehicleSchemaInfo
            extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR;
        private final String num;
        private final int flags;
        private final ImmutableList places;
        private final ImmutableList placeDescs;

        static {
            CREATOR = new ParcelCreatorFactory(13);
        }

        public EswsBasketOffersVehicleSchemaInfo(JSONObject jsonObject)
                throws JSONException {
            this.num = JsonHelper.getString("num", jsonObject);
            this.flags = jsonObject.optInt("flags");
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] placeItems = new Object[4];
            JSONArray rawPlaces = JsonHelper.getArray("places", jsonObject);
            int placeCount = 0;
            for (int p = 0; p < rawPlaces.length(); ++p) {
                EswsBasket.EswsBasketOffersPlacesInfo info = new EswsBasket.EswsBasketOffersPlacesInfo(rawPlaces.getJSONObject(p));
                if (placeItems.length < placeCount + 1) {
                    placeItems = Arrays.copyOf(placeItems, t5.b.c(placeItems.length, placeCount + 1));
                }
                placeItems[placeCount++] = info;
            }
            this.places = ImmutableList.h(placeCount, placeItems);
            // One description per place, with this schema's num as vehicle number; as with the
            // background schema they are derived, not read from JSON.
            ArrayList<EswsBasket.EswsBasketOffersPlacesDescInfo> placeDescList = new ArrayList<>();
            t5.e placeIterator = this.places.listIterator(0);
            while (placeIterator.hasNext()) {
                EswsBasket.EswsBasketOffersPlacesInfo place = (EswsBasket.EswsBasketOffersPlacesInfo) placeIterator.next();
                placeDescList.add(new EswsBasket.EswsBasketOffersPlacesDescInfo(place.getNum(), place.getFlags(), 0, "", "", this.num, place.getClassPlaces(), place.getInfo()));
            }
            this.placeDescs = ImmutableList.k(placeDescList);
        }

        public JSONObject createJSON()
                throws JSONException {
            JSONObject json = new JSONObject();
            json.put("num", this.num);
            // stores the value and returns a new array for the places
            JSONArray places =
                    com.albedor.threeds.sdk.infrastructure.DataHelpers.putAndNewArray(json, "flags", this.flags);
            t5.e it = this.places.listIterator(0);
            while (it.hasNext())
                places.put(((EswsBasket.EswsBasketOffersPlacesInfo) it.next()).createJSON());
            json.put("places", places);
            return json;
        }

        public int getFlags() {
            return this.flags;
        }

        public String getNum() {
            return this.num;
        }

        public ImmutableList<EswsBasket.EswsBasketOffersPlacesDescInfo> getPlaceDescs() {
            return this.placeDescs;
        }

        public ImmutableList<EswsBasket.EswsBasketOffersPlacesInfo> getPlaces() {
            return this.places;
        }

        /**
         * The derived descriptions are written too, so the ParcelReader constructor reads them
         * instead of deriving them.
         */
        @Override
        public void save(ParcelWriter parcel, int flags) {
            parcel.write(this.num);
            parcel.write(this.flags);
            parcel.write(this.places, flags);
            parcel.write(this.placeDescs, flags);
        }

        // copies the first argument; the second one is not used
        public EswsBasketOffersVehicleSchemaInfo(
                EswsBasket.EswsBasketOffersVehicleSchemaInfo source,
                EswsBasket.EswsBasketOffersVehicleSchemaInfo other) {
            this.num = source.num;
            this.flags = source.flags;
            this.places = source.places;
            this.placeDescs = source.placeDescs;
        }

        public EswsBasketOffersVehicleSchemaInfo(
                ParcelReader parcel) {
            this.num = parcel.readString();
            this.flags = parcel.readInt();
            this.places = parcel
                    .readImmutableList(EswsBasket.EswsBasketOffersPlacesInfo.CREATOR);
            this.placeDescs = parcel
                    .readImmutableList(EswsBasket.EswsBasketOffersPlacesDescInfo.CREATOR);
        }
    }

    /**
     * A ticket attachment: a name, a type number and binary content carried as Base64 text in
     * JSON.
     */
    public static class EswsBasketTicketsAttachmentInfo
            extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR;
        private final String name;
        private final int type;
        private final byte[] content;

        static {
            CREATOR = new ParcelCreatorFactory(14);
        }

        public EswsBasketTicketsAttachmentInfo(JSONObject jsonObject) {
            this.name = JsonHelper.getString("name", jsonObject);
            this.type = jsonObject.optInt("type");
            // Base64.decode throws IllegalArgumentException for malformed text. The bytes are kept
            // decoded and encoded again by createJSON and getContent.
            this.content = Base64.decode(JsonHelper.getString("content", jsonObject), Base64.DEFAULT);
        }

        public JSONObject createJSON()
                throws JSONException {
            JSONObject json = new JSONObject();
            json.put("name", this.name);
            json.put("type", this.type);
            json.put("content", Base64.encodeToString(this.content, Base64.DEFAULT));
            return json;
        }

        /**
         * Encodes the bytes again on every call; the type checks in EswsBasketTicketsInfo use it
         * only to test for empty content.
         */
        public String getContent() {
            return Base64.encodeToString(this.content, Base64.DEFAULT);
        }

        public String getName() {
            return this.name;
        }

        public int getType() {
            return this.type;
        }

        /**
         * The raw bytes go into the parcel, not the Base64 text.
         */
        @Override
        public void save(ParcelWriter parcel, int flags) {
            parcel.write(this.name);
            parcel.write(this.type);
            parcel.write(this.content);
        }

        public EswsBasketTicketsAttachmentInfo(
                ParcelReader parcel) {
            this.name = parcel.readString();
            this.type = parcel.readInt();
            this.content = parcel.readBytes();
        }
    }

    /**
     * A passenger on a ticket: name and phone.
     */
    public static class EswsBasketTicketsPassengersInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new ParcelCreatorFactory(16);
        private final String name;
        private final String phone;

        public EswsBasketTicketsPassengersInfo(JSONObject jSONObject) {
            this.name = JsonHelper.getString("name", jSONObject);
            this.phone = JsonHelper.getString("phone", jSONObject);
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", this.name);
            jsonObject.put("phone", this.phone);
            return jsonObject;
        }

        public String getName() {
            return this.name;
        }

        public String getPhone() {
            return this.phone;
        }

        @Override
        public void save(ParcelWriter parcelWriter, int i) {
            parcelWriter.write(this.name);
            parcelWriter.write(this.phone);
        }

        // copies the first argument; the second one is not used
        public EswsBasketTicketsPassengersInfo(EswsBasket.EswsBasketTicketsPassengersInfo source,
                EswsBasket.EswsBasketTicketsPassengersInfo other) {
            this.name = source.name;
            this.phone = source.phone;
        }

        public EswsBasketTicketsPassengersInfo(ParcelReader parcelReader) {
            this.name = parcelReader.readString();
            this.phone = parcelReader.readString();
        }

    }

    /**
     * One direction of a ticket: the whole connection, the from and to names, and the trains the
     * ticket covers, each pointing into the connection's train list by connIndex.
     */
    public static class EswsBasketTicketsThereAndBackInfo extends ApiBase.ApiParcelable {

        public static final ParcelCreator CREATOR = new EswsCreator(17);

        private final CrwsConnections.CrwsConnectionInfo conn;

        private final String from;

        private final String to;

        private final ImmutableList<EswsBasket.EswsBasketTicketsTrainsInfo> trains;

        /**
         * conn, from, to and trains are all read with required getters; the connection is parsed
         * with its second argument true.
         */
        public EswsBasketTicketsThereAndBackInfo(JSONObject json) throws JSONException {
            this.conn = new CrwsConnections.CrwsConnectionInfo(JsonHelper.getJSONObject("conn", json), true);
            this.from = JsonHelper.getString("from", json);
            this.to = JsonHelper.getString("to", json);
            // collects the trains into a growing array, then wraps it in an immutable list
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] trainsArray = new Object[4];
            JSONArray trainsJsonArray = JsonHelper.getJSONArray("trains", json);
            int size = 0;
            for (int i = 0; i < trainsJsonArray.length(); i++) {
                EswsBasket.EswsBasketTicketsTrainsInfo item = new EswsBasket.EswsBasketTicketsTrainsInfo(trainsJsonArray.getJSONObject(i));
                if (trainsArray.length < size + 1) {
                    trainsArray = Arrays.copyOf(trainsArray, t5.b.c(trainsArray.length, size + 1));
                }
                trainsArray[size] = item;
                size++;
            }
            this.trains = ImmutableList.h(size, trainsArray);
        }

        /**
         * Static accessors for the same values as getConn and getTrains.
         */
        public static CrwsConnections.CrwsConnectionInfo accessConn(EswsBasket.EswsBasketTicketsThereAndBackInfo info) {
            return info.conn;
        }

        public static ImmutableList<EswsBasket.EswsBasketTicketsTrainsInfo> accessTrains(EswsBasket.EswsBasketTicketsThereAndBackInfo info) {
            return info.trains;
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("conn", conn.createJSON());
            json.put("from", from);
            json.put("to", to);
            JSONArray trainsJsonArray = new JSONArray();
            for (EswsBasket.EswsBasketTicketsTrainsInfo item : trains) {
                trainsJsonArray.put(item.createJSON());
            }
            json.put("trains", trainsJsonArray);
            return json;
        }

        public CrwsConnections.CrwsConnectionInfo getConn() {
            return conn;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public ImmutableList<EswsBasket.EswsBasketTicketsTrainsInfo> getTrains() {
            return trains;
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            writer.write(conn, flags);
            writer.write(from);
            writer.write(to);
            writer.write(trains, flags);
        }

        /**
         * Copies the first argument's fields; the second one is not read.
         */
        public EswsBasketTicketsThereAndBackInfo(EswsBasket.EswsBasketTicketsThereAndBackInfo other,
                EswsBasket.EswsBasketTicketsThereAndBackInfo ignored) {
            this.conn = other.conn;
            this.from = other.from;
            this.to = other.to;
            this.trains = other.trains;
        }

        /**
         * Connection, names and trains in save's order.
         */
        public EswsBasketTicketsThereAndBackInfo(ParcelReader reader) {
            this.conn = (CrwsConnections.CrwsConnectionInfo) reader.readObject(CrwsConnections.CrwsConnectionInfo.CREATOR);
            this.from = reader.readString();
            this.to = reader.readString();
            this.trains = reader.readImmutableList(EswsBasket.EswsBasketTicketsTrainsInfo.CREATOR);
        }
    }

    /**
     * A train the ticket covers: its index in the direction's connection, the places held, a
     * stand, the vehicle and whether a ticket schema may be shown.
     */
    public static class EswsBasketTicketsTrainsInfo extends ApiBase.ApiParcelable {

        public static final int LEGACY_VERSION_1 = 1;

        public static final ParcelCreator CREATOR = new EswsCreator(18);

        private final int connIndex;

        private final ImmutableList<String> place;

        private final String stand;

        private final String vehicle;

        private final boolean ticketSchemaEnabled;

        /**
         * Place entries are strings; ticketSchemaEnabled is false when missing.
         */
        public EswsBasketTicketsTrainsInfo(JSONObject json) throws JSONException {
            this.connIndex = json.optInt("connIndex");
            // collects the places into a growing array, then wraps it in an immutable list
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] placeArray = new Object[4];
            JSONArray placeJsonArray = JsonHelper.getJSONArray("place", json);
            int size = 0;
            for (int i = 0; i < placeJsonArray.length(); i++) {
                String item = placeJsonArray.getString(i);
                if (placeArray.length < size + 1) {
                    placeArray = Arrays.copyOf(placeArray, t5.b.c(placeArray.length, size + 1));
                }
                placeArray[size] = item;
                size++;
            }
            this.place = ImmutableList.h(size, placeArray);
            this.stand = JsonHelper.getString("stand", json);
            this.vehicle = JsonHelper.getString("vehicle", json);
            this.ticketSchemaEnabled = json.optBoolean("ticketSchemaEnabled", false);
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("connIndex", connIndex);
            JSONArray placeJsonArray = new JSONArray();
            for (String item : place) {
                placeJsonArray.put(item);
            }
            json.put("place", placeJsonArray);
            json.put("stand", stand);
            json.put("vehicle", vehicle);
            json.put("ticketSchemaEnabled", ticketSchemaEnabled);
            return json;
        }

        public int getConnIndex() {
            return connIndex;
        }

        public ImmutableList<String> getPlace() {
            return place;
        }

        public String getStand() {
            return stand;
        }

        public boolean getTicketSchemaEnabled() {
            return ticketSchemaEnabled;
        }

        public String getVehicle() {
            return vehicle;
        }

        /**
         * The boolean comes last, so parcels of version 1 simply end before it.
         */
        @Override
        public void save(ParcelWriter writer, int flags) {
            writer.write(connIndex);
            writer.writeStrings(place);
            writer.write(stand);
            writer.write(vehicle);
            writer.write(ticketSchemaEnabled);
        }

        @Override
        public String toString() {
            return "EswsBasketTicketsTrainsInfo{connIndex=" + connIndex + ", place=" + place + ", stand='" + stand
                    + "', vehicle='" + vehicle + "', ticketSchemaEnabled=" + ticketSchemaEnabled + "}";
        }

        public EswsBasketTicketsTrainsInfo(ParcelReader reader) {
            this.connIndex = reader.readInt();
            this.place = reader.readStrings();
            this.stand = reader.readString();
            this.vehicle = reader.readString();
            // older versions did not store ticketSchemaEnabled
            if (reader.getClassVersion(EswsBasket.EswsBasketTicketsTrainsInfo.class.getName()) <= LEGACY_VERSION_1) {
                this.ticketSchemaEnabled = false;
                return;
            }
            this.ticketSchemaEnabled = reader.readBoolean();
        }

    }

    /**
     * Bikes taken on an offer: count, the maximum, price, whether only part of the trip allows
     * them, and whether a reservation type can be chosen.
     */
    public static class EswsBikesInfo extends ApiBase.ApiParcelable {

        public static final ParcelCreator CREATOR = new EswsCreator(19);

        /**
         * Počet jízdních kol.
         */
        private final int count;

        /**
         * Maximální povolený počet jízdních kol.
         */
        private final int maxCount;

        /**
         * Cena jízdného kola.
         */
        private final int price;

        private final boolean isPartial;

        private final boolean reservationTypeEnabled;

        public EswsBikesInfo(int count, int maxCount, int price, boolean isPartial,
                boolean reservationTypeEnabled) {
            this.count = count;
            this.maxCount = maxCount;
            this.price = price;
            this.isPartial = isPartial;
            this.reservationTypeEnabled = reservationTypeEnabled;
        }

        /**
         * Takes a new count, price and partial flag and keeps maxCount and reservationTypeEnabled
         * from this object.
         */
        public EswsBasket.EswsBikesInfo cloneWithComputedValues(int bikeCount, int pricePerBike, boolean partial) {
            return new EswsBasket.EswsBikesInfo(bikeCount, this.maxCount, pricePerBike, partial, this.reservationTypeEnabled);
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("count", count);
            json.put("maxCount", maxCount);
            json.put("price", price);
            json.put("isPartial", isPartial);
            json.put("reservationTypeEnabled", reservationTypeEnabled);
            return json;
        }

        public int getCount() {
            return count;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public int getPrice() {
            return price;
        }

        public boolean isPartial() {
            return isPartial;
        }

        public boolean isReservationTypeEnabled() {
            return reservationTypeEnabled;
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            writer.write(count);
            writer.write(maxCount);
            writer.write(price);
            writer.write(isPartial);
            writer.write(reservationTypeEnabled);
        }

        /**
         * Missing numbers give 0 and missing flags false.
         */
        public EswsBikesInfo(JSONObject json) {
            this.count = json.optInt("count");
            this.maxCount = json.optInt("maxCount");
            this.price = json.optInt("price");
            this.isPartial = json.optBoolean("isPartial");
            this.reservationTypeEnabled = json.optBoolean("reservationTypeEnabled");
        }

        public EswsBikesInfo(ParcelReader reader) {
            this.count = reader.readInt();
            this.maxCount = reader.readInt();
            this.price = reader.readInt();
            this.isPartial = reader.readBoolean();
            this.reservationTypeEnabled = reader.readBoolean();
        }

    }

    /**
     * POST to .../bikes/{basketId}/{priceHandle}/compute whose body is the stored request text
     * parsed as JSON; the reply is read as EswsBikesInfo.
     */
    public static class EswsComputeBikesParam extends EswsBase.EswsParam {

        public static final ParcelCreator CREATOR = new EswsCreator(20);

        private final String basketId;

        private final String priceHandle;

        private final String jsonDogsRequest;

        public EswsComputeBikesParam(String basketId, String priceHandle, String jsonDogsRequest) {
            this.basketId = basketId;
            this.priceHandle = priceHandle;
            this.jsonDogsRequest = jsonDogsRequest;
        }

        @Override
        public void addPathSegments(EswsContext eswsContext, TaskInterfaces.ITask taskContext, List<String> pathSegments) {
            pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            pathSegments.add("bikes");
            pathSegments.add(basketId);
            pathSegments.add(priceHandle);
            pathSegments.add("compute");
        }

        @Override
        public void addQueryParams(EswsContext eswsContext, TaskInterfaces.ITask taskContext, Map<String, String> queryParams) {

        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            EswsBasket.EswsComputeBikesParam that = (EswsBasket.EswsComputeBikesParam) o;
            if (basketId != null ? !basketId.equals(that.basketId) : that.basketId != null) {
                return false;
            }
            if (priceHandle != null ? !priceHandle.equals(that.priceHandle) : that.priceHandle != null) {
                return false;
            }
            return jsonDogsRequest != null ? jsonDogsRequest.equals(that.jsonDogsRequest) : that.jsonDogsRequest == null;
        }

        public String getBasketId() {
            return basketId;
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }

        public String getJsonDogsRequest() {
            return jsonDogsRequest;
        }

        /**
         * Parses the stored text on each call, so text that is not valid JSON throws JSONException
         * here rather than at construction.
         */
        @Override
        public JSONObject getPostContent(TaskContext state, TaskInterfaces.ITask taskContext) throws JSONException {
            return new JSONObject(jsonDogsRequest);
        }

        public String getPriceHandle() {
            return priceHandle;
        }

        /**
         * 31-based fold of basketId, priceHandle and the request text, nulls counting as 0,
         * matching equals.
         */
        @Override
        public int hashCode() {
            int result = basketId != null ? basketId.hashCode() : 0;
            result = 31 * result + (priceHandle != null ? priceHandle.hashCode() : 0);
            result = 31 * result + (jsonDogsRequest != null ? jsonDogsRequest.hashCode() : 0);
            return result;
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            writer.write(basketId);
            writer.write(priceHandle);
            writer.write(jsonDogsRequest);
        }

        @Override
        public EswsBasket.EswsComputeBikesResult createErrorResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError error) {
            return new EswsBasket.EswsComputeBikesResult(this, error, null);
        }

        /**
         * The result reads the bikes values from the top level of the response.
         */
        @Override
        public EswsBasket.EswsComputeBikesResult createResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, JSONObject jsonResult) {
            return new EswsBasket.EswsComputeBikesResult(this, jsonResult);
        }

        public EswsComputeBikesParam(ParcelReader reader) {
            this.basketId = reader.readString();
            this.priceHandle = reader.readString();
            this.jsonDogsRequest = reader.readString();
        }

    }

    /**
     * Holds EswsBikesInfo read from the response body when valid, else null; save and the
     * ParcelReader constructor use the same isValidResult check to decide whether it is in the
     * parcel.
     */
    public static class EswsComputeBikesResult extends EswsBase.EswsResult<EswsBasket.EswsComputeBikesParam> {

        public static final ParcelCreator CREATOR = new EswsCreator(21);

        private final EswsBasket.EswsBikesInfo info;

        public EswsComputeBikesResult(EswsBasket.EswsComputeBikesParam param, TaskErrors.ITaskError error,
                EswsBasket.EswsBikesInfo info) {
            super(param, error);
            this.info = info;
        }

        public EswsBasket.EswsBikesInfo getInfo() {
            return info;
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            super.save(writer, flags);
            if (isValidResult()) {
                writer.write(info, flags);
            }
        }

        public EswsComputeBikesResult(EswsBasket.EswsComputeBikesParam param, JSONObject json) {
            super(param, json);
            if (isValidResult()) {
                this.info = new EswsBasket.EswsBikesInfo(json);
            } else {
                this.info = null;
            }
        }

        public EswsComputeBikesResult(ParcelReader reader) {
            super(reader);
            if (isValidResult()) {
                this.info = (EswsBasket.EswsBikesInfo) reader.readObject(EswsBasket.EswsBikesInfo.CREATOR);
            } else {
                this.info = null;
            }
        }

    }

    /**
     * POST to .../dogs/{basketId}/{priceHandle}/compute whose body is the stored request text
     * parsed as JSON; the reply is read as EswsDogsInfo.
     */
    public static class EswsComputeDogsParam extends EswsBase.EswsParam {

        public static final ParcelCreator CREATOR = new EswsCreator(22);

        private final String basketId;

        private final String priceHandle;

        private final String jsonDogsRequest;

        public EswsComputeDogsParam(String basketId, String priceHandle, String jsonDogsRequest) {
            this.basketId = basketId;
            this.priceHandle = priceHandle;
            this.jsonDogsRequest = jsonDogsRequest;
        }

        @Override
        public void addPathSegments(EswsContext eswsContext, TaskInterfaces.ITask taskContext, List<String> pathSegments) {
            pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            pathSegments.add("dogs");
            pathSegments.add(basketId);
            pathSegments.add(priceHandle);
            pathSegments.add("compute");
        }

        @Override
        public void addQueryParams(EswsContext eswsContext, TaskInterfaces.ITask taskContext, Map<String, String> queryParams) {

        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            EswsBasket.EswsComputeDogsParam that = (EswsBasket.EswsComputeDogsParam) o;
            if (basketId != null ? !basketId.equals(that.basketId) : that.basketId != null) {
                return false;
            }
            if (priceHandle != null ? !priceHandle.equals(that.priceHandle) : that.priceHandle != null) {
                return false;
            }
            return jsonDogsRequest != null ? jsonDogsRequest.equals(that.jsonDogsRequest) : that.jsonDogsRequest == null;
        }

        public String getBasketId() {
            return basketId;
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }

        public String getJsonDogsRequest() {
            return jsonDogsRequest;
        }

        /**
         * Parsed on each call; text that is not valid JSON throws JSONException here.
         */
        @Override
        public JSONObject getPostContent(TaskContext state, TaskInterfaces.ITask taskContext) throws JSONException {
            return new JSONObject(jsonDogsRequest);
        }

        public String getPriceHandle() {
            return priceHandle;
        }

        /**
         * 31-based fold of basketId, priceHandle and the request text, nulls counting as 0.
         */
        @Override
        public int hashCode() {
            int result = basketId != null ? basketId.hashCode() : 0;
            result = 31 * result + (priceHandle != null ? priceHandle.hashCode() : 0);
            result = 31 * result + (jsonDogsRequest != null ? jsonDogsRequest.hashCode() : 0);
            return result;
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            writer.write(basketId);
            writer.write(priceHandle);
            writer.write(jsonDogsRequest);
        }

        @Override
        public EswsBasket.EswsComputeDogsResult createErrorResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError error) {
            return new EswsBasket.EswsComputeDogsResult(this, error, null);
        }

        @Override
        public EswsBasket.EswsComputeDogsResult createResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, JSONObject jsonResult) {
            return new EswsBasket.EswsComputeDogsResult(this, jsonResult);
        }

        public EswsComputeDogsParam(ParcelReader reader) {
            this.basketId = reader.readString();
            this.priceHandle = reader.readString();
            this.jsonDogsRequest = reader.readString();
        }

    }

    /**
     * Holds EswsDogsInfo from the response body when valid, else null; save and the ParcelReader
     * constructor share the isValidResult check.
     */
    public static class EswsComputeDogsResult extends EswsBase.EswsResult<EswsBasket.EswsComputeDogsParam> {

        public static final ParcelCreator CREATOR = new EswsCreator(23);

        private final EswsBasket.EswsDogsInfo info;

        public EswsComputeDogsResult(EswsBasket.EswsComputeDogsParam param, TaskErrors.ITaskError error,
                EswsBasket.EswsDogsInfo info) {
            super(param, error);
            this.info = info;
        }

        public EswsBasket.EswsDogsInfo getInfo() {
            return info;
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            super.save(writer, flags);
            if (isValidResult()) {
                writer.write(info, flags);
            }
        }

        public EswsComputeDogsResult(EswsBasket.EswsComputeDogsParam param, JSONObject json) {
            super(param, json);
            if (isValidResult()) {
                this.info = new EswsBasket.EswsDogsInfo(json);
            } else {
                this.info = null;
            }
        }

        public EswsComputeDogsResult(ParcelReader reader) {
            super(reader);
            if (isValidResult()) {
                this.info = (EswsBasket.EswsDogsInfo) reader.readObject(EswsBasket.EswsDogsInfo.CREATOR);
            } else {
                this.info = null;
            }
        }

    }

    /**
     * The service's answer to creating a basket, kept as one data string.
     */
    public static class EswsCreateBasketInfo extends ApiBase.ApiParcelable {

        public static final ParcelCreator CREATOR = new EswsCreator(24);

        private final String data;

        public EswsCreateBasketInfo(JSONObject json) {
            this.data = JsonHelper.getString("data", json);
        }

        public String getData() {
            return data;
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            writer.write(data);
        }

        /**
         * Copies the first argument's data; the second one is not read.
         */
        public EswsCreateBasketInfo(EswsBasket.EswsCreateBasketInfo other, EswsBasket.EswsCreateBasketInfo ignored) {
            this.data = other.data;
        }

        public EswsCreateBasketInfo(ParcelReader reader) {
            this.data = reader.readString();
        }

    }

    /**
     * POST to .../basket with customerId as the only query parameter of its own.
     */
    public static class EswsCreateBasketParam extends EswsBase.EswsParam {

        public static final ParcelCreator CREATOR = new EswsCreator(25);

        private final String customerId;

        public EswsCreateBasketParam(String customerId) {
            this.customerId = customerId;
        }

        @Override
        public void addPathSegments(EswsContext eswsContext, TaskInterfaces.ITask taskContext, List<String> pathSegments) {
            pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            pathSegments.add("basket");
        }

        @Override
        public void addQueryParams(EswsContext eswsContext, TaskInterfaces.ITask taskContext, Map<String, String> queryParams) {
            // A null customerId is still put into the map.
            queryParams.put("customerId", customerId);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            EswsBasket.EswsCreateBasketParam that = (EswsBasket.EswsCreateBasketParam) o;
            return customerId != null ? customerId.equals(that.customerId) : that.customerId == null;
        }

        public String getCustomerId() {
            return customerId;
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }

        @Override
        public int hashCode() {
            return customerId != null ? customerId.hashCode() : 0;
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            writer.write(customerId);
        }

        @Override
        public EswsBasket.EswsCreateBasketResult createErrorResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError error) {
            return new EswsBasket.EswsCreateBasketResult(this, error, null);
        }

        @Override
        public EswsBasket.EswsCreateBasketResult createResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, JSONObject jsonResult) {
            return new EswsBasket.EswsCreateBasketResult(this, jsonResult);
        }

        public EswsCreateBasketParam(ParcelReader reader) {
            this.customerId = reader.readString();
        }

    }

    /**
     * Holds EswsCreateBasketInfo from the response when valid, else null; save and the
     * ParcelReader constructor use the same check.
     */
    public static class EswsCreateBasketResult extends EswsBase.EswsResult<EswsBasket.EswsCreateBasketParam> {
       private final EswsBasket.EswsCreateBasketInfo info;
       public static final ParcelCreator CREATOR = new ParcelCreatorFactory(26);

       public EswsCreateBasketResult(EswsBasket.EswsCreateBasketParam param, TaskErrors.ITaskError error, EswsBasket.EswsCreateBasketInfo info) {
          super(param, error);
          this.info = info;
       }

       public EswsBasket.EswsCreateBasketInfo getInfo() {
          return this.info;
       }

       @Override
       public void save(ParcelWriter writer, int flags) {
          super.save(writer, flags);
          if(this.isValidResult()) {
             writer.write(this.info, flags);
          }

       }

       public EswsCreateBasketResult(EswsBasket.EswsCreateBasketParam param, JSONObject json) {
          super(param, json);
          if(this.isValidResult()) {
             this.info = new EswsBasket.EswsCreateBasketInfo(json);
          } else {
             this.info = null;
          }

       }

       public EswsCreateBasketResult(ParcelReader reader) {
          super(reader);
          if(this.isValidResult()) {
             this.info = (EswsBasket.EswsCreateBasketInfo)reader.readObject(EswsBasket.EswsCreateBasketInfo.CREATOR);
          } else {
             this.info = null;
          }

       }
    }

    /**
     * Dogs taken on an offer: count, maximum, price and whether only part of the trip allows them.
     */
    public static class EswsDogsInfo extends ApiBase.ApiParcelable {
       private final int count;
       private final boolean isPartial;
       private final int maxCount;
       private final int price;
       public static final ParcelCreator CREATOR = new ParcelCreatorFactory(27);

       public EswsDogsInfo(int count, int maxCount, int price, boolean isPartial) {
          this.count = count;
          this.maxCount = maxCount;
          this.price = price;
          this.isPartial = isPartial;
       }

       /**
        * Takes a new count, price and partial flag and keeps maxCount from this object.
        */
       public EswsBasket.EswsDogsInfo cloneWithComputedValues(int count, int price, boolean isPartial) {
          return new EswsBasket.EswsDogsInfo(count, this.maxCount, price, isPartial);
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
        * Missing values give 0 and false.
        */
       public EswsDogsInfo(JSONObject json) {
          this.count = json.optInt("count");
          this.maxCount = json.optInt("maxCount");
          this.price = json.optInt("price");
          this.isPartial = json.optBoolean("isPartial");
       }

       public EswsDogsInfo(ParcelReader reader) {
          this.count = reader.readInt();
          this.maxCount = reader.readInt();
          this.price = reader.readInt();
          this.isPartial = reader.readBoolean();
       }
    }

    /**
     * Contents of a basket: id, offers, order, payment time, tickets and a changes text. Most
     * results in this file parse the whole response into this type.
     */
    public static class EswsGetBasketInfo extends ApiBase.ApiParcelable {
       private final String changes;
       private final String id;
       private final ImmutableList offers;
       private final int order;
       private final time.DateTime paymentTime;
       private final ImmutableList tickets;
       public static final ParcelCreator CREATOR = new ParcelCreatorFactory(28);

       /**
        * The loops run one after the other: the outer one collects offers, and once it is past the
        * last offer it reads order and paymentTime and runs the inner loop over tickets, which
        * returns after tickets and changes are set.
        */
       public EswsGetBasketInfo(JSONObject json) throws JSONException {
          this.id = JsonHelper.getString("id", json);
          r0.Checks.checkNonnegative(4, "initialCapacity");
          Object[] offerItems = new Object[4];
          JSONArray offerArray = JsonHelper.getArray("offers", json);
          int size = 0;
          int index = 0;

          while(true) {
             int length = offerArray.length();
             if(index >= length) {
                this.offers = ImmutableList.h(size, offerItems);
                this.order = json.optInt("order");
                String paymentTimeText = JsonHelper.getString("paymentTime", json);
                time.DateTime time;
                // An empty paymentTime becomes the current time at parsing, so the field always
                // holds a time.
                if(!paymentTimeText.equals("")) {
                   time = CrwsDateFormatter.PARSER.parse(paymentTimeText);
                } else {
                   time = new time.DateTime(System.currentTimeMillis());
                }

                this.paymentTime = time;
                r0.Checks.checkNonnegative(4, "initialCapacity");
                Object[] ticketItems = new Object[4];
                JSONArray ticketArray = JsonHelper.getArray("tickets", json);
                size = 0;
                index = 0;

                while(true) {
                   length = ticketArray.length();
                   if(index >= length) {
                      this.tickets = ImmutableList.h(size, ticketItems);
                      this.changes = JsonHelper.getString("changes", json);
                      return;
                   }

                   EswsBasket.EswsBasketTicketsInfo ticket = new EswsBasket.EswsBasketTicketsInfo(ticketArray.getJSONObject(index));
                   int newSize = size + 1;
                   // grow the backing array when it is full
                   if(ticketItems.length < newSize) {
                      ticketItems = Arrays.copyOf(ticketItems, t5.b.c(ticketItems.length, newSize));
                   }
                   ticketItems[size] = ticket;
                   ++index;
                   size = newSize;
                }
             }

             EswsBasket.EswsBasketOffersInfo offer = new EswsBasket.EswsBasketOffersInfo(offerArray.getJSONObject(index));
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

       public ImmutableList getOffers() {
          return this.offers;
       }

       public int getOrder() {
          return this.order;
       }

       public time.DateTime getPaymentTime() {
          return this.paymentTime;
       }

       public ImmutableList getTickets() {
          return this.tickets;
       }

       /**
        * Order id, offers, order, paymentTime, tickets, changes, matching the ParcelReader
        * constructor.
        */
       @Override
       public void save(ParcelWriter writer, int flags) {
          writer.write(this.id);
          writer.write(this.offers, flags);
          writer.write(this.order);
          writer.write(this.paymentTime);
          writer.write(this.tickets, flags);
          writer.write(this.changes);
       }

       /**
        * Copies every field of the first argument; the second one is not read.
        */
       public EswsGetBasketInfo(EswsBasket.EswsGetBasketInfo source, EswsBasket.EswsGetBasketInfo other) {
          this.id = source.id;
          this.offers = source.offers;
          this.order = source.order;
          this.paymentTime = source.paymentTime;
          this.tickets = source.tickets;
          this.changes = source.changes;
       }

       public EswsGetBasketInfo(ParcelReader reader) {
          this.id = reader.readString();
          this.offers = reader.readImmutableList(EswsBasket.EswsBasketOffersInfo.CREATOR);
          this.order = reader.readInt();
          this.paymentTime = reader.readDateTime();
          this.tickets = reader.readImmutableList(EswsBasket.EswsBasketTicketsInfo.CREATOR);
          this.changes = reader.readString();
       }
    }

    /**
     * GET .../basket/{basketId} with refresh=true or refresh=false.
     */
    public static class EswsGetBasketInfoParam extends EswsBase.EswsParam {
       private final String basketId;
       private final boolean refresh;
       public static final ParcelCreator CREATOR = new ParcelCreatorFactory(29);

       public EswsGetBasketInfoParam(String basketId, boolean refresh) {
          this.basketId = basketId;
          this.refresh = refresh;
       }

       @Override
       public void addPathSegments(EswsContext environment, TaskInterfaces.ITask context, List<String> segments) {
          segments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
          segments.add("basket");
          segments.add(this.basketId);
       }

       @Override
       public void addQueryParams(EswsContext environment, TaskInterfaces.ITask context, Map<String, String> params) {
          params.put("refresh", String.valueOf(this.refresh));
       }

       @Override
       public boolean equals(Object obj) {
          if(this == obj) {
             return true;
          } else if(obj != null && this.getClass() == obj.getClass()) {
             EswsBasket.EswsGetBasketInfoParam other = (EswsBasket.EswsGetBasketInfoParam)obj;
             if(this.refresh != other.refresh) {
                return false;
             } else {
                String ownBasketId = this.basketId;
                String otherBasketId = other.basketId;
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

       /**
        * The basketId hash times 31 plus 1 when refresh is set: id "A" (hash 65) with refresh
        * gives 65 * 31 + 1 = 2016.
        */
       @Override
       public int hashCode() {
          String id = this.basketId;
          int hash;
          if(id != null) {
             hash = id.hashCode();
          } else {
             hash = 0;
          }

          return hash * 31 + (this.refresh ? 1 : 0);
       }

       @Override
       public void save(ParcelWriter writer, int flags) {
          writer.write(this.basketId);
          writer.write(this.refresh);
       }

       @Override
       public EswsBasket.EswsGetBasketInfoResult createErrorResult(EswsContext environment, TaskInterfaces.ITask context, TaskErrors.ITaskError error) {
          return new EswsBasket.EswsGetBasketInfoResult(this, error, null);
       }

       @Override
       public EswsBasket.EswsGetBasketInfoResult createResult(EswsContext environment, TaskInterfaces.ITask context, JSONObject json) throws JSONException {
          return new EswsBasket.EswsGetBasketInfoResult(this, json);
       }

       public EswsGetBasketInfoParam(ParcelReader reader) {
          this.basketId = reader.readString();
          this.refresh = reader.readBoolean();
       }
    }

    /**
     * Holds the basket from the response when valid, else null; save and the ParcelReader
     * constructor use the same isValidResult check.
     */
    public static class EswsGetBasketInfoResult extends EswsBase.EswsResult<EswsBasket.EswsGetBasketInfoParam> {
       private final EswsBasket.EswsGetBasketInfo info;
       public static final ParcelCreator CREATOR = new EswsCreatorsProfile(0);

       public EswsGetBasketInfoResult(EswsBasket.EswsGetBasketInfoParam param, TaskErrors.ITaskError error, EswsBasket.EswsGetBasketInfo info) {
          super(param, error);
          this.info = info;
       }

       public EswsBasket.EswsGetBasketInfo getInfo() {
          return this.info;
       }

       @Override
       public void save(ParcelWriter writer, int flags) {
          super.save(writer, flags);
          if(this.isValidResult()) {
             writer.write(this.info, flags);
          }

       }

       public EswsGetBasketInfoResult(EswsBasket.EswsGetBasketInfoParam param, JSONObject json) throws JSONException {
          super(param, json);
          if(this.isValidResult()) {
             this.info = new EswsBasket.EswsGetBasketInfo(json);
          } else {
             this.info = null;
          }

       }

       public EswsGetBasketInfoResult(ParcelReader reader) {
          super(reader);
          if(this.isValidResult()) {
             this.info = (EswsBasket.EswsGetBasketInfo)reader.readObject(EswsBasket.EswsGetBasketInfo.CREATOR);
          } else {
             this.info = null;
          }

       }
    }

    /**
     * POST .../basket/{basketId}/{priceHandle} whose body is the price offer text parsed as JSON;
     * the reply is a whole basket.
     */
    public static class EswsGetPriceOfferInfoParam extends EswsBase.EswsParam {
       private final String basketId;
       private final String jsonPriceOffer;
       private final String priceHandle;
       public static final ParcelCreator CREATOR = new EswsCreatorsProfile(1);

       public EswsGetPriceOfferInfoParam(String basketId, String priceHandle, String jsonPriceOffer) {
          this.basketId = basketId;
          this.priceHandle = priceHandle;
          this.jsonPriceOffer = jsonPriceOffer;
       }

       @Override
       public void addPathSegments(EswsContext environment, TaskInterfaces.ITask context, List<String> segments) {
          segments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
          segments.add("basket");
          segments.add(this.basketId);
          segments.add(this.priceHandle);
       }

       @Override
       public void addQueryParams(EswsContext environment, TaskInterfaces.ITask context, Map<String, String> params) {}

       @Override
       public boolean equals(Object obj) {
          if(this == obj) {
             return true;
          } else if(obj != null && this.getClass() == obj.getClass()) {
             EswsBasket.EswsGetPriceOfferInfoParam other = (EswsBasket.EswsGetPriceOfferInfoParam)obj;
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

       /**
        * Parsed on each call; text that is not valid JSON throws JSONException here.
        */
       @Override
       public JSONObject getPostContent(TaskContext request, TaskInterfaces.ITask context) throws JSONException {
          return new JSONObject(this.jsonPriceOffer);
       }

       public String getPriceHandle() {
          return this.priceHandle;
       }

       /**
        * 31-based fold with nulls as 0: (hash(basketId) * 31 + hash(priceHandle)) * 31 +
        * hash(jsonPriceOffer), matching the three fields equals compares.
        */
       @Override
       public int hashCode() {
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
          writer.write(this.basketId);
          writer.write(this.priceHandle);
          writer.write(this.jsonPriceOffer);
       }

       @Override
       public EswsBasket.EswsGetPriceOfferInfoResult createErrorResult(EswsContext environment, TaskInterfaces.ITask context, TaskErrors.ITaskError error) {
          return new EswsBasket.EswsGetPriceOfferInfoResult(this, error, null);
       }

       @Override
       public EswsBasket.EswsGetPriceOfferInfoResult createResult(EswsContext environment, TaskInterfaces.ITask context, JSONObject json) throws JSONException {
          return new EswsBasket.EswsGetPriceOfferInfoResult(this, json);
       }

       public EswsGetPriceOfferInfoParam(ParcelReader reader) {
          this.basketId = reader.readString();
          this.priceHandle = reader.readString();
          this.jsonPriceOffer = reader.readString();
       }
    }

    /**
     * Holds the basket from the response when valid, else null; both parcel directions use the
     * same check.
     */
    public static class EswsGetPriceOfferInfoResult extends EswsBase.EswsResult<EswsBasket.EswsGetPriceOfferInfoParam> {
       private final EswsBasket.EswsGetBasketInfo info;
       public static final ParcelCreator CREATOR = new EswsCreatorsProfile(2);

       public EswsGetPriceOfferInfoResult(EswsBasket.EswsGetPriceOfferInfoParam param, TaskErrors.ITaskError error, EswsBasket.EswsGetBasketInfo info) {
          super(param, error);
          this.info = info;
       }

       public EswsBasket.EswsGetBasketInfo getInfo() {
          return this.info;
       }

       @Override
       public void save(ParcelWriter writer, int flags) {
          super.save(writer, flags);
          if(this.isValidResult()) {
             writer.write(this.info, flags);
          }

       }

       public EswsGetPriceOfferInfoResult(EswsBasket.EswsGetPriceOfferInfoParam param, JSONObject json) throws JSONException {
          super(param, json);
          if(this.isValidResult()) {
             this.info = new EswsBasket.EswsGetBasketInfo(json);
          } else {
             this.info = null;
          }

       }

       public EswsGetPriceOfferInfoResult(ParcelReader reader) {
          super(reader);
          if(this.isValidResult()) {
             this.info = (EswsBasket.EswsGetBasketInfo)reader.readObject(EswsBasket.EswsGetBasketInfo.CREATOR);
          } else {
             this.info = null;
          }

       }
    }

    /**
     * POST for the place schema of one train of an offer in one direction; the body is schemaParam
     * parsed as JSON.
     */
    public static class EswsGetTrainSchema1Param extends EswsBase.EswsParam {
       private final boolean back;
       private final String basketId;
       private final int connectionTrain;
       private final String priceHandle;
       private final String schemaParam;
       public static final ParcelCreator CREATOR = new EswsCreatorsProfile(3);

       public EswsGetTrainSchema1Param(String basketId, String priceHandle, int connectionTrain, boolean back, String schemaParam) {
          this.basketId = basketId;
          this.priceHandle = priceHandle;
          this.connectionTrain = connectionTrain;
          this.back = back;
          this.schemaParam = schemaParam;
       }

       /**
        * Example: basket "B1", handle "H", back true and train 2 give
        * .../basket/B1/H/true/2/trainschema1.
        */
       @Override
       public void addPathSegments(EswsContext environment, TaskInterfaces.ITask context, List<String> segments) {
          segments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
          segments.add("basket");
          segments.add(this.basketId);
          segments.add(this.priceHandle);
          segments.add(String.valueOf(this.back));
          segments.add(String.valueOf(this.connectionTrain));
          segments.add("trainschema1");
       }

       @Override
       public void addQueryParams(EswsContext environment, TaskInterfaces.ITask context, Map<String, String> params) {}

       @Override
       public boolean equals(Object obj) {
          if(this == obj) {
             return true;
          } else if(obj != null && this.getClass() == obj.getClass()) {
             EswsBasket.EswsGetTrainSchema1Param other = (EswsBasket.EswsGetTrainSchema1Param)obj;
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
       public JSONObject getPostContent(TaskContext request, TaskInterfaces.ITask context) throws JSONException {
          return new JSONObject(this.schemaParam);
       }

       public String getPriceHandle() {
          return this.priceHandle;
       }

       public String getSchemaParam() {
          return this.schemaParam;
       }

       /**
        * Folds basketId, priceHandle, connectionTrain, back as 1 or 0, and schemaParam in that
        * order, multiplying by 31 at each step, with nulls as 0.
        */
       @Override
       public int hashCode() {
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
          writer.write(this.basketId);
          writer.write(this.priceHandle);
          writer.write(this.connectionTrain);
          writer.write(this.back);
          writer.write(this.schemaParam);
       }

       @Override
       public EswsBasket.EswsGetTrainSchema1Result createErrorResult(EswsContext environment, TaskInterfaces.ITask context, TaskErrors.ITaskError error) {
          return new EswsBasket.EswsGetTrainSchema1Result(this, error, null);
       }

       @Override
       public EswsBasket.EswsGetTrainSchema1Result createResult(EswsContext environment, TaskInterfaces.ITask context, JSONObject json) throws JSONException {
          return new EswsBasket.EswsGetTrainSchema1Result(this, json);
       }

       public EswsGetTrainSchema1Param(ParcelReader reader) {
          this.basketId = reader.readString();
          this.priceHandle = reader.readString();
          this.connectionTrain = reader.readInt();
          this.back = reader.readBoolean();
          this.schemaParam = reader.readString();
       }
    }

    /**
     * Holds EswsGetTrainSchemaInfo from the response when valid, else null; save and the
     * ParcelReader constructor use the same check.
     */
    public static class EswsGetTrainSchema1Result extends EswsBase.EswsResult<EswsBasket.EswsGetTrainSchema1Param> {
       private final EswsBasket.EswsGetTrainSchemaInfo info;
       public static final ParcelCreator CREATOR = new EswsCreatorsProfile(4);

       public EswsGetTrainSchema1Result(EswsBasket.EswsGetTrainSchema1Param param, TaskErrors.ITaskError error, EswsBasket.EswsGetTrainSchemaInfo info) {
          super(param, error);
          this.info = info;
       }

       public EswsBasket.EswsGetTrainSchemaInfo getInfo() {
          return this.info;
       }

       @Override
       public void save(ParcelWriter writer, int flags) {
          super.save(writer, flags);
          if(this.isValidResult()) {
             writer.write(this.info, flags);
          }

       }

       public EswsGetTrainSchema1Result(EswsBasket.EswsGetTrainSchema1Param param, JSONObject json) throws JSONException {
          super(param, json);
          if(this.isValidResult()) {
             this.info = new EswsBasket.EswsGetTrainSchemaInfo(json);
          } else {
             this.info = null;
          }

       }

       public EswsGetTrainSchema1Result(ParcelReader reader) {
          super(reader);
          if(this.isValidResult()) {
             this.info = (EswsBasket.EswsGetTrainSchemaInfo)reader.readObject(EswsBasket.EswsGetTrainSchemaInfo.CREATOR);
          } else {
             this.info = null;
          }

       }
    }

    /**
     * Place schema of a train: seat classes, the current class, passengers, chosen places, place
     * descriptions and the grid and background vehicle schemas.
     */
    public static class EswsGetTrainSchemaInfo extends ApiBase.ApiParcelable {

        private final ImmutableList classes;
        private final String classTrainSchema;
        private final ImmutableList passengers;
        private final ImmutableList places;
        private final ImmutableList placeDescs;
        private final ImmutableList vehicleSchema;
        private final ImmutableList vehicleBgSchema;

        /**
         * All six arrays and the class are read with required getters; classes are strings and
         * passengers and places are numbers.
         */
        public EswsGetTrainSchemaInfo(JSONObject json) throws JSONException {
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] classesArray = new Object[4];
            JSONArray classesJSON = JsonHelper.getJsonArray("classes", json);
            int classesCount = 0;
            for (int i = 0; i < classesJSON.length(); i++) {
                String item = classesJSON.getString(i);
                // grow the backing array when it is full
                if (classesArray.length < classesCount + 1) {
                    classesArray = Arrays.copyOf(classesArray, t5.b.c(classesArray.length, classesCount + 1));
                }
                classesArray[classesCount++] = item;
            }
            this.classes = ImmutableList.h(classesCount, classesArray);
            this.classTrainSchema = JsonHelper.getString("class", json);
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] passengersArray = new Object[4];
            JSONArray passengersJSON = JsonHelper.getJsonArray("passengers", json);
            int passengersCount = 0;
            for (int i = 0; i < passengersJSON.length(); i++) {
                Integer item = passengersJSON.getInt(i);
                if (passengersArray.length < passengersCount + 1) {
                    passengersArray = Arrays.copyOf(passengersArray, t5.b.c(passengersArray.length, passengersCount + 1));
                }
                passengersArray[passengersCount++] = item;
            }
            this.passengers = ImmutableList.h(passengersCount, passengersArray);
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] placesArray = new Object[4];
            JSONArray placesJSON = JsonHelper.getJsonArray("places", json);
            int placesCount = 0;
            for (int i = 0; i < placesJSON.length(); i++) {
                Integer item = placesJSON.getInt(i);
                if (placesArray.length < placesCount + 1) {
                    placesArray = Arrays.copyOf(placesArray, t5.b.c(placesArray.length, placesCount + 1));
                }
                placesArray[placesCount++] = item;
            }
            this.places = ImmutableList.h(placesCount, placesArray);
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] placeDescsArray = new Object[4];
            JSONArray placeDescsJSON = JsonHelper.getJsonArray("placeDescs", json);
            int placeDescsCount = 0;
            for (int i = 0; i < placeDescsJSON.length(); i++) {
                EswsBasket.EswsBasketOffersPlacesDescInfo item = new EswsBasket.EswsBasketOffersPlacesDescInfo(placeDescsJSON.getJSONObject(i));
                if (placeDescsArray.length < placeDescsCount + 1) {
                    placeDescsArray = Arrays.copyOf(placeDescsArray, t5.b.c(placeDescsArray.length, placeDescsCount + 1));
                }
                placeDescsArray[placeDescsCount++] = item;
            }
            this.placeDescs = ImmutableList.h(placeDescsCount, placeDescsArray);
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] vehicleSchemaArray = new Object[4];
            JSONArray vehicleSchemaJSON = JsonHelper.getJsonArray("vehicleSchema", json);
            int vehicleSchemaCount = 0;
            for (int i = 0; i < vehicleSchemaJSON.length(); i++) {
                EswsBasket.EswsBasketOffersVehicleSchemaInfo item = new EswsBasket.EswsBasketOffersVehicleSchemaInfo(vehicleSchemaJSON.getJSONObject(i));
                if (vehicleSchemaArray.length < vehicleSchemaCount + 1) {
                    vehicleSchemaArray = Arrays.copyOf(vehicleSchemaArray, t5.b.c(vehicleSchemaArray.length, vehicleSchemaCount + 1));
                }
                vehicleSchemaArray[vehicleSchemaCount++] = item;
            }
            this.vehicleSchema = ImmutableList.h(vehicleSchemaCount, vehicleSchemaArray);
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] vehicleBgSchemaArray = new Object[4];
            JSONArray vehicleBgSchemaJSON = JsonHelper.getJsonArray("vehicleBgSchema", json);
            int vehicleBgSchemaCount = 0;
            for (int i = 0; i < vehicleBgSchemaJSON.length(); i++) {
                EswsBasket.EswsBasketOffersVehicleBgSchemaInfo item = new EswsBasket.EswsBasketOffersVehicleBgSchemaInfo(vehicleBgSchemaJSON.getJSONObject(i));
                if (vehicleBgSchemaArray.length < vehicleBgSchemaCount + 1) {
                    vehicleBgSchemaArray = Arrays.copyOf(vehicleBgSchemaArray, t5.b.c(vehicleBgSchemaArray.length, vehicleBgSchemaCount + 1));
                }
                vehicleBgSchemaArray[vehicleBgSchemaCount++] = item;
            }
            this.vehicleBgSchema = ImmutableList.h(vehicleBgSchemaCount, vehicleBgSchemaArray);
        }

        public ImmutableList<String> getClasses() {
            return this.classes;
        }

        public String getClassTrainSchema() {
            return this.classTrainSchema;
        }

        public ImmutableList<Integer> getPassengers() {
            return this.passengers;
        }

        public ImmutableList<Integer> getPlaces() {
            return this.places;
        }

        public ImmutableList<EswsBasket.EswsBasketOffersPlacesDescInfo> getPlaceDescs() {
            return this.placeDescs;
        }

        public ImmutableList<EswsBasket.EswsBasketOffersVehicleSchemaInfo> getVehicleSchema() {
            return this.vehicleSchema;
        }

        public ImmutableList<EswsBasket.EswsBasketOffersVehicleBgSchemaInfo> getVehicleBgSchema() {
            return this.vehicleBgSchema;
        }

        /**
         * classes go into their own array first. After that one array variable is reused: each
         * putArrayAndNewArray call stores passengers, places, placeDescs and vehicleSchema in
         * turn, and the last array is stored under vehicleBgSchema.
         */
        public JSONObject createJSON() throws JSONException {
            JSONArray jsonArray = new JSONArray();
            t5.e classesIterator = this.classes.listIterator(0);
            JSONObject json = new JSONObject();
            while (classesIterator.hasNext()) {
                jsonArray.put((String) classesIterator.next());
            }
            json.put("classes", jsonArray);
            json.put("class", this.classTrainSchema);
            JSONArray itemsJSON = new JSONArray();
            t5.e iterator = this.passengers.listIterator(0);
            while (iterator.hasNext()) {
                itemsJSON.put(((Integer) iterator.next()).intValue());
            }
            // stores the filled array under the key and returns a new empty one
            itemsJSON = com.albedor.threeds.sdk.infrastructure.DataHelpers.putArrayAndNewArray(json, "passengers", itemsJSON);
            iterator = this.places.listIterator(0);
            while (iterator.hasNext()) {
                itemsJSON.put(((Integer) iterator.next()).intValue());
            }
            itemsJSON = com.albedor.threeds.sdk.infrastructure.DataHelpers.putArrayAndNewArray(json, "places", itemsJSON);
            iterator = this.placeDescs.listIterator(0);
            while (iterator.hasNext()) {
                itemsJSON.put(((EswsBasket.EswsBasketOffersPlacesDescInfo) iterator.next()).createJSON());
            }
            itemsJSON = com.albedor.threeds.sdk.infrastructure.DataHelpers.putArrayAndNewArray(json, "placeDescs", itemsJSON);
            iterator = this.vehicleSchema.listIterator(0);
            while (iterator.hasNext()) {
                itemsJSON.put(((EswsBasket.EswsBasketOffersVehicleSchemaInfo) iterator.next()).createJSON());
            }
            itemsJSON = com.albedor.threeds.sdk.infrastructure.DataHelpers.putArrayAndNewArray(json, "vehicleSchema", itemsJSON);
            iterator = this.vehicleBgSchema.listIterator(0);
            while (iterator.hasNext()) {
                itemsJSON.put(((EswsBasket.EswsBasketOffersVehicleBgSchemaInfo) iterator.next()).createJSON());
            }
            json.put("vehicleBgSchema", itemsJSON);
            return json;
        }

        public static final ParcelCreator CREATOR = new EswsCreatorsProfile(5);

        /**
         * classes as a string list and passengers and places as integer lists; the ParcelReader
         * constructor reads the same order.
         */
        @Override
        public void save(ParcelWriter writer, int flags) {
            writer.writeStrings(this.classes);
            writer.write(this.classTrainSchema);
            writer.writeIntegers(this.passengers);
            writer.writeIntegers(this.places);
            writer.write(this.placeDescs, flags);
            writer.write(this.vehicleSchema, flags);
            writer.write(this.vehicleBgSchema, flags);
        }

        /**
         * Copies every field of the first argument; the second one is not read.
         */
        public EswsGetTrainSchemaInfo(EswsBasket.EswsGetTrainSchemaInfo source, EswsBasket.EswsGetTrainSchemaInfo marker) {
            this.classes = source.classes;
            this.classTrainSchema = source.classTrainSchema;
            this.passengers = source.passengers;
            this.places = source.places;
            this.placeDescs = source.placeDescs;
            this.vehicleSchema = source.vehicleSchema;
            this.vehicleBgSchema = source.vehicleBgSchema;
        }

        public EswsGetTrainSchemaInfo(ParcelReader reader) {
            this.classes = reader.readStrings();
            this.classTrainSchema = reader.readString();
            this.passengers = reader.readIntegers();
            this.places = reader.readIntegers();
            this.placeDescs = reader.readImmutableList(EswsBasket.EswsBasketOffersPlacesDescInfo.CREATOR);
            this.vehicleSchema = reader.readImmutableList(EswsBasket.EswsBasketOffersVehicleSchemaInfo.CREATOR);
            this.vehicleBgSchema = reader.readImmutableList(EswsBasket.EswsBasketOffersVehicleBgSchemaInfo.CREATOR);
        }
    }

    /**
     * A header and a text describing a place; in parcels the text is optional, so null survives,
     * while the header is written as a plain string.
     */
    public static class EswsPriceOfferPlaceDetailInfo extends ApiBase.ApiParcelable {

        private final String header;
        private final String text;

        public EswsPriceOfferPlaceDetailInfo(JSONObject json) {
            this.header = JsonHelper.getString("header", json);
            this.text = JsonHelper.getString("text", json);
        }

        public String getHeader() {
            return this.header;
        }

        public String getText() {
            return this.text;
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("header", this.header);
            json.put("text", this.text);
            return json;
        }

        public static final ParcelCreator CREATOR = new EswsCreatorsProfile(6);

        @Override
        public void save(ParcelWriter writer, int flags) {
            writer.write(this.header);
            writer.writeOpt(this.text);
        }

        public EswsPriceOfferPlaceDetailInfo(ParcelReader reader) {
            this.header = reader.readString();
            this.text = reader.readOptString();
        }
    }

    /**
     * The request behind an offer, holding the chosen alternative offer id; the JSON key is
     * "alternativeOfferID" in both directions.
     */
    public static class EswsPriceOfferRequest extends ApiBase.ApiParcelable {

        private final String alternativeOfferId;

        public EswsPriceOfferRequest(String alternativeOfferId) {
            this.alternativeOfferId = alternativeOfferId;
        }

        public String getAlternativeOfferId() {
            return this.alternativeOfferId;
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("alternativeOfferID", this.alternativeOfferId);
            return json;
        }

        public static final ParcelCreator CREATOR = new EswsCreatorsProfile(7);

        @Override
        public void save(ParcelWriter writer, int flags) {
            writer.write(this.alternativeOfferId);
        }

        public EswsPriceOfferRequest(ParcelReader reader) {
            this.alternativeOfferId = reader.readString();
        }

        /**
         * optString gives "" when the key is missing.
         */
        public EswsPriceOfferRequest(JSONObject json) {
            this.alternativeOfferId = json.optString("alternativeOfferID");
        }
    }

    /**
     * Limits on the number of reservations and the reservation types offered.
     */
    public static class EswsPriceOfferReservationsInfo extends ApiBase.ApiParcelable {

        private final int minCount;
        private final int maxCount;
        private final ImmutableList reservationTypes;

        /**
         * Counts are 0 when missing; reservationTypes is read with the required getter.
         */
        public EswsPriceOfferReservationsInfo(JSONObject json) throws JSONException {
            this.minCount = json.optInt("minCount");
            this.maxCount = json.optInt("maxCount");
            r0.Checks.checkNonnegative(4, "initialCapacity");
            Object[] reservationTypesArray = new Object[4];
            JSONArray reservationTypesJSON = JsonHelper.getJsonArray("reservationTypes", json);
            int reservationTypesCount = 0;
            for (int i = 0; i < reservationTypesJSON.length(); i++) {
                EswsBasket.EswsReservationType type = new EswsBasket.EswsReservationType(reservationTypesJSON.getJSONObject(i));
                // grow the backing array when it is full
                if (reservationTypesArray.length < reservationTypesCount + 1) {
                    reservationTypesArray = Arrays.copyOf(reservationTypesArray, t5.b.c(reservationTypesArray.length, reservationTypesCount + 1));
                }
                reservationTypesArray[reservationTypesCount++] = type;
            }
            this.reservationTypes = ImmutableList.h(reservationTypesCount, reservationTypesArray);
        }

        public int getMinCount() {
            return this.minCount;
        }

        public int getMaxCount() {
            return this.maxCount;
        }

        public ImmutableList getReservationTypes() {
            return this.reservationTypes;
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("minCount", this.minCount);
            // stores maxCount and returns a new empty array
            JSONArray reservationTypesJSON = com.albedor.threeds.sdk.infrastructure.DataHelpers.putAndNewArray(json, "maxCount", this.maxCount);
            t5.e reservationTypesIterator = this.reservationTypes.listIterator(0);
            while (reservationTypesIterator.hasNext()) {
                reservationTypesJSON.put(((EswsBasket.EswsReservationType) reservationTypesIterator.next()).createJSON());
            }
            json.put("reservationTypes", reservationTypesJSON);
            return json;
        }

        public static final ParcelCreator CREATOR = new EswsCreatorsProfile(8);

        /**
         * True when no reservation can be made: the list is empty, or it has exactly one type and
         * that type is -1, 0 or 3, or officialName equals the fixed operator name ignoring case
         * and the first type is 1. The empty case is tested first, so the last test never reads
         * from an empty list. Examples: [3] gives true, [1, 2] with another name gives false, [1]
         * with the matching name gives true. officialName must not be null when the last test is
         * reached.
         */
        public boolean reservationNotPossible ( String officialName){

            return this.getReservationTypes().isEmpty() || this.getReservationTypes().size() == 1 && (((EswsBasket.EswsReservationType) this.getReservationTypes().get(0)).getType() == -1 || ((EswsBasket.EswsReservationType) this.getReservationTypes().get(0)).getType() == 0 || ((EswsBasket.EswsReservationType) this.getReservationTypes().get(0)).getType() == 3) || officialName.equalsIgnoreCase("ZSSK") && ((EswsBasket.EswsReservationType) this.getReservationTypes().get(0)).getType() == 1;
        }

        /**
         * Counts first, then the types list.
         */
        @Override
        public void save(ParcelWriter writer, int flags) {
            writer.write(this.minCount);
            writer.write(this.maxCount);
            writer.write(this.reservationTypes, flags);
        }

        public EswsPriceOfferReservationsInfo(ParcelReader reader) {
            this.minCount = reader.readInt();
            this.maxCount = reader.readInt();
            this.reservationTypes = reader.readImmutableList(EswsBasket.EswsReservationType.CREATOR);
        }
    }

    /**
     * GET .../basket/{basketId}/{priceHandle}/rollback; the reply is a whole basket.
     */
    public static class EswsPriceOfferRollbackParam extends EswsBase.EswsParam {

        private final String basketId;
        private final String priceHandle;

        public EswsPriceOfferRollbackParam(String basketId, String priceHandle) {
            this.basketId = basketId;
            this.priceHandle = priceHandle;
        }

        public String getBasketId() {
            return this.basketId;
        }

        public String getPriceHandle() {
            return this.priceHandle;
        }

        @Override
        public String getHttpMethod() {
            return "GET";
        }

        @Override
        public void addPathSegments(EswsContext eswsContext, TaskInterfaces.ITask taskContext, List<String> pathSegments) {
            pathSegments.add("00000000-0000-0000-0000-000000000000");
            pathSegments.add("basket");
            pathSegments.add(this.basketId);
            pathSegments.add(this.priceHandle);
            pathSegments.add("rollback");
        }

        @Override
        public EswsBasket.EswsPriceOfferRollbackResult createResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, JSONObject json) throws JSONException {
            return new EswsBasket.EswsPriceOfferRollbackResult(this, json);
        }

        @Override
        public EswsBasket.EswsPriceOfferRollbackResult createErrorResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError error) {
            return new EswsBasket.EswsPriceOfferRollbackResult(this, error, (EswsBasket.EswsGetBasketInfo) null);
        }

        public static final ParcelCreator CREATOR = new EswsCreatorsProfile(9);

        @Override
        public void addQueryParams(EswsContext eswsContext, TaskInterfaces.ITask taskContext, Map<String, String> queryParams) {
        }

        /**
         * Null-safe comparison of basketId and priceHandle, matching the fields hashCode folds.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || this.getClass() != obj.getClass()) return false;

            EswsBasket.EswsPriceOfferRollbackParam that = (EswsBasket.EswsPriceOfferRollbackParam) obj;

            if (this.basketId != null ? !this.basketId.equals(that.basketId) : that.basketId != null) {
                return false;
            }
            return this.priceHandle == null ? that.priceHandle == null : this.priceHandle.equals(that.priceHandle);
        }

        @Override
        public int hashCode() {
            int result = this.basketId != null ? this.basketId.hashCode() : 0;
            result = 31 * result + (this.priceHandle != null ? this.priceHandle.hashCode() : 0);
            return result;
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            writer.write(this.basketId);
            writer.write(this.priceHandle);
        }

        public EswsPriceOfferRollbackParam(ParcelReader reader) {
            this.basketId = reader.readString();
            this.priceHandle = reader.readString();
        }
    }

    /**
     * Holds the basket from the response when valid, else null; save and the ParcelReader
     * constructor use the same check.
     */
    public static class EswsPriceOfferRollbackResult extends EswsBase.EswsResult<EswsBasket.EswsPriceOfferRollbackParam> {

        private final EswsBasket.EswsGetBasketInfo info;

        public EswsPriceOfferRollbackResult(EswsBasket.EswsPriceOfferRollbackParam param, TaskErrors.ITaskError error, EswsBasket.EswsGetBasketInfo info) {
            super(param, error);
            this.info = info;
        }

        public EswsPriceOfferRollbackResult(EswsBasket.EswsPriceOfferRollbackParam param, JSONObject json) throws JSONException {
            super(param, json);
            this.info = this.isValidResult() ? new EswsBasket.EswsGetBasketInfo(json) : null;
        }

        public EswsBasket.EswsGetBasketInfo getInfo() {
            return this.info;
        }

        public static final ParcelCreator CREATOR = new EswsCreatorsProfile(10);

        @Override
        public void save(ParcelWriter writer, int flags) {
            super.save(writer, flags);
            if (this.isValidResult()) {
                writer.write(this.info, flags);
            }

        }

        public EswsPriceOfferRollbackResult(ParcelReader reader) {
            super(reader);
            this.info = this.isValidResult() ? (EswsBasket.EswsGetBasketInfo) reader.readObject(EswsBasket.EswsGetBasketInfo.CREATOR) : null;
        }
    }

    /**
     * DELETE .../basket/{basketId}/{itemId}; the result carries only an error.
     */
    public static class EswsRemoveFromBasketParam extends EswsBase.EswsParam {

        private final String basketId;
        private final String itemId;

        public EswsRemoveFromBasketParam(String basketId, String itemId) {
            this.basketId = basketId;
            this.itemId = itemId;
        }

        @Override
        public String getHttpMethod() {
            return "DELETE";
        }

        @Override
        public void addPathSegments(EswsContext eswsContext, TaskInterfaces.ITask taskContext, List<String> pathSegments) {
            pathSegments.add("00000000-0000-0000-0000-000000000000");
            pathSegments.add("basket");
            pathSegments.add(this.basketId);
            pathSegments.add(this.itemId);
        }

        @Override
        public void addQueryParams(EswsContext eswsContext, TaskInterfaces.ITask taskContext, Map<String, String> queryParams) {
        }

        @Override
        public EswsBasket.EswsRemoveFromBasketResult createResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, JSONObject json) {
            return new EswsBasket.EswsRemoveFromBasketResult(this, json);
        }

        @Override
        public EswsBasket.EswsRemoveFromBasketResult createErrorResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError error) {
            return new EswsBasket.EswsRemoveFromBasketResult(this, error);
        }

        public static final ParcelCreator CREATOR = new EswsCreatorsProfile(11);

        @Override
        public void save(ParcelWriter writer, int flags) {
            writer.write(this.basketId);
            writer.write(this.itemId);
        }

        public EswsRemoveFromBasketParam(ParcelReader reader) {
            this.basketId = reader.readString();
            this.itemId = reader.readString();
        }
    }

    /**
     * Only the base fields: nothing of its own is parsed or written to parcels.
     */
    public static class EswsRemoveFromBasketResult extends EswsBase.EswsResult<EswsBasket.EswsRemoveFromBasketParam> {

        public EswsRemoveFromBasketResult(EswsBasket.EswsRemoveFromBasketParam param, TaskErrors.ITaskError error) {
            super(param, error);
        }

        public EswsRemoveFromBasketResult(EswsBasket.EswsRemoveFromBasketParam param, JSONObject json) {
            super(param, json);
        }

        public static final ParcelCreator CREATOR = new EswsCreatorsProfile(12);

        @Override
        public void save(ParcelWriter writer, int flags) {
            super.save(writer, flags);
        }

        public EswsRemoveFromBasketResult(ParcelReader reader) {
            super(reader);
        }
    }

    /**
     * Removes one train of one direction from a price offer through DELETE
     * .../basket/{basketId}/{priceHandle}/removeFromPriceOffer with a JSON body.
     */
    public static class EswsRemoveFromPriceOfferParam extends EswsBase.EswsParam {
        public static final ParcelCreator CREATOR = new EswsCreatorsProfile(13);

        private final String basketId;
        private final String priceHandle;
        private final int connectionTrain;
        private final boolean back;

        public EswsRemoveFromPriceOfferParam(String basketId, String priceHandle, boolean back, int connectionTrain) {
            this.basketId = basketId;
            this.priceHandle = priceHandle;
            this.back = back;
            this.connectionTrain = connectionTrain;
        }

        /**
         * Reads basketId, priceHandle, back and connectionTrain, the order save writes them.
         */
        public EswsRemoveFromPriceOfferParam(ParcelReader process) {
            this.basketId = process.readString();
            this.priceHandle = process.readString();
            this.back = process.readBoolean();
            this.connectionTrain = process.readInt();
        }

        /**
         * Builds the request here: the request object's getMethod is overridden to return DELETE,
         * the JSON from getPostContent is attached as UTF-8 text with a JSON Content-Type header,
         * and the Accept header comes from getAcceptHeader. A JSONException from getPostContent is
         * rethrown wrapped in RuntimeException.
         */
        @Override
        public u7.n_2 createRequest(TaskContext context, TaskInterfaces.ITask log) {
            g8.f output = new g8.f(getUri(context, log)) {
                @Override
                public String getMethod() {
                    return "DELETE";
                }
            };
            final JSONObject buffer;
            try {
                buffer = getPostContent(context, log);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            if (buffer != null) {
                i8.a_2 entity = new i8.g_2(buffer.toString(), "UTF-8");
                entity.h(new t8.b_2("Content-Type", "application/json"));
                output.g(entity);
            }
            output.G0("Accept", getAcceptHeader());
            return output;
        }

        @Override
        public String getHttpMethod() {
            return "DELETE";
        }

        /**
         * Example: back true and train 2 give {"removeRequest":{"back":true,"connectionTrain":2}}.
         */
        @Override
        public JSONObject getPostContent(TaskContext context, TaskInterfaces.ITask log) throws JSONException {
            final JSONObject baseObject = new JSONObject();

            baseObject.put("back", back);
            baseObject.put("connectionTrain", connectionTrain);

            JSONObject resultValue = new JSONObject();
            resultValue.put("removeRequest", baseObject);

            return resultValue;
        }

        @Override
        public void save(ParcelWriter save, int flags) {
            save.write(this.basketId);
            save.write(this.priceHandle);
            save.write(this.back);
            save.write(this.connectionTrain);
        }

        @Override
        public void addPathSegments(EswsContext request, TaskInterfaces.ITask context, List<String> segments) {
            segments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            segments.add("basket");
            segments.add(this.basketId);
            segments.add(this.priceHandle);
            segments.add("removeFromPriceOffer");

        }

        @Override
        public EswsBasket.EswsRemoveFromPriceOfferResult createErrorResult(EswsContext result, TaskInterfaces.ITask log, TaskErrors.ITaskError error) {
            return new EswsBasket.EswsRemoveFromPriceOfferResult(this, error, null);
        }

        @Override
        public EswsBasket.EswsRemoveFromPriceOfferResult createResult(EswsContext result, TaskInterfaces.ITask log, JSONObject source) throws JSONException {
            return new EswsBasket.EswsRemoveFromPriceOfferResult(this, source);
        }

        @Override
        public void addQueryParams(EswsContext request, TaskInterfaces.ITask context, Map<String, String> params) {
        }

    }

    /**
     * Holds the basket from the response when valid, else null; both parcel directions use the
     * same isValidResult check.
     */
    public static class EswsRemoveFromPriceOfferResult extends EswsBase.EswsResult<EswsBasket.EswsRemoveFromPriceOfferParam> {
        public static final ParcelCreator CREATOR = new EswsCreatorsProfile(14);

        private final EswsBasket.EswsGetBasketInfo info;

        public EswsBasket.EswsGetBasketInfo getInfo() {
            return this.info;
        }

        public EswsRemoveFromPriceOfferResult(EswsBasket.EswsRemoveFromPriceOfferParam param, JSONObject jsonObject) throws JSONException {
            super(param,jsonObject);
            if (isValidResult()) {
                this.info = new EswsBasket.EswsGetBasketInfo(jsonObject);
            } else {
                this.info = null;
            }

        }

        public EswsRemoveFromPriceOfferResult(ParcelReader process) {
            super(process);
            if (isValidResult()) {
                this.info = (EswsBasket.EswsGetBasketInfo) process.readObject(EswsBasket.EswsGetBasketInfo.CREATOR);
            } else {
                this.info = null;
            }
        }

        @Override
        public void save(ParcelWriter save, int flags) {
            super.save(save, flags);
            if (isValidResult()) {
                save.write(this.info, flags);
            }
        }

        public EswsRemoveFromPriceOfferResult(EswsBasket.EswsRemoveFromPriceOfferParam param, TaskErrors.ITaskError error, EswsBasket.EswsGetBasketInfo info) {
            super(param,error);
            this.info = info;

        }
    }

    /**
     * One reservation type: its number and name. The number is 0 when missing.
     */
    public static class EswsReservationType extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new EswsCreatorsProfile(15);

        private final int type;
        private final String name;

        public EswsReservationType(JSONObject jsonObject) {
            this.type = jsonObject.optInt("type");
            this.name = JsonHelper.getString("name",jsonObject);
        }

        public EswsReservationType(ParcelReader process) {
            this.type = process.readInt();
            this.name = process.readString();
        }

        @Override
        public void save(ParcelWriter save, int flags) {
            save.write(this.type);
            save.write(this.name);
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject returnValue = new JSONObject();
            returnValue.put("type", this.type);
            returnValue.put("name", this.name);
            return returnValue;
        }

        public String getName() {
            return this.name;
        }

        public int getType() {
            return this.type;
        }
    }

    /**
     * POST .../activation/{basketId}/{priceHandle} that chooses the activation type for one train
     * of one direction.
     */
    public static class EswsSetActivationTypeParam extends EswsBase.EswsParam {
        public static final ParcelCreator CREATOR = new EswsCreatorsProfile(16);

        private final String basketId;
        private final int connectionTrain;
        private final String priceHandle;
        private final boolean back;
        private final int activationType;

        public EswsSetActivationTypeParam(int activationType, boolean back, int connectionTrain, String basketId, String priceHandle) {
            this.activationType = activationType;
            this.back = back;
            this.connectionTrain = connectionTrain;
            this.basketId = basketId;
            this.priceHandle = priceHandle;
        }

        /**
         * Reads activationType, back, connectionTrain, basketId and priceHandle, the order save
         * writes them.
         */
        public EswsSetActivationTypeParam(ParcelReader process) {
            this.activationType = process.readInt();
            this.back = process.readBoolean();
            this.connectionTrain = process.readInt();
            this.basketId = process.readString();
            this.priceHandle = process.readString();
        }

        /**
         * All five fields must match; strings are compared null-safely.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            EswsBasket.EswsSetActivationTypeParam param = (EswsBasket.EswsSetActivationTypeParam) o;
            if (this.activationType != param.activationType || this.back != param.back || this.connectionTrain != param.connectionTrain) {
                return false;
            }
            if (this.basketId == null ? param.basketId != null : !this.basketId.equals(param.basketId)) {
                return false;
            }
            if (this.priceHandle != null) {
                return this.priceHandle.equals(param.priceHandle);
            }
            return param.priceHandle == null;
        }

        public int getActivationType() {
            return this.activationType;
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

        /**
         * Example: type 1, back false and train 0 give
         * {"activationRequest":{"activationType":1,"back":false,"connectionTrain":0}}. A
         * JSONException is logged and the object is returned as filled so far, so this method
         * never throws.
         */
        @Override
        public JSONObject getPostContent(TaskContext context, TaskInterfaces.ITask log) {
            JSONObject buffer = new JSONObject();
            JSONObject baseObject = new JSONObject();
            try {
                baseObject.put("activationType", this.activationType);
                baseObject.put("back", this.back);
                baseObject.put("connectionTrain", this.connectionTrain);
                buffer.put("activationRequest", baseObject);
            } catch (JSONException e) {
                Logger.log("e", "Failed to create activation request", e);
            }
            return buffer;
        }

        public String getPriceHandle() {
            return this.priceHandle;
        }

        /**
         * Folds activationType, back as 1 or 0, connectionTrain, basketId and priceHandle in that
         * order, times 31 at each step, nulls as 0.
         */
        @Override
        public int hashCode() {
            int hashCode = (31 * ((((this.activationType * 31) + (this.back ? 1 : 0)) * 31) + this.connectionTrain)) + (this.basketId != null ? this.basketId.hashCode() : 0);
            return (hashCode * 31) + (this.priceHandle != null ? this.priceHandle.hashCode() : 0);
        }

        public boolean isBack() {
            return this.back;
        }

        @Override
        public void save(ParcelWriter save, int flags) {
            save.write(this.activationType);
            save.write(this.back);
            save.write(this.connectionTrain);
            save.write(this.basketId);
            save.write(this.priceHandle);
        }

        @Override
        public void addPathSegments(EswsContext request, TaskInterfaces.ITask context, List<String> out) {
            out.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            out.add("activation");
            out.add(this.basketId);
            out.add(this.priceHandle);
        }

        @Override
        public EswsBasket.EswsSetActivationTypeResult createErrorResult(EswsContext result, TaskInterfaces.ITask log, TaskErrors.ITaskError error) {
            return new EswsBasket.EswsSetActivationTypeResult(this, error, null);
        }

        @Override
        public EswsBasket.EswsSetActivationTypeResult createResult(EswsContext result, TaskInterfaces.ITask log, JSONObject source) throws JSONException {
            return new EswsBasket.EswsSetActivationTypeResult(this, source);
        }

        @Override
        public void addQueryParams(EswsContext request, TaskInterfaces.ITask context, Map<String, String> params) {
        }

    }

    /**
     * Holds the basket from the response when valid, else null; save and the ParcelReader
     * constructor use the same check.
     */
    public static class EswsSetActivationTypeResult extends EswsBase.EswsResult<EswsBasket.EswsSetActivationTypeParam> {
        public static final ParcelCreator CREATOR = new EswsCreatorsProfile(17);
        private final EswsBasket.EswsGetBasketInfo info;

        public EswsBasket.EswsGetBasketInfo getInfo() {
            return this.info;
        }

        public EswsSetActivationTypeResult(EswsBasket.EswsSetActivationTypeParam param, JSONObject jsonObject) throws JSONException {
            super(param, jsonObject);
            if (isValidResult()) {
                this.info = new EswsBasket.EswsGetBasketInfo(jsonObject);
            } else {
                this.info = null;
            }

        }

        public EswsSetActivationTypeResult(ParcelReader process) {
            super(process);
            if (isValidResult()) {
                this.info = (EswsBasket.EswsGetBasketInfo) process.readObject(EswsBasket.EswsGetBasketInfo.CREATOR);
            } else {
                this.info = null;
            }
        }

        @Override
        public void save(ParcelWriter save, int flags) {
            super.save(save, flags);
            if (isValidResult()) {
                save.write(this.info, flags);
            }
        }

        public EswsSetActivationTypeResult(EswsBasket.EswsSetActivationTypeParam param, TaskErrors.ITaskError error, EswsBasket.EswsGetBasketInfo info) {
            super(param,error);
            this.info = info;

        }
    }

    /**
     * POST .../bikes/{basketId}/{priceHandle} whose body is the bikes request text parsed as JSON;
     * the reply is a whole basket.
     */
    public static class EswsSetBikesParam extends EswsBase.EswsParam {
        public static final ParcelCreator CREATOR = new EswsCreatorsProfile(18);
        private final String basketId;
        private final String jsonBikesRequest;
        private final String priceHandle;

        /**
         * Reads basketId, priceHandle and the request text, the order save writes them.
         */
        public EswsSetBikesParam(ParcelReader process) {
            this.basketId = process.readString();
            this.priceHandle = process.readString();
            this.jsonBikesRequest = process.readString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            EswsBasket.EswsSetBikesParam param = (EswsBasket.EswsSetBikesParam) o;
            if (this.basketId == null ? param.basketId != null : !this.basketId.equals(param.basketId)) {
                return false;
            }
            if (this.priceHandle == null ? param.priceHandle != null : !this.priceHandle.equals(param.priceHandle)) {
                return false;
            }
            if (this.jsonBikesRequest != null) {
                return this.jsonBikesRequest.equals(param.jsonBikesRequest);
            }
            return param.jsonBikesRequest == null;
        }

        public String getBasketId() {
            return this.basketId;
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }

        public String getJsonBikesRequest() {
            return this.jsonBikesRequest;
        }

        /**
         * Parsed on each call; text that is not valid JSON throws JSONException here.
         */
        @Override
        public JSONObject getPostContent(TaskContext context, TaskInterfaces.ITask log) throws JSONException {
            return new JSONObject(this.jsonBikesRequest);
        }

        public String getPriceHandle() {
            return this.priceHandle;
        }

        /**
         * 31-based fold of basketId, priceHandle and the request text, nulls as 0.
         */
        @Override
        public int hashCode() {
            int hashCode = (this.basketId != null ? this.basketId.hashCode() : 0) * 31;
            int i = this.priceHandle != null ? this.priceHandle.hashCode() : 0;
            return ((hashCode + i) * 31) + (this.jsonBikesRequest != null ? this.jsonBikesRequest.hashCode() : 0);
        }

        @Override
        public void save(ParcelWriter save, int flags) {
            save.write(this.basketId);
            save.write(this.priceHandle);
            save.write(this.jsonBikesRequest);
        }

        @Override
        public EswsBasket.EswsSetBikesResult createErrorResult(EswsContext result, TaskInterfaces.ITask log, TaskErrors.ITaskError error) {
            return new EswsBasket.EswsSetBikesResult(this, error, null);
        }

        @Override
        public EswsBasket.EswsSetBikesResult createResult(EswsContext result, TaskInterfaces.ITask log, JSONObject source) throws JSONException {
            return new EswsBasket.EswsSetBikesResult(this, source);
        }

        public EswsSetBikesParam(String basketId, String priceHandle, String jsonBikesRequest) {
            this.basketId = basketId;
            this.priceHandle = priceHandle;
            this.jsonBikesRequest = jsonBikesRequest;
        }

        @Override
        public void addPathSegments(EswsContext request, TaskInterfaces.ITask context, List<String> out) {
            out.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            out.add("bikes");
            out.add(this.basketId);
            out.add(this.priceHandle);
        }

        @Override
        public void addQueryParams(EswsContext request, TaskInterfaces.ITask context, Map<String, String> params) {
        }

    }

    /**
     * Holds the basket from the response when valid, else null; both parcel directions share the
     * check.
     */
    public static class EswsSetBikesResult extends EswsBase.EswsResult<EswsBasket.EswsSetBikesParam> {
        public static final ParcelCreator CREATOR = new EswsCreatorsProfile(19);
        private final EswsBasket.EswsGetBasketInfo info;

        public EswsBasket.EswsGetBasketInfo getInfo() {
            return this.info;
        }

        public EswsSetBikesResult(EswsBasket.EswsSetBikesParam param, JSONObject jsonObject) throws JSONException {
            super(param, jsonObject);
            if (isValidResult()) {
                this.info = new EswsBasket.EswsGetBasketInfo(jsonObject);
            } else {
                this.info = null;
            }

        }

        public EswsSetBikesResult(ParcelReader process) {
            super(process);
            if (isValidResult()) {
                this.info = (EswsBasket.EswsGetBasketInfo) process.readObject(EswsBasket.EswsGetBasketInfo.CREATOR);
            } else {
                this.info = null;
            }
        }

        @Override
        public void save(ParcelWriter save, int flags) {
            super.save(save, flags);
            if (isValidResult()) {
                save.write(this.info, flags);
            }
        }

        public EswsSetBikesResult(EswsBasket.EswsSetBikesParam param, TaskErrors.ITaskError error, EswsBasket.EswsGetBasketInfo info) {
            super(param,error);
            this.info = info;

        }
    }

    /**
     * POST .../dogs/{basketId}/{priceHandle} whose body is the dogs request text parsed as JSON;
     * the reply is a whole basket.
     */
    public static class EswsSetDogsParam extends EswsBase.EswsParam  {
        public static final ParcelCreator CREATOR = new EswsCreatorsProfile(20);
        private final String basketId;
        private final String jsonDogsRequest;
        private final String priceHandle;

        public EswsSetDogsParam(ParcelReader process) {
            this.basketId = process.readString();
            this.priceHandle = process.readString();
            this.jsonDogsRequest = process.readString();
        }

        @Override
        public void addPathSegments(EswsContext request, TaskInterfaces.ITask context, List<String> segments) {
            segments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            segments.add("dogs");
            segments.add(this.basketId);
            segments.add(this.priceHandle);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            EswsBasket.EswsSetDogsParam param = (EswsBasket.EswsSetDogsParam) o;
            if (this.basketId == null ? param.basketId != null : !this.basketId.equals(param.basketId)) {
                return false;
            }
            if (this.priceHandle == null ? param.priceHandle != null : !this.priceHandle.equals(param.priceHandle)) {
                return false;
            }
            if (this.jsonDogsRequest != null) {
                return this.jsonDogsRequest.equals(param.jsonDogsRequest);
            }
            return param.jsonDogsRequest == null;
        }

        public String getBasketId() {
            return this.basketId;
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }

        public String getJsonDogsRequest() {
            return this.jsonDogsRequest;
        }

        /**
         * Parsed on each call; text that is not valid JSON throws JSONException here.
         */
        @Override
        public JSONObject getPostContent(TaskContext context, TaskInterfaces.ITask log) throws JSONException {
            return new JSONObject(this.jsonDogsRequest);
        }

        public String getPriceHandle() {
            return this.priceHandle;
        }

        /**
         * 31-based fold of basketId, priceHandle and the request text, nulls as 0.
         */
        @Override
        public int hashCode() {
            int hashCode = (this.basketId != null ? this.basketId.hashCode() : 0) * 31;
            int i = this.priceHandle != null ? this.priceHandle.hashCode() : 0;
            return ((hashCode + i) * 31) + (this.jsonDogsRequest != null ? this.jsonDogsRequest.hashCode() : 0);
        }

        @Override
        public EswsBasket.EswsSetDogsResult createErrorResult(EswsContext result, TaskInterfaces.ITask log, TaskErrors.ITaskError error) {
            return new EswsBasket.EswsSetDogsResult(this, error, null);
        }

        @Override
        public EswsBasket.EswsSetDogsResult createResult(EswsContext result, TaskInterfaces.ITask log, JSONObject source) throws JSONException {
            return new EswsBasket.EswsSetDogsResult(this, source);
        }

        public EswsSetDogsParam(String basketId, String priceHandle, String jsonDogsRequest) {
            this.basketId = basketId;
            this.priceHandle = priceHandle;
            this.jsonDogsRequest = jsonDogsRequest;
        }

        @Override
        public void save(ParcelWriter save, int flags) {
            save.write(this.basketId);
            save.write(this.priceHandle);
            save.write(this.jsonDogsRequest);
        }

        @Override
        public void addQueryParams(EswsContext request, TaskInterfaces.ITask context, Map<String, String> params) {
        }
    }

    /**
     * Holds the basket from the response when valid, else null; both parcel directions share the
     * check.
     */
    public static class EswsSetDogsResult extends EswsBase.EswsResult<EswsBasket.EswsSetDogsParam> {
        public static final ParcelCreator CREATOR = new EswsCreatorsProfile(21);
        private final EswsBasket.EswsGetBasketInfo info;

        public EswsBasket.EswsGetBasketInfo getInfo() {
            return this.info;
        }

        public EswsSetDogsResult(EswsBasket.EswsSetDogsParam param, JSONObject jsonObject) throws JSONException {
            super(param, jsonObject);
            if (isValidResult()) {
                this.info = new EswsBasket.EswsGetBasketInfo(jsonObject);
            } else {
                this.info = null;
            }

        }

        public EswsSetDogsResult(ParcelReader process) {
            super(process);
            if (isValidResult()) {
                this.info = (EswsBasket.EswsGetBasketInfo) process.readObject(EswsBasket.EswsGetBasketInfo.CREATOR);
            } else {
                this.info = null;
            }
        }

        @Override
        public void save(ParcelWriter save, int flags) {
            super.save(save, flags);
            if (isValidResult()) {
                save.write(this.info, flags);
            }
        }

        public EswsSetDogsResult(EswsBasket.EswsSetDogsParam param, TaskErrors.ITaskError error, EswsBasket.EswsGetBasketInfo info) {
            super(param,error);
            this.info = info;

        }
    }

    /**
     * POST to .../basket/{basketId} with no query parameters or body of its own; the reply is a
     * whole basket.
     */
    public static class EswsSetPassengersParam extends EswsBase.EswsParam {

        public static final ParcelCreator CREATOR = new EswsParcelCreator(22);

        private final String basketId;

        public EswsSetPassengersParam(String basketId) {
            this.basketId = basketId;
        }

        @Override
        public void addPathSegments(EswsContext eswsContext, TaskInterfaces.ITask taskContext, List<String> dst) {
            dst.add("YOUR-ESWS-API-KEY");
            dst.add("basket");
            dst.add(basketId);
        }

        @Override
        public void addQueryParams(EswsContext eswsContext, TaskInterfaces.ITask taskContext, Map<String, String> dst) {
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }

        @Override
        public EswsBasket.EswsSetPassengersResult createResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, JSONObject result) throws JSONException {
            return new EswsBasket.EswsSetPassengersResult(this, result);
        }

        @Override
        public EswsBasket.EswsSetPassengersResult createErrorResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError taskError) {
            return new EswsBasket.EswsSetPassengersResult(this, taskError, null);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            EswsBasket.EswsSetPassengersParam param = (EswsBasket.EswsSetPassengersParam) o;
            // The double negation yields true exactly when the basket ids are equal, null-safely.
            return !(basketId != null ? !basketId.equals(param.basketId) : param.basketId != null);

        }

        @Override
        public int hashCode() {
            int result = basketId != null ? basketId.hashCode() : 0;
            return result;
        }

        public EswsSetPassengersParam(ParcelReader reader) {
            basketId = reader.readString();
        }

        public String getBasketId() {
            return basketId;
        }

        @Override
        public void save(ParcelWriter dst, int flags) {
            dst.write(basketId);
        }
    }

    /**
     * Holds the basket from the response when valid, else null; save and the ParcelReader
     * constructor use the same check.
     */
    public static class EswsSetPassengersResult extends EswsBase.EswsResult<EswsBasket.EswsSetPassengersParam> {

        public static final ParcelCreator CREATOR = new EswsParcelCreator(23);

        private final EswsBasket.EswsGetBasketInfo info;

        public EswsSetPassengersResult(EswsBasket.EswsSetPassengersParam param, TaskErrors.ITaskError taskError, EswsBasket.EswsGetBasketInfo info) {
            super(param, taskError);
            this.info = info;

        }

        public EswsSetPassengersResult(EswsBasket.EswsSetPassengersParam param, JSONObject valid) throws JSONException {
            super(param, valid);
            if (isValidResult())
                info = new EswsBasket.EswsGetBasketInfo(valid);
            else
                info = null;
        }

        public EswsBasket.EswsGetBasketInfo getInfo() {
            return info;
        }

        public EswsSetPassengersResult(ParcelReader reader) {
            super(reader);
            if (isValidResult())
                info = (EswsBasket.EswsGetBasketInfo) reader.readObject(EswsBasket.EswsGetBasketInfo.CREATOR);
            else
                info = null;
        }

        @Override
        public void save(ParcelWriter dst, int flags) {
            super.save(dst, flags);
            if (isValidResult())
                dst.write(info, flags);
        }

    }

    /**
     * POST that sets class, vehicle, places, passengers and reservation type for one train of one
     * direction. The choice travels in the query, and the reply is a whole basket.
     */
    public static class EswsSetTrainPlacesParam extends EswsBase.EswsParam {

        public static final ParcelCreator CREATOR = new EswsParcelCreator(24);

        private final String basketId;
        private final String priceHandle;
        private final int connectionTrain;
        private final boolean back;
        private final String classTrainPlaces;
        private final String vehicleNum;
        private final ImmutableList<Integer> places;
        private final ImmutableList<Integer> passengers;
        private final int reservationType;

        public EswsSetTrainPlacesParam(String basketId, String priceHandle, int connectionTrain, boolean back, String classTrainPlaces, String vehicleNum, ImmutableList<Integer> places, ImmutableList<Integer> passengers, int reservationType) {
            this.basketId = basketId;
            this.priceHandle = priceHandle;
            this.connectionTrain = connectionTrain;
            this.back = back;
            this.classTrainPlaces = classTrainPlaces;
            this.vehicleNum = vehicleNum;
            this.places = places;
            this.passengers = passengers;
            this.reservationType = reservationType;
        }

        /**
         * The path ends with back as "true" or "false" and then the train number, e.g.
         * .../basket/B1/H/false/3.
         */
        @Override
        public void addPathSegments(EswsContext eswsContext, TaskInterfaces.ITask taskContext, List<String> dst) {
            dst.add("YOUR-ESWS-API-KEY");
            dst.add("basket");
            dst.add(basketId);
            dst.add(priceHandle);
            dst.add(String.valueOf(back));
            dst.add(String.valueOf(connectionTrain));
        }

        /**
         * class is sent only when non-empty and reservationType only when not -1; vehicleNum and
         * returnBasket=true are always sent. Places and passengers are joined with '-': places
         * [12, 13, 14] build "-12-13-14" and substring(1) drops the leading dash, giving
         * "12-13-14". An empty or null list sends no parameter at all.
         */
        @Override
        public void addQueryParams(EswsContext eswsContext, TaskInterfaces.ITask taskContext, Map<String, String> dst) {

            if (classTrainPlaces != null && (!classTrainPlaces.isEmpty()))
                dst.put("class", classTrainPlaces);

            dst.put("vehicleNum", vehicleNum);
            if (places != null && (!places.isEmpty())) {
                String ps = "";
                for (Integer p : places)
                    ps += "-" + p;
                dst.put("places", ps.substring(1));
            }

            if (passengers != null && (!passengers.isEmpty())) {
                String ps = "";
                for (Integer p : passengers)
                    ps += "-" + p;
                dst.put("passengers", ps.substring(1));
            }
            dst.put("returnBasket", String.valueOf(true));
            if (reservationType != -1)
                dst.put("reservationType", String.valueOf(reservationType));
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }

        @Override
        public EswsBasket.EswsSetTrainPlacesResult createResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, JSONObject result) throws JSONException {
            return new EswsBasket.EswsSetTrainPlacesResult(this, result);
        }

        @Override
        public EswsBasket.EswsSetTrainPlacesResult createErrorResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError taskError) {
            return new EswsBasket.EswsSetTrainPlacesResult(this, taskError, null);
        }

        /**
         * All nine fields must match; hashCode folds the same nine.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EswsBasket.EswsSetTrainPlacesParam that = (EswsBasket.EswsSetTrainPlacesParam) o;

            if (connectionTrain != that.connectionTrain) return false;
            if (back != that.back) return false;
            if (reservationType != that.reservationType) return false;
            if (basketId != null ? !basketId.equals(that.basketId) : that.basketId != null) return false;
            if (priceHandle != null ? !priceHandle.equals(that.priceHandle) : that.priceHandle != null)
                return false;
            if (classTrainPlaces != null ? !classTrainPlaces.equals(that.classTrainPlaces) : that.classTrainPlaces != null)
                return false;
            if (vehicleNum != null ? !vehicleNum.equals(that.vehicleNum) : that.vehicleNum != null)
                return false;
            if (places != null ? !places.equals(that.places) : that.places != null) return false;
            return passengers != null ? passengers.equals(that.passengers) : that.passengers == null;

        }

        @Override
        public int hashCode() {
            int result = basketId != null ? basketId.hashCode() : 0;
            result = 31 * result + (priceHandle != null ? priceHandle.hashCode() : 0);
            result = 31 * result + connectionTrain;
            result = 31 * result + (back ? 1 : 0);
            result = 31 * result + (classTrainPlaces != null ? classTrainPlaces.hashCode() : 0);
            result = 31 * result + (vehicleNum != null ? vehicleNum.hashCode() : 0);
            result = 31 * result + (places != null ? places.hashCode() : 0);
            result = 31 * result + (passengers != null ? passengers.hashCode() : 0);
            result = 31 * result + reservationType;
            return result;
        }

        /**
         * Reads in the order save writes, the two integer lists before reservationType.
         */
        public EswsSetTrainPlacesParam(ParcelReader reader) {
            basketId = reader.readString();
            priceHandle = reader.readString();
            connectionTrain = reader.readInt();
            back = reader.readBoolean();
            classTrainPlaces = reader.readString();
            vehicleNum = reader.readString();
            places = reader.readIntegers();
            passengers = reader.readIntegers();
            reservationType = reader.readInt();
        }


        @Override
        public void save(ParcelWriter dst, int flags) {
            dst.write(basketId);
            dst.write(priceHandle);
            dst.write(connectionTrain);
            dst.write(back);
            dst.write(classTrainPlaces);
            dst.write(vehicleNum);
            dst.writeIntegers(places);
            dst.writeIntegers(passengers);
            dst.write(reservationType);
        }

        public String getBasketId() {
            return basketId;
        }

        public String getPriceHandle() {
            return priceHandle;
        }

        public int getConnectionTrain() {
            return connectionTrain;
        }

        public boolean isBack() {
            return back;
        }

        public String getClassTrainPlaces() {
            return classTrainPlaces;
        }

        public String getVehicleNum() {
            return vehicleNum;
        }

        public ImmutableList<Integer> getPlaces() {
            return places;
        }

        public ImmutableList<Integer> getPassengers() {
            return passengers;
        }

        public int getReservationType() {
            return reservationType;
        }
    }

    /**
     * Holds the basket from the response when valid, else null; both parcel directions use the
     * same check.
     */
    public static class EswsSetTrainPlacesResult extends EswsBase.EswsResult<EswsBasket.EswsSetTrainPlacesParam> {

        public static final ParcelCreator CREATOR = new EswsParcelCreator(25);

        private final EswsBasket.EswsGetBasketInfo info;

        public EswsSetTrainPlacesResult(EswsBasket.EswsSetTrainPlacesParam param, TaskErrors.ITaskError taskError, EswsBasket.EswsGetBasketInfo info) {
            super(param, taskError);
            this.info = info;

        }

        public EswsSetTrainPlacesResult(EswsBasket.EswsSetTrainPlacesParam param, JSONObject valid) throws JSONException {
            super(param, valid);
            if (isValidResult())
                info = new EswsBasket.EswsGetBasketInfo(valid);
            else
                info = null;
        }

        public EswsBasket.EswsGetBasketInfo getInfo() {
            return info;
        }

        public EswsSetTrainPlacesResult(ParcelReader reader) {
            super(reader);
            if (isValidResult())
                info = (EswsBasket.EswsGetBasketInfo) reader.readObject(EswsBasket.EswsGetBasketInfo.CREATOR);
            else
                info = null;
        }

        @Override
        public void save(ParcelWriter dst, int flags) {
            super.save(dst, flags);
            if (isValidResult())
                dst.write(info, flags);
        }

    }

    /**
     * DELETE .../basket/{basketId}; the result carries only an error.
     */
    public static class EswsThrowBasketAwayParam extends EswsBase.EswsParam {

        public static final ParcelCreator CREATOR = new EswsParcelCreator(26);

        private final String basketId;

        public EswsThrowBasketAwayParam(String basketId) {
            this.basketId = basketId;
        }

        @Override
        public void addPathSegments(EswsContext eswsContext, TaskInterfaces.ITask taskContext, List<String> dst) {
            dst.add("YOUR-ESWS-API-KEY");
            dst.add("basket");
            dst.add(basketId);
        }

        @Override
        public void addQueryParams(EswsContext eswsContext, TaskInterfaces.ITask taskContext, Map<String, String> dst) {
        }

        @Override
        public String getHttpMethod() {
            return "DELETE";
        }

        @Override
        public EswsBasket.EswsThrowBasketAwayResult createResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, JSONObject result) {
            return new EswsBasket.EswsThrowBasketAwayResult(this, result);
        }

        @Override
        public EswsBasket.EswsThrowBasketAwayResult createErrorResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError taskError) {
            return new EswsBasket.EswsThrowBasketAwayResult(this, taskError);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            EswsBasket.EswsThrowBasketAwayParam param = (EswsBasket.EswsThrowBasketAwayParam) o;
            // Reads the other side through basketIdOf; the result is a null-safe comparison of the
            // two basket ids.
            return !(basketId != null ? !basketId.equals(EswsBasket.EswsThrowBasketAwayParam.basketIdOf(param)) : EswsBasket.EswsThrowBasketAwayParam.basketIdOf(param) != null);

        }

        public static String basketIdOf(EswsBasket.EswsThrowBasketAwayParam param) {
            return param.basketId;
        }

        @Override
        public int hashCode() {
            int result = basketId != null ? basketId.hashCode() : 0;
            return result;
        }

        public EswsThrowBasketAwayParam(ParcelReader reader) {
            basketId = reader.readString();
        }

        public String getBasketId() {
            return basketId;
        }

        @Override
        public void save(ParcelWriter dst, int flags) {
            dst.write(basketId);
        }

    }

    /**
     * Only the base fields are parsed and written to parcels.
     */
    public static class EswsThrowBasketAwayResult extends EswsBase.EswsResult<EswsBasket.EswsThrowBasketAwayParam> {

        public static final ParcelCreator CREATOR = new EswsParcelCreator(27);

        public EswsThrowBasketAwayResult(EswsBasket.EswsThrowBasketAwayParam param, TaskErrors.ITaskError taskError) {
            super(param, taskError);

        }

        public EswsThrowBasketAwayResult(EswsBasket.EswsThrowBasketAwayParam param, JSONObject valid) {
            super(param, valid);
        }

        public EswsThrowBasketAwayResult(ParcelReader reader) {
            super(reader);
        }

        @Override
        public void save(ParcelWriter dst, int flags) {
            super.save(dst, flags);
        }

    }

/**
 * A bought ticket: its ids, trip in each direction, passengers, prices, attachments, status,
 * activation and refund data, and validity and check-in times. Status numbers drive the predicates
 * below: 14 valid, 15 refund in progress, 16, 17 and 18 refunded, 20 refund in process, 21 refund
 * declined. The LEGACY_VERSION constants mark parcel layouts that lack later fields.
 */
public static class EswsBasketTicketsInfo extends ApiBase.ApiParcelable {

    public static final int LEGACY_VERSION_1 = 1;
    public static final int LEGACY_VERSION_2 = 2;
    public static final int LEGACY_VERSION_3 = 3;
    public static final int LEGACY_VERSION_4 = 4;
    public static final int LEGACY_VERSION_5 = 5;
    public static final int LEGACY_VERSION_6 = 6;

    @NonNull
    private final String annulTerms;
    private final boolean anonymous;
    @NonNull
    private final EswsBasketTicketsThereAndBackInfo back;
    @NonNull
    private final String classTicketInfo;
    private final int currency;
    private final int dbId;
    private final int direction;
    private final int expires;
    @NonNull
    private final String fareType;
    private final int flags;
    @NonNull
    private final String id;
    private final boolean isBack;
    @NonNull
    private final String mail;
    @NonNull
    private final ImmutableList<EswsBasketTicketsPassengersInfo> passengers;
    private final int price;
    @NonNull
    private final time.DateTime refTime;
    @NonNull
    private final String tarInfo;
    @NonNull
    private final EswsBasketTicketsThereAndBackInfo there;
    @NonNull
    private final String ticketCode;
    @NonNull
    private final String warning;
    @NonNull
    private final ImmutableList<EswsBasketTicketsAttachmentInfo> attachments;
    @NonNull
    private final String pdfTicket;
    private final int status;
    @NonNull
    private final ImmutableList<EswsBasketOffersPricesInfo> prices;
    @Nullable
    private final EswsIdsInfo idsInfo;
    @Nullable
    private final String provider;
    @Nullable
    private final EswsTicketRefundInfo refundInfo;
    @NonNull
    private final String sFrom;
    @NonNull
    private final String sTo;
    private final boolean checkInDisabled;
    @Nullable
    private final time.DateTime validFrom;
    @Nullable
    private final time.DateTime validTo;
    @Nullable
    private final time.DateTime checkInFrom;
    @Nullable
    private final time.DateTime checkInTo;
    @Nullable
    private final time.DateTime extendedCheckInTo;
    @Nullable
    private final time.DateTime displayTo;
    /**
     * One short fare type per price entry, by position; see getFareTypeShort.
     */
    @NonNull
    private final ImmutableList<String> fareTypesShort;

    /**
     * Every field is read with opt getters, so missing keys give "", 0, false or empty lists;
     * there and back are built from nested objects read with optObject.
     */
    public EswsBasketTicketsInfo(@NonNull JSONObject jo) throws JSONException {
        this.annulTerms = JsonHelper.optString("annulTerms", jo);
        this.anonymous = jo.optBoolean("anonymous");
        this.there = new EswsBasketTicketsThereAndBackInfo(JsonHelper.optObject("there", jo));
        this.back = new EswsBasketTicketsThereAndBackInfo(JsonHelper.optObject("back", jo));
        this.classTicketInfo = JsonHelper.optString("class", jo);
        this.currency = jo.optInt("currency");
        this.dbId = jo.optInt("dbId");
        this.direction = jo.optInt("direction");
        this.expires = jo.optInt("expires");
        this.fareType = JsonHelper.optString("fareType", jo);
        this.flags = jo.optInt("flags");
        this.id = JsonHelper.optString("id", jo);
        this.isBack = jo.optBoolean("isBack");
        this.mail = JsonHelper.optString("mail", jo);
        r0.Checks.checkNonnegative(4, "initialCapacity");
        Object[] passengerItems = new Object[4];
        JSONArray passengers_jo = JsonHelper.optArray("passengers", jo);
        int passengerCount = 0;
        for (int i = 0; i < passengers_jo.length(); i++) {
            EswsBasketTicketsPassengersInfo items = new EswsBasketTicketsPassengersInfo(passengers_jo.getJSONObject(i));
            // grow the backing array when it is full
            if (passengerItems.length < passengerCount + 1) {
                passengerItems = Arrays.copyOf(passengerItems, t5.b.c(passengerItems.length, passengerCount + 1));
            }
            passengerItems[passengerCount] = items;
            passengerCount++;
        }
        this.passengers = ImmutableList.h(passengerCount, passengerItems);
        this.price = jo.optInt("price");
        // An empty refTime becomes the current time at parsing.
        String time = JsonHelper.optString("refTime", jo);
        if (!time.equals("")) {
            this.refTime = CrwsDateFormatter.parseDateTime(time);
        } else {
            this.refTime = new time.DateTime(System.currentTimeMillis());
        }
        this.tarInfo = JsonHelper.optString("tarInfo", jo);
        this.ticketCode = JsonHelper.optString("ticketCode", jo);
        this.warning = JsonHelper.optString("warning", jo);
        r0.Checks.checkNonnegative(4, "initialCapacity");
        Object[] attachmentItems = new Object[4];
        JSONArray attachments_jo = JsonHelper.optArray("attachments", jo);
        int attachmentCount = 0;
        for (int i = 0; i < attachments_jo.length(); i++) {
            EswsBasketTicketsAttachmentInfo items = new EswsBasketTicketsAttachmentInfo(attachments_jo.getJSONObject(i));
            if (attachmentItems.length < attachmentCount + 1) {
                attachmentItems = Arrays.copyOf(attachmentItems, t5.b.c(attachmentItems.length, attachmentCount + 1));
            }
            attachmentItems[attachmentCount] = items;
            attachmentCount++;
        }
        this.attachments = ImmutableList.h(attachmentCount, attachmentItems);
        this.pdfTicket = JsonHelper.optString("pdfTicket", jo);
        // older data carries boolean flags instead of a status
        if (jo.opt("status") != null) {
            // A present status is used as is. Otherwise refunded true gives 17, then
            // refundInProgress true gives 15, and neither gives 14, a valid ticket.
            this.status = jo.optInt("status");
        } else if (jo.optBoolean("refunded")) {
            this.status = 17;
        } else if (jo.optBoolean("refundInProgress")) {
            this.status = 15;
        } else {
            this.status = 14;
        }
        r0.Checks.checkNonnegative(4, "initialCapacity");
        Object[] priceItems = new Object[4];
        JSONArray prices_jo = JsonHelper.optArray("prices", jo);
        int priceCount = 0;
        for (int i = 0; i < prices_jo.length(); i++) {
            EswsBasketOffersPricesInfo item = new EswsBasketOffersPricesInfo(prices_jo.getJSONObject(i));
            if (priceItems.length < priceCount + 1) {
                priceItems = Arrays.copyOf(priceItems, t5.b.c(priceItems.length, priceCount + 1));
            }
            priceItems[priceCount] = item;
            priceCount++;
        }
        this.prices = ImmutableList.h(priceCount, priceItems);
        // idsInfo and refundInfo are always built here, from nested objects that may be missing,
        // so tickets read from JSON never hold null in these fields.
        this.idsInfo = new EswsIdsInfo(JsonHelper.optObject("idsInfo", jo));
        this.provider = JsonHelper.optString("provider", jo);
        this.refundInfo = new EswsTicketRefundInfo(JsonHelper.optObject("refundInfo", jo));
        this.sFrom = JsonHelper.optString("sFrom", jo);
        this.sTo = JsonHelper.optString("sTo", jo);
        this.checkInDisabled = jo.optBoolean("checkInDisabled");
        this.validFrom = CrwsDateFormatter.parseOptDateTime(JsonHelper.optString("validFrom", jo));
        this.validTo = CrwsDateFormatter.parseOptDateTime(JsonHelper.optString("validTo", jo));
        this.checkInFrom = CrwsDateFormatter.parseOptDateTime(JsonHelper.optString("checkInFrom", jo));
        this.checkInTo = CrwsDateFormatter.parseOptDateTime(JsonHelper.optString("checkInTo", jo));
        this.extendedCheckInTo = CrwsDateFormatter.parseOptDateTime(JsonHelper.optString("extendedCheckInTo", jo));
        this.displayTo = CrwsDateFormatter.parseOptDateTime(JsonHelper.optString("displayTo", jo));
        // short fare types are taken from the price entries
        r0.Checks.checkNonnegative(4, "initialCapacity");
        Object[] fareTypeItems = new Object[4];
        int fareTypeCount = 0;
        // Runs over the same prices array and adds "" for an entry that is not an object or lacks
        // the key, so position i here belongs to price i. Example: prices [{"fareTypeShort":"A"},
        // {}] give ["A", ""].
        for (int i = 0; i < prices_jo.length(); i++) {
            JSONObject price_jo = prices_jo.optJSONObject(i);
            String fareTypeShort = "";
            if (price_jo != null) {
                fareTypeShort = JsonHelper.optString("fareTypeShort", price_jo);
            }
            if (fareTypeItems.length < fareTypeCount + 1) {
                fareTypeItems = Arrays.copyOf(fareTypeItems, t5.b.c(fareTypeItems.length, fareTypeCount + 1));
            }
            fareTypeItems[fareTypeCount] = fareTypeShort;
            fareTypeCount++;
        }
        this.fareTypesShort = ImmutableList.h(fareTypeCount, fareTypeItems);
    }

    public static final ParcelCreator CREATOR = new ParcelCreatorFactory(15);

    /**
     * Writes the current full layout; the ParcelReader constructor also reads older layouts by
     * version. The optional times and refundInfo use writeOpt, so nulls survive; idsInfo is
     * written with plain write.
     */
    @Override
    public void save(@NonNull ParcelWriter out, int flags) {
        out.write(this.annulTerms);
        out.write(this.anonymous);
        out.write(this.back, flags);
        out.write(this.classTicketInfo);
        out.write(this.currency);
        out.write(this.dbId);
        out.write(this.direction);
        out.write(this.expires);
        out.write(this.fareType);
        out.write(this.flags);
        out.write(this.id);
        out.write(this.isBack);
        out.write(this.mail);
        out.write(this.passengers, flags);
        out.write(this.price);
        out.write(this.refTime);
        out.write(this.tarInfo);
        out.write(this.there, flags);
        out.write(this.ticketCode);
        out.write(this.warning);
        out.write(this.attachments, flags);
        out.write(this.pdfTicket);
        out.write(this.status);
        out.write(this.prices, flags);
        out.write(this.idsInfo, flags);
        out.write(this.provider);
        out.writeOpt(this.refundInfo, flags);
        out.write(this.sFrom);
        out.write(this.sTo);
        out.write(this.checkInDisabled);
        out.writeOpt(this.validFrom);
        out.writeOpt(this.validTo);
        out.writeOpt(this.checkInFrom);
        out.writeOpt(this.checkInTo);
        out.writeOpt(this.extendedCheckInTo);
        out.writeOpt(this.displayTo);
        out.writeStrings(this.fareTypesShort);
    }


    /**
     * Reads in save's order. A version 1 parcel holds two extra booleans, one after refTime and
     * one after warning, which are turned into a status further down.
     */
    public EswsBasketTicketsInfo(@NonNull ParcelReader in) {
        this.annulTerms = in.readString();
        this.anonymous = in.readBoolean();
        this.back = (EswsBasketTicketsThereAndBackInfo) in.readObject(EswsBasketTicketsThereAndBackInfo.CREATOR);
        this.classTicketInfo = in.readString();
        this.currency = in.readInt();
        this.dbId = in.readInt();
        this.direction = in.readInt();
        this.expires = in.readInt();
        this.fareType = in.readString();
        this.flags = in.readInt();
        this.id = in.readString();
        this.isBack = in.readBoolean();
        this.mail = in.readString();
        this.passengers = in.readImmutableList(EswsBasketTicketsPassengersInfo.CREATOR);
        this.price = in.readInt();
        this.refTime = in.readDateTime();
        boolean iviVydejTarCislem = false;
        boolean tarifniJtk = false;
        // the first version stored two extra booleans used to derive the status
        if (in.getClassVersion(EswsBasketTicketsInfo.class.getName()) <= LEGACY_VERSION_1) {
            iviVydejTarCislem = in.readBoolean();
            this.tarInfo = in.readString();
            this.there = (EswsBasketTicketsThereAndBackInfo) in.readObject(EswsBasketTicketsThereAndBackInfo.CREATOR);
            this.ticketCode = in.readString();
            this.warning = in.readString();
            tarifniJtk = in.readBoolean();
        } else {
            this.tarInfo = in.readString();
            this.there = (EswsBasketTicketsThereAndBackInfo) in.readObject(EswsBasketTicketsThereAndBackInfo.CREATOR);
            this.ticketCode = in.readString();
            this.warning = in.readString();
        }
        this.attachments = in.readImmutableList(EswsBasketTicketsAttachmentInfo.CREATOR);
        this.pdfTicket = in.readString();
        // Version 1 status: the first extra boolean gives 17, otherwise the second gives 15,
        // otherwise 14.
        if (in.getClassVersion(EswsBasketTicketsInfo.class.getName()) <= LEGACY_VERSION_1) {
            if (iviVydejTarCislem) {
                this.status = 17;
            } else if (tarifniJtk) {
                this.status = 15;
            } else {
                this.status = 14;
            }
        } else {
            this.status = in.readInt();
        }
        // Each later block follows the same rule: a parcel of that version or older lacks the
        // fields, which get null or empty defaults; version 6 or older lacks everything from sFrom
        // on.
        if (in.getClassVersion(EswsBasketTicketsInfo.class.getName()) <= LEGACY_VERSION_2) {
            this.prices = (ImmutableList) ImmutableList.e;
        } else {
            this.prices = in.readImmutableList(EswsBasketOffersPricesInfo.CREATOR);
        }
        if (in.getClassVersion(EswsBasketTicketsInfo.class.getName()) <= LEGACY_VERSION_3) {
            this.idsInfo = null;
        } else {
            this.idsInfo = (EswsIdsInfo) in.readObject(EswsIdsInfo.CREATOR);
        }
        if (in.getClassVersion(EswsBasketTicketsInfo.class.getName()) <= LEGACY_VERSION_4) {
            this.provider = null;
        } else {
            this.provider = in.readString();
        }
        if (in.getClassVersion(EswsBasketTicketsInfo.class.getName()) <= LEGACY_VERSION_5) {
            this.refundInfo = null;
        } else {
            this.refundInfo = (EswsTicketRefundInfo) in.readOptObject(EswsTicketRefundInfo.CREATOR);
        }
        if (in.getClassVersion(EswsBasketTicketsInfo.class.getName()) <= LEGACY_VERSION_6) {
            this.sFrom = "";
            this.sTo = "";
            this.checkInDisabled = false;
            this.validFrom = null;
            this.validTo = null;
            this.checkInFrom = null;
            this.checkInTo = null;
            this.extendedCheckInTo = null;
            this.displayTo = null;
            this.fareTypesShort = (ImmutableList) ImmutableList.e;
        } else {
            this.sFrom = in.readString();
            this.sTo = in.readString();
            this.checkInDisabled = in.readBoolean();
            this.validFrom = in.readOptDateTime();
            this.validTo = in.readOptDateTime();
            this.checkInFrom = in.readOptDateTime();
            this.checkInTo = in.readOptDateTime();
            this.extendedCheckInTo = in.readOptDateTime();
            this.displayTo = in.readOptDateTime();
            this.fareTypesShort = in.readStrings();
        }
    }

    /**
     * Delegates with empty from and to names, check-in allowed, no validity or check-in times and
     * ImmutableList.e for the short fare types.
     */
    public EswsBasketTicketsInfo(@NonNull String annulTerms, boolean anonymous, @NonNull EswsBasketTicketsThereAndBackInfo back,
            @NonNull String classTicketInfo, int currency, int dbId, int direction,
            int expires, @NonNull String fareType, int flags, @NonNull String id, boolean isBack,
            @NonNull String mail, @NonNull ImmutableList<EswsBasketTicketsPassengersInfo> passengers, int price,
            @NonNull time.DateTime refTime, @NonNull String tarInfo, @NonNull EswsBasketTicketsThereAndBackInfo there, @NonNull String ticketCode,
            @NonNull String warning, @NonNull ImmutableList<EswsBasketTicketsAttachmentInfo> attachments, @NonNull String pdfTicket, int status,
            @NonNull ImmutableList<EswsBasketOffersPricesInfo> prices, @Nullable EswsIdsInfo idsInfo, @Nullable String provider,
            @Nullable EswsTicketRefundInfo refundInfo
    ) {
        this(annulTerms, anonymous, back, classTicketInfo, currency, dbId, direction, expires, fareType, flags, id,
                isBack, mail, passengers, price, refTime, tarInfo, there, ticketCode, warning, attachments, pdfTicket,
                status, prices, idsInfo, provider, refundInfo, "", "", false, null, null, null, null, null, null,
                (ImmutableList) ImmutableList.e);
    }

    /**
     * A null fareTypesShort is replaced by ImmutableList.e, so the field is never null; all other
     * arguments are stored as given.
     */
    public EswsBasketTicketsInfo(@NonNull String annulTerms, boolean anonymous, @NonNull EswsBasketTicketsThereAndBackInfo back,
            @NonNull String classTicketInfo, int currency, int dbId, int direction,
            int expires, @NonNull String fareType, int flags, @NonNull String id, boolean isBack,
            @NonNull String mail, @NonNull ImmutableList<EswsBasketTicketsPassengersInfo> passengers, int price,
            @NonNull time.DateTime refTime, @NonNull String tarInfo, @NonNull EswsBasketTicketsThereAndBackInfo there, @NonNull String ticketCode,
            @NonNull String warning, @NonNull ImmutableList<EswsBasketTicketsAttachmentInfo> attachments, @NonNull String pdfTicket, int status,
            @NonNull ImmutableList<EswsBasketOffersPricesInfo> prices, @Nullable EswsIdsInfo idsInfo, @Nullable String provider,
            @Nullable EswsTicketRefundInfo refundInfo, @NonNull String sFrom, @NonNull String sTo,
            boolean checkInDisabled, @Nullable time.DateTime validFrom, @Nullable time.DateTime validTo, @Nullable time.DateTime checkInFrom, @Nullable time.DateTime checkInTo, @Nullable time.DateTime extendedCheckInTo, @Nullable time.DateTime displayTo,
            @Nullable ImmutableList<String> fareTypesShort
    ) {
        this.annulTerms = annulTerms;
        this.anonymous = anonymous;
        this.back = back;
        this.classTicketInfo = classTicketInfo;
        this.currency = currency;
        this.dbId = dbId;
        this.direction = direction;
        this.expires = expires;
        this.fareType = fareType;
        this.flags = flags;
        this.id = id;
        this.isBack = isBack;
        this.mail = mail;
        this.passengers = passengers;
        this.price = price;
        this.refTime = refTime;
        this.tarInfo = tarInfo;
        this.there = there;
        this.ticketCode = ticketCode;
        this.warning = warning;
        this.attachments = attachments;
        this.pdfTicket = pdfTicket;
        this.status = status;
        this.prices = prices;
        this.idsInfo = idsInfo;
        this.provider = provider;
        this.refundInfo = refundInfo;
        this.sFrom = sFrom;
        this.sTo = sTo;
        this.checkInDisabled = checkInDisabled;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.checkInFrom = checkInFrom;
        this.checkInTo = checkInTo;
        this.extendedCheckInTo = extendedCheckInTo;
        this.displayTo = displayTo;
        this.fareTypesShort = fareTypesShort != null ? fareTypesShort : (ImmutableList) ImmutableList.e;
    }

    /**
     * refTime is formatted with DATE_TIME_FORMATTER and the optional times with formatOptDateTime;
     * idsInfo and refundInfo are written only when non-null. fareTypesShort is not written, as the
     * JSON constructor builds it from fareTypeShort inside the price entries.
     */
    @NonNull
    public JSONObject createJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("annulTerms", this.annulTerms);
        jo.put("anonymous", this.anonymous);
        jo.put("back", this.back.createJSON());
        jo.put("class", this.classTicketInfo);
        jo.put("currency", this.currency);
        jo.put("dbId", this.dbId);
        jo.put("direction", this.direction);
        jo.put("expires", this.expires);
        jo.put("fareType", this.fareType);
        jo.put("flags", this.flags);
        jo.put("id", this.id);
        jo.put("isBack", this.isBack);
        jo.put("mail", this.mail);
        JSONArray passengers_jo = new JSONArray();
        for (EswsBasketTicketsPassengersInfo item : this.passengers) {
            passengers_jo.put(item.createJSON());
        }
        jo.put("passengers", passengers_jo);
        jo.put("price", this.price);
        jo.put("refTime", CrwsDateFormatter.DATE_TIME_FORMATTER.c(this.refTime));
        jo.put("tarInfo", this.tarInfo);
        jo.put("there", this.there.createJSON());
        jo.put("ticketCode", this.ticketCode);
        jo.put("warning", this.warning);
        JSONArray attachments_jo = new JSONArray();
        for (EswsBasketTicketsAttachmentInfo item : this.attachments) {
            attachments_jo.put(item.createJSON());
        }
        jo.put("attachments", attachments_jo);
        jo.put("pdfTicket", this.pdfTicket);
        jo.put("status", this.status);
        JSONArray prices_jo = new JSONArray();
        for (EswsBasketOffersPricesInfo item : this.prices) {
            prices_jo.put(item.createJSON());
        }
        jo.put("prices", prices_jo);
        if (this.idsInfo != null) {
            jo.put("idsInfo", this.idsInfo.createJSON());
        }
        jo.put("provider", this.provider);
        if (this.refundInfo != null) {
            jo.put("refundInfo", this.refundInfo.createJSON());
        }
        jo.put("sFrom", this.sFrom);
        jo.put("sTo", this.sTo);
        jo.put("checkInDisabled", this.checkInDisabled);
        jo.put("validFrom", CrwsDateFormatter.formatOptDateTime(this.validFrom));
        jo.put("validTo", CrwsDateFormatter.formatOptDateTime(this.validTo));
        jo.put("checkInFrom", CrwsDateFormatter.formatOptDateTime(this.checkInFrom));
        jo.put("checkInTo", CrwsDateFormatter.formatOptDateTime(this.checkInTo));
        jo.put("extendedCheckInTo", CrwsDateFormatter.formatOptDateTime(this.extendedCheckInTo));
        jo.put("displayTo", CrwsDateFormatter.formatOptDateTime(this.displayTo));
        return jo;
    }

    @NonNull
    public String getAnnulTerms() {
        return this.annulTerms;
    }

    @NonNull
    public ImmutableList<EswsBasketTicketsAttachmentInfo> getAttachments() {
        return this.attachments;
    }

    @NonNull
    public EswsBasketTicketsThereAndBackInfo getBack() {
        return this.back;
    }

    @Nullable
    public time.DateTime getCheckInFrom() {
        return this.checkInFrom;
    }

    @Nullable
    public time.DateTime getCheckInTo() {
        return this.checkInTo;
    }

    /**
     * Derived from the price entries, not from the classTicketInfo field: the distinct class
     * strings joined with ", ". Classes "2", "2", "1" give "1, 2" or "2, 1", as the order follows
     * HashSet iteration; no prices give "". A null class is appended as "null".
     */
    @NonNull
    public String getClassTicketInfo() {
        HashSet<String> classSet = new HashSet<>();
        for (EswsBasketOffersPricesInfo price : this.prices) {
            classSet.add(price.getClassPrices());
        }
        StringBuilder sb = new StringBuilder();
        for (String value : classSet) {
            if (sb.length() == 0) {
                sb.append(value);
            } else {
                sb.append(", ");
                sb.append(value);
            }
        }
        return sb.toString();
    }

    public int getCurrency() {
        return this.currency;
    }

    public int getDbId() {
        return this.dbId;
    }

    public int getDirection() {
        return this.direction;
    }

    @Nullable
    public time.DateTime getDisplayTo() {
        return this.displayTo;
    }

    public int getExpires() {
        return this.expires;
    }

    @Nullable
    public time.DateTime getExtendedCheckInTo() {
        return this.extendedCheckInTo;
    }

    @NonNull
    public String getFareType() {
        return this.fareType;
    }

    /**
     * Index by price position; an index outside the list gives "" instead of throwing.
     */
    @NonNull
    public String getFareTypeShort(int index) {
        if (index < 0 || index >= this.fareTypesShort.size()) {
            return "";
        }
        return this.fareTypesShort.get(index);
    }

    public int getFlags() {
        return this.flags;
    }

    @NonNull
    public String getId() {
        return this.id;
    }

    @Nullable
    public EswsIdsInfo getIdsInfo() {
        return this.idsInfo;
    }

    @NonNull
    public String getMail() {
        return this.mail;
    }

    @NonNull
    public ImmutableList<EswsBasketTicketsPassengersInfo> getPassengers() {
        return this.passengers;
    }

    @NonNull
    public String getPdfTicket() {
        return this.pdfTicket;
    }

    public int getPrice() {
        return this.price;
    }

    @NonNull
    public ImmutableList<EswsBasketOffersPricesInfo> getPrices() {
        return this.prices;
    }

    @Nullable
    public String getProvider() {
        return this.provider;
    }

    @NonNull
    public time.DateTime getRefTime() {
        return this.refTime;
    }

    @Nullable
    public EswsTicketRefundInfo getRefundInfo() {
        return this.refundInfo;
    }

    @NonNull
    public String getSFrom() {
        return this.sFrom;
    }

    @NonNull
    public String getSTo() {
        return this.sTo;
    }

    public int getStatus() {
        return this.status;
    }

    @NonNull
    public String getTarInfo() {
        return this.tarInfo;
    }

    @NonNull
    public EswsBasketTicketsThereAndBackInfo getThere() {
        return this.there;
    }

    @NonNull
    public String getTicketCode() {
        return this.ticketCode;
    }

    @Nullable
    public time.DateTime getValidFrom() {
        return this.validFrom;
    }

    @Nullable
    public time.DateTime getValidTo() {
        return this.validTo;
    }

    @NonNull
    public String getWarning() {
        return this.warning;
    }

    /**
     * True only for a present, non-empty idsInfo; the activation predicates below apply the same
     * test before reading it.
     */
    public boolean hasIdsInfo() {
        return this.getIdsInfo() != null && !this.getIdsInfo().isEmpty();
    }

    public boolean hasRefundStatus() {
        return this.isRefunded() || this.isRefundInProgress() || this.isRefundInProcess() || this.isRefundDeclined();
    }

    /**
     * Activation status 1 means the ticket can be activated; isActivated checks for 0.
     */
    public boolean canBeActivated() {
        return getIdsInfo() != null && !getIdsInfo().isEmpty() &&
                getIdsInfo().getActivationStatus() == 1;
    }

    public boolean isActivated() {
        return getIdsInfo() != null && !getIdsInfo().isEmpty() &&
                getIdsInfo().getActivationStatus() == 0;
    }

    /**
     * False unless the return direction has a connection with trains and the ticket lists trains.
     * Each ticket train's connIndex must be a valid position in the connection's train list, or
     * the answer is false. For each, the current time from Clock must pass its f test against the
     * train's getDateTime1; only when every train passes is the result true.
     */
    public boolean isAllConnectionBackStarted() {
        EswsBasketTicketsThereAndBackInfo back = this.getBack();
        if (back != null
                && back.getConn() != null && back.getConn().getTrains() != null && !back.getConn().getTrains().isEmpty()
                && back.getTrains() != null && !back.getTrains().isEmpty()) {
            ub.c comparator = Clock.INSTANCE.now();
            for (int i = 0; i < back.getTrains().size(); i++) {
                int connIdx = back.getTrains().get(i).getConnIndex();
                if (connIdx < 0 || connIdx >= back.getConn().getTrains().size()) {
                    return false;
                } else {
                    CrwsConnectionTrainInfo connTrain = back.getConn().getTrains().get(connIdx);
                    if (!comparator.f(connTrain.getDateTime1())) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * The rule of isAllConnectionBackStarted applied to the outbound direction.
     */
    public boolean isAllConnectionThereStarted() {
        EswsBasketTicketsThereAndBackInfo there = this.getThere();
        if (there != null
                && there.getConn() != null && there.getConn().getTrains() != null && !there.getConn().getTrains().isEmpty()
                && there.getTrains() != null && !there.getTrains().isEmpty()) {
            ub.c comparator = Clock.INSTANCE.now();
            for (int i = 0; i < there.getTrains().size(); i++) {
                int connIdx = there.getTrains().get(i).getConnIndex();
                if (connIdx < 0 || connIdx >= there.getConn().getTrains().size()) {
                    return false;
                } else {
                    CrwsConnectionTrainInfo connTrain = there.getConn().getTrains().get(connIdx);
                    if (!comparator.f(connTrain.getDateTime1())) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean isAnonymous() {
        return this.anonymous;
    }

    /**
     * Activation type 0 is automatic; isManualActivation checks for 1.
     */
    public boolean isAutomaticActivation() {
        return getIdsInfo() != null && !getIdsInfo().isEmpty() &&
                getIdsInfo().getActivationType() == 0;
    }

    public boolean isBack() {
        return this.isBack;
    }

    /**
     * Needs a non-empty idsInfo, then applies the current time's i test to idsInfo's validFrom.
     */
    public boolean isBeforeDeparture() {
        return getIdsInfo() != null && !getIdsInfo().isEmpty() &&
                Clock.INSTANCE.now().i(getIdsInfo().getValidFrom());
    }

    /**
     * Direction 3 is a ticket for both ways.
     */
    public boolean isBothDirectionTicket() {
        return this.getDirection() == 3;
    }

    public boolean isCheckInDisabled() {
        return this.checkInDisabled;
    }

    /**
     * Direction 3 picks the outbound or return info by the argument; every other direction uses
     * the outbound info. False when that connection has no trains; otherwise the current time must
     * pass its f test against getDateTime2 of the connection's last train.
     */
    public boolean isConnectionFinished(boolean thereConnection
    ) {
        EswsBasketTicketsThereAndBackInfo connInfo;
        if (this.getDirection() == 3) {
            connInfo = thereConnection ? this.getThere() : this.getBack();
        } else if (this.getDirection() == 0) {
            connInfo = this.getThere();
        } else if (this.getDirection() == 1) {
            connInfo = this.getThere();
        } else if (this.getDirection() == 2) {
            connInfo = this.getThere();
        } else {
            connInfo = this.getThere();
        }

        if (connInfo.getConn() == null || connInfo.getConn().getTrains() == null
                || connInfo.getConn().getTrains().isEmpty()) {
            return false;
        }

        ub.c comparator = Clock.INSTANCE.now();
        CrwsConnectionTrainInfo connTrain = connInfo.getConn().getTrains().get(connInfo.getConn().getTrains().size() - 1);
        if (!comparator.f(connTrain.getDateTime2())) {
            return false;
        }

        return true;
    }

    /**
     * Whether the trip has begun so far that nothing of it is left ahead: for a ticket both ways
     * its return connection, otherwise its outbound connection.
     */
    public boolean isConnectionStarted() {
        return isBothDirectionTicket() ? isAllConnectionBackStarted() : isAllConnectionThereStarted();
    }

    /**
     * The IDS predicates each look only at the first attachment: type 4 here, 5 for isIdsJmk, 6
     * for isIdsOk, 7 for isIdeska, 8 for isIdzk and 9 for isIdpk, each also needing non-empty
     * encoded content. A matching attachment that is not first does not count.
     */
    public boolean isDuk() {
        return !this.getAttachments().isEmpty() &&
                this.getAttachments().get(0).getType() == 4 &&
                !this.getAttachments().get(0).getContent().isEmpty();
    }

    public boolean isIdeska() {
        return !this.getAttachments().isEmpty() &&
                this.getAttachments().get(0).getType() == 7 &&
                !this.getAttachments().get(0).getContent().isEmpty();
    }

    public boolean isIdpk() {
        return !this.getAttachments().isEmpty() &&
                this.getAttachments().get(0).getType() == 9 &&
                !this.getAttachments().get(0).getContent().isEmpty();
    }

    /**
     * True for a first attachment of type 4 to 9 with content.
     */
    public boolean isIds() {
        return this.isDuk() || isIdsJmk() || isIdsOk() || isIdeska() || isIdzk() || isIdpk();
    }

    public boolean isIdsJmk() {
        return !this.getAttachments().isEmpty() &&
                this.getAttachments().get(0).getType() == 5 &&
                !this.getAttachments().get(0).getContent().isEmpty();
    }

    public boolean isIdsOk() {
        return !this.getAttachments().isEmpty() &&
                this.getAttachments().get(0).getType() == 6 &&
                !this.getAttachments().get(0).getContent().isEmpty();
    }

    public boolean isIdzk() {
        return !this.getAttachments().isEmpty() &&
                this.getAttachments().get(0).getType() == 8 &&
                !this.getAttachments().get(0).getContent().isEmpty();
    }

    public boolean isManualActivation() {
        return getIdsInfo() != null && !getIdsInfo().isEmpty() &&
                getIdsInfo().getActivationType() == 1;
    }

    public boolean isRefundDeclined() {
        return status == 21;
    }

    public boolean isRefundInProcess() {
        return status == 20;
    }

    public boolean isRefundInProgress() {
        return status == 15;
    }

    /**
     * 16, 17 and 18 all count as refunded; 17 is also what older data with a refunded flag
     * becomes.
     */
    public boolean isRefunded() {
        return this.status == 17 || this.status == 16 || this.status == 18;
    }

    /**
     * No ticket trains in either direction and no trains in the outbound connection; there, back
     * and the outbound connection must be non-null here.
     */
    public boolean isRegional() {
        return this.getThere().getTrains().isEmpty() &&
                this.getBack().getTrains().isEmpty() &&
                this.getThere().getConn().getTrains().isEmpty();
    }

    public boolean isValid() {
        return status == 14;
    }

    /**
     * Copies every field, replacing isBack and refTime; lists and nested objects are shared with
     * this ticket, not copied.
     */
    @NonNull
    public EswsBasketTicketsInfo cloneWithIsBackAndRefTime(boolean isBack, @NonNull time.DateTime refTime) {
        return new EswsBasketTicketsInfo(
                this.annulTerms, this.anonymous, this.back, this.classTicketInfo,
                this.currency, this.dbId, this.direction,
                this.expires, this.fareType, this.flags, this.id, isBack,
                this.mail, this.passengers, this.price, refTime,
                this.tarInfo, this.there, this.ticketCode,
                this.warning, this.attachments, this.pdfTicket, this.status, this.prices,
                this.idsInfo, this.provider, this.refundInfo, this.sFrom, this.sTo,
                this.checkInDisabled, this.validFrom, this.validTo,
                this.checkInFrom, this.checkInTo, this.extendedCheckInTo,
                this.displayTo, this.fareTypesShort);
    }

    /**
     * Copies every field with a new refTime; lists and nested objects are shared.
     */
    @NonNull
    public EswsBasketTicketsInfo cloneWithRefTime(@NonNull time.DateTime refTime) {
        return new EswsBasketTicketsInfo(
                this.annulTerms, this.anonymous, this.back, this.classTicketInfo,
                this.currency, this.dbId, this.direction,
                this.expires,  this.fareType, this.flags, this.id, this.isBack,
                this.mail, this.passengers, this.price, refTime,
                this.tarInfo, this.there, this.ticketCode,
                this.warning, this.attachments, this.pdfTicket, this.status, this.prices,
                this.idsInfo, this.provider, this.refundInfo, this.sFrom, this.sTo,
                this.checkInDisabled, this.validFrom, this.validTo, this.checkInFrom, this.checkInTo,
                this.extendedCheckInTo, this.displayTo, this.fareTypesShort
        );
    }

    /**
     * Copies every field with a new status; lists and nested objects are shared.
     */
    @NonNull
    public EswsBasketTicketsInfo cloneWithStatus(int status) {
        return new EswsBasketTicketsInfo(
                this.annulTerms, this.anonymous, this.back, this.classTicketInfo,
                this.currency, this.dbId, this.direction,
                this.expires, this.fareType, this.flags,
                this.id, this.isBack, this.mail,
                this.passengers, this.price, this.refTime, this.tarInfo,
                this.there, this.ticketCode, this.warning,
                this.attachments, this.pdfTicket, status,
                this.prices, this.idsInfo, this.provider, this.refundInfo, this.sFrom, this.sTo,
                this.checkInDisabled, this.validFrom, this.validTo, this.checkInFrom, this.checkInTo,
                this.extendedCheckInTo, this.displayTo, this.fareTypesShort
        );
    }

    /**
     * Example: ("", "old") gives "old", ("x", "old") gives "x", and (null, null) gives null.
     */
    @Nullable
    private static String nonEmptyOrOld(@Nullable String newValue, @Nullable String oldValue) {
        return (newValue == null || newValue.isEmpty()) ? oldValue : newValue;
    }

    /**
     * Combines this ticket with a copy refreshed from the service after a refund, keeping old data
     * where the refreshed copy lacks it; different ids throw IllegalArgumentException. id, isBack
     * and refTime always come from this ticket and refundInfo always from the refreshed one.
     * Strings prefer a non-empty refreshed value, lists a non-empty refreshed list and times a
     * non-null refreshed time, and check-in stays disabled if either copy disables it.
     */
    @NonNull
    public EswsBasketTicketsInfo mergeAfterRefundRefresh(@NonNull EswsBasketTicketsInfo refreshed, boolean cid_for_refund) {
        if (!id.equals(refreshed.id)) {
            throw new IllegalArgumentException("Cannot merge different tickets");
        }

        // keep the old journey when only the old one is complete
        boolean mergeThere = hasCompleteJourney(this.there) && !hasCompleteJourney(refreshed.there);
        boolean mergeBack = hasCompleteJourney(this.back) && !hasCompleteJourney(refreshed.back);

        // a requested refund without a refund status from the server marks the ticket as refunded
        int mergeStatus;
        // When cid_for_refund is set and the refreshed copy shows no refunded, in-process or
        // declined status, an old such status is kept, and otherwise 16 is used. Example: old 14
        // and refreshed 14 give 16; old 20 and refreshed 14 give 20; old 14 and refreshed 15 also
        // give 16, since 15 is not among the tested statuses. Without the flag the refreshed
        // status is used.
        if (cid_for_refund && !refreshed.isRefunded() && !refreshed.isRefundInProcess() && !refreshed.isRefundDeclined()) {
            if (this.isRefunded() || this.isRefundInProcess() || this.isRefundDeclined()) {
                mergeStatus = this.status;
            } else {
                mergeStatus = 16;
            }
        } else {
            mergeStatus = refreshed.status;
        }

        // The old direction is kept whenever either journey comes from this ticket, so it matches
        // the journeys returned; idsInfo comes from the refreshed copy only when hasIdsInfo holds
        // for it.
        return new EswsBasketTicketsInfo(
                refreshed.annulTerms,
                refreshed.anonymous,
                mergeBack || refreshed.back == null ? this.back : refreshed.back,
                refreshed.classTicketInfo,
                refreshed.currency,
                refreshed.dbId,
                mergeThere || mergeBack ? this.direction : refreshed.direction,
                refreshed.expires,
                refreshed.fareType,
                refreshed.flags,

                this.id,
                this.isBack,
                nonEmptyOrOld(refreshed.mail, this.mail),
                refreshed.passengers.isEmpty() ? this.passengers : refreshed.passengers,
                refreshed.price,
                this.refTime,

                refreshed.tarInfo,
                mergeThere || refreshed.there == null ? this.there : refreshed.there,
                nonEmptyOrOld(refreshed.ticketCode, this.ticketCode),
                refreshed.warning,
                refreshed.attachments.isEmpty() ? this.attachments : refreshed.attachments,
                nonEmptyOrOld(refreshed.pdfTicket, this.pdfTicket),

                mergeStatus,

                refreshed.prices.isEmpty() ? this.prices : refreshed.prices,
                refreshed.hasIdsInfo() ? refreshed.idsInfo : this.idsInfo,
                nonEmptyOrOld(refreshed.provider, this.provider),
                refreshed.refundInfo,

                nonEmptyOrOld(refreshed.sFrom, this.sFrom),
                nonEmptyOrOld(refreshed.sTo, this.sTo),
                this.checkInDisabled || refreshed.checkInDisabled,
                refreshed.validFrom != null ? refreshed.validFrom : this.validFrom,
                refreshed.validTo != null ? refreshed.validTo : this.validTo,
                refreshed.checkInFrom != null ? refreshed.checkInFrom : this.checkInFrom,
                refreshed.checkInTo != null ? refreshed.checkInTo : this.checkInTo,
                refreshed.extendedCheckInTo != null ? refreshed.extendedCheckInTo : this.extendedCheckInTo,
                refreshed.displayTo != null ? refreshed.displayTo : this.displayTo,
                refreshed.fareTypesShort.isEmpty() ? this.fareTypesShort : refreshed.fareTypesShort
        );
    }

    /**
     * A journey is complete when it has a connection with trains and ticket trains, and every
     * ticket train's connIndex points to a connection train with both times, train data with a
     * route, and from and to positions inside that route. Example: for a route of 5 stops, from 0
     * and to 4 pass and to 5 fails.
     */
    private static boolean hasCompleteJourney(@Nullable EswsBasketTicketsThereAndBackInfo tripInfo) {
        if (tripInfo == null ||
                tripInfo.getConn() == null ||
                tripInfo.getConn().getTrains() == null ||
                tripInfo.getConn().getTrains().isEmpty() ||
                tripInfo.getTrains() == null ||
                tripInfo.getTrains().isEmpty())
        {
            return false;
        }

        for (EswsBasketTicketsTrainsInfo ticketTripInfo : tripInfo.getTrains()) {
            if (ticketTripInfo.getConnIndex() < 0 ||
                    ticketTripInfo.getConnIndex() >= tripInfo.getConn().getTrains().size())
            {
                return false;
            }

            CrwsConnectionTrainInfo trainConnectionInfo = tripInfo.getConn().getTrains().get(ticketTripInfo.getConnIndex());

            if (trainConnectionInfo.getDateTime1() == null ||
                    trainConnectionInfo.getDateTime2() == null ||
                    trainConnectionInfo.getTrainData() == null ||
                    trainConnectionInfo.getTrainData().getRoute() == null ||
                    trainConnectionInfo.getFrom() < 0 ||
                    trainConnectionInfo.getTo() < 0 ||
                    trainConnectionInfo.getFrom() >= trainConnectionInfo.getTrainData().getRoute().size() ||
                    trainConnectionInfo.getTo() >= trainConnectionInfo.getTrainData().getRoute().size())
            {
                return false;
            }
        }

        return true;
    }
}
}
