/*
 * Describes the POST request that checks payment for one basket and wraps its outcome in an
 * EswsPayment$EswsPaymentCheckResult. The basket id is the only input and appears in the path; no
 * query parameters are added and this class supplies no post content. Equality, hash and
 * parcelling all depend on basketId alone.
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

	public class EswsPayment$EswsPaymentCheckParam extends EswsBase$EswsParam
	{
		public static final ParcelCreator CREATOR = new EswsCreatorFactory(11);

		private final String basketId;

		public EswsPayment$EswsPaymentCheckParam(String basketId)
		{
			this.basketId = basketId;
		}

		public String getBasketId()
		{
			return basketId;
		}

		@Override
		public void addPathSegments(EswsContext eswsContext, TaskContext taskContext, List<String> pathSegments)
		{
			// Path segments are the fixed leading segment, basket, the basket id and checkPayment.
			pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
			pathSegments.add("basket");
			pathSegments.add(basketId);
			pathSegments.add("checkPayment");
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
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsPayment$EswsPaymentCheckParam that = (EswsPayment$EswsPaymentCheckParam) o;

			// A null basketId equals only another null basketId, and hashCode then gives 0 for
			// both.
			return basketId != null ? basketId.equals(that.basketId) : that.basketId == null;
		}

		@Override
		public int hashCode()
		{
			return basketId != null ? basketId.hashCode() : 0;
		}

		@Override
		public EswsPayment$EswsPaymentCheckResult createResult(EswsContext eswsContext, TaskContext taskContext, JSONObject jsonObject) throws JSONException
		{
			return new EswsPayment$EswsPaymentCheckResult(this, jsonObject);
		}

		@Override
		public EswsPayment$EswsPaymentCheckResult createErrorResult(EswsContext eswsContext, TaskContext taskContext, TaskErrors$ITaskError failReason)
		{
			// The error result carries the fail reason and a null info.
			return new EswsPayment$EswsPaymentCheckResult(this, failReason, null);
		}

		@Override
		public void save(ParcelWriter stream, int flags)
		{
			// The single write here matches the single read in the parcel constructor.
			stream.write(basketId);
		}

		public EswsPayment$EswsPaymentCheckParam(ParcelReader stream)
		{
			basketId = stream.readString();
		}
	}
