package cz.welnorex.jizdnirady.esws;

import com.google.a.b.m;

import cz.welnorex.jizdnirady.crws.a_2;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.b_2;
import cz.welnorex.jizdnirady.lib.utils.g;

import java.util.List;
import java.util.Map;

import org.b.a.c_2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the request parameters and results for ticket lookup and the refund steps, together with
 * the response records they carry. Each parameter type supplies its own path segments, query
 * parameters and HTTP method. Each one builds its matching result either from a JSON response or
 * from an error.
 */
public class EswsTicket {

    /**
     * Result of releasing a refund handle. It has no fields of its own, so all of its stored state
     * comes from the base result.
     */
    public static class EswsReleaseRefundResult extends EswsBase.EswsResult<EswsReleaseRefundParam> {

        /**
         * Rebuilds a result from the stream written by save. newArray only allocates an empty
         * array of the given size.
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

        public EswsReleaseRefundResult(EswsReleaseRefundParam param, TaskErrors.ITaskError error) {
            super(param, error);
        }

        public EswsReleaseRefundResult(EswsReleaseRefundParam param, JSONObject in) {
            super(param, in);
        }

        public EswsReleaseRefundResult(ApiDataIO.b_2 in) {
            super(in);
        }

        /**
         * Only delegates to the base. If a field is ever added, write it after super.save and read
         * it after super(in), in the same order.
         */
        @Override
        public void save(ApiDataIO.e out, int flags) {
            super.save(out, flags);
        }
    }

    /**
     * Releases a refund handle with DELETE. The path segments are identical to those of
     * EswsRefundTicketFinishParam, so only the HTTP method tells release and finish apart.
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

        private final String refundHandle;

        public EswsReleaseRefundParam(String refundHandle) {
            this.refundHandle = refundHandle;
        }

        /**
         * Reads the single string that save writes. The two must stay in step.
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

        /**
         * Equal only to another EswsReleaseRefundParam. A finish parameter with the same handle is
         * not equal, because the classes differ. Two null handles compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EswsReleaseRefundParam that = (EswsReleaseRefundParam) o;

            return !(refundHandle != null ? !refundHandle.equals(that.refundHandle) : that.refundHandle != null);

        }

        /**
         * A null handle hashes to 0, which keeps this consistent with equals treating two nulls as
         * equal.
         */
        @Override
        public int hashCode() {
            return refundHandle != null ? refundHandle.hashCode() : 0;
        }

        /**
         * Adds the app id, "refund" and the handle, in that order. The handle is added as it
         * stands, even if null.
         */
        @Override
        protected void addPathSegments(EswsBase.a_2 context, b_2.a_2 task, List<String> pathSegments) {
            pathSegments.add("ESWS_APP_ID_PLACEHOLDER");
            pathSegments.add("refund");
            pathSegments.add(refundHandle);
        }

        @Override
        protected EswsReleaseRefundResult createResult(EswsBase.a_2 context, b_2.a_2 task, JSONObject in) {
            return new EswsReleaseRefundResult(this, in);
        }

        @Override
        public EswsReleaseRefundResult createErrorResult(EswsBase.a_2 context, b_2.a_2 task, TaskErrors.ITaskError error) {
            return new EswsReleaseRefundResult(this, error);
        }

        /**
         * No query parameters are sent. The handle travels only in the path.
         */
        @Override
        protected void addQueryParams(EswsBase.a_2 context, b_2.a_2 task, Map<String, String> params) {

        }

        @Override
        public String getHttpMethod() {
            return "DELETE";
        }
    }

    /**
     * Starts a refund of one ticket with the chosen operation. The operation goes into the path
     * and the customer id into the query.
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
        private final int operation;

        public EswsRefundTicketStartParam(String ticketId, String customerId, int operation) {
            this.ticketId = ticketId;
            this.customerId = customerId;
            this.operation = operation;
        }

        /**
         * The stream holds no field names, so this order (ticketId, customerId, operation) must
         * match save exactly.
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
         * For ticket "T1" and operation 2 the segments are the app id, "tickets", "T1", "refund",
         * "2". EswsGetReturnOperationMaskParam uses the same prefix without the operation, with
         * GET.
         */
        @Override
        protected void addPathSegments(EswsBase.a_2 context, b_2.a_2 task, List<String> pathSegments) {
            pathSegments.add("ESWS_APP_ID_PLACEHOLDER");
            pathSegments.add("tickets");
            pathSegments.add(ticketId);
            pathSegments.add("refund");
            // The operation is sent in decimal form, so 2 becomes "2".
            pathSegments.add(String.valueOf(operation));
        }

        @Override
        protected void addQueryParams(EswsBase.a_2 context, b_2.a_2 task, Map<String, String> params) {
            // The customer id goes only in the query, not in the path.
            params.put("customerId", customerId);
        }

        @Override
        protected EswsRefundTicketStartResult createResult(EswsBase.a_2 context, b_2.a_2 task, JSONObject in) throws JSONException {
            return new EswsRefundTicketStartResult(this, in);
        }

        /**
         * An error result never carries refund info.
         */
        @Override
        public EswsRefundTicketStartResult createErrorResult(EswsBase.a_2 context, b_2.a_2 task, TaskErrors.ITaskError error) {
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

        /**
         * All three fields take part. A null id is equal only to another null id.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EswsRefundTicketStartParam that = (EswsRefundTicketStartParam) o;

            if (operation != that.operation) return false;
            if (ticketId != null ? !ticketId.equals(that.ticketId) : that.ticketId != null)
                return false;
            return !(customerId != null ? !customerId.equals(that.customerId) : that.customerId != null);

        }

        /**
         * Uses the usual 31-multiplier hash over the same three fields that equals compares. With
         * both ids null and operation 5, the result is 31 * (31 * 0 + 0) + 5 = 5.
         */
        @Override
        public int hashCode() {
            int result = ticketId != null ? ticketId.hashCode() : 0;
            result = 31 * result + (customerId != null ? customerId.hashCode() : 0);
            result = 31 * result + operation;
            return result;
        }
    }

    /**
     * Result of starting a refund. info is set only when the result is valid.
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

        private final EswsRefundTicketInfo info;

        public EswsRefundTicketStartResult(EswsRefundTicketStartParam param, TaskErrors.ITaskError error, EswsRefundTicketInfo info) {
            super(param, error);
            this.info = info;
        }

        /**
         * The refund details are parsed from the top level of the response object, not from a
         * nested key. A malformed element deeper in the new ticket throws JSONException out of
         * this constructor.
         */
        public EswsRefundTicketStartResult(EswsRefundTicketStartParam param, JSONObject in) throws JSONException {
            super(param, in);
            if (isValidResult())
                info = new EswsRefundTicketInfo(in);
            else
                info = null;
        }

        /**
         * isValidResult() here depends on the state restored by super(in). It must give the same
         * answer that save saw when writing, otherwise the info object is read when it was never
         * written, or skipped when it was, and the stream goes out of step.
         */
        public EswsRefundTicketStartResult(ApiDataIO.b_2 in) {
            super(in);
            if (isValidResult())
                info = in.readObject(EswsRefundTicketInfo.CREATOR);
            else
                info = null;
        }

        /**
         * The info is written only for valid results, mirroring the read constructor. The two
         * conditions must stay identical.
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
     * Finishes a refund identified by a handle, such as the one carried in EswsRefundTicketInfo,
     * with POST.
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

        /**
         * Reads the single string that save writes. The two must stay in step.
         */
        public EswsRefundTicketFinishParam(ApiDataIO.b_2 in) {
            refundHandle = in.readString();
        }

        @Override
        public void save(ApiDataIO.e out, int flags) {
            out.write(refundHandle);
        }

        @Override
        protected void addPathSegments(EswsBase.a_2 context, b_2.a_2 task, List<String> pathSegments) {
            pathSegments.add("ESWS_APP_ID_PLACEHOLDER");
            pathSegments.add("refund");
            pathSegments.add(refundHandle);
        }

        /**
         * No query parameters are sent. The handle travels only in the path.
         */
        @Override
        protected void addQueryParams(EswsBase.a_2 context, b_2.a_2 task, Map<String, String> params) {

        }

        @Override
        protected EswsRefundTicketFinishResult createResult(EswsBase.a_2 context, b_2.a_2 task, JSONObject in) throws JSONException {
            return new EswsRefundTicketFinishResult(this, in);
        }

        /**
         * An error result never carries refund info.
         */
        @Override
        public EswsRefundTicketFinishResult createErrorResult(EswsBase.a_2 context, b_2.a_2 task, TaskErrors.ITaskError error) {
            return new EswsRefundTicketFinishResult(this, error, null);
        }

        @Override
        public String getHttpMethod() {
            return "POST";
        }

        public String getRefundHandle() {
            return refundHandle;
        }

        /**
         * Same rules as the release parameter: the classes must match, and two null handles are
         * equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EswsRefundTicketFinishParam that = (EswsRefundTicketFinishParam) o;

            return !(refundHandle != null ? !refundHandle.equals(that.refundHandle) : that.refundHandle != null);

        }

        @Override
        public int hashCode() {
            return refundHandle != null ? refundHandle.hashCode() : 0;
        }
    }

    /**
     * Mirrors the start result: the same info type, the same conditional read and write.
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
         * Same parsing as the start result: the refund info is read from the top level of the
         * response.
         */
        public EswsRefundTicketFinishResult(EswsRefundTicketFinishParam param, JSONObject in) throws JSONException {
            super(param, in);
            if (isValidResult())
                info = new EswsRefundTicketInfo(in);
            else
                info = null;
        }

        /**
         * This must agree with save on when info is present, exactly as in the start result.
         */
        public EswsRefundTicketFinishResult(ApiDataIO.b_2 in) {
            super(in);
            if (isValidResult())
                info = in.readObject(EswsRefundTicketInfo.CREATOR);
            else
                info = null;
        }

        /**
         * info is written only for valid results, matching the read constructor.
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
     * Refund details shared by the start and finish results.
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

        /**
         * optInt yields 0 for a missing or non-numeric value, so a 0 in operation, refund or
         * currency cannot be told apart from an absent one. newTicket is always constructed, so a
         * parse failure inside it fails the whole info.
         */
        public EswsRefundTicketInfo(JSONObject in) throws JSONException {
            operation = in.optInt("operation");
            refund = in.optInt("refund");
            currency = in.optInt("currency");
            refundHandle = g.c(in, "refundHandle");
            newTicket = new EswsTicketsNewTicketInfo(g.a(in, "newTicket"));
            refundMessage = g.c(in, "refundMessage");
        }

        /**
         * The read order must match save: three ints, the handle, the new ticket, then the
         * message.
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
     * Ticket record nested under "newTicket". It holds the outbound and return legs, the class,
     * the price and the passengers.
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
        private final m<EswsTicketsThereAndBackInfo> there;
        private final m<EswsTicketsThereAndBackInfo> back;
        private final String classNewTicket;
        private final EswsBasket.EswsBasketOffersPricesInfo price;
        private final m<EswsTicketsPassengersInfo> passengers;

        /**
         * Each list keeps the JSON order, and an empty array gives an empty list. getJSONObject
         * throws JSONException for an element that is not an object, so one bad leg or passenger
         * fails the whole ticket.
         */
        public EswsTicketsNewTicketInfo(JSONObject in) throws JSONException {
            ticketId = g.c(in, "ticketId");
            code = g.c(in, "code");
            provider = g.c(in, "provider");
            m.a_2<EswsTicketsThereAndBackInfo> theres = new m.a_2<>();
            // One variable is reused for all three arrays. Each loop must run right after its own
            // assignment, or it iterates the wrong array.
            JSONArray jsonArray;
            jsonArray = g.b(in, "there");
            for (int i = 0; i < jsonArray.length(); i++)
                theres.b(new EswsTicketsThereAndBackInfo(jsonArray.getJSONObject(i)));
            there = theres.a();
            m.a_2<EswsTicketsThereAndBackInfo> backs = new m.a_2<>();
            jsonArray = g.b(in, "back");
            for (int i = 0; i < jsonArray.length(); i++)
                backs.b(new EswsTicketsThereAndBackInfo(jsonArray.getJSONObject(i)));
            back = backs.a();
            // Read from the key "class", which is a Java keyword and cannot be used as the field
            // name.
            classNewTicket = g.c(in, "class");
            price = new EswsBasket.EswsBasketOffersPricesInfo(g.a(in, "price"));
            m.a_2<EswsTicketsPassengersInfo> passenger = new m.a_2<>();
            jsonArray = g.b(in, "passengers");
            for (int i = 0; i < jsonArray.length(); i++)
                passenger.b(new EswsTicketsPassengersInfo(jsonArray.getJSONObject(i)));
            passengers = passenger.a();
        }

        /**
         * Kopie hodnot z prvního argumentu, druhý argument se nepoužívá.
         */
        public EswsTicketsNewTicketInfo(EswsTicketsNewTicketInfo source, EswsTicketsNewTicketInfo other) {
            // Lists and nested objects are shared by reference with the source, not duplicated.
            ticketId = source.ticketId;
            code = source.code;
            provider = source.provider;
            there = source.there;
            back = source.back;
            classNewTicket = source.classNewTicket;
            price = source.price;
            passengers = source.passengers;
        }

        /**
         * The read order must match save field for field. Each list is read with the CREATOR of
         * the element type that save wrote.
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

        public m<EswsTicketsThereAndBackInfo> getThere() {
            return there;
        }

        public m<EswsTicketsThereAndBackInfo> getBack() {
            return back;
        }

        public String getClassNewTicket() {
            return classNewTicket;
        }

        public EswsBasket.EswsBasketOffersPricesInfo getPrice() {
            return price;
        }

        public m<EswsTicketsPassengersInfo> getPassengers() {
            return passengers;
        }
    }

    /**
     * One direction of travel, with its start, its end and the trains on it.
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
        private final m<EswsRefundTicketTrainsInfo> trains;

        /**
         * The trains keep the JSON order. An element that is not an object throws JSONException.
         */
        public EswsTicketsThereAndBackInfo(JSONObject in) throws JSONException {
            from = g.c(in, "from");
            to = g.c(in, "to");
            m.a_2<EswsRefundTicketTrainsInfo> builder;
            builder = new m.a_2<>();
            JSONArray jsonArray = g.b(in, "trains");
            for (int i = 0; i < jsonArray.length(); i++)
                builder.b(new EswsRefundTicketTrainsInfo(jsonArray.getJSONObject(i)));
            trains = builder.a();
        }

        /**
         * Kopie hodnot z prvního argumentu, druhý argument se nepoužívá.
         */
        public EswsTicketsThereAndBackInfo(EswsTicketsThereAndBackInfo source, EswsTicketsThereAndBackInfo other) {
            // The trains list is shared by reference with the source.
            from = source.from;
            to = source.to;
            trains = source.trains;
        }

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

        public m<EswsRefundTicketTrainsInfo> getTrains() {
            return trains;
        }
    }

    /**
     * One train within a leg: its endpoints, times, identifiers, the integer lists of places and
     * passengers, the carrier and the stand.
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
        private final c_2 fromTime;
        private final c_2 toTime;
        private final String type;
        private final String num1;
        private final String num2;
        private final String vehicleNum;
        private final m<Integer> places;
        private final m<Integer> passengers;
        private final String carrier;
        private final String stand;

        public EswsRefundTicketTrainsInfo(JSONObject in) throws JSONException {
            from = g.c(in, "from");
            to = g.c(in, "to");
            fromTime = a_2.b(g.c(in, "fromTime"));
            toTime = a_2.b(g.c(in, "toTime"));
            type = g.c(in, "type");
            num1 = g.c(in, "num1");
            num2 = g.c(in, "num2");
            vehicleNum = g.c(in, "vehicleNum");
            m.a_2<Integer> place = new m.a_2<>();
            JSONArray jsonArray = g.b(in, "places");
            // getInt also accepts a numeric string such as "12" and converts it to 12. Anything
            // else throws JSONException and fails the whole train entry.
            for (int i = 0; i < jsonArray.length(); i++)
                place.b(jsonArray.getInt(i));
            places = place.a();
            m.a_2<Integer> passenger;
            passenger = new m.a_2<>();
            jsonArray = g.b(in, "passengers");
            for (int i = 0; i < jsonArray.length(); i++)
                passenger.b(jsonArray.getInt(i));
            passengers = passenger.a();
            carrier = g.c(in, "carrier");
            stand = g.c(in, "stand");
        }

        /**
         * Kopie hodnot z prvního argumentu, druhý argument se nepoužívá.
         */
        public EswsRefundTicketTrainsInfo(EswsRefundTicketTrainsInfo source, EswsRefundTicketTrainsInfo other) {
            // Lists and times are shared by reference with the source.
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
         * The read order must match save: two strings, two date-times, four strings, two integer
         * lists, then two strings.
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

        public c_2 getFromTime() {
            return fromTime;
        }

        public c_2 getToTime() {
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

        public m<Integer> getPlaces() {
            return places;
        }

        public m<Integer> getPassengers() {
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
     * One passenger entry: a number, a name and a phone.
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
         * Declares no exception. A missing "passenger" gives 0.
         */
        public EswsTicketsPassengersInfo(JSONObject in) {
            passenger = in.optInt("passenger");
            name = g.c(in, "name");
            phone = g.c(in, "phone");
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
     * Queries the ticket's refund path with GET. The start step POSTs to the same path with the
     * operation number appended.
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

        @Override
        protected void addPathSegments(EswsBase.a_2 context, b_2.a_2 task, List<String> pathSegments) {
            pathSegments.add("ESWS_APP_ID_PLACEHOLDER");
            pathSegments.add("tickets");
            pathSegments.add(ticketId);
            pathSegments.add("refund");
        }

        @Override
        protected void addQueryParams(EswsBase.a_2 context, b_2.a_2 task, Map<String, String> params) {
            // The customer id goes in the query, as in the start step.
            params.put("customerId", customerId);
        }

        @Override
        protected EswsGetReturnOperationMaskResult createResult(EswsBase.a_2 context, b_2.a_2 task, JSONObject in) {
            return new EswsGetReturnOperationMaskResult(this, in);
        }

        /**
         * An error result never carries info.
         */
        @Override
        public EswsGetReturnOperationMaskResult createErrorResult(EswsBase.a_2 context, b_2.a_2 task, TaskErrors.ITaskError error) {
            return new EswsGetReturnOperationMaskResult(this, error, null);
        }

        @Override
        public String getHttpMethod() {
            return "GET";
        }
    }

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

        /**
         * Unlike the other results, this constructor declares no JSONException, because its info
         * reads only one int through optInt.
         */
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

        /**
         * A missing or non-numeric "data" becomes 0.
         */
        public EswsGetReturnOperationMaskInfo(JSONObject in) {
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
     * Fetches one ticket by its id with GET.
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

        @Override
        protected void addPathSegments(EswsBase.a_2 context, b_2.a_2 task, List<String> pathSegments) {
            pathSegments.add("ESWS_APP_ID_PLACEHOLDER");
            pathSegments.add("tickets");
            pathSegments.add(ticketId);
        }

        @Override
        protected void addQueryParams(EswsBase.a_2 context, b_2.a_2 task, Map<String, String> params) {
            // Attachments are always requested. No variant here omits them.
            params.put("withAttachments", "true");
        }

        @Override
        protected EswsGetTicketInfoResult createResult(EswsBase.a_2 context, b_2.a_2 task, JSONObject in) throws JSONException {
            return new EswsGetTicketInfoResult(this, in);
        }

        /**
         * An error result never carries ticket info.
         */
        @Override
        public EswsGetTicketInfoResult createErrorResult(EswsBase.a_2 context, b_2.a_2 task, TaskErrors.ITaskError error) {
            return new EswsGetTicketInfoResult(this, error, null);
        }

        @Override
        public String getHttpMethod() {
            return "GET";
        }
    }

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

        /**
         * The ticket is parsed from the top level of the response into EswsBasketTicketsInfo.
         * EswsGetTicketInfo is not involved here.
         */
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
     * Order-level view of a ticket: creation and payment times, the order number, the payment
     * type, the refund flag and the ticket itself.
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

        private final c_2 createTime;
        private final int orderNum;
        private final c_2 paymentTime;
        private final int paymentType;
        private final boolean refunded;
        private final EswsBasket.EswsBasketTicketsInfo ticket;

        public EswsGetTicketInfo(JSONObject in) throws JSONException {
            // Chybějící čas se nahradí aktuálním časem
            String str = g.c(in, "createTime");
            // Each fallback reads the clock on its own, so when both times are missing, createTime
            // and paymentTime can still differ by a few milliseconds.
            createTime = !str.equals("") ? a_2.b(str) : new c_2(System.currentTimeMillis());
            orderNum = in.optInt("orderNum");
            str = g.c(in, "paymentTime");
            paymentTime = !str.equals("") ? a_2.b(str) : new c_2(System.currentTimeMillis());
            // Unlike the optInt calls around it, getInt throws JSONException when paymentType is
            // missing or not a number. A response without it therefore fails the whole object.
            paymentType = in.getInt("paymentType");
            // optBoolean gives false when "refunded" is missing.
            refunded = in.optBoolean("refunded");
            ticket = new EswsBasket.EswsBasketTicketsInfo(g.a(in, "ticket"));
        }

        /**
         * Kopie hodnot z prvního argumentu, druhý argument se nepoužívá.
         */
        public EswsGetTicketInfo(EswsGetTicketInfo source, EswsGetTicketInfo other) {
            // The times and the ticket are shared by reference with the source.
            createTime = source.createTime;
            orderNum = source.orderNum;
            paymentTime = source.paymentTime;
            paymentType = source.paymentType;
            refunded = source.refunded;
            ticket = source.ticket;
        }

        /**
         * The read order must match save: date-time, int, date-time, int, boolean, then the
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

        public c_2 getCreateTime() {
            return createTime;
        }

        public int getOrderNum() {
            return orderNum;
        }

        public c_2 getPaymentTime() {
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
}
