/*
 * Holds the outcome of the payment check: the base result state plus an
 * EswsBasket$EswsGetBasketInfo parsed from the same response JSON. info is set only when
 * isValidResult() holds.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

	public class EswsPayment$EswsPaymentCheckResult extends EswsBase$EswsResult<EswsPayment$EswsPaymentCheckParam>
	{
		public static final ParcelCreator CREATOR = new EswsCreatorFactory(12);

		private final EswsBasket$EswsGetBasketInfo info;

		public EswsPayment$EswsPaymentCheckResult(EswsPayment$EswsPaymentCheckParam param, TaskErrors$ITaskError failReason, EswsBasket$EswsGetBasketInfo info)
		{
			super(param, failReason);
			this.info = info;
		}

		public EswsBasket$EswsGetBasketInfo getInfo()
		{
			return info;
		}

		@Override
		public void save(ParcelWriter stream, int flags)
		{
			super.save(stream, flags);
			// Base fields go first and info only for a valid result, the same order the parcel
			// constructor reads.
			if (isValidResult()) {
				stream.write(info, flags);
			}
		}

		public EswsPayment$EswsPaymentCheckResult(EswsPayment$EswsPaymentCheckParam param, JSONObject jsonObject) throws JSONException
		{
			super(param, jsonObject);
			// The basket info is parsed from the whole response object after the base constructor
			// has judged it valid.
			if (isValidResult()) {
				info = new EswsBasket$EswsGetBasketInfo(jsonObject);
			} else {
				info = null;
			}
		}

		public EswsPayment$EswsPaymentCheckResult(ParcelReader stream)
		{
			super(stream);
			if (isValidResult()) {
				// Reads info only when the base state just read marks the result valid.
				info = (EswsBasket$EswsGetBasketInfo) stream.readObject(EswsBasket$EswsGetBasketInfo.CREATOR);
			} else {
				info = null;
			}
		}
	}
