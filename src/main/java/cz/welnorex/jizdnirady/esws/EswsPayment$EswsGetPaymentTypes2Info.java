/*
 * Turns the paymentTypes array of a response into an immutable list of
 * EswsPayment$EswsPaymentTypeInfo and carries that list through parcels. It is built either from
 * JSON or from a parcel, and save writes the list in the form the parcel constructor reads back.
 * isOneClickAvailable scans the list for an entry whose isOneClick is true.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import a.JsonHelper;
import t5.ImmutableList;
import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

	public class EswsPayment$EswsGetPaymentTypes2Info extends ApiBase$ApiParcelable
	{
		/**
		 * Used by the result class to read this object back from a parcel.
		 */
		public static final ParcelCreator CREATOR = new EswsCreatorFactory(8);

		private final ImmutableList<EswsPayment$EswsPaymentTypeInfo> paymentTypes;



		public EswsPayment$EswsGetPaymentTypes2Info(JSONObject jsonObject) throws JSONException
		{
			// Parsed items go into a growing array that backs the immutable list
			r0.Checks.checkNonnegative(4, "initialCapacity");
			Object[] items = new Object[4];
			JSONArray paymentTypesArray = JsonHelper.getJsonArray("paymentTypes", jsonObject);
			int count = 0;
			for (int i = 0; i < paymentTypesArray.length(); i++) {
				EswsPayment$EswsPaymentTypeInfo info = new EswsPayment$EswsPaymentTypeInfo(paymentTypesArray.getJSONObject(i));
				// The array is copied into a larger one only when the next item would not fit, so
				// with four starting slots the fifth item causes the first copy.
				if (items.length < count + 1) {
					items = Arrays.copyOf(items, t5.b.c(items.length, count + 1));
				}
				items[count++] = info;
			}
			paymentTypes = ImmutableList.h(count, items);
		}

		public ImmutableList<EswsPayment$EswsPaymentTypeInfo> getPaymentTypes()
		{
			return paymentTypes;
		}

		/**
		 * Returns false for an empty list and stops at the first one-click entry found.
		 */
		public boolean isOneClickAvailable(){
			t5.e it = paymentTypes.listIterator(0);
			while (it.hasNext()){
				if(((EswsPayment$EswsPaymentTypeInfo) it.next()).isOneClick()){
					return true;
				}
			}
			return false;
		}

		@Override
		public void save(ParcelWriter stream, int flags)
		{
			stream.write(paymentTypes, flags);
		}

		public EswsPayment$EswsGetPaymentTypes2Info(ParcelReader stream)
		{
			// Reads the list with the element creator, mirroring the single write in save.
			paymentTypes = stream.readImmutableList(EswsPayment$EswsPaymentTypeInfo.CREATOR);
		}
	}
