/*
 * Describes the POST request on the startPayment path and wraps its outcome in an
 * EswsPayment$EswsPaymentStartResult, whose info holds one data string. Unlike
 * EswsPayment$EswsPaymentStart2Param, device, payment type, back URL and both flags travel as
 * query parameters, and the JSON body carries only the buyer details. equals, hashCode, save and
 * the parcel constructor each cover all ten fields.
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

	public class EswsPayment$EswsPaymentStartParam extends EswsBase$EswsParam
	{
		public static final ParcelCreator CREATOR = new EswsCreatorFactory(19);

		private final String basketId;
		private final String deviceId;
		private final int paymentType;
		private final String name;
		private final String surname;
		private final String mail;
		private final String phone;
		private final String backURL;
		private final boolean mobile;
		private final boolean returnViaEshop;

		public EswsPayment$EswsPaymentStartParam(String basketId, String deviceId, int paymentType, String name, String surname, String mail, String phone, String backURL, boolean mobile, boolean returnViaEshop)
		{
			this.basketId = basketId;
			this.deviceId = deviceId;
			this.paymentType = paymentType;
			this.name = name;
			this.surname = surname;
			this.mail = mail;
			this.phone = phone;
			this.backURL = backURL;
			this.mobile = mobile;
			this.returnViaEshop = returnViaEshop;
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

		@Override
		public void addPathSegments(EswsContext eswsContext, TaskContext taskContext, List<String> pathSegments)
		{
			// Path segments are the fixed leading segment, basket, the basket id and startPayment.
			pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
			pathSegments.add("basket");
			pathSegments.add(basketId);
			pathSegments.add("startPayment");
		}

		@Override
		public void addQueryParams(EswsContext eswsContext, TaskContext taskContext, Map<String, String> queryParams)
		{
			// Query values are strings: paymentType 2 becomes "2" and mobile false becomes
			// "false".
			queryParams.put("deviceId", deviceId);
			queryParams.put("paymentType", String.valueOf(paymentType));
			queryParams.put("backURL", backURL);
			queryParams.put("mobile", String.valueOf(mobile));
			queryParams.put("returnViaEshop", String.valueOf(returnViaEshop));
		}

		@Override
		public String getHttpMethod()
		{
			return "POST";
		}

		@Override
		public JSONObject getPostContent(TaskEnvironment taskEnvironment, TaskContext taskContext)
		{
			// The body is {"buyerInfo":{...}} at top level, with no request wrapper; with all four
			// buyer strings empty it is {"buyerInfo":{}}.
			JSONObject json = new JSONObject();
			JSONObject jsonBuyerInfo = new JSONObject();
			try {
				// Each of name, surname, mail and phone must be non-null since isEmpty is called
				// on it; empty ones are skipped, and mail is sent under the key email.
				if (!name.isEmpty())
					jsonBuyerInfo.put("name", name);
				if (!surname.isEmpty())
					jsonBuyerInfo.put("surname", surname);
				if (!mail.isEmpty())
					jsonBuyerInfo.put("email", mail);
				if (!phone.isEmpty())
					jsonBuyerInfo.put("phone", phone);
				json.put("buyerInfo", jsonBuyerInfo);
			} catch (JSONException e) {
				// The failure is logged and json is returned without buyerInfo, because that key
				// is put last.
				Logger.error("d", "Failed to create buyer info", e);
			}
			return json;
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsPayment$EswsPaymentStartParam that = (EswsPayment$EswsPaymentStartParam) o;

			// Primitive fields are compared first, then each string, with null matching only null.
			if (paymentType != that.paymentType) return false;
			if (mobile != that.mobile) return false;
			if (returnViaEshop != that.returnViaEshop) return false;
			if (basketId != null ? !basketId.equals(that.basketId) : that.basketId != null) return false;
			if (deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null) return false;
			if (name != null ? !name.equals(that.name) : that.name != null) return false;
			if (surname != null ? !surname.equals(that.surname) : that.surname != null) return false;
			if (mail != null ? !mail.equals(that.mail) : that.mail != null) return false;
			if (phone != null ? !phone.equals(that.phone) : that.phone != null) return false;
			return backURL != null ? backURL.equals(that.backURL) : that.backURL == null;
		}

		@Override
		public int hashCode()
		{
			// A 31-multiplier hash over the same ten fields equals compares, so equal params hash
			// equally; booleans add 1 or 0 and null strings add 0.
			int result = basketId != null ? basketId.hashCode() : 0;
			result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
			result = 31 * result + paymentType;
			result = 31 * result + (name != null ? name.hashCode() : 0);
			result = 31 * result + (surname != null ? surname.hashCode() : 0);
			result = 31 * result + (mail != null ? mail.hashCode() : 0);
			result = 31 * result + (phone != null ? phone.hashCode() : 0);
			result = 31 * result + (backURL != null ? backURL.hashCode() : 0);
			result = 31 * result + (mobile ? 1 : 0);
			result = 31 * result + (returnViaEshop ? 1 : 0);
			return result;
		}

		@Override
		public EswsPayment$EswsPaymentStartResult createResult(EswsContext eswsContext, TaskContext taskContext, JSONObject jsonObject) throws JSONException
		{
			return new EswsPayment$EswsPaymentStartResult(this, jsonObject);
		}

		@Override
		public EswsPayment$EswsPaymentStartResult createErrorResult(EswsContext eswsContext, TaskContext taskContext, TaskErrors$ITaskError failReason)
		{
			// The error result carries the fail reason and a null info.
			return new EswsPayment$EswsPaymentStartResult(this, failReason, null);
		}

		@Override
		public void save(ParcelWriter stream, int flags)
		{
			// This order must stay the same as the reads in the parcel constructor.
			stream.write(basketId);
			stream.write(deviceId);
			stream.write(paymentType);
			stream.write(name);
			stream.write(surname);
			stream.write(mail);
			stream.write(phone);
			stream.write(backURL);
			stream.write(mobile);
			stream.write(returnViaEshop);
		}

		public EswsPayment$EswsPaymentStartParam(ParcelReader stream)
		{
			basketId = stream.readString();
			deviceId = stream.readString();
			paymentType = stream.readInt();
			name = stream.readString();
			surname = stream.readString();
			mail = stream.readString();
			phone = stream.readString();
			backURL = stream.readString();
			mobile = stream.readBoolean();
			returnViaEshop = stream.readBoolean();
		}
	}
