/*
 * Builds the JSON request for a Google Pay payment sheet from the payment-start data the server
 * returned. paymentDataRequest is the entry point. It starts from the apiVersion fields of
 * baseRequest, then adds a one-element allowedPaymentMethods array from cardPaymentMethod, a
 * transactionInfo object holding the formatted price, and merchantInfo. The helpers share no
 * mutable state and each returns a new object, so they can be called in any order. A JSONException
 * raised by any helper surfaces as a null result from paymentDataRequest.
 */
package app.util2;

import cz.welnorex.jizdnirady.esws.EswsPayment;

import java.math.BigDecimal;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GooglePayJson {
    public static final BigDecimal HUNDRED = new BigDecimal(100.0d);

    /**
     * Treats j as hundredths of the currency unit and divides in float, so 12345 gives "123.45"
     * and 500 gives "5.0".
     */
    public static String formatPrice(long j) {
        return Float.toString(j / 100.0f);
    }

    /**
     * Copies the items of the auth-method list into a JSON array in iteration order; each item is
     * cast to String, so an item of any other type throws ClassCastException.
     */
    public static JSONArray allowedAuthMethods(EswsPayment.googlePayInfo googlepayinfo) {
        JSONArray jSONArray = new JSONArray();
        Iterator it = googlepayinfo.getAllowedCardAuthMethods().itemIterator();
        while (it.hasNext()) {
            jSONArray.put((String) it.next());
        }
        return jSONArray;
    }

    /**
     * Same copy as allowedAuthMethods, applied to the card-network list.
     */
    public static JSONArray allowedCardNetworks(EswsPayment.googlePayInfo googlepayinfo) {
        JSONArray jSONArray = new JSONArray();
        Iterator it = googlepayinfo.getAllowedCardNetworks().itemIterator();
        while (it.hasNext()) {
            jSONArray.put((String) it.next());
        }
        return jSONArray;
    }

    /**
     * Produces {type, parameters:{allowedAuthMethods, allowedCardNetworks, billingAddressRequired,
     * billingAddressParameters:{format}}}; the address format is added even when
     * billingAddressRequired is false.
     */
    public static JSONObject baseCardPaymentMethod(EswsPayment.googlePayInfo googlepayinfo) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("type", googlepayinfo.getPaymentMethodType());
        JSONObject jSONObject2 = new JSONObject();
        jSONObject2.put("allowedAuthMethods", allowedAuthMethods(googlepayinfo));
        jSONObject2.put("allowedCardNetworks", allowedCardNetworks(googlepayinfo));
        jSONObject2.put("billingAddressRequired", googlepayinfo.isBillingAddressRequired());
        JSONObject jSONObject3 = new JSONObject();
        jSONObject3.put("format", googlepayinfo.getBillingAddressParametersFormat());
        jSONObject2.put("billingAddressParameters", jSONObject3);
        jSONObject.put("parameters", jSONObject2);
        return jSONObject;
    }

    public static JSONObject baseRequest(EswsPayment.googlePayInfo googlepayinfo) throws JSONException {
        return new JSONObject().put("apiVersion", googlepayinfo.getApiVersion()).put("apiVersionMinor", googlepayinfo.getApiVersionMinor());
    }

    /**
     * Adds tokenizationSpecification to a freshly built base card method, so the extra key never
     * appears on objects returned by baseCardPaymentMethod itself.
     */
    public static JSONObject cardPaymentMethod(EswsPayment.googlePayInfo googlepayinfo) throws JSONException {
        JSONObject baseCardPaymentMethod = baseCardPaymentMethod(googlepayinfo);
        baseCardPaymentMethod.put("tokenizationSpecification", tokenizationSpecification(googlepayinfo));
        return baseCardPaymentMethod;
    }

    /**
     * Maps 0 to "CZK", 1 to "EUR" and any other code to "none"; the result has the form of the
     * currency string that transactionInfo writes as currencyCode.
     */
    public static String currencyCode(int i) {
        return i == 0 ? "CZK" : i == 1 ? "EUR" : "none";
    }

    /**
     * Uses anonymous JSONObject subclasses whose initializer blocks call put, giving {type,
     * parameters:{gateway, gatewayMerchantId}}; a JSONException from put propagates out of the
     * constructor to the caller.
     */
    public static JSONObject tokenizationSpecification(final EswsPayment.googlePayInfo googlepayinfo) throws JSONException {
        return new JSONObject() {
            {
                put("type", googlepayinfo.getTokenizationSpecificationType());
                put("parameters", new JSONObject() {
                    {
                        put("gateway", googlepayinfo.getGateway());
                        put("gatewayMerchantId", googlepayinfo.getGatewayMerchantId());
                    }
                });
            }
        };
    }

    public static JSONObject merchantInfo(EswsPayment.googlePayInfo googlepayinfo) throws JSONException {
        return new JSONObject().put("merchantName", googlepayinfo.getMerchantName());
    }

    /**
     * str is written verbatim as transactionInfo.currencyCode, for example the "EUR" returned by
     * currencyCode(1).
     */
    public static JSONObject paymentDataRequest(EswsPayment.EswsPaymentStart2Info eswsPaymentStart2Info, String str) {
        EswsPayment.googlePayInfo googlePayInfoParsed = eswsPaymentStart2Info.getGooglePayInfoParsed();
        try {
            JSONObject baseRequest = baseRequest(googlePayInfoParsed);
            baseRequest.put("allowedPaymentMethods", new JSONArray().put(cardPaymentMethod(googlePayInfoParsed)));
            baseRequest.put("transactionInfo", transactionInfo(eswsPaymentStart2Info, str));
            baseRequest.put("merchantInfo", merchantInfo(googlePayInfoParsed));
            return baseRequest;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The price comes from the start info itself through formatPrice, while status and country
     * come from its parsed googlePayInfo.
     */
    public static JSONObject transactionInfo(EswsPayment.EswsPaymentStart2Info eswsPaymentStart2Info, String str) throws JSONException {
        EswsPayment.googlePayInfo googlePayInfoParsed = eswsPaymentStart2Info.getGooglePayInfoParsed();
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("totalPrice", formatPrice(eswsPaymentStart2Info.getPrice()));
        jSONObject.put("totalPriceStatus", googlePayInfoParsed.getTotalPriceStatus());
        jSONObject.put("countryCode", googlePayInfoParsed.getCountryCode());
        jSONObject.put("currencyCode", str);
        return jSONObject;
    }
}
