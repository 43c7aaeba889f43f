/*
 * Models a passenger-type list request and its reply, and moves them between JSON and a binary
 * stream. CrwsGetPassengerTypeListParam appends combId and "passengerTypes" to the request path
 * and adds no query parameters. Its createResult turns the reply JSON into a
 * CrwsGetPassengerTypeListResult. The result parses a CrwsGetPassengerTypeListInfo only when the
 * base class judges it valid. That info holds the passenger types, the reductions, a default
 * passenger id and a maximum passenger count. Each class also has a save method and a Reader
 * constructor, and the two must read and write the same fields in the same order.
 */
package cz.welnorex.jizdnirady.crws;

import collect.ImmutableList;

import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import app.util.ObjectUtils;
import app.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;

public class CrwsPassengerTypes {

    /**
     * Couples the request param and any error, kept by the base class, with the parsed info, which
     * exists only for a valid result.
     */
    public static class CrwsGetPassengerTypeListResult extends CrwsBase.CrwsResult<CrwsGetPassengerTypeListParam> {

        public static final ApiBase.Creator<CrwsGetPassengerTypeListResult> CREATOR = new ApiBase.Creator<CrwsGetPassengerTypeListResult>() {
            @Override
            public CrwsGetPassengerTypeListResult createFromReader(ApiDataIO.Reader reader) {
                return new CrwsGetPassengerTypeListResult(reader);
            }
            @Override
            public CrwsGetPassengerTypeListResult[] newArray(int size) {
                return new CrwsGetPassengerTypeListResult[size];
            }
        };

        /**
         * Null whenever isValidResult() is false, including every result built by
         * createErrorResult.
         */
        private final CrwsGetPassengerTypeListInfo info;

        public CrwsGetPassengerTypeListResult(CrwsGetPassengerTypeListParam param, TaskErrors.ITaskError error, CrwsGetPassengerTypeListInfo info) {
            super(param, error);
            this.info = info;
        }

        /**
         * super runs first because isValidResult() depends on the state it sets up; the info is
         * then parsed from the same JSON object the base class saw.
         */
        public CrwsGetPassengerTypeListResult(CrwsGetPassengerTypeListParam param, JSONObject jsonObject) throws JSONException {
            super(param, jsonObject);
            if(isValidResult()) {
                info = new CrwsGetPassengerTypeListInfo(jsonObject);
            } else {
                info = null;
            }
        }

        /**
         * Reads the base fields first, then the info only if the result is valid, mirroring save
         * so both sides agree on whether an info block is in the stream.
         */
        public CrwsGetPassengerTypeListResult(ApiDataIO.Reader reader) {
            super(reader);
            if(isValidResult()) {
                info = reader.readObject(CrwsGetPassengerTypeListInfo.CREATOR);
            } else {
                info = null;
            }
        }

        @Override
        public void save(ApiDataIO.Writer writer, int flag) {
            super.save(writer, flag);
            // This guard must match the one in the Reader constructor; writing info for an invalid
            // result would leave bytes the reader never consumes.
            if(isValidResult()) {
                writer.write(info, flag);
            }
        }

        public CrwsGetPassengerTypeListInfo getInfo() {
            return info;
        }

        /**
         * Returns a constant false, so the outcome never depends on the content of the list.
         */
        @Override
        public boolean isCacheableResult() {
            return false;
        }
    }

    public static class CrwsGetPassengerTypeListInfo extends ApiBase.ApiParcelable {

        public static final ApiBase.Creator<CrwsGetPassengerTypeListInfo> CREATOR = new ApiBase.Creator<CrwsGetPassengerTypeListInfo>() {
            @Override
            public CrwsGetPassengerTypeListInfo createFromReader(ApiDataIO.Reader reader) {
                return new CrwsGetPassengerTypeListInfo(reader);
            }
            @Override
            public CrwsGetPassengerTypeListInfo[] newArray(int size) {
                return new CrwsGetPassengerTypeListInfo[size];
            }
        };

        private final ImmutableList<CrwsPassengerTypesInfo> passengerTypes;
        private final int defaultPassengerId;
        private final ImmutableList<CrwsReductionsInfo> reductions;
        private final int maxPassengers;

        /**
         * Fields are read in order: each passengerTypes element becomes a CrwsPassengerTypesInfo,
         * then defaultPassengerId, reductions and maxPassengers; getInt and getJSONObject throw
         * JSONException when a key is missing or of the wrong type. For example,
         * {"passengerTypes":[],"defaultPassengerId":1,"reductions":[],"maxPassengers":6} yields
         * two empty lists, id 1 and a maximum of 6.
         */
        public CrwsGetPassengerTypeListInfo(JSONObject jsonObject) throws JSONException {
            ImmutableList.Builder<CrwsPassengerTypesInfo> builder = new ImmutableList.Builder<>();
            JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "passengerTypes");
            for(int i = 0; i < jsonArray.length(); i++) {
                builder.add(new CrwsPassengerTypesInfo(jsonArray.getJSONObject(i)));
            }
            this.passengerTypes = builder.build();
            this.defaultPassengerId = jsonObject.getInt("defaultPassengerId");
            ImmutableList.Builder<CrwsReductionsInfo> reductionsBuilder = new ImmutableList.Builder<>();
            JSONArray reductionsJsonArray = JsonUtils.getJsonArray(jsonObject, "reductions");
            for(int i = 0; i < reductionsJsonArray.length(); i++) {
                reductionsBuilder.add(new CrwsReductionsInfo(reductionsJsonArray.getJSONObject(i)));
            }
            this.reductions = reductionsBuilder.build();
            this.maxPassengers =jsonObject.getInt("maxPassengers");
        }

        public CrwsGetPassengerTypeListInfo(CrwsGetPassengerTypeListInfo obj1, CrwsGetPassengerTypeListInfo obj2) {
            this.passengerTypes = obj1.passengerTypes;
            this.defaultPassengerId = obj1.defaultPassengerId;
            this.reductions = obj1.reductions;
            this.maxPassengers = obj1.maxPassengers;
        }

        /**
         * The read order (types, default id, reductions, max count) must stay identical to save
         * below, or every later value shifts.
         */
        public CrwsGetPassengerTypeListInfo(ApiDataIO.Reader reader) {
            this.passengerTypes = reader.readImmutableList(CrwsPassengerTypesInfo.CREATOR);
            this.defaultPassengerId = reader.readInt();
            this.reductions = reader.readImmutableList(CrwsReductionsInfo.CREATOR);
            this.maxPassengers = reader.readInt();
        }

        public ImmutableList<CrwsPassengerTypesInfo> getPassengerTypes() {
            return passengerTypes;
        }

        public int getDefaultPassengerId() {
            return defaultPassengerId;
        }

        public ImmutableList<CrwsReductionsInfo> getReductions() {
            return reductions;
        }

        public int getMaxPassengers() {
            return maxPassengers;
        }

        @Override
        public void save(ApiDataIO.Writer writer, int flag) {
            writer.write(passengerTypes, flag);
            writer.write(defaultPassengerId);
            writer.write(reductions, flag);
            writer.write(maxPassengers);
        }

    }

    /**
     * Identifies the request only by combId, so equals, hashCode, the path and serialization all
     * depend on that single field.
     */
    public static class CrwsGetPassengerTypeListParam extends CrwsBase.CrwsParam {

        public static final ApiBase.Creator<CrwsGetPassengerTypeListParam> CREATOR = new ApiBase.Creator<CrwsGetPassengerTypeListParam>() {
            @Override
            public CrwsGetPassengerTypeListParam createFromReader(ApiDataIO.Reader reader) {
                return new CrwsGetPassengerTypeListParam(reader);
            }

            @Override
            public CrwsGetPassengerTypeListParam[] newArray(int size) {
                return new CrwsGetPassengerTypeListParam[size];
            }
        };

        /**
         * Becomes the path segment placed just before "passengerTypes".
         */
        private final String combId;

        public CrwsGetPassengerTypeListParam(String combId) {
            this.combId = combId;
        }

        public CrwsGetPassengerTypeListParam(ApiDataIO.Reader reader) {
            this.combId = reader.readString();
        }

        @Override
        public void save(ApiDataIO.Writer writer, int flag) {
            writer.write(combId);
        }

        public String getCombId() {
            return combId;
        }

        @Override
        public int hashCode() {
            // Hash is 29 * 17 + hash(combId), so params with equal combId hash alike, which keeps
            // it consistent with equals.
            int multi = 17;
            multi = 29 * multi + ObjectUtils.hashCodeNullSafe(combId);
            return multi;
        }

        @Override
        public boolean equals(Object object) {
            if(this == object) {
                return true;
            }
            if (!(object instanceof CrwsGetPassengerTypeListParam)) {
                return false;
            }
            CrwsGetPassengerTypeListParam param = (CrwsGetPassengerTypeListParam) object;
            // Comparison falls to combId alone, through the null-tolerant helper, so two params
            // with null combId compare equal.
            if(param == null) {
                return false;
            }
            boolean equals = true;
            equals = equals && ObjectUtils.equalsNullSafe(combId, param.combId);
            return equals;
        }

        @Override
        protected void addPathSegments(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, List<String> res) {
            // Appends after any segments already in res. A combId of "X" therefore adds "X" and
            // then "passengerTypes". Swapping the two calls would reverse the path.
            res.add(combId);
            res.add("passengerTypes");
        }

        /**
         * The request carries no query parameters; the path alone selects the data.
         */
        @Override
        protected void addQueryParams(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, Map<String, String> res) {
        }

        @Override
        protected CrwsGetPassengerTypeListResult createResult(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, JSONObject jsonObject) throws JSONException{
            // Passes this param along so the result can report which combId it answers.
            return new CrwsGetPassengerTypeListResult(this, jsonObject);
        }

        @Override
        public CrwsGetPassengerTypeListResult createErrorResult(CrwsContext crwsContext, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError error) {
            // A failed request still yields a typed result, with the error set and no info.
            return new CrwsGetPassengerTypeListResult(this, error, null);
        }
    }

    /**
     * One passenger type: its id, a description, a list of integer ids taken from the reductionId
     * array, and an int of flags.
     */
    public static class CrwsPassengerTypesInfo extends ApiBase.ApiParcelable {

        public static final ApiBase.Creator<CrwsPassengerTypesInfo> CREATOR = new ApiBase.Creator<CrwsPassengerTypesInfo>() {
            @Override
            public CrwsPassengerTypesInfo createFromReader(ApiDataIO.Reader reader) {
                return new CrwsPassengerTypesInfo(reader);
            }

            @Override
            public CrwsPassengerTypesInfo[] newArray(int size) {
                return new CrwsPassengerTypesInfo[size];
            }
        };

        private final int passengerId;
        private final String description;
        private final ImmutableList<Integer> reductionId;
        private final int flags;

        /**
         * passengerId, description and flags are read with getInt and getString, which throw
         * JSONException when the key is absent. Each reductionId element is read with getInt, so a
         * non-numeric element also throws.
         */
        public CrwsPassengerTypesInfo(JSONObject jsonObject) throws JSONException {
            this.passengerId = jsonObject.getInt("passengerId");
            this.description = jsonObject.getString("description");
            ImmutableList.Builder<Integer> builder = new ImmutableList.Builder<>();
            JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "reductionId");
            for(int i = 0; i < jsonArray.length(); i++) {
                builder.add(jsonArray.getInt(i));
            }
            this.reductionId = builder.build();
            this.flags = jsonObject.getInt("flags");
        }

        public CrwsPassengerTypesInfo(CrwsPassengerTypesInfo obj1, CrwsPassengerTypesInfo obj2) {
            this.passengerId = obj1.passengerId;
            this.description = obj1.description;
            this.reductionId = obj1.reductionId;
            this.flags = obj1.flags;
        }

        /**
         * Reads int, string, integer list, int, the same sequence save writes with write and
         * writeIntegers.
         */
        public CrwsPassengerTypesInfo(ApiDataIO.Reader reader) {
            this.passengerId = reader.readInt();
            this.description = reader.readString();
            this.reductionId = reader.readIntegers();
            this.flags = reader.readInt();
        }

        public int getPassengerId() {
            return passengerId;
        }

        public String getDescription() {
            return description;
        }

        public ImmutableList<Integer> getReductionId() {
            return reductionId;
        }

        public int getFlags() {
            return flags;
        }

        @Override
        public void save(ApiDataIO.Writer writer, int flag) {
           // Order here must match the Reader constructor; the integer list uses writeIntegers so
           // that readIntegers can read it back.
           writer.write(passengerId);
           writer.write(description);
           writer.writeIntegers(reductionId);
           writer.write(flags);
        }

    }

    /**
     * One reduction entry: its id, a description and flags, read from three keys of a JSON object.
     */
    public static class CrwsReductionsInfo extends ApiBase.ApiParcelable {

        public static final ApiBase.Creator<CrwsReductionsInfo> CREATOR = new ApiBase.Creator<CrwsReductionsInfo>() {
            @Override
            public CrwsReductionsInfo createFromReader(ApiDataIO.Reader reader) {
                return new CrwsReductionsInfo(reader);
            }

            @Override
            public CrwsReductionsInfo[] newArray(int size) {
                return new CrwsReductionsInfo[size];
            }
        };

        private final int reductionId;
        private final String description;
        private final int flags;

        /**
         * All three keys are read with getInt or getString, so a missing key raises JSONException
         * instead of falling back to a default.
         */
        public CrwsReductionsInfo(JSONObject jsonObject) throws JSONException {
            this.reductionId = jsonObject.getInt("reductionId");
            this.description = jsonObject.getString("description");
            this.flags = jsonObject.getInt("flags");
        }

        public CrwsReductionsInfo(CrwsReductionsInfo obj1, CrwsReductionsInfo obj2) {
            this.reductionId = obj1.reductionId;
            this.description = obj1.description;
            this.flags = obj1.flags;
        }

        /**
         * Reads reductionId, description and flags in the order save writes them.
         */
        public CrwsReductionsInfo(ApiDataIO.Reader reader) {
            this.reductionId = reader.readInt();
            this.description = reader.readString();
            this.flags = reader.readInt();
        }

        @Override
        public void save(ApiDataIO.Writer writer, int flag) {
            writer.write(reductionId);
            writer.write(description);
            writer.write(flags);
        }

        public int getReductionId() {
            return reductionId;
        }

        public String getDescription() {
            return description;
        }

        public int getFlags() {
            return flags;
        }
    }
}
