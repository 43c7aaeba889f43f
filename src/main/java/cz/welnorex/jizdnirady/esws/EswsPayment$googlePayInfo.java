/*
 * Parses a payment-method configuration JSON, held as a raw string by
 * EswsPayment$EswsPaymentStart2Info, into typed fields that do not change after construction. Two
 * arrays of strings become immutable lists and the remaining fourteen values are read with the
 * strict org.json getters, so the constructor throws JSONException when any of them is missing or
 * cannot be converted. It is not parcelable; EswsPayment$EswsPaymentStart2Info rebuilds it on each
 * call to getGooglePayInfoParsed, where any such failure becomes null.
 */
package cz.welnorex.jizdnirady.esws;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import a.JsonHelper;
import t5.ImmutableList;

	public class EswsPayment$googlePayInfo
	{
		/**
		 * Both lists are filled from JSON arrays of strings in array order.
		 */
		private final ImmutableList<String> allowedCardAuthMethods;
		private final ImmutableList<String> allowedCardNetworks;
		/**
		 * Read with getInt, so a missing key or a non-numeric value throws.
		 */
		private final int apiVersion;
		private final int apiVersionMinor;
		private final boolean assuranceDetailsRequired;
		private final String billingAddressParametersFormat;
		private final boolean billingAddressRequired;
		private final String countryCode;
		private final String environment;
		private final String gateway;
		private final String gatewayMerchantId;
		private final String googlepayMerchantId;
		private final String merchantName;
		private final String paymentMethodType;
		private final String tokenizationSpecificationType;
		private final String totalPriceStatus;

		public EswsPayment$googlePayInfo(JSONObject jsonObject) throws JSONException
		{
			// Each list is collected into a growing array that backs the immutable list
			r0.Checks.checkNonnegative(4, "initialCapacity");
			Object[] allowedCardAuthMethods = new Object[4];
			JSONArray allowedCardAuthMethodsArray = JsonHelper.getJsonArray("allowedCardAuthMethods", jsonObject);
			int allowedCardAuthMethodsCount = 0;
			for (int i = 0; i < allowedCardAuthMethodsArray.length(); i++) {
				String item = allowedCardAuthMethodsArray.getString(i);
				// The array is copied into a larger one only when the next element would not fit,
				// so with four starting slots the fifth method is the first to cause a copy.
				if (allowedCardAuthMethods.length < allowedCardAuthMethodsCount + 1) {
					allowedCardAuthMethods = Arrays.copyOf(allowedCardAuthMethods, t5.b.c(allowedCardAuthMethods.length, allowedCardAuthMethodsCount + 1));
				}
				allowedCardAuthMethods[allowedCardAuthMethodsCount++] = item;
			}
			this.allowedCardAuthMethods = ImmutableList.h(allowedCardAuthMethodsCount, allowedCardAuthMethods);

			// The second list repeats the same steps with its own array and counter.
			r0.Checks.checkNonnegative(4, "initialCapacity");
			Object[] allowedCardNetworks = new Object[4];
			JSONArray allowedCardNetworksArray = JsonHelper.getJsonArray("allowedCardNetworks", jsonObject);
			int allowedCardNetworksCount = 0;
			for (int i = 0; i < allowedCardNetworksArray.length(); i++) {
				String item = allowedCardNetworksArray.getString(i);
				// Same growth rule as above: the fifth network is the first to cause a copy.
				if (allowedCardNetworks.length < allowedCardNetworksCount + 1) {
					allowedCardNetworks = Arrays.copyOf(allowedCardNetworks, t5.b.c(allowedCardNetworks.length, allowedCardNetworksCount + 1));
				}
				allowedCardNetworks[allowedCardNetworksCount++] = item;
			}
			this.allowedCardNetworks = ImmutableList.h(allowedCardNetworksCount, allowedCardNetworks);

			// From here on every value is required, so an absent key throws before the object is
			// complete and no partly filled instance escapes.
			this.apiVersion = jsonObject.getInt("apiVersion");
			this.apiVersionMinor = jsonObject.getInt("apiVersionMinor");
			// getBoolean accepts only a boolean or the strings true and false, in any case.
			this.assuranceDetailsRequired = jsonObject.getBoolean("assuranceDetailsRequired");
			this.billingAddressParametersFormat = jsonObject.getString("billingAddressParametersFormat");
			this.billingAddressRequired = jsonObject.getBoolean("billingAddressRequired");
			this.countryCode = jsonObject.getString("countryCode");
			this.environment = jsonObject.getString("environment");
			this.gateway = jsonObject.getString("gateway");
			this.gatewayMerchantId = jsonObject.getString("gatewayMerchantId");
			this.googlepayMerchantId = jsonObject.getString("googlepayMerchantId");
			this.merchantName = jsonObject.getString("merchantName");
			this.paymentMethodType = jsonObject.getString("paymentMethodType");
			this.tokenizationSpecificationType = jsonObject.getString("tokenizationSpecificationType");
			this.totalPriceStatus = jsonObject.getString("totalPriceStatus");
		}

		/**
		 * Returns the stored immutable list itself, which callers cannot modify.
		 */
		public ImmutableList<String> getAllowedCardAuthMethods() {
			return allowedCardAuthMethods;
		}

		public ImmutableList<String> getAllowedCardNetworks() {
			return allowedCardNetworks;
		}

		public int getApiVersion() {
			return apiVersion;
		}

		public int getApiVersionMinor() {
			return apiVersionMinor;
		}

		public boolean isAssuranceDetailsRequired() {
			return assuranceDetailsRequired;
		}

		public String getBillingAddressParametersFormat() {
			return billingAddressParametersFormat;
		}

		public boolean isBillingAddressRequired() {
			return billingAddressRequired;
		}

		public String getCountryCode() {
			return countryCode;
		}

		public String getEnvironment() {
			return environment;
		}

		public String getGateway() {
			return gateway;
		}

		public String getGatewayMerchantId() {
			return gatewayMerchantId;
		}

		public String getGooglepayMerchantId() {
			return googlepayMerchantId;
		}

		public String getMerchantName() {
			return merchantName;
		}

		public String getPaymentMethodType() {
			return paymentMethodType;
		}

		public String getTokenizationSpecificationType() {
			return tokenizationSpecificationType;
		}

		public String getTotalPriceStatus() {
			return totalPriceStatus;
		}
	}
