/*
 * Defines the request and reply types for a remote service's customer-account calls: login in
 * several forms, registration, profile change, logoff, password reset, preferences and ticket
 * history. Each call is a Param class that describes its HTTP request through addPathSegments,
 * addQueryParams and getHttpMethod, then turns the server's JSON into its matching Result through
 * createResult, or wraps a failure through createErrorResult. A Result hands the JSON to the
 * EswsResult base first and parses its own payload only when isValidResult() is true, so a failed
 * call carries null payload fields. Every type can be written out with save and rebuilt by a
 * reading constructor, and each such pair must handle its fields in the same order. Every request
 * path starts with the same fixed identifier segment, followed by the endpoint segments.
 */
package cz.welnorex.jizdnirady.esws;

import com.google.a.b.n;
import collect.ImmutableList;

import cz.welnorex.jizdnirady.crws.CrwsUtils;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.base.ApiDataIO;
import cz.welnorex.jizdnirady.lib.task.TaskErrors;
import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import cz.welnorex.jizdnirady.lib.utils.EqualsUtils;
import app.util.JsonUtils;
import cz.welnorex.jizdnirady.lib.utils.TimeUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import cz.welnorex.jizdnirady.crws.CrwsDateFormatter;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import time.DateConstants;

import parcel.ParcelReader;
import parcel.ParcelWriter;
import util.JourneyComparator;
import android.text.TextUtils;
import json.JsonHelper;
import parcel.ParcelCreator;

/**
 * Only a namespace: it declares static nested types and holds no state of its own, so each nested
 * type is used on its own.
 */
public class EswsCustomer {

	// Customer info.
	public static class EswsGetCustomerInfo extends ApiBase.ApiParcelable {
		/**
		 * Rebuilds an instance from stored data by calling the reading constructor; newArray only
		 * allocates a typed array of the requested size.
		 */
		public static final ApiBase.ApiCreator<EswsGetCustomerInfo> CREATOR = new ApiBase.ApiCreator<EswsGetCustomerInfo>() {
			@Override
			public EswsGetCustomerInfo createItem(ApiDataIO.ApiDataInput in) {
				return new EswsGetCustomerInfo(in);
			}

			@Override
			public EswsGetCustomerInfo[] newArray(int size) {
				return new EswsGetCustomerInfo[size];
			}
		};

		/**
		 * The reply's "data" string, kept exactly as received.
		 */
		private final String data;

		/**
		 * org.json's getString throws JSONException when "data" is absent, so a reply without it
		 * fails construction instead of yielding a null field.
		 */
		public EswsGetCustomerInfo(JSONObject json) throws JSONException {
			data = json.getString("data");
		}

		/**
		 * Takes data from the first argument only; the second argument is never read, and a null
		 * first argument throws NullPointerException.
		 */
		public EswsGetCustomerInfo(EswsGetCustomerInfo newCrwsGetCustomerInfo, EswsGetCustomerInfo oldCrwsGetCustomerInfo) {
			data = newCrwsGetCustomerInfo.data;
		}

		public String getData() {
			return data;
		}


		// Parcelable
		public EswsGetCustomerInfo(ApiDataIO.ApiDataInput in) {
			// Reads the one string that save writes; both must change together if a field is
			// added.
			data = in.readString();
		}

		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(data);
		}
	}

	/**
	 * A reply from the customer-info call whose payload is parsed as EswsLoginInfo, the same type
	 * the login replies use, with its fields read from the top level of the reply JSON.
	 */
	public static class EswsGetCustomerInfoResult extends EswsBase.EswsResult<EswsGetCustomerInfoParam> {
		public static final ApiBase.ApiCreator<EswsGetCustomerInfoResult> CREATOR = new ApiBase.ApiCreator<EswsGetCustomerInfoResult>() {
			@Override
			public EswsGetCustomerInfoResult createItem(ApiDataIO.ApiDataInput in) {
				return new EswsGetCustomerInfoResult(in);
			}

			@Override
			public EswsGetCustomerInfoResult[] newArray(int size) {
				return new EswsGetCustomerInfoResult[size];
			}
		};

		/**
		 * Null whenever the result is not valid, including every result made by createErrorResult.
		 */
		private final EswsLoginInfo info;

		/**
		 * Used for failures; createErrorResult passes null here, so callers must check validity
		 * before reading getInfo().
		 */
		public EswsGetCustomerInfoResult(EswsGetCustomerInfoParam param, TaskErrors.ITaskError error, EswsLoginInfo info) {
			super(param, error);
			this.info = info;
		}

		/**
		 * The base constructor runs first and decides validity; only then is EswsLoginInfo built
		 * from the same JSON object, and a missing "id", "type" or "rememberedCard" raises
		 * JSONException from here.
		 */
		public EswsGetCustomerInfoResult(EswsGetCustomerInfoParam param, JSONObject json) throws JSONException {
			super(param, json);

			// Skipping the parse on an invalid reply keeps an error body without login fields from
			// throwing JSONException.
			if (isValidResult()) {
				info = new EswsLoginInfo(json);
			} else {
				info = null;
			}
		}


		public EswsLoginInfo getInfo() {
			return info;
		}


		// Parcelable
		public EswsGetCustomerInfoResult(ApiDataIO.ApiDataInput in) {
			// The base state must be restored first, because isValidResult() below depends on it
			// to tell whether an info object follows in the stream.
			super(in);

			if (isValidResult()) {
				// Read only under the same condition that save used to write it, keeping the
				// stream aligned.
				info = in.readObject(EswsLoginInfo.CREATOR);
			} else {
				info = null;
			}
		}

		/**
		 * Writes the base state first, then the info only for valid results, which is the exact
		 * order the reading constructor expects.
		 */
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			super.save(out, flags);

			if (isValidResult()) {
				out.write(info, flags);
			}
		}
	}

	/**
	 * Requests one customer's data with GET on the path fixed segment / "customer" / customer and
	 * no query parameters.
	 */
	public static class EswsGetCustomerInfoParam extends EswsBase.EswsParam {
		public static final ApiBase.ApiCreator<EswsGetCustomerInfoParam> CREATOR = new ApiBase.ApiCreator<EswsGetCustomerInfoParam>() {
			@Override
			public EswsGetCustomerInfoParam createItem(ApiDataIO.ApiDataInput in) {
				return new EswsGetCustomerInfoParam(in);
			}

			@Override
			public EswsGetCustomerInfoParam[] newArray(int size) {
				return new EswsGetCustomerInfoParam[size];
			}
		};

		/**
		 * Used as a raw path segment; no escaping or null check happens in this class.
		 */
		private final String customer;


		public EswsGetCustomerInfoParam(String customer) {
			this.customer = customer;
		}

		public String getCustomer() {
			return customer;
		}

		/**
		 * Equality and hashCode both depend only on customer, so they stay consistent with each
		 * other.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsGetCustomerInfoParam that = (EswsGetCustomerInfoParam) o;

			return customer != null ? customer.equals(that.customer) : that.customer == null;

		}

		@Override
		public int hashCode() {
			// A null customer hashes to 0, matching the null-safe comparison in equals.
			return customer != null ? customer.hashCode() : 0;
		}

		/**
		 * For customer "c1" this yields the segments fixed id, "customer", "c1".
		 */
		@Override
		protected void addPathSegments(EswsContext ctx, TaskInterfaces.ITask task, List<String> pathSegments) {
			pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
			pathSegments.add("customer");
			pathSegments.add(customer);
		}

		/**
		 * Empty on purpose: the customer id in the path is the whole request.
		 */
		@Override
		protected void addQueryParams(EswsContext ctx, TaskInterfaces.ITask task, Map<String, String> queryParams) {
		}

		@Override
		protected EswsGetCustomerInfoResult createResult(EswsContext ctx, TaskInterfaces.ITask task, JSONObject json) throws JSONException {
			return new EswsGetCustomerInfoResult(this, json);
		}

		/**
		 * Passes null info, so getInfo() on an error result returns null.
		 */
		@Override
		public EswsGetCustomerInfoResult createErrorResult(EswsContext ctx, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
			return new EswsGetCustomerInfoResult(this, error, null);
		}

		@Override
		public String getHttpMethod() {
			return "GET";
		}


		// Parcelable
		public EswsGetCustomerInfoParam(ApiDataIO.ApiDataInput in) {
			// Mirrors save, which writes only this one string.
			customer = in.readString();
		}

		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(customer);
		}
	}

	// Change customer profile.
	public static class EswsChangeCustomerProfileResult extends EswsBase.EswsResult<EswsChangeCustomerProfileParam> {
		/**
		 * Builds result objects from stored data through the reading constructor.
		 */
		public static final ApiBase.ApiCreator<EswsChangeCustomerProfileResult> CREATOR = new ApiBase.ApiCreator<EswsChangeCustomerProfileResult>() {
			@Override
			public EswsChangeCustomerProfileResult createItem(ApiDataIO.ApiDataInput in) {
				return new EswsChangeCustomerProfileResult(in);
			}

			@Override
			public EswsChangeCustomerProfileResult[] newArray(int size) {
				return new EswsChangeCustomerProfileResult[size];
			}
		};
		/**
		 * Carries only the base state; the profile change reply has no payload parsed here.
		 */
		public EswsChangeCustomerProfileResult(EswsChangeCustomerProfileParam param, TaskErrors.ITaskError error) {
			super(param, error);
		}

		/**
		 * Unlike the info-bearing results, this constructor does not declare JSONException, since
		 * nothing beyond the base is read from the reply.
		 */
		public EswsChangeCustomerProfileResult(EswsChangeCustomerProfileParam param, JSONObject json) {
			super(param, json);
		}

		// Parcelable
		public EswsChangeCustomerProfileResult(ApiDataIO.ApiDataInput in) {
			super(in);
		}
	}

	/**
	 * Changes a customer's profile with PUT to the same path the customer-info call uses; all new
	 * values go as query parameters.
	 */
	public static class EswsChangeCustomerProfileParam extends EswsBase.EswsParam {
		public static final ApiBase.ApiCreator<EswsChangeCustomerProfileParam> CREATOR = new ApiBase.ApiCreator<EswsChangeCustomerProfileParam>() {
			@Override
			public EswsChangeCustomerProfileParam createItem(ApiDataIO.ApiDataInput in) {
				return new EswsChangeCustomerProfileParam(in);
			}

			@Override
			public EswsChangeCustomerProfileParam[] newArray(int size) {
				return new EswsChangeCustomerProfileParam[size];
			}
		};

		private final String customer;
		private final String email;
		private final String oldPassword;
		private final String newPassword;
		private final String name;
		private final String surname;
		/**
		 * Sent as the text "true" or "false" under "deleteRememberedCard".
		 */
		private final boolean deleteRememberedCard;


		/**
		 * Six String arguments in a row make the order easy to swap by mistake; it is customer,
		 * email, old password, new password, name, surname, then the flag.
		 */
		public EswsChangeCustomerProfileParam(String customer, String email, String oldPassword, String newPassword, String name, String surname, boolean deleteRememberedCard) {
			this.customer = customer;
			this.email = email;
			this.oldPassword = oldPassword;
			this.newPassword = newPassword;
			this.name = name;
			this.surname = surname;
			this.deleteRememberedCard = deleteRememberedCard;
		}

		public String getCustomer() {
			return customer;
		}

		public String getEmail() {
			return email;
		}

		public String getOldPassword() {
			return oldPassword;
		}

		public String getNewPassword() {
			return newPassword;
		}

		public String getName() {
			return name;
		}

		public String getSurname() {
			return surname;
		}

		public boolean isDeleteRememberedCard() {
			return deleteRememberedCard;
		}


		/**
		 * Compares the boolean first, then each string null-safely; two params are equal only when
		 * all seven fields match.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsChangeCustomerProfileParam that = (EswsChangeCustomerProfileParam) o;

			if (deleteRememberedCard != that.deleteRememberedCard) return false;
			if (customer != null ? !customer.equals(that.customer) : that.customer != null)
				return false;
			if (email != null ? !email.equals(that.email) : that.email != null) return false;
			if (oldPassword != null ? !oldPassword.equals(that.oldPassword) : that.oldPassword != null)
				return false;
			if (newPassword != null ? !newPassword.equals(that.newPassword) : that.newPassword != null)
				return false;
			if (name != null ? !name.equals(that.name) : that.name != null) return false;
			return surname != null ? surname.equals(that.surname) : that.surname == null;

		}

		@Override
		public int hashCode() {
			// Builds the hash with the usual 31 multiplier; for example, all strings null and
			// deleteRememberedCard true gives 31 * 0 + 1 = 1, and false gives 0.
			int result = customer != null ? customer.hashCode() : 0;
			result = 31 * result + (email != null ? email.hashCode() : 0);
			result = 31 * result + (oldPassword != null ? oldPassword.hashCode() : 0);
			result = 31 * result + (newPassword != null ? newPassword.hashCode() : 0);
			result = 31 * result + (name != null ? name.hashCode() : 0);
			result = 31 * result + (surname != null ? surname.hashCode() : 0);
			result = 31 * result + (deleteRememberedCard ? 1 : 0);
			return result;
		}

		/**
		 * Identical to the customer-info path; only the PUT method tells the server this is a
		 * change.
		 */
		@Override
		protected void addPathSegments(EswsContext ctx, TaskInterfaces.ITask task, List<String> pathSegments) {
			pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
			pathSegments.add("customer");
			pathSegments.add(customer);
		}

		@Override
		protected void addQueryParams(EswsContext ctx, TaskInterfaces.ITask task, Map<String, String> queryParams) {
			// The email goes under "newmail", and the passwords under "oldpwd" and "newpwd"; each
			// value is put as given, null included.
			queryParams.put("newmail", email);
			queryParams.put("oldpwd", oldPassword);
			queryParams.put("newpwd", newPassword);
			queryParams.put("name", name);
			queryParams.put("surname", surname);
			// String.valueOf turns the flag into "true" or "false".
			queryParams.put("deleteRememberedCard", String.valueOf(deleteRememberedCard));
		}

		@Override
		protected EswsChangeCustomerProfileResult createResult(EswsContext ctx, TaskInterfaces.ITask task, JSONObject json) {
			return new EswsChangeCustomerProfileResult(this, json);
		}

		@Override
		public EswsChangeCustomerProfileResult createErrorResult(EswsContext ctx, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
			return new EswsChangeCustomerProfileResult(this, error);
		}

		@Override
		public String getHttpMethod() {
			// The method is the only thing that separates this request from the GET of customer
			// info on the same path.
			return "PUT";
		}


		// Parcelable
		public EswsChangeCustomerProfileParam(ApiDataIO.ApiDataInput in) {
			// Reads the seven fields in the exact order save writes them; reordering either side
			// corrupts every later field.
			customer = in.readString();
			email = in.readString();
			oldPassword = in.readString();
			newPassword = in.readString();
			name = in.readString();
			surname = in.readString();
			deleteRememberedCard = in.readBoolean();
		}

		/**
		 * Writes the six strings, then the boolean, matching the reading constructor.
		 */
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(customer);
			out.write(email);
			out.write(oldPassword);
			out.write(newPassword);
			out.write(name);
			out.write(surname);
			out.write(deleteRememberedCard);
		}
	}

	// Logoff.
	public static class EswsLogOffResult extends EswsBase.EswsResult<EswsLogOffParam> {
		/**
		 * Builds logoff results from stored data through the reading constructor.
		 */
		public static final ApiBase.ApiCreator<EswsLogOffResult> CREATOR = new ApiBase.ApiCreator<EswsLogOffResult>() {
			@Override
			public EswsLogOffResult createItem(ApiDataIO.ApiDataInput in) {
				return new EswsLogOffResult(in);
			}

			@Override
			public EswsLogOffResult[] newArray(int size) {
				return new EswsLogOffResult[size];
			}
		};
		/**
		 * Carries only base state; a logoff reply has no payload parsed here.
		 */
		public EswsLogOffResult(EswsLogOffParam param, TaskErrors.ITaskError error) {
			super(param, error);
		}

		public EswsLogOffResult(EswsLogOffParam param, JSONObject json) {
			super(param, json);
		}

		// Parcelable
		public EswsLogOffResult(ApiDataIO.ApiDataInput in) {
			super(in);
		}

	}

	/**
	 * Ends a customer session with POST to fixed segment / "customer" / customer / "logoff",
	 * sending the basket as a query parameter.
	 */
	public static class EswsLogOffParam extends EswsBase.EswsParam {
		public static final ApiBase.ApiCreator<EswsLogOffParam> CREATOR = new ApiBase.ApiCreator<EswsLogOffParam>() {
			@Override
			public EswsLogOffParam createItem(ApiDataIO.ApiDataInput in) {
				return new EswsLogOffParam(in);
			}

			@Override
			public EswsLogOffParam[] newArray(int size) {
				return new EswsLogOffParam[size];
			}
		};

		private final String customer;
		/**
		 * Sent under the query key "basket"; it is not part of the path.
		 */
		private final String basket;


		public EswsLogOffParam(String customer, String basket) {
			this.customer = customer;
			this.basket = basket;
		}

		public String getCustomer() {
			return customer;
		}

		public String getBasket() {
			return basket;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsLogOffParam that = (EswsLogOffParam) o;

			// Both fields are compared null-safely, so two params with null baskets and the same
			// customer are equal.
			if (customer != null ? !customer.equals(that.customer) : that.customer != null)
				return false;
			return basket != null ? basket.equals(that.basket) : that.basket == null;

		}

		@Override
		public int hashCode() {
			// For customer "a" (hash 97) and a null basket the result is 31 * 97 + 0 = 3007.
			int result = customer != null ? customer.hashCode() : 0;
			result = 31 * result + (basket != null ? basket.hashCode() : 0);
			return result;
		}


		/**
		 * For customer "c1" the segments are fixed id, "customer", "c1", "logoff".
		 */
		@Override
		protected void addPathSegments(EswsContext ctx, TaskInterfaces.ITask task, List<String> pathSegments) {
			pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
			pathSegments.add("customer");
			pathSegments.add(customer);
			pathSegments.add("logoff");
		}

		@Override
		protected void addQueryParams(EswsContext ctx, TaskInterfaces.ITask task, Map<String, String> queryParams) {
			queryParams.put("basket", basket);
		}

		@Override
		protected EswsLogOffResult createResult(EswsContext ctx, TaskInterfaces.ITask task, JSONObject json) {
			return new EswsLogOffResult(this, json);
		}

		@Override
		public EswsLogOffResult createErrorResult(EswsContext ctx, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
			return new EswsLogOffResult(this, error);
		}

		@Override
		public String getHttpMethod() {
			// POST, unlike the GET calls that only read customer data.
			return "POST";
		}


		// Parcelable
		public EswsLogOffParam(ApiDataIO.ApiDataInput in) {
			// Reads customer then basket, the order save writes them.
			customer = in.readString();
			basket = in.readString();
		}

		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(customer);
			out.write(basket);
		}
	}

	// Extern login with basket.
	public static class EswsLoginExtInfo extends ApiBase.ApiParcelable {
		/**
		 * Builds the external-login payload from stored data through the reading constructor.
		 */
		public static final ApiBase.ApiCreator<EswsLoginExtInfo> CREATOR = new ApiBase.ApiCreator<EswsLoginExtInfo>() {
			@Override
			public EswsLoginExtInfo createItem(ApiDataIO.ApiDataInput in) {
				return new EswsLoginExtInfo(in);
			}

			@Override
			public EswsLoginExtInfo[] newArray(int size) {
				return new EswsLoginExtInfo[size];
			}
		};

		/**
		 * The reply's "data" string, kept as received.
		 */
		private final String data;

		/**
		 * getString throws JSONException when "data" is missing, which makes the enclosing
		 * result's constructor fail.
		 */
		public EswsLoginExtInfo(JSONObject json) throws JSONException {
			data = json.getString("data");
		}

		/**
		 * Takes data from the first argument only; the second is not read.
		 */
		public EswsLoginExtInfo(EswsLoginExtInfo newCrwsGetCustomerInfo, EswsLoginExtInfo oldCrwsGetCustomerInfo) {
			data = newCrwsGetCustomerInfo.data;
		}

		public String getData() {
			return data;
		}


		// Parcelable
		public EswsLoginExtInfo(ApiDataIO.ApiDataInput in) {
			data = in.readString();
		}

		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(data);
		}
	}

	/**
	 * A reply from the external login with a basket; its payload is EswsLoginExtInfo, a single
	 * "data" string, not the richer EswsLoginInfo that the email login replies carry.
	 */
	public static class EswsLoginExtWithBasketResult extends EswsBase.EswsResult<EswsLoginExtWithBasketParam> {
		public static final ApiBase.ApiCreator<EswsLoginExtWithBasketResult> CREATOR = new ApiBase.ApiCreator<EswsLoginExtWithBasketResult>() {
			@Override
			public EswsLoginExtWithBasketResult createItem(ApiDataIO.ApiDataInput in) {
				return new EswsLoginExtWithBasketResult(in);
			}

			@Override
			public EswsLoginExtWithBasketResult[] newArray(int size) {
				return new EswsLoginExtWithBasketResult[size];
			}
		};

		/**
		 * Null for invalid results and for every result made by createErrorResult.
		 */
		private final EswsLoginExtInfo info;

		public EswsLoginExtWithBasketResult(EswsLoginExtWithBasketParam param, TaskErrors.ITaskError error, EswsLoginExtInfo info) {
			super(param, error);
			this.info = info;
		}

		/**
		 * Parses the payload only after the base constructor has marked the reply valid.
		 */
		public EswsLoginExtWithBasketResult(EswsLoginExtWithBasketParam param, JSONObject json) throws JSONException {
			super(param, json);

			if (isValidResult()) {
				info = new EswsLoginExtInfo(json);
			} else {
				info = null;
			}
		}


		public EswsLoginExtInfo getInfo() {
			return info;
		}


		// Parcelable
		public EswsLoginExtWithBasketResult(ApiDataIO.ApiDataInput in) {
			// Base state is restored first so isValidResult() can tell whether a payload follows.
			super(in);

			if (isValidResult()) {
				info = in.readObject(EswsLoginExtInfo.CREATOR);
			} else {
				info = null;
			}
		}

		/**
		 * Writes the payload after the base and only for valid results, matching the reading
		 * constructor.
		 */
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			super.save(out, flags);

			if (isValidResult()) {
				out.write(info, flags);
			}
		}
	}

	/**
	 * External login that also sends a basket: POST to fixed segment / "loginExt" with custType,
	 * externalID and basket as query parameters.
	 */
	public static class EswsLoginExtWithBasketParam extends EswsBase.EswsParam {
		public static final ApiBase.ApiCreator<EswsLoginExtWithBasketParam> CREATOR = new ApiBase.ApiCreator<EswsLoginExtWithBasketParam>() {
			@Override
			public EswsLoginExtWithBasketParam createItem(ApiDataIO.ApiDataInput in) {
				return new EswsLoginExtWithBasketParam(in);
			}

			@Override
			public EswsLoginExtWithBasketParam[] newArray(int size) {
				return new EswsLoginExtWithBasketParam[size];
			}
		};

		/**
		 * Sent as a decimal string under "custType".
		 */
		private final int custType;
		private final String externalID;
		private final String basketId;


		public EswsLoginExtWithBasketParam(int custType, String externalID, String basketId) {
			this.custType = custType;
			this.externalID = externalID;
			this.basketId = basketId;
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
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsLoginExtWithBasketParam that = (EswsLoginExtWithBasketParam) o;

			// The int is compared first, then the two strings null-safely.
			if (custType != that.custType) return false;
			if (externalID != null ? !externalID.equals(that.externalID) : that.externalID != null)
				return false;
			return basketId != null ? basketId.equals(that.basketId) : that.basketId == null;

		}

		@Override
		public int hashCode() {
			// For custType 3 with both strings null: 31 * 3 = 93, then 31 * 93 = 2883.
			int result = custType;
			result = 31 * result + (externalID != null ? externalID.hashCode() : 0);
			result = 31 * result + (basketId != null ? basketId.hashCode() : 0);
			return result;
		}

		/**
		 * The same path as EswsLoginExtParam; this call differs by using POST and by adding the
		 * basket.
		 */
		@Override
		protected void addPathSegments(EswsContext ctx, TaskInterfaces.ITask task, List<String> pathSegments) {
			pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
			pathSegments.add("loginExt");
		}

		@Override
		protected void addQueryParams(EswsContext ctx, TaskInterfaces.ITask task, Map<String, String> queryParams) {
			queryParams.put("custType", String.valueOf(custType));
			queryParams.put("externalID", externalID);
			// The field is basketId, but the query key is "basket".
			queryParams.put("basket", basketId);
		}

		@Override
		protected EswsLoginExtWithBasketResult createResult(EswsContext ctx, TaskInterfaces.ITask task, JSONObject json) throws JSONException {
			return new EswsLoginExtWithBasketResult(this, json);
		}

		@Override
		public EswsLoginExtWithBasketResult createErrorResult(EswsContext ctx, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
			return new EswsLoginExtWithBasketResult(this, error, null);
		}

		@Override
		public String getHttpMethod() {
			return "POST";
		}


		// Parcelable
		public EswsLoginExtWithBasketParam(ApiDataIO.ApiDataInput in) {
			// Reads the int first, then the two strings, exactly as save writes them.
			custType = in.readInt();
			externalID = in.readString();
			basketId = in.readString();
		}

		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(custType);
			out.write(externalID);
			out.write(basketId);
		}
	}

	// Extern login.
	public static class EswsLoginExtResult extends EswsBase.EswsResult<EswsLoginExtParam> {
		/**
		 * Builds external-login results from stored data through the reading constructor.
		 */
		public static final ApiBase.ApiCreator<EswsLoginExtResult> CREATOR = new ApiBase.ApiCreator<EswsLoginExtResult>() {
			@Override
			public EswsLoginExtResult createItem(ApiDataIO.ApiDataInput in) {
				return new EswsLoginExtResult(in);
			}

			@Override
			public EswsLoginExtResult[] newArray(int size) {
				return new EswsLoginExtResult[size];
			}
		};

		private final EswsLoginExtInfo info;

		/**
		 * Used for failures; createErrorResult passes a null info.
		 */
		public EswsLoginExtResult(EswsLoginExtParam param, TaskErrors.ITaskError error, EswsLoginExtInfo info) {
			super(param, error);
			this.info = info;
		}

		/**
		 * The payload is parsed from the same reply object after the base constructor has checked
		 * it.
		 */
		public EswsLoginExtResult(EswsLoginExtParam param, JSONObject json) throws JSONException {
			super(param, json);

			if (isValidResult()) {
				info = new EswsLoginExtInfo(json);
			} else {
				info = null;
			}
		}


		public EswsLoginExtInfo getInfo() {
			return info;
		}


		// Parcelable
		public EswsLoginExtResult(ApiDataIO.ApiDataInput in) {
			super(in);

			// Reads the payload only under the condition save used to write it.
			if (isValidResult()) {
				info = in.readObject(EswsLoginExtInfo.CREATOR);
			} else {
				info = null;
			}
		}

		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			super.save(out, flags);

			if (isValidResult()) {
				out.write(info, flags);
			}
		}
	}

	/**
	 * External login without a basket: GET on fixed segment / "loginExt" with custType and
	 * externalID as query parameters.
	 */
	public static class EswsLoginExtParam extends EswsBase.EswsParam {
		public static final ApiBase.ApiCreator<EswsLoginExtParam> CREATOR = new ApiBase.ApiCreator<EswsLoginExtParam>() {
			@Override
			public EswsLoginExtParam createItem(ApiDataIO.ApiDataInput in) {
				return new EswsLoginExtParam(in);
			}

			@Override
			public EswsLoginExtParam[] newArray(int size) {
				return new EswsLoginExtParam[size];
			}
		};

		private final int custType;
		private final String externalID;


		public EswsLoginExtParam(int custType, String externalID) {
			this.custType = custType;
			this.externalID = externalID;
		}

		public int getCustType() {
			return custType;
		}

		public String getExternalID() {
			return externalID;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsLoginExtParam that = (EswsLoginExtParam) o;

			if (custType != that.custType) return false;
			return externalID != null ? externalID.equals(that.externalID) : that.externalID == null;

		}

		@Override
		public int hashCode() {
			// For custType 2 and a null externalID the hash is 31 * 2 + 0 = 62.
			int result = custType;
			result = 31 * result + (externalID != null ? externalID.hashCode() : 0);
			return result;
		}

		/**
		 * Shares its path with EswsLoginExtWithBasketParam; the GET method keeps the two requests
		 * apart.
		 */
		@Override
		protected void addPathSegments(EswsContext ctx, TaskInterfaces.ITask task, List<String> pathSegments) {
			pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
			pathSegments.add("loginExt");
		}

		@Override
		protected void addQueryParams(EswsContext ctx, TaskInterfaces.ITask task, Map<String, String> queryParams) {
			queryParams.put("custType", String.valueOf(custType));
			queryParams.put("externalID", externalID);
		}

		@Override
		protected EswsLoginExtResult createResult(EswsContext ctx, TaskInterfaces.ITask task, JSONObject json) throws JSONException {
			return new EswsLoginExtResult(this, json);
		}

		@Override
		public EswsLoginExtResult createErrorResult(EswsContext ctx, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
			return new EswsLoginExtResult(this, error, null);
		}

		@Override
		public String getHttpMethod() {
			// GET here, while the basket variant of the same path uses POST.
			return "GET";
		}


		// Parcelable
		public EswsLoginExtParam(ApiDataIO.ApiDataInput in) {
			// Reads the int before the string, matching save.
			custType = in.readInt();
			externalID = in.readString();
		}

		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(custType);
			out.write(externalID);
		}
	}

	// Login with basket.
	public static class EswsLoginWithBasketResult extends EswsBase.EswsResult<EswsLoginWithBasketParam> {
		/**
		 * Builds login-with-basket results from stored data through the reading constructor.
		 */
		public static final ApiBase.ApiCreator<EswsLoginWithBasketResult> CREATOR = new ApiBase.ApiCreator<EswsLoginWithBasketResult>() {
			@Override
			public EswsLoginWithBasketResult createItem(ApiDataIO.ApiDataInput in) {
				return new EswsLoginWithBasketResult(in);
			}

			@Override
			public EswsLoginWithBasketResult[] newArray(int size) {
				return new EswsLoginWithBasketResult[size];
			}
		};

		/**
		 * Null unless the result is valid; carries the same EswsLoginInfo type as the plain login
		 * reply.
		 */
		private final EswsLoginInfo info;

		public EswsLoginWithBasketResult(EswsLoginWithBasketParam param, TaskErrors.ITaskError error, EswsLoginInfo info) {
			super(param, error);
			this.info = info;
		}

		/**
		 * EswsLoginInfo reads its fields from the top level of this same JSON object once the base
		 * has accepted it.
		 */
		public EswsLoginWithBasketResult(EswsLoginWithBasketParam param, JSONObject json) throws JSONException {
			super(param, json);

			if (isValidResult()) {
				info = new EswsLoginInfo(json);
			} else {
				info = null;
			}
		}


		public EswsLoginInfo getInfo() {
			return info;
		}


		// Parcelable
		public EswsLoginWithBasketResult(ApiDataIO.ApiDataInput in) {
			super(in);

			// Mirrors the conditional write in save, keeping the stream in step.
			if (isValidResult()) {
				info = in.readObject(EswsLoginInfo.CREATOR);
			} else {
				info = null;
			}
		}

		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			super.save(out, flags);

			if (isValidResult()) {
				out.write(info, flags);
			}
		}
	}

	/**
	 * Email login that also sends a basket: POST to fixed segment / "login" with mail, pwd and
	 * basket as query parameters; equals and hashCode are inherited here rather than defined from
	 * the fields.
	 */
	public static class EswsLoginWithBasketParam extends EswsBase.EswsParam {
		public static final ApiBase.ApiCreator<EswsLoginWithBasketParam> CREATOR = new ApiBase.ApiCreator<EswsLoginWithBasketParam>() {
			@Override
			public EswsLoginWithBasketParam createItem(ApiDataIO.ApiDataInput in) {
				return new EswsLoginWithBasketParam(in);
			}

			@Override
			public EswsLoginWithBasketParam[] newArray(int size) {
				return new EswsLoginWithBasketParam[size];
			}
		};

		private final String email;
		private final String password;
		private final String basketId;


		/**
		 * The arguments are stored as given; no checks on empty or null values happen here.
		 */
		public EswsLoginWithBasketParam(String email, String password, String basketId) {
			this.email = email;
			this.password = password;
			this.basketId = basketId;
		}


		/**
		 * The same path as EswsLoginParam; POST and the basket parameter separate this call from
		 * the plain GET login.
		 */
		@Override
		protected void addPathSegments(EswsContext ctx, TaskInterfaces.ITask task, List<String> pathSegments) {
			pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
			pathSegments.add("login");
		}

		@Override
		protected void addQueryParams(EswsContext ctx, TaskInterfaces.ITask task, Map<String, String> queryParams) {
			// The field names differ from the query keys: email goes under "mail", password under
			// "pwd", basketId under "basket".
			queryParams.put("mail", email);
			queryParams.put("pwd", password);
			queryParams.put("basket", basketId);
		}

		@Override
		protected EswsLoginWithBasketResult createResult(EswsContext ctx, TaskInterfaces.ITask task, JSONObject json) throws JSONException {
			return new EswsLoginWithBasketResult(this, json);
		}

		@Override
		public EswsLoginWithBasketResult createErrorResult(EswsContext ctx, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
			return new EswsLoginWithBasketResult(this, error, null);
		}

		@Override
		public String getHttpMethod() {
			return "POST";
		}


		// Parcelable
		public EswsLoginWithBasketParam(ApiDataIO.ApiDataInput in) {
			// Reads email, password, basketId in the order save writes them.
			email = in.readString();
			password = in.readString();
			basketId = in.readString();
		}

		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(email);
			out.write(password);
			out.write(basketId);
		}
	}

	/**
	 * The customer record returned by the login and customer-info calls, read from the top level
	 * of the reply JSON.
	 */
	public static class EswsLoginInfo extends ApiBase.ApiParcelable {
		public static final ApiBase.ApiCreator<EswsLoginInfo> CREATOR = new ApiBase.ApiCreator<EswsLoginInfo>() {
			@Override
			public EswsLoginInfo createItem(ApiDataIO.ApiDataInput in) {
				return new EswsLoginInfo(in);
			}

			@Override
			public EswsLoginInfo[] newArray(int size) {
				return new EswsLoginInfo[size];
			}
		};

		/**
		 * Read from JSON as a required boolean; absence makes parsing fail.
		 */
		private final boolean rememberedCard;
		private final String id;
		private final String lastLogin;
		private final String mail;
		private final String name;
		private final String phone;
		private final String surname;
		/**
		 * A required integer from the "type" key.
		 */
		private final int type;


		/**
		 * Only "id", "type" and "rememberedCard" are read with throwing getters; the other five
		 * strings are read with JsonUtils.optString, so they may be absent without failing
		 * construction.
		 */
		public EswsLoginInfo(JSONObject json) throws JSONException {
			id = json.getString("id");
			lastLogin = JsonUtils.optString(json, "lastLogin");
			mail = JsonUtils.optString(json, "mail");
			name = JsonUtils.optString(json, "name");
			phone = JsonUtils.optString(json, "phone");
			surname = JsonUtils.optString(json, "surname");
			// org.json's getInt throws JSONException when "type" is missing or cannot be read as a
			// number.
			type = json.getInt("type");
			// org.json's getBoolean accepts a JSON boolean or the strings "true"/"false" and
			// throws for anything else.
			rememberedCard = json.getBoolean("rememberedCard");
		}

		public String getId() {
			return id;
		}

		public String getLastLogin() {
			return lastLogin;
		}

		public String getMail() {
			return mail;
		}

		public String getName() {
			return name;
		}

		public String getPhone() {
			return phone;
		}

		public String getSurname() {
			return surname;
		}

		public int getType() {
			return type;
		}

		public boolean isRememberedCard() {
			return rememberedCard;
		}


		// Parcelable
		public EswsLoginInfo(ApiDataIO.ApiDataInput in) {
			// The stored order is id, the five optional strings, type, then rememberedCard, which
			// follows save and not the field declarations; both sides must keep that order.
			id = in.readString();
			lastLogin = in.readString();
			mail = in.readString();
			name = in.readString();
			phone = in.readString();
			surname = in.readString();
			type = in.readInt();
			rememberedCard = in.readBoolean();
		}

		/**
		 * Writes in the same order the reading constructor reads, with rememberedCard last.
		 */
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(id);
			out.write(lastLogin);
			out.write(mail);
			out.write(name);
			out.write(phone);
			out.write(surname);
			out.write(type);
			out.write(rememberedCard);
		}
	}

	/**
	 * The reply to the plain email login, carrying an EswsLoginInfo when valid.
	 */
	public static class EswsLoginResult extends EswsBase.EswsResult<EswsLoginParam> {
		public static final ApiBase.ApiCreator<EswsLoginResult> CREATOR = new ApiBase.ApiCreator<EswsLoginResult>() {
			@Override
			public EswsLoginResult createItem(ApiDataIO.ApiDataInput in) {
				return new EswsLoginResult(in);
			}

			@Override
			public EswsLoginResult[] newArray(int size) {
				return new EswsLoginResult[size];
			}
		};

		/**
		 * Null for invalid results and for results made by createErrorResult.
		 */
		private final EswsLoginInfo info;

		public EswsLoginResult(EswsLoginParam param, TaskErrors.ITaskError error, EswsLoginInfo info) {
			super(param, error);
			this.info = info;
		}

		/**
		 * Any missing required login field raises JSONException from here after the base has
		 * judged the reply valid.
		 */
		public EswsLoginResult(EswsLoginParam param, JSONObject json) throws JSONException {
			super(param, json);

			if (isValidResult()) {
				info = new EswsLoginInfo(json);
			} else {
				info = null;
			}
		}


		public EswsLoginInfo getInfo() {
			return info;
		}


		// Parcelable
		public EswsLoginResult(ApiDataIO.ApiDataInput in) {
			super(in);

			// The payload is present in the stream only for valid results, as save writes it.
			if (isValidResult()) {
				info = in.readObject(EswsLoginInfo.CREATOR);
			} else {
				info = null;
			}
		}

		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			super.save(out, flags);

			if (isValidResult()) {
				out.write(info, flags);
			}
		}
	}

	/**
	 * Email login: GET on fixed segment / "login" with the credentials as the "mail" and "pwd"
	 * query parameters.
	 */
	public static class EswsLoginParam extends EswsBase.EswsParam {
		public static final ApiBase.ApiCreator<EswsLoginParam> CREATOR = new ApiBase.ApiCreator<EswsLoginParam>() {
			@Override
			public EswsLoginParam createItem(ApiDataIO.ApiDataInput in) {
				return new EswsLoginParam(in);
			}

			@Override
			public EswsLoginParam[] newArray(int size) {
				return new EswsLoginParam[size];
			}
		};

		private final String email;
		private final String password;


		public EswsLoginParam(String email, String password) {
			this.email = email;
			this.password = password;
		}

		public String getEmail() {
			return email;
		}

		public String getPassword() {
			return password;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsLoginParam that = (EswsLoginParam) o;

			// Two params are equal when both email and password match, each compared null-safely.
			if (email != null ? !email.equals(that.email) : that.email != null) return false;
			return password != null ? password.equals(that.password) : that.password == null;

		}

		@Override
		public int hashCode() {
			// For example an email with hash h and a null password gives 31 * h.
			int result = email != null ? email.hashCode() : 0;
			result = 31 * result + (password != null ? password.hashCode() : 0);
			return result;
		}

		/**
		 * Shares the "login" path with EswsLoginWithBasketParam, which uses POST and adds a
		 * basket.
		 */
		@Override
		protected void addPathSegments(EswsContext ctx, TaskInterfaces.ITask task, List<String> pathSegments) {
			pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
			pathSegments.add("login");
		}

		@Override
		protected void addQueryParams(EswsContext ctx, TaskInterfaces.ITask task, Map<String, String> queryParams) {
			queryParams.put("mail", email);
			queryParams.put("pwd", password);
		}

		@Override
		protected EswsLoginResult createResult(EswsContext ctx, TaskInterfaces.ITask task, JSONObject json) throws JSONException {
			return new EswsLoginResult(this, json);
		}

		@Override
		public EswsLoginResult createErrorResult(EswsContext ctx, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
			return new EswsLoginResult(this, error, null);
		}

		@Override
		public String getHttpMethod() {
			// GET here, while the basket variant on the same path uses POST.
			return "GET";
		}


		// Parcelable
		public EswsLoginParam(ApiDataIO.ApiDataInput in) {
			// Reads email then password, matching save.
			email = in.readString();
			password = in.readString();
		}

		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(email);
			out.write(password);
		}
	}

	// Register customer.
	public static class EswsRegisterCustomerInfo extends ApiBase.ApiParcelable {
		/**
		 * Builds the registration payload from stored data through the reading constructor.
		 */
		public static final ApiBase.ApiCreator<EswsRegisterCustomerInfo> CREATOR = new ApiBase.ApiCreator<EswsRegisterCustomerInfo>() {
			@Override
			public EswsRegisterCustomerInfo createItem(ApiDataIO.ApiDataInput in) {
				return new EswsRegisterCustomerInfo(in);
			}

			@Override
			public EswsRegisterCustomerInfo[] newArray(int size) {
				return new EswsRegisterCustomerInfo[size];
			}
		};

		/**
		 * The reply's "data" string, kept as received.
		 */
		private final String data;

		/**
		 * A missing "data" key throws JSONException and fails the enclosing result.
		 */
		public EswsRegisterCustomerInfo(JSONObject json) throws JSONException {
			data = json.getString("data");
		}

		/**
		 * Takes data from the first argument only; the second is not read.
		 */
		public EswsRegisterCustomerInfo(EswsRegisterCustomerInfo newCrwsGetCustomerInfo, EswsRegisterCustomerInfo oldCrwsGetCustomerInfo) {
			data = newCrwsGetCustomerInfo.data;
		}

		public String getData() {
			return data;
		}


		// Parcelable
		public EswsRegisterCustomerInfo(ApiDataIO.ApiDataInput in) {
			data = in.readString();
		}

		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(data);
		}
	}

	/**
	 * The registration reply, whose payload is a single "data" string when valid.
	 */
	public static class EswsRegisterCustomerResult extends EswsBase.EswsResult<EswsRegisterCustomerParam> {
		public static final ApiBase.ApiCreator<EswsRegisterCustomerResult> CREATOR = new ApiBase.ApiCreator<EswsRegisterCustomerResult>() {
			@Override
			public EswsRegisterCustomerResult createItem(ApiDataIO.ApiDataInput in) {
				return new EswsRegisterCustomerResult(in);
			}

			@Override
			public EswsRegisterCustomerResult[] newArray(int size) {
				return new EswsRegisterCustomerResult[size];
			}
		};

		/**
		 * Null for invalid results and for results made by createErrorResult.
		 */
		private final EswsRegisterCustomerInfo info;

		public EswsRegisterCustomerResult(EswsRegisterCustomerParam param, TaskErrors.ITaskError error, EswsRegisterCustomerInfo info) {
			super(param, error);
			this.info = info;
		}

		/**
		 * The payload is parsed only after the base constructor has accepted the reply.
		 */
		public EswsRegisterCustomerResult(EswsRegisterCustomerParam param, JSONObject json) throws JSONException {
			super(param, json);

			if (isValidResult()) {
				info = new EswsRegisterCustomerInfo(json);
			} else {
				info = null;
			}
		}


		public EswsRegisterCustomerInfo getInfo() {
			return info;
		}


		// Parcelable
		public EswsRegisterCustomerResult(ApiDataIO.ApiDataInput in) {
			super(in);

			// Read only when save would have written it.
			if (isValidResult()) {
				info = in.readObject(EswsRegisterCustomerInfo.CREATOR);
			} else {
				info = null;
			}
		}

		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			super.save(out, flags);

			if (isValidResult()) {
				out.write(info, flags);
			}
		}
	}

	/**
	 * Registers a customer with POST to fixed segment / "customer"; the id field takes part in
	 * equality and the stored form but is not put into the path or query.
	 */
	public static class EswsRegisterCustomerParam extends EswsBase.EswsParam {
		public static final ApiBase.ApiCreator<EswsRegisterCustomerParam> CREATOR = new ApiBase.ApiCreator<EswsRegisterCustomerParam>() {
			@Override
			public EswsRegisterCustomerParam createItem(ApiDataIO.ApiDataInput in) {
				return new EswsRegisterCustomerParam(in);
			}

			@Override
			public EswsRegisterCustomerParam[] newArray(int size) {
				return new EswsRegisterCustomerParam[size];
			}
		};

		/**
		 * Compared in equals, hashed and stored, but not sent with the request.
		 */
		private final String id;
		private final String email;
		private final String password;
		private final String name;
		private final String surname;


		public EswsRegisterCustomerParam(String id, String email, String password, String name, String surname) {
			this.id = id;
			this.email = email;
			this.password = password;
			this.name = name;
			this.surname = surname;
		}

		public String getId() {
			return id;
		}

		public String getEmail() {
			return email;
		}

		public String getPassword() {
			return password;
		}

		public String getName() {
			return name;
		}

		public String getSurname() {
			return surname;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsRegisterCustomerParam that = (EswsRegisterCustomerParam) o;

			// All five strings must match, each compared null-safely.
			if (id != null ? !id.equals(that.id) : that.id != null) return false;
			if (email != null ? !email.equals(that.email) : that.email != null) return false;
			if (password != null ? !password.equals(that.password) : that.password != null)
				return false;
			if (name != null ? !name.equals(that.name) : that.name != null) return false;
			return surname != null ? surname.equals(that.surname) : that.surname == null;

		}

		@Override
		public int hashCode() {
			// Folds the five string hashes with the multiplier 31, starting from id; null strings
			// contribute 0.
			int result = id != null ? id.hashCode() : 0;
			result = 31 * result + (email != null ? email.hashCode() : 0);
			result = 31 * result + (password != null ? password.hashCode() : 0);
			result = 31 * result + (name != null ? name.hashCode() : 0);
			result = 31 * result + (surname != null ? surname.hashCode() : 0);
			return result;
		}


		/**
		 * The path stops at "customer" with no customer segment, unlike the calls that act on an
		 * existing customer.
		 */
		@Override
		protected void addPathSegments(EswsContext ctx, TaskInterfaces.ITask task, List<String> pathSegments) {
			pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
			pathSegments.add("customer");
		}

		@Override
		protected void addQueryParams(EswsContext ctx, TaskInterfaces.ITask task, Map<String, String> queryParams) {
			// The query keys are "mail", "pwd", "name" and "surname"; the id is not among them.
			queryParams.put("mail", email);
			queryParams.put("pwd", password);
			queryParams.put("name", name);
			queryParams.put("surname", surname);
		}

		@Override
		protected EswsRegisterCustomerResult createResult(EswsContext ctx, TaskInterfaces.ITask task, JSONObject json) throws JSONException {
			return new EswsRegisterCustomerResult(this, json);
		}

		@Override
		public EswsRegisterCustomerResult createErrorResult(EswsContext ctx, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
			return new EswsRegisterCustomerResult(this, error, null);
		}

		@Override
		public String getHttpMethod() {
			return "POST";
		}


		// Parcelable
		public EswsRegisterCustomerParam(ApiDataIO.ApiDataInput in) {
			// Reads the five strings in the order save writes them, id first.
			id = in.readString();
			email = in.readString();
			password = in.readString();
			name = in.readString();
			surname = in.readString();
		}

		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(id);
			out.write(email);
			out.write(password);
			out.write(name);
			out.write(surname);
		}
	}

	// Resetpwd.
	public static class EswsResetPwdResult extends EswsBase.EswsResult<EswsResetPwdParam> {
		/**
		 * Builds password-reset results from stored data through the reading constructor.
		 */
		public static final ApiBase.ApiCreator<EswsResetPwdResult> CREATOR = new ApiBase.ApiCreator<EswsResetPwdResult>() {
			@Override
			public EswsResetPwdResult createItem(ApiDataIO.ApiDataInput in) {
				return new EswsResetPwdResult(in);
			}

			@Override
			public EswsResetPwdResult[] newArray(int size) {
				return new EswsResetPwdResult[size];
			}
		};

		/**
		 * Carries only base state; the reset reply has no payload parsed here.
		 */
		public EswsResetPwdResult(EswsResetPwdParam param, TaskErrors.ITaskError error) {
			super(param, error);
		}

		public EswsResetPwdResult(EswsResetPwdParam param, JSONObject json) {
			super(param, json);
		}


		// Parcelable
		public EswsResetPwdResult(ApiDataIO.ApiDataInput in) {
			super(in);
		}
	}

	/**
	 * Asks for a password reset with POST to fixed segment / "customer" / "resetpwd", sending only
	 * the email.
	 */
	public static class EswsResetPwdParam extends EswsBase.EswsParam {
		public static final ApiBase.ApiCreator<EswsResetPwdParam> CREATOR = new ApiBase.ApiCreator<EswsResetPwdParam>() {
			@Override
			public EswsResetPwdParam createItem(ApiDataIO.ApiDataInput in) {
				return new EswsResetPwdParam(in);
			}

			@Override
			public EswsResetPwdParam[] newArray(int size) {
				return new EswsResetPwdParam[size];
			}
		};

		private final String email;


		public EswsResetPwdParam(String email) {
			this.email = email;
		}

		public String getEmail() {
			return email;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsResetPwdParam that = (EswsResetPwdParam) o;

			return email != null ? email.equals(that.email) : that.email == null;

		}

		@Override
		public int hashCode() {
			// A null email hashes to 0, matching the null-safe comparison in equals.
			return email != null ? email.hashCode() : 0;
		}


		/**
		 * "resetpwd" sits where other customer calls put the customer id, so a customer id of that
		 * same text would build this path.
		 */
		@Override
		protected void addPathSegments(EswsContext ctx, TaskInterfaces.ITask task, List<String> pathSegments) {
			pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
			pathSegments.add("customer");
			pathSegments.add("resetpwd");
		}

		@Override
		protected void addQueryParams(EswsContext ctx, TaskInterfaces.ITask task, Map<String, String> queryParams) {
			// The email is sent under the key "mail".
			queryParams.put("mail", email);
		}

		@Override
		protected EswsResetPwdResult createResult(EswsContext ctx, TaskInterfaces.ITask task, JSONObject json) {
			return new EswsResetPwdResult(this, json);
		}

		@Override
		public EswsResetPwdResult createErrorResult(EswsContext ctx, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
			return new EswsResetPwdResult(this, error);
		}

		@Override
		public String getHttpMethod() {
			return "POST";
		}


		// Parcelable
		public EswsResetPwdParam(ApiDataIO.ApiDataInput in) {
			email = in.readString();
		}

		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(email);
		}
	}

	// Save customer preferences.
	public static class EswsSaveCustomerPrefsResult extends EswsBase.EswsResult<EswsSaveCustomerPrefsParam> {
		/**
		 * Builds save-preferences results from stored data through the reading constructor.
		 */
		public static final ApiBase.ApiCreator<EswsSaveCustomerPrefsResult> CREATOR = new ApiBase.ApiCreator<EswsSaveCustomerPrefsResult>() {
			@Override
			public EswsSaveCustomerPrefsResult createItem(ApiDataIO.ApiDataInput in) {
				return new EswsSaveCustomerPrefsResult(in);
			}

			@Override
			public EswsSaveCustomerPrefsResult[] newArray(int size) {
				return new EswsSaveCustomerPrefsResult[size];
			}
		};


		/**
		 * Carries only base state; the reply has no payload parsed here.
		 */
		public EswsSaveCustomerPrefsResult(EswsSaveCustomerPrefsParam param, TaskErrors.ITaskError error) {
			super(param, error);
		}

		public EswsSaveCustomerPrefsResult(EswsSaveCustomerPrefsParam param, JSONObject json) {
			super(param, json);
		}


		// Parcelable
		public EswsSaveCustomerPrefsResult(ApiDataIO.ApiDataInput in) {
			super(in);
		}
	}

	/**
	 * Saves a set of preferences with POST to fixed segment / "customer" / customer /
	 * "preference"; requestBody is held, compared and stored, and no query parameters are added.
	 */
	public static class EswsSaveCustomerPrefsParam extends EswsBase.EswsParam {
		public static final ApiBase.ApiCreator<EswsSaveCustomerPrefsParam> CREATOR = new ApiBase.ApiCreator<EswsSaveCustomerPrefsParam>() {
			@Override
			public EswsSaveCustomerPrefsParam createItem(ApiDataIO.ApiDataInput in) {
				return new EswsSaveCustomerPrefsParam(in);
			}

			@Override
			public EswsSaveCustomerPrefsParam[] newArray(int size) {
				return new EswsSaveCustomerPrefsParam[size];
			}
		};

		private final String customer;
		/**
		 * Compared through its own equals and hashCode, and written through writeWithNames when
		 * stored.
		 */
		private final n<String, String> requestBody;


		public EswsSaveCustomerPrefsParam(String customer, n<String, String> requestBody) {
			this.customer = customer;
			this.requestBody = requestBody;
		}

		public String getCustomer() {
			return customer;
		}

		public n<String, String> getRequestBody() {
			return requestBody;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsSaveCustomerPrefsParam that = (EswsSaveCustomerPrefsParam) o;

			if (customer != null ? !customer.equals(that.customer) : that.customer != null)
				return false;
			// Delegates to requestBody's equals, so equality depends on how that type compares its
			// contents.
			return requestBody != null ? requestBody.equals(that.requestBody) : that.requestBody == null;

		}

		@Override
		public int hashCode() {
			// Combines the customer hash with the requestBody hash using 31; either being null
			// contributes 0.
			int result = customer != null ? customer.hashCode() : 0;
			result = 31 * result + (requestBody != null ? requestBody.hashCode() : 0);
			return result;
		}

		/**
		 * The same path as the GET and DELETE of all preferences; the method is what differs.
		 */
		@Override
		protected void addPathSegments(EswsContext ctx, TaskInterfaces.ITask task, List<String> pathSegments) {
			pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
			pathSegments.add("customer");
			pathSegments.add(customer);
			pathSegments.add("preference");
		}

		/**
		 * Empty: nothing from requestBody is added as a query parameter here.
		 */
		@Override
		protected void addQueryParams(EswsContext ctx, TaskInterfaces.ITask task, Map<String, String> queryParams) {
		}

		@Override
		protected EswsSaveCustomerPrefsResult createResult(EswsContext ctx, TaskInterfaces.ITask task, JSONObject json) {
			return new EswsSaveCustomerPrefsResult(this, json);
		}

		@Override
		public EswsSaveCustomerPrefsResult createErrorResult(EswsContext ctx, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
			return new EswsSaveCustomerPrefsResult(this, error);
		}

		@Override
		public String getHttpMethod() {
			return "POST";
		}


		// Parcelable
		public EswsSaveCustomerPrefsParam(ApiDataIO.ApiDataInput in) {
			// Reads customer first, then requestBody through readParcelableWithName, which must
			// stay paired with writeWithNames in save.
			customer = in.readString();
			// noinspection unchecked
			requestBody = (n<String, String>) in.readParcelableWithName();
		}

		@Override
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(customer);
			// The raw Collection cast only lets requestBody be passed to writeWithNames; the
			// reading constructor casts it back unchecked.
			out.writeWithNames((Collection) requestBody, flags);
		}
	}

	// Save preference.
	public static class EswsSaveCustomerPrefResult extends EswsBase.EswsResult<EswsSaveCustomerPrefParam> {
		/**
		 * Builds single-preference save results from stored data through the reading constructor.
		 */
		public static final ApiBase.ApiCreator<EswsSaveCustomerPrefResult> CREATOR = new ApiBase.ApiCreator<EswsSaveCustomerPrefResult>() {
			@Override
			public EswsSaveCustomerPrefResult createItem(ApiDataIO.ApiDataInput in) {
				return new EswsSaveCustomerPrefResult(in);
			}

			@Override
			public EswsSaveCustomerPrefResult[] newArray(int size) {
				return new EswsSaveCustomerPrefResult[size];
			}
		};


		/**
		 * Carries only base state; the reply has no payload parsed here.
		 */
		public EswsSaveCustomerPrefResult(EswsSaveCustomerPrefParam param, TaskErrors.ITaskError error) {
			super(param, error);
		}

		public EswsSaveCustomerPrefResult(EswsSaveCustomerPrefParam param, JSONObject json) {
			super(param, json);
		}


		// Parcelable
		public EswsSaveCustomerPrefResult(ApiDataIO.ApiDataInput in) {
			super(in);
		}
	}

	/**
	 * Saves one preference with POST to fixed segment / "customer" / customer / "preference" /
	 * key, sending the value as a query parameter.
	 */
	public static class EswsSaveCustomerPrefParam extends EswsBase.EswsParam {
		public static final ApiBase.ApiCreator<EswsSaveCustomerPrefParam> CREATOR = new ApiBase.ApiCreator<EswsSaveCustomerPrefParam>() {
			@Override
			public EswsSaveCustomerPrefParam createItem(ApiDataIO.ApiDataInput in) {
				return new EswsSaveCustomerPrefParam(in);
			}

			@Override
			public EswsSaveCustomerPrefParam[] newArray(int size) {
				return new EswsSaveCustomerPrefParam[size];
			}
		};

		private final String customer;
		private final String key;
		private final String value;


		public EswsSaveCustomerPrefParam(String customer, String key, String value) {
			this.customer = customer;
			this.key = key;
			this.value = value;
		}

		public String getCustomer() {
			return customer;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsSaveCustomerPrefParam that = (EswsSaveCustomerPrefParam) o;

			if (customer != null ? !customer.equals(that.customer) : that.customer != null)
				return false;
			// The key is compared between customer and value; all three must match.
			if (key != null ? !key.equals(that.key) : that.key != null) return false;
			return value != null ? value.equals(that.value) : that.value == null;

		}

		@Override
		public int hashCode() {
			// For example, all three strings null gives 0, since every step adds 0 to 31 times 0.
			int result = customer != null ? customer.hashCode() : 0;
			result = 31 * result + (key != null ? key.hashCode() : 0);
			result = 31 * result + (value != null ? value.hashCode() : 0);
			return result;
		}

		/**
		 * For customer "c1" and key "k" the segments are fixed id, "customer", "c1", "preference",
		 * "k".
		 */
		@Override
		protected void addPathSegments(EswsContext ctx, TaskInterfaces.ITask task, List<String> pathSegments) {
			pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
			pathSegments.add("customer");
			pathSegments.add(customer);
			pathSegments.add("preference");
			pathSegments.add(key);
		}

		@Override
		protected void addQueryParams(EswsContext ctx, TaskInterfaces.ITask task, Map<String, String> queryParams) {
			// The value travels as the "value" query parameter, while the key is part of the path.
			queryParams.put("value", value);
		}

		@Override
		protected EswsSaveCustomerPrefResult createResult(EswsContext ctx, TaskInterfaces.ITask task, JSONObject json) {
			return new EswsSaveCustomerPrefResult(this, json);
		}

		@Override
		public EswsSaveCustomerPrefResult createErrorResult(EswsContext ctx, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
			return new EswsSaveCustomerPrefResult(this, error);
		}

		@Override
		public String getHttpMethod() {
			return "POST";
		}


		// Parcelable
		public EswsSaveCustomerPrefParam(ApiDataIO.ApiDataInput in) {
			// Reads customer, key, value in the order save writes them.
			customer = in.readString();
			key = in.readString();
			value = in.readString();
		}

		@Override
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(customer);
			out.write(key);
			out.write(value);
		}
	}

	// Get customer preferences.
	public static class EswsPreferenceInfo extends ApiBase.ApiParcelable {
		/**
		 * Builds preference entries from stored data through the reading constructor.
		 */
		public static final ApiBase.ApiCreator<EswsPreferenceInfo> CREATOR = new ApiBase.ApiCreator<EswsPreferenceInfo>() {
			@Override
			public EswsPreferenceInfo createItem(ApiDataIO.ApiDataInput in) {
				return new EswsPreferenceInfo(in);
			}

			@Override
			public EswsPreferenceInfo[] newArray(int size) {
				return new EswsPreferenceInfo[size];
			}
		};

		/**
		 * Both key and value are required in the JSON.
		 */
		private final String key;
		private final String value;


		/**
		 * getString throws JSONException when either key is absent, failing the whole preference
		 * list.
		 */
		public EswsPreferenceInfo(JSONObject json) throws JSONException {
			key = json.getString("key");
			value = json.getString("value");
		}

		/**
		 * Copies both fields from the first argument; the second is not read.
		 */
		public EswsPreferenceInfo(EswsPreferenceInfo newCrwsPreferenceInfo, EswsPreferenceInfo oldCrwsPreferenceInfo) {
			key = newCrwsPreferenceInfo.key;
			value = newCrwsPreferenceInfo.value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}


		// Parcelable
		public EswsPreferenceInfo(ApiDataIO.ApiDataInput in) {
			// Reads key then value, matching save.
			key = in.readString();
			value = in.readString();
		}

		@Override
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(key);
			out.write(value);
		}
	}

	/**
	 * The list of preferences read from the reply's "d" array.
	 */
	public static class EswsGetCustomerPrefsInfo extends ApiBase.ApiParcelable {
		public static final ApiBase.ApiCreator<EswsGetCustomerPrefsInfo> CREATOR = new ApiBase.ApiCreator<EswsGetCustomerPrefsInfo>() {
			@Override
			public EswsGetCustomerPrefsInfo createItem(ApiDataIO.ApiDataInput in) {
				return new EswsGetCustomerPrefsInfo(in);
			}

			@Override
			public EswsGetCustomerPrefsInfo[] newArray(int size) {
				return new EswsGetCustomerPrefsInfo[size];
			}
		};

		/**
		 * An immutable list, so the result can be handed out without copying.
		 */
		private final ImmutableList<EswsPreferenceInfo> preferences;


		/**
		 * Builds the list in array order; an element that is not a JSON object, or lacks "key" or
		 * "value", raises JSONException and no list is produced.
		 */
		public EswsGetCustomerPrefsInfo(JSONObject json) throws JSONException {
			ImmutableList.Builder<EswsPreferenceInfo> preferencesB = new ImmutableList.Builder<>();
			JSONArray preferencesJson = JsonUtils.getJsonArray(json, "d");
			for (int i = 0; i < preferencesJson.length(); ++i) {
				preferencesB.add(new EswsPreferenceInfo(preferencesJson.getJSONObject(i)));
			}
			preferences = preferencesB.build();
		}

		/**
		 * Reuses the first argument's list; the second is not read.
		 */
		public EswsGetCustomerPrefsInfo(EswsGetCustomerPrefsInfo newCrwsGetCustomerPrefsInfo, EswsGetCustomerPrefsInfo oldCrwsGetCustomerPrefsInfo) {
			preferences = newCrwsGetCustomerPrefsInfo.preferences;
		}


		// Parcelable
		public EswsGetCustomerPrefsInfo(ApiDataIO.ApiDataInput in) {
			// Rebuilds each element through EswsPreferenceInfo.CREATOR, which must match how save
			// writes the list.
			preferences = in.readImmutableList(EswsPreferenceInfo.CREATOR);
		}

		@Override
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			// Writes the whole list in one call; the reading constructor reads it back with the
			// element creator.
			out.write(preferences, flags);
		}
	}

	/**
	 * The reply to the get-all-preferences call, holding the parsed list when valid.
	 */
	public static class EswsGetCustomerPrefsResult extends EswsBase.EswsResult<EswsGetCustomerPrefsParam> {
		public static final ApiBase.ApiCreator<EswsGetCustomerPrefsResult> CREATOR = new ApiBase.ApiCreator<EswsGetCustomerPrefsResult>() {
			@Override
			public EswsGetCustomerPrefsResult createItem(ApiDataIO.ApiDataInput in) {
				return new EswsGetCustomerPrefsResult(in);
			}

			@Override
			public EswsGetCustomerPrefsResult[] newArray(int size) {
				return new EswsGetCustomerPrefsResult[size];
			}
		};

		/**
		 * Null for invalid results and for results made by createErrorResult.
		 */
		private final EswsGetCustomerPrefsInfo info;

		public EswsGetCustomerPrefsResult(EswsGetCustomerPrefsParam param, TaskErrors.ITaskError error, EswsGetCustomerPrefsInfo info) {
			super(param, error);
			this.info = info;
		}

		/**
		 * The list is parsed from the same reply object after the base constructor accepts it.
		 */
		public EswsGetCustomerPrefsResult(EswsGetCustomerPrefsParam param, JSONObject json) throws JSONException {
			super(param, json);

			if (isValidResult()) {
				info = new EswsGetCustomerPrefsInfo(json);
			} else {
				info = null;
			}
		}


		public EswsGetCustomerPrefsInfo getInfo() {
			return info;
		}


		// Parcelable
		public EswsGetCustomerPrefsResult(ApiDataIO.ApiDataInput in) {
			super(in);

			// The list is present in the stream only when the result is valid, as save writes it.
			if (isValidResult()) {
				info = in.readObject(EswsGetCustomerPrefsInfo.CREATOR);
			} else {
				info = null;
			}
		}

		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			super.save(out, flags);

			if (isValidResult()) {
				out.write(info, flags);
			}
		}
	}

	/**
	 * Reads all preferences of a customer with GET on fixed segment / "customer" / customer /
	 * "preference".
	 */
	public static class EswsGetCustomerPrefsParam extends EswsBase.EswsParam {
		public static final ApiBase.ApiCreator<EswsGetCustomerPrefsParam> CREATOR = new ApiBase.ApiCreator<EswsGetCustomerPrefsParam>() {
			@Override
			public EswsGetCustomerPrefsParam createItem(ApiDataIO.ApiDataInput in) {
				return new EswsGetCustomerPrefsParam(in);
			}

			@Override
			public EswsGetCustomerPrefsParam[] newArray(int size) {
				return new EswsGetCustomerPrefsParam[size];
			}
		};

		private final String customer;


		public EswsGetCustomerPrefsParam(String customer) {
			this.customer = customer;
		}

		public String getCustomer() {
			return customer;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsGetCustomerPrefsParam that = (EswsGetCustomerPrefsParam) o;

			return customer != null ? customer.equals(that.customer) : that.customer == null;

		}

		@Override
		public int hashCode() {
			return customer != null ? customer.hashCode() : 0;
		}

		/**
		 * The same path that the save-all and delete calls use; GET makes this a read.
		 */
		@Override
		protected void addPathSegments(EswsContext ctx, TaskInterfaces.ITask task, List<String> pathSegments) {
			pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
			pathSegments.add("customer");
			pathSegments.add(customer);
			pathSegments.add("preference");
		}

		/**
		 * Empty: the customer in the path is all the request needs.
		 */
		@Override
		protected void addQueryParams(EswsContext ctx, TaskInterfaces.ITask task, Map<String, String> queryParams) {
		}

		@Override
		protected EswsGetCustomerPrefsResult createResult(EswsContext ctx, TaskInterfaces.ITask task, JSONObject json) throws JSONException {
			return new EswsGetCustomerPrefsResult(this, json);
		}

		@Override
		public EswsGetCustomerPrefsResult createErrorResult(EswsContext ctx, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
			return new EswsGetCustomerPrefsResult(this, error, null);
		}

		@Override
		public String getHttpMethod() {
			return "GET";
		}


		// Parcelable
		public EswsGetCustomerPrefsParam(ApiDataIO.ApiDataInput in) {
			// Mirrors save, which writes only the customer.
			customer = in.readString();
		}

		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(customer);
		}
	}

	// Get customer preference.
	public static class EswsGetCustomerPrefInfo extends ApiBase.ApiParcelable {
		/**
		 * Builds single-preference payloads from stored data through the reading constructor.
		 */
		public static final ApiBase.ApiCreator<EswsGetCustomerPrefInfo> CREATOR = new ApiBase.ApiCreator<EswsGetCustomerPrefInfo>() {
			@Override
			public EswsGetCustomerPrefInfo createItem(ApiDataIO.ApiDataInput in) {
				return new EswsGetCustomerPrefInfo(in);
			}

			@Override
			public EswsGetCustomerPrefInfo[] newArray(int size) {
				return new EswsGetCustomerPrefInfo[size];
			}
		};

		/**
		 * The reply's "data" string for one preference, kept as received.
		 */
		private final String data;

		/**
		 * A reply without "data" throws JSONException and fails the enclosing result.
		 */
		public EswsGetCustomerPrefInfo(JSONObject json) throws JSONException {
			data = json.getString("data");
		}

		/**
		 * Takes data from the first argument only; the second is not read.
		 */
		public EswsGetCustomerPrefInfo(EswsGetCustomerPrefInfo newCrwsGetCustomerPrefInfo, EswsGetCustomerPrefInfo oldCrwsGetCustomerPrefInfo) {
			data = newCrwsGetCustomerPrefInfo.data;
		}

		public String getData() {
			return data;
		}


		// Parcelable
		public EswsGetCustomerPrefInfo(ApiDataIO.ApiDataInput in) {
			data = in.readString();
		}

		@Override
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(data);
		}
	}

	/**
	 * The reply to the single-preference read, holding its "data" string when valid.
	 */
	public static class EswsGetCustomerPrefResult extends EswsBase.EswsResult<EswsGetCustomerPrefParam> {
		public static final ApiBase.ApiCreator<EswsGetCustomerPrefResult> CREATOR = new ApiBase.ApiCreator<EswsGetCustomerPrefResult>() {
			@Override
			public EswsGetCustomerPrefResult createItem(ApiDataIO.ApiDataInput in) {
				return new EswsGetCustomerPrefResult(in);
			}

			@Override
			public EswsGetCustomerPrefResult[] newArray(int size) {
				return new EswsGetCustomerPrefResult[size];
			}
		};

		/**
		 * Null for invalid results and for results made by createErrorResult.
		 */
		private final EswsGetCustomerPrefInfo info;

		public EswsGetCustomerPrefResult(EswsGetCustomerPrefParam param, TaskErrors.ITaskError error, EswsGetCustomerPrefInfo info) {
			super(param, error);
			this.info = info;
		}

		/**
		 * Parses the payload after the base constructor has accepted the reply.
		 */
		public EswsGetCustomerPrefResult(EswsGetCustomerPrefParam param, JSONObject json) throws JSONException {
			super(param, json);

			if (isValidResult()) {
				info = new EswsGetCustomerPrefInfo(json);
			} else {
				info = null;
			}
		}


		public EswsGetCustomerPrefInfo getInfo() {
			return info;
		}


		// Parcelable
		public EswsGetCustomerPrefResult(ApiDataIO.ApiDataInput in) {
			super(in);

			// Mirrors the conditional write in save.
			if (isValidResult()) {
				info = in.readObject(EswsGetCustomerPrefInfo.CREATOR);
			} else {
				info = null;
			}
		}

		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			super.save(out, flags);

			if (isValidResult()) {
				out.write(info, flags);
			}
		}
	}

	/**
	 * Reads one preference with GET on fixed segment / "customer" / customer / "preference" / key.
	 */
	public static class EswsGetCustomerPrefParam extends EswsBase.EswsParam {
		public static final ApiBase.ApiCreator<EswsGetCustomerPrefParam> CREATOR = new ApiBase.ApiCreator<EswsGetCustomerPrefParam>() {
			@Override
			public EswsGetCustomerPrefParam createItem(ApiDataIO.ApiDataInput in) {
				return new EswsGetCustomerPrefParam(in);
			}

			@Override
			public EswsGetCustomerPrefParam[] newArray(int size) {
				return new EswsGetCustomerPrefParam[size];
			}
		};

		private final String customer;
		private final String key;


		public EswsGetCustomerPrefParam(String customer, String key) {
			this.customer = customer;
			this.key = key;
		}

		public String getCustomer() {
			return customer;
		}

		public String getKey() {
			return key;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsGetCustomerPrefParam that = (EswsGetCustomerPrefParam) o;

			// Both customer and key must match, each compared null-safely.
			if (customer != null ? !customer.equals(that.customer) : that.customer != null)
				return false;
			return key != null ? key.equals(that.key) : that.key == null;

		}

		@Override
		public int hashCode() {
			int result = customer != null ? customer.hashCode() : 0;
			result = 31 * result + (key != null ? key.hashCode() : 0);
			return result;
		}

		/**
		 * For customer "c1" and key "k" the segments are fixed id, "customer", "c1", "preference",
		 * "k".
		 */
		@Override
		protected void addPathSegments(EswsContext ctx, TaskInterfaces.ITask task, List<String> pathSegments) {
			pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
			pathSegments.add("customer");
			pathSegments.add(customer);
			pathSegments.add("preference");
			pathSegments.add(key);
		}

		@Override
		protected void addQueryParams(EswsContext ctx, TaskInterfaces.ITask task, Map<String, String> queryParams) {
		}

		@Override
		protected EswsGetCustomerPrefResult createResult(EswsContext ctx, TaskInterfaces.ITask task, JSONObject json) throws JSONException {
			return new EswsGetCustomerPrefResult(this, json);
		}

		@Override
		public EswsGetCustomerPrefResult createErrorResult(EswsContext ctx, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
			return new EswsGetCustomerPrefResult(this, error, null);
		}

		@Override
		public String getHttpMethod() {
			return "GET";
		}


		// Parcelable
		public EswsGetCustomerPrefParam(ApiDataIO.ApiDataInput in) {
			// Reads customer then key, matching save.
			customer = in.readString();
			key = in.readString();
		}

		@Override
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(customer);
			out.write(key);
		}
	}

	// Delete customer preferences.
	public static class EswsDeleteCustomerPrefResult extends EswsBase.EswsResult<EswsDeleteCustomerPrefParam> {
		/**
		 * Builds delete-preferences results from stored data through the reading constructor.
		 */
		public static final ApiBase.ApiCreator<EswsDeleteCustomerPrefResult> CREATOR = new ApiBase.ApiCreator<EswsDeleteCustomerPrefResult>() {
			@Override
			public EswsDeleteCustomerPrefResult createItem(ApiDataIO.ApiDataInput in) {
				return new EswsDeleteCustomerPrefResult(in);
			}

			@Override
			public EswsDeleteCustomerPrefResult[] newArray(int size) {
				return new EswsDeleteCustomerPrefResult[size];
			}
		};


		/**
		 * Carries only base state; the delete reply has no payload parsed here.
		 */
		public EswsDeleteCustomerPrefResult(EswsDeleteCustomerPrefParam param, TaskErrors.ITaskError error) {
			super(param, error);
		}

		public EswsDeleteCustomerPrefResult(EswsDeleteCustomerPrefParam param, JSONObject json) {
			super(param, json);
		}


		// Parcelable
		public EswsDeleteCustomerPrefResult(ApiDataIO.ApiDataInput in) {
			super(in);
		}
	}

	/**
	 * Sends DELETE to fixed segment / "customer" / customer / "preference", the same path as the
	 * get-all and save-all preference calls, with no key segment.
	 */
	public static class EswsDeleteCustomerPrefParam extends EswsBase.EswsParam {
		public static final ApiBase.ApiCreator<EswsDeleteCustomerPrefParam> CREATOR = new ApiBase.ApiCreator<EswsDeleteCustomerPrefParam>() {
			@Override
			public EswsDeleteCustomerPrefParam createItem(ApiDataIO.ApiDataInput in) {
				return new EswsDeleteCustomerPrefParam(in);
			}

			@Override
			public EswsDeleteCustomerPrefParam[] newArray(int size) {
				return new EswsDeleteCustomerPrefParam[size];
			}
		};

		private final String customer;


		public EswsDeleteCustomerPrefParam(String customer) {
			this.customer = customer;
		}

		public String getCustomer() {
			return customer;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsDeleteCustomerPrefParam that = (EswsDeleteCustomerPrefParam) o;

			// Equality and hashCode depend only on customer, keeping them consistent.
			return customer != null ? customer.equals(that.customer) : that.customer == null;

		}

		@Override
		public int hashCode() {
			return customer != null ? customer.hashCode() : 0;
		}

		/**
		 * No key is appended, so the request targets the preference path as a whole.
		 */
		@Override
		protected void addPathSegments(EswsContext ctx, TaskInterfaces.ITask task, List<String> pathSegments) {
			pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
			pathSegments.add("customer");
			pathSegments.add(customer);
			pathSegments.add("preference");
		}

		@Override
		protected void addQueryParams(EswsContext ctx, TaskInterfaces.ITask task, Map<String, String> queryParams) {
		}

		@Override
		protected EswsDeleteCustomerPrefResult createResult(EswsContext ctx, TaskInterfaces.ITask task, JSONObject json) {
			return new EswsDeleteCustomerPrefResult(this, json);
		}

		@Override
		public EswsDeleteCustomerPrefResult createErrorResult(EswsContext ctx, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
			return new EswsDeleteCustomerPrefResult(this, error);
		}

		@Override
		public String getHttpMethod() {
			// DELETE is the only thing separating this request from the GET of all preferences on
			// the same path.
			return "DELETE";
		}


		// Parcelable
		public EswsDeleteCustomerPrefParam(ApiDataIO.ApiDataInput in) {
			customer = in.readString();
		}

		@Override
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(customer);
		}
	}

	// Gettickethistory.
	public static class EswsGetTicketHistoryInfo extends ApiBase.ApiParcelable {
		/**
		 * Builds ticket-history payloads from stored data through the reading constructor.
		 */
		public static final ApiBase.ApiCreator<EswsGetTicketHistoryInfo> CREATOR = new ApiBase.ApiCreator<EswsGetTicketHistoryInfo>() {
			@Override
			public EswsGetTicketHistoryInfo createItem(ApiDataIO.ApiDataInput in) {
				return new EswsGetTicketHistoryInfo(in);
			}

			@Override
			public EswsGetTicketHistoryInfo[] newArray(int size) {
				return new EswsGetTicketHistoryInfo[size];
			}
		};

		/**
		 * Immutable list of ticket entries, each parsed by EswsBasket.EswsBasketTicketsInfo.
		 */
		private final ImmutableList<EswsBasket.EswsBasketTicketsInfo> tickets;


		/**
		 * Reads the same "d" array key the preference list uses; entries keep their array order,
		 * and any element that is not an object raises JSONException.
		 */
		public EswsGetTicketHistoryInfo(JSONObject json) throws JSONException {
			ImmutableList.Builder<EswsBasket.EswsBasketTicketsInfo> ticketsB = new ImmutableList.Builder<>();
			JSONArray ticketsJson = JsonUtils.getJsonArray(json, "d");
			for (int i = 0; i < ticketsJson.length(); ++i) {
				ticketsB.add(new EswsBasket.EswsBasketTicketsInfo(ticketsJson.getJSONObject(i)));
			}
			tickets = ticketsB.build();
		}

		/**
		 * Reuses the first argument's list; the second is not read.
		 */
		public EswsGetTicketHistoryInfo(EswsGetTicketHistoryInfo newCrwsGettickethistoryInfo, EswsGetTicketHistoryInfo oldCrwsGettickethistoryInfo) {
			tickets = newCrwsGettickethistoryInfo.tickets;
		}

		public ImmutableList<EswsBasket.EswsBasketTicketsInfo> getTickets() {
			return tickets;
		}


		// Parcelable
		public EswsGetTicketHistoryInfo(ApiDataIO.ApiDataInput in) {
			// Each entry is rebuilt through the EswsBasketTicketsInfo creator, matching the list
			// write in save.
			tickets = in.readImmutableList(EswsBasket.EswsBasketTicketsInfo.CREATOR);
		}

		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(tickets, flags);
		}
	}

	/**
	 * Typed on IEswsParam rather than one param class, so both EswsGetTicketHistoryParam and
	 * EswsGetHistoryTicketsParam produce this result.
	 */
	public static class EswsGetTicketHistoryResult extends EswsBase.EswsResult<EswsBase.IEswsParam> {
		public static final ApiBase.ApiCreator<EswsGetTicketHistoryResult> CREATOR = new ApiBase.ApiCreator<EswsGetTicketHistoryResult>() {
			@Override
			public EswsGetTicketHistoryResult createItem(ApiDataIO.ApiDataInput in) {
				return new EswsGetTicketHistoryResult(in);
			}

			@Override
			public EswsGetTicketHistoryResult[] newArray(int size) {
				return new EswsGetTicketHistoryResult[size];
			}
		};

		/**
		 * Null for invalid results and for results built by either error constructor.
		 */
		private final EswsGetTicketHistoryInfo info;

		/**
		 * The error form that EswsGetTicketHistoryParam uses; it always leaves the reference time
		 * null.
		 */
		public EswsGetTicketHistoryResult(EswsBase.IEswsParam param, TaskErrors.ITaskError error, EswsGetTicketHistoryInfo info) {
			super(param, error);
			this.info = info;
			this.historyReferenceTime = null;
		}

		/**
		 * After the base accepts the reply, parses the ticket list and an optional reference time
		 * from the same object; an invalid reply leaves both null.
		 */
		public EswsGetTicketHistoryResult(EswsBase.IEswsParam param, JSONObject json) throws JSONException {
			super(param, json);

			if (isValidResult()) {
				info = new EswsGetTicketHistoryInfo(json);
				// A missing or empty historyReferenceTime leaves the field null.
				String referenceTimeString = json.optString("historyReferenceTime");
				historyReferenceTime = !TextUtils.isEmpty(referenceTimeString) ? CrwsDateFormatter.parse(referenceTimeString) : null;
			} else {
				info = null;
				historyReferenceTime = null;
			}
		}


		public EswsGetTicketHistoryInfo getInfo() {
			return info;
		}


		// Parcelable
		public EswsGetTicketHistoryResult(ApiDataIO.ApiDataInput in) {
			// Base state must come first so isValidResult() can decide whether the two payload
			// fields follow.
			super(in);

			if (isValidResult()) {
				info = in.readObject(EswsGetTicketHistoryInfo.CREATOR);
				// Read right after the info, the order save writes them.
				historyReferenceTime = in.readDateTime();
			} else {
				info = null;
				historyReferenceTime = null;
			}
		}

		/**
		 * Writes the info then the reference time, only for valid results, matching the reading
		 * constructor.
		 */
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			super.save(out, flags);

			if (isValidResult()) {
				out.write(info, flags);
				out.write(historyReferenceTime);
			}
		}

		/**
		 * Declared after the constructors but final, so every constructor path assigns it exactly
		 * once.
		 */
		private final time.DateTime historyReferenceTime;

		/**
		 * The error form that EswsGetHistoryTicketsParam uses, passing null for both info and
		 * time.
		 */
		public EswsGetTicketHistoryResult(EswsBase.IEswsParam param, TaskErrors.ITaskError error, EswsCustomer.EswsGetTicketHistoryInfo info, time.DateTime historyReferenceTime) {
		    super(param, error);
		    this.info = info;
		    this.historyReferenceTime = historyReferenceTime;
		}

		/**
		 * Null when the reply had no reference time, and on every error result built here.
		 */
		public time.DateTime getHistoryReferenceTime() {
		    return this.historyReferenceTime;
		}
	}

	/**
	 * Reads a page of a customer's ticket history with GET on fixed segment / "customer" /
	 * customer / "history", with paging and filter values as query parameters.
	 */
	public static class EswsGetTicketHistoryParam extends EswsBase.EswsParam {
		public static final ApiBase.ApiCreator<EswsGetTicketHistoryParam> CREATOR = new ApiBase.ApiCreator<EswsGetTicketHistoryParam>() {
			@Override
			public EswsGetTicketHistoryParam createItem(ApiDataIO.ApiDataInput in) {
				return new EswsGetTicketHistoryParam(in);
			}

			@Override
			public EswsGetTicketHistoryParam[] newArray(int size) {
				return new EswsGetTicketHistoryParam[size];
			}
		};

		private final boolean countBackTickets;
		private final boolean notSplitSameTime;
		private final boolean prev;
		private final boolean withAttachments;
		/**
		 * Compared with TimeUtils.EMPTY_DATE_TIME when building the query, so that value means no
		 * reference time.
		 */
		private final DateTime refJourneyTime;
		/**
		 * Sent as a decimal string under "maxEJ"; no range check is done here.
		 */
		private final int maxEJ;
		private final int maxmonths;
		/**
		 * Sent on every request, whether or not a reference time is included.
		 */
		private final int refEjId;
		private final String customer;
		private final String deviceId;


		/**
		 * Ten arguments with four booleans in a row; the boolean order is prev, countBackTickets,
		 * notSplitSameTime, withAttachments.
		 */
		public EswsGetTicketHistoryParam(String customer, String deviceId, int maxEJ, int maxmonths, DateTime refJourneyTime, int refEjId, boolean prev, boolean countBackTickets, boolean notSplitSameTime, boolean withAttachments) {
			this.customer = customer;
			this.deviceId = deviceId;
			this.maxEJ = maxEJ;
			this.maxmonths = maxmonths;
			this.refJourneyTime = refJourneyTime;
			this.refEjId = refEjId;
			this.prev = prev;
			this.countBackTickets = countBackTickets;
			this.notSplitSameTime = notSplitSameTime;
			this.withAttachments = withAttachments;
		}

		/**
		 * For customer "c1" the segments are fixed id, "customer", "c1", "history".
		 */
		@Override
		protected void addPathSegments(EswsContext ctx, TaskInterfaces.ITask task, List<String> pathSegments) {
			pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
			pathSegments.add("customer");
			pathSegments.add(customer);
			pathSegments.add("history");
		}

		@Override
		protected void addQueryParams(EswsContext ctx, TaskInterfaces.ITask task, Map<String, String> queryParams) {
			// deviceId, maxEJ and maxmonths are added on every request.
			queryParams.put("deviceId", deviceId);
			queryParams.put("maxEJ", String.valueOf(maxEJ));
			queryParams.put("maxmonths", String.valueOf(maxmonths));
			// The reference time is only sent when it is set
			if (!EqualsUtils.itemsEqual(refJourneyTime, TimeUtils.EMPTY_DATE_TIME)) {
				queryParams.put("refJourneyTime", CrwsUtils.formatDateTime(refJourneyTime));
			}
			// The id and all four flags are sent as decimal or "true"/"false" text, each under its
			// field name.
			queryParams.put("refEjId", String.valueOf(refEjId));
			queryParams.put("prev", String.valueOf(prev));
			queryParams.put("countBackTickets", String.valueOf(countBackTickets));
			queryParams.put("notSplitSameTime", String.valueOf(notSplitSameTime));
			queryParams.put("withAttachments", String.valueOf(withAttachments));
		}

		@Override
		protected EswsGetTicketHistoryResult createResult(EswsContext ctx, TaskInterfaces.ITask task, JSONObject json) throws JSONException {
			return new EswsGetTicketHistoryResult(this, json);
		}

		@Override
		public EswsGetTicketHistoryResult createErrorResult(EswsContext ctx, TaskInterfaces.ITask task, TaskErrors.ITaskError error) {
			// Uses the three-argument error constructor, which leaves both info and reference time
			// null.
			return new EswsGetTicketHistoryResult(this, error, null);
		}

		@Override
		public String getHttpMethod() {
			return "GET";
		}


		// Parcelable
		public EswsGetTicketHistoryParam(ApiDataIO.ApiDataInput in) {
			// Reads the ten fields in save's order; refJourneyTime is fifth, read with
			// readDateTime.
			customer = in.readString();
			deviceId = in.readString();
			maxEJ = in.readInt();
			maxmonths = in.readInt();
			refJourneyTime = in.readDateTime();
			refEjId = in.readInt();
			prev = in.readBoolean();
			countBackTickets = in.readBoolean();
			notSplitSameTime = in.readBoolean();
			withAttachments = in.readBoolean();
		}

		/**
		 * Writes in the same order the reading constructor reads, strings first and the four flags
		 * last.
		 */
		public void save(ApiDataIO.ApiDataOutput out, int flags) {
			out.write(customer);
			out.write(deviceId);
			out.write(maxEJ);
			out.write(maxmonths);
			out.write(refJourneyTime);
			out.write(refEjId);
			out.write(prev);
			out.write(countBackTickets);
			out.write(notSplitSameTime);
			out.write(withAttachments);
		}
	}

    /**
     * Reads ticket history through the "historyTickets2" path with GET, producing the same
     * EswsGetTicketHistoryResult type as EswsGetTicketHistoryParam but with a smaller query.
     */
    public static class EswsGetHistoryTicketsParam extends EswsBase.EswsParam {
        private final String customerID;
        private final String deviceId;
        private final int itemCount;
        /**
         * Compared with DateConstants.EMPTY; that value means no reference time is sent.
         */
        private final time.DateTime referenceTime;
        private final boolean withAttachments;
        /**
         * Assigned in the static block below rather than by an anonymous creator like the classes
         * above.
         */
        public static final ParcelCreator CREATOR;

        /**
         * Arguments are stored as given; no checks happen here.
         */
        public EswsGetHistoryTicketsParam(String customerID, String deviceId, int itemCount, time.DateTime referenceTime, boolean withAttachments) {
            this.customerID = customerID;
            this.deviceId = deviceId;
            this.itemCount = itemCount;
            this.referenceTime = referenceTime;
            this.withAttachments = withAttachments;
        }

        /**
         * For customer "c1" the segments are fixed id, "customer", "c1", "historyTickets2".
         */
        @Override
        public void addPathSegments(EswsContext apiConfig, TaskInterfaces.ITask taskContext, List<String> pathSegments) {
            pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            pathSegments.add("customer");
            pathSegments.add(this.customerID);
            pathSegments.add("historyTickets2");
        }

        @Override
        public void addQueryParams(EswsContext apiConfig, TaskInterfaces.ITask taskContext, Map<String, String> queryParams) {
            queryParams.put("deviceId", this.deviceId);
            queryParams.put("itemCount", String.valueOf(this.itemCount));
            // The reference time is added only when JourneyComparator.equal says it differs from
            // DateConstants.EMPTY, and it is formatted with CrwsDateFormatter.BIRTHDATE_FORMATTER.
            if (!JourneyComparator.equal(this.referenceTime, DateConstants.EMPTY)) {
                queryParams.put("referenceTime", CrwsDateFormatter.BIRTHDATE_FORMATTER.format(this.referenceTime));
            }

            // withAttachments is sent as "true" or "false" on every request.
            queryParams.put("withAttachments", String.valueOf(this.withAttachments));
        }

        @Override
        public String getHttpMethod() {
            return "GET";
        }

        @Override
        public EswsCustomer.EswsGetTicketHistoryResult createResult(EswsContext apiConfig, TaskInterfaces.ITask taskContext, JSONObject jsonObject) throws JSONException {
            return new EswsCustomer.EswsGetTicketHistoryResult(this, jsonObject);
        }

        @Override
        public EswsCustomer.EswsGetTicketHistoryResult createErrorResult(EswsContext apiConfig, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError error) {
            // Both info and reference time are null, so callers must check validity before reading
            // either.
            return new EswsCustomer.EswsGetTicketHistoryResult(this, error, null, null);
        }

        /**
         * Writes customerID, deviceId, itemCount, referenceTime, withAttachments through
         * ParcelWriter, the order the ParcelReader constructor reads.
         */
        @Override
        public void save(ParcelWriter p, int flags) {
            p.write(this.customerID);
            p.write(this.deviceId);
            p.write(this.itemCount);
            p.write(this.referenceTime);
            p.write(this.withAttachments);
        }

        /**
         * Reads the five fields in the exact order save writes them.
         */
        public EswsGetHistoryTicketsParam(ParcelReader p) {
            this.customerID = p.readString();
            this.deviceId = p.readString();
            this.itemCount = p.readInt();
            this.referenceTime = p.readDateTime();
            this.withAttachments = p.readBoolean();
        }

        static {
            // The creator comes from EswsCreatorFactory with this class's own integer argument.
            CREATOR = new EswsCreatorFactory(11);
        }
    }

    /**
     * Reads a customer's tickets with GET on fixed segment / "customer" / customer / "tickets2",
     * producing EswsGetTicketsResult.
     */
    public static class EswsGetTicketsParam extends EswsBase.EswsParam {
        private final String customerID;
        private final String deviceId;
        /**
         * Sent under "checkExistsHistoryTicket"; the reply's "existHistoryTicket" flag is read by
         * EswsGetTicketsResult.
         */
        private final boolean checkExistsHistoryTicket;
        private final boolean withAttachments;
        public static final ParcelCreator CREATOR;

        public EswsGetTicketsParam(String customerID, String deviceId, boolean checkExistsHistoryTicket, boolean withAttachments) {
            this.customerID = customerID;
            this.deviceId = deviceId;
            this.checkExistsHistoryTicket = checkExistsHistoryTicket;
            this.withAttachments = withAttachments;
        }

        /** The form TicketHistoryFragment calls: tickets2 takes no time bound, so upTo is not sent. */
        public EswsGetTicketsParam(String customerID, String deviceId, org.joda.time.ReadableInstant upTo, boolean checkExistsHistoryTicket, boolean withAttachments) {
            // Delegates so both constructors set the same four fields.
            this(customerID, deviceId, checkExistsHistoryTicket, withAttachments);
        }

        /**
         * For customer "c1" the segments are fixed id, "customer", "c1", "tickets2".
         */
        @Override
        public void addPathSegments(EswsContext apiConfig, TaskInterfaces.ITask taskContext, List<String> pathSegments) {
            pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
            pathSegments.add("customer");
            pathSegments.add(this.customerID);
            pathSegments.add("tickets2");
        }

        @Override
        public void addQueryParams(EswsContext apiConfig, TaskInterfaces.ITask taskContext, Map<String, String> queryParams) {
            // All three query parameters are sent on every request.
            queryParams.put("deviceId", this.deviceId);
            queryParams.put("checkExistsHistoryTicket", String.valueOf(this.checkExistsHistoryTicket));
            queryParams.put("withAttachments", String.valueOf(this.withAttachments));
        }

        @Override
        public String getHttpMethod() {
            return "GET";
        }

        @Override
        public EswsCustomer.EswsGetTicketsResult createResult(EswsContext apiConfig, TaskInterfaces.ITask taskContext, JSONObject jsonObject) throws JSONException {
            return new EswsCustomer.EswsGetTicketsResult(this, jsonObject);
        }

        @Override
        public EswsCustomer.EswsGetTicketsResult createErrorResult(EswsContext apiConfig, TaskInterfaces.ITask taskContext, TaskErrors.ITaskError error) {
            // Null info and time; the four-argument error constructor also sets existHistoryTicket
            // to false.
            return new EswsCustomer.EswsGetTicketsResult(this, error, null, null);
        }

        /**
         * Writes the two strings then the two booleans, matching the ParcelReader constructor.
         */
        @Override
        public void save(ParcelWriter p, int flags) {
            p.write(this.customerID);
            p.write(this.deviceId);
            p.write(this.checkExistsHistoryTicket);
            p.write(this.withAttachments);
        }

        /**
         * Reads in save's order: customerID, deviceId, checkExistsHistoryTicket, withAttachments.
         */
        public EswsGetTicketsParam(ParcelReader p) {
            this.customerID = p.readString();
            this.deviceId = p.readString();
            this.checkExistsHistoryTicket = p.readBoolean();
            this.withAttachments = p.readBoolean();
        }

        static {
            // The creator comes from EswsCreatorFactory with this class's own integer argument.
            CREATOR = new EswsCreatorFactory(14);
        }
    }

    /**
     * The current-tickets reply: the same ticket list and reference time as the history result,
     * plus a flag from the reply's "existHistoryTicket".
     */
    public static class EswsGetTicketsResult extends EswsBase.EswsResult<EswsCustomer.EswsGetTicketsParam> {
        private final EswsCustomer.EswsGetTicketHistoryInfo info;
        /**
         * Null when the reply has no usable reference time, and on error results.
         */
        private final time.DateTime historyReferenceTime;
        /**
         * False for invalid and error results, so it is only meaningful after a valid reply.
         */
        private final boolean existHistoryTicket;
        public static final ParcelCreator CREATOR;

        /**
         * Reuses EswsGetTicketHistoryInfo to parse the "d" array; reads the reference time through
         * JsonHelper.getOptionalString rather than optString.
         */
        public EswsGetTicketsResult(EswsCustomer.EswsGetTicketsParam param, JSONObject jsonObject) throws JSONException {
            super(param, jsonObject);
            if (this.isValidResult()) {
                this.info = new EswsCustomer.EswsGetTicketHistoryInfo(jsonObject);
                String referenceTimeString = JsonHelper.getOptionalString("historyReferenceTime", jsonObject);
                // TextUtils.isEmpty covers both null and "", so either leaves the time null
                // instead of reaching the parser.
                this.historyReferenceTime = !TextUtils.isEmpty(referenceTimeString) ? CrwsDateFormatter.parse(referenceTimeString) : null;
                // org.json's optBoolean returns false when the key is absent or not a boolean, so
                // a reply without it reads as no history ticket.
                this.existHistoryTicket = jsonObject.optBoolean("existHistoryTicket");
            } else {
                this.info = null;
                this.historyReferenceTime = null;
                this.existHistoryTicket = false;
            }

        }

        /**
         * Used by createErrorResult; the flag is forced to false whatever the other arguments are.
         */
        public EswsGetTicketsResult(EswsCustomer.EswsGetTicketsParam param, TaskErrors.ITaskError error, EswsCustomer.EswsGetTicketHistoryInfo info, time.DateTime historyReferenceTime) {
            super(param, error);
            this.info = info;
            this.historyReferenceTime = historyReferenceTime;
            this.existHistoryTicket = false;
        }

        /**
         * Writes the three payload fields after the base state, only for valid results, matching
         * the ParcelReader constructor.
         */
        @Override
        public void save(ParcelWriter p, int flags) {
            super.save(p, flags);
            if (this.isValidResult()) {
                p.write(this.info, flags);
                p.write(this.historyReferenceTime);
                p.write(this.existHistoryTicket);
            }
        }

        public time.DateTime getHistoryReferenceTime() {
            return this.historyReferenceTime;
        }

        public EswsCustomer.EswsGetTicketHistoryInfo getInfo() {
            return this.info;
        }

        /**
         * Returns the reply's "existHistoryTicket" value; false for any invalid or error result.
         */
        public boolean hasHistoryTicket() {
            return this.existHistoryTicket;
        }

        public EswsGetTicketsResult(ParcelReader p) {
            // Base state is read first so isValidResult() can decide whether the three payload
            // fields follow.
            super(p);
            if (this.isValidResult()) {
                // Reads info, time and flag in the order save writes them.
                this.info = p.readObject(EswsCustomer.EswsGetTicketHistoryInfo.CREATOR);
                this.historyReferenceTime = p.readDateTime();
                this.existHistoryTicket = p.readBoolean();
            } else {
                this.info = null;
                this.historyReferenceTime = null;
                this.existHistoryTicket = false;
            }

        }

        static {
            // The creator comes from EswsCreatorFactory with this class's own integer argument.
            CREATOR = new EswsCreatorFactory(15);
        }
    }
}
