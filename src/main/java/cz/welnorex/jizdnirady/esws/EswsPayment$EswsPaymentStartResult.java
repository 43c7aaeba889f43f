/*
 * Holds the outcome of the startPayment request: the base result state plus an
 * EswsPayment$EswsPaymentStartInfo read from the same response. info is set only when
 * isValidResult() holds.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.task.TaskErrors$ITaskError;

import org.json.JSONException;
import org.json.JSONObject;

import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

	public class EswsPayment$EswsPaymentStartResult extends EswsBase$EswsResult<EswsPayment$EswsPaymentStartParam>
	{
		public static final ParcelCreator CREATOR = new EswsCreatorFactory(20);

		private final EswsPayment$EswsPaymentStartInfo info;

		public EswsPayment$EswsPaymentStartResult(EswsPayment$EswsPaymentStartParam param, TaskErrors$ITaskError failReason, EswsPayment$EswsPaymentStartInfo info)
		{
			super(param, failReason);
			this.info = info;
		}

		public EswsPayment$EswsPaymentStartInfo getInfo()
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

		public EswsPayment$EswsPaymentStartResult(EswsPayment$EswsPaymentStartParam param, JSONObject jsonObject) throws JSONException
		{
			super(param, jsonObject);
			if (isValidResult()) {
				// Parsed only for a valid response; a missing data key throws JSONException from
				// here.
				info = new EswsPayment$EswsPaymentStartInfo(jsonObject);
			} else {
				info = null;
			}
		}

		public EswsPayment$EswsPaymentStartResult(ParcelReader stream)
		{
			super(stream);
			if (isValidResult()) {
				// Reads info only when the base state just read marks the result valid.
				info = (EswsPayment$EswsPaymentStartInfo) stream.readObject(EswsPayment$EswsPaymentStartInfo.CREATOR);
			} else {
				info = null;
			}
		}
	}
