/*
 * Shows a leanback guided-step screen that sells one in-app product through the Play Billing
 * library and records the unlock in a boolean preference. The activity turns its launch extras
 * into static fields that choose the product id and preference key, then adds PurchaseFragment,
 * which reads those statics. The fragment connects a BillingClient and reconciles existing
 * purchases. On the Buy action it queries the product and launches the billing flow. Results
 * arrive in onPurchasesUpdated and pass through handlePurchases, which checks signatures and
 * acknowledges new purchases. A confirmed purchase stores false under the key, thanks the user and
 * either restarts MainActivity or returns RESULT_OK.
 */
package com.alremex.tvphoto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.alremex.tvphoto.R;
import com.alremex.tvphoto.TVPhotoApplication;
import com.alremex.tvphoto.helper.SharedPrefs;
import com.alremex.tvphoto.system.Security;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PurchaseActivity extends FragmentActivity  {

    /**
     * These are static so PurchaseFragment can read the launch options; they persist between
     * launches until new extras overwrite them.
     */
    static String version = "unlock_functions";
    static Boolean dev = false;
    static Boolean restart = false;

    /**
     * Product id and preference key currently in use; onCreate points them at one of the two known
     * products.
     */
    private static String PRODUCT = "unlock_app";
    private static String PREF_KEY = "freeVersion";
    private static final String FULL_VERSION  = "unlock_app";
    private static final String UNLOCK_SCREENSAVER  = "unlock_daydream";
    static Activity purchaseActivity;
    /**
     * Application context set in onCreate and used for toasts and intents in billing callbacks, so
     * those calls do not depend on the fragment still being attached.
     */
    static Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        purchaseActivity = this;

        this.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_background)));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // dev adds the consume action, and restart makes a successful purchase relaunch
            // MainActivity instead of returning a result; restart defaults to false when absent.
            version = bundle.getString("version");
            dev = bundle.getBoolean("dev");
            restart = bundle.getBoolean("restart", false);
        }

        // For example, version "unlock_screensaver" selects product unlock_daydream with key
        // screensaverLocked, and "unlock_functions" selects unlock_app with key freeVersion. Any
        // other value leaves both statics as they were.
        if(version.equals("unlock_screensaver")) {
            PRODUCT = UNLOCK_SCREENSAVER;
            PREF_KEY = "screensaverLocked";
        }

        if(version.equals("unlock_functions")) {
            PRODUCT = FULL_VERSION;
            PREF_KEY = "freeVersion";
        }

        // On recreation the framework restores the guided step fragment, so it is added as root
        // only on a first start.
        if (savedInstanceState == null) {
            GuidedStepSupportFragment.addAsRoot(this, new PurchaseFragment(), android.R.id.content);
        }
    }

    /**
     * Guided step that owns the BillingClient and implements PurchasesUpdatedListener, so billing
     * flow results come back to it.
     */
    public static final class PurchaseFragment extends GuidedStepSupportFragment implements PurchasesUpdatedListener {

        static Boolean triggerUpdate = false;
        /**
         * Read only by the guidance view, which shows the billing-not-supported text in place of
         * the description when this is false.
         */
        Boolean purchaseSupported = true;
        Boolean alreadyPurchased = false;
        private BillingClient billingClient;

        public PurchaseFragment() {
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // Starts from the app name and buy description and then overrides title and
            // description per version; the breadcrumb always stays the buy label.
            String title = getString(R.string.app_name);
            String description = getText(R.string.buy_description) + "\n\n" + getString(R.string.buy_description_note);
            String breadcrumb = getString(R.string.buy_app);
            if(version.equals("unlock_screensaver")) {
                title = getString(R.string.screensaver);
                description = getString(R.string.buy_screensaver_description);
            }

            if(version.equals("unlock_functions")) {
                title = getString(R.string.unlock);
                description = getText(R.string.buy_description) + "\n\n" + getString(R.string.buy_description_note);
            }

            Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.tvphoto);

            return new GuidanceStylist.Guidance(title,
                    description,
                    breadcrumb,
                    icon);
        }

        TextView guidanceTile;
        TextView guidanceBreadcrumb;
        TextView guidanceDescription;
        ImageView guidanceImage;

        @Override
        public GuidanceStylist onCreateGuidanceStylist() {
            return new GuidanceStylist() {
                @Override
                public int onProvideLayoutId() {
                    return R.layout.purchase_info;
                }

                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container, Guidance guidance) {
                    // The views are looked up in the container after the default view is built, so
                    // the fields point at the ids inside the purchase_info layout.
                    View v = super.onCreateView(inflater, container, guidance);

                    guidanceTile = container.findViewById(R.id.guidance_title);
                    guidanceBreadcrumb = container.findViewById(R.id.guidance_breadcrumb);
                    guidanceDescription = container.findViewById(R.id.guidance_description);
                    guidanceImage = container.findViewById(R.id.guidance_icon);

                    if(!purchaseSupported) {
                        guidanceDescription.setText(getString(R.string.billing_not_supported));
                    }

                    return v;
                }
            };
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
        }

        /**
         * Opened in onCreate on the package name plus _preferences, the file name Android uses for
         * an app's default shared preferences.
         */
        private static SharedPrefs prefs;

        GuidedAction actionOk;
        GuidedAction actionCancel;
        GuidedAction actionConsume;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            prefs = new SharedPrefs(getContext(), getActivity().getPackageName() + "_preferences");
            triggerUpdate = false;

            // enablePendingPurchases lets the library report PENDING purchases, which
            // handlePurchases answers with a toast; setListener(this) routes billing flow results
            // to onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(getContext()).enablePendingPurchases().setListener(this).build();
            BillingClientStateListener stateListener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The billing client is ready. You can query purchases here.
                        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                        // The query returns the cached in-app purchases of every product;
                        // handlePurchases filters them down to PRODUCT.
                        List<Purchase> purchases = purchasesResult.getPurchasesList();
                        if (purchases != null && purchases.size() > 0) {
                            handlePurchases(purchases);
                        } else {
                            // With no purchases at all nothing is owned, so the key goes back to
                            // true, the locked state.
                            savePurchaseValueToPref(true);
                        }
                    }
                }
                // Disconnects are not retried here; onGuidedActionClicked builds a new client when
                // isReady() is false.
                @Override
                public void onBillingServiceDisconnected() {
                    // Try to restart the connection on the next request to
                    // Google Play by calling the startConnection() method.
                }
            };
            // The connection completes asynchronously, so the button state set below reflects the
            // stored preference, not the result of this query.
            billingClient.startConnection(stateListener);

            // check if purchased
            if(!getPurchaseValueFromPref()) {
                // actionOk must already exist here; it is built by onCreateActions. A stored false
                // means unlocked, so the buy button shows as purchased and is disabled.
                actionOk.setTitle(getString(R.string.purchased));
                actionOk.setEnabled(false);
            } else {
                actionOk.setTitle(getString(R.string.buy_app));
                actionOk.setEnabled(true);
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        /**
         * Action ids 1 (buy), 666 (consume, only when dev) and 2 (cancel) are the values
         * onGuidedActionClicked checks, so changing one means changing both places.
         */
        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

                // OK
                actionOk = new GuidedAction.Builder()
                        .id(1)
                        .title(getString(R.string.buy_app))
                        .build();
                actions.add(actionOk);

                if(dev) {

                    actionConsume = new GuidedAction.Builder()
                            .id(666)
                            .description(getString(R.string.settings_dev_warning))
                            .title(getString(R.string.consume_title))
                            .build();
                    actions.add(actionConsume);
                }

                actionCancel= new GuidedAction.Builder()
                        .id(2)
                        .title(getString(R.string.cancel))
                        .build();
                actions.add(actionCancel);
        }

        /**
         * Looks up the details of PRODUCT only and starts the billing flow with the first result;
         * the outcome of the flow arrives later in onPurchasesUpdated, not here.
         */
        private void initiatePurchase() {
            List<String> skuList = new ArrayList<>();
            skuList.add(PRODUCT);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // An OK response with an empty list means Play returned no details for
                            // this product id, which is reported with a toast instead of starting
                            // a flow.
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetailsList.get(0))
                                        .build();
                                billingClient.launchBillingFlow(getActivity(), flowParams);
                            }
                            else{
                                Toast.makeText(context, "Purchase item not found", Toast.LENGTH_SHORT).show();
                            }

                        }
                        else {
                            // Any non-OK response from the details query ends here, showing the
                            // library's debug message.
                            Toast.makeText(context, " Purchase failed "+ billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Success with a list goes straight to reconciliation; a cancel or any other error
            // only shows a toast and changes no state.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                handlePurchases(purchases);
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // An owned item is reconciled from the cached purchases, so a preference that
                // still reads locked gets acknowledged or unlocked through handlePurchases.
                Purchase.PurchasesResult queryAlreadyPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
                if (alreadyPurchases != null) {
                    handlePurchases(alreadyPurchases);
                }
            }
            else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Toast.makeText(context, "Purchase canceled", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(context, "Purchase failed "+billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Runs when acknowledging a new purchase completes. Only an OK response unlocks: the key
         * is set to false, a thank-you toast shows, and a second toast follows 4000 ms later on
         * the main looper.
         */
        AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    savePurchaseValueToPref(false);

                    Toasty.normal(context, R.string.thank_you, Toast.LENGTH_LONG, AppCompatResources.getDrawable(context, R.drawable.ic_favorite)).show();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toasty.normal(context, R.string.rate_on_google_play, Toast.LENGTH_LONG, AppCompatResources.getDrawable(context, R.drawable.ic_google_play)).show();
                        }
                    }, 4000);

                    // With restart set, MainActivity starts anew with openAlbum false and this
                    // activity finishes; otherwise the caller receives RESULT_OK.
                    if(restart) {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("openAlbum", false);
                        TVPhotoApplication.getContext().startActivity(intent);
                        try {
                            getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            getActivity().setResult((Activity.RESULT_OK));
                            getActivity().finish();
                        } catch (Exception e) {
                            // If getActivity() returns null because the fragment is detached, the
                            // exception lands here and MainActivity is started with CLEAR_TOP and
                            // NEW_TASK instead.
                            e.printStackTrace();
                            Intent intent = new Intent(TVPhotoApplication.getContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            TVPhotoApplication.getContext().startActivity(intent);
                        }
                    }
                }
            }
        };

        /**
         * Reconciles purchases with the preference. Only entries whose SKU equals PRODUCT are
         * acted on; other products in the list are skipped.
         */
        void handlePurchases(List<Purchase> purchases) {
            for(Purchase purchase:purchases) {
                //if item is purchased
                if (PRODUCT.equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // A failed signature check shows an error and returns, so later purchases in
                    // the list are not examined.
                    if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                        // Invalid purchase
                        // show error to user
                        Toast.makeText(context, "Error : Invalid purchase", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // else purchase is valid
                    //if item is purchased and not acknowledged
                    if (!purchase.isAcknowledged()) {
                        // An unacknowledged purchase is acknowledged first; the unlock then
                        // happens in ackPurchase, and only if the acknowledgement succeeds.
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                    }
                    //else item is purchased and also acknowledged
                    else {
                        // Grant entitlement to the user on item purchase
                        // restart activity
                        if(getPurchaseValueFromPref())
                        {
                            // Reached only for an acknowledged purchase while the stored flag is
                            // still true, so reconciling on every launch does not repeat the
                            // toasts or finish the activity again.
                            savePurchaseValueToPref(false);

                            Toasty.normal(context, R.string.thank_you, Toast.LENGTH_LONG, AppCompatResources.getDrawable(context, R.drawable.ic_favorite)).show();
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Toasty.normal(context, R.string.rate_on_google_play, Toast.LENGTH_LONG, AppCompatResources.getDrawable(context, R.drawable.ic_google_play)).show();
                                }
                            }, 4000);

                            // Same exit as in ackPurchase: relaunch MainActivity when restart is
                            // set, otherwise return RESULT_OK.
                            if (restart) {
                                Intent intent = new Intent(context, MainActivity.class);
                                intent.putExtra("openAlbum", false);
                                TVPhotoApplication.getContext().startActivity(intent);
                                try {
                                    getActivity().finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Intent intent = new Intent(TVPhotoApplication.getContext(), MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    TVPhotoApplication.getContext().startActivity(intent);
                                }
                            }
                        }
                    }
                }
                //if purchase is pending
                else if (PRODUCT.equals(purchase.getSku())
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // A PENDING purchase unlocks nothing; the user is told to complete the
                    // transaction and the loop continues.
                    Toast.makeText(context,
                            "Purchase is pending. Please complete transaction", Toast.LENGTH_SHORT).show();
                }
                //if purchase state is unknown
                else if (PRODUCT.equals(purchase.getSku())
                        && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                    // UNSPECIFIED_STATE relocks: the key goes back to true and the buy button is
                    // enabled again.
                    savePurchaseValueToPref(true);
                    actionOk.setTitle(getString(R.string.buy_app));
                    actionOk.setEnabled(true);
                    Toast.makeText(context, "Purchase status unknown", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Consumes every purchase passed in, whatever its SKU, with one asynchronous request each;
         * consuming lets Play sell the item again. The preference is not touched, so the app stays
         * unlocked until a later reconciliation finds no purchases.
         */
        void consumePurchases(List<Purchase> purchases) {
            for(Purchase purchase:purchases) {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();


                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Handle the success of the consume operation.
                            Toast.makeText(context, "Successful consumption", Toast.LENGTH_SHORT).show();
                        }
                    }
                };

                // Each consume reports on its own; only successes produce a toast.
                billingClient.consumeAsync(consumeParams, listener);
            }
        }

        /**
         * Checks the purchase JSON against its signature using the key from Security.getKey(); an
         * IOException counts as an invalid signature.
         */
        private boolean verifyValidSignature(String signedData, String signature) {
            try {
                return Security.verifyPurchase(Security.getKey(), signedData, signature);
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * true means not yet unlocked; a missing key reads as true, so a fresh install starts
         * locked.
         */
        private boolean getPurchaseValueFromPref() {
            return prefs.getBoolean(PREF_KEY, true);
        }
        private void savePurchaseValueToPref(boolean value) {
            prefs.putBoolean(PREF_KEY,value);
        }

        /**
         * The buy action reuses the client when it is ready; otherwise a new client is built and
         * the purchase starts only after its setup reports OK.
         */
        @Override
        public void onGuidedActionClicked(GuidedAction action) {

            if (action.getId() == 1) {
                if(billingClient.isReady()) {
                    initiatePurchase();
                }
                else {
                    // The replacement client gets the same listener, so flow results still reach
                    // onPurchasesUpdated.
                    billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                                initiatePurchase();
                            }
                            else{
                                Toast.makeText(context, "Purchase failed "+ billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void onBillingServiceDisconnected() {
                            // Try to restart the connection on the next request to
                            // Google Play by calling the startConnection() method.
                        }
                    });
                }
            }

            // Cancel finishes without setting a result, so the caller sees RESULT_CANCELED.
            if (action.getId() == 2) {
                getActivity().finish();
            }

            // Developer action: a dialog asks for a typed confirmation before consuming purchases.
            if (action.getId() == 666) {

                // setup the alert builder
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.consume_title));
                builder.setMessage(getString(R.string.consume_description));

                // Set up the input
                final EditText input = new EditText(getContext());
                input.setInputType(InputType.TYPE_CLASS_TEXT );
                builder.setView(input);

                // Set up the buttons
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The input is lowercased before the comparison, so "yes", "Yes" and "YES"
                        // all proceed; anything else shows a toast and leaves purchases untouched.
                        // Consumption covers every cached in-app purchase, not only PRODUCT.
                        if(input.getText().toString().toLowerCase().equals("yes")) {
                            Purchase.PurchasesResult queryPurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                            List<Purchase> allPurchases = queryPurchasesResult.getPurchasesList();

                            consumePurchases(allPurchases);

                            dialog.dismiss();

                        } else {
                            Toast.makeText(context, getString(R.string.no_change), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }
}
