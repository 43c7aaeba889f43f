/*
 * Holds the answer to starting a payment: a payment URL, price, currency, an
 * immediatePaymentFinish flag and a googlePayInfo JSON string kept raw. getGooglePayInfoParsed
 * turns that string into an EswsPayment$googlePayInfo on demand. save and the parcel constructor
 * share one field order.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONException;
import org.json.JSONObject;

import a.JsonHelper;
import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

	public class EswsPayment$EswsPaymentStart2Info extends ApiBase$ApiParcelable
	{
		public static final ParcelCreator CREATOR = new EswsCreatorFactory(15);

		private final String paymentUrl;
		private final int price;
		private final int currency;
		private final boolean immediatePaymentFinish;
		private final String googlePayInfo;


		public EswsPayment$EswsPaymentStart2Info(JSONObject jsonObject) throws JSONException
		{
			paymentUrl = JsonHelper.getJsonString("paymentURL", jsonObject);
			// price, currency and immediatePaymentFinish use the strict org.json getters, so a
			// missing key throws JSONException out of this constructor.
			price = jsonObject.getInt("price");
			currency = jsonObject.getInt("currency");
			immediatePaymentFinish = jsonObject.getBoolean("immediatePaymentFinish");
			googlePayInfo = JsonHelper.getJsonString("googlePayInfo", jsonObject);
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

		public String getGooglePayInfo() {
			return googlePayInfo;
		}

		public EswsPayment$googlePayInfo getGooglePayInfoParsed()
		{
			// An empty string yields null, and so does any exception while parsing, so callers get
			// either a fully read object or null.
			if (googlePayInfo.isEmpty()){
				return null;
			}else{
				try {
					return new EswsPayment$googlePayInfo(new JSONObject(googlePayInfo));
				}
				catch (Exception e){
					return null;
				}
			}
		}

		@Override
		public void save(ParcelWriter stream, int flags)
		{
			// This order must stay the same as the reads in the parcel constructor.
			stream.write(paymentUrl);
			stream.write(price);
			stream.write(currency);
			stream.write(immediatePaymentFinish);
			stream.write(googlePayInfo);
		}

		public EswsPayment$EswsPaymentStart2Info(ParcelReader stream)
		{
			paymentUrl = stream.readString();
			price = stream.readInt();
			currency = stream.readInt();
			immediatePaymentFinish = stream.readBoolean();
			googlePayInfo = stream.readString();
		}
	}
