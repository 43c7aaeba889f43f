/*
 * Holds the outcome of finishing a payment: the base result state plus an
 * EswsBasket$EswsGetBasketInfo parsed from the same response. info is set only when
 * isValidResult() holds.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

	public class EswsPayment$EswsPaymentFinished2Result extends EswsBase$EswsResult<EswsPayment$EswsPaymentFinished2Param>
	{
		public static final ParcelCreator CREATOR = new EswsCreatorFactory(14);

		private final EswsBasket$EswsGetBasketInfo info;

		public EswsPayment$EswsPaymentFinished2Result(EswsPayment$EswsPaymentFinished2Param param, TaskErrors$ITaskError failReason, EswsBasket$EswsGetBasketInfo info)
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
			// Base fields go first and info only for a valid result, matching the parcel
			// constructor.
			if (isValidResult()) {
				stream.write(info, flags);
			}
		}

		public EswsPayment$EswsPaymentFinished2Result(EswsPayment$EswsPaymentFinished2Param param, JSONObject jsonObject) throws JSONException
		{
			super(param, jsonObject);
			// Parsed only after super has judged the response valid; otherwise info stays null.
			if (isValidResult()) {
				info = new EswsBasket$EswsGetBasketInfo(jsonObject);
			} else {
				info = null;
			}
		}

		public EswsPayment$EswsPaymentFinished2Result(ParcelReader stream)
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
