package cz.welnorex.jizdnirady.esws;

import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

    public class EswsCustomer$EswsLoginExtWithBasketParam extends EswsBase$EswsParam {

        public static final ParcelCreator CREATOR = new EswsCreatorFactory(21);

        private final int custType;

        private final String externalID;

        private final String basketId;

        public EswsCustomer$EswsLoginExtWithBasketParam(int custType, String externalID, String basketId) {
            this.custType = custType;
            this.externalID = externalID;
            this.basketId = basketId;
        }

        public EswsCustomer$EswsLoginExtWithBasketParam(ParcelReader reader) {
            this.custType = reader.readInt();
            this.externalID = reader.readString();
            this.basketId = reader.readString();
        }

        /**
         * Add service-specific path segments to URL
         *
         * @param eswsContext ESWS context
         * @param context     TaskContext, which can be used, when it is needed
         * @param pathParts   List in which should be path segments added - in particular order
         */
        @Override
        public void addPathSegments(EswsContext eswsContext, TaskContext context, List<String> pathParts) {
            pathParts.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            pathParts.add("loginExt");
        }

        /**
         * Add service-specific query parameters to URL
         *
         * @param eswsContext ESWS context
         * @param context     TaskContext, which can be used, when it is needed
         * @param queryParams Map, to which should be query params added
         */
        @Override
        public void addQueryParams(EswsContext eswsContext, TaskContext context, Map<String, String> queryParams) {
            queryParams.put("custType", String.valueOf(custType));
            queryParams.put("externalID", externalID);
            queryParams.put("basket", basketId);
        }

        /**
         * Return HTTP method to be used to acquire result. This service use "POST" method.
         * @return Http method
         */
        @Override
        public String getHttpMethod() {
            return "POST";
        }

        /**
         * Create error result during the error. This method is expected to be called during the
         * exception handling. This object will be used in callbacks.
         *
         * @param eswsContext ESWS context
         * @param context    TaskContext
         *@param error      Error, that occurred during the performing of the task   @return Error result object
         */
        @Override
        public EswsCustomer$EswsLoginExtWithBasketResult createErrorResult(EswsContext eswsContext, TaskContext context, TaskErrors$ITaskError error) {
            return new EswsCustomer$EswsLoginExtWithBasketResult(this, error, null);
        }

        /**
         * Create successful result object as a result of the result parsing and optional post-process.
         *
         * @param eswsContext ESWS context
         * @param context     TaskContext
         * @param resultTable result JSON table   @return Created result object
         * @throws JSONException Propagated JSONException, if some problem occured, when parsing the data
         */
        @Override
        public EswsCustomer$EswsLoginExtWithBasketResult createResult(EswsContext eswsContext, TaskContext context, JSONObject resultTable) throws JSONException {
            return new EswsCustomer$EswsLoginExtWithBasketResult(this, resultTable);
        }

        @Override
        public int hashCode() {
            int result = custType;
            result = 31 * result + (externalID != null ? externalID.hashCode() : 0);
            result = 31 * result + (basketId != null ? basketId.hashCode() : 0);
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EswsCustomer$EswsLoginExtWithBasketParam that = (EswsCustomer$EswsLoginExtWithBasketParam) o;

            if (custType != that.custType) return false;
            if (externalID != null ? !externalID.equals(that.externalID) : that.externalID != null)
                return false;
            return !(basketId != null ? !basketId.equals(that.basketId) : that.basketId != null);

        }

        public int getCustType() {
            return custType;
        }

        public String getExternalID() {
            return externalID;
        }

        public String getBasketId() {
            return basketId;
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            writer.write(custType);
            writer.write(externalID);
            writer.write(basketId);
        }
    }
