/*
 * Parses the JSON string Play returns for a purchase, keeping the raw string and its signature
 * unchanged next to the purchase state and developer payload read from it.
 */
package com.longe9.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as Google Play returns it: its JSON and the signature over that JSON. */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final int purchaseState;
    private final String developerPayload;

    public Purchase(String originalJson, String signature) throws JSONException {
        // Parsing comes first, so malformed JSON throws JSONException before any field is set; a
        // missing key gives 0 or an empty string through optInt and optString.
        JSONObject json = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        purchaseState = json.optInt("purchaseState");
        developerPayload = json.optString("developerPayload");
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
