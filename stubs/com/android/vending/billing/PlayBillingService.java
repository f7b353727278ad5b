/* Stand-in for Google Play's billing service: in-app billing (API 3 and up) is supported, and a
 * purchase gets a buy intent for Play's purchase screen. It never answers paid: what that screen
 * answers comes back to the buyer's onActivityResult, as on Android. */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PlayBillingService extends IInAppBillingService.Stub {
    private final Context context;

    public PlayBillingService(Context context) {
        this.context = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle buyIntent = new Bundle();
        buyIntent.putInt("RESPONSE_CODE", 0);
        buyIntent.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return buyIntent;
    }
}
