/*
 * Holds the outcome of starting a payment: the base result state plus an
 * EswsPayment$EswsPaymentStart2Info parsed from the same response. info is set only when
 * isValidResult() holds.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

	public class EswsPayment$EswsPaymentStart2Result extends EswsBase$EswsResult<EswsPayment$EswsPaymentStart2Param>
	{
		public static final ParcelCreator CREATOR = new EswsCreatorFactory(17);

		private final EswsPayment$EswsPaymentStart2Info info;

		public EswsPayment$EswsPaymentStart2Result(EswsPayment$EswsPaymentStart2Param param, TaskErrors$ITaskError failReason, EswsPayment$EswsPaymentStart2Info info)
		{
			super(param, failReason);
			this.info = info;
		}

		public EswsPayment$EswsPaymentStart2Info getInfo()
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

		public EswsPayment$EswsPaymentStart2Result(EswsPayment$EswsPaymentStart2Param param, JSONObject jsonObject) throws JSONException
		{
			super(param, jsonObject);
			if (isValidResult()) {
				// Parsed only for a valid response; a missing price, currency or
				// immediatePaymentFinish throws JSONException from here.
				info = new EswsPayment$EswsPaymentStart2Info(jsonObject);
			} else {
				info = null;
			}
		}

		public EswsPayment$EswsPaymentStart2Result(ParcelReader stream)
		{
			super(stream);
			if (isValidResult()) {
				// Reads info only when the base state just read marks the result valid.
				info = (EswsPayment$EswsPaymentStart2Info) stream.readObject(EswsPayment$EswsPaymentStart2Info.CREATOR);
			} else {
				info = null;
			}
		}
	}
