/*
 * Stand-in for the Google Pay request helper library (app.googlepay.helper, shrunk in the app to
 * j.h.a.*), which Maven Central does not serve. Members: those the app calls. It builds the
 * Google Pay API request JSON for a card paid through the given payment gateway.
 */
package app.googlepay.helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayRequestBuilder {
    private final String gateway;
    private j.h.a.d authMethod;
    private String merchantName;
    private String gatewayMerchantId;
    private JSONArray allowedCardNetworks;
    private JSONObject transactionInfo;

    public GooglePayRequestBuilder(String gateway) {
        this.gateway = gateway;
    }

    public void setConfig(j.h.a.d authMethod) {
        this.authMethod = authMethod;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setGatewayMerchantId(String gatewayMerchantId) {
        this.gatewayMerchantId = gatewayMerchantId;
    }

    public void setAllowedCardNetworks(JSONArray allowedCardNetworks) {
        this.allowedCardNetworks = allowedCardNetworks;
    }

    /**
     * The amount in pence; an estimated price (a pre-authorisation) is sent as ESTIMATED, otherwise
     * FINAL.
     */
    public void setTransactionInfo(Integer totalPricePence, String countryCode, String currencyCode, boolean estimated) {
        try {
            transactionInfo = new JSONObject()
                    .put("totalPrice", String.format(java.util.Locale.UK, "%.2f", (totalPricePence == null ? 0 : totalPricePence) / 100.0))
                    .put("totalPriceStatus", estimated ? "ESTIMATED" : "FINAL")
                    .put("countryCode", countryCode)
                    .put("currencyCode", currencyCode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject build() {
        try {
            JSONObject parameters = new JSONObject()
                    .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put(authMethod == null ? "CRYPTOGRAM_3DS" : authMethod.name()))
                    .put("allowedCardNetworks", allowedCardNetworks == null ? new JSONArray() : allowedCardNetworks);
            JSONObject tokenization = new JSONObject()
                    .put("type", "PAYMENT_GATEWAY")
                    .put("parameters", new JSONObject().put("gateway", gateway).put("gatewayMerchantId", gatewayMerchantId));
            JSONObject card = new JSONObject()
                    .put("type", "CARD")
                    .put("parameters", parameters)
                    .put("tokenizationSpecification", tokenization);
            return new JSONObject()
                    .put("apiVersion", 2)
                    .put("apiVersionMinor", 0)
                    .put("merchantInfo", new JSONObject().put("merchantName", merchantName))
                    .put("allowedPaymentMethods", new JSONArray().put(card))
                    .putOpt("transactionInfo", transactionInfo);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
