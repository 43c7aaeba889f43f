/*
 * Describes the POST request that finishes a payment for one basket, sending the stored response
 * string in a JSON body, and wraps its outcome in an EswsPayment$EswsPaymentFinished2Result.
 * Besides the path, it builds post content and overrides getTimeout. save and the parcel
 * constructor keep basketId before response.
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

	public class EswsPayment$EswsPaymentFinished2Param extends EswsBase$EswsParam
	{
		public static final ParcelCreator CREATOR = new EswsCreatorFactory(13);

		private final String basketId;
		private final String response;

		public EswsPayment$EswsPaymentFinished2Param(String basketId, String response)
		{
			this.basketId = basketId;
			this.response = response;
		}

		@Override
		public void addPathSegments(EswsContext eswsContext, TaskContext taskContext, List<String> pathSegments)
		{
			// Path segments are the fixed leading segment, basket, the basket id and
			// finishPayment2.
			pathSegments.add("D0C5159B-8675-462E-AC7A-340662603DD6");
			pathSegments.add("basket");
			pathSegments.add(basketId);
			pathSegments.add("finishPayment2");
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
		public JSONObject getPostContent(TaskEnvironment taskEnvironment, TaskContext taskContext) throws JSONException {
			// The body nests the value one level deep: a response of xyz gives
			// {"request":{"response":"xyz"}}.
			JSONObject jsonObject = new JSONObject();
			JSONObject jsonObjectRequest = new JSONObject();
			try{
				jsonObjectRequest.put("response", response);
				jsonObject.put("request", jsonObjectRequest);
			}catch (JSONException je){
				Logger.error("d", "Failed to create payment finish request", je);
			}

			return jsonObject;
		}

		@Override
		public EswsPayment$EswsPaymentFinished2Result createResult(EswsContext eswsContext, TaskContext taskContext, JSONObject jsonObject) throws JSONException
		{
			return new EswsPayment$EswsPaymentFinished2Result(this, jsonObject);
		}

		@Override
		public EswsPayment$EswsPaymentFinished2Result createErrorResult(EswsContext eswsContext, TaskContext taskContext, TaskErrors$ITaskError failReason)
		{
			// The error result carries the fail reason and a null info.
			return new EswsPayment$EswsPaymentFinished2Result(this, failReason, null);
		}

		@Override
		public void save(ParcelWriter stream, int flags)
		{
			// The write order here is the read order of the parcel constructor below.
			stream.write(basketId);
			stream.write(response);
		}

		public EswsPayment$EswsPaymentFinished2Param(ParcelReader stream)
		{
			basketId = stream.readString();
			response = stream.readString();
		}

		@Override
		public int getTimeout() {
			// Replaces the base timeout with 90000.
			return 90000;
		}
	}
