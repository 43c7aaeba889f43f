/*
 * Describes one payment option from the payment-types answer: its numeric type, display name,
 * image URL and detail string. The predicates classify an option by its type number alone, and
 * equality and hash use only paymentType and paymentTypeDetail, so two options that differ only in
 * name or image are equal.
 */
package cz.welnorex.jizdnirady.esws;

import cz.welnorex.jizdnirady.lib.base.ApiBase$ApiParcelable;

import org.json.JSONObject;

import a.JsonHelper;
import z7.ParcelCreator;
import z7.ParcelReader;
import z7.ParcelWriter;

	public class EswsPayment$EswsPaymentTypeInfo extends ApiBase$ApiParcelable
	{
		public static final ParcelCreator CREATOR = new EswsCreatorFactory(23);

		private final int paymentType;
		private final String name;
		private final String imageUrl;
		private final String paymentTypeDetail;

		public EswsPayment$EswsPaymentTypeInfo(JSONObject jsonObject)
		{
			// optInt yields 0 when paymentType is missing or not a number, so such an entry
			// matches none of the predicates below.
			paymentType = jsonObject.optInt("paymentType");
			name = JsonHelper.getJsonString("name", jsonObject);
			imageUrl = JsonHelper.getJsonString("imageUrl", jsonObject);
			paymentTypeDetail = JsonHelper.getJsonString("paymentTypeDetail", jsonObject);
		}

		public int getPaymentType()
		{
			return paymentType;
		}

		public String getName()
		{
			return name;
		}

		public String getImageUrl()
		{
			return imageUrl;
		}

		public String getPaymentTypeDetail()
		{
			return paymentTypeDetail;
		}

		/**
		 * True only for type 14.
		 */
		public boolean isOneClick()
		{
			return paymentType == 14;
		}

		public boolean isCsobCard()
		{
			// True only for type 7.
			return paymentType == 7;
		}

		/**
		 * True for 1, 7 or 14, so every option for which isOneClick or isCsobCard is true also
		 * counts here.
		 */
		public boolean isPaymentByCard()
		{
			return paymentType == 7 || paymentType == 1 || paymentType == 14;
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			EswsPayment$EswsPaymentTypeInfo that = (EswsPayment$EswsPaymentTypeInfo) o;

			// name and imageUrl are left out of the comparison on purpose of the code's rule: only
			// type and detail decide equality.
			if (paymentType != that.paymentType) return false;
			return paymentTypeDetail != null ? paymentTypeDetail.equals(that.paymentTypeDetail) : that.paymentTypeDetail == null;
		}

		@Override
		public int hashCode()
		{
			// Uses the same two fields as equals, so equal options hash equally; a type of 7 with
			// a null detail hashes to 31*7+0 = 217.
			int result = paymentType;
			result = 31 * result + (paymentTypeDetail != null ? paymentTypeDetail.hashCode() : 0);
			return result;
		}

		@Override
		public void save(ParcelWriter stream, int flags)
		{
			// This order must stay the same as the reads in the parcel constructor.
			stream.write(paymentType);
			stream.write(name);
			stream.write(imageUrl);
			stream.write(paymentTypeDetail);
		}

		public EswsPayment$EswsPaymentTypeInfo(ParcelReader stream)
		{
			paymentType = stream.readInt();
			name = stream.readString();
			imageUrl = stream.readString();
			paymentTypeDetail = stream.readString();
		}
	}
