/*
 * Request and response types for a customer preferences service, covering favorites, search
 * history, shields, passengers and stored combinations, together with the parcelable data objects
 * those requests carry. Every *Param here builds its URL path the same way: a fixed leading
 * segment, "customer", the customer id, "prefs" and an operation name. It then adds query values,
 * and the three POST requests also build a JSON body. createResult wraps the response JSON and
 * createErrorResult wraps a task error, both receiving this param. Results that carry data parse
 * it only when isValidResult() holds, and otherwise store null or -1. The data classes convert
 * three ways: from server JSON, back to JSON through createJSON, and through save paired with a
 * reader constructor that must read fields in the same order.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import android.content.Context;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import apidata.ApiDataReader;
import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;
import app.util.JsonUtils;
import app.util.TimeConstants;
import collect.ImmutableList;
import cz.welnorex.jizdnirady.common.AppComponent;
import cz.welnorex.jizdnirady.crws.CrwsEnums;
import cz.welnorex.jizdnirady.crws.CrwsPlaces;
import cz.welnorex.jizdnirady.crws.CrwsUtils;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import collect.ImmutableList;
import r5.p_2;
import registration.PlateCodes;
import time.DateTime;
import time.DateTime;
import text.TextFormatter;

/**
 * Holder of the EswsPrefs nested classes.
 */
public class EswsPrefs {

    /**
     * Request for the addFavorite operation that names an existing search item by its numeric id.
     * The id is sent as a query value, and getHttpMethod is not overridden, so the method
     * inherited from EswsBase.EswsParam applies.
     */
    @Keep
    public static class EswsAddPrefsFavoriteParam extends EswsBase.EswsParam {
        private final String customerId;
        private final int searchItemId;

        public EswsAddPrefsFavoriteParam(String customerId, int searchItemId) {
            this.customerId = customerId;
            this.searchItemId = searchItemId;
        }


        /**
         * Rebuilds the param from a parcel through the ParcelReader constructor below, which must
         * consume exactly what save wrote.
         */
        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsAddPrefsFavoriteParam readFrom(ParcelReader in) {
                return new EswsPrefs.EswsAddPrefsFavoriteParam(in);
            }

            @Override
            public EswsPrefs.EswsAddPrefsFavoriteParam[] newArray(int i) {
                return new EswsPrefs.EswsAddPrefsFavoriteParam[i];
            }
        };

        /**
         * Reads customerId, then searchItemId, the same order save writes them; swapping one side
         * without the other would misread every field after it.
         */
        public EswsAddPrefsFavoriteParam(ParcelReader in) {
            customerId = in.readString();
            searchItemId = in.readInt();
        }

        /**
         * Neither field is a nested parcelable, so the flags argument is not passed on.
         */
        @Override
        public void save(ApiDataWriter writer, int flags) {
            writer.write(customerId);
            writer.write(searchItemId);
        }

        /**
         * Success path: the response JSON and this param go to a result that adds no parsed fields
         * of its own.
         */
        @Override
        public EswsPrefs.EswsAddPrefsFavoriteResult createResult(EswsContext task, TaskInterfaces.ITask currentRequest, JSONObject success) {
            return new EswsPrefs.EswsAddPrefsFavoriteResult(this, success);
        }

        /**
         * Error path: the result carries the task error and this param, and has no response data.
         */
        @Override
        public EswsPrefs.EswsAddPrefsFavoriteResult createErrorResult(EswsContext task, TaskInterfaces.ITask currentRequest, TaskErrors.ITaskError error) {
            return new EswsPrefs.EswsAddPrefsFavoriteResult(this, error);
        }

        /**
         * Segments are appended in URL order; the operation name is the last segment, so this
         * request and EswsAddPrefsFavoriteWithPutParam produce the same path.
         */
        @Override
        public void addPathSegments(EswsContext task,
                                       TaskInterfaces.ITask currentRequest, List<String> segments) {
            segments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            segments.add("customer");
            segments.add(customerId);
            segments.add("prefs");
            segments.add("addFavorite");
        }

        /**
         * Example: a searchItemId of 42 becomes the map entry searchItemId -> "42".
         */
        @Override
        public void addQueryParams(EswsContext task, TaskInterfaces.ITask taskRequest, Map<String, String> params) {
            params.put("searchItemId", String.valueOf(searchItemId));
        }

        public String getCustomerId() {
            return customerId;
        }

        public int getSearchItemId() {
            return searchItemId;
        }
    }

    /**
     * Result of addFavorite by id. It adds no fields, so validity, error and parcel state all come
     * from EswsBase.EswsResult.
     */
    @Keep
    public static class EswsAddPrefsFavoriteResult extends EswsBase.EswsResult<EswsPrefs.EswsAddPrefsFavoriteParam> {
        public EswsAddPrefsFavoriteResult(EswsPrefs.EswsAddPrefsFavoriteParam param, JSONObject data) {
            super(param, data);
        }

        public EswsAddPrefsFavoriteResult(EswsPrefs.EswsAddPrefsFavoriteParam param, TaskErrors.ITaskError error) {
            super(param, error);
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsAddPrefsFavoriteResult readFrom(ParcelReader in) {
                return new EswsPrefs.EswsAddPrefsFavoriteResult(in);
            }

            @Override
            public EswsPrefs.EswsAddPrefsFavoriteResult[] newArray(int i) {
                return new EswsPrefs.EswsAddPrefsFavoriteResult[i];
            }
        };

        /**
         * Restores only the base-class state, which is all that save writes.
         */
        public EswsAddPrefsFavoriteResult(ParcelReader in) {
            super(in);
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            super.save(writer, flags);
        }
    }

    /**
     * Variant of addFavorite that sends the whole search item as JSON in a POST body instead of an
     * id in the query. Its path segments are identical to those of EswsAddPrefsFavoriteParam.
     */
    @Keep
    public static class EswsAddPrefsFavoriteWithPutParam extends EswsBase.EswsParam {
        private final String customerId;
        private final EswsPrefs.EswsPrefsSearchItemInfo searchItemInfo;

        public EswsAddPrefsFavoriteWithPutParam(String customerId, EswsPrefs.EswsPrefsSearchItemInfo searchItemInfo) {
            this.customerId = customerId;
            this.searchItemInfo = searchItemInfo;
        }



        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsAddPrefsFavoriteWithPutParam readFrom(ParcelReader in) {
                return new EswsPrefs.EswsAddPrefsFavoriteWithPutParam(in);
            }

            @Override
            public EswsPrefs.EswsAddPrefsFavoriteWithPutParam[] newArray(int i) {
                return new EswsPrefs.EswsAddPrefsFavoriteWithPutParam[i];
            }
        };

        /**
         * The search item is read as a nested object through its own CREATOR, after the customer
         * id, matching the order in save.
         */
        public EswsAddPrefsFavoriteWithPutParam(ParcelReader in) {
            customerId = in.readString();
            searchItemInfo = (EswsPrefs.EswsPrefsSearchItemInfo) in.readObject(EswsPrefs.EswsPrefsSearchItemInfo.CREATOR);
        }

        /**
         * Writes customerId, then the search item as a nested parcelable with the same flags; the
         * parcel constructor reads them in this order.
         */
        @Override
        public void save(ApiDataWriter writer, int flags) {
            writer.write(customerId);
            writer.write(searchItemInfo, flags);
        }

        /**
         * The result reads an int from the response's "data" key when the response is valid.
         */
        @Override
        public EswsPrefs.EswsAddPrefsFavoriteWithPutResult createResult(EswsContext task, TaskInterfaces.ITask currentRequest, JSONObject success) {
            return new EswsPrefs.EswsAddPrefsFavoriteWithPutResult(this, success);
        }

        @Override
        public EswsPrefs.EswsAddPrefsFavoriteWithPutResult createErrorResult(EswsContext task, TaskInterfaces.ITask currentRequest, TaskErrors.ITaskError error) {
            // Errors get guid -1, the same value the JSON constructor of the result uses for an
            // invalid response, so callers can test one sentinel.
            return new EswsPrefs.EswsAddPrefsFavoriteWithPutResult(this, error, -1);
        }

        @Override
        public void addPathSegments(EswsContext task,
                                       TaskInterfaces.ITask currentRequest, List<String> segments) {
            segments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            segments.add("customer");
            segments.add(customerId);
            segments.add("prefs");
            segments.add("addFavorite");
        }

        /**
         * Left empty because the search item travels in the POST body.
         */
        @Override
        public void addQueryParams(EswsContext task, TaskInterfaces.ITask taskRequest, Map<String, String> params) {

        }

        public String getCustomerId() {
            return customerId;
        }

        /**
         * Of the requests in this file, only this one, EswsPutPrefsPassengersParam and
         * EswsPutPrefsSearchItemParam override the method to return POST.
         */
        @Override
        public String getHttpMethod() {
            return "POST";
        }

        /**
         * Body shape is {"searchItem": {...}}; the item's createJSON needs the TaskContext because
         * place names inside it are turned into localized text.
         */
        @Override
        public JSONObject getPostContent(TaskContext tc, TaskInterfaces.ITask currentRequest) throws JSONException {
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("searchItem", this.searchItemInfo.createJSON(tc));
            return paramsObject;
        }
    }

    /**
     * Result of the POST addFavorite call. guid holds the int the server returns under "data", or
     * -1 for an invalid response or an error result.
     */
    @Keep
    public static class EswsAddPrefsFavoriteWithPutResult extends EswsBase.EswsResult<EswsPrefs.EswsAddPrefsFavoriteWithPutParam> {
        private final int guid;

        public EswsAddPrefsFavoriteWithPutResult(EswsPrefs.EswsAddPrefsFavoriteWithPutParam param, JSONObject data) {
            super(param, data);
            // optInt yields 0 when "data" is missing or not convertible to a number, so a valid
            // result can hold 0 while invalid ones hold -1.
            if (isValidResult()) {
                this.guid = data.optInt("data");
            } else {
                this.guid = -1;
            }
        }

        /**
         * guid is taken from the caller; createErrorResult in the param passes -1.
         */
        public EswsAddPrefsFavoriteWithPutResult(EswsPrefs.EswsAddPrefsFavoriteWithPutParam param, TaskErrors.ITaskError error, int guid) {
            super(param, error);
            this.guid = guid;
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsAddPrefsFavoriteWithPutResult readFrom(ParcelReader in) {
                return new EswsPrefs.EswsAddPrefsFavoriteWithPutResult(in);
            }

            @Override
            public EswsPrefs.EswsAddPrefsFavoriteWithPutResult[] newArray(int i) {
                return new EswsPrefs.EswsAddPrefsFavoriteWithPutResult[i];
            }
        };

        /**
         * isValidResult works here because super(in) has already restored the base state; guid is
         * present in the parcel only for valid results, exactly as save writes it.
         */
        public EswsAddPrefsFavoriteWithPutResult(ParcelReader in) {
            super(in);
            if (isValidResult()) {
                this.guid = in.readInt();
            } else {
                this.guid = -1;
            }
        }

        /**
         * The guid is written only for valid results, so the same isValidResult check must gate
         * both this write and the read in the parcel constructor.
         */
        @Override
        public void save(ApiDataWriter writer, int flags) {
            super.save(writer, flags);
            if (isValidResult()) {
                writer.write(guid);
            }
        }

        public int getGuid() {
            return guid;
        }
    }

    /**
     * Request for the deleteFavorite operation. It has the same path shape as addFavorite, differs
     * only in the last segment, and identifies the favorite by its searchItemId query value.
     */
    @Keep
    public static class EswsDeletePrefsFavoriteParam extends EswsBase.EswsParam {
        private final String customerId;
        private final int searchItemId;

        public EswsDeletePrefsFavoriteParam(String customerId, int searchItemId) {
            this.customerId = customerId;
            this.searchItemId = searchItemId;
        }


        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsDeletePrefsFavoriteParam readFrom(ParcelReader in) {
                return new EswsPrefs.EswsDeletePrefsFavoriteParam(in);
            }

            @Override
            public EswsPrefs.EswsDeletePrefsFavoriteParam[] newArray(int i) {
                return new EswsPrefs.EswsDeletePrefsFavoriteParam[i];
            }
        };

        /**
         * Reads customerId and then searchItemId, the same order as save.
         */
        public EswsDeletePrefsFavoriteParam(ParcelReader in) {
            customerId = in.readString();
            searchItemId = in.readInt();
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            writer.write(customerId);
            writer.write(searchItemId);
        }

        /**
         * The delete result carries no parsed data; success or failure is read from the base
         * result.
         */
        @Override
        public EswsPrefs.EswsDeletePrefsFavoriteResult createResult(EswsContext task, TaskInterfaces.ITask currentRequest, JSONObject success) {
            return new EswsPrefs.EswsDeletePrefsFavoriteResult(this, success);
        }

        @Override
        public EswsPrefs.EswsDeletePrefsFavoriteResult createErrorResult(EswsContext task, TaskInterfaces.ITask currentRequest, TaskErrors.ITaskError error) {
            return new EswsPrefs.EswsDeletePrefsFavoriteResult(this, error);
        }

        /**
         * Only the last segment differs from the add requests.
         */
        @Override
        public void addPathSegments(EswsContext task,
                                       TaskInterfaces.ITask currentRequest, List<String> segments) {
            segments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            segments.add("customer");
            segments.add(customerId);
            segments.add("prefs");
            segments.add("deleteFavorite");
        }

        @Override
        public void addQueryParams(EswsContext task, TaskInterfaces.ITask taskRequest, Map<String, String> params) {
            params.put("searchItemId", String.valueOf(searchItemId));
        }

        public String getCustomerId() {
            return customerId;
        }

        public int getSearchItemId() {
            return searchItemId;
        }
    }

    /**
     * Result of deleteFavorite. It adds no fields, so it parcels only the base-class state.
     */
    @Keep
    public static class EswsDeletePrefsFavoriteResult extends EswsBase.EswsResult<EswsPrefs.EswsDeletePrefsFavoriteParam> {


        public EswsDeletePrefsFavoriteResult(EswsPrefs.EswsDeletePrefsFavoriteParam param, JSONObject data) {
            super(param, data);
        }

        public EswsDeletePrefsFavoriteResult(EswsPrefs.EswsDeletePrefsFavoriteParam param, TaskErrors.ITaskError error) {
            super(param, error);
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsDeletePrefsFavoriteResult readFrom(ParcelReader in) {
                return new EswsPrefs.EswsDeletePrefsFavoriteResult(in);
            }

            @Override
            public EswsPrefs.EswsDeletePrefsFavoriteResult[] newArray(int i) {
                return new EswsPrefs.EswsDeletePrefsFavoriteResult[i];
            }
        };

        public EswsDeletePrefsFavoriteResult(ParcelReader in) {
            super(in);
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            super.save(writer, flags);
        }
    }

    /**
     * Request for the prefs delete operation. The int prefsToDelete is not interpreted here; it is
     * sent as a decimal string.
     */
    @Keep
    public static class EswsDeletePrefsParam extends EswsBase.EswsParam {
        private final String customerId;
        private final int prefsToDelete;

        public EswsDeletePrefsParam(String customerId, int prefsToDelete) {
            this.customerId = customerId;
            this.prefsToDelete = prefsToDelete;
        }


        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsDeletePrefsParam readFrom(ParcelReader in) {
                return new EswsPrefs.EswsDeletePrefsParam(in);
            }

            @Override
            public EswsPrefs.EswsDeletePrefsParam[] newArray(int i) {
                return new EswsPrefs.EswsDeletePrefsParam[i];
            }
        };

        /**
         * Reads the two fields in save order.
         */
        public EswsDeletePrefsParam(ParcelReader in) {
            customerId = in.readString();
            prefsToDelete = in.readInt();
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            writer.write(customerId);
            writer.write(prefsToDelete);
        }

        @Override
        public EswsPrefs.EswsDeletePrefsResult createResult(EswsContext task, TaskInterfaces.ITask currentRequest, JSONObject success) {
            return new EswsPrefs.EswsDeletePrefsResult(this, success);
        }

        @Override
        public EswsPrefs.EswsDeletePrefsResult createErrorResult(EswsContext task, TaskInterfaces.ITask currentRequest, TaskErrors.ITaskError error) {
            return new EswsPrefs.EswsDeletePrefsResult(this, error);
        }

        @Override
        public void addPathSegments(EswsContext task,
                                       TaskInterfaces.ITask currentRequest, List<String> segments) {
            segments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            segments.add("customer");
            segments.add(customerId);
            segments.add("prefs");
            segments.add("delete");
        }

        /**
         * Example: prefsToDelete 3 becomes the entry prefsToDelete -> "3"; negative values are
         * sent with their minus sign.
         */
        @Override
        public void addQueryParams(EswsContext task, TaskInterfaces.ITask taskRequest, Map<String, String> params) {
            params.put("prefsToDelete", String.valueOf(prefsToDelete));
        }

        public String getCustomerId() {
            return customerId;
        }

        public int getPrefsToDelete() {
            return prefsToDelete;
        }
    }

    /**
     * Result of the prefs delete call. It has no fields beyond the base result.
     */
    @Keep
    public static class EswsDeletePrefsResult extends EswsBase.EswsResult<EswsPrefs.EswsDeletePrefsParam> {

        public EswsDeletePrefsResult(EswsPrefs.EswsDeletePrefsParam param, JSONObject data) {
            super(param, data);
        }

        public EswsDeletePrefsResult(EswsPrefs.EswsDeletePrefsParam param, TaskErrors.ITaskError error) {
            super(param, error);
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsDeletePrefsResult readFrom(ParcelReader in) {
                return new EswsPrefs.EswsDeletePrefsResult(in);
            }

            @Override
            public EswsPrefs.EswsDeletePrefsResult[] newArray(int i) {
                return new EswsPrefs.EswsDeletePrefsResult[i];
            }
        };

        public EswsDeletePrefsResult(ParcelReader in) {
            super(in);
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            super.save(writer, flags);
        }
    }

    /**
     * Fetches favorites, history and shields for one tab, with tabType and maxCount sent as query
     * values. It also holds an Android Context that the result hands to the place-name parsing of
     * the response.
     */
    @Keep
    public static class EswsGetPrefsFormInfoParam extends EswsBase.EswsParam {
        private final String customerId;
        private final int tabType;
        private final int maxCount;
        /**
         * Not final, unlike the other fields, because the parcel constructor leaves it unassigned.
         */
        private Context context;

        public EswsGetPrefsFormInfoParam(Context context, String customerId, int tabType, int maxCount) {
            this.context = context;
            this.customerId = customerId;
            this.tabType = tabType;
            this.maxCount = maxCount;
        }

        // Gives the result access to the context; it is not restored when read from a parcel
        public static Context getContext(EswsPrefs.EswsGetPrefsFormInfoParam param) {
            return param.context;
        }


        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsGetPrefsFormInfoParam readFrom(ParcelReader in) {
                return new EswsPrefs.EswsGetPrefsFormInfoParam(in);
            }

            @Override
            public EswsPrefs.EswsGetPrefsFormInfoParam[] newArray(int i) {
                return new EswsPrefs.EswsGetPrefsFormInfoParam[i];
            }
        };

        /**
         * Only the three parcelled fields are read, in save order; context is not touched.
         */
        public EswsGetPrefsFormInfoParam(ParcelReader in) {
            customerId = in.readString();
            tabType = in.readInt();
            maxCount = in.readInt();
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            writer.write(customerId);
            writer.write(tabType);
            writer.write(maxCount);
        }

        /**
         * Passes this param so the result constructor can fetch the context through the static
         * getContext; JSONException from parsing the form lists propagates to the caller.
         */
        @Override
        public EswsPrefs.EswsGetPrefsFormInfoResult createResult(EswsContext task, TaskInterfaces.ITask currentRequest, JSONObject success) throws JSONException {
            return new EswsPrefs.EswsGetPrefsFormInfoResult(this, success);
        }

        /**
         * Error results get a null info, the same value an invalid response produces.
         */
        @Override
        public EswsPrefs.EswsGetPrefsFormInfoResult createErrorResult(EswsContext task, TaskInterfaces.ITask currentRequest, TaskErrors.ITaskError error) {
            return new EswsPrefs.EswsGetPrefsFormInfoResult(this, error, null);
        }

        @Override
        public void addPathSegments(EswsContext task,
                                       TaskInterfaces.ITask currentRequest, List<String> segments) {
            segments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            segments.add("customer");
            segments.add(customerId);
            segments.add("prefs");
            segments.add("formInfo");
        }

        /**
         * Example: tabType 1 and maxCount 20 give the entries tabType -> "1" and maxCount -> "20".
         */
        @Override
        public void addQueryParams(EswsContext task, TaskInterfaces.ITask taskRequest, Map<String, String> params) {
            params.put("tabType", String.valueOf(tabType));
            params.put("maxCount", String.valueOf(maxCount));
        }

        public String getCustomerId() {
            return customerId;
        }

        public int getTabType() {
            return tabType;
        }

        public int getMaxCount() {
            return maxCount;
        }
    }

    /**
     * Holds the parsed form lists for a valid response; info is null otherwise.
     */
    @Keep
    public static class EswsGetPrefsFormInfoResult extends EswsBase.EswsResult<EswsPrefs.EswsGetPrefsFormInfoParam> {
        private final EswsPrefs.EswsPrefsFormInfo info;

        public EswsGetPrefsFormInfoResult(EswsPrefs.EswsGetPrefsFormInfoParam param, JSONObject data) throws JSONException {
            super(param, data);
            if (isValidResult()) {
                // The whole response object is parsed. The context from the param goes down to
                // each EswsPrefsObjectItemInfo, where it selects the locale used to recognize
                // country names.
                this.info = new EswsPrefs.EswsPrefsFormInfo(data, EswsPrefs.EswsGetPrefsFormInfoParam.getContext(param));
            } else {
                this.info = null;
            }
        }

        /**
         * Used by createErrorResult with a null info.
         */
        public EswsGetPrefsFormInfoResult(EswsPrefs.EswsGetPrefsFormInfoParam param, TaskErrors.ITaskError error, EswsPrefs.EswsPrefsFormInfo info) {
            super(param, error);
            this.info = info;
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsGetPrefsFormInfoResult readFrom(ParcelReader in) {
                return new EswsPrefs.EswsGetPrefsFormInfoResult(in);
            }

            @Override
            public EswsPrefs.EswsGetPrefsFormInfoResult[] newArray(int i) {
                return new EswsPrefs.EswsGetPrefsFormInfoResult[i];
            }
        };

        /**
         * info is read only for valid results, mirroring the conditional write in save.
         */
        public EswsGetPrefsFormInfoResult(ParcelReader in) {
            super(in);
            if (isValidResult()) {
                this.info = (EswsPrefs.EswsPrefsFormInfo) in.readObject(EswsPrefs.EswsPrefsFormInfo.CREATOR);
            } else {
                this.info = null;
            }
        }

        /**
         * Base state first, then info only when valid; the parcel constructor depends on this
         * exact order.
         */
        @Override
        public void save(ApiDataWriter writer, int flags) {
            super.save(writer, flags);
            if (isValidResult()) {
                writer.write(info, flags);
            }
        }

        public EswsPrefs.EswsPrefsFormInfo getInfo() {
            return info;
        }
    }

    /**
     * Same request shape as EswsGetPrefsFormInfoParam, but for the formInfoWithPassengers
     * operation. Its response is parsed into form lists plus passengers.
     */
    @Keep
    public static class EswsGetPrefsFormInfoWithPassengersParam extends EswsBase.EswsParam {
        // not parcelled, null after restoring from a parcel
        private Context context;
        private final String customerId;
        private final int tabType;
        private final int maxCount;

        public EswsGetPrefsFormInfoWithPassengersParam(Context context, String customerId, int tabType, int maxCount) {
            this.context = context;
            this.customerId = customerId;
            this.tabType = tabType;
            this.maxCount = maxCount;
        }

        /**
         * Static accessor used by the result's JSON constructor; for a param restored from a
         * parcel it returns null.
         */
        public static Context getContext(EswsPrefs.EswsGetPrefsFormInfoWithPassengersParam param) {
            return param.context;
        }

        /**
         * The last segment selects the variant that also returns passengers.
         */
        @Override
        public void addPathSegments(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, List<String> pathSegments) {
            pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            pathSegments.add("customer");
            pathSegments.add(customerId);
            pathSegments.add("prefs");
            pathSegments.add("formInfoWithPassengers");
        }

        @Override
        public void addQueryParams(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, Map<String, String> params) {
            params.put("tabType", String.valueOf(tabType));
            params.put("maxCount", String.valueOf(maxCount));
        }

        public String getCustomerId() {
            return customerId;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public int getTabType() {
            return tabType;
        }

        /**
         * Same three fields in the same order as EswsGetPrefsFormInfoParam; the parcel constructor
         * below reads them identically.
         */
        @Override
        public void save(ApiDataWriter out, int flags) {
            out.write(customerId);
            out.write(tabType);
            out.write(maxCount);
        }

        /**
         * Error results get a null info.
         */
        @Override
        public EswsPrefs.EswsGetPrefsFormInfoWithPassengersResult createErrorResult(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, TaskErrors.ITaskError error) {
            return new EswsPrefs.EswsGetPrefsFormInfoWithPassengersResult(this, error, null);
        }

        @Override
        public EswsPrefs.EswsGetPrefsFormInfoWithPassengersResult createResult(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, JSONObject obj) throws JSONException {
            return new EswsPrefs.EswsGetPrefsFormInfoWithPassengersResult(this, obj);
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsGetPrefsFormInfoWithPassengersParam readFrom(ParcelReader reader) {
                return new EswsPrefs.EswsGetPrefsFormInfoWithPassengersParam(reader);
            }

            @Override
            public EswsPrefs.EswsGetPrefsFormInfoWithPassengersParam[] newArray(int size) {
                return new EswsPrefs.EswsGetPrefsFormInfoWithPassengersParam[size];
            }
        };

        /**
         * Reads customerId, tabType and maxCount in save order; context stays null.
         */
        public EswsGetPrefsFormInfoWithPassengersParam(ParcelReader reader) {
            customerId = reader.readString();
            tabType = reader.readInt();
            maxCount = reader.readInt();
        }
    }

    /**
     * Result of formInfoWithPassengers. info is non-null only for a valid response parsed through
     * the JSON constructor.
     */
    @Keep
    public static class EswsGetPrefsFormInfoWithPassengersResult extends EswsBase.EswsResult<EswsPrefs.EswsGetPrefsFormInfoWithPassengersParam> {
        private final EswsPrefs.EswsPrefsFormWithPassengersInfo info;

        /**
         * Used by createErrorResult with a null info.
         */
        public EswsGetPrefsFormInfoWithPassengersResult(EswsPrefs.EswsGetPrefsFormInfoWithPassengersParam param, TaskErrors.ITaskError taskError, EswsPrefs.EswsPrefsFormWithPassengersInfo info) {
            super(param, taskError);
            this.info = info;
        }

        public EswsPrefs.EswsPrefsFormWithPassengersInfo getInfo() {
            return info;
        }

        /**
         * Writes the base state, then info only when valid, as the parcel constructor expects.
         */
        @Override
        public void save(ApiDataWriter out, int flags) {
            super.save(out, flags);

            if (isValidResult()) {
                out.write(info, flags);
            }
        }

        public EswsGetPrefsFormInfoWithPassengersResult(EswsPrefs.EswsGetPrefsFormInfoWithPassengersParam param, JSONObject obj) throws JSONException {
            super(param, obj);

            // The response is split by EswsPrefsFormWithPassengersInfo into its "form" and
            // "passengers" parts; the context is needed only for the form part.
            if (isValidResult()) {
                info = new EswsPrefs.EswsPrefsFormWithPassengersInfo(obj,
                        EswsPrefs.EswsGetPrefsFormInfoWithPassengersParam.getContext(param));
            } else {
                info = null;
            }
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsGetPrefsFormInfoWithPassengersResult readFrom(ParcelReader reader) {
                return new EswsPrefs.EswsGetPrefsFormInfoWithPassengersResult(reader);
            }

            @Override
            public EswsPrefs.EswsGetPrefsFormInfoWithPassengersResult[] newArray(int size) {
                return new EswsPrefs.EswsGetPrefsFormInfoWithPassengersResult[size];
            }
        };

        /**
         * The isValidResult check uses the base state just restored by super(reader).
         */
        public EswsGetPrefsFormInfoWithPassengersResult(ParcelReader reader) {
            super(reader);

            if (isValidResult()) {
                info = (EswsPrefs.EswsPrefsFormWithPassengersInfo) reader.readObject(EswsPrefs.EswsPrefsFormWithPassengersInfo.CREATOR);
            } else {
                info = null;
            }
        }
    }

    /**
     * Fetches only the saved passengers. It carries no Context because passenger parsing involves
     * no place names.
     */
    @Keep
    public static class EswsGetPrefsPassengersParam extends EswsBase.EswsParam {
        private final String customerId;

        public EswsGetPrefsPassengersParam(String customerId) {
            this.customerId = customerId;
        }

        /**
         * The last segment is "passengers"; nothing else varies besides the customer id.
         */
        @Override
        public void addPathSegments(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, List<String> pathSegments) {
            pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            pathSegments.add("customer");
            pathSegments.add(customerId);
            pathSegments.add("prefs");
            pathSegments.add("passengers");
        }

        /**
         * No query values; the customer id in the path is the only input.
         */
        @Override
        public void addQueryParams(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, Map<String, String> params) {
        }

        public String getCustomerId() {
            return customerId;
        }

        @Override
        public void save(ApiDataWriter out, int flags) {
            out.write(customerId);
        }

        /**
         * Error results get a null info.
         */
        @Override
        public EswsPrefs.EswsGetPrefsPassengersResult createErrorResult(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, TaskErrors.ITaskError error) {
            return new EswsPrefs.EswsGetPrefsPassengersResult(this, error, null);
        }

        @Override
        public EswsPrefs.EswsGetPrefsPassengersResult createResult(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, JSONObject obj) throws JSONException {
            return new EswsPrefs.EswsGetPrefsPassengersResult(this, obj);
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsGetPrefsPassengersParam readFrom(ParcelReader reader) {
                return new EswsPrefs.EswsGetPrefsPassengersParam(reader);
            }

            @Override
            public EswsPrefs.EswsGetPrefsPassengersParam[] newArray(int size) {
                return new EswsPrefs.EswsGetPrefsPassengersParam[size];
            }
        };

        public EswsGetPrefsPassengersParam(ParcelReader reader) {
            customerId = reader.readString();
        }
    }

    /**
     * Result of the passengers request. info is null unless the response was valid.
     */
    @Keep
    public static class EswsGetPrefsPassengersResult extends EswsBase.EswsResult<EswsPrefs.EswsGetPrefsPassengersParam> {
        private final EswsPrefs.EswsPrefsPassengersInfo info;

        public EswsGetPrefsPassengersResult(EswsPrefs.EswsGetPrefsPassengersParam param, TaskErrors.ITaskError taskError, EswsPrefs.EswsPrefsPassengersInfo info) {
            super(param, taskError);
            this.info = info;
        }

        public EswsPrefs.EswsPrefsPassengersInfo getInfo() {
            return info;
        }

        @Override
        public void save(ApiDataWriter out, int flags) {
            super.save(out, flags);

            if (isValidResult()) {
                out.write(info, flags);
            }
        }

        public EswsGetPrefsPassengersResult(EswsPrefs.EswsGetPrefsPassengersParam param, JSONObject obj) throws JSONException {
            super(param, obj);

            // EswsPrefsPassengersInfo reads "passengers" and "timeStamp" straight from the
            // top-level response object.
            if (isValidResult()) {
                info = new EswsPrefs.EswsPrefsPassengersInfo(obj);
            } else {
                info = null;
            }
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsGetPrefsPassengersResult readFrom(ParcelReader reader) {
                return new EswsPrefs.EswsGetPrefsPassengersResult(reader);
            }

            @Override
            public EswsPrefs.EswsGetPrefsPassengersResult[] newArray(int size) {
                return new EswsPrefs.EswsGetPrefsPassengersResult[size];
            }
        };

        /**
         * Reads info only for valid results, mirroring save.
         */
        public EswsGetPrefsPassengersResult(ParcelReader reader) {
            super(reader);

            if (isValidResult()) {
                info = (EswsPrefs.EswsPrefsPassengersInfo) reader.readObject(EswsPrefs.EswsPrefsPassengersInfo.CREATOR);
            } else {
                info = null;
            }
        }
    }

    /**
     * Request for the moveFavorite operation. It sends the moved item's id, an optional previous
     * item id and the tab type as query values.
     */
    @Keep
    public static class EswsMovePrefsFavoriteParam extends EswsBase.EswsParam {
        private final String customerId;
        private final int searchItemId;
        private final int prevSearchItemId;
        private final int tabType;

        public EswsMovePrefsFavoriteParam(String customerId, int searchItemId, int prevSearchItemId, int tabType) {
            this.customerId = customerId;
            this.searchItemId = searchItemId;
            this.prevSearchItemId = prevSearchItemId;
            this.tabType = tabType;
        }

        /**
         * Same path shape as the other favorite operations, ending in moveFavorite.
         */
        @Override
        public void addPathSegments(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, List<String> pathSegments) {
            pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            pathSegments.add("customer");
            pathSegments.add(customerId);
            pathSegments.add("prefs");
            pathSegments.add("moveFavorite");
        }

        @Override
        public void addQueryParams(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, Map<String, String> params) {
            params.put("searchItemId", String.valueOf(searchItemId));
            // -2 leaves the previous item out of the query
            if (prevSearchItemId != -2) {
                params.put("prevSearchItemId", String.valueOf(prevSearchItemId));
            }
            // Example: searchItemId 7, prevSearchItemId -2 and tabType 1 give only searchItemId ->
            // "7" and tabType -> "1"; a prevSearchItemId of -1 would be sent as "-1".
            params.put("tabType", String.valueOf(tabType));
        }

        public String getCustomerId() {
            return customerId;
        }

        public int getPrevSearchItemId() {
            return prevSearchItemId;
        }

        public int getSearchItemId() {
            return searchItemId;
        }

        public int getTabType() {
            return tabType;
        }

        /**
         * All four fields are written, including a prevSearchItemId of -2, so the query rule still
         * applies after a parcel round trip.
         */
        @Override
        public void save(ApiDataWriter out, int flags) {
            out.write(customerId);
            out.write(searchItemId);
            out.write(prevSearchItemId);
            out.write(tabType);
        }

        @Override
        public EswsPrefs.EswsMovePrefsFavoriteResult createErrorResult(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, TaskErrors.ITaskError error) {
            return new EswsPrefs.EswsMovePrefsFavoriteResult(this, error);
        }

        @Override
        public EswsPrefs.EswsMovePrefsFavoriteResult createResult(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, JSONObject obj) {
            return new EswsPrefs.EswsMovePrefsFavoriteResult(this, obj);
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsMovePrefsFavoriteParam readFrom(ParcelReader reader) {
                return new EswsPrefs.EswsMovePrefsFavoriteParam(reader);
            }

            @Override
            public EswsPrefs.EswsMovePrefsFavoriteParam[] newArray(int size) {
                return new EswsPrefs.EswsMovePrefsFavoriteParam[size];
            }
        };

        /**
         * Reads the four fields in save order.
         */
        public EswsMovePrefsFavoriteParam(ParcelReader reader) {
            customerId = reader.readString();
            searchItemId = reader.readInt();
            prevSearchItemId = reader.readInt();
            tabType = reader.readInt();
        }
    }

    /**
     * Result of moveFavorite. It carries no fields beyond the base result.
     */
    @Keep
    public static class EswsMovePrefsFavoriteResult extends EswsBase.EswsResult<EswsPrefs.EswsMovePrefsFavoriteParam> {
        public EswsMovePrefsFavoriteResult(EswsPrefs.EswsMovePrefsFavoriteParam param, TaskErrors.ITaskError taskError) {
            super(param, taskError);
        }

        @Override
        public void save(ApiDataWriter out, int flags) {
            super.save(out, flags);
        }

        public EswsMovePrefsFavoriteResult(EswsPrefs.EswsMovePrefsFavoriteParam param, JSONObject obj) {
            super(param, obj);
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsMovePrefsFavoriteResult readFrom(ParcelReader reader) {
                return new EswsPrefs.EswsMovePrefsFavoriteResult(reader);
            }

            @Override
            public EswsPrefs.EswsMovePrefsFavoriteResult[] newArray(int size) {
                return new EswsPrefs.EswsMovePrefsFavoriteResult[size];
            }
        };

        public EswsMovePrefsFavoriteResult(ParcelReader reader) {
            super(reader);
        }
    }

    /**
     * Advanced options for the arrival/departure form, consisting only of a list of integer
     * transport types. Unlike EswsPrefsAdvancedFormConnInfo, it keeps the values exactly as read
     * and writes them back unmapped.
     */
    @Keep
    public static class EswsPrefsAdvancedFormArrDepInfo extends ApiBase.ApiParcelable {
        private final ImmutableList trTypes;

        public EswsPrefsAdvancedFormArrDepInfo(JSONObject obj) throws JSONException {
            ImmutableList.Builder trTypesBuilder = new ImmutableList.Builder();
            JSONArray trTypesArr = JsonUtils.optJsonArray(obj, "trTypes");
            for (int i = 0; i < trTypesArr.length(); i++) {
                // getInt throws JSONException for an element that is not a number, which fails the
                // whole constructor.
                trTypesBuilder.add(trTypesArr.getInt(i));
            }
            trTypes = trTypesBuilder.build();
        }

        /**
         * Always emits a "trTypes" key, as an empty array when the list is empty.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject ret = new JSONObject();

            JSONArray trTypesArr = new JSONArray();
            // Each element is unboxed from Integer, the type both the JSON constructor and
            // readIntegers put into the list.
            Iterator trTypesIterator = trTypes.itemIterator();
            while (trTypesIterator.hasNext()) {
                trTypesArr.put(((Integer) trTypesIterator.next()).intValue());
            }
            ret.put("trTypes", trTypesArr);

            return ret;
        }

        /**
         * Equality and hash depend only on trTypes, compared with ImmutableList.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EswsPrefs.EswsPrefsAdvancedFormArrDepInfo that = (EswsPrefs.EswsPrefsAdvancedFormArrDepInfo) o;
            return !(trTypes != null ? !trTypes.equals(that.trTypes) : that.trTypes != null);
        }

        @Override
        public int hashCode() {
            return trTypes != null ? trTypes.hashCode() : 0;
        }

        public ImmutableList getTrTypes() {
            return trTypes;
        }

        /**
         * Written as an integer list; the parcel constructor reads it back with readIntegers.
         */
        @Override
        public void save(ApiDataWriter out, int flags) {
            out.writeIntegers(trTypes);
        }

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsPrefsAdvancedFormArrDepInfo readFrom(ParcelReader reader) {
                return new EswsPrefs.EswsPrefsAdvancedFormArrDepInfo(reader);
            }

            @Override
            public EswsPrefs.EswsPrefsAdvancedFormArrDepInfo[] newArray(int size) {
                return new EswsPrefs.EswsPrefsAdvancedFormArrDepInfo[size];
            }
        };

        /**
         * The only parcelled field, read with the counterpart of writeIntegers.
         */
        public EswsPrefsAdvancedFormArrDepInfo(ParcelReader reader) {
            trTypes = reader.readIntegers();
        }
    }

    /**
     * Advanced connection-search options. The JSON constructor fills gaps with defaults: 4
     * changes, -1 for minTime and maxArcLengthFrom, and false for the flags. It also maps the
     * server's transport codes to app codes. createJSON sends only values that differ from those
     * defaults and maps app codes back. The parcel form stores app codes unchanged.
     */
    @Keep
    public static class EswsPrefsAdvancedFormConnInfo extends ApiBase.ApiParcelable
    {
        /**
         * createJSON omits maxChange when it equals this value, so a missing key and an explicit 4
         * from the server round-trip to the same JSON.
         */
        public static final int DEF_MAX_CHANGES = 4;

        /**
         * Holds EswsPrefsObjectItemInfo entries; createJSON casts each element to that type.
         */
        private final ImmutableList vias;
        private final int maxChange;
        private final int minTime;
        private final boolean noReservation;
        private final boolean lowDeckConn;
        private final boolean lowDeckConnTr;
        private final boolean wheelChair;
        private final boolean children;
        private final boolean bicycle;
        /**
         * createJSON sends ownerMaskNames and ownerMaskExcludeInclude together, and only when this
         * string is non-empty.
         */
        private final String ownerMaskNames;
        private final boolean ownerMaskExcludeInclude;
        private final ImmutableList trTypes;   // seznam typů spojů (Integer)
        /**
         * -1 means unset. isWalkingBeginningEndOn counts only positive values as on, so 0 is still
         * sent by createJSON but reads as off.
         */
        private final int maxArcLengthFrom;

        public EswsPrefsAdvancedFormConnInfo(@NonNull JSONObject json, @Nullable Context context) throws JSONException
        {
            ImmutableList.a_2 viasBuilder = new ImmutableList.a_2();
            JSONArray viasJson = JsonUtils.optJsonArray(json, "vias");
            // Each element of "vias" is parsed with the same context; getJSONObject throws if an
            // element is not an object, which fails the whole form.
            for (int i = 0; i < viasJson.length(); i++) {
                viasBuilder.a(new EswsPrefs.EswsPrefsObjectItemInfo(viasJson.getJSONObject(i), context));
            }
            this.vias = viasBuilder.k();

            // A missing key falls back to DEF_MAX_CHANGES (4); minTime and maxArcLengthFrom use -1
            // as their unset marker.
            this.maxChange = json.optInt("maxChange", DEF_MAX_CHANGES);
            this.minTime = json.optInt("minTime", -1);
            // The field noReservation is stored under the JSON key "bigTrain", both here and in
            // createJSON.
            this.noReservation = json.optBoolean("bigTrain");
            this.lowDeckConn = json.optBoolean("lowDeckConn");
            this.lowDeckConnTr = json.optBoolean("lowDeckConnTr");
            this.wheelChair = json.optBoolean("wheelChair");
            this.children = json.optBoolean("children");
            this.bicycle = json.optBoolean("bicycle");

            this.ownerMaskNames = JsonUtils.optStringOrEmpty(json, "ownerMaskNames");
            this.ownerMaskExcludeInclude = json.optBoolean("ownerMaskExcludeInclude");

            ImmutableList.a_2 trTypeBuilder = new ImmutableList.a_2();
            JSONArray trTypesJson = JsonUtils.optJsonArray(json, "trTypes");
            // Server codes are collected first and converted to app codes only once the whole
            // array has been read.
            for (int i = 0; i < trTypesJson.length(); i++) {
                trTypeBuilder.a(trTypesJson.getInt(i));
            }
            // konverze
            this.trTypes = convertPrefsTrTypesToAppTrTypes(trTypeBuilder.k());

            this.maxArcLengthFrom = json.optInt("maxArcLengthFrom", -1);
        }

        /**
         * Expands each app code into its list of server codes. Codes without an entry pass through
         * unchanged, except 0, which is dropped. Duplicates collapse in a HashSet. Returns null
         * for a null or empty input; createJSON checks isEmpty before calling, so it never passes
         * such a list.
         */
        public ImmutableList convertAppTrTypesToPrefsTrTypes(ImmutableList trTypes)
        {
            // The table is rebuilt on every call. App code 2 expands to fifteen server codes, 3
            // and 6 to three each, and 1, 4, 5, 7, 8 and 9 to one each.
            Map<Integer, List<Integer>> prefsMap = new HashMap<>();

            prefsMap.put(1, Collections.singletonList(315));
            prefsMap.put(2, Arrays.asList(154, 200, 201, 202, 301, 304, 305, 308, 310, 311, 312, 314, 318, 319, 320));
            prefsMap.put(3, Arrays.asList(300, 309, 317));
            prefsMap.put(4, Collections.singletonList(306));
            prefsMap.put(5, Collections.singletonList(302));
            prefsMap.put(6, Arrays.asList(155, 307, 507));
            prefsMap.put(7, Collections.singletonList(400));
            prefsMap.put(8, Collections.singletonList(316));
            prefsMap.put(9, Collections.singletonList(303));

            // The check runs after the table is filled, so the empty case still builds the map.
            if (trTypes == null || trTypes.isEmpty()) {
                return null;
            }

            // vyber hodnoty
            Set<Integer> prefsTrTypes = new HashSet<>();
            Iterator appTrTypeIterator = trTypes.i_3();
            while (appTrTypeIterator.hasNext()) {
                // Elements are cast to Integer, so the list must hold boxed ints, as the JSON and
                // parcel constructors produce.
                Integer appTrType = (Integer) appTrTypeIterator.next();
                List<Integer> items = prefsMap.get(appTrType);
                // Example: app codes [2, 0, 99] yield the fifteen codes listed for 2, skip 0, and
                // copy 99 unchanged, giving sixteen distinct values.
                if (items != null) {
                    prefsTrTypes.addAll(items);
                } else if (appTrType != 0) {  // hodnota 0 se nepřenáší
                        prefsTrTypes.add(appTrType);
                }
            }

            return ImmutableList.o(prefsTrTypes);
        }

        /**
         * Folds each server code to its app code and keeps codes without an entry. It then adds 0
         * when any of 150–153 or 156 is present, and finally returns the empty list if the set
         * covers every code in the all-types test. Null or empty input also yields the empty list.
         */
        public ImmutableList convertPrefsTrTypesToAppTrTypes(ImmutableList prefsTrTypes)
        {
            // This table is the inverse of the one in convertAppTrTypesToPrefsTrTypes. Every
            // server code listed there maps back to its app code, so app codes 1–9 survive an
            // app→server→app round trip, apart from the 0 and all-types rules applied afterwards.
            Map<Integer, Integer> appMap = new HashMap<>();

            appMap.put(315, 1);
            appMap.put(200, 2);
            appMap.put(201, 2);
            appMap.put(202, 2);
            appMap.put(154, 2);
            appMap.put(301, 2);
            appMap.put(304, 2);
            appMap.put(305, 2);
            appMap.put(308, 2);
            appMap.put(310, 2);
            appMap.put(311, 2);
            appMap.put(312, 2);
            appMap.put(314, 2);
            appMap.put(318, 2);
            appMap.put(319, 2);
            appMap.put(320, 2);

            appMap.put(300, 3);
            appMap.put(309, 3);
            appMap.put(317, 3);
            appMap.put(400, 7);
            appMap.put(316, 8);

            appMap.put(302, 5);
            appMap.put(303, 9);
            appMap.put(306, 4);
            appMap.put(155, 6);
            appMap.put(307, 6);
            appMap.put(507, 6);

            // A missing "trTypes" array and a full selection both end as the empty list, which
            // createJSON then leaves out.
            if (prefsTrTypes == null || prefsTrTypes.isEmpty()) {
                return ImmutableList.s();
            }

            // vyber hodnoty
            Set<Integer> appTrTypes = new HashSet<>(prefsTrTypes.size());
            Iterator prefsTrTypeIterator = prefsTrTypes.i_3();
            while (prefsTrTypeIterator.hasNext()) {
                Integer prefsTrType = (Integer) prefsTrTypeIterator.next();
                // Several server codes can fold into one app code. For example, 200 and 310 both
                // become 2, and the set keeps a single 2.
                Integer appType = appMap.get(prefsTrType);
                if (appType != null) {
                    appTrTypes.add(appType);
                } else {     // hodnoty bez mapování se převezmou beze změny
                    appTrTypes.add(prefsTrType);
                }
            }

            // je-li vybrán některý z typů 150-153 nebo 156, přidej také hodnotu 0
            if (appTrTypes.contains(150) ||
                appTrTypes.contains(151) ||
                appTrTypes.contains(152) ||
                appTrTypes.contains(153) ||
                appTrTypes.contains(156)) {
                // Example: server codes [150, 300] become {150, 3}; 150 is present, so 0 is added,
                // giving {0, 3, 150}.
                appTrTypes.add(0);
            }

            // jsou-li vybrány všechny typy, vrať prázdný seznam (bez omezení)
            if (appTrTypes.contains(0) &&
                appTrTypes.contains(150) &&
                appTrTypes.contains(151) &&
                appTrTypes.contains(152) &&
                appTrTypes.contains(153) &&
                appTrTypes.contains(156) &&
                appTrTypes.contains(2) &&
                appTrTypes.contains(3) &&
                appTrTypes.contains(4) &&
                appTrTypes.contains(5) &&
                appTrTypes.contains(6) &&
                appTrTypes.contains(9)) {

                // Codes 1, 7 and 8 are not part of the test, so a set that lacks them still
                // collapses to the empty list once the twelve listed codes are all present.
                return ImmutableList.s();
            }

            // Example: server codes [155, 507, 303] give the app codes {6, 9}; no code from
            // 150–153 or 156 is present, so 0 is not added.
            return ImmutableList.o(appTrTypes);
        }

        /**
         * Writes only fields that differ from the JSON constructor's defaults, so a form parsed
         * from an empty object produces {} and EswsPrefsUserInputConnInfo then omits advancedForm
         * altogether.
         */
        @NonNull
        public JSONObject createJSON(@NonNull TaskContext context) throws JSONException
        {
            JSONObject json = new JSONObject();
            if (!this.vias.isEmpty()) {
                JSONArray viasJson = new JSONArray();
                Iterator viaIterator = this.vias.i_3();
                while (viaIterator.hasNext()) {
                    viasJson.put(((EswsPrefs.EswsPrefsObjectItemInfo) viaIterator.next()).createJSON(context));
                }
                json.put("vias", viasJson);
            }
            // Any value other than 4 is sent, including 0 and negative numbers.
            if (this.maxChange != DEF_MAX_CHANGES) {
                json.put("maxChange", this.maxChange);
            }
            // minTime 0 is sent; only negative values count as unset.
            if (this.minTime >= 0) {
                json.put("minTime", this.minTime);
            }
            // Boolean flags are written only when true, so false and absent mean the same thing to
            // this serializer.
            if (this.noReservation) {
                json.put("bigTrain", this.noReservation);
            }
            if (this.lowDeckConn) {
                json.put("lowDeckConn", this.lowDeckConn);
            }
            if (this.lowDeckConnTr) {
                json.put("lowDeckConnTr", this.lowDeckConnTr);
            }
            if (this.wheelChair) {
                json.put("wheelChair", this.wheelChair);
            }
            if (this.children) {
                json.put("children", this.children);
            }
            if (this.bicycle) {
                json.put("bicycle", this.bicycle);
            }
            // ownerMaskExcludeInclude is meaningful only alongside names, so it is dropped when
            // ownerMaskNames is empty, even if it is true.
            if (!this.ownerMaskNames.isEmpty()) {
                json.put("ownerMaskNames", this.ownerMaskNames);
                json.put("ownerMaskExcludeInclude", this.ownerMaskExcludeInclude);
            }
            if (!this.trTypes.isEmpty()) {
                JSONArray trTypesJson = new JSONArray();
                // trTypes holds app codes, so they are expanded back to server codes before
                // sending; for example, app [6] is sent as 155, 307 and 507.
                ImmutableList prefsTrTypes = convertAppTrTypesToPrefsTrTypes(this.trTypes);
                Iterator trTypeIterator = prefsTrTypes.i_3();
                while (trTypeIterator.hasNext()) {
                    trTypesJson.put(((Integer) trTypeIterator.next()).intValue());
                }
                json.put("trTypes", trTypesJson);
            }
            // Any value other than -1 is sent, including 0 and other negative numbers.
            if (this.maxArcLengthFrom != -1) {
                json.put("maxArcLengthFrom", this.maxArcLengthFrom);
            }
            return json;
        }

        public ImmutableList getVias()
        {
            return this.vias;
        }

        public int getMaxChange()
        {
            return this.maxChange;
        }

        public int getMinTime()
        {
            return this.minTime;
        }

        public boolean isNoReservation()
        {
            return this.noReservation;
        }

        public boolean isLowDeckConn()
        {
            return this.lowDeckConn;
        }

        public boolean isLowDeckConnTr()
        {
            return this.lowDeckConnTr;
        }

        public boolean isWheelChair()
        {
            return this.wheelChair;
        }

        public boolean isChildren()
        {
            return this.children;
        }

        public boolean isBicycle()
        {
            return this.bicycle;
        }

        public String getOwnerMaskNames()
        {
            return this.ownerMaskNames;
        }

        public boolean isOwnerMaskExcludeInclude()
        {
            return this.ownerMaskExcludeInclude;
        }

        public ImmutableList getTrTypes()
        {
            return this.trTypes;
        }

        /**
         * True only for a positive maxArcLengthFrom; -1 (unset) and 0 both read as off.
         */
        public boolean isWalkingBeginningEndOn()
        {
            return this.maxArcLengthFrom > 0;
        }

        /**
         * Stores values as given, with no conversion. trTypes must therefore already be app codes,
         * and ownerMaskNames must be non-null because createJSON calls isEmpty on it.
         */
        public EswsPrefsAdvancedFormConnInfo(ImmutableList vias, int maxChange, int minTime, boolean noReservation, boolean lowDeckConn, boolean lowDeckConnTr, boolean wheelChair, boolean children, boolean bicycle, String ownerMaskNames, boolean ownerMaskExcludeInclude, ImmutableList trTypes, int maxArcLengthFrom)
        {
            this.vias = vias;
            this.maxChange = maxChange;
            this.minTime = minTime;
            this.noReservation = noReservation;
            this.lowDeckConn = lowDeckConn;
            this.lowDeckConnTr = lowDeckConnTr;
            this.wheelChair = wheelChair;
            this.children = children;
            this.bicycle = bicycle;
            this.ownerMaskNames = ownerMaskNames;
            this.ownerMaskExcludeInclude = ownerMaskExcludeInclude;
            this.trTypes = trTypes;
            this.maxArcLengthFrom = maxArcLengthFrom;
        }

        public static final ApiParcelCreator<EswsPrefs.EswsPrefsAdvancedFormConnInfo> CREATOR = new ApiParcelCreator<EswsPrefs.EswsPrefsAdvancedFormConnInfo>() {
            @Override
            public EswsPrefs.EswsPrefsAdvancedFormConnInfo readFrom(ParcelReader reader)
            {
                return new EswsPrefs.EswsPrefsAdvancedFormConnInfo(reader);
            }

            @Override
            public EswsPrefs.EswsPrefsAdvancedFormConnInfo[] newArray(int size)
            {
                return new EswsPrefs.EswsPrefsAdvancedFormConnInfo[size];
            }
        };

        /**
         * Field order mirrors save exactly. trTypes were parcelled as app codes, so no mapping is
         * applied here.
         */
        public EswsPrefsAdvancedFormConnInfo(@NonNull ParcelReader reader)
        {
            this.vias = reader.readImmutableList(EswsPrefs.EswsPrefsObjectItemInfo.CREATOR);
            this.maxChange = reader.readInt();
            this.minTime = reader.readInt();
            this.noReservation = reader.readBoolean();
            this.lowDeckConn = reader.readBoolean();
            this.lowDeckConnTr = reader.readBoolean();
            this.wheelChair = reader.readBoolean();
            this.children = reader.readBoolean();

            this.bicycle = reader.readBoolean();
            this.ownerMaskNames = reader.readString();
            this.ownerMaskExcludeInclude = reader.readBoolean();
            this.trTypes = reader.readIntegers();
            this.maxArcLengthFrom = reader.readInt();
        }

        /**
         * vias goes first as a nested list with flags; the remaining fields follow in the order
         * the parcel constructor reads them.
         */
        @Override
        public void save(@NonNull ApiDataWriter writer, int flags)
        {
            writer.write(this.vias, flags);
            writer.write(this.maxChange);
            writer.write(this.minTime);
            writer.write(this.noReservation);
            writer.write(this.lowDeckConn);
            writer.write(this.lowDeckConnTr);
            writer.write(this.wheelChair);
            writer.write(this.children);

            writer.write(this.bicycle);
            writer.write(this.ownerMaskNames);
            writer.write(this.ownerMaskExcludeInclude);
            writer.writeIntegers(this.trTypes);
            writer.write(this.maxArcLengthFrom);
        }
    }

    /**
     * The three lists from a formInfo response: favorites and history as EswsPrefsSearchItemInfo,
     * shields as EswsPrefsShieldInfo.
     */
    @Keep
    public static class EswsPrefsFormInfo extends ApiBase.ApiParcelable
    {
        private final ImmutableList favorites;
        private final ImmutableList history;
        private final ImmutableList shields;

        public EswsPrefsFormInfo(@NonNull JSONObject json, @Nullable Context context) throws JSONException
        {
            ImmutableList.a_2 favoritesBuilder = new ImmutableList.a_2();
            // The favorites key is the singular "favorite"; each element must be a JSON object, or
            // getJSONObject throws and the whole form fails.
            JSONArray favoritesJson = JsonUtils.optJsonArray(json, "favorite");
            for (int i = 0; i < favoritesJson.length(); i++) {
                favoritesBuilder.a(new EswsPrefs.EswsPrefsSearchItemInfo(favoritesJson.getJSONObject(i), context));
            }
            this.favorites = favoritesBuilder.k();

            ImmutableList.a_2 historyBuilder = new ImmutableList.a_2();
            JSONArray historyJson = JsonUtils.optJsonArray(json, "history");
            for (int i = 0; i < historyJson.length(); i++) {
                historyBuilder.a(new EswsPrefs.EswsPrefsSearchItemInfo(historyJson.getJSONObject(i), context));
            }
            this.history = historyBuilder.k();

            ImmutableList.a_2 shieldsBuilder = new ImmutableList.a_2();
            JSONArray shieldsJson = JsonUtils.optJsonArray(json, "shields");
            for (int i = 0; i < shieldsJson.length(); i++) {
                // Shields take no context because they hold no place names.
                shieldsBuilder.a(new EswsPrefs.EswsPrefsShieldInfo(shieldsJson.getJSONObject(i)));
            }
            this.shields = shieldsBuilder.k();
        }

        public ImmutableList getFavorites()
        {
            return this.favorites;
        }

        public ImmutableList getHistory()
        {
            return this.history;
        }

        public ImmutableList getShields()
        {
            return this.shields;
        }

        /**
         * Reads favorites, history and shields in the order save writes them, each with the
         * CREATOR of its element type.
         */
        public EswsPrefsFormInfo(@NonNull ParcelReader reader)
        {
            this.favorites = reader.readImmutableList(EswsPrefs.EswsPrefsSearchItemInfo.CREATOR);
            this.history = reader.readImmutableList(EswsPrefs.EswsPrefsSearchItemInfo.CREATOR);
            this.shields = reader.readImmutableList(EswsPrefs.EswsPrefsShieldInfo.CREATOR);
        }

        public static final ApiParcelCreator<EswsPrefs.EswsPrefsFormInfo> CREATOR = new ApiParcelCreator<EswsPrefs.EswsPrefsFormInfo>() {
            @Override
            public EswsPrefs.EswsPrefsFormInfo readFrom(ParcelReader reader)
            {
                return new EswsPrefs.EswsPrefsFormInfo(reader);
            }

            @Override
            public EswsPrefs.EswsPrefsFormInfo[] newArray(int size)
            {
                return new EswsPrefs.EswsPrefsFormInfo[size];
            }
        };

        /**
         * The list order here is the contract with the parcel constructor.
         */
        @Override
        public void save(@NonNull ApiDataWriter writer, int flags)
        {
            writer.write(this.favorites, flags);
            writer.write(this.history, flags);
            writer.write(this.shields, flags);
        }

    }

    /**
     * Pairs the form lists found under the response's "form" key with the passengers found under
     * its "passengers" key.
     */
    @Keep
    public static class EswsPrefsFormWithPassengersInfo extends ApiBase.ApiParcelable
    {
        private final EswsPrefs.EswsPrefsFormInfo formInfo;
        private final EswsPrefs.EswsPrefsPassengersInfo passengersInfo;

        public EswsPrefsFormWithPassengersInfo(@NonNull JSONObject json, @Nullable Context context) throws JSONException
        {
            // The context is passed only to the form part; passenger parsing does not use it.
            this.formInfo = new EswsPrefs.EswsPrefsFormInfo(JsonUtils.optJsonObject(json, "form"), context);
            this.passengersInfo = new EswsPrefs.EswsPrefsPassengersInfo(JsonUtils.optJsonObject(json, "passengers"));
        }

        public EswsPrefs.EswsPrefsFormInfo getFormInfo()
        {
            return this.formInfo;
        }

        public EswsPrefs.EswsPrefsPassengersInfo getPassengersInfo()
        {
            return this.passengersInfo;
        }

        /**
         * Reads formInfo and then passengersInfo, matching save.
         */
        public EswsPrefsFormWithPassengersInfo(@NonNull ParcelReader reader)
        {
            this.formInfo = reader.readObject(EswsPrefs.EswsPrefsFormInfo.CREATOR);
            this.passengersInfo = reader.readObject(EswsPrefs.EswsPrefsPassengersInfo.CREATOR);
        }

        public static final ApiParcelCreator<EswsPrefs.EswsPrefsFormWithPassengersInfo> CREATOR = new ApiParcelCreator<EswsPrefs.EswsPrefsFormWithPassengersInfo>() {
            @Override
            public EswsPrefs.EswsPrefsFormWithPassengersInfo readFrom(ParcelReader reader)
            {
                return new EswsPrefs.EswsPrefsFormWithPassengersInfo(reader);
            }

            @Override
            public EswsPrefs.EswsPrefsFormWithPassengersInfo[] newArray(int size)
            {
                return new EswsPrefs.EswsPrefsFormWithPassengersInfo[size];
            }
        };

        @Override
        public void save(@NonNull ApiDataWriter writer, int flags)
        {
            writer.write(this.formInfo, flags);
            writer.write(this.passengersInfo, flags);
        }
    }

    /**
     * Wraps the arr/dep user input found under the "userInput" key; createJSON nests it back under
     * the same key.
     */
    @Keep
    public static class EswsPrefsItemArrDepInfo extends ApiBase.ApiParcelable
    {
        private final EswsPrefs.EswsPrefsUserInputArrDepInfo userInput;

        /**
         * Unlike the connection counterpart, this constructor declares no JSONException because
         * EswsPrefsUserInputArrDepInfo's JSON constructor declares none.
         */
        public EswsPrefsItemArrDepInfo(@NonNull JSONObject json, @Nullable Context context)
        {
            this.userInput = new EswsPrefs.EswsPrefsUserInputArrDepInfo(JsonUtils.optJsonObject(json, "userInput"), context);
        }

        public EswsPrefs.EswsPrefsUserInputArrDepInfo getUserInput()
        {
            return this.userInput;
        }

        /**
         * Produces {"userInput": {...}}; the TaskContext is needed for localizing the place name
         * inside.
         */
        @NonNull
        public JSONObject createJSON(@NonNull TaskContext context) throws JSONException
        {
            JSONObject json = new JSONObject();
            json.put("userInput", this.userInput.createJSON(context));
            return json;
        }


        /**
         * Builds an item from input assembled in the app rather than parsed from JSON.
         */
        public EswsPrefsItemArrDepInfo(EswsPrefs.EswsPrefsUserInputArrDepInfo userInput)
        {
            this.userInput = userInput;
        }

        public EswsPrefsItemArrDepInfo(@NonNull ParcelReader reader)
        {
            this.userInput = reader.readObject(EswsPrefs.EswsPrefsUserInputArrDepInfo.CREATOR);
        }

        public static final ApiParcelCreator<EswsPrefs.EswsPrefsItemArrDepInfo> CREATOR = new ApiParcelCreator<EswsPrefs.EswsPrefsItemArrDepInfo>() {
            @Override
            public EswsPrefs.EswsPrefsItemArrDepInfo readFrom(ParcelReader reader)
            {
                return new EswsPrefs.EswsPrefsItemArrDepInfo(reader);
            }

            @Override
            public EswsPrefs.EswsPrefsItemArrDepInfo[] newArray(int size)
            {
                return new EswsPrefs.EswsPrefsItemArrDepInfo[size];
            }
        };

        @Override
        public void save(@NonNull ApiDataWriter writer, int flags)
        {
            writer.write(this.userInput, flags);
        }
    }

    /**
     * Wraps the connection user input found under the "userInput" key; createJSON nests it back
     * under the same key.
     */
    @Keep
    public static class EswsPrefsItemConnInfo extends ApiBase.ApiParcelable
    {
        private final EswsPrefs.EswsPrefsUserInputConnInfo userInput;

        /**
         * JSONException from parsing the advanced form inside the user input propagates out of
         * here.
         */
        public EswsPrefsItemConnInfo(@NonNull JSONObject json, @Nullable Context context) throws JSONException
        {
            this.userInput = new EswsPrefs.EswsPrefsUserInputConnInfo(JsonUtils.optJsonObject(json, "userInput"), context);
        }

        public EswsPrefs.EswsPrefsUserInputConnInfo getUserInput()
        {
            return this.userInput;
        }

        @NonNull
        public JSONObject createJSON(@NonNull TaskContext context) throws JSONException
        {
            JSONObject json = new JSONObject();
            json.put("userInput", this.userInput.createJSON(context));
            return json;
        }

        /**
         * Builds an item from input assembled in the app rather than parsed from JSON.
         */
        public EswsPrefsItemConnInfo(EswsPrefs.EswsPrefsUserInputConnInfo userInput)
        {
            this.userInput = userInput;
        }

        public EswsPrefsItemConnInfo(@NonNull ParcelReader reader)
        {
            this.userInput = reader.readObject(EswsPrefs.EswsPrefsUserInputConnInfo.CREATOR);
        }

        public static final ApiParcelCreator<EswsPrefs.EswsPrefsItemConnInfo> CREATOR = new ApiParcelCreator<EswsPrefs.EswsPrefsItemConnInfo>() {
            @Override
            public EswsPrefs.EswsPrefsItemConnInfo readFrom(ParcelReader reader)
            {
                return new EswsPrefs.EswsPrefsItemConnInfo(reader);
            }

            @Override
            public EswsPrefs.EswsPrefsItemConnInfo[] newArray(int size)
            {
                return new EswsPrefs.EswsPrefsItemConnInfo[size];
            }
        };

        @Override
        public void save(@NonNull ApiDataWriter writer, int flags)
        {
            writer.write(this.userInput, flags);
        }
    }

    /**
     * A place as stored in prefs: a name, an advanced name, a description, list and icon ids, and
     * two flags. For ordinary places, the JSON constructor turns the server's "name; country,
     * district" text into a compact form with codes. createJSON turns that compact form back into
     * localized text using the PlateCodes tables.
     */
    @Keep
    public static class EswsPrefsObjectItemInfo extends ApiBase.ApiParcelable {
        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsPrefsObjectItemInfo readFrom(ParcelReader in) {
                return new EswsPrefs.EswsPrefsObjectItemInfo(in);
            }

            @Override
            public EswsPrefs.EswsPrefsObjectItemInfo[] newArray(int size) {
                return new EswsPrefs.EswsPrefsObjectItemInfo[size];
            }
        };
        /**
         * The seven fields below are written and read in declaration order by save and the parcel
         * constructor.
         */
        final private String name;
        final private String advancedName;
        final private String description;
        final private int listId;
        final private int iconId;
        final private boolean myPosition;
        final private boolean isVicinity;

        public EswsPrefsObjectItemInfo(JSONObject json, Context context) {
            myPosition = json.optBoolean("myPosition");
            // A my-position item is kept as is only when its name starts with CrwsEnums.locPrefix;
            // any other item, my-position or not, is processed like an ordinary place.
            boolean tmpMyPos = isMyPosition() && JsonUtils.optStringOrEmpty(json, "name").startsWith(CrwsEnums.locPrefix);
            // For ordinary places the two JSON keys swap roles: name is derived from the server's
            // advancedName, and advancedName takes the server's name.
            name = tmpMyPos ? JsonUtils.optStringOrEmpty(json, "name") : processAndReturnAdvancedName(JsonUtils.optStringOrEmpty(json, "advancedName"), context);
            advancedName = JsonUtils.optStringOrEmpty(json, tmpMyPos ? "advancedName" : "name");
            description = JsonUtils.optStringOrEmpty(json, "description");
            listId = json.optInt("listId");
            iconId = json.optInt("iconId");
            isVicinity = json.optBoolean("isVicinity");
        }

        /**
         * The output has the same keys the JSON constructor reads, so a parsed item can be sent
         * back in the server's format.
         */
        public JSONObject createJSON(TaskContext ctx) throws JSONException {
            JSONObject json = new JSONObject();
            if (name.startsWith(CrwsEnums.hashLocPrefix)) {
                // String.replace swaps every occurrence of hashLocPrefix in both fields, not only
                // the leading one.
                json.put("name", name.replace(CrwsEnums.hashLocPrefix, CrwsEnums.locPrefix));
                json.put("advancedName", advancedName.replace(CrwsEnums.hashLocPrefix, CrwsEnums.locPrefix));
            } else {
                // The district and country codes are read back out of the compact name that
                // processAndReturnAdvancedName built.
                String district = CrwsPlaces.CrwsObjectName.getDistrictShortcut(name);
                String countryCode = CrwsPlaces.CrwsObjectName.getCountryShortcut(name);
                // With neither code present, name and advancedName are sent swapped, mirroring the
                // swap the JSON constructor makes for ordinary places.
                if (district.isEmpty() && countryCode.isEmpty()) {
                    json.put("name", advancedName);
                    json.put("advancedName", name);
                } else {
                    String realName = CrwsPlaces.CrwsObjectName.getNameWithoutRegion(name);
                    // A district without a country code is looked up in the "CZ" table, the same
                    // fallback processAndReturnAdvancedName uses when encoding.
                    String countryKey = (countryCode != null && !countryCode.isEmpty()) ? countryCode : "CZ";
                    p_2 regionCodes = (p_2) PlateCodes.districtNames.get(countryKey);
                    String districtName = regionCodes != null ? (String) regionCodes.get(district) : null;

                    String districtToPrint = "";
                    // District text is produced only when the code resolves in the table; an
                    // unknown code simply leaves out the district part.
                    if (!district.isEmpty() && districtName != null) {
                        // The district string resource is loaded in the task's language and
                        // formatted with the looked-up district name.
                        districtToPrint = TextFormatter.getLocalizedResources(ctx.getContext(), new Locale(ctx.getLangCode())).getString(AppComponent.district, districtName);
                    }

                    String country = "";
                    // The country name is localized to the task's language code; an empty code
                    // leaves country empty.
                    if (!countryCode.isEmpty()) {
                        country = PlateCodes.getCountryName(ctx.getContext(), "", countryCode, ctx.getLangCode());
                    }

                    // Example: real name X, country text C and district text D give "X; C, D";
                    // without C it is "X; D"; with neither it is just "X".
                    String advancedName = realName
                            + (!country.isEmpty() ? ("; " + country) : "")
                            + (!districtToPrint.isEmpty() ? ((!country.isEmpty() ? ", " : "; ") + districtToPrint) : "");

                    json.put("name", realName);
                    json.put("advancedName", advancedName);
                }
            }
            // These five fields are sent unchanged whichever naming branch ran.
            json.put("description", description);
            json.put("listId", listId);
            json.put("iconId", iconId);
            json.put("myPosition", myPosition);
            json.put("isVicinity", isVicinity);
            return json;
        }

        public String getAdvancedName() {
            return advancedName;
        }

        public String getDescription() {
            return description;
        }

        public int getIconId() {
            return iconId;
        }

        public int getListId() {
            return listId;
        }

        public String getName() {
            return name;
        }

        public boolean isMyPosition() {
            return myPosition;
        }

        public boolean isVicinity() {
            return isVicinity;
        }

        /**
         * Words that mark the end part as a district, in Czech/Slovak, English and German; they
         * are matched with contains, not as whole words.
         */
        private final String DISTRICT_CS_SK = "okres";
        private final String DISTRICT_EN = "district";
        private final String DISTRICT_DE = "Kreis";

        // Turns "name; country, district" into "name;#countryCode%districtCode"
        public String processAndReturnAdvancedName(String advancedName, Context context) {
            // Input without exactly one "; " separator comes back unchanged, so names with no
            // region part pass through as is.
            String[] endItemTextArray = advancedName.split("; ");
            if (endItemTextArray.length != 2) {
                return advancedName;
            } else {
                // The region part is split on ", " into an optional country followed by an
                // optional district.
                String[] end = endItemTextArray[1].split(", ");
                if (end.length == 1) {
                    String newEndItemText = end[0];
                    // A lone district part is looked up in the "CZ" table. For example, "X; okres
                    // Y" becomes "X;%N", where N is the code the table holds for Y.
                    if (newEndItemText.contains(DISTRICT_CS_SK) || newEndItemText.contains(DISTRICT_EN) || newEndItemText.contains(DISTRICT_DE)) {
                        String newEndItemTextArr = "%" + (String) ((p_2) PlateCodes.districtCodes.get("CZ")).get(processAndReturnDistrict(newEndItemText));
                        return endItemTextArray[0] + ";" + newEndItemTextArr;
                    } else {
                        String country = processAndReturnCountryCode(context, newEndItemText);
                        // An unrecognized country yields a bare ";" suffix, so "X; Z" with no
                        // matching country becomes "X;".
                        return endItemTextArray[0] + ";" + ((country == null) ? "" : "#") + ((country != null) ? country : "");
                    }
                } else {
                    // Two or more parts are converted only when the second one holds a district
                    // word; the result is "#country%district", or just "%district" when the
                    // country is not found.
                    if (end[1].contains(DISTRICT_CS_SK) || end[1].contains(DISTRICT_EN) || end[1].contains(DISTRICT_DE)) {
                        String country = processAndReturnCountryCode(context, end[0]);
                        String district = processAndReturnDistrict(end[1]);
                        String newDistrictAdvancedName = (String) ((p_2) PlateCodes.districtCodes.get((country != null && !country.isEmpty()) ? country : "CZ")).get(district);
                        // Example: "X; C, okres Y", with C found as code K and Y as code N in K's
                        // table, gives "X;#K%N".
                        String newEndItemTextArr = ((country == null) ? "" : "#") + ((country != null) ? country : "") + "%" + newDistrictAdvancedName;
                        return endItemTextArray[0] + ";" + newEndItemTextArr;
                    }
                    // Any other country-plus-something text is returned in its original form.
                    return advancedName;
                }
            }
        }

        /**
         * Tries the app's own locale from the locale_iso_2 resource first, then English if that
         * locale is "cs" or Czech otherwise, then German. Returns null when no attempt matches.
         */
        public String processAndReturnCountryCode(Context context, String country) {
            String country2 = PlateCodes.findCountryCode(country, new Locale(context.getString(AppComponent.locale_iso_2)));
            if (country2 == null) {
                country2 = PlateCodes.findCountryCode(country, new Locale(context.getString(AppComponent.locale_iso_2).equalsIgnoreCase("cs") ? "en" : "cs"));
                if (country2 == null) {
                    country2 = PlateCodes.findCountryCode(country, new Locale("de"));
                }
            }
            return country2;
        }

        /**
         * Strips the district word and one adjacent character. "okres Y" and "Kreis Y" lose the
         * leading word. English text may have the word first or last: "district Y" and "Y
         * district" both become "Y".
         */
        public String processAndReturnDistrict(String district) {
            String districtSuffix = district.contains(DISTRICT_CS_SK) ? DISTRICT_CS_SK : district.contains(DISTRICT_EN) ? DISTRICT_EN : DISTRICT_DE;
            if (district.contains(DISTRICT_EN)) {
                return (district.startsWith(DISTRICT_EN)) ? district.substring(districtSuffix.length() + 1) : district.substring(0, district.length() - districtSuffix.length() - 1);
            } else {
                return district.substring(districtSuffix.length() + 1);
            }
        }

        /**
         * Stores values as given, without the name encoding the JSON constructor applies.
         */
        public EswsPrefsObjectItemInfo(String name, String advancedName, String description, int listId, int iconId, boolean myPosition, boolean isVicinity) {
            this.name = name;
            this.advancedName = advancedName;
            this.description = description;
            this.listId = listId;
            this.iconId = iconId;
            this.myPosition = myPosition;
            this.isVicinity = isVicinity;
        }

        /**
         * Reads the seven fields in the order save writes them.
         */
        public EswsPrefsObjectItemInfo(ParcelReader in) {
            name = in.readString();
            advancedName = in.readString();
            description = in.readString();
            listId = in.readInt();
            iconId = in.readInt();
            myPosition = in.readBoolean();
            isVicinity = in.readBoolean();
        }

        @Override
        public void save(ApiDataWriter out, int flags) {
            out.write(name);
            out.write(advancedName);
            out.write(description);
            out.write(listId);
            out.write(iconId);
            out.write(myPosition);
            out.write(isVicinity);
        }

        /**
         * Equality uses only advancedName, listId and myPosition. Name, description, iconId and
         * isVicinity are ignored, so items differing only in those compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }
            EswsPrefs.EswsPrefsObjectItemInfo that = (EswsPrefs.EswsPrefsObjectItemInfo) o;
            if (listId != that.listId) {
                return false;
            }
            if (myPosition != that.myPosition) {
                return false;
            }
            return Objects.equals(advancedName, that.advancedName);
        }

        /**
         * Hashes the same three fields equals compares, keeping the two consistent.
         */
        @Override
        public int hashCode() {
            int result = ((advancedName != null) ? advancedName.hashCode() : 0);
            result = 31 * result + listId;
            result = 31 * result + (myPosition ? 1 : 0);
            return result;
        }
    }

    /**
     * One saved passenger: reduction ids, id, name, surname, an int of flags and a birthdate.
     * TimeConstants.EPOCH stands for a birthdate that is not given.
     */
    @Keep
    public static class EswsPrefsPassengerInfo extends ApiBase.ApiParcelable {
        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsPrefsPassengerInfo readFrom(ParcelReader in) {
                return new EswsPrefs.EswsPrefsPassengerInfo(in);
            }

            @Override
            public EswsPrefs.EswsPrefsPassengerInfo[] newArray(int size) {
                return new EswsPrefs.EswsPrefsPassengerInfo[size];
            }
        };
        final private ImmutableList reducId;
        final private int passengerId;
        final private String name;
        final private String surname;
        /**
         * Sent and parcelled as a plain int; nothing here interprets its bits.
         */
        final private int flags;
        final private DateTime birthdate;

        public EswsPrefsPassengerInfo(ImmutableList reducId, int passengerId, String name, String surname, int flags, DateTime birthdate) {
            this.reducId = reducId;
            this.passengerId = passengerId;
            this.name = name;
            this.surname = surname;
            this.flags = flags;
            this.birthdate = birthdate;
        }

        public EswsPrefsPassengerInfo(JSONObject json) throws JSONException {
            ImmutableList.a_2 b = new ImmutableList.a_2();
            // Each reducId element must be numeric, or getInt throws and the passenger fails to
            // parse.
            JSONArray reducIdJArray = JsonUtils.optJsonArray(json, "reducId");
            for (int i = 0; i < reducIdJArray.length(); i++) {
                b.a(reducIdJArray.getInt(i));
            }
            reducId = b.k();
            passengerId = json.optInt("passengerId");
            name = JsonUtils.optStringOrEmpty(json, "name");
            surname = JsonUtils.optStringOrEmpty(json, "surname");
            flags = json.optInt("flags");
            // isNull is true both for a missing key and for a JSON null; either case yields
            // TimeConstants.EPOCH.
            birthdate = !json.isNull("birthdate") ? CrwsUtils.parseDateTimeLenient(json.getString("birthdate")) : TimeConstants.EPOCH;
        }

        /**
         * Always writes reducId, passengerId, name, surname and flags; only birthdate is optional.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            JSONArray reducIdJArray = new JSONArray();
            Iterator iterator = reducId.i_3();
            while (iterator.hasNext()) {
                reducIdJArray.put(((Integer) iterator.next()).intValue());
            }
            json.put("reducId", reducIdJArray);
            json.put("passengerId", passengerId);
            json.put("name", name);
            json.put("surname", surname);
            json.put("flags", flags);

            // EPOCH is the marker for no birthdate, so the key is omitted for it, mirroring the
            // fallback in the JSON constructor.
            if (!birthdate.equals(TimeConstants.EPOCH)) {
                json.put("birthdate", CrwsUtils.formatDateTime(birthdate));
            }
            return json;
        }

        public DateTime getBirthdate() {
            return birthdate;
        }

        public int getFlags() {
            return flags;
        }

        public String getName() {
            return name;
        }

        public int getPassengerId() {
            return passengerId;
        }

        public ImmutableList getReducId() {
            return reducId;
        }

        public String getSurname() {
            return surname;
        }

        /**
         * Reads the fields in save order; birthdate is restored as a DateTime, including EPOCH.
         */
        public EswsPrefsPassengerInfo(ParcelReader in) {
            reducId = in.readIntegers();
            passengerId = in.readInt();
            name = in.readString();
            surname = in.readString();
            flags = in.readInt();
            birthdate = in.readDateTime();
        }

        @Override
        public void save(ApiDataWriter out, int flags) {
            out.writeIntegers(reducId);
            out.write(passengerId);
            out.write(name);
            out.write(surname);
            // this. is needed because save's parameter is also named flags; without it the parcel
            // flags would be written instead of the passenger's.
            out.write(this.flags);
            out.write(birthdate);
        }
    }

    /**
     * The passenger list together with the timestamp the server sent under "timeStamp".
     */
    @Keep
    public static class EswsPrefsPassengersInfo extends ApiBase.ApiParcelable {
        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsPrefsPassengersInfo readFrom(ParcelReader in) {
                return new EswsPrefs.EswsPrefsPassengersInfo(in);
            }

            @Override
            public EswsPrefs.EswsPrefsPassengersInfo[] newArray(int size) {
                return new EswsPrefs.EswsPrefsPassengersInfo[size];
            }
        };
        final private ImmutableList passengers;
        final private DateTime timestamp;

        public EswsPrefsPassengersInfo(JSONObject json) throws JSONException {
            ImmutableList.a_2 b = new ImmutableList.a_2();
            JSONArray passengersJArray = JsonUtils.optJsonArray(json, "passengers");
            // Each element is parsed as an EswsPrefsPassengerInfo; a malformed element fails the
            // whole list.
            for (int i = 0; i < passengersJArray.length(); i++) {
                b.a(new EswsPrefs.EswsPrefsPassengerInfo(passengersJArray.getJSONObject(i)));
            }
            passengers = b.k();

            String dateTimeString = JsonUtils.optStringOrEmpty(json, "timeStamp");
            // An empty or missing timeStamp falls back to the current time at parse, so the value
            // then records when the response was read.
            timestamp = !dateTimeString.equals("") ? CrwsUtils.parseIsoDateTime(dateTimeString) : new DateTime(System.currentTimeMillis());
        }

        public ImmutableList getPassengers() {
            return passengers;
        }

        public DateTime getTimestamp() {
            return timestamp;
        }

        /**
         * Reads passengers and then timestamp, matching save.
         */
        public EswsPrefsPassengersInfo(ParcelReader in) {
            passengers = in.readImmutableList(EswsPrefs.EswsPrefsPassengerInfo.CREATOR);
            timestamp = in.readDateTime();
        }

        @Override
        public void save(ApiDataWriter out, int flags) {
            out.write(passengers, flags);
            out.write(timestamp);
        }
    }

    /**
     * A saved search, as used in favorites, history and put requests. It holds an id, a
     * combination id, a tab type, a timestamp, a connection part and an arr/dep part, and the JSON
     * constructor builds both parts.
     */
    @Keep
    public static class EswsPrefsSearchItemInfo extends ApiBase.ApiParcelable {
        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsPrefsSearchItemInfo readFrom(ParcelReader in) {
                return new EswsPrefs.EswsPrefsSearchItemInfo(in);
            }

            @Override
            public EswsPrefs.EswsPrefsSearchItemInfo[] newArray(int size) {
                return new EswsPrefs.EswsPrefsSearchItemInfo[size];
            }
        };
        final private int id;
        final private String combId;
        final private int tabType;
        final private DateTime timestamp;
        final private EswsPrefs.EswsPrefsItemConnInfo conn;
        final private EswsPrefs.EswsPrefsItemArrDepInfo arrDep;

        public EswsPrefsSearchItemInfo(int id, String combId, int tabType, DateTime timestamp, EswsPrefs.EswsPrefsItemConnInfo conn, EswsPrefs.EswsPrefsItemArrDepInfo arrDep) {
            this.id = id;
            this.combId = combId;
            this.tabType = tabType;
            this.timestamp = timestamp;
            this.conn = conn;
            this.arrDep = arrDep;
        }

        public EswsPrefsSearchItemInfo(JSONObject json, Context context) throws JSONException {
            // optInt gives 0 for a missing id, while createJSON treats only -1 as "no id".
            id = json.optInt("id");
            combId = JsonUtils.optStringOrEmpty(json, "combId");
            tabType = json.optInt("tabType");

            String dateTimeString = JsonUtils.optStringOrEmpty(json, "timeStamp");
            // Same fallback as for passengers: no "timeStamp" means the current time at parse.
            timestamp = !dateTimeString.equals("") ? CrwsUtils.parseIsoDateTime(dateTimeString) : new DateTime(System.currentTimeMillis());

            // Both parts are parsed from their keys with the context that the place names need.
            conn = new EswsPrefs.EswsPrefsItemConnInfo(JsonUtils.optJsonObject(json, "conn"), context);
            arrDep = new EswsPrefs.EswsPrefsItemArrDepInfo(JsonUtils.optJsonObject(json, "arrDep"), context);
        }

        /**
         * conn and arrDep are skipped when null, which can occur only for items built with the
         * field constructor.
         */
        public JSONObject createJSON(TaskContext ctx) throws JSONException {
            JSONObject json = new JSONObject();
            // An id of -1 is left out of the JSON; every other value, including 0, is sent.
            if (id != -1) {
                json.put("id", id);
            }
            json.put("combId", combId);
            json.put("tabType", tabType);
            // timeStamp uses the ISO format, unlike the searchDate fields of the user-input
            // classes, which use CrwsUtils.formatDateTime.
            json.put("timeStamp", CrwsUtils.formatIsoDateTime(timestamp));
            if (conn != null) {
                json.put("conn", conn.createJSON(ctx));
            }
            if (arrDep != null) {
                json.put("arrDep", arrDep.createJSON(ctx));
            }
            return json;
        }

        public EswsPrefs.EswsPrefsItemArrDepInfo getArrDep() {
            return arrDep;
        }

        public String getCombId() {
            return combId;
        }

        public EswsPrefs.EswsPrefsItemConnInfo getConn() {
            return conn;
        }

        public int getId() {
            return id;
        }

        public int getTabType() {
            return tabType;
        }

        public DateTime getTimestamp() {
            return timestamp;
        }

        /**
         * Reads the six fields in save order, with conn and arrDep as nested objects read through
         * their CREATORs.
         */
        public EswsPrefsSearchItemInfo(ParcelReader in) {
            id = in.readInt();
            combId = in.readString();
            tabType = in.readInt();
            timestamp = in.readDateTime();
            conn = (EswsPrefs.EswsPrefsItemConnInfo) in.readObject(EswsPrefs.EswsPrefsItemConnInfo.CREATOR);
            arrDep = (EswsPrefs.EswsPrefsItemArrDepInfo) in.readObject(EswsPrefs.EswsPrefsItemArrDepInfo.CREATOR);
        }

        @Override
        public void save(ApiDataWriter out, int flags) {
            out.write(id);
            out.write(combId);
            out.write(tabType);
            out.write(timestamp);
            out.write(conn, flags);
            out.write(arrDep, flags);
        }

        /**
         * Equality uses tabType, combId, conn and arrDep; id and timestamp are ignored, so the
         * same search saved at different times compares equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }
            EswsPrefs.EswsPrefsSearchItemInfo that = (EswsPrefs.EswsPrefsSearchItemInfo) o;
            if (tabType != that.tabType) {
                return false;
            }
            if (combId != null) {
                if (!combId.equals(that.combId)) {
                    return false;
                }
            } else if (that.combId != null) {
                return false;
            }
            if (conn != null) {
                if (!conn.equals(that.conn)) {
                    return false;
                }
            } else if (that.conn != null) {
                return false;
            }
            if (arrDep != null) {
                return arrDep.equals(that.arrDep);
            }
            return that.arrDep == null;
        }

        /**
         * Hashes the same four fields equals compares.
         */
        @Override
        public int hashCode() {
            int result = combId != null ? combId.hashCode() : 0;
            result = 31 * result + tabType;
            result = 31 * result + (conn != null ? conn.hashCode() : 0);
            result = 31 * result + (arrDep != null ? arrDep.hashCode() : 0);
            return result;
        }
    }

    /**
     * A shield entry: combination id, tab type and an int activation value, all copied unchanged
     * between JSON and parcel.
     */
    @Keep
    public static class EswsPrefsShieldInfo extends ApiBase.ApiParcelable {
        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsPrefsShieldInfo readFrom(ParcelReader in) {
                return new EswsPrefs.EswsPrefsShieldInfo(in);
            }

            @Override
            public EswsPrefs.EswsPrefsShieldInfo[] newArray(int size) {
                return new EswsPrefs.EswsPrefsShieldInfo[size];
            }
        };
        final private String combId;
        final private int tabType;
        final private int activation;

        public EswsPrefsShieldInfo(String combId, int tabType, int activation) {
            this.combId = combId;
            this.tabType = tabType;
            this.activation = activation;
        }

        /**
         * Missing keys become "" for combId and 0 for the two ints.
         */
        public EswsPrefsShieldInfo(JSONObject json) {
            combId = JsonUtils.optStringOrEmpty(json, "combId");
            tabType = json.optInt("tabType");
            activation = json.optInt("activation");
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("combId", combId);
            json.put("tabType", tabType);
            json.put("activation", activation);
            return json;
        }

        public int getActivation() {
            return activation;
        }

        public String getCombId() {
            return combId;
        }

        public int getTabType() {
            return tabType;
        }

        /**
         * Reads the three fields in save order.
         */
        public EswsPrefsShieldInfo(ParcelReader in) {
            combId = in.readString();
            tabType = in.readInt();
            activation = in.readInt();
        }

        @Override
        public void save(ApiDataWriter out, int flags) {
            out.write(combId);
            out.write(tabType);
            out.write(activation);
        }
    }

    /**
     * User input of an arrival/departure search: the place, the search date and whether the date
     * is an arrival time.
     */
    @Keep
    public static class EswsPrefsUserInputArrDepInfo extends ApiBase.ApiParcelable {

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsPrefsUserInputArrDepInfo readFrom(ApiDataReader reader) {
                return new EswsPrefs.EswsPrefsUserInputArrDepInfo(reader);
            }

            @Override
            public EswsPrefs.EswsPrefsUserInputArrDepInfo[] newArray(int size) {
                return new EswsPrefs.EswsPrefsUserInputArrDepInfo[size];
            }
        };

        private final EswsPrefs.EswsPrefsObjectItemInfo from;
        private final DateTime searchDate;
        private final boolean isArr;

        // onlyDirect and advancedForm are accepted but not stored
        public EswsPrefsUserInputArrDepInfo(EswsPrefs.EswsPrefsObjectItemInfo from, DateTime searchDate, boolean isArr, boolean onlyDirect, EswsPrefs.EswsPrefsAdvancedFormArrDepInfo advancedForm) {
            this.from = from;
            this.searchDate = searchDate;
            this.isArr = isArr;
        }

        public EswsPrefs.EswsPrefsObjectItemInfo getFrom() {
            return from;
        }

        public DateTime getSearchDate() {
            return searchDate;
        }

        public boolean isArr() {
            return isArr;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EswsPrefs.EswsPrefsUserInputArrDepInfo arg = (EswsPrefs.EswsPrefsUserInputArrDepInfo) o;

            // Equality compares isArr, from and searchDate, each null-safe.
            return isArr == arg.isArr && !(from != null ? !from.equals(arg.from) : arg.from != null) && !(searchDate != null ? !searchDate.equals(arg.searchDate) : arg.searchDate != null);

        }

        /**
         * Hashes the same three fields equals compares.
         */
        @Override
        public int hashCode() {
            int result = from != null ? from.hashCode() : 0;
            result = 31 * result + (searchDate != null ? searchDate.hashCode() : 0);
            result = 31 * result + (isArr ? 1 : 0);
            return result;
        }

        /**
         * Reads from, then searchDate, then isArr, the order save writes them.
         */
        public EswsPrefsUserInputArrDepInfo(ApiDataReader reader) {
            from = (EswsPrefs.EswsPrefsObjectItemInfo) reader.readObject(EswsPrefs.EswsPrefsObjectItemInfo.CREATOR);
            searchDate = reader.readDateTime();
            isArr = reader.readBoolean();
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            writer.write(from, flags);
            writer.write(searchDate);
            writer.write(isArr);
        }

        public EswsPrefsUserInputArrDepInfo(JSONObject json, Context context) {
            from = new EswsPrefs.EswsPrefsObjectItemInfo(JsonUtils.optJsonObject(json, "from"), context);
            String searchDateStr = JsonUtils.optStringOrEmpty(json, "searchDate");
            // searchDate is parsed leniently; an empty or missing value becomes the current time
            // at parse.
            searchDate = !searchDateStr.equals("") ? CrwsUtils.parseDateTimeLenient(searchDateStr) : new DateTime(System.currentTimeMillis());
            isArr = json.optBoolean("isArr");
        }

        /**
         * from is assumed non-null here; its createJSON needs the TaskContext to localize the
         * place name.
         */
        public JSONObject createJSON(TaskContext taskContext) throws JSONException {
            JSONObject json = new JSONObject();
            json.put("from", from.createJSON(taskContext));
            json.put("searchDate", CrwsUtils.formatDateTime(searchDate));
            json.put("isArr", isArr);
            return json;
        }
    }

    /**
     * User input of a connection search: origin, destination, search date, an arrival flag, a
     * direct-only flag and the advanced options.
     */
    @Keep
    public static class EswsPrefsUserInputConnInfo extends ApiBase.ApiParcelable {

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsPrefsUserInputConnInfo readFrom(ApiDataReader reader) {
                return new EswsPrefs.EswsPrefsUserInputConnInfo(reader);
            }

            @Override
            public EswsPrefs.EswsPrefsUserInputConnInfo[] newArray(int size) {
                return new EswsPrefs.EswsPrefsUserInputConnInfo[size];
            }
        };

        private final EswsPrefs.EswsPrefsObjectItemInfo from;
        private final EswsPrefs.EswsPrefsObjectItemInfo to;
        private final DateTime searchDate;
        private final boolean isArr;
        private final boolean onlyDirect;
        private final EswsPrefs.EswsPrefsAdvancedFormConnInfo advancedForm;

        /**
         * Stores values as given; createJSON requires from and to to be non-null.
         */
        public EswsPrefsUserInputConnInfo(EswsPrefs.EswsPrefsObjectItemInfo from, EswsPrefs.EswsPrefsObjectItemInfo to, DateTime searchDate, boolean isArr, boolean onlyDirect, EswsPrefs.EswsPrefsAdvancedFormConnInfo advancedForm) {
            this.from = from;
            this.to = to;
            this.searchDate = searchDate;
            this.isArr = isArr;
            this.onlyDirect = onlyDirect;
            this.advancedForm = advancedForm;
        }

        public EswsPrefs.EswsPrefsObjectItemInfo getFrom() {
            return from;
        }

        public EswsPrefs.EswsPrefsObjectItemInfo getTo() {
            return to;
        }

        public DateTime getSearchDate() {
            return searchDate;
        }

        public boolean isArr() {
            return isArr;
        }

        public boolean isOnlyDirect() {
            return onlyDirect;
        }

        public EswsPrefs.EswsPrefsAdvancedFormConnInfo getAdvancedForm() {
            return advancedForm;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EswsPrefs.EswsPrefsUserInputConnInfo arg = (EswsPrefs.EswsPrefsUserInputConnInfo) o;

            // searchDate is neither compared nor hashed, so two inputs for the same route and
            // options at different times compare equal.
            return isArr == arg.isArr && onlyDirect == arg.onlyDirect && (from != null ? from.equals(arg.from) : arg.from == null) && (to != null ? to.equals(arg.to) : arg.to == null) && (advancedForm != null ? advancedForm.equals(arg.advancedForm) : arg.advancedForm == null);
        }

        /**
         * Hashes the same five fields equals compares, leaving out searchDate.
         */
        @Override
        public int hashCode() {
            int result = from != null ? from.hashCode() : 0;
            result = 31 * result + (to != null ? to.hashCode() : 0);
            result = 31 * result + (isArr ? 1 : 0);
            result = 31 * result + (onlyDirect ? 1 : 0);
            result = 31 * result + (advancedForm != null ? advancedForm.hashCode() : 0);
            return result;
        }

        /**
         * Reads the six fields in save order; advancedForm is restored through its own CREATOR.
         */
        public EswsPrefsUserInputConnInfo(ApiDataReader reader) {
            from = (EswsPrefs.EswsPrefsObjectItemInfo) reader.readObject(EswsPrefs.EswsPrefsObjectItemInfo.CREATOR);
            to = (EswsPrefs.EswsPrefsObjectItemInfo) reader.readObject(EswsPrefs.EswsPrefsObjectItemInfo.CREATOR);
            searchDate = reader.readDateTime();
            isArr = reader.readBoolean();
            onlyDirect = reader.readBoolean();
            advancedForm = (EswsPrefs.EswsPrefsAdvancedFormConnInfo) reader.readObject(EswsPrefs.EswsPrefsAdvancedFormConnInfo.CREATOR);
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            writer.write(from, flags);
            writer.write(to, flags);
            writer.write(searchDate);
            writer.write(isArr);
            writer.write(onlyDirect);
            writer.write(advancedForm, flags);
        }

        /**
         * JSONException from the advanced form's transport-type array propagates out of here.
         */
        public EswsPrefsUserInputConnInfo(JSONObject json, Context context) throws JSONException {
            from = new EswsPrefs.EswsPrefsObjectItemInfo(JsonUtils.optJsonObject(json, "from"), context);
            to = new EswsPrefs.EswsPrefsObjectItemInfo(JsonUtils.optJsonObject(json, "to"), context);
            String searchDateStr = JsonUtils.optStringOrEmpty(json, "searchDate");
            searchDate = !searchDateStr.equals("") ? CrwsUtils.parseDateTimeLenient(searchDateStr) : new DateTime(System.currentTimeMillis());
            isArr = json.optBoolean("isArr");
            onlyDirect = json.optBoolean("onlyDirect");
            // The advanced form is always built from JSON, so its missing values take the defaults
            // of EswsPrefsAdvancedFormConnInfo.
            advancedForm = new EswsPrefs.EswsPrefsAdvancedFormConnInfo(JsonUtils.optJsonObject(json, "advancedForm"), context);
        }

        public JSONObject createJSON(TaskContext taskContext) throws JSONException {
            JSONObject json = new JSONObject();
            json.put("from", from.createJSON(taskContext));
            json.put("to", to.createJSON(taskContext));
            // Uses the same date formatter as the arr/dep input, not the ISO format used for the
            // search item's timeStamp.
            json.put("searchDate", CrwsUtils.formatDateTime(searchDate));
            json.put("isArr", isArr);
            json.put("onlyDirect", onlyDirect);
            // createJSON is called twice, once to test for an empty object and once to store it;
            // only a form with at least one non-default value is sent.
            if (advancedForm != null && advancedForm.createJSON(taskContext).length() > 0) {
                json.put("advancedForm", advancedForm.createJSON(taskContext));
            }
            return json;
        }
    }

    /**
     * Request for putCombination, which stores a combination id for one tab. The id is sent under
     * the query key combinationId, not combId.
     */
    @Keep
    public static class EswsPutPrefsCombinationParam extends EswsBase.EswsParam {

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsPutPrefsCombinationParam readFrom(ApiDataReader reader) {
                return new EswsPrefs.EswsPutPrefsCombinationParam(reader);
            }

            @Override
            public EswsPrefs.EswsPutPrefsCombinationParam[] newArray(int size) {
                return new EswsPrefs.EswsPutPrefsCombinationParam[size];
            }
        };

        private final String customerId;
        private final String combId;
        private final int tabType;

        public EswsPutPrefsCombinationParam(String customerId, String combId, int tabType) {
            this.customerId = customerId;
            this.combId = combId;
            this.tabType = tabType;
        }

        public String getCustomerId() {
            return customerId;
        }

        public String getCombId() {
            return combId;
        }

        public int getTabType() {
            return tabType;
        }

        /**
         * Reads customerId, combId and tabType in save order.
         */
        public EswsPutPrefsCombinationParam(ApiDataReader reader) {
            customerId = reader.readString();
            combId = reader.readString();
            tabType = reader.readInt();
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            writer.write(customerId);
            writer.write(combId);
            writer.write(tabType);
        }

        /**
         * Only the last segment and the fixed leading segment differ from the favorite requests.
         */
        @Override
        public void addPathSegments(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, List<String> segments) {
            segments.add("00000000-0000-0000-0000-000000000000");
            segments.add("customer");
            segments.add(customerId);
            segments.add("prefs");
            segments.add("putCombination");
        }

        @Override
        public void addQueryParams(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, Map<String, String> params) {
            // String.valueOf turns a null combId into the text "null" rather than failing.
            params.put("combinationId", String.valueOf(combId));
            params.put("tabType", String.valueOf(tabType));
        }

        /**
         * The result adds nothing to the base result, so no parsing can throw here.
         */
        @Override
        public EswsPrefs.EswsPutPrefsCombinationResult createResult(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, JSONObject json) {
            return new EswsPrefs.EswsPutPrefsCombinationResult(this, json);
        }

        @Override
        public EswsPrefs.EswsPutPrefsCombinationResult createErrorResult(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, TaskErrors.ITaskError error) {
            return new EswsPrefs.EswsPutPrefsCombinationResult(this, error);
        }
    }

    /**
     * Result of putCombination. It adds no fields, so all of its state lives in EswsBase.EswsResult.
     */
    @Keep
    public static class EswsPutPrefsCombinationResult extends EswsBase.EswsResult<EswsPrefs.EswsPutPrefsCombinationParam> {

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsPutPrefsCombinationResult readFrom(ApiDataReader reader) {
                return new EswsPrefs.EswsPutPrefsCombinationResult(reader);
            }

            @Override
            public EswsPrefs.EswsPutPrefsCombinationResult[] newArray(int size) {
                return new EswsPrefs.EswsPutPrefsCombinationResult[size];
            }
        };

        public EswsPutPrefsCombinationResult(EswsPrefs.EswsPutPrefsCombinationParam param, JSONObject json) {
            super(param, json);
        }

        public EswsPutPrefsCombinationResult(EswsPrefs.EswsPutPrefsCombinationParam param, TaskErrors.ITaskError error) {
            super(param, error);
        }

        /**
         * Restores only the base-class state.
         */
        public EswsPutPrefsCombinationResult(ApiDataReader reader) {
            super(reader);
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            super.save(writer, flags);
        }
    }

    /**
     * Request for putPassengers, which sends the given passengers as a JSON array in a POST body.
     */
    @Keep
    public static class EswsPutPrefsPassengersParam extends EswsBase.EswsParam {

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsPutPrefsPassengersParam readFrom(ApiDataReader reader) {
                return new EswsPrefs.EswsPutPrefsPassengersParam(reader);
            }

            @Override
            public EswsPrefs.EswsPutPrefsPassengersParam[] newArray(int size) {
                return new EswsPrefs.EswsPutPrefsPassengersParam[size];
            }
        };

        private final String customerId;
        /**
         * Holds the caller's list reference; the parcel constructor restores it as an
         * ImmutableList.
         */
        private final List<EswsPrefs.EswsPrefsPassengerInfo> passengers;

        public EswsPutPrefsPassengersParam(String customerId, List<EswsPrefs.EswsPrefsPassengerInfo> passengers) {
            this.customerId = customerId;
            this.passengers = passengers;
        }

        public String getCustomerId() {
            return customerId;
        }

        public List<EswsPrefs.EswsPrefsPassengerInfo> getPassengers() {
            return passengers;
        }

        /**
         * Reads customerId, then the passenger list through the passenger CREATOR, matching save.
         */
        public EswsPutPrefsPassengersParam(ApiDataReader reader) {
            customerId = reader.readString();
            passengers = reader.readImmutableList(EswsPrefs.EswsPrefsPassengerInfo.CREATOR);
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            writer.write(customerId);
            writer.write(passengers, flags);
        }

        @Override
        public void addPathSegments(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, List<String> segments) {
            segments.add("00000000-0000-0000-0000-000000000000");
            segments.add("customer");
            segments.add(customerId);
            segments.add("prefs");
            segments.add("putPassengers");
        }

        @Override
        public void addQueryParams(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, Map<String, String> params) {
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }

        /**
         * Body shape is {"passengers": [...]}, with each element produced by
         * EswsPrefsPassengerInfo.createJSON.
         */
        @Override
        public JSONObject getPostContent(TaskContext taskContext, TaskInterfaces.ITask taskRequest) throws JSONException {
            JSONObject json = new JSONObject();
            JSONArray passengersArr = new JSONArray();
            // passengers must be non-null; an empty list sends "passengers": [].
            for (EswsPrefs.EswsPrefsPassengerInfo value : passengers) {
                passengersArr.put(value.createJSON());
            }
            json.put("passengers", passengersArr);
            return json;
        }

        @Override
        public EswsPrefs.EswsPutPrefsPassengersResult createResult(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, JSONObject json) {
            return new EswsPrefs.EswsPutPrefsPassengersResult(this, json);
        }

        @Override
        public EswsPrefs.EswsPutPrefsPassengersResult createErrorResult(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, TaskErrors.ITaskError error) {
            return new EswsPrefs.EswsPutPrefsPassengersResult(this, error);
        }
    }

    /**
     * Result of putPassengers. It adds no fields, so all of its state lives in EswsBase.EswsResult.
     */
    @Keep
    public static class EswsPutPrefsPassengersResult extends EswsBase.EswsResult<EswsPrefs.EswsPutPrefsPassengersParam> {

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsPutPrefsPassengersResult readFrom(ApiDataReader reader) {
                return new EswsPrefs.EswsPutPrefsPassengersResult(reader);
            }

            @Override
            public EswsPrefs.EswsPutPrefsPassengersResult[] newArray(int size) {
                return new EswsPrefs.EswsPutPrefsPassengersResult[size];
            }
        };

        public EswsPutPrefsPassengersResult(EswsPrefs.EswsPutPrefsPassengersParam param, JSONObject json) {
            super(param, json);
        }

        public EswsPutPrefsPassengersResult(EswsPrefs.EswsPutPrefsPassengersParam param, TaskErrors.ITaskError error) {
            super(param, error);
        }

        /**
         * Restores only the base-class state.
         */
        public EswsPutPrefsPassengersResult(ApiDataReader reader) {
            super(reader);
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            super.save(writer, flags);
        }
    }

    /**
     * Request for putSearchItem, which POSTs one search item as {"searchItem": {...}}. No query
     * values are sent.
     */
    @Keep
    public static class EswsPutPrefsSearchItemParam extends EswsBase.EswsParam {

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsPutPrefsSearchItemParam readFrom(ApiDataReader reader) {
                return new EswsPrefs.EswsPutPrefsSearchItemParam(reader);
            }

            @Override
            public EswsPrefs.EswsPutPrefsSearchItemParam[] newArray(int size) {
                return new EswsPrefs.EswsPutPrefsSearchItemParam[size];
            }
        };

        private final String customerId;
        /**
         * Turned into JSON only when getPostContent runs, using the TaskContext of that call.
         */
        private final EswsPrefs.EswsPrefsSearchItemInfo searchItemInfo;

        public EswsPutPrefsSearchItemParam(String customerId, EswsPrefs.EswsPrefsSearchItemInfo searchItemInfo) {
            this.customerId = customerId;
            this.searchItemInfo = searchItemInfo;
        }

        public String getCustomerId() {
            return customerId;
        }

        /**
         * Reads customerId, then the search item as a nested object, matching save.
         */
        public EswsPutPrefsSearchItemParam(ApiDataReader reader) {
            customerId = reader.readString();
            searchItemInfo = (EswsPrefs.EswsPrefsSearchItemInfo) reader.readObject(EswsPrefs.EswsPrefsSearchItemInfo.CREATOR);
        }

        @Override
        public void save(ApiDataWriter writer, int flags) {
            writer.write(customerId);
            writer.write(searchItemInfo, flags);
        }

        @Override
        public void addPathSegments(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, List<String> segments) {
            segments.add("00000000-0000-0000-0000-000000000000");
            segments.add("customer");
            segments.add(customerId);
            segments.add("prefs");
            segments.add("putSearchItem");
        }

        @Override
        public void addQueryParams(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, Map<String, String> params) {
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }

        /**
         * The item's createJSON leaves out id -1, so an item without an id is sent with no id key.
         */
        @Override
        public JSONObject getPostContent(TaskContext taskContext, TaskInterfaces.ITask taskRequest) throws JSONException {
            JSONObject json = new JSONObject();
            json.put("searchItem", searchItemInfo.createJSON(taskContext));
            return json;
        }

        @Override
        public EswsPrefs.EswsPutPrefsSearchItemResult createResult(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, JSONObject json) {
            return new EswsPrefs.EswsPutPrefsSearchItemResult(this, json);
        }

        @Override
        public EswsPrefs.EswsPutPrefsSearchItemResult createErrorResult(EswsContext eswsTask, TaskInterfaces.ITask taskRequest, TaskErrors.ITaskError error) {
            // Errors get guid -1, the value the JSON constructor also uses for an invalid
            // response.
            return new EswsPrefs.EswsPutPrefsSearchItemResult(this, error, -1);
        }
    }

    /**
     * Result of putSearchItem. guid holds the int returned under "data" for a valid response, and
     * -1 otherwise.
     */
    @Keep
    public static class EswsPutPrefsSearchItemResult extends EswsBase.EswsResult<EswsPrefs.EswsPutPrefsSearchItemParam> {

        private final int guid;

        public static final ApiParcelCreator CREATOR = new ApiParcelCreator() {
            @Override
            public EswsPrefs.EswsPutPrefsSearchItemResult readFrom(ParcelReader reader) {
                return new EswsPrefs.EswsPutPrefsSearchItemResult(reader);
            }

            @Override
            public EswsPrefs.EswsPutPrefsSearchItemResult[] newArray(int size) {
                return new EswsPrefs.EswsPutPrefsSearchItemResult[size];
            }
        };

        public int getGuid() {
            return guid;
        }

        /**
         * Writes guid only for valid results, matching the conditional read in the parcel
         * constructor.
         */
        @Override
        public void save(ApiDataWriter output, int flags) {
            super.save(output, flags);
            if (isValidResult()) {
                output.write(guid);
            }
        }

        /**
         * Used by createErrorResult, which passes -1.
         */
        public EswsPutPrefsSearchItemResult(EswsPrefs.EswsPutPrefsSearchItemParam param, TaskErrors.ITaskError error, int guid) {
            super(param, error);
            this.guid = guid;
        }

        /**
         * optInt yields 0 when "data" is missing or not numeric, so only invalid or error results
         * hold -1.
         */
        public EswsPutPrefsSearchItemResult(EswsPrefs.EswsPutPrefsSearchItemParam param, JSONObject json) {
            super(param, json);
            if (isValidResult()) {
                guid = json.optInt("data");
            } else {
                guid = -1;
            }
        }

        /**
         * super(reader) restores the base state first, so isValidResult reflects the parcelled
         * result when deciding whether a guid follows.
         */
        public EswsPutPrefsSearchItemResult(ParcelReader reader) {
            super(reader);
            if (isValidResult()) {
                guid = reader.readInt();
            } else {
                guid = -1;
            }
        }

    }
}
