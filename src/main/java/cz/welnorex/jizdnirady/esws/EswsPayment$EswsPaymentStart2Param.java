/*
 * Describes the POST request that starts a payment for one basket, carrying buyer details, device,
 * payment type and detail, back URL and flags, and wraps its outcome in an
 * EswsPayment$EswsPaymentStart2Result. The basket id goes in the path, no query parameters are
 * added, and the other request data travels in a JSON body built by getPostContent. equals and
 * hashCode cover all twelve fields, and save and the parcel constructor write and read them in one
 * order.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskEnvironment;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import e8.Logger;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

	public class EswsPayment$EswsPaymentStart2Param extends EswsBase$EswsParam
	{
		public static final ParcelCreator CREATOR = new EswsCreatorFactory(16);

		private final String basketId;
		private final String deviceId;
		/**
		 * Sent in the body as a decimal string.
		 */
		private final int paymentType;
		private final String paymentTypeDetail;
		private final String name;
		private final String surname;
		private final String mail;
		private final String phone;
		private final String backURL;
		private final boolean mobile;
		private final boolean returnViaEshop;
		/**
		 * Sent in the body as a decimal string, next to paymentType.
		 */
		private final int oneClickAction;

		public EswsPayment$EswsPaymentStart2Param(String basketId, String deviceId, int paymentType, String paymentTypeDetail, String name, String surname, String mail,
			String phone, String backURL, boolean mobile, boolean returnViaEshop, int oneClickAction)
		{
			this.basketId = basketId;
			this.deviceId = deviceId;
			this.paymentType = paymentType;
			this.paymentTypeDetail = paymentTypeDetail;
			this.name = name;
			this.surname = surname;
			this.mail = mail;
			this.phone = phone;
			this.backURL = backURL;
			this.mobile = mobile;
			this.returnViaEshop = returnViaEshop;
			this.oneClickAction = oneClickAction;
		}

		public String getBasketId()
		{
			return basketId;
		}

		public String getDeviceId()
		{
			return deviceId;
		}

		public int getPaymentType()
		{
			return paymentType;
		}

		public String getPaymentTypeDetail() {return paymentTypeDetail; }

		public String getName()
		{
			return name;
		}

		public String getSurname()
		{
			return surname;
		}

		public String getMail()
		{
			return mail;
		}

		public String getPhone()
		{
			return phone;
		}

		public String getBackURL()
		{
			return backURL;
		}

		public boolean isMobile()
		{
			return mobile;
		}

		public boolean isReturnViaEshop()
		{
			return returnViaEshop;
		}

		public int getOneClickAction() {return oneClickAction; }

		@Override
		public void addPathSegments(EswsContext eswsContext, TaskContext taskContext, List<String> pathSegments)
		{
			// Path segments are the fixed leading segment, basket, the basket id and
			// startPayment2.
			pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
			pathSegments.add("basket");
			pathSegments.add(basketId);
			pathSegments.add("startPayment2");
		}

		@Override
		public void addQueryParams(EswsContext eswsContext, TaskContext taskContext, Map<String, String> queryParams)
		{
		}

		@Override
		public String getHttpMethod()
		{
			return "POST";
		}

		@Override
		public JSONObject getPostContent(TaskEnvironment taskEnvironment, TaskContext taskContext)
		{
			// Builds {"request":{"buyerInfo":{...},"deviceId":...,...}}; buyerInfo is put even
			// when all four buyer strings are empty, as {}.
			JSONObject jsonObject = new JSONObject();
			JSONObject jsonObjectRequest = new JSONObject();
			JSONObject jsonObjectBuyerInfo = new JSONObject();
			try {
				// name, surname, mail and phone must be non-null because isEmpty is called on
				// each; an empty one is left out of buyerInfo, and mail goes under the key email.
				if (!name.isEmpty())
					jsonObjectBuyerInfo.put("name", name);
				if (!surname.isEmpty())
					jsonObjectBuyerInfo.put("surname", surname);
				if (!mail.isEmpty())
					jsonObjectBuyerInfo.put("email", mail);
				if (!phone.isEmpty())
					jsonObjectBuyerInfo.put("phone", phone);
				jsonObjectRequest.put("buyerInfo", jsonObjectBuyerInfo);
				jsonObjectRequest.put("deviceId", deviceId);
				// Numbers and booleans are sent as strings: paymentType 3 becomes "3" and
				// returnViaEshop true becomes "true".
				jsonObjectRequest.put("paymentType", String.valueOf(paymentType));
				// paymentTypeDetail is the only field checked for null here; null or empty leaves
				// the key out entirely.
				if(paymentTypeDetail != null && !paymentTypeDetail.isEmpty()){
					jsonObjectRequest.put("paymentTypeDetail", this.paymentTypeDetail);
				}
				jsonObjectRequest.put("backURL", backURL);
				jsonObjectRequest.put("returnViaEshop", String.valueOf(returnViaEshop));
				jsonObjectRequest.put("oneClickAction", String.valueOf(oneClickAction));
				// request is attached last, so any failure above leaves jsonObject empty.
				jsonObject.put("request", jsonObjectRequest);
			} catch (JSONException e) {
				// The failure is logged and not rethrown, so the caller receives whatever was
				// built, which is {} when the failure came before the last put.
				Logger.error("d", "Failed to create payment start request", e);
			}
			return jsonObject;
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsPayment$EswsPaymentStart2Param that = (EswsPayment$EswsPaymentStart2Param) o;

			// Primitive fields are compared first, then each string, with null matching only null.
			if (paymentType != that.paymentType) return false;
			if (mobile != that.mobile) return false;
			if (returnViaEshop != that.returnViaEshop) return false;
			if (oneClickAction != that.oneClickAction) return false;
			if (basketId != null ? !basketId.equals(that.basketId) : that.basketId != null) return false;
			if (deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null) return false;
			if (paymentTypeDetail != null ? !paymentTypeDetail.equals(that.paymentTypeDetail) : that.paymentTypeDetail != null)
				return false;
			if (name != null ? !name.equals(that.name) : that.name != null) return false;
			if (surname != null ? !surname.equals(that.surname) : that.surname != null) return false;
			if (mail != null ? !mail.equals(that.mail) : that.mail != null) return false;
			if (phone != null ? !phone.equals(that.phone) : that.phone != null) return false;
			return backURL != null ? backURL.equals(that.backURL) : that.backURL == null;
		}

		@Override
		public int hashCode()
		{
			// A 31-multiplier hash over the same fields equals compares, so equal params hash
			// equally; booleans add 1 or 0 and null strings add 0.
			int result = basketId != null ? basketId.hashCode() : 0;
			result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
			result = 31 * result + paymentType;
			result = 31 * result + (paymentTypeDetail != null ? paymentTypeDetail.hashCode() : 0);
			result = 31 * result + (name != null ? name.hashCode() : 0);
			result = 31 * result + (surname != null ? surname.hashCode() : 0);
			result = 31 * result + (mail != null ? mail.hashCode() : 0);
			result = 31 * result + (phone != null ? phone.hashCode() : 0);
			result = 31 * result + (backURL != null ? backURL.hashCode() : 0);
			result = 31 * result + (mobile ? 1 : 0);
			result = 31 * result + (returnViaEshop ? 1 : 0);
			result = 31 * result + oneClickAction;
			return result;
		}

		@Override
		public EswsPayment$EswsPaymentStart2Result createResult(EswsContext eswsContext, TaskContext taskContext, JSONObject jsonObject) throws JSONException
		{
			return new EswsPayment$EswsPaymentStart2Result(this, jsonObject);
		}

		@Override
		public EswsPayment$EswsPaymentStart2Result createErrorResult(EswsContext eswsContext, TaskContext taskContext, TaskErrors$ITaskError failReason)
		{
			// The error result carries the fail reason and a null info.
			return new EswsPayment$EswsPaymentStart2Result(this, failReason, null);
		}

		@Override
		public void save(ParcelWriter stream, int flags)
		{
			// This order is the contract with the parcel constructor: a new field must be written
			// and read at the same position in both.
			stream.write(basketId);
			stream.write(deviceId);
			stream.write(paymentType);
			stream.write(paymentTypeDetail);
			stream.write(name);
			stream.write(surname);
			stream.write(mail);
			stream.write(phone);
			stream.write(backURL);
			stream.write(mobile);
			stream.write(returnViaEshop);
			stream.write(oneClickAction);
		}

		public EswsPayment$EswsPaymentStart2Param(ParcelReader stream)
		{
			basketId = stream.readString();
			deviceId = stream.readString();
			paymentType = stream.readInt();
			paymentTypeDetail = stream.readString();
			name = stream.readString();
			surname = stream.readString();
			mail = stream.readString();
			phone = stream.readString();
			backURL = stream.readString();
			mobile = stream.readBoolean();
			returnViaEshop = stream.readBoolean();
			oneClickAction = stream.readInt();
		}
	}
