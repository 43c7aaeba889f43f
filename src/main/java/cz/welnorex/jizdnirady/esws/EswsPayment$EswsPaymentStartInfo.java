/*
 * Wraps the data string of a startPayment response and carries it through parcels.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

	public class EswsPayment$EswsPaymentStartInfo extends ApiBase$ApiParcelable
	{
		public static final ParcelCreator CREATOR = new EswsCreatorFactory(18);

		private final String data;

		public EswsPayment$EswsPaymentStartInfo(JSONObject jsonObject) throws JSONException
		{
			// getString throws JSONException when data is missing, so the result constructor fails
			// rather than storing null.
			this.data = jsonObject.getString("data");
		}

		public String getData()
		{
			return data;
		}


		@Override
		public void save(ParcelWriter stream, int flags)
		{
			// One string is written, matching the single read in the parcel constructor.
			stream.write(data);
		}

		public EswsPayment$EswsPaymentStartInfo(EswsPayment$EswsPaymentStartInfo cancelInfo, EswsPayment$EswsPaymentStartInfo info)
		{
			this.data = cancelInfo.data;
		}

		public EswsPayment$EswsPaymentStartInfo(ParcelReader stream)
		{
			this.data = stream.readString();
		}
	}
