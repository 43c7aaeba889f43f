/*
 * Defines the ticket requests sent to the Esws service and the data they return. Each Param class
 * supplies path segments, query parameters, an HTTP method and sometimes a JSON body, and creates
 * its matching Result. The Result parses the response into an info object only when
 * isValidResult() reports success. Every nested type also saves itself to a parcel and is rebuilt
 * by a constructor that must read fields in the exact order save writes them. Vehicle and
 * background schemas derive place descriptions from their places while parsing JSON, but store
 * those descriptions directly in parcels.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import collect.ImmutableList;

import cz.welnorex.jizdnirady.crws.CrwsUtils;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import app.util.JsonUtils;

import java.util.List;
import java.util.Map;

import time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import parcel.ParcelCreator;
import parcel.ParcelReader;
import parcel.ParcelWriter;
import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import json.JsonHelper;
import time.DateTime;
import text.StringUtils;
import collect.ImmutableList;
import collect.PlaceIterator;
import java.util.ArrayList;
import java.util.Arrays;
import collect.ImmutableList;

/**
 * Holds no state of its own; it only groups the nested static request, result and data classes so
 * they are referred to as EswsTicket.X.
 */
public class EswsTicket {

    public static class EswsReleaseRefundResult extends EswsBase.EswsResult<EswsReleaseRefundParam> {

        /**
         * Rebuilds instances from the ApiDataIO input: b passes the input to the reading
         * constructor and newArray sizes a typed array, so the reading constructor and save must
         * stay in step. The same pattern repeats in every class below that declares an ApiBase.a_2
         * creator.
         */
        public static final ApiBase.a_2<EswsReleaseRefundResult> CREATOR = new ApiBase.a_2<EswsReleaseRefundResult>() {
            @Override
            public EswsReleaseRefundResult b(ApiDataIO.b_2 in) {
                return new EswsReleaseRefundResult(in);
            }

            @Override
            public EswsReleaseRefundResult[] newArray(int size) {
                return new EswsReleaseRefundResult[size];
            }
        };

        /**
         * Error path: the base result keeps the error, and this class declares no fields of its
         * own to fill.
         */
        public EswsReleaseRefundResult(EswsReleaseRefundParam param, TaskErrors.ITaskError error) {
            super(param, error);
        }

        /**
         * Success path: all parsing of the response, including whether it counts as valid, is left
         * to the base result because this class adds no fields.
         */
        public EswsReleaseRefundResult(EswsReleaseRefundParam param, JSONObject in) {
            super(param, in);
        }

        public EswsReleaseRefundResult(ApiDataIO.b_2 in) {
            super(in);
        }

        /**
         * Writes only the base state; the reading constructor likewise only calls super, so both
         * sides stay in step.
         */
        @Override
        public void save(ApiDataIO.e out, int flags) {
            super.save(out, flags);
        }
    }

    /**
     * Asks the service to drop a refund identified by its handle, using DELETE on the same path
     * that EswsRefundTicketFinishParam posts to.
     */
    public static class EswsReleaseRefundParam extends EswsBase.EswsParam {

        public static final ApiBase.a_2<EswsReleaseRefundParam> CREATOR = new ApiBase.a_2<EswsReleaseRefundParam>() {
            @Override
            public EswsReleaseRefundParam b(ApiDataIO.b_2 in) {
                return new EswsReleaseRefundParam(in);
            }

            @Override
            public EswsReleaseRefundParam[] newArray(int size) {
                return new EswsReleaseRefundParam[size];
            }
        };

        /**
         * Handle of the refund to release; it is the third path segment and the only field that is
         * saved, compared and hashed.
         */
        private final String refundHandle;

        public EswsReleaseRefundParam(String refundHandle) {
            this.refundHandle = refundHandle;
        }

        /**
         * Reads the single string written by save; adding a field here requires writing it in save
         * at the same position.
         */
        public EswsReleaseRefundParam(ApiDataIO.b_2 in) {
            refundHandle = in.readString();
        }

        @Override
        public void save(ApiDataIO.e out, int flags) {
            out.write(refundHandle);
        }

        public String getRefundHandle() {
            return refundHandle;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EswsReleaseRefundParam that = (EswsReleaseRefundParam) o;

            // Two params are equal when both handles are null or both are equal strings; for
            // example handles "A" and "A" match, while "A" and null do not.
            return !(refundHandle != null ? !refundHandle.equals(that.refundHandle) : that.refundHandle != null);

        }

        @Override
        public int hashCode() {
            // Matches equals: a null handle hashes to 0, otherwise the string hash is used, so
            // equal params give equal hashes.
            return refundHandle != null ? refundHandle.hashCode() : 0;
        }

        /**
         * With handle "H1" the list becomes the fixed leading segment, "refund", "H1".
         */
        @Override
        protected void addPathSegments(EswsContext context, TaskInterfaces.ITask task, List<String> pathSegments) {
            pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            pathSegments.add("refund");
            pathSegments.add(refundHandle);
        }

        @Override
        protected EswsReleaseRefundResult createResult(EswsContext context, TaskInterfaces.ITask task, JSONObject in) {
            return new EswsReleaseRefundResult(this, in);
        }

        @Override
        public EswsReleaseRefundResult createErrorResult(EswsContext context, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
            return new EswsReleaseRefundResult(this, error);
        }

        /**
         * No query parameters are added: the handle in the path identifies the request.
         */
        @Override
        protected void addQueryParams(EswsContext context, TaskInterfaces.ITask task, Map<String, String> params) {

        }

        /**
         * DELETE is what distinguishes this release from the finish request, which posts to the
         * identical path.
         */
        @Override
        public String getHttpMethod() {
            return "DELETE";
        }
    }

    /**
     * Starts a refund of one ticket for one customer with a chosen operation number, posting to
     * the ticket's refund path; a valid reply is parsed into an EswsRefundTicketInfo.
     */
    public static class EswsRefundTicketStartParam extends EswsBase.EswsParam {

        public static final ApiBase.a_2<EswsRefundTicketStartParam> CREATOR = new ApiBase.a_2<EswsRefundTicketStartParam>() {
            @Override
            public EswsRefundTicketStartParam b(ApiDataIO.b_2 in) {
                return new EswsRefundTicketStartParam(in);
            }

            @Override
            public EswsRefundTicketStartParam[] newArray(int size) {
                return new EswsRefundTicketStartParam[size];
            }
        };

        private final String ticketId;
        private final String customerId;
        /**
         * Operation number placed in the path as decimal text; its allowed values are not checked
         * here.
         */
        private final int operation;

        public EswsRefundTicketStartParam(String ticketId, String customerId, int operation) {
            this.ticketId = ticketId;
            this.customerId = customerId;
            this.operation = operation;
        }

        /**
         * Reads ticketId, customerId, then operation, the exact order save writes them; reordering
         * either side shifts every later field.
         */
        public EswsRefundTicketStartParam(ApiDataIO.b_2 in) {
            ticketId = in.readString();
            customerId = in.readString();
            operation = in.readInt();
        }

        @Override
        public void save(ApiDataIO.e out, int flags) {
            out.write(ticketId);
            out.write(customerId);
            out.write(operation);
        }

        /**
         * With ticketId "T1" and operation 3 the list becomes the fixed leading segment,
         * "tickets", "T1", "refund", "3"; String.valueOf turns the int into its decimal text.
         */
        @Override
        protected void addPathSegments(EswsContext context, TaskInterfaces.ITask task, List<String> pathSegments) {
            pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            pathSegments.add("tickets");
            pathSegments.add(ticketId);
            pathSegments.add("refund");
            pathSegments.add(String.valueOf(operation));
        }

        /**
         * The customer is sent as a query parameter rather than as a path segment.
         */
        @Override
        protected void addQueryParams(EswsContext context, TaskInterfaces.ITask task, Map<String, String> params) {
            params.put("customerId", customerId);
        }

        @Override
        protected EswsRefundTicketStartResult createResult(EswsContext context, TaskInterfaces.ITask task, JSONObject in) throws JSONException {
            return new EswsRefundTicketStartResult(this, in);
        }

        @Override
        public EswsRefundTicketStartResult createErrorResult(EswsContext context, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
            // No info exists on failure, so the info slot is null; callers of getInfo must handle
            // that.
            return new EswsRefundTicketStartResult(this, error, null);
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }

        public String getTicketId() {
            return ticketId;
        }

        public String getCustomerId() {
            return customerId;
        }

        public int getOperation() {
            return operation;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EswsRefundTicketStartParam that = (EswsRefundTicketStartParam) o;

            // The int operation is compared first, then the two strings, each of which matches
            // when both sides are null or both are equal strings.
            if (operation != that.operation) return false;
            if (ticketId != null ? !ticketId.equals(that.ticketId) : that.ticketId != null)
                return false;
            return !(customerId != null ? !customerId.equals(that.customerId) : that.customerId != null);

        }

        @Override
        public int hashCode() {
            // Combines the fields with multiplier 31 in the order ticketId, customerId, operation;
            // for example null, null and operation 2 give 0, then 0*31+0=0, then 0*31+2=2.
            int result = ticketId != null ? ticketId.hashCode() : 0;
            result = 31 * result + (customerId != null ? customerId.hashCode() : 0);
            result = 31 * result + operation;
            return result;
        }
    }

    /**
     * Outcome of a refund start: the base result state plus, only when the result is valid, the
     * refund info parsed from the same response object.
     */
    public static class EswsRefundTicketStartResult extends EswsBase.EswsResult<EswsRefundTicketStartParam> {

        public static final ApiBase.a_2<EswsRefundTicketStartResult> CREATOR = new ApiBase.a_2<EswsRefundTicketStartResult>() {
            @Override
            public EswsRefundTicketStartResult b(ApiDataIO.b_2 in) {
                return new EswsRefundTicketStartResult(in);
            }

            @Override
            public EswsRefundTicketStartResult[] newArray(int size) {
                return new EswsRefundTicketStartResult[size];
            }
        };

        /**
         * Null whenever isValidResult() is false, both after parsing and after reading from a
         * parcel.
         */
        private final EswsRefundTicketInfo info;

        public EswsRefundTicketStartResult(EswsRefundTicketStartParam param, TaskErrors.ITaskError error, EswsRefundTicketInfo info) {
            super(param, error);
            this.info = info;
        }

        /**
         * The whole response object, not a nested key, is handed to EswsRefundTicketInfo, so its
         * fields are read from the top level of the reply; a JSONException thrown there propagates
         * to the caller.
         */
        public EswsRefundTicketStartResult(EswsRefundTicketStartParam param, JSONObject in) throws JSONException {
            super(param, in);
            if (isValidResult())
                info = new EswsRefundTicketInfo(in);
            else
                info = null;
        }

        /**
         * super(in) runs first and restores the state that isValidResult() checks, which decides
         * whether an info object follows in the input; this must mirror save.
         */
        public EswsRefundTicketStartResult(ApiDataIO.b_2 in) {
            super(in);
            if (isValidResult())
                info = in.readObject(EswsRefundTicketInfo.CREATOR);
            else
                info = null;
        }

        /**
         * Base state is written before info, and info only when valid, the same condition and
         * order the reading constructor uses to decide whether to read it.
         */
        @Override
        public void save(ApiDataIO.e out, int flags) {
            super.save(out, flags);
            if (isValidResult())
                out.write(info, flags);
        }

        public EswsRefundTicketInfo getInfo() {
            return info;
        }
    }

    /**
     * Completes a refund identified by its handle with a POST; its path equals the one
     * EswsReleaseRefundParam sends DELETE to, so only the method differs.
     */
    public static class EswsRefundTicketFinishParam extends EswsBase.EswsParam {

        public static final ApiBase.a_2<EswsRefundTicketFinishParam> CREATOR = new ApiBase.a_2<EswsRefundTicketFinishParam>() {
            @Override
            public EswsRefundTicketFinishParam b(ApiDataIO.b_2 in) {
                return new EswsRefundTicketFinishParam(in);
            }

            @Override
            public EswsRefundTicketFinishParam[] newArray(int size) {
                return new EswsRefundTicketFinishParam[size];
            }
        };

        private final String refundHandle;

        public EswsRefundTicketFinishParam(String refundHandle) {
            this.refundHandle = refundHandle;
        }

        public EswsRefundTicketFinishParam(ApiDataIO.b_2 in) {
            refundHandle = in.readString();
        }

        @Override
        public void save(ApiDataIO.e out, int flags) {
            out.write(refundHandle);
        }

        /**
         * With handle "H2" the list becomes the fixed leading segment, "refund", "H2".
         */
        @Override
        protected void addPathSegments(EswsContext context, TaskInterfaces.ITask task, List<String> pathSegments) {
            pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            pathSegments.add("refund");
            pathSegments.add(refundHandle);
        }

        @Override
        protected void addQueryParams(EswsContext context, TaskInterfaces.ITask task, Map<String, String> params) {

        }

        @Override
        protected EswsRefundTicketFinishResult createResult(EswsContext context, TaskInterfaces.ITask task, JSONObject in) throws JSONException {
            return new EswsRefundTicketFinishResult(this, in);
        }

        @Override
        public EswsRefundTicketFinishResult createErrorResult(EswsContext context, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
            return new EswsRefundTicketFinishResult(this, error, null);
        }

        /**
         * POST here versus DELETE in EswsReleaseRefundParam is the only difference between the two
         * requests on this path.
         */
        @Override
        public String getHttpMethod() {
            return "POST";
        }

        public String getRefundHandle() {
            return refundHandle;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EswsRefundTicketFinishParam that = (EswsRefundTicketFinishParam) o;

            // Equality and hash depend only on the handle, as in EswsReleaseRefundParam, so two
            // params for the same handle compare equal.
            return !(refundHandle != null ? !refundHandle.equals(that.refundHandle) : that.refundHandle != null);

        }

        @Override
        public int hashCode() {
            return refundHandle != null ? refundHandle.hashCode() : 0;
        }
    }

    /**
     * Outcome of finishing a refund; like the start result it carries an EswsRefundTicketInfo
     * parsed from the top level of the response, present only when valid.
     */
    public static class EswsRefundTicketFinishResult extends EswsBase.EswsResult<EswsRefundTicketFinishParam> {

        public static final ApiBase.a_2<EswsRefundTicketFinishResult> CREATOR = new ApiBase.a_2<EswsRefundTicketFinishResult>() {
            @Override
            public EswsRefundTicketFinishResult b(ApiDataIO.b_2 in) {
                return new EswsRefundTicketFinishResult(in);
            }

            @Override
            public EswsRefundTicketFinishResult[] newArray(int size) {
                return new EswsRefundTicketFinishResult[size];
            }
        };

        private final EswsRefundTicketInfo info;

        public EswsRefundTicketFinishResult(EswsRefundTicketFinishParam param, TaskErrors.ITaskError error, EswsRefundTicketInfo info) {
            super(param, error);
            this.info = info;
        }

        /**
         * Parsing the info can throw JSONException from its nested lists, which is passed on
         * instead of producing a result object.
         */
        public EswsRefundTicketFinishResult(EswsRefundTicketFinishParam param, JSONObject in) throws JSONException {
            super(param, in);
            if (isValidResult())
                info = new EswsRefundTicketInfo(in);
            else
                info = null;
        }

        public EswsRefundTicketFinishResult(ApiDataIO.b_2 in) {
            super(in);
            if (isValidResult())
                info = in.readObject(EswsRefundTicketInfo.CREATOR);
            else
                info = null;
        }

        @Override
        public void save(ApiDataIO.e out, int flags) {
            super.save(out, flags);
            if (isValidResult())
                out.write(info, flags);
        }

        public EswsRefundTicketInfo getInfo() {
            return info;
        }
    }

    /**
     * Refund details returned by the service: operation, refund and currency as ints, the handle,
     * a message and the replacement ticket description.
     */
    public static class EswsRefundTicketInfo extends ApiBase.ApiParcelable {

        public static final ApiBase.a_2<EswsRefundTicketInfo> CREATOR = new ApiBase.a_2<EswsRefundTicketInfo>() {
            @Override
            public EswsRefundTicketInfo b(ApiDataIO.b_2 in) {
                return new EswsRefundTicketInfo(in);
            }

            @Override
            public EswsRefundTicketInfo[] newArray(int size) {
                return new EswsRefundTicketInfo[size];
            }
        };

        private final int operation;
        private final int refund;
        private final int currency;
        private final String refundHandle;
        private final EswsTicketsNewTicketInfo newTicket;
        private final String refundMessage;

        public EswsRefundTicketInfo(JSONObject in) throws JSONException {
            // optInt yields 0 for a missing or non-numeric value, so an absent operation, refund
            // or currency reads as 0.
            operation = in.optInt("operation");
            refund = in.optInt("refund");
            currency = in.optInt("currency");
            refundHandle = JsonUtils.optStringOrEmpty(in, "refundHandle");
            // newTicket is constructed unconditionally from whatever JsonUtils.optJsonObject
            // returns for "newTicket", and a JSONException from parsing its lists propagates out
            // of this constructor.
            newTicket = new EswsTicketsNewTicketInfo(JsonUtils.optJsonObject(in, "newTicket"));
            refundMessage = JsonUtils.optStringOrEmpty(in, "refundMessage");
        }

        /**
         * Reads in the save order: three ints, the handle, the nested ticket, then the message.
         */
        public EswsRefundTicketInfo(ApiDataIO.b_2 in) {
            operation = in.readInt();
            refund = in.readInt();
            currency = in.readInt();
            refundHandle = in.readString();
            newTicket = in.readObject(EswsTicketsNewTicketInfo.CREATOR);
            refundMessage = in.readString();
        }

        @Override
        public void save(ApiDataIO.e out, int flags) {
            out.write(operation);
            out.write(refund);
            out.write(currency);
            out.write(refundHandle);
            out.write(newTicket, flags);
            out.write(refundMessage);
        }

        public int getOperation() {
            return operation;
        }

        public int getRefund() {
            return refund;
        }

        public int getCurrency() {
            return currency;
        }

        public String getRefundHandle() {
            return refundHandle;
        }

        public EswsTicketsNewTicketInfo getNewTicket() {
            return newTicket;
        }

        public String getRefundMessage() {
            return refundMessage;
        }
    }

    /**
     * A ticket description with outward and return legs, class, price, passengers and activation
     * data, parsed from JSON or a parcel and written back to a parcel.
     */
    public static class EswsTicketsNewTicketInfo extends ApiBase.ApiParcelable {

        public static final ApiBase.a_2<EswsTicketsNewTicketInfo> CREATOR = new ApiBase.a_2<EswsTicketsNewTicketInfo>() {
            @Override
            public EswsTicketsNewTicketInfo b(ApiDataIO.b_2 in) {
                return new EswsTicketsNewTicketInfo(in);
            }

            @Override
            public EswsTicketsNewTicketInfo[] newArray(int size) {
                return new EswsTicketsNewTicketInfo[size];
            }
        };

        private final String ticketId;
        private final String code;
        private final String provider;
        private final ImmutableList<EswsTicketsThereAndBackInfo> there;
        private final ImmutableList<EswsTicketsThereAndBackInfo> back;
        private final String classNewTicket;
        private final EswsBasket.EswsBasketOffersPricesInfo price;
        private final ImmutableList<EswsTicketsPassengersInfo> passengers;

        /**
         * Each list key is read the same way: the array's elements are parsed one by one in index
         * order, so the resulting lists keep the service's order; a non-object element makes
         * getJSONObject throw JSONException.
         */
        public EswsTicketsNewTicketInfo(JSONObject in) throws JSONException {
            ticketId = JsonUtils.optStringOrEmpty(in, "ticketId");
            code = JsonUtils.optStringOrEmpty(in, "code");
            provider = JsonUtils.optStringOrEmpty(in, "provider");
            // One jsonArray variable is reused for there, back and passengers; each builder
            // receives only the elements of its own key.
            ImmutableList.a_2<EswsTicketsThereAndBackInfo> theres = new ImmutableList.a_2<>();
            JSONArray jsonArray;
            jsonArray = JsonUtils.optJsonArray(in, "there");
            for (int i = 0; i < jsonArray.length(); i++)
                theres.b(new EswsTicketsThereAndBackInfo(jsonArray.getJSONObject(i)));
            there = theres.a();
            ImmutableList.a_2<EswsTicketsThereAndBackInfo> backs = new ImmutableList.a_2<>();
            jsonArray = JsonUtils.optJsonArray(in, "back");
            for (int i = 0; i < jsonArray.length(); i++)
                backs.b(new EswsTicketsThereAndBackInfo(jsonArray.getJSONObject(i)));
            back = backs.a();
            // The JSON key is "class", stored as classNewTicket because class is a Java keyword.
            classNewTicket = JsonUtils.optStringOrEmpty(in, "class");
            price = new EswsBasket.EswsBasketOffersPricesInfo(JsonUtils.optJsonObject(in, "price"));
            ImmutableList.a_2<EswsTicketsPassengersInfo> passenger = new ImmutableList.a_2<>();
            jsonArray = JsonUtils.optJsonArray(in, "passengers");
            for (int i = 0; i < jsonArray.length(); i++)
                passenger.b(new EswsTicketsPassengersInfo(jsonArray.getJSONObject(i)));
            passengers = passenger.a();
            // idsInfo is built from the "idsInfo" object; EswsIdsInfo marks each absent field with
            // -1 or null rather than failing.
            idsInfo = new EswsIdsInfo(JsonUtils.optJsonObject(in, "idsInfo"));
        }

        /**
         * Kopie hodnot z prvního argumentu, druhý argument se nepoužívá.
         */
        public EswsTicketsNewTicketInfo(EswsTicketsNewTicketInfo source, EswsTicketsNewTicketInfo other) {
            // Fields are assigned by reference, so the lists and nested objects are shared with
            // source rather than duplicated.
            ticketId = source.ticketId;
            code = source.code;
            provider = source.provider;
            there = source.there;
            back = source.back;
            classNewTicket = source.classNewTicket;
            price = source.price;
            passengers = source.passengers;
            idsInfo = source.idsInfo;
        }

        /**
         * Read order must stay ticketId, code, provider, there, back, class, price, passengers,
         * idsInfo, matching save.
         */
        public EswsTicketsNewTicketInfo(ApiDataIO.b_2 in) {
            ticketId = in.readString();
            code = in.readString();
            provider = in.readString();
            there = in.readImmutableList(EswsTicketsThereAndBackInfo.CREATOR);
            back = in.readImmutableList(EswsTicketsThereAndBackInfo.CREATOR);
            classNewTicket = in.readString();
            price = in.readObject(EswsBasket.EswsBasketOffersPricesInfo.CREATOR);
            passengers = in.readImmutableList(EswsTicketsPassengersInfo.CREATOR);
            idsInfo = in.readObject(EswsIdsInfo.CREATOR);
        }

        @Override
        public void save(ApiDataIO.e out, int flags) {
            out.write(ticketId);
            out.write(code);
            out.write(provider);
            out.write(there, flags);
            out.write(back, flags);
            out.write(classNewTicket);
            out.write(price, flags);
            out.write(passengers, flags);
            out.write(idsInfo, flags);
        }

        public String getTicketId() {
            return ticketId;
        }

        public String getCode() {
            return code;
        }

        public String getProvider() {
            return provider;
        }

        public ImmutableList<EswsTicketsThereAndBackInfo> getThere() {
            return there;
        }

        public ImmutableList<EswsTicketsThereAndBackInfo> getBack() {
            return back;
        }

        public String getClassNewTicket() {
            return classNewTicket;
        }

        public EswsBasket.EswsBasketOffersPricesInfo getPrice() {
            return price;
        }

        public ImmutableList<EswsTicketsPassengersInfo> getPassengers() {
            return passengers;
        }

        /**
         * Declared after the getters but assigned in every constructor, so it is final like the
         * other fields and is the last value saved.
         */
        private final EswsTicket.EswsIdsInfo idsInfo;

        public EswsTicket.EswsIdsInfo getIdsInfo() {
            return idsInfo;
        }
    }

    /**
     * One direction of a journey: the start and end names and the trains that cover it.
     */
    public static class EswsTicketsThereAndBackInfo extends ApiBase.ApiParcelable {

        public static final ApiBase.a_2<EswsTicketsThereAndBackInfo> CREATOR = new ApiBase.a_2<EswsTicketsThereAndBackInfo>() {
            @Override
            public EswsTicketsThereAndBackInfo b(ApiDataIO.b_2 in) {
                return new EswsTicketsThereAndBackInfo(in);
            }

            @Override
            public EswsTicketsThereAndBackInfo[] newArray(int size) {
                return new EswsTicketsThereAndBackInfo[size];
            }
        };

        private final String from;
        private final String to;
        private final ImmutableList<EswsRefundTicketTrainsInfo> trains;

        /**
         * Trains are parsed in array order; a JSONException from a train or from a non-object
         * element propagates.
         */
        public EswsTicketsThereAndBackInfo(JSONObject in) throws JSONException {
            from = JsonUtils.optStringOrEmpty(in, "from");
            to = JsonUtils.optStringOrEmpty(in, "to");
            ImmutableList.a_2<EswsRefundTicketTrainsInfo> builder;
            builder = new ImmutableList.a_2<>();
            JSONArray jsonArray = JsonUtils.optJsonArray(in, "trains");
            for (int i = 0; i < jsonArray.length(); i++)
                builder.b(new EswsRefundTicketTrainsInfo(jsonArray.getJSONObject(i)));
            trains = builder.a();
        }

        /**
         * Kopie hodnot z prvního argumentu, druhý argument se nepoužívá.
         */
        public EswsTicketsThereAndBackInfo(EswsTicketsThereAndBackInfo source, EswsTicketsThereAndBackInfo other) {
            // Shares the source's trains list instead of copying it.
            from = source.from;
            to = source.to;
            trains = source.trains;
        }

        /**
         * Reads from, to, then trains, matching save.
         */
        public EswsTicketsThereAndBackInfo(ApiDataIO.b_2 in) {
            from = in.readString();
            to = in.readString();
            trains = in.readImmutableList(EswsRefundTicketTrainsInfo.CREATOR);
        }

        @Override
        public void save(ApiDataIO.e out, int flags) {
            out.write(from);
            out.write(to);
            out.write(trains, flags);
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public ImmutableList<EswsRefundTicketTrainsInfo> getTrains() {
            return trains;
        }
    }

    /**
     * One train of a journey leg with its times, type and numbers, vehicle, seat numbers,
     * passenger numbers, carrier and stand.
     */
    public static class EswsRefundTicketTrainsInfo extends ApiBase.ApiParcelable {

        public static final ApiBase.a_2<EswsRefundTicketTrainsInfo> CREATOR = new ApiBase.a_2<EswsRefundTicketTrainsInfo>() {
            @Override
            public EswsRefundTicketTrainsInfo b(ApiDataIO.b_2 in) {
                return new EswsRefundTicketTrainsInfo(in);
            }

            @Override
            public EswsRefundTicketTrainsInfo[] newArray(int size) {
                return new EswsRefundTicketTrainsInfo[size];
            }
        };

        private final String from;
        private final String to;
        private final DateTime fromTime;
        private final DateTime toTime;
        private final String type;
        private final String num1;
        private final String num2;
        private final String vehicleNum;
        private final ImmutableList<Integer> places;
        private final ImmutableList<Integer> passengers;
        private final String carrier;
        private final String stand;

        public EswsRefundTicketTrainsInfo(JSONObject in) throws JSONException {
            from = JsonUtils.optStringOrEmpty(in, "from");
            to = JsonUtils.optStringOrEmpty(in, "to");
            // Both times are parsed from text by CrwsUtils.parseIsoDateTime and stored as they
            // come; the parcel code writes them with write and readDateTime, not the optional
            // variants EswsIdsInfo uses.
            fromTime = CrwsUtils.parseIsoDateTime(JsonUtils.optStringOrEmpty(in, "fromTime"));
            toTime = CrwsUtils.parseIsoDateTime(JsonUtils.optStringOrEmpty(in, "toTime"));
            type = JsonUtils.optStringOrEmpty(in, "type");
            num1 = JsonUtils.optStringOrEmpty(in, "num1");
            num2 = JsonUtils.optStringOrEmpty(in, "num2");
            vehicleNum = JsonUtils.optStringOrEmpty(in, "vehicleNum");
            // places and passengers are integer arrays; JSONArray.getInt throws JSONException for
            // an element that is neither a number nor a numeric string, and that aborts the whole
            // constructor.
            ImmutableList.a_2<Integer> place = new ImmutableList.a_2<>();
            JSONArray jsonArray = JsonUtils.optJsonArray(in, "places");
            for (int i = 0; i < jsonArray.length(); i++)
                place.b(jsonArray.getInt(i));
            places = place.a();
            ImmutableList.a_2<Integer> passenger;
            passenger = new ImmutableList.a_2<>();
            jsonArray = JsonUtils.optJsonArray(in, "passengers");
            for (int i = 0; i < jsonArray.length(); i++)
                passenger.b(jsonArray.getInt(i));
            passengers = passenger.a();
            carrier = JsonUtils.optStringOrEmpty(in, "carrier");
            stand = JsonUtils.optStringOrEmpty(in, "stand");
        }

        /**
         * Kopie hodnot z prvního argumentu, druhý argument se nepoužívá.
         */
        public EswsRefundTicketTrainsInfo(EswsRefundTicketTrainsInfo source, EswsRefundTicketTrainsInfo other) {
            from = source.from;
            to = source.to;
            fromTime = source.fromTime;
            toTime = source.toTime;
            type = source.type;
            num1 = source.num1;
            num2 = source.num2;
            vehicleNum = source.vehicleNum;
            places = source.places;
            passengers = source.passengers;
            carrier = source.carrier;
            stand = source.stand;
        }

        /**
         * readIntegers restores the two int lists that save writes with writeIntegers; their
         * positions must match save.
         */
        public EswsRefundTicketTrainsInfo(ApiDataIO.b_2 in) {
            from = in.readString();
            to = in.readString();
            fromTime = in.readDateTime();
            toTime = in.readDateTime();
            type = in.readString();
            num1 = in.readString();
            num2 = in.readString();
            vehicleNum = in.readString();
            places = in.readIntegers();
            passengers = in.readIntegers();
            carrier = in.readString();
            stand = in.readString();
        }

        /**
         * Order here defines the parcel layout the ApiDataIO constructor reads: strings, the two
         * times, four strings, the two int lists, then carrier and stand.
         */
        @Override
        public void save(ApiDataIO.e out, int flags) {
            out.write(from);
            out.write(to);
            out.write(fromTime);
            out.write(toTime);
            out.write(type);
            out.write(num1);
            out.write(num2);
            out.write(vehicleNum);
            out.writeIntegers(places);
            out.writeIntegers(passengers);
            out.write(carrier);
            out.write(stand);
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

        public DateTime getFromTime() {
            return fromTime;
        }

        public DateTime getToTime() {
            return toTime;
        }

        public String getType() {
            return type;
        }

        public String getNum1() {
            return num1;
        }

        public String getNum2() {
            return num2;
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

        public String getCarrier() {
            return carrier;
        }

        public String getStand() {
            return stand;
        }
    }

    /**
     * A passenger entry: passenger number, name and phone.
     */
    public static class EswsTicketsPassengersInfo extends ApiBase.ApiParcelable {

        public static final ApiBase.a_2<EswsTicketsPassengersInfo> CREATOR = new ApiBase.a_2<EswsTicketsPassengersInfo>() {
            @Override
            public EswsTicketsPassengersInfo b(ApiDataIO.b_2 in) {
                return new EswsTicketsPassengersInfo(in);
            }

            @Override
            public EswsTicketsPassengersInfo[] newArray(int size) {
                return new EswsTicketsPassengersInfo[size];
            }
        };

        private final int passenger;
        private final String name;
        private final String phone;

        /**
         * Unlike most JSON constructors here it declares no JSONException: optInt defaults a
         * missing number to 0 and no arrays are read.
         */
        public EswsTicketsPassengersInfo(JSONObject in) {
            passenger = in.optInt("passenger");
            name = JsonUtils.optStringOrEmpty(in, "name");
            phone = JsonUtils.optStringOrEmpty(in, "phone");
        }

        /**
         * Kopie hodnot z prvního argumentu, druhý argument se nepoužívá.
         */
        public EswsTicketsPassengersInfo(EswsTicketsPassengersInfo source, EswsTicketsPassengersInfo other) {
            passenger = source.passenger;
            name = source.name;
            phone = source.phone;
        }

        public EswsTicketsPassengersInfo(ApiDataIO.b_2 in) {
            passenger = in.readInt();
            name = in.readString();
            phone = in.readString();
        }

        @Override
        public void save(ApiDataIO.e out, int flags) {
            out.write(passenger);
            out.write(name);
            out.write(phone);
        }

        public int getPassenger() {
            return passenger;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }
    }

    /**
     * Fetches, with GET, the refund resource of a ticket for a customer; a valid reply is reduced
     * to the single int held by EswsGetReturnOperationMaskInfo.
     */
    public static class EswsGetReturnOperationMaskParam extends EswsBase.EswsParam {

        public static final ApiBase.a_2<EswsGetReturnOperationMaskParam> CREATOR = new ApiBase.a_2<EswsGetReturnOperationMaskParam>() {
            @Override
            public EswsGetReturnOperationMaskParam b(ApiDataIO.b_2 in) {
                return new EswsGetReturnOperationMaskParam(in);
            }

            @Override
            public EswsGetReturnOperationMaskParam[] newArray(int size) {
                return new EswsGetReturnOperationMaskParam[size];
            }
        };

        private final String ticketId;
        private final String customerId;

        public EswsGetReturnOperationMaskParam(String ticketId, String customerId) {
            this.ticketId = ticketId;
            this.customerId = customerId;
        }

        public EswsGetReturnOperationMaskParam(ApiDataIO.b_2 in) {
            ticketId = in.readString();
            customerId = in.readString();
        }

        @Override
        public void save(ApiDataIO.e out, int flags) {
            out.write(ticketId);
            out.write(customerId);
        }

        /**
         * With ticketId "T1" the list is the fixed leading segment, "tickets", "T1", "refund", the
         * same prefix EswsRefundTicketStartParam extends with the operation number.
         */
        @Override
        protected void addPathSegments(EswsContext context, TaskInterfaces.ITask task, List<String> pathSegments) {
            pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            pathSegments.add("tickets");
            pathSegments.add(ticketId);
            pathSegments.add("refund");
        }

        @Override
        protected void addQueryParams(EswsContext context, TaskInterfaces.ITask task, Map<String, String> params) {
            // customerId travels as a query parameter, as in the refund start request.
            params.put("customerId", customerId);
        }

        @Override
        protected EswsGetReturnOperationMaskResult createResult(EswsContext context, TaskInterfaces.ITask task, JSONObject in) {
            return new EswsGetReturnOperationMaskResult(this, in);
        }

        @Override
        public EswsGetReturnOperationMaskResult createErrorResult(EswsContext context, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
            return new EswsGetReturnOperationMaskResult(this, error, null);
        }

        @Override
        public String getHttpMethod() {
            return "GET";
        }
    }

    /**
     * Holds the mask info only for a valid result; its constructors declare no JSONException
     * because the info reads one optional int.
     */
    public static class EswsGetReturnOperationMaskResult extends EswsBase.EswsResult<EswsGetReturnOperationMaskParam> {

        public static final ApiBase.a_2<EswsGetReturnOperationMaskResult> CREATOR = new ApiBase.a_2<EswsGetReturnOperationMaskResult>() {
            @Override
            public EswsGetReturnOperationMaskResult b(ApiDataIO.b_2 in) {
                return new EswsGetReturnOperationMaskResult(in);
            }

            @Override
            public EswsGetReturnOperationMaskResult[] newArray(int size) {
                return new EswsGetReturnOperationMaskResult[size];
            }
        };

        private final EswsGetReturnOperationMaskInfo info;

        public EswsGetReturnOperationMaskResult(EswsGetReturnOperationMaskParam param, TaskErrors.ITaskError error, EswsGetReturnOperationMaskInfo info) {
            super(param, error);
            this.info = info;
        }

        public EswsGetReturnOperationMaskResult(EswsGetReturnOperationMaskParam param, JSONObject in) {
            super(param, in);
            if (isValidResult())
                info = new EswsGetReturnOperationMaskInfo(in);
            else
                info = null;
        }

        public EswsGetReturnOperationMaskResult(ApiDataIO.b_2 in) {
            super(in);
            if (isValidResult())
                info = in.readObject(EswsGetReturnOperationMaskInfo.CREATOR);
            else
                info = null;
        }

        @Override
        public void save(ApiDataIO.e out, int flags) {
            super.save(out, flags);
            if (isValidResult())
                out.write(info, flags);
        }

        public EswsGetReturnOperationMaskInfo getInfo() {
            return info;
        }
    }

    /**
     * Wraps the single int read from the "data" key at the top level of the response.
     */
    public static class EswsGetReturnOperationMaskInfo extends ApiBase.ApiParcelable {

        public static final ApiBase.a_2<EswsGetReturnOperationMaskInfo> CREATOR = new ApiBase.a_2<EswsGetReturnOperationMaskInfo>() {
            @Override
            public EswsGetReturnOperationMaskInfo b(ApiDataIO.b_2 in) {
                return new EswsGetReturnOperationMaskInfo(in);
            }

            @Override
            public EswsGetReturnOperationMaskInfo[] newArray(int size) {
                return new EswsGetReturnOperationMaskInfo[size];
            }
        };

        private final int data;

        public EswsGetReturnOperationMaskInfo(JSONObject in) {
            // optInt gives 0 when "data" is missing or not a number, so 0 cannot be told apart
            // from an absent value.
            data = in.optInt("data");
        }

        /**
         * Kopie hodnot z prvního argumentu, druhý argument se nepoužívá.
         */
        public EswsGetReturnOperationMaskInfo(EswsGetReturnOperationMaskInfo source, EswsGetReturnOperationMaskInfo other) {
            data = source.data;
        }

        public EswsGetReturnOperationMaskInfo(ApiDataIO.b_2 in) {
            data = in.readInt();
        }

        @Override
        public void save(ApiDataIO.e out, int flags) {
            out.write(data);
        }

        public int getData() {
            return data;
        }
    }

    /**
     * Fetches a ticket by id with GET, asking for attachments on every call.
     */
    public static class EswsGetTicketInfoParam extends EswsBase.EswsParam {

        public static final ApiBase.a_2<EswsGetTicketInfoParam> CREATOR = new ApiBase.a_2<EswsGetTicketInfoParam>() {
            @Override
            public EswsGetTicketInfoParam b(ApiDataIO.b_2 in) {
                return new EswsGetTicketInfoParam(in);
            }

            @Override
            public EswsGetTicketInfoParam[] newArray(int size) {
                return new EswsGetTicketInfoParam[size];
            }
        };

        private final String ticketId;

        public EswsGetTicketInfoParam(String ticketId) {
            this.ticketId = ticketId;
        }

        public EswsGetTicketInfoParam(ApiDataIO.b_2 in) {
            ticketId = in.readString();
        }

        @Override
        public void save(ApiDataIO.e out, int flags) {
            out.write(ticketId);
        }

        /**
         * With ticketId "T1" the list is the fixed leading segment, "tickets", "T1".
         */
        @Override
        protected void addPathSegments(EswsContext context, TaskInterfaces.ITask task, List<String> pathSegments) {
            pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            pathSegments.add("tickets");
            pathSegments.add(ticketId);
        }

        @Override
        protected void addQueryParams(EswsContext context, TaskInterfaces.ITask task, Map<String, String> params) {
            // Every request adds withAttachments=true; there is no field to turn it off.
            params.put("withAttachments", "true");
        }

        @Override
        protected EswsGetTicketInfoResult createResult(EswsContext context, TaskInterfaces.ITask task, JSONObject in) throws JSONException {
            return new EswsGetTicketInfoResult(this, in);
        }

        @Override
        public EswsGetTicketInfoResult createErrorResult(EswsContext context, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
            return new EswsGetTicketInfoResult(this, error, null);
        }

        @Override
        public String getHttpMethod() {
            return "GET";
        }
    }

    /**
     * Result of fetching a ticket; when valid, the response's top-level object is parsed as
     * EswsBasket.EswsBasketTicketsInfo.
     */
    public static class EswsGetTicketInfoResult extends EswsBase.EswsResult<EswsGetTicketInfoParam> {

        public static final ApiBase.a_2<EswsGetTicketInfoResult> CREATOR = new ApiBase.a_2<EswsGetTicketInfoResult>() {
            @Override
            public EswsGetTicketInfoResult b(ApiDataIO.b_2 in) {
                return new EswsGetTicketInfoResult(in);
            }

            @Override
            public EswsGetTicketInfoResult[] newArray(int size) {
                return new EswsGetTicketInfoResult[size];
            }
        };

        private final EswsBasket.EswsBasketTicketsInfo info;

        public EswsGetTicketInfoResult(EswsGetTicketInfoParam param, TaskErrors.ITaskError error, EswsBasket.EswsBasketTicketsInfo info) {
            super(param, error);
            this.info = info;
        }

        public EswsGetTicketInfoResult(EswsGetTicketInfoParam param, JSONObject in) throws JSONException {
            super(param, in);
            if (isValidResult())
                info = new EswsBasket.EswsBasketTicketsInfo(in);
            else
                info = null;
        }

        public EswsGetTicketInfoResult(ApiDataIO.b_2 in) {
            super(in);
            if (isValidResult())
                info = in.readObject(EswsBasket.EswsBasketTicketsInfo.CREATOR);
            else
                info = null;
        }

        @Override
        public void save(ApiDataIO.e out, int flags) {
            super.save(out, flags);
            if (isValidResult())
                out.write(info, flags);
        }

        public EswsBasket.EswsBasketTicketsInfo getInfo() {
            return info;
        }
    }

    /**
     * Order-level ticket data: creation and payment times, order number, payment type, refund flag
     * and the ticket itself.
     */
    public static class EswsGetTicketInfo extends ApiBase.ApiParcelable {

        public static final ApiBase.a_2<EswsGetTicketInfo> CREATOR = new ApiBase.a_2<EswsGetTicketInfo>() {
            @Override
            public EswsGetTicketInfo b(ApiDataIO.b_2 in) {
                return new EswsGetTicketInfo(in);
            }

            @Override
            public EswsGetTicketInfo[] newArray(int size) {
                return new EswsGetTicketInfo[size];
            }
        };

        private final DateTime createTime;
        private final int orderNum;
        private final DateTime paymentTime;
        private final int paymentType;
        private final boolean refunded;
        private final EswsBasket.EswsBasketTicketsInfo ticket;

        public EswsGetTicketInfo(JSONObject in) throws JSONException {
            // Chybějící čas se nahradí aktuálním časem
            String str = JsonUtils.optStringOrEmpty(in, "createTime");
            // An empty string skips parsing and stores the time of construction, so after parsing
            // a missing time cannot be told apart from a real one; paymentTime below follows the
            // same rule.
            createTime = !str.equals("") ? CrwsUtils.parseIsoDateTime(str) : new DateTime(System.currentTimeMillis());
            orderNum = in.optInt("orderNum");
            str = JsonUtils.optStringOrEmpty(in, "paymentTime");
            paymentTime = !str.equals("") ? CrwsUtils.parseIsoDateTime(str) : new DateTime(System.currentTimeMillis());
            // getInt, unlike the optInt calls, throws JSONException when paymentType is missing or
            // not numeric, so this key is required for the constructor to succeed.
            paymentType = in.getInt("paymentType");
            // optBoolean yields false when "refunded" is absent.
            refunded = in.optBoolean("refunded");
            ticket = new EswsBasket.EswsBasketTicketsInfo(JsonUtils.optJsonObject(in, "ticket"));
        }

        /**
         * Kopie hodnot z prvního argumentu, druhý argument se nepoužívá.
         */
        public EswsGetTicketInfo(EswsGetTicketInfo source, EswsGetTicketInfo other) {
            createTime = source.createTime;
            orderNum = source.orderNum;
            paymentTime = source.paymentTime;
            paymentType = source.paymentType;
            refunded = source.refunded;
            ticket = source.ticket;
        }

        /**
         * Reads in the save order: createTime, orderNum, paymentTime, paymentType, refunded,
         * ticket.
         */
        public EswsGetTicketInfo(ApiDataIO.b_2 in) {
            createTime = in.readDateTime();
            orderNum = in.readInt();
            paymentTime = in.readDateTime();
            paymentType = in.readInt();
            refunded = in.readBoolean();
            ticket = in.readObject(EswsBasket.EswsBasketTicketsInfo.CREATOR);
        }

        @Override
        public void save(ApiDataIO.e out, int flags) {
            out.write(createTime);
            out.write(orderNum);
            out.write(paymentTime);
            out.write(paymentType);
            out.write(refunded);
            out.write(ticket, flags);
        }

        public DateTime getCreateTime() {
            return createTime;
        }

        public int getOrderNum() {
            return orderNum;
        }

        public DateTime getPaymentTime() {
            return paymentTime;
        }

        public int getPaymentType() {
            return paymentType;
        }

        public boolean isRefunded() {
            return refunded;
        }

        public EswsBasket.EswsBasketTicketsInfo getTicket() {
            return ticket;
        }
    }

    /**
     * Activates a ticket with a POST carrying an empty JSON object; a valid reply is parsed as
     * EswsBasket.EswsBasketTicketsInfo.
     */
    public static class EswsActivateTicketParam extends EswsBase.EswsParam {

        public static final ParcelCreator CREATOR = new EswsParcelCreator(19);
        private final String ticketId;

        public EswsActivateTicketParam(String ticketId) {
            this.ticketId = ticketId;
        }

        public EswsActivateTicketParam(ParcelReader in) {
            ticketId = in.readString();
        }

        /**
         * With ticketId "T1" the list is the fixed leading segment, "tickets", "T1", "activate".
         */
        @Override
        public void addPathSegments(EswsContext eswsContext, TaskInterfaces.ITask taskContext, List<String> pathSegments) {
            pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            pathSegments.add("tickets");
            pathSegments.add(ticketId);
            pathSegments.add("activate");
        }

        @Override
        public void addQueryParams(EswsContext eswsContext, TaskInterfaces.ITask taskContext, Map<String, String> queryParams) {
        }

        @Override
        public EswsTicket.EswsActivateTicketResult createErrorResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError taskError) {
            return new EswsTicket.EswsActivateTicketResult(this, taskError, null);
        }

        @Override
        public EswsTicket.EswsActivateTicketResult createResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, JSONObject jsonObject) throws JSONException {
            return new EswsTicket.EswsActivateTicketResult(this, jsonObject);
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }

        /**
         * A fresh empty JSONObject is returned on each call, so the body is {}.
         */
        @Override
        public JSONObject getPostContent(TaskContext taskExecutor, TaskInterfaces.ITask taskContext) {
            return new JSONObject();
        }

        /**
         * Only ticketId is saved, matching the ParcelReader constructor that reads one string.
         */
        @Override
        public void save(ParcelWriter out, int flags) {
            out.write(ticketId);
        }
    }

    /**
     * Carries the ticket parsed from the top level of the activation response, null when the
     * result is not valid.
     */
    public static class EswsActivateTicketResult extends EswsBase.EswsResult<EswsTicket.EswsActivateTicketParam> {

        public static final ParcelCreator CREATOR = new EswsParcelCreator(20);
        private final EswsBasket.EswsBasketTicketsInfo ticket;

        public EswsActivateTicketResult(EswsTicket.EswsActivateTicketParam param, TaskErrors.ITaskError taskError, EswsBasket.EswsBasketTicketsInfo ticket) {
            super(param, taskError);
            this.ticket = ticket;
        }

        public EswsActivateTicketResult(EswsTicket.EswsActivateTicketParam param, JSONObject jsonObject) throws JSONException {
            super(param, jsonObject);
            if (this.isValidResult())
                this.ticket = new EswsBasket.EswsBasketTicketsInfo(jsonObject);
            else
                this.ticket = null;
        }

        /**
         * super(in) restores the base state first so isValidResult() can decide whether a ticket
         * follows in the parcel.
         */
        public EswsActivateTicketResult(ParcelReader in) {
            super(in);
            if (this.isValidResult())
                this.ticket = in.readObject(EswsBasket.EswsBasketTicketsInfo.CREATOR);
            else
                this.ticket = null;
        }

        public EswsBasket.EswsBasketTicketsInfo getTicket() {
            return ticket;
        }

        /**
         * Writes the ticket only for a valid result and after the base state, mirroring the
         * reading constructor.
         */
        @Override
        public void save(ParcelWriter out, int flags) {
            super.save(out, flags);
            if (this.isValidResult())
                out.write(ticket, flags);
        }
    }

    /**
     * Requests the seat layout for one train of a ticket: the back flag and connectionTrain number
     * go into the path, and a caller-supplied JSON string becomes the POST body.
     */
    public static class EswsGetTicketTrainSchemaParam extends EswsBase.EswsParam {

        public static final ParcelCreator CREATOR = new EswsParcelCreator(27);
        private final boolean back;
        private final int connectionTrain;
        /**
         * Kept as text so the param can be parcelled as a string; it is parsed only when the body
         * is requested.
         */
        private final String postContent;
        private final String ticketId;

        public EswsGetTicketTrainSchemaParam(String ticketId, boolean back, int connectionTrain, String postContent) {
            this.ticketId = ticketId;
            this.back = back;
            this.connectionTrain = connectionTrain;
            this.postContent = postContent;
        }

        /**
         * Reads ticketId, back, connectionTrain, postContent, the order save writes them.
         */
        public EswsGetTicketTrainSchemaParam(ParcelReader in) {
            ticketId = in.readString();
            back = in.readBoolean();
            connectionTrain = in.readInt();
            postContent = in.readString();
        }

        /**
         * With ticketId "T1", back true and connectionTrain 0 the list is the fixed leading
         * segment, "tickets", "T1", "true", "0", "ticketTrainSchema".
         */
        @Override
        public void addPathSegments(EswsContext eswsContext, TaskInterfaces.ITask taskContext, List<String> pathSegments) {
            pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            pathSegments.add("tickets");
            pathSegments.add(ticketId);
            pathSegments.add(String.valueOf(back));
            pathSegments.add(String.valueOf(connectionTrain));
            pathSegments.add("ticketTrainSchema");
        }

        @Override
        public void addQueryParams(EswsContext eswsContext, TaskInterfaces.ITask taskContext, Map<String, String> queryParams) {
        }

        @Override
        public EswsTicket.EswsGetTicketTrainSchemaResult createErrorResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError taskError) {
            return new EswsTicket.EswsGetTicketTrainSchemaResult(this, taskError, null);
        }

        @Override
        public EswsTicket.EswsGetTicketTrainSchemaResult createResult(EswsContext eswsContext, TaskInterfaces.ITask taskContext, JSONObject jsonObject) throws JSONException {
            return new EswsTicket.EswsGetTicketTrainSchemaResult(this, jsonObject);
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }

        @Override
        public JSONObject getPostContent(TaskContext taskExecutor, TaskInterfaces.ITask taskContext) throws JSONException {
            // A new JSONObject is parsed from postContent on each call; text that is not a JSON
            // object makes the constructor throw JSONException, which this method declares.
            return new JSONObject(postContent);
        }

        @Override
        public void save(ParcelWriter out, int flags) {
            out.write(ticketId);
            out.write(back);
            out.write(connectionTrain);
            out.write(postContent);
        }

        /**
         * Includes postContent in full, so logging this param logs the whole request body.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("EswsGetTicketTrainSchemaParam{");
            sb.append("ticketId='").append(ticketId).append('\'');
            sb.append(", back=").append(back);
            sb.append(", connectionTrain=").append(connectionTrain);
            sb.append(", postContent='").append(postContent).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Holds the train schema parsed from the top level of the response for a valid result, null
     * otherwise.
     */
    public static class EswsGetTicketTrainSchemaResult extends EswsBase.EswsResult<EswsTicket.EswsGetTicketTrainSchemaParam> {

        public static final ParcelCreator CREATOR = new EswsParcelCreator(28);
        private final EswsTicket.EswsTicketTrainSchemaInfo info;

        public EswsGetTicketTrainSchemaResult(EswsTicket.EswsGetTicketTrainSchemaParam param, TaskErrors.ITaskError taskError, EswsTicket.EswsTicketTrainSchemaInfo info) {
            super(param, taskError);
            this.info = info;
        }

        public EswsGetTicketTrainSchemaResult(EswsTicket.EswsGetTicketTrainSchemaParam param, JSONObject jsonObject) throws JSONException {
            super(param, jsonObject);
            if (this.isValidResult())
                this.info = new EswsTicket.EswsTicketTrainSchemaInfo(jsonObject);
            else
                this.info = null;
        }

        public EswsGetTicketTrainSchemaResult(ParcelReader in) {
            super(in);
            if (this.isValidResult())
                this.info = in.readObject(EswsTicket.EswsTicketTrainSchemaInfo.CREATOR);
            else
                this.info = null;
        }

        public EswsTicket.EswsTicketTrainSchemaInfo getInfo() {
            return info;
        }

        @Override
        public void save(ParcelWriter out, int flags) {
            super.save(out, flags);
            if (this.isValidResult())
                out.write(info, flags);
        }
    }

    /**
     * Activation state of a ticket: type and status ints that use -1 when absent, and four
     * optional times.
     */
    public static class EswsIdsInfo extends ApiBase.ApiParcelable {

        public static final ParcelCreator CREATOR = new EswsParcelCreator(29);
        private final DateTime activatedAt;
        private final int activationStatus;
        private final int activationType;
        private final DateTime expiresAt;
        private final DateTime validFrom;
        private final DateTime validTo;

        public EswsIdsInfo(JSONObject obj) {
            // Presence is tested with has so that an absent key gives -1; a key present with a
            // non-numeric value still reads as 0 through optInt.
            if (obj.has("activationType"))
                activationType = obj.optInt("activationType");
            else
                activationType = -1;
            if (obj.has("activationStatus"))
                activationStatus = obj.optInt("activationStatus");
            else
                activationStatus = -1;
            // Each time is parsed only when its key exists, otherwise it is null; the parcel keeps
            // the nulls by writing the times with writeOpt.
            if (obj.has("expiresAt"))
                expiresAt = CrwsDateFormatter.parse(JsonHelper.optString("expiresAt", obj));
            else
                expiresAt = null;
            if (obj.has("validFrom"))
                validFrom = CrwsDateFormatter.parse(JsonHelper.optString("validFrom", obj));
            else
                validFrom = null;
            if (obj.has("validTo"))
                validTo = CrwsDateFormatter.parse(JsonHelper.optString("validTo", obj));
            else
                validTo = null;
            if (obj.has("activatedAt"))
                activatedAt = CrwsDateFormatter.parse(JsonHelper.optString("activatedAt", obj));
            else
                activatedAt = null;
        }

        /**
         * Reads type, status, then the four optional times in save order; the two ints come first
         * even though the fields are declared in another order.
         */
        public EswsIdsInfo(ParcelReader in) {
            activationType = in.readInt();
            activationStatus = in.readInt();
            expiresAt = in.readOptDateTime();
            validFrom = in.readOptDateTime();
            validTo = in.readOptDateTime();
            activatedAt = in.readOptDateTime();
        }

        /**
         * The DateTime objects are put as they are; org.json's put with a null value removes the
         * key, so absent times are left out of the object.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject out = new JSONObject();
            out.put("activationType", activationType);
            out.put("activationStatus", activationStatus);
            out.put("expiresAt", expiresAt);
            out.put("validFrom", validFrom);
            out.put("validTo", validTo);
            out.put("activatedAt", activatedAt);
            return out;
        }

        public DateTime getActivatedAt() {
            return activatedAt;
        }

        public int getActivationStatus() {
            return activationStatus;
        }

        public int getActivationType() {
            return activationType;
        }

        public DateTime getExpiresAt() {
            return expiresAt;
        }

        public DateTime getValidFrom() {
            return validFrom;
        }

        public DateTime getValidTo() {
            return validTo;
        }

        /**
         * Empty means no activation status was present, tested through the -1 the JSON constructor
         * sets.
         */
        public boolean isEmpty() {
            return activationStatus == -1;
        }

        /**
         * Valid means an activation type was present; it looks at type while isEmpty looks at
         * status, so the two checks are independent.
         */
        public boolean isValid() {
            return activationType != -1;
        }

        @Override
        public void save(ParcelWriter out, int flags) {
            out.write(activationType);
            out.write(activationStatus);
            out.writeOpt(expiresAt);
            out.writeOpt(validFrom);
            out.writeOpt(validTo);
            out.writeOpt(activatedAt);
        }
    }

    /**
     * A positioned element on a vehicle background: name, desc and flags ints, class, a float box
     * of x, y, width and height, and info text.
     */
    public static class EswsTicketBgPlacesInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new EswsParcelCreator(8);
        private final String name;
        private final int desc;
        private final int flags;
        private final String classPlaces;
        private final float coorX;
        private final float coorY;
        private final float width;
        private final float height;
        private final String info;

        public EswsTicketBgPlacesInfo(String name, int desc, int flags, String classPlaces, float coorX, float coorY, float width, float height, String info) {
            this.name = name;
            this.desc = desc;
            this.flags = flags;
            this.classPlaces = classPlaces;
            this.coorX = coorX;
            this.coorY = coorY;
            this.width = width;
            this.height = height;
            this.info = info;
        }

        /**
         * Uses the same keys the JSON constructor reads, with classPlaces under "class" and the
         * coordinates under "x" and "y".
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("desc", this.desc);
            json.put("name", this.name);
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

        public int getDesc() {
            return this.desc;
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

        public String getName() {
            return this.name;
        }

        public float getWidth() {
            return this.width;
        }

        /**
         * Writes desc before name, not in declaration order; the ParcelReader constructor reads in
         * this same order.
         */
        @Override
        public void save(ParcelWriter pw, int flags) {
            pw.write(this.desc);
            pw.write(this.name);
            pw.write(this.flags);
            pw.write(this.classPlaces);
            pw.write(this.coorX);
            pw.write(this.coorY);
            pw.write(this.width);
            pw.write(this.height);
            pw.write(this.info);
        }

        @Override
        public String toString() {
            return new StringBuilder("EswsTicketBgPlacesInfo{name='").append(this.name).append("', desc=").append(this.desc)
                    .append(", flags=").append(this.flags).append(", classPlaces='").append(this.classPlaces).append("', coorX=")
                    .append(this.coorX).append(", coorY=").append(this.coorY).append(", width=").append(this.width).append(", height=")
                    .append(this.height).append(", info='").append(this.info).append("'}").toString();
        }

        /**
         * name uses org.json optString, which gives an empty string for a missing key, while class
         * and info go through JsonHelper.getString.
         */
        public EswsTicketBgPlacesInfo(JSONObject json) {
            this.name = json.optString("name");
            this.desc = json.optInt("desc");
            this.flags = json.optInt("flags");
            this.classPlaces = JsonHelper.getString("class", json);
            // optDouble gives NaN for a missing or non-numeric value, so an absent coordinate or
            // size becomes Float.NaN after the cast; a value of 12.5 under "x" gives 12.5f.
            this.coorX = (float)json.optDouble("x");
            this.coorY = (float)json.optDouble("y");
            this.width = (float)json.optDouble("width");
            this.height = (float)json.optDouble("height");
            this.info = JsonHelper.getString("info", json);
        }

        /**
         * Mirrors save: desc, name, flags, class, x, y, width, height, info.
         */
        public EswsTicketBgPlacesInfo(ParcelReader pr) {
            this.desc = pr.readInt();
            this.name = pr.readString();
            this.flags = pr.readInt();
            this.classPlaces = pr.readString();
            this.coorX = pr.readFloat();
            this.coorY = pr.readFloat();
            this.width = pr.readFloat();
            this.height = pr.readFloat();
            this.info = pr.readString();
        }
    }

    /**
     * Description of one place: its number, flag ints, names, the vehicle it belongs to, class and
     * info.
     */
    public static class EswsTicketPlacesDescInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new EswsParcelCreator(9);
        private final int flags;
        private final String info;
        private final String name;
        private final int num;
        private final int placeFlags;
        private final String ticketName;
        private final String vehicleNum;
        private final String classPlaces;

        public EswsTicketPlacesDescInfo(int num, int flags, int placeFlags, String name, String ticketName, String vehicleNum, String classPlaces, String info) {
            this.num = num;
            this.flags = flags;
            this.placeFlags = placeFlags;
            this.name = name;
            this.ticketName = ticketName;
            this.vehicleNum = vehicleNum;
            this.classPlaces = classPlaces;
            this.info = info;
        }

        /**
         * classPlaces is not read from JSON and is set to the empty string; only parcels and the
         * other constructor carry a class value.
         */
        public EswsTicketPlacesDescInfo(JSONObject object) {
            this.num = object.optInt("num");
            this.flags = object.optInt("flags");
            this.placeFlags = object.optInt("placeFlags");
            this.name = JsonHelper.optString("name", object);
            this.ticketName = JsonHelper.optString("ticketName", object);
            this.vehicleNum = JsonHelper.optString("vehicleNum", object);
            this.classPlaces = "";
            this.info = JsonHelper.optString("info", object);
        }

        public EswsTicketPlacesDescInfo(ParcelReader parcelReader) {
            this.num = parcelReader.readInt();
            this.flags = parcelReader.readInt();
            this.placeFlags = parcelReader.readInt();
            this.name = parcelReader.readString();
            this.ticketName = parcelReader.readString();
            this.vehicleNum = parcelReader.readString();
            this.classPlaces = parcelReader.readString();
            this.info = parcelReader.readString();
        }

        /**
         * Writes the same keys the JSON constructor reads, so classPlaces is not included.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("num", this.num);
            object.put("flags", this.flags);
            object.put("placeFlags", this.placeFlags);
            object.put("name", this.name);
            object.put("ticketName", this.ticketName);
            object.put("vehicleNum", this.vehicleNum);
            object.put("info", this.info);
            return object;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            EswsTicket.EswsTicketPlacesDescInfo other = (EswsTicket.EswsTicketPlacesDescInfo) obj;
            // Identity is the place number within a vehicle: only num and vehicleNum are compared,
            // so two descriptions with different names or flags but the same num and vehicle are
            // equal.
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

        @Override
        public int hashCode() {
            String vehicleNum = this.vehicleNum;
            // Consistent with equals through the same two fields; vehicleNum "A" hashes to 65, so
            // num 3 gives 65*31+3=2018, and a null vehicle with num 12 gives 12.
            return (vehicleNum != null ? vehicleNum.hashCode() : 0) * 31 + this.num;
        }

        @Override
        public void save(ParcelWriter parcelWriter, int i) {
            parcelWriter.write(this.num);
            parcelWriter.write(this.flags);
            parcelWriter.write(this.placeFlags);
            parcelWriter.write(this.name);
            parcelWriter.write(this.ticketName);
            parcelWriter.write(this.vehicleNum);
            parcelWriter.write(this.classPlaces);
            parcelWriter.write(this.info);
        }

        /**
         * Lists every field; StringUtils.appendAndToString is given the builder, the info value
         * and the closing text.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("EswsTicketPlacesDescInfo{num=");
            sb.append(this.num);
            sb.append(", flags=");
            sb.append(this.flags);
            sb.append(", placeFlags=");
            sb.append(this.placeFlags);
            sb.append(", name='");
            sb.append(this.name);
            sb.append("', ticketName='");
            sb.append(this.ticketName);
            sb.append("', vehicleNum='");
            sb.append(this.vehicleNum);
            sb.append("', classPlaces='");
            sb.append(this.classPlaces);
            sb.append("', info='");
            return StringUtils.appendAndToString(sb, this.info, "'}");
        }
    }

    /**
     * A seat on a vehicle grid: number, row, column, flags, class and info.
     */
    public static class EswsTicketPlacesInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new EswsParcelCreator(10);
        private final String classPlaces;
        private final int col;
        private final int flags;
        private final String info;
        private final int num;
        private final int row;

        public EswsTicketPlacesInfo(JSONObject object) {
            this.num = object.optInt("num");
            this.row = object.optInt("row");
            this.col = object.optInt("col");
            this.flags = object.optInt("flags");
            this.classPlaces = JsonHelper.optString("class", object);
            this.info = JsonHelper.optString("info", object);
        }

        public EswsTicketPlacesInfo(ParcelReader parcelReader) {
            this.num = parcelReader.readInt();
            this.row = parcelReader.readInt();
            this.col = parcelReader.readInt();
            this.flags = parcelReader.readInt();
            this.classPlaces = parcelReader.readString();
            this.info = parcelReader.readString();
        }

        /**
         * Parameters come as num, flags, row, col, which differs from the row-before-col order
         * used in JSON and parcels.
         */
        public EswsTicketPlacesInfo(int num, int flags, int row, int col, String classPlaces, String info) {
            this.num = num;
            this.row = row;
            this.col = col;
            this.flags = flags;
            this.classPlaces = classPlaces;
            this.info = info;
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

        /**
         * Builds a place description with placeFlags 0, empty name and ticketName, the given
         * vehicle number and this place's num, flags, class and info; EswsTicketVehicleSchemaInfo
         * derives its descriptions with the same mapping.
         */
        public EswsTicket.EswsTicketPlacesDescInfo convertPlaceToPlaceDesc(String vehicleNum) {
            return new EswsTicket.EswsTicketPlacesDescInfo(this.num, this.flags, 0, "", "", vehicleNum, this.classPlaces, this.info);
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

        @Override
        public void save(ParcelWriter parcelWriter, int i) {
            parcelWriter.write(this.num);
            parcelWriter.write(this.row);
            parcelWriter.write(this.col);
            parcelWriter.write(this.flags);
            parcelWriter.write(this.classPlaces);
            parcelWriter.write(this.info);
        }

        /**
         * Returns only the number, for example "14" for num 14.
         */
        @Override
        public String toString() {
            return this.num + "";
        }
    }

    /**
     * A refund record: an optional date and a price.
     */
    public static class EswsTicketRefundInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new EswsParcelCreator(11);
        private final DateTime refundDate;
        private final int refundPrice;

        public EswsTicketRefundInfo(ParcelReader parcelReader) {
            // Date first through readOptDateTime, then price, matching save, which uses writeOpt
            // for the possibly null date.
            this.refundDate = parcelReader.readOptDateTime();
            this.refundPrice = parcelReader.readInt();
        }

        /**
         * refundPrice defaults to 0 through optInt; the date is parsed only when the key is
         * present, else it is null.
         */
        public EswsTicketRefundInfo(JSONObject object) {
            this.refundPrice = object.optInt("refundPrice");
            if (object.has("refundDate")) {
                this.refundDate = CrwsDateFormatter.parse(JsonHelper.optString("refundDate", object));
            } else {
                this.refundDate = null;
            }
        }

        /**
         * The date is formatted with CrwsDateFormatter.FORMATTER before being put, so the JSON
         * holds text rather than a DateTime object.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("refundDate", CrwsDateFormatter.FORMATTER.format(this.refundDate));
            object.put("refundPrice", this.refundPrice);
            return object;
        }

        public DateTime getRefundDate() {
            return this.refundDate;
        }

        public int getRefundPrice() {
            return this.refundPrice;
        }

        /**
         * Needs a date and a non-negative price: a record parsed without "refundPrice" gets 0 and
         * is valid if it has a date, while a price of -1 is not.
         */
        public boolean isValid() {
            return this.refundDate != null && this.refundPrice >= 0;
        }

        @Override
        public void save(ParcelWriter parcelWriter, int i) {
            parcelWriter.writeOpt(this.refundDate);
            parcelWriter.write(this.refundPrice);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("EswsTicketRefundInfo{refundDate=");
            sb.append(this.refundDate);
            sb.append(", refundPrice=");
            return StringUtils.appendIntAndToString(sb, this.refundPrice, '}');
        }
    }

    /**
     * Seat layout of a train: class names, the chosen class, passenger and place numbers, place
     * descriptions, and per-vehicle grid and background schemas.
     */
    public static class EswsTicketTrainSchemaInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new EswsParcelCreator(12);
        private final ImmutableList classes;
        private final String classTrainSchema;
        private final ImmutableList passengers;
        private final ImmutableList places;
        /**
         * The only non-final field, replaceable through setPlaceDescs after construction.
         */
        private ImmutableList placeDescs;
        private final ImmutableList vehicleBgSchema;
        private final ImmutableList vehicleSchema;

        /**
         * Copies references from source, sharing its lists; other is not read.
         */
        public EswsTicketTrainSchemaInfo(EswsTicket.EswsTicketTrainSchemaInfo source, EswsTicket.EswsTicketTrainSchemaInfo other) {
            this.classes = source.classes;
            this.classTrainSchema = source.classTrainSchema;
            this.passengers = source.passengers;
            this.places = source.places;
            this.placeDescs = source.placeDescs;
            this.vehicleSchema = source.vehicleSchema;
            this.vehicleBgSchema = source.vehicleBgSchema;
        }

        /**
         * Reads in the save order; readStrings and readIntegers restore the string and int lists
         * that save writes with writeStrings and writeIntegers.
         */
        public EswsTicketTrainSchemaInfo(ParcelReader parcelReader) {
            this.classes = parcelReader.readStrings();
            this.classTrainSchema = parcelReader.readString();
            this.passengers = parcelReader.readIntegers();
            this.places = parcelReader.readIntegers();
            this.placeDescs = parcelReader.readImmutableList(EswsTicket.EswsTicketPlacesDescInfo.CREATOR);
            this.vehicleSchema = parcelReader.readImmutableList(EswsTicket.EswsTicketVehicleSchemaInfo.CREATOR);
            this.vehicleBgSchema = parcelReader.readImmutableList(EswsTicket.EswsTicketVehicleBgSchemaInfo.CREATOR);
        }

        /**
         * Each key is read into an ArrayList in array order and then passed to
         * ImmutableList.copyOf; getString, getInt and getJSONObject throw JSONException for
         * elements of the wrong kind.
         */
        public EswsTicketTrainSchemaInfo(JSONObject object) throws JSONException {
            ArrayList arrayList = new ArrayList();
            JSONArray array = JsonHelper.optArray("classes", object);
            for (int i = 0; i < array.length(); i++) {
                arrayList.add(array.getString(i));
            }
            this.classes = ImmutableList.copyOf(arrayList);
            // The key "class" is held as classTrainSchema.
            this.classTrainSchema = JsonHelper.optString("class", object);
            ArrayList arrayList2 = new ArrayList();
            JSONArray array2 = JsonHelper.optArray("passengers", object);
            for (int i2 = 0; i2 < array2.length(); i2++) {
                arrayList2.add(array2.getInt(i2));
            }
            this.passengers = ImmutableList.copyOf(arrayList2);
            ArrayList arrayList3 = new ArrayList();
            JSONArray array3 = JsonHelper.optArray("places", object);
            for (int i3 = 0; i3 < array3.length(); i3++) {
                arrayList3.add(array3.getInt(i3));
            }
            this.places = ImmutableList.copyOf(arrayList3);
            ArrayList arrayList4 = new ArrayList();
            JSONArray array4 = JsonHelper.optArray("placeDescs", object);
            for (int i4 = 0; i4 < array4.length(); i4++) {
                arrayList4.add(new EswsTicket.EswsTicketPlacesDescInfo(array4.getJSONObject(i4)));
            }
            this.placeDescs = ImmutableList.copyOf(arrayList4);
            ArrayList arrayList5 = new ArrayList();
            JSONArray array5 = JsonHelper.optArray("vehicleSchema", object);
            for (int i5 = 0; i5 < array5.length(); i5++) {
                arrayList5.add(new EswsTicket.EswsTicketVehicleSchemaInfo(array5.getJSONObject(i5)));
            }
            this.vehicleSchema = ImmutableList.copyOf(arrayList5);
            ArrayList arrayList6 = new ArrayList();
            JSONArray array6 = JsonHelper.optArray("vehicleBgSchema", object);
            for (int i6 = 0; i6 < array6.length(); i6++) {
                arrayList6.add(new EswsTicket.EswsTicketVehicleBgSchemaInfo(array6.getJSONObject(i6)));
            }
            this.vehicleBgSchema = ImmutableList.copyOf(arrayList6);
        }

        /**
         * Each list is written into a JSONArray in list order; after each fill, the array and its
         * key are passed to the DataHelpers call, whose returned array receives the next list, and
         * the last array is put under "vehicleBgSchema" directly.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            PlaceIterator listIterator = this.classes.listIterator(0);
            while (listIterator.hasNext()) {
                array.put((String) listIterator.next());
            }
            object.put("classes", array);
            object.put("class", this.classTrainSchema);
            JSONArray array2 = new JSONArray();
            PlaceIterator listIterator2 = this.passengers.listIterator(0);
            while (listIterator2.hasNext()) {
                array2.put(((Integer) listIterator2.next()).intValue());
            }
            JSONArray array3 = com.albedor.threeds.sdk.infrastructure.DataHelpers.putArrayAndNewArray(object, "passengers", array2);
            PlaceIterator listIterator3 = this.places.listIterator(0);
            while (listIterator3.hasNext()) {
                array3.put(((Integer) listIterator3.next()).intValue());
            }
            JSONArray array4 = com.albedor.threeds.sdk.infrastructure.DataHelpers.putArrayAndNewArray(object, "places", array3);
            PlaceIterator listIterator4 = this.placeDescs.listIterator(0);
            while (listIterator4.hasNext()) {
                array4.put(((EswsTicket.EswsTicketPlacesDescInfo) listIterator4.next()).createJSON());
            }
            JSONArray array5 = com.albedor.threeds.sdk.infrastructure.DataHelpers.putArrayAndNewArray(object, "placeDescs", array4);
            PlaceIterator listIterator5 = this.vehicleSchema.listIterator(0);
            while (listIterator5.hasNext()) {
                array5.put(((EswsTicket.EswsTicketVehicleSchemaInfo) listIterator5.next()).createJSON());
            }
            JSONArray array6 = com.albedor.threeds.sdk.infrastructure.DataHelpers.putArrayAndNewArray(object, "vehicleSchema", array5);
            PlaceIterator listIterator6 = this.vehicleBgSchema.listIterator(0);
            while (listIterator6.hasNext()) {
                array6.put(((EswsTicket.EswsTicketVehicleBgSchemaInfo) listIterator6.next()).createJSON());
            }
            object.put("vehicleBgSchema", array6);
            return object;
        }

        public String getClassTrainSchema() {
            return this.classTrainSchema;
        }

        public ImmutableList<String> getClasses() {
            return this.classes;
        }

        public ImmutableList<Integer> getPassengers() {
            return this.passengers;
        }

        public ImmutableList<EswsTicket.EswsTicketPlacesDescInfo> getPlaceDescs() {
            return this.placeDescs;
        }

        public ImmutableList<Integer> getPlaces() {
            return this.places;
        }

        public ImmutableList<EswsTicket.EswsTicketVehicleBgSchemaInfo> getVehicleBgSchema() {
            return this.vehicleBgSchema;
        }

        public ImmutableList<EswsTicket.EswsTicketVehicleSchemaInfo> getVehicleSchema() {
            return this.vehicleSchema;
        }

        @Override
        public void save(ParcelWriter parcelWriter, int i) {
            parcelWriter.writeStrings(this.classes);
            parcelWriter.write(this.classTrainSchema);
            parcelWriter.writeIntegers(this.passengers);
            parcelWriter.writeIntegers(this.places);
            parcelWriter.write(this.placeDescs, i);
            parcelWriter.write(this.vehicleSchema, i);
            parcelWriter.write(this.vehicleBgSchema, i);
        }

        /**
         * Replaces the descriptions after construction; the raw ImmutableList parameter is not
         * checked for element type here, while getPlaceDescs and createJSON treat its elements as
         * EswsTicketPlacesDescInfo.
         */
        public void setPlaceDescs(ImmutableList placeDescs) {
            this.placeDescs = placeDescs;
        }
    }

    /**
     * An image reference for a vehicle background: an id and an image type int.
     */
    public static class EswsTicketVehicleBgSchemaImageInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new EswsParcelCreator(13);
        private final String id;
        private final int imageType;

        public EswsTicketVehicleBgSchemaImageInfo(ParcelReader parcelReader) {
            this.id = parcelReader.readString();
            this.imageType = parcelReader.readInt();
        }

        public EswsTicketVehicleBgSchemaImageInfo(JSONObject object) {
            this.id = JsonHelper.optString("id", object);
            this.imageType = object.optInt("imageType");
        }

        public JSONObject createJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("id", this.id);
            object.put("imageType", this.imageType);
            return object;
        }

        public String getId() {
            return this.id;
        }

        public int getImageType() {
            return this.imageType;
        }

        @Override
        public void save(ParcelWriter parcelWriter, int i) {
            parcelWriter.write(this.id);
            parcelWriter.write(this.imageType);
        }
    }

    /**
     * Background layout of one vehicle: number, name, flags, positioned places, images and place
     * descriptions derived from those places.
     */
    public static class EswsTicketVehicleBgSchemaInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new EswsParcelCreator(14);
        private final int flags;
        private final ImmutableList images;
        private final String name;
        private final String num;
        private final ImmutableList placeDescs;
        private final ImmutableList places;

        /**
         * Reads num, name, flags, places, placeDescs, images in save order; the descriptions come
         * from the parcel rather than being derived again.
         */
        public EswsTicketVehicleBgSchemaInfo(ParcelReader parcelReader) {
            this.num = parcelReader.readString();
            this.name = parcelReader.readString();
            this.flags = parcelReader.readInt();
            this.places = parcelReader.readImmutableList(EswsTicket.EswsTicketBgPlacesInfo.CREATOR);
            this.placeDescs = parcelReader.readImmutableList(EswsTicket.EswsTicketPlacesDescInfo.CREATOR);
            this.images = parcelReader.readImmutableList(EswsTicket.EswsTicketVehicleBgSchemaImageInfo.CREATOR);
        }

        /**
         * Parses places and images in array order before deriving descriptions, because the
         * derivation walks the finished places list.
         */
        public EswsTicketVehicleBgSchemaInfo(JSONObject object) throws JSONException {
            this.num = JsonHelper.optString("num", object);
            this.name = JsonHelper.optString("name", object);
            this.flags = object.optInt("flags");
            ArrayList arrayList = new ArrayList();
            JSONArray array = JsonHelper.optArray("places", object);
            for (int i = 0; i < array.length(); i++) {
                arrayList.add(new EswsTicket.EswsTicketBgPlacesInfo(array.getJSONObject(i)));
            }
            this.places = ImmutableList.copyOf(arrayList);
            ArrayList arrayList2 = new ArrayList();
            JSONArray array2 = JsonHelper.optArray("images", object);
            for (int i2 = 0; i2 < array2.length(); i2++) {
                arrayList2.add(new EswsTicket.EswsTicketVehicleBgSchemaImageInfo(array2.getJSONObject(i2)));
            }
            this.images = ImmutableList.copyOf(arrayList2);
            // Place descriptions are derived from the places of this vehicle
            ArrayList arrayList3 = new ArrayList();
            // Each place maps to a description with its desc as the number, its flags, placeFlags
            // 0, empty names, this vehicle's num, and its class and info; a place with desc 7 on
            // vehicle "12" gives num 7 and vehicleNum "12".
            PlaceIterator listIterator = this.places.listIterator(0);
            while (listIterator.hasNext()) {
                EswsTicket.EswsTicketBgPlacesInfo place = (EswsTicket.EswsTicketBgPlacesInfo) listIterator.next();
                arrayList3.add(new EswsTicket.EswsTicketPlacesDescInfo(place.getDesc(), place.getFlags(), 0, "", "", this.num, place.getClassPlaces(), place.getInfo()));
            }
            this.placeDescs = ImmutableList.copyOf(arrayList3);
        }

        /**
         * Writes num, name, flags, places and images; placeDescs are not written because the JSON
         * constructor derives them again from places.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("num", this.num);
            object.put("name", this.name);
            JSONArray array = com.albedor.threeds.sdk.infrastructure.DataHelpers.putAndNewArray(object, "flags", this.flags);
            PlaceIterator listIterator = this.places.listIterator(0);
            while (listIterator.hasNext()) {
                array.put(((EswsTicket.EswsTicketBgPlacesInfo) listIterator.next()).createJSON());
            }
            JSONArray array2 = com.albedor.threeds.sdk.infrastructure.DataHelpers.putArrayAndNewArray(object, "places", array);
            PlaceIterator listIterator2 = this.images.listIterator(0);
            while (listIterator2.hasNext()) {
                array2.put(((EswsTicket.EswsTicketVehicleBgSchemaImageInfo) listIterator2.next()).createJSON());
            }
            object.put("images", array2);
            return object;
        }

        public int getFlags() {
            return this.flags;
        }

        public ImmutableList<EswsTicket.EswsTicketVehicleBgSchemaImageInfo> getImages() {
            return this.images;
        }

        public String getName() {
            return this.name;
        }

        public String getNum() {
            return this.num;
        }

        public ImmutableList<EswsTicket.EswsTicketPlacesDescInfo> getPlaceDescs() {
            return this.placeDescs;
        }

        public ImmutableList<EswsTicket.EswsTicketBgPlacesInfo> getPlaces() {
            return this.places;
        }

        /**
         * Writes placeDescs as well, so a parcel round trip keeps them without deriving them
         * again.
         */
        @Override
        public void save(ParcelWriter parcelWriter, int i) {
            parcelWriter.write(this.num);
            parcelWriter.write(this.name);
            parcelWriter.write(this.flags);
            parcelWriter.write(this.places, i);
            parcelWriter.write(this.placeDescs, i);
            parcelWriter.write(this.images, i);
        }
    }

    /**
     * Grid layout of one vehicle: number, flags, the seats parsed as EswsTicketPlacesInfo and the
     * descriptions derived from them.
     */
    public static class EswsTicketVehicleSchemaInfo extends ApiBase.ApiParcelable {
        public static final ParcelCreator CREATOR = new CreatorFactory(15);
        private final String num;
        private final int flags;
        private final ImmutableList places;
        private final ImmutableList placeDescs;

        /**
         * num and the places array go through JsonHelper.getString and getJSONArray, while flags
         * uses optInt and defaults to 0.
         */
        public EswsTicketVehicleSchemaInfo(JSONObject jObject) throws JSONException {
            num = JsonHelper.getString("num", jObject);
            flags = jObject.optInt("flags");
            r0.Checks.checkNonnegative(4, "initialCapacity");
            // Places are gathered into a raw array that starts with length 4; count tracks how
            // many slots are filled.
            Object[] placesTmp = new Object[4];
            JSONArray placesArr = JsonHelper.getJSONArray("places", jObject);
            int count = 0;
            for(int i = 0; i < placesArr.length(); i++) {
                EswsTicket.EswsTicketPlacesInfo place = new EswsTicket.EswsTicketPlacesInfo(placesArr.getJSONObject(i));
                int newCount = count + 1;
                // When newCount exceeds the array length, as for the fifth place with the initial
                // 4 slots, Arrays.copyOf copies the filled entries into a new array of the length
                // t5.b.c returns before the place is stored at index count.
                if(placesTmp.length < newCount) {
                    placesTmp = Arrays.copyOf(placesTmp, t5.b.c(placesTmp.length, newCount));
                }
                placesTmp[count] = place;
                count = newCount;
            }
            places = ImmutableList.h(count, placesTmp);
            // Descriptions use the same mapping as EswsTicketPlacesInfo.convertPlaceToPlaceDesc:
            // place num and flags, placeFlags 0, empty names, this vehicle's num, class and info.
            ArrayList<EswsTicket.EswsTicketPlacesDescInfo> placeDescsTmp = new ArrayList<EswsTicket.EswsTicketPlacesDescInfo>();
            t5.e placesIt = places.listIterator(0);
            while(placesIt.hasNext()) {
                EswsTicket.EswsTicketPlacesInfo place = (EswsTicket.EswsTicketPlacesInfo) placesIt.next();
                EswsTicket.EswsTicketPlacesDescInfo placeDesc = new EswsTicket.EswsTicketPlacesDescInfo(place.getNum(), place.getFlags(), 0, "", "", num, place.getClassPlaces(), place.getInfo());
                placeDescsTmp.add(placeDesc);
            }
            placeDescs = ImmutableList.k(placeDescsTmp);
        }

        /**
         * Writes num, flags and places; descriptions are left out because parsing rebuilds them
         * from places.
         */
        public JSONObject createJSON() throws JSONException {
            JSONObject ret = new JSONObject();
            ret.put("num", num);
            JSONArray jArr = com.albedor.threeds.sdk.infrastructure.DataHelpers.putAndNewArray(ret, "flags", flags);
            t5.e placesIt = places.listIterator(0);
            while(placesIt.hasNext()) {
                jArr.put(((EswsTicket.EswsTicketPlacesInfo) placesIt.next()).createJSON());
            }
            ret.put("places", jArr);

            return ret;
        }

        public int getFlags() {
            return flags;
        }

        public String getNum() {
            return num;
        }

        public ImmutableList<EswsTicket.EswsTicketPlacesDescInfo> getPlaceDescs() {
            return placeDescs;
        }

        public ImmutableList<EswsTicket.EswsTicketPlacesInfo> getPlaces() {
            return places;
        }

        /**
         * The flags parameter shadows the field: this.flags writes the vehicle flags, while the
         * plain flags is the parcel flag value passed on to the nested lists.
         */
        @Override
        public void save(ParcelWriter dest, int flags) {
            dest.write(num);
            dest.write(this.flags);
            dest.write(places, flags);
            dest.write(placeDescs, flags);
        }

        /**
         * Reads num, flags, places, placeDescs in the order save writes them.
         */
        public EswsTicketVehicleSchemaInfo(ParcelReader src) {
            num = src.readString();
            flags = src.readInt();
            places = src.readImmutableList(EswsTicket.EswsTicketPlacesInfo.CREATOR);
            placeDescs = src.readImmutableList(EswsTicket.EswsTicketPlacesDescInfo.CREATOR);
        }
    }
}
