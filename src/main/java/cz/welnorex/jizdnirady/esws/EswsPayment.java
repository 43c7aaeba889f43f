/*
 * Defines the request and reply types for a basket's payment calls on a web service: listing
 * payment types, starting a payment (two variants), checking it, stopping it and finishing it.
 * Each Param class builds the URL path, query parameters, HTTP method and optional JSON body for
 * its call. Each Param also turns the parsed reply into its matching Result through createResult,
 * or through createErrorResult on failure. A Result keeps its info object only when isValidResult
 * holds. All Param, Result and Info types write themselves with save and are rebuilt through a
 * ParcelReader constructor reached from CREATOR, which must read fields in the order they were
 * written.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskInterfaces;
import androidx.annotation.Keep;

import cz.welnorex.jizdnirady.crws.CrwsBase.CrwsParam;
import cz.welnorex.jizdnirady.lib.base.ApiBase;
import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors.ITaskError;


import java.util.Iterator;
import java.util.List;
import java.util.Map;

import apidata.ApiDataWriter;
import apidata.ApiParcelCreator;
import parcel.ParcelReader;

import app.util.HttpClients;
import app.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import collect.ImmutableList;

public abstract class EswsPayment
{
	/**
	 * Request for the payment state of one basket. Its only state is the basket id, which drives
	 * the path, the serialized form and equality.
	 */
	@Keep
	public static class EswsPaymentCheckParam extends EswsBase.EswsParam
	{
		private final String basketId;
		/**
		 * CREATOR rebuilds instances through the ParcelReader constructor, so that constructor
		 * must read exactly what save writes.
		 */
		public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
		{
			@Override
			public EswsPaymentCheckParam readFrom(ParcelReader r)
			{
				return new EswsPaymentCheckParam(r);
			}

			@Override
			public EswsPaymentCheckParam[] newArray(int length)
			{
				return new EswsPaymentCheckParam[length];
			}
		};

		public EswsPaymentCheckParam(String basketId)
		{
			this.basketId = basketId;
		}

		/**
		 * Wraps the reply JSON in a result. The result itself decides, through isValidResult,
		 * whether basket info is parsed from it.
		 */
		@Override
		public EswsPaymentCheckResult createResult(EswsContext task, TaskInterfaces.ITask request, JSONObject dataObj) throws JSONException
		{
			return new EswsPaymentCheckResult(this, dataObj);
		}

		/**
		 * Error path: the result carries the task error and a null info, so getInfo on it returns
		 * null.
		 */
		@Override
		public EswsPaymentCheckResult createErrorResult(EswsContext task, TaskInterfaces.ITask request, ITaskError taskError)
		{
			return new EswsPaymentCheckResult(this, taskError, null);
		}

		/**
		 * Path is a fixed application segment, then "basket", the id and the action. For id "b1"
		 * the tail reads basket/b1/checkPayment.
		 */
		@Override
		public void addPathSegments(EswsContext task, TaskInterfaces.ITask request, List<String> list)
		{
			list.add("YOUR-ESWS-APP-ID");
			list.add("basket");
			list.add(basketId);
			list.add("checkPayment");
		}

		/**
		 * No query parameters; the basket id travels only in the path.
		 */
		@Override
		public void addQueryParams(EswsContext task, TaskInterfaces.ITask request, Map<String, String> dictionary)
		{
		}

		@Override
		public String getHttpMethod()
		{
			return "POST";
		}

		/**
		 * Writes only basketId, which the ParcelReader constructor reads back in one matching
		 * step.
		 */
		@Override
		public void save(ApiDataWriter w, int flags)
		{
			w.write(basketId);
		}

		public EswsPaymentCheckParam(ParcelReader r)
		{
			basketId = r.readString();
		}

		public String getBasketId()
		{
			return basketId;
		}

		/**
		 * Two params are equal exactly when their basket ids are equal, with two nulls counting as
		 * equal. hashCode agrees with this by mapping null to 0.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsPaymentCheckParam that = (EswsPaymentCheckParam) o;

			return basketId != null ? basketId.equals(that.basketId) : that.basketId == null;

		}

		@Override
		public int hashCode()
		{
			return basketId != null ? basketId.hashCode() : 0;
		}
	}

	/**
	 * Outcome of a check call. Holds the basket info parsed from the reply, or null when the
	 * result is an error or not valid.
	 */
	@Keep
	public static class EswsPaymentCheckResult extends EswsBase.EswsResult<EswsPaymentCheckParam>
	{
		private final EswsBasket.EswsGetBasketInfo info;
		public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
		{
			@Override
			public EswsPaymentCheckResult readFrom(ParcelReader r)
			{
				return new EswsPaymentCheckResult(r);
			}

			@Override
			public EswsPaymentCheckResult[] newArray(int length)
			{
				return new EswsPaymentCheckResult[length];
			}
		};

		/**
		 * Used by createErrorResult with a null info. The base class keeps the param and the
		 * error.
		 */
		public EswsPaymentCheckResult(EswsPaymentCheckParam param, ITaskError taskError, EswsBasket.EswsGetBasketInfo info)
		{
			super(param, taskError);
			this.info = info;
		}

		/**
		 * super parses the common part of the reply first, so isValidResult can be asked before
		 * basket info is read from the same JSON object.
		 */
		public EswsPaymentCheckResult(EswsPaymentCheckParam param, JSONObject json) throws JSONException
		{
			super(param, json);
			if (isValidResult())
				info = new EswsBasket.EswsGetBasketInfo(json);
			else
				info = null;
		}

		/**
		 * info is written only for a valid result. The ParcelReader constructor checks
		 * isValidResult the same way, so writer and reader stay aligned.
		 */
		@Override
		public void save(ApiDataWriter w, int flags)
		{
			super.save(w, flags);
			if (isValidResult())
				w.write(info, flags);
		}

		/**
		 * Reads info only when the restored base state reports a valid result, mirroring save.
		 * Reading it in other cases would consume data that was never written.
		 */
		public EswsPaymentCheckResult(ParcelReader r)
		{
			super(r);
			if (isValidResult())
				info = (EswsBasket.EswsGetBasketInfo) r.readObject(EswsBasket.EswsGetBasketInfo.CREATOR);
			else
				info = null;
		}

		public EswsBasket.EswsGetBasketInfo getInfo()
		{
			return info;
		}
	}

	/**
	 * Request that starts payment of a basket. Device id, payment type and return options go as
	 * query parameters, and buyer contact details go in the JSON body.
	 */
	@Keep
	public static class EswsPaymentStartParam extends EswsBase.EswsParam
	{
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
		public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
		{
			@Override
			public EswsPaymentStartParam readFrom(ParcelReader r)
			{
				return new EswsPaymentStartParam(r);
			}

			@Override
			public EswsPaymentStartParam[] newArray(int length)
			{
				return new EswsPaymentStartParam[length];
			}
		};

		/**
		 * Stores the arguments as given. name, surname, mail and phone must not be null, because
		 * getPostContent calls isEmpty on each of them.
		 */
		public EswsPaymentStartParam(String basketId, String deviceId, int paymentType, String name, String surname, String mail, String phone, String backURL, boolean mobile, boolean returnViaEshop)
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

		@Override
		public EswsPaymentStartResult createResult(EswsContext task, TaskInterfaces.ITask request, JSONObject dataObj) throws JSONException
		{
			return new EswsPaymentStartResult(this, dataObj);
		}

		@Override
		public EswsPaymentStartResult createErrorResult(EswsContext task, TaskInterfaces.ITask request, ITaskError taskError)
		{
			return new EswsPaymentStartResult(this, taskError, null);
		}

		/**
		 * Tail of the path for id "b1" is basket/b1/startPayment.
		 */
		@Override
		public void addPathSegments(EswsContext task, TaskInterfaces.ITask request, List<String> list)
		{
			list.add("YOUR-ESWS-APP-ID");
			list.add("basket");
			list.add(basketId);
			list.add("startPayment");
		}

		/**
		 * Values are turned into strings. For example, paymentType 3, mobile true and
		 * returnViaEshop false give "3", "true" and "false"; deviceId and backURL go in unchanged.
		 */
		@Override
		public void addQueryParams(EswsContext task, TaskInterfaces.ITask request, Map<String, String> dictionary)
		{
			dictionary.put("deviceId", deviceId);
			dictionary.put("paymentType", String.valueOf(paymentType));
			dictionary.put("backURL", backURL);
			dictionary.put("mobile", String.valueOf(mobile));
			dictionary.put("returnViaEshop", String.valueOf(returnViaEshop));
		}

		@Override
		public String getHttpMethod()
		{
			return "POST";
		}

		/**
		 * Body is {"buyerInfo":{...}} holding only the non-empty contact fields, with mail stored
		 * under "email". With name "x" and the rest empty, the body is {"buyerInfo":{"name":"x"}};
		 * with all four empty, buyerInfo is an empty object.
		 */
		@Override
		public JSONObject getPostContent(TaskContext context, TaskInterfaces.ITask request)
		{
			JSONObject json = new JSONObject();
			JSONObject buyerInfo = new JSONObject();
			try
			{
				if (!name.isEmpty())
					buyerInfo.put("name", name);
				if (!surname.isEmpty())
					buyerInfo.put("surname", surname);
				if (!mail.isEmpty())
					buyerInfo.put("email", mail);
				if (!phone.isEmpty())
					buyerInfo.put("phone", phone);
				json.put("buyerInfo", buyerInfo);
			}
			catch (JSONException e)
			{
				// A JSONException is only printed. The method still returns json, which may then
				// lack buyerInfo.
				e.printStackTrace();
			}
			return json;
		}

		/**
		 * Field order here is the stored order. The ParcelReader constructor reads the same ten
		 * values in the same order, so adding a field means changing both.
		 */
		@Override
		public void save(ApiDataWriter w, int flags)
		{
			w.write(basketId);
			w.write(deviceId);
			w.write(paymentType);
			w.write(name);
			w.write(surname);
			w.write(mail);
			w.write(phone);
			w.write(backURL);
			w.write(mobile);
			w.write(returnViaEshop);
		}

		public EswsPaymentStartParam(ParcelReader r)
		{
			basketId = r.readString();
			deviceId = r.readString();
			paymentType = r.readInt();
			name = r.readString();
			surname = r.readString();
			mail = r.readString();
			phone = r.readString();
			backURL = r.readString();
			mobile = r.readBoolean();
			returnViaEshop = r.readBoolean();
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

		/**
		 * Compares the primitive fields first, then each string, with two nulls counting as equal.
		 * All ten fields take part.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsPaymentStartParam that = (EswsPaymentStartParam) o;

			if (paymentType != that.paymentType) return false;
			if (mobile != that.mobile) return false;
			if (returnViaEshop != that.returnViaEshop) return false;
			if (basketId != null ? !basketId.equals(that.basketId) : that.basketId != null)
				return false;
			if (deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null)
				return false;
			if (name != null ? !name.equals(that.name) : that.name != null) return false;
			if (surname != null ? !surname.equals(that.surname) : that.surname != null)
				return false;
			if (mail != null ? !mail.equals(that.mail) : that.mail != null) return false;
			if (phone != null ? !phone.equals(that.phone) : that.phone != null) return false;
			return backURL != null ? backURL.equals(that.backURL) : that.backURL == null;
		}

		/**
		 * Folds all ten fields with the 31 multiplier in declaration order, counting nulls as 0
		 * and booleans as 1 or 0, so equal params hash the same.
		 */
		@Override
		public int hashCode()
		{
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
	}

	/**
	 * Result of a start call. info wraps the reply's "data" string and is set only for a valid
	 * result.
	 */
	@Keep
	public static class EswsPaymentStartResult extends EswsBase.EswsResult<EswsPaymentStartParam>
	{
		private final EswsPaymentStartInfo info;
		public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
		{
			@Override
			public EswsPaymentStartResult readFrom(ParcelReader r)
			{
				return new EswsPaymentStartResult(r);
			}

			@Override
			public EswsPaymentStartResult[] newArray(int length)
			{
				return new EswsPaymentStartResult[length];
			}
		};

		public EswsPaymentStartResult(EswsPaymentStartParam param, ITaskError taskError, EswsPaymentStartInfo info)
		{
			super(param, taskError);
			this.info = info;
		}

		/**
		 * Parses the base part first; a valid reply without "data" makes the info constructor
		 * throw JSONException.
		 */
		public EswsPaymentStartResult(EswsPaymentStartParam param, JSONObject json) throws JSONException
		{
			super(param, json);
			if (isValidResult())
				info = new EswsPaymentStartInfo(json);
			else
				info = null;
		}

		/**
		 * Writes info only when valid, in step with the ParcelReader constructor below.
		 */
		@Override
		public void save(ApiDataWriter w, int flags)
		{
			super.save(w, flags);
			if (isValidResult())
				w.write(info, flags);
		}

		/**
		 * Restores info only for a valid result, mirroring save.
		 */
		public EswsPaymentStartResult(ParcelReader r)
		{
			super(r);
			if (isValidResult())
				info = (EswsPaymentStartInfo) r.readObject(EswsPaymentStartInfo.CREATOR);
			else
				info = null;
		}

		public EswsPaymentStartInfo getInfo()
		{
			return info;
		}
	}

	/**
	 * Holds one string read from the reply's "data" key with getString, so a reply missing that
	 * key cannot be turned into this object.
	 */
	@Keep
	public static class EswsPaymentStartInfo extends ApiBase.ApiParcelable
	{
		private final String data;
		public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
		{
			@Override
			public EswsPaymentStartInfo readFrom(ParcelReader r)
			{
				return new EswsPaymentStartInfo(r);
			}

			@Override
			public EswsPaymentStartInfo[] newArray(int length)
			{
				return new EswsPaymentStartInfo[length];
			}
		};

		public EswsPaymentStartInfo(JSONObject json) throws JSONException
		{
			data = json.getString("data");
		}

		// Copies the data of the first argument; the second one is not used.
		public EswsPaymentStartInfo(EswsPaymentStartInfo source, EswsPaymentStartInfo ignored)
		{
			data = source.data;
		}

		@Override
		public void save(ApiDataWriter w, int flags)
		{
			w.write(data);
		}

		public EswsPaymentStartInfo(ParcelReader r)
		{
			data = r.readString();
		}

		public String getData()
		{
			return data;
		}
	}

	/**
	 * Request that stops payment of a basket. It has the same shape as the check request and
	 * differs only in the last path segment.
	 */
	@Keep
	public static class EswsPaymentStopParam extends EswsBase.EswsParam
	{
		private final String basketId;
		public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
		{
			@Override
			public EswsPaymentStopParam readFrom(ParcelReader r)
			{
				return new EswsPaymentStopParam(r);
			}

			@Override
			public EswsPaymentStopParam[] newArray(int length)
			{
				return new EswsPaymentStopParam[length];
			}
		};

		public EswsPaymentStopParam(String basketId)
		{
			this.basketId = basketId;
		}

		@Override
		public EswsPaymentStopResult createResult(EswsContext task, TaskInterfaces.ITask request, JSONObject dataObj) throws JSONException
		{
			return new EswsPaymentStopResult(this, dataObj);
		}

		@Override
		public EswsPaymentStopResult createErrorResult(EswsContext task, TaskInterfaces.ITask request, ITaskError taskError)
		{
			return new EswsPaymentStopResult(this, taskError, null);
		}

		/**
		 * Tail of the path for id "b1" is basket/b1/stopPayment.
		 */
		@Override
		public void addPathSegments(EswsContext task, TaskInterfaces.ITask request, List<String> list)
		{
			list.add("YOUR-ESWS-APP-ID");
			list.add("basket");
			list.add(basketId);
			list.add("stopPayment");
		}

		@Override
		public void addQueryParams(EswsContext task, TaskInterfaces.ITask request, Map<String, String> dictionary)
		{
		}

		@Override
		public String getHttpMethod()
		{
			return "POST";
		}

		@Override
		public void save(ApiDataWriter w, int flags)
		{
			w.write(basketId);
		}

		public EswsPaymentStopParam(ParcelReader r)
		{
			basketId = r.readString();
		}

		public String getBasketId()
		{
			return basketId;
		}

		/**
		 * Equality rests on basketId alone, with two nulls counting as equal, matching hashCode.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsPaymentStopParam that = (EswsPaymentStopParam)o;

			return basketId != null ? basketId.equals(that.getBasketId()) : that.getBasketId() == null;
		}

		@Override
		public int hashCode()
		{
			return basketId != null ? basketId.hashCode() : 0;
		}
	}

	/**
	 * Outcome of a stop call. Carries the basket info from the reply when valid, and null
	 * otherwise.
	 */
	@Keep
	public static class EswsPaymentStopResult extends EswsBase.EswsResult<EswsPaymentStopParam>
	{
		private final EswsBasket.EswsGetBasketInfo info;
		public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
		{
			@Override
			public EswsPaymentStopResult readFrom(ParcelReader r)
			{
				return new EswsPaymentStopResult(r);
			}

			@Override
			public EswsPaymentStopResult[] newArray(int length)
			{
				return new EswsPaymentStopResult[length];
			}
		};

		public EswsPaymentStopResult(EswsPaymentStopParam param, ITaskError taskError, EswsBasket.EswsGetBasketInfo info)
		{
			super(param, taskError);
			this.info = info;
		}

		/**
		 * Basket info is parsed from the same reply object only after super has judged the reply
		 * valid.
		 */
		public EswsPaymentStopResult(EswsPaymentStopParam param, JSONObject json) throws JSONException
		{
			super(param, json);
			if (isValidResult())
				info = new EswsBasket.EswsGetBasketInfo(json);
			else
				info = null;
		}

		@Override
		public void save(ApiDataWriter w, int flags)
		{
			super.save(w, flags);
			if (isValidResult())
				w.write(info, flags);
		}

		/**
		 * Reads info only when the result is valid, mirroring save.
		 */
		public EswsPaymentStopResult(ParcelReader r)
		{
			super(r);
			if (isValidResult())
				info = (EswsBasket.EswsGetBasketInfo) r.readObject(EswsBasket.EswsGetBasketInfo.CREATOR);
			else
				info = null;
		}

		public EswsBasket.EswsGetBasketInfo getInfo()
		{
			return info;
		}
	}

	/**
	 * GET request for the payment types offered for a basket on a given device. The basket id goes
	 * in the path and deviceId is the one query parameter.
	 */
	@Keep
	public static class EswsGetPaymentTypes2Param extends EswsBase.EswsParam
	{
		private final String basketId;
		private final String deviceId;
		public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
		{
			@Override
			public EswsGetPaymentTypes2Param readFrom(ParcelReader r)
			{
				return new EswsGetPaymentTypes2Param(r);
			}

			@Override
			public EswsGetPaymentTypes2Param[] newArray(int length)
			{
				return new EswsGetPaymentTypes2Param[length];
			}
		};

		public EswsGetPaymentTypes2Param(String basketId, String deviceId)
		{
			this.basketId = basketId;
			this.deviceId = deviceId;
		}

		@Override
		public EswsGetPaymentTypes2Result createResult(EswsContext task, TaskInterfaces.ITask request, JSONObject dataObj) throws JSONException
		{
			return new EswsGetPaymentTypes2Result(this, dataObj);
		}

		@Override
		public EswsGetPaymentTypes2Result createErrorResult(EswsContext task, TaskInterfaces.ITask request, ITaskError taskError)
		{
			return new EswsGetPaymentTypes2Result(this, taskError, null);
		}

		@Override
		public void addPathSegments(EswsContext task, TaskInterfaces.ITask request, List<String> list)
		{
			list.add("YOUR-ESWS-APP-ID");
			list.add("basket");
			list.add(basketId);
			list.add("paymentTypes2");
		}

		/**
		 * deviceId is put as given, with no conversion.
		 */
		@Override
		public void addQueryParams(EswsContext task, TaskInterfaces.ITask request, Map<String, String> dictionary)
		{
			dictionary.put("deviceId", deviceId);
		}

		@Override
		public String getHttpMethod()
		{
			return "GET";
		}

		@Override
		public void save(ApiDataWriter w, int flags)
		{
			w.write(basketId);
			w.write(deviceId);
		}

		public EswsGetPaymentTypes2Param(ParcelReader r)
		{
			basketId = r.readString();
			deviceId = r.readString();
		}

		public String getBasketId()
		{
			return basketId;
		}

		public String getDeviceId()
		{
			return deviceId;
		}

		/**
		 * Equal when both basketId and deviceId match, with two nulls counting as equal for each.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsGetPaymentTypes2Param that = (EswsGetPaymentTypes2Param) o;

			if (basketId != null ? !basketId.equals(that.basketId) : that.basketId != null)
				return false;
			return deviceId != null ? deviceId.equals(that.deviceId) : that.deviceId == null;
		}

		/**
		 * For example, basketId "a" (hash 97) and a null deviceId give 31 * 97 + 0 = 3007.
		 */
		@Override
		public int hashCode()
		{
			int result = basketId != null ? basketId.hashCode() : 0;
			result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
			return result;
		}
	}

	/**
	 * Result of the payment-types call. Holds the parsed list of types when valid.
	 */
	@Keep
	public static class EswsGetPaymentTypes2Result extends EswsBase.EswsResult<EswsGetPaymentTypes2Param>
	{
		private final EswsGetPaymentTypes2Info info;
		public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
		{
			@Override
			public EswsGetPaymentTypes2Result readFrom(ParcelReader r)
			{
				return new EswsGetPaymentTypes2Result(r);
			}

			@Override
			public EswsGetPaymentTypes2Result[] newArray(int length)
			{
				return new EswsGetPaymentTypes2Result[length];
			}
		};

		public EswsGetPaymentTypes2Result(EswsGetPaymentTypes2Param param, ITaskError taskError, EswsGetPaymentTypes2Info info)
		{
			super(param, taskError);
			this.info = info;
		}

		/**
		 * The list is built from the same reply object after super has checked it.
		 */
		public EswsGetPaymentTypes2Result(EswsGetPaymentTypes2Param param, JSONObject json) throws JSONException
		{
			super(param, json);
			if (isValidResult())
				info = new EswsGetPaymentTypes2Info(json);
			else
				info = null;
		}

		@Override
		public void save(ApiDataWriter w, int flags)
		{
			super.save(w, flags);
			if (isValidResult())
				w.write(info, flags);
		}

		public EswsGetPaymentTypes2Result(ParcelReader r)
		{
			super(r);
			if (isValidResult())
				info = (EswsGetPaymentTypes2Info) r.readObject(EswsGetPaymentTypes2Info.CREATOR);
			else
				info = null;
		}

		public EswsGetPaymentTypes2Info getInfo()
		{
			return info;
		}
	}

	/**
	 * One offered payment type, read from an element of the "paymentTypes" array. The helper
	 * checks below look only at the numeric type.
	 */
	@Keep
	public static class EswsPaymentTypeInfo extends ApiBase.ApiParcelable
	{
		private final int paymentType;
		private final String name;
		private final String imageUrl;
		private final String paymentTypeDetail;

		public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
		{
			@Override
			public EswsPaymentTypeInfo readFrom(ParcelReader r)
			{
				return new EswsPaymentTypeInfo(r);
			}

			@Override
			public EswsPaymentTypeInfo[] newArray(int length)
			{
				return new EswsPaymentTypeInfo[length];
			}
		};

		/**
		 * optInt gives 0 when "paymentType" is absent or not a number, so such an entry matches
		 * none of the helper checks. The string fields are read through optStringOrEmpty.
		 */
		public EswsPaymentTypeInfo(JSONObject j)
		{
			paymentType = j.optInt("paymentType");
			name = JsonUtils.optStringOrEmpty(j, "name");
			imageUrl = JsonUtils.optStringOrEmpty(j, "imageUrl");
			paymentTypeDetail = JsonUtils.optStringOrEmpty(j, "paymentTypeDetail");
		}

		@Override
		public void save(ApiDataWriter w, int flags)
		{
			w.write(paymentType);
			w.write(name);
			w.write(imageUrl);
			w.write(paymentTypeDetail);
		}

		public EswsPaymentTypeInfo(ParcelReader r)
		{
			paymentType = r.readInt();
			name = r.readString();
			imageUrl = r.readString();
			paymentTypeDetail = r.readString();
		}

		public int getPaymentType()
		{
			return paymentType;
		}

		public String getName()
		{
			return name;
		}

		public String getImageUrl()
		{
			return imageUrl;
		}

		public String getPaymentTypeDetail()
		{
			return paymentTypeDetail;
		}

		/**
		 * True only for type 7.
		 */
		public boolean isCsobCard()
		{
			return paymentType == 7;
		}

		/**
		 * True only for type 14; isOneClickAvailable tests the same value.
		 */
		public boolean isOneClick()
		{
			return paymentType == 14;
		}

		/**
		 * True for types 1, 7 and 14, so a true isCsobCard or isOneClick implies this is true as
		 * well.
		 */
		public boolean isPaymentByCard()
		{
			return paymentType == 7 || paymentType == 1 || paymentType == 14;
		}

		/**
		 * Identity is the type plus paymentTypeDetail. name and imageUrl are ignored, so two
		 * entries that differ only in display data are equal.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsPaymentTypeInfo info = (EswsPaymentTypeInfo) o;

			return paymentType == info.paymentType && (paymentTypeDetail != null ? paymentTypeDetail.equals(info.paymentTypeDetail) : info.paymentTypeDetail == null);
		}

		/**
		 * For example, type 7 with a null detail gives 7 * 31 + 0 = 217; a non-null detail adds
		 * its String hash.
		 */
		@Override
		public int hashCode()
		{
			int result = paymentType * 31;
			result += (paymentTypeDetail != null ? paymentTypeDetail.hashCode() : 0);
			return result;
		}
	}

	/**
	 * Ordered list of the payment types offered for a basket, kept in the order the reply lists
	 * them.
	 */
	@Keep
	public static class EswsGetPaymentTypes2Info extends ApiBase.ApiParcelable
	{
		private final ImmutableList<EswsPaymentTypeInfo> paymentTypes;
		public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
		{
			@Override
			public EswsGetPaymentTypes2Info readFrom(ParcelReader r)
			{
				return new EswsGetPaymentTypes2Info(r);
			}

			@Override
			public EswsGetPaymentTypes2Info[] newArray(int length)
			{
				return new EswsGetPaymentTypes2Info[length];
			}
		};

		/**
		 * Copies each element of "paymentTypes" in order. getJSONObject throws JSONException when
		 * an element is not an object, which aborts the whole result.
		 */
		public EswsGetPaymentTypes2Info(JSONObject json) throws JSONException
		{
			ImmutableList.ZoneListBuilder<EswsPaymentTypeInfo> ptiBuilder = new ImmutableList.ZoneListBuilder<>();
			JSONArray ptJson = JsonUtils.optJsonArray(json, "paymentTypes");
			for (int i = 0; i < ptJson.length(); i++)
			{
				ptiBuilder.add(new EswsPaymentTypeInfo(ptJson.getJSONObject(i)));
			}
			paymentTypes = ptiBuilder.build();
		}

		@Override
		public void save(ApiDataWriter w, int flags)
		{
			w.write(paymentTypes, flags);
		}

		public EswsGetPaymentTypes2Info(ParcelReader r)
		{
			this.paymentTypes = r.readImmutableList(EswsPaymentTypeInfo.CREATOR);
		}

		public ImmutableList<EswsPaymentTypeInfo> getPaymentTypes()
		{
			return paymentTypes;
		}

		/**
		 * Linear scan that stops at the first entry of type 14. An empty list gives false.
		 */
		public boolean isOneClickAvailable()
		{
			Iterator iterator = paymentTypes.iterator();
			while (iterator.hasNext())
				if (((EswsPaymentTypeInfo) iterator.next()).getPaymentType() == 14)
					return true;
			return false;
		}
	}

	/**
	 * Plain holder of the Google Pay settings parsed from the string kept in
	 * EswsPaymentStart2Info. It is not parcelable, so it is rebuilt from that string when needed.
	 */
	@Keep
	public static class googlePayInfo
	{
		private final ImmutableList<String> allowedCardAuthMethods;
		private final ImmutableList<String> allowedCardNetworks;
		private final int apiVersion;
		private final int apiVersionMinor;
		private final boolean assuranceDetailsRequired;
		private final String billingAddressParametersFormat;
		private final boolean billingAddressRequired;
		private final String countryCode;
		private final String environment;
		private final String gateway;
		private final String gatewayMerchantId;
		private final String googlepayMerchantId;
		private final String merchantName;
		private final String paymentMethodType;
		private final String tokenizationSpecificationType;
		private final String totalPriceStatus;

		/**
		 * The two string arrays are read with optJsonArray and copied element by element. Every
		 * other value uses a get call, so a missing or mistyped key throws JSONException and no
		 * object is built.
		 */
		public googlePayInfo(JSONObject json) throws JSONException
		{
			ImmutableList.ZoneListBuilder<String> allowedCardAuthMethodsBuilder = new ImmutableList.ZoneListBuilder<>();
			JSONArray allowedCardAuthMethodsJson = JsonUtils.optJsonArray(json, "allowedCardAuthMethods");
			for (int i = 0; i < allowedCardAuthMethodsJson.length(); i++)
			{
				allowedCardAuthMethodsBuilder.add(allowedCardAuthMethodsJson.getString(i));
			}
			allowedCardAuthMethods = allowedCardAuthMethodsBuilder.build();

			ImmutableList.ZoneListBuilder<String> allowedCardNetworksBuilder = new ImmutableList.ZoneListBuilder<>();
			JSONArray allowedCardNetworksJson = JsonUtils.optJsonArray(json, "allowedCardNetworks");
			for (int i = 0; i < allowedCardNetworksJson.length(); i++)
			{
				allowedCardNetworksBuilder.add(allowedCardNetworksJson.getString(i));
			}
			allowedCardNetworks = allowedCardNetworksBuilder.build();

			apiVersion = json.getInt("apiVersion");
			apiVersionMinor = json.getInt("apiVersionMinor");
			assuranceDetailsRequired = json.getBoolean("assuranceDetailsRequired");
			billingAddressParametersFormat = json.getString("billingAddressParametersFormat");
			billingAddressRequired = json.getBoolean("billingAddressRequired");
			countryCode = json.getString("countryCode");
			environment = json.getString("environment");
			gateway = json.getString("gateway");
			gatewayMerchantId = json.getString("gatewayMerchantId");
			googlepayMerchantId = json.getString("googlepayMerchantId");
			merchantName = json.getString("merchantName");
			paymentMethodType = json.getString("paymentMethodType");
			tokenizationSpecificationType = json.getString("tokenizationSpecificationType");
			totalPriceStatus = json.getString("totalPriceStatus");
		}

		public ImmutableList<String> getAllowedCardAuthMethods()
		{
			return allowedCardAuthMethods;
		}

		public ImmutableList<String> getAllowedCardNetworks()
		{
			return allowedCardNetworks;
		}

		public int getApiVersion()
		{
			return apiVersion;
		}

		public int getApiVersionMinor()
		{
			return apiVersionMinor;
		}

		public boolean isAssuranceDetailsRequired()
		{
			return assuranceDetailsRequired;
		}

		public String getBillingAddressParametersFormat()
		{
			return billingAddressParametersFormat;
		}

		public boolean isBillingAddressRequired()
		{
			return billingAddressRequired;
		}

		public String getCountryCode()
		{
			return countryCode;
		}

		public String getEnvironment()
		{
			return environment;
		}

		public String getGateway()
		{
			return gateway;
		}

		public String getGatewayMerchantId()
		{
			return gatewayMerchantId;
		}

		public String getGooglepayMerchantId()
		{
			return googlepayMerchantId;
		}

		public String getMerchantName()
		{
			return merchantName;
		}

		public String getPaymentMethodType()
		{
			return paymentMethodType;
		}

		public String getTokenizationSpecificationType()
		{
			return tokenizationSpecificationType;
		}

		public String getTotalPriceStatus()
		{
			return totalPriceStatus;
		}
	}

	/**
	 * Newer start request. Unlike EswsPaymentStartParam, it sends everything in the JSON body,
	 * device and return options included, and adds paymentTypeDetail and oneClickAction.
	 */
	@Keep
	public static class EswsPaymentStart2Param extends EswsBase.EswsParam
	{
		private final String basketId;
		private final String deviceId;
		private final int paymentType;
		private final String paymentTypeDetail;
		private final String name;
		private final String surname;
		private final String mail;
		private final String phone;
		private final String backURL;
		private final boolean mobile;
		private final boolean returnViaEshop;
		private final int oneClickAction;
		public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
		{
			@Override
			public EswsPaymentStart2Param readFrom(ParcelReader r)
			{
				return new EswsPaymentStart2Param(r);
			}

			@Override
			public EswsPaymentStart2Param[] newArray(int length)
			{
				return new EswsPaymentStart2Param[length];
			}
		};

		/**
		 * name, surname, mail and phone must not be null, since getPostContent calls isEmpty on
		 * them. paymentTypeDetail may be null.
		 */
		public EswsPaymentStart2Param(String basketId, String deviceId, int paymentType, String paymentTypeDetail, String name, String surname, String mail, String phone, String backURL, boolean mobile, boolean returnViaEshop, int oneClickAction)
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

		@Override
		public EswsPaymentStart2Result createResult(EswsContext task, TaskInterfaces.ITask request, JSONObject dataObj) throws JSONException
		{
			return new EswsPaymentStart2Result(this, dataObj);
		}

		@Override
		public EswsPaymentStart2Result createErrorResult(EswsContext task, TaskInterfaces.ITask request, ITaskError taskError)
		{
			return new EswsPaymentStart2Result(this, taskError, null);
		}

		/**
		 * Tail of the path for id "b1" is basket/b1/startPayment2.
		 */
		@Override
		public void addPathSegments(EswsContext task, TaskInterfaces.ITask request, List<String> list)
		{
			list.add("YOUR-ESWS-APP-ID");
			list.add("basket");
			list.add(basketId);
			list.add("startPayment2");
		}

		/**
		 * All parameters travel in the body, so the query stays empty.
		 */
		@Override
		public void addQueryParams(EswsContext task, TaskInterfaces.ITask request, Map<String, String> dictionary)
		{
		}

		@Override
		public String getHttpMethod()
		{
			return "POST";
		}

		/**
		 * Body is {"request":{"buyerInfo":{...},"deviceId":...,"paymentType":"7",...}}, with
		 * numbers and booleans sent as strings. Empty contact fields are left out of buyerInfo,
		 * and paymentTypeDetail is added only when non-null and non-empty. With org.json, a null
		 * deviceId or backURL removes that key instead of storing null.
		 */
		@Override
		public JSONObject getPostContent(TaskContext context, TaskInterfaces.ITask request)
		{
			JSONObject json = new JSONObject();
			JSONObject jsonRequest = new JSONObject();
			JSONObject buyerInfo = new JSONObject();
			try
			{
				if (!name.isEmpty())
					buyerInfo.put("name", name);
				if (!surname.isEmpty())
					buyerInfo.put("surname", surname);
				if (!mail.isEmpty())
					buyerInfo.put("email", mail);
				if (!phone.isEmpty())
					buyerInfo.put("phone", phone);
				jsonRequest.put("buyerInfo", buyerInfo);
				jsonRequest.put("deviceId", deviceId);
				jsonRequest.put("paymentType", String.valueOf(paymentType));
				if (paymentTypeDetail != null && !paymentTypeDetail.isEmpty())
					jsonRequest.put("paymentTypeDetail", paymentTypeDetail);

				jsonRequest.put("backURL", backURL);
				jsonRequest.put("mobile", String.valueOf(mobile));
				jsonRequest.put("returnViaEshop", String.valueOf(returnViaEshop));
				jsonRequest.put("oneClickAction", String.valueOf(oneClickAction));

				json.put("request", jsonRequest);
			}
			catch (JSONException e)
			{
				// On a JSONException the partly filled object is still returned; "request" is
				// missing if the failure came before it was attached.
				e.printStackTrace();
			}
			return json;
		}

		/**
		 * Twelve values in fixed order; the ParcelReader constructor must read them back
		 * identically, with paymentTypeDetail fourth and oneClickAction last.
		 */
		@Override
		public void save(ApiDataWriter w, int flags)
		{
			w.write(basketId);
			w.write(deviceId);
			w.write(paymentType);
			w.write(paymentTypeDetail);
			w.write(name);
			w.write(surname);
			w.write(mail);
			w.write(phone);
			w.write(backURL);
			w.write(mobile);
			w.write(returnViaEshop);
			w.write(oneClickAction);
		}

		public EswsPaymentStart2Param(ParcelReader r)
		{
			basketId = r.readString();
			deviceId = r.readString();
			paymentType = r.readInt();
			paymentTypeDetail = r.readString();
			name = r.readString();
			surname = r.readString();
			mail = r.readString();
			phone = r.readString();
			backURL = r.readString();
			mobile = r.readBoolean();
			returnViaEshop = r.readBoolean();
			oneClickAction = r.readInt();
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

		public String getPaymentTypeDetail()
		{
			return paymentTypeDetail;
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

		public int getOneClickAction()
		{
			return oneClickAction;
		}

		/**
		 * All twelve fields take part: primitives first, then strings, with two nulls counting as
		 * equal.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsPaymentStart2Param that = (EswsPaymentStart2Param) o;

			if (paymentType != that.paymentType) return false;
			if (mobile != that.mobile) return false;
			if (returnViaEshop != that.returnViaEshop) return false;
			if (oneClickAction != that.oneClickAction) return false;
			if (basketId != null ? !basketId.equals(that.basketId) : that.basketId != null)
				return false;
			if (deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null)
				return false;
			if (paymentTypeDetail != null ? !paymentTypeDetail.equals(that.paymentTypeDetail) : that.paymentTypeDetail != null)
				return false;
			if (name != null ? !name.equals(that.name) : that.name != null) return false;
			if (surname != null ? !surname.equals(that.surname) : that.surname != null)
				return false;
			if (mail != null ? !mail.equals(that.mail) : that.mail != null) return false;
			if (phone != null ? !phone.equals(that.phone) : that.phone != null) return false;
			return backURL != null ? backURL.equals(that.backURL) : that.backURL == null;
		}

		/**
		 * Same 31-multiplier fold as hashCode in EswsPaymentStartParam, extended with
		 * paymentTypeDetail and oneClickAction so it stays consistent with equals.
		 */
		@Override
		public int hashCode()
		{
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
	}

	/**
	 * Result of startPayment2. Holds payment details only when the reply is valid.
	 */
	@Keep
	public static class EswsPaymentStart2Result extends EswsBase.EswsResult<EswsPaymentStart2Param>
	{
		private final EswsPaymentStart2Info info;
		public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
		{
			@Override
			public EswsPaymentStart2Result readFrom(ParcelReader r)
			{
				return new EswsPaymentStart2Result(r);
			}

			@Override
			public EswsPaymentStart2Result[] newArray(int length)
			{
				return new EswsPaymentStart2Result[length];
			}
		};

		public EswsPaymentStart2Result(EswsPaymentStart2Param param, ITaskError taskError, EswsPaymentStart2Info info)
		{
			super(param, taskError);
			this.info = info;
		}

		/**
		 * Payment details are parsed from the same reply after super has checked it, so
		 * JSONException from a missing required key surfaces here.
		 */
		public EswsPaymentStart2Result(EswsPaymentStart2Param param, JSONObject json) throws JSONException
		{
			super(param, json);
			if (isValidResult())
				info = new EswsPaymentStart2Info(json);
			else
				info = null;
		}

		@Override
		public void save(ApiDataWriter w, int flags)
		{
			super.save(w, flags);
			if (isValidResult())
				w.write(info, flags);
		}

		/**
		 * Restores info only for a valid result, mirroring save.
		 */
		public EswsPaymentStart2Result(ParcelReader r)
		{
			super(r);
			if (isValidResult())
				info = (EswsPaymentStart2Info) r.readObject(EswsPaymentStart2Info.CREATOR);
			else
				info = null;
		}

		public EswsPaymentStart2Info getInfo()
		{
			return info;
		}
	}

	/**
	 * Reply of startPayment2: a payment URL, price, currency code and whether payment finishes at
	 * once, plus an optional Google Pay settings string kept unparsed.
	 */
	@Keep
	public static class EswsPaymentStart2Info extends ApiBase.ApiParcelable
	{
		private final String paymentUrl;

		private final int price;
		private final int currency;
		private final boolean immediatePaymentFinish;
		private final String googlePayInfo;
		public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
		{
			@Override
			public EswsPaymentStart2Info readFrom(ParcelReader r)
			{
				return new EswsPaymentStart2Info(r);
			}

			@Override
			public EswsPaymentStart2Info[] newArray(int length)
			{
				return new EswsPaymentStart2Info[length];
			}
		};

		/**
		 * The JSON key is "paymentURL". paymentURL and googlePayInfo are read through
		 * optStringOrEmpty, while price, currency and immediatePaymentFinish use get calls and
		 * throw JSONException when absent.
		 */
		public EswsPaymentStart2Info(JSONObject json) throws JSONException
		{
			paymentUrl = JsonUtils.optStringOrEmpty(json, "paymentURL");
			price = json.getInt("price");
			currency = json.getInt("currency");
			immediatePaymentFinish = json.getBoolean("immediatePaymentFinish");
			googlePayInfo = JsonUtils.optStringOrEmpty(json, "googlePayInfo");
		}

		/**
		 * Writes the five fields in the order the ParcelReader constructor reads them.
		 */
		@Override
		public void save(ApiDataWriter w, int flags)
		{
			w.write(paymentUrl);
			w.write(price);
			w.write(currency);
			w.write(immediatePaymentFinish);
			w.write(googlePayInfo);
		}

		public EswsPaymentStart2Info(ParcelReader r)
		{
			paymentUrl = r.readString();
			price = r.readInt();
			currency = r.readInt();
			immediatePaymentFinish = r.readBoolean();
			googlePayInfo = r.readString();
		}

		public String getPaymentUrl()
		{
			return paymentUrl;
		}

		public int getPrice()
		{
			return price;
		}

		public int getCurrency()
		{
			return currency;
		}

		public boolean isImmediatePaymentFinish()
		{
			return immediatePaymentFinish;
		}

		public String getGooglePayInfo()
		{
			return googlePayInfo;
		}

		/**
		 * Parses the stored string on each call. An empty string gives null without parsing, and
		 * any exception from malformed JSON or a missing key in googlePayInfo is caught and also
		 * yields null.
		 */
		public googlePayInfo getGooglePayInfoParsed()
		{
			if (!googlePayInfo.isEmpty())
			{
				try
				{
					return new googlePayInfo(new JSONObject(googlePayInfo));
				}
				catch (Exception e)
				{
					return null;
				}
			}
			return null;
		}
	}

	/**
	 * Request that completes a payment by posting a response string for a basket. It uses a longer
	 * timeout and an HTTP client shared by all instances.
	 */
	@Keep
	public static class EswsPaymentFinished2Param extends EswsBase.EswsParam
	{
		private final String basketId;
		private final String response;
		/**
		 * Created on the first getClient call and reused afterwards. Reads and the single write
		 * happen only inside the synchronized block in getClient.
		 */
		private static r7.i_2 httpClient;

		public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
		{
			@Override
			public EswsPaymentFinished2Param readFrom(ParcelReader r)
			{
				return new EswsPaymentFinished2Param(r);
			}

			@Override
			public EswsPaymentFinished2Param[] newArray(int length)
			{
				return new EswsPaymentFinished2Param[length];
			}
		};

		public EswsPaymentFinished2Param(String basketId, String response)
		{
			this.basketId = basketId;
			this.response = response;
		}

		@Override
		public EswsPaymentFinished2Result createResult(EswsContext task, TaskInterfaces.ITask request, JSONObject dataObj) throws JSONException
		{
			return new EswsPaymentFinished2Result(this, dataObj);
		}

		@Override
		public EswsPaymentFinished2Result createErrorResult(EswsContext task, TaskInterfaces.ITask request, ITaskError taskError)
		{
			return new EswsPaymentFinished2Result(this, taskError, null);
		}

		@Override
		public void addPathSegments(EswsContext task, TaskInterfaces.ITask request, List<String> list)
		{
			list.add("YOUR-ESWS-APP-ID");
			list.add("basket");
			list.add(basketId);
			// Tail of the path for id "b1" is basket/b1/finishPayment2.
			list.add("finishPayment2");
		}

		@Override
		public void addQueryParams(EswsContext task, TaskInterfaces.ITask request, Map<String, String> dictionary)
		{
		}

		@Override
		public String getHttpMethod()
		{
			return "POST";
		}

		/**
		 * Body is {"request":{"response":...}}. A null response leaves the key out, giving
		 * {"request":{}}.
		 */
		@Override
		public JSONObject getPostContent(TaskContext context, TaskInterfaces.ITask request) throws JSONException
		{
			JSONObject json = new JSONObject();
			JSONObject jsonRequest = new JSONObject();
			try
			{
				jsonRequest.put("response", response);

				json.put("request", jsonRequest);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return json;
		}

		/**
		 * The value 90000 is used for both timeout arguments when the shared client is first
		 * created.
		 */
		@Override
		public int getTimeout()
		{
			return 90000;
		}

		// Lazily creates one client with this request's long timeout, shared by all instances.
		@Override
		public r7.i_2 getClient(TaskContext context, TaskInterfaces.ITask request, int timeout)
		{
			// The lock makes the null check and the creation one step, so two threads cannot each
			// build a client. The lock is the CrwsParam class object, so this block also excludes
			// other code synchronizing on that class. The timeout argument is not consulted.
			synchronized (CrwsParam.class)
			{
				if (httpClient == null)
					httpClient = HttpClients.createHttpClient(getTimeout(), getTimeout());
				return httpClient;
			}
		}

		@Override
		public void save(ApiDataWriter w, int flags)
		{
			w.write(basketId);
			w.write(response);
		}

		/**
		 * Reads the two strings in the order save writes them.
		 */
		public EswsPaymentFinished2Param(ParcelReader r)
		{
			super();
			basketId = r.readString();
			response = r.readString();
		}
	}

	/**
	 * Outcome of the finish call. Carries the basket info from the reply when valid, and null
	 * otherwise.
	 */
	@Keep
	public static class EswsPaymentFinished2Result extends EswsBase.EswsResult<EswsPaymentFinished2Param>
	{
		private final EswsBasket.EswsGetBasketInfo info;
		public static final ApiParcelCreator CREATOR = new ApiParcelCreator()
		{
			@Override
			public EswsPaymentFinished2Result readFrom(ParcelReader r)
			{
				return new EswsPaymentFinished2Result(r);
			}

			@Override
			public EswsPaymentFinished2Result[] newArray(int length)
			{
				return new EswsPaymentFinished2Result[length];
			}
		};

		public EswsPaymentFinished2Result(EswsPaymentFinished2Param param, ITaskError taskError, EswsBasket.EswsGetBasketInfo info)
		{
			super(param, taskError);
			this.info = info;
		}

		/**
		 * Basket info is read from the same reply object only after super has found it valid.
		 */
		public EswsPaymentFinished2Result(EswsPaymentFinished2Param param, JSONObject json) throws JSONException
		{
			super(param, json);
			if (isValidResult())
				info = new EswsBasket.EswsGetBasketInfo(json);
			else
				info = null;
		}

		@Override
		public void save(ApiDataWriter w, int flags)
		{
			super.save(w, flags);
			if (isValidResult())
				w.write(info, flags);
		}

		/**
		 * Restores info only for a valid result, in step with save.
		 */
		public EswsPaymentFinished2Result(ParcelReader r)
		{
			super(r);
			if (isValidResult())
				info = (EswsBasket.EswsGetBasketInfo) r.readObject(EswsBasket.EswsGetBasketInfo.CREATOR);
			else
				info = null;
		}

		public EswsBasket.EswsGetBasketInfo getInfo()
		{
			return info;
		}
	}
}
