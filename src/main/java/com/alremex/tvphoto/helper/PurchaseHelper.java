/*
 * Checks the Play Billing purchase cache and copies two in-app unlocks into shared preferences.
 * getPurchased opens the preferences, builds a client that reports to this listener and starts an
 * asynchronous connection. Once setup succeeds, the callback queries in-app purchases, checks each
 * signature through Security and writes the freeVersion and screensaverLocked flags. Both flags
 * mean locked when true, so a verified purchase sets its flag false, and a flag that was false
 * with no matching purchase is set back to true.
 */
package com.alremex.tvphoto.helper;

import android.annotation.SuppressLint;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.alremex.tvphoto.system.Security;

import java.io.IOException;
import java.util.List;

import static com.alremex.tvphoto.TVPhotoApplication.getContext;

public class PurchaseHelper implements PurchasesUpdatedListener {
    /**
     * Held statically and replaced on each getPurchased call; the billing callback reads it later,
     * so it is assigned before the connection starts.
     */
    @SuppressLint("StaticFieldLeak")
    private static SharedPrefs prefs;
    /**
     * Compared with Purchase.getSku(), so these must equal the in-app product ids as the store
     * reports them.
     */
    private static final String FULL_VERSION = "unlock_app";
    private static final String UNLOCK_SCREENSAVER = "unlock_daydream";

    private BillingClient billingClient;

    public void getPurchased()
    {
        prefs = new SharedPrefs(getContext(), getContext().getPackageName() + "_preferences");
        billingClient = BillingClient.newBuilder(getContext())
                .enablePendingPurchases().setListener(this).build();
        
        billingClient = BillingClient.newBuilder(getContext())
                .enablePendingPurchases().setListener(this).build();
        // The result arrives later on this listener and nothing here waits for it, so the
        // preference flags change only after onBillingSetupFinished runs.
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Unwritten keys default to true (locked); the old values are kept so the
                    // steps after the loop can tell which flags were unlocked before this query.
                    Boolean freeVersionFlag = prefs.getBoolean("freeVersion", true);
                    Boolean screensaverFlag = prefs.getBoolean("screensaverLocked", true);
                    // Each flag is assumed locked until a verified, purchased item in this query
                    // proves otherwise.
                    Boolean freeVersionNewFlag = true;
                    Boolean screensaverNewFlag = true;

                    Purchase.PurchasesResult queryPurchase = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    List<Purchase> queryPurchases = queryPurchase.getPurchasesList();

                    if (queryPurchases != null && queryPurchases.size() > 0) {
                        for (Purchase purchase : queryPurchases) {
                            // A failing signature shows a toast and returns at once, so later
                            // purchases and the relock steps below are not processed in that run.
                            if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                                // Invalid purchase
                                Toast.makeText(getContext(), "Error : Invalid Purchase", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Only the PURCHASED state unlocks; a pending purchase leaves the flag
                            // locked.
                            if (purchase.getSku().equals(FULL_VERSION) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                prefs.putBoolean("freeVersion", false);
                                freeVersionNewFlag = false;
                            }
                            if (purchase.getSku().equals(UNLOCK_SCREENSAVER) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                prefs.putBoolean("screensaverLocked", false);
                                screensaverNewFlag = false;
                            }
                        }
                    }

                    // Worked case: freeVersion was stored false, and the query holds no purchased
                    // unlock_app item, so freeVersionNewFlag is still true and the flag is written
                    // back to true.
                    if (!freeVersionFlag && freeVersionNewFlag) {
                        prefs.putBoolean("freeVersion", true);
                    }

                    if (!screensaverFlag && screensaverNewFlag) {
                        prefs.putBoolean("screensaverLocked", true);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }

    /**
     * An IOException from Security.getKey is treated the same as a bad signature.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            return Security.verifyPurchase(Security.getKey(), signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }
}
