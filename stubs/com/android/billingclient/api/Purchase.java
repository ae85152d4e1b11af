/*
 * Stand-in for Google Play Billing (com.android.billingclient), a service this build does not
 * include. Kept under the shrunk names BaseDrawerActivity uses. The client connects, finds no
 * purchases and completes no purchase, so the app stays unpaid.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** Purchase: a signed purchase record, read from its JSON. */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    /** getOrderId() */
    public String a() {
        return json.optString("orderId");
    }

    /** getOriginalJson() */
    public String b() {
        return originalJson;
    }

    /** getPurchaseState(): 1 purchased, 2 pending, 0 unspecified. */
    public int c() {
        // The JSON stores 0 for purchased and 4 for pending.
        switch (json.optInt("purchaseState", 1)) {
            case 0:
                return 1;
            case 4:
                return 2;
            default:
                return 0;
        }
    }

    /** getPurchaseTime() */
    public long d() {
        return json.optLong("purchaseTime");
    }

    /** getPurchaseToken() */
    public String e() {
        return json.optString("purchaseToken", json.optString("token"));
    }

    /** getSignature() */
    public String f() {
        return signature;
    }

    /** getSkus() */
    public ArrayList<String> g() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.optString(i));
            }
        } else if (json.has("productId")) {
            skus.add(json.optString("productId"));
        }
        return skus;
    }

    /** isAcknowledged() */
    public boolean h() {
        return json.optBoolean("acknowledged", true);
    }

    /** isAutoRenewing() */
    public boolean i() {
        return json.optBoolean("autoRenewing");
    }
}
