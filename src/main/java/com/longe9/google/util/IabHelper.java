/*
 * Binds Google Play's in-app billing service, records whether in-app items are supported, and runs
 * one purchase from the buy intent to the activity result. launchPurchaseFlow uses the service
 * that startSetup bound. It stores the request code and listener, and handleActivityResult
 * consumes them, so only one purchase is open at a time. A result is reported as OK with a
 * Purchase only when Play returned both data and a signature and that signature verifies under the
 * Base64 public key given to the constructor.
 */
package com.longe9.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * In-app billing over Google Play's billing service (API version 3): binds the service, checks
 * that in-app billing is supported, and runs one purchase at a time. A purchase is accepted only
 * when its signature verifies against the app's public key.
 */
public class IabHelper {
    /**
     * These are Play billing response codes used here; IABHELPER_VERIFICATION_FAILED is this
     * helper's own negative code for a purchase whose signature does not verify.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private final Context context;
    private final String base64PublicKey;
    /**
     * Set when the service connects and cleared on disconnect; launchPurchaseFlow calls it
     * directly.
     */
    private IInAppBillingService service;
    private boolean setupDone = false;
    /**
     * Together with purchaseListener this marks the open purchase: a non-null listener means one
     * is open, and handleActivityResult only answers results whose request code equals this value.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept rather than the given one, so the helper does not hold
        // the Activity it was created from; bindService and getPackageName both go through it.
        this.context = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    /** Binds Play's billing service; the listener hears whether in-app billing can be used. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // Starts as billing unavailable so that, if the binder yields no service
                // interface, the listener hears 3 rather than OK.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
                // Only response 0 sets setupDone; any other code, including 6 from a
                // RemoteException, leaves it false, but the listener is told either way.
                setupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect setupDone goes false with the service, so setup has to run
                // again.
                service = null;
                setupDone = false;
            }
        };
        // If the bind is refused, onServiceConnected never runs, so the listener is answered here
        // at once with 3.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
        }
    }

    public boolean returnSetupDone() {
        return setupDone;
    }

    /**
     * Opens Play's purchase screen for sku; its answer comes back through handleActivityResult.
     * Throws IllegalStateException while another purchase is still open.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // A non-null purchaseListener means neither handleActivityResult nor flagEndAsync has
        // closed the last purchase.
        if (purchaseListener != null) {
            throw new IllegalStateException("Can't buy " + sku + ": another purchase is in progress");
        }
        int response;
        try {
            Bundle buyIntent = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            // RESPONSE_CODE decides the path: 0 opens the purchase screen, and any other code goes
            // straight to the listener with no Purchase.
            response = buyIntent.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // The request code and listener are stored only after startIntentSenderForResult
                // returns, so a SendIntentException leaves no purchase open and the listener hears
                // 6.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                return;
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            response = BILLING_RESPONSE_RESULT_ERROR;
        }
        // Reached on a non-OK buy-intent code or a caught exception; the purchase never opened, so
        // purchaseListener stays null.
        listener.onIabPurchaseFinished(new IabResult(response), null);
    }

    /** Ends the open purchase with the purchase screen's answer; false for any other request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with any other request code, or one arriving with no open purchase, is left for
        // the caller to handle.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        // The listener is copied before flagEndAsync clears the field, so the purchase is already
        // closed when the callback runs and the callback may start another.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        flagEndAsync();
        // A null result intent is treated as one with no extras, so RESPONSE_CODE defaults to 0
        // and both purchase strings are null.
        data = data == null ? new Intent() : data;
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        Purchase purchase = null;
        // For example, RESULT_CANCELED gives 1 whatever the extras say; RESULT_OK with a missing
        // extra and the default code 0 gives 6; RESULT_OK with both extras and code 0 gives 0 only
        // if the signature verifies, else -1003.
        if (resultCode == Activity.RESULT_CANCELED) {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        } else if (resultCode != Activity.RESULT_OK || purchaseData == null || signature == null) {
            // A non-zero code sent by Play is kept; only a code of 0 that contradicts the missing
            // data becomes 6.
            response = response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_ERROR : response;
        } else if (response == BILLING_RESPONSE_RESULT_OK) {
            try {
                // Parsing comes first, so malformed JSON yields 6 before verification is tried,
                // while well-formed JSON with a bad signature yields -1003.
                purchase = new Purchase(purchaseData, signature);
                response = verify(purchaseData, signature) ? response : IABHELPER_VERIFICATION_FAILED;
            } catch (JSONException e) {
                response = BILLING_RESPONSE_RESULT_ERROR;
            }
        }
        // The Purchase is passed only with a final code of 0; after a verification failure it
        // exists, but the listener gets null.
        listener.onIabPurchaseFinished(new IabResult(response), response == BILLING_RESPONSE_RESULT_OK ? purchase : null);
        return true;
    }

    /** Marks no purchase open. */
    public void flagEndAsync() {
        // The stored request code stays, but handleActivityResult ignores it while the listener is
        // null.
        purchaseListener = null;
    }

    /** Whether signature is the SHA1withRSA signature of signedData under the app's public key. */
    private boolean verify(String signedData, String signature) {
        try {
            // The key is decoded on every call; a key that is not valid Base64 or not an X.509 RSA
            // key makes decode or generatePublic throw, and the catch turns that into false.
            byte[] key = Base64.decode(base64PublicKey, Base64.DEFAULT);
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
            verifier.update(signedData.getBytes());
            // A signature string that is not valid Base64 throws IllegalArgumentException and
            // likewise gives false.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
