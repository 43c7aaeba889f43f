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

    public class EswsCustomer$EswsLoginWithBasketParam extends EswsBase$EswsParam {

        public static final ParcelCreator CREATOR = new EswsCreatorFactory(26);

        private final String email;

        private final String password;

        private final String basketId;

        public EswsCustomer$EswsLoginWithBasketParam(String email, String password, String basketId) {
            this.email = email;
            this.password = password;
            this.basketId = basketId;
        }

        public EswsCustomer$EswsLoginWithBasketParam(ParcelReader reader) {
            this.email = reader.readString();
            this.password = reader.readString();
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
            pathParts.add("login");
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
            queryParams.put("mail", email);
            queryParams.put("pwd", password);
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
        public EswsCustomer$EswsLoginWithBasketResult createErrorResult(EswsContext eswsContext, TaskContext context, TaskErrors$ITaskError error) {
            return new EswsCustomer$EswsLoginWithBasketResult(this, error, null);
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
        public EswsCustomer$EswsLoginWithBasketResult createResult(EswsContext eswsContext, TaskContext context, JSONObject resultTable) throws JSONException {
            return new EswsCustomer$EswsLoginWithBasketResult(this, resultTable);
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            writer.write(email);
            writer.write(password);
            writer.write(basketId);
        }
    }
