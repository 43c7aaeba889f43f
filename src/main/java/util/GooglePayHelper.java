package util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import cz.welnorex.jizdnirady.esws.EswsPayment;

/** Parts of a Google Pay payment data request, from the shop's Google Pay settings of the payment. */
public final class GooglePayHelper {
    private GooglePayHelper() {
    }

    /** The card payment method with its tokenization through the shop's gateway. */
    public static JSONObject getAllowedPaymentMethod(EswsPayment.googlePayInfo info) throws JSONException {
        JSONObject parameters = new JSONObject()
                .put("allowedAuthMethods", new JSONArray(info.getAllowedCardAuthMethods()))
                .put("allowedCardNetworks", new JSONArray(info.getAllowedCardNetworks()))
                .put("billingAddressRequired", info.isBillingAddressRequired())
                .put("assuranceDetailsRequired", info.isAssuranceDetailsRequired());
        if (info.isBillingAddressRequired()) {
            parameters.put("billingAddressParameters", new JSONObject().put("format", info.getBillingAddressParametersFormat()));
        }
        JSONObject tokenization = new JSONObject()
                .put("type", info.getTokenizationSpecificationType())
                .put("parameters", new JSONObject().put("gateway", info.getGateway()).put("gatewayMerchantId", info.getGatewayMerchantId()));
        return new JSONObject().put("type", info.getPaymentMethodType()).put("parameters", parameters).put("tokenizationSpecification", tokenization);
    }

    /** The price to pay (hundredths in the shop, units with two decimals for Google Pay). */
    public static JSONObject getTransactionInfo(EswsPayment.EswsPaymentStart2Info payment, String currencyCode) throws JSONException {
        EswsPayment.googlePayInfo info = payment.getGooglePayInfoParsed();
        return new JSONObject()
                .put("totalPriceStatus", info.getTotalPriceStatus())
                .put("totalPrice", String.format(Locale.ROOT, "%d.%02d", payment.getPrice() / 100, payment.getPrice() % 100))
                .put("currencyCode", currencyCode)
                .put("countryCode", info.getCountryCode());
    }
}
