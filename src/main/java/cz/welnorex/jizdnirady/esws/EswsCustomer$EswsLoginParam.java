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

    public class EswsCustomer$EswsLoginParam extends EswsBase$EswsParam {

        public static final ParcelCreator CREATOR = new EswsCreatorFactory(24);

        private final String email;

        private final String password;

        public EswsCustomer$EswsLoginParam(String email, String password) {
            this.email = email;
            this.password = password;
        }

        public EswsCustomer$EswsLoginParam(ParcelReader reader) {
            this.email = reader.readString();
            this.password = reader.readString();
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
        }

        /**
         * Return HTTP method to be used to acquire result. This service use "GET" method.
         * @return Http method
         */
        @Override
        public String getHttpMethod() {
            return "GET";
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
        public EswsCustomer$EswsLoginResult createErrorResult(EswsContext eswsContext, TaskContext context, TaskErrors$ITaskError error) {
            return new EswsCustomer$EswsLoginResult(this, error, null);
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
        public EswsCustomer$EswsLoginResult createResult(EswsContext eswsContext, TaskContext context, JSONObject resultTable) throws JSONException {
            return new EswsCustomer$EswsLoginResult(this, resultTable);
        }

        @Override
        public int hashCode() {
            int result = email != null ? email.hashCode() : 0;
            result = 31 * result + (password != null ? password.hashCode() : 0);
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EswsCustomer$EswsLoginParam that = (EswsCustomer$EswsLoginParam) o;

            if (email != null ? !email.equals(that.email) : that.email != null) return false;
            return !(password != null ? !password.equals(that.password) : that.password != null);

        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }

        @Override
        public void save(ParcelWriter writer, int flags) {
            writer.write(email);
            writer.write(password);
        }
    }
