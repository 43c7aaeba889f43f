/*
 * Holds the outcome of the payment-types request: the base result state plus an
 * EswsPayment$EswsGetPaymentTypes2Info that is set only when isValidResult() holds. It can be
 * built from a fail reason, from response JSON, or from a parcel.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

	public class EswsPayment$EswsGetPaymentTypes2Result extends EswsBase$EswsResult<EswsPayment$EswsGetPaymentTypes2Param>
	{
		public static final ParcelCreator CREATOR = new EswsCreatorFactory(10);

		private final EswsPayment$EswsGetPaymentTypes2Info info;

		public EswsPayment$EswsGetPaymentTypes2Result(EswsPayment$EswsGetPaymentTypes2Param param, TaskErrors$ITaskError failReason, EswsPayment$EswsGetPaymentTypes2Info info)
		{
			super(param, failReason);
			this.info = info;
		}

		public EswsPayment$EswsGetPaymentTypes2Info getInfo()
		{
			return info;
		}

		@Override
		public void save(ParcelWriter stream, int flags)
		{
			// Base fields go first and info only for a valid result, which is exactly what the
			// parcel constructor expects when reading back.
			super.save(stream, flags);
			if (isValidResult()) {
				stream.write(info, flags);
			}
		}

		public EswsPayment$EswsGetPaymentTypes2Result(EswsPayment$EswsGetPaymentTypes2Param param, JSONObject jsonObject) throws JSONException
		{
			super(param, jsonObject);
			// super(param, jsonObject) runs first, so isValidResult already reflects the response
			// here, and an invalid response leaves info null without reading paymentTypes.
			if (isValidResult()) {
				info = new EswsPayment$EswsGetPaymentTypes2Info(jsonObject);
			} else {
				info = null;
			}
		}

		public EswsPayment$EswsGetPaymentTypes2Result(ParcelReader stream)
		{
			super(stream);
			if (isValidResult()) {
				// Reads info only when the base state just read says the result is valid.
				info = (EswsPayment$EswsGetPaymentTypes2Info) stream.readObject(EswsPayment$EswsGetPaymentTypes2Info.CREATOR);
			} else {
				info = null;
			}
		}
	}
