/*
 * Describes the GET request that fetches the payment types for one basket and device, and wraps
 * its outcome in an EswsPayment$EswsGetPaymentTypes2Result. The overrides supply the path, the
 * query and the method, and createResult or createErrorResult turn a response or a failure into a
 * result. save and the parcel constructor must keep basketId before deviceId.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskContext;
import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

	public class EswsPayment$EswsGetPaymentTypes2Param extends EswsBase$EswsParam
	{
		public static final ParcelCreator CREATOR = new EswsCreatorFactory(9);

		private final String basketId;
		private final String deviceId;

		public EswsPayment$EswsGetPaymentTypes2Param(String basketId, String deviceId)
		{
			this.basketId = basketId;
			this.deviceId = deviceId;
		}

		public String getBasketId()
		{
			return basketId;
		}

		public String getDeviceId()
		{
			return deviceId;
		}

		@Override
		public void addPathSegments(EswsContext eswsContext, TaskContext taskContext, List<String> pathSegments)
		{
			// The path is a fixed leading segment, then basket, the basket id and paymentTypes2,
			// so a basketId of abc gives the segments fixed, basket, abc, paymentTypes2.
			pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
			pathSegments.add("basket");
			pathSegments.add(basketId);
			pathSegments.add("paymentTypes2");
		}

		@Override
		public void addQueryParams(EswsContext eswsContext, TaskContext taskContext, Map<String, String> queryParams)
		{
			// deviceId travels as a query parameter, not in the path.
			queryParams.put("deviceId", deviceId);
		}

		@Override
		public String getHttpMethod()
		{
			return "GET";
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsPayment$EswsGetPaymentTypes2Param that = (EswsPayment$EswsGetPaymentTypes2Param) o;

			// Two params are equal only when both ids match, with null matching only null.
			if (basketId != null ? !basketId.equals(that.basketId) : that.basketId != null) return false;
			return deviceId != null ? deviceId.equals(that.deviceId) : that.deviceId == null;
		}

		@Override
		public int hashCode()
		{
			// Null fields count as 0, so a param with both ids null hashes to 31*0+0 = 0.
			int result = basketId != null ? basketId.hashCode() : 0;
			result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
			return result;
		}

		@Override
		public EswsPayment$EswsGetPaymentTypes2Result createResult(EswsContext eswsContext, TaskContext taskContext, JSONObject jsonObject) throws JSONException
		{
			return new EswsPayment$EswsGetPaymentTypes2Result(this, jsonObject);
		}

		@Override
		public EswsPayment$EswsGetPaymentTypes2Result createErrorResult(EswsContext eswsContext, TaskContext taskContext, TaskErrors$ITaskError failReason)
		{
			// The error result carries the fail reason and a null info.
			return new EswsPayment$EswsGetPaymentTypes2Result(this, failReason, null);
		}

		@Override
		public void save(ParcelWriter stream, int flags)
		{
			// The write order here is the read order of the parcel constructor below.
			stream.write(basketId);
			stream.write(deviceId);
		}

		public EswsPayment$EswsGetPaymentTypes2Param(ParcelReader stream)
		{
			basketId = stream.readString();
			deviceId = stream.readString();
		}
	}
