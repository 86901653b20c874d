/*
 * Wraps the Play Billing client to run one-time and subscription purchases, subscription
 * replacements, product lookups and restores, and reports each outcome through the listener
 * interfaces declared below. purchase and replaceSubscriptions store the caller's listener and the
 * JSON request in fields, then open the billing flow. The store later calls onPurchasesUpdated,
 * which matches the returned purchases against that stored request and hands them to
 * responsePurchase or responseReplaceSubs; purchases that match no request go to
 * saveExtraPurchase. A completed purchase is written locally by saveTransaction before it is
 * consumed (one-time) or acknowledged (subscription), and the listener is answered once
 * ConcurrentWorkHelper reports that work done. Public requests run through executeServiceRequest,
 * which connects the client first when it is not ready.
 */
package net.zalvovan.m.billing.raven.impl.google.googleplay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.zalvovan.Log;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.zalvovan.m.billing.raven.helper.ConcurrentWork;
import net.zalvovan.m.billing.raven.helper.ConcurrentWorkHelper;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.internal.DataManager;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.refer.IAPResult;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the client's purchase-update listener, so every purchase result the store delivers
 * after a billing flow, whichever method opened it, arrives in onPurchasesUpdated on this object.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    /**
     * Response code of the latest connection attempt, or -1 after the service disconnects. The
     * not-ready branches of the public requests report it as the detail code and turn it into a
     * message with getErrorMessageFromGoogle.
     */
    private int mConnectErrorCode;
    /**
     * Built in the constructor with pending purchases enabled and this object as listener; every
     * store call in the class goes through it.
     */
    private BillingClient mBillingClient = null;
    /**
     * Set by purchase only after its request passes the connection and subscription-support
     * checks. It is cleared by resetPurchase or by the failure branch of onPurchasesUpdated, and
     * while it is null no purchase update is reported through it.
     */
    private PurchaseListener purchaseListener = null;
    /**
     * Set by replaceSubscriptions after the feature checks and cleared like purchaseListener;
     * responseReplaceSubs reports through it from inside its completion callbacks.
     */
    private ReplaceSubscriptionsListener replaceSubscriptionsListener = null;
    /**
     * JSON text of the request in flight, shared by purchase and replaceSubscriptions, so only one
     * request is tracked at a time. Fields read from it are productId, transactionId, kindType
     * and, for replacements, oldSku. An empty value means no request is stored, and the update
     * handlers then skip matching.
     */
    private String purchaseInfo = "";

    /**
     * Static, so product details cached by one instance are seen by every instance. Filled by
     * addSkuDetails from product queries and read to copy currency and micro price onto purchases;
     * a product that was never queried has no entry, so its purchase carries no market price and
     * saveExtraPurchase ignores it.
     */
    private static Map<String, SkuDetails> mSkuMap = new HashMap<>();

    /* Business logic callback */
    public interface PurchaseListener {
        /**
         * The purchase may be null when none could be built, for example when the request JSON
         * fails to parse or no store purchase matched the request.
         */
        void onPurchase(IAPResult iapResult, net.zalvovan.m.billing.raven.Purchase purchase);
    }

    private interface ConsumeListener {
        /**
         * Called once per consume attempt, whether the store accepted it, refused it, or the call
         * was skipped for a pending purchase, so a caller cannot tell these cases apart.
         */
        void onConsumed();
    }

    private interface AcknowledgeListener {
        /**
         * Called once per acknowledge attempt on success, failure, or when the call is skipped
         * because the purchase is pending or already acknowledged.
         */
        void onAcknowledged();
    }

    public interface ReplaceSubscriptionsListener {
        /**
         * Receives the outcome of a subscription replacement; the purchase is null when the
         * feature checks fail or the request JSON does not parse.
         */
        void onReplaceSubscriptions(IAPResult iapResult, net.zalvovan.m.billing.raven.Purchase purchase);
    }

    public interface SkuListener {
        /**
         * The map is keyed by product id and holds only the details the store returned for this
         * query.
         */
        void onSku(IAPResult iapResult, Map<String, SkuDetails> skuMap);
    }

    public interface QueryPurchasesFinishedListener {
        /**
         * A null list means the query found nothing to report; getRemainTransactions treats it the
         * same as an empty list.
         */
        void onQueryPurchasesFinished(IAPResult iapResult, List<net.zalvovan.m.billing.raven.Purchase> purchases);
    }

    public interface QuerySubscriptionsFinishedListener {
        /**
         * Each array entry is an object with productId and purchaseToken.
         */
        void onQuerySubscriptionsFinished(IAPResult iapResult, JSONArray data);
    }

    /**
     * The client is built here, and a connection starts with no follow-up task. Requests made
     * before it completes still reach executeServiceRequest, which starts another connection when
     * the client is not ready yet.
     */
    public BillingManager(@NonNull Context context) {
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
        }

        if (!mBillingClient.isReady()) {
            startServiceConnection(null);
        }
    }

    /**
     * After this call the client is no longer ready, so later requests through
     * executeServiceRequest try to connect again.
     */
    public void endConnection() {
        mBillingClient.endConnection();
    }

    /**
     * Forgets the request in flight. Later store updates then match nothing: the OK branches skip
     * both handlers because the listeners are null or purchaseInfo is empty, although purchases
     * without an order id are still passed to saveExtraPurchase.
     */
    public void resetPurchase() {
        Log.d(TAG, "resetPurchase");
        purchaseListener = null;
        purchaseInfo = "";
        replaceSubscriptionsListener = null;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<com.android.billingclient.api.Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated : " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // An OK result without purchases: both product types are queried from the store so a
            // purchase that completed is still found and reported.
            if (purchases == null || purchases.size() == 0) {
                Purchase.PurchasesResult inappPurchaseResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                Purchase.PurchasesResult purchaseResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);

                // Holds the value returned by the last handler call in the loops below; if it is
                // still null afterwards, nothing matched and each listener that is set gets an
                // error.
                net.zalvovan.m.billing.raven.impl.PurchaseImpl purchase = null;

                List<com.android.billingclient.api.Purchase> purchaseList = null;
                if (inappPurchaseResult != null) {
                    purchaseList = inappPurchaseResult.getPurchasesList();
                    if (purchaseList != null && purchaseList.size() > 0) {
                        for (com.android.billingclient.api.Purchase googlePurchase : purchaseList) {
                            // Each held one-time purchase is matched only while a purchase request
                            // is stored; unmatched products go to saveExtraPurchase inside
                            // responsePurchase.
                            if (purchaseListener != null && !TextUtils.isEmpty(purchaseInfo)) {
                                purchase = responsePurchase(billingResult.getResponseCode(), googlePurchase);
                            }
                        }
                    }
                }

                // Subscriptions are tried only when no one-time purchase was built. For each one a
                // replacement is tried first and then a plain purchase, and the second call's
                // result overwrites the first.
                if (purchase == null && purchaseResult != null) {
                    purchaseList = purchaseResult.getPurchasesList();
                    if (purchaseList != null && purchaseList.size() > 0) {
                        for (com.android.billingclient.api.Purchase googlePurchase : purchaseList) {
                            if (replaceSubscriptionsListener != null) {
                                purchase = responseReplaceSubs(billingResult.getResponseCode(), googlePurchase);
                            }
                            if (purchaseListener != null && !TextUtils.isEmpty(purchaseInfo)) {
                                purchase = responsePurchase(billingResult.getResponseCode(), googlePurchase);
                            }
                        }
                    }
                }
                // Reached when the store holds nothing that answers the request, or when the
                // request products differ from everything held.
                if (purchase == null) {
                    if (purchaseListener != null) {
                        IAPResult iapResult = new IAPResult(-8610104, "PurchaseResult is null.");
                        purchaseListener.onPurchase(iapResult, null);
                    }
                    if (replaceSubscriptionsListener != null) {
                        IAPResult iapResult = new IAPResult(-8623104, "ReplaceResult is null.");
                        replaceSubscriptionsListener.onReplaceSubscriptions(iapResult, null);
                    }
                }
            }
            else {
                // OK with purchases: each item is routed by its order id and by which listener is
                // waiting.
                Log.d(TAG, "purchases.size : " + purchases.size());
                for (com.android.billingclient.api.Purchase googlePurchase : purchases) {
                    if (TextUtils.isEmpty(googlePurchase.getOrderId())) { // result of google promotion code
                        Log.d(TAG, "Google Promo - There is no orderId");
                        // These purchases bypass the listeners; saveExtraPurchase alone saves them
                        // and consumes or acknowledges them.
                        saveExtraPurchase(googlePurchase);
                        continue;
                    }
                    else if (replaceSubscriptionsListener != null && !TextUtils.isEmpty(purchaseInfo)) {
                        responseReplaceSubs(billingResult.getResponseCode(), googlePurchase);
                    }

                    if (purchaseListener != null && !TextUtils.isEmpty(purchaseInfo)) {
                        responsePurchase(billingResult.getResponseCode(), googlePurchase);
                    }
                }
            }
        }
        else {
            // Any response code other than OK, such as a user cancel. The stored request is parsed
            // to rebuild its transaction id and product id, and each listener that is set gets
            // MARKET_ERROR with the store's code, its debug message or else the fixed text for
            // that code.
            Log.d(TAG, "purchases.size : null");

            try {
                // With purchaseInfo empty the constructor throws, control goes to the catch below,
                // and neither listener is called.
                JSONObject purchaseObject = new JSONObject(purchaseInfo);

                net.zalvovan.m.billing.raven.impl.PurchaseImpl invalidatePurchase = new net.zalvovan.m.billing.raven.impl.PurchaseImpl(
                        purchaseObject.optLong("transactionId"), purchaseObject.optString("productId"));

                if (purchaseListener != null) {
                    Log.d(TAG, "purchase product - fail");

                    IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), billingResult.getResponseCode(),
                            getErrorMessageFromGoogle(billingResult.getResponseCode(), billingResult.getDebugMessage()));

                    purchaseListener.onPurchase(iapResult, invalidatePurchase);

                    // Clearing both fields ends this request, so a later store update is not
                    // matched against it.
                    purchaseListener = null;
                    purchaseInfo = "";
                }
                if (replaceSubscriptionsListener != null) {
                    Log.d(TAG, "replace subscriptions - fail");

                    IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), billingResult.getResponseCode(),
                            getErrorMessageFromGoogle(billingResult.getResponseCode(), billingResult.getDebugMessage()));

                    replaceSubscriptionsListener.onReplaceSubscriptions(iapResult, invalidatePurchase);

                    replaceSubscriptionsListener = null;
                    purchaseInfo = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the app purchase for one store purchase that answers the stored purchase request,
     * copies in the request's transaction id and item type, and reports it to purchaseListener
     * according to the purchase state. Returns null when the product differs from the request (the
     * item then goes to saveExtraPurchase) or when the request JSON fails to parse; in both cases
     * the listener is not called here.
     */
    private net.zalvovan.m.billing.raven.impl.PurchaseImpl responsePurchase(final int resultCode, final com.android.billingclient.api.Purchase googlePurchase) {
        net.zalvovan.m.billing.raven.impl.PurchaseImpl purchase = null;

        try {
            JSONObject purchaseObject = new JSONObject(purchaseInfo);

            // Example: request productId "gem_100" with store sku "gem_500" does not match, so the
            // store item is saved and settled as an extra purchase and null is returned.
            if (!purchaseObject.optString("productId").equals(googlePurchase.getSku())) {
                Log.d(TAG, "Google promo - Product is different from request");
                saveExtraPurchase(googlePurchase);
                return purchase;
            }

            Log.d(TAG, "purchase product");

            purchase = new net.zalvovan.m.billing.raven.impl.PurchaseImpl(googlePurchase);

            purchase.setTransactionId(purchaseObject.optLong("transactionId"));

            // kindType "P" marks a subscription; any other value, or a missing field (default
            // "D"), gives a one-time item type.
            String kindType = purchaseObject.optString("kindType", "D");
            if (kindType.equals("P")) {
                purchase.setItemType(BillingClient.SkuType.SUBS);
            } else {
                purchase.setItemType(BillingClient.SkuType.INAPP);
            }

            // The price comes only from the cached details, so it is set only if the product was
            // queried earlier, for example by purchase itself just before the flow opened.
            SkuDetails skuDetails = getSkuDetails(googlePurchase.getSku());
            if (skuDetails != null) {
                purchase.setCurrencyCodeOnMarket(skuDetails.getPriceCurrencyCode());
                purchase.setAmountMicrosOnMarket(skuDetails.getPriceAmountMicros());
            }

            IAPResult result;

            switch (googlePurchase.getPurchaseState()) {
                case com.android.billingclient.api.Purchase.PurchaseState.PURCHASED:
                    // Purchased: the transaction is saved locally first, then consumed or
                    // acknowledged, and the listener is called with RESPONSE_OK from the
                    // completion callback. If saveTransaction returns false no market work is
                    // queued.
                    List<ConcurrentWork> workList = new ArrayList<>();

                    // Same rule as the item type above: anything but "P" is consumed so the
                    // product can be bought again, while subscriptions are only acknowledged.
                    if (!purchaseObject.optString("kindType").equals("P")) {
                        if (saveTransaction(purchase)) {
                            workList.add(getConsumeWork(googlePurchase));
                        }
                    } else {
                        if (saveTransaction(purchase)) {
                            workList.add(getAcknowledgeWork(googlePurchase));
                        }
                    }

                    final net.zalvovan.m.billing.raven.impl.PurchaseImpl finalPurchase = purchase;
                    ConcurrentWorkHelper.waitForAllDone(workList, new ConcurrentWorkHelper.FinishAllListener() {
                        @Override
                        public void onFinishAll() {
                            Log.d(TAG, "purchase consumes/acknowledge done.");
                            IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                            purchaseListener.onPurchase(result, finalPurchase);
                        }
                    });
                    break;
                // Pending one-time purchases are recorded with their transaction id so
                // queryPurchasesInapp and retriveTransactionID can find that id again from the
                // token. Ids that are zero, or whose decimal text starts with 9, are not recorded;
                // saveTransaction applies the same test before reusing a saved id.
                case com.android.billingclient.api.Purchase.PurchaseState.PENDING:
                    if (!purchaseObject.optString("kindType").equals("P")) {
                        long transactionId = purchase.getTransactionId();
                        if (transactionId != 0 && !Long.toString(transactionId).startsWith("9")) {
                            // save pending purchase (transactionId, token)
                            DataManager.addInappPendingPurchase(ActivityManager.getInstance().getApplicationContext(), purchase);
                        }
                    }
                    // Pending items are reported at once without saving or settling them; consume
                    // and acknowledge also skip pending purchases.
                    result = new IAPResult(IAPResult.IAPResponse.RESPONSE_PENDING);
                    purchaseListener.onPurchase(result, purchase);
                    break;
                // Any other state, such as UNSPECIFIED_STATE, is reported as a market error with
                // the purchase that was built.
                default:
                    result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR);
                    purchaseListener.onPurchase(result, purchase);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return purchase;
    }

    /**
     * Counterpart of responsePurchase for subscription replacements. The store item matches when
     * its product is either the new productId or the oldSku of the stored request; the result is
     * always typed as a subscription, is acknowledged and never consumed, and goes to
     * replaceSubscriptionsListener. Returns null on a mismatch or when the request fails to parse.
     */
    private net.zalvovan.m.billing.raven.impl.PurchaseImpl responseReplaceSubs(final int resultCode, final com.android.billingclient.api.Purchase googlePurchase) {
        net.zalvovan.m.billing.raven.impl.PurchaseImpl purchase = null;

        try {
            JSONObject subsObject = new JSONObject(purchaseInfo);

            // Example: a request with productId "gold" and oldSku "silver" accepts store skus
            // "gold" and "silver", while "bronze" goes to saveExtraPurchase.
            if (!googlePurchase.getSku().equals(subsObject.optString("productId")) &&
                    !googlePurchase.getSku().equals(subsObject.optString("oldSku"))) {
                Log.d(TAG, "Google promo - Product is different from request");
                saveExtraPurchase(googlePurchase);
                return purchase;
            }

            Log.d(TAG, "replace subscription");

            purchase = new net.zalvovan.m.billing.raven.impl.PurchaseImpl(googlePurchase);

            purchase.setTransactionId(subsObject.optLong("transactionId"));
            purchase.setItemType(BillingClient.SkuType.SUBS);

            SkuDetails skuDetails = getSkuDetails(googlePurchase.getSku());
            if (skuDetails != null) {
                purchase.setCurrencyCodeOnMarket(skuDetails.getPriceCurrencyCode());
                purchase.setAmountMicrosOnMarket(skuDetails.getPriceAmountMicros());
            }

            IAPResult result;

            switch (googlePurchase.getPurchaseState()) {
                case com.android.billingclient.api.Purchase.PurchaseState.PURCHASED:
                    List<ConcurrentWork> workList = new ArrayList<>();

                    // Only a saved purchase is acknowledged; the listener is answered from the
                    // completion callback with RESPONSE_OK either way.
                    if (saveTransaction(purchase)) {
                        workList.add(getAcknowledgeWork(googlePurchase));
                    }

                    final net.zalvovan.m.billing.raven.impl.PurchaseImpl finalPurchase = purchase;
                    ConcurrentWorkHelper.waitForAllDone(workList, new ConcurrentWorkHelper.FinishAllListener() {
                        @Override
                        public void onFinishAll() {
                            Log.d(TAG, "replaceSubs acknowledge done.");
                            IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                            replaceSubscriptionsListener.onReplaceSubscriptions(result, finalPurchase);
                        }
                    });
                    break;
                // Unlike one-time purchases in responsePurchase, pending replacements are not
                // recorded for later transaction-id lookup.
                case com.android.billingclient.api.Purchase.PurchaseState.PENDING:
                    result = new IAPResult(IAPResult.IAPResponse.RESPONSE_PENDING);
                    replaceSubscriptionsListener.onReplaceSubscriptions(result, purchase);
                    break;
                default:
                    result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR);
                    replaceSubscriptionsListener.onReplaceSubscriptions(result, purchase);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return purchase;
    }

    /**
     * Handles store purchases that answer no stored request: it saves them locally and consumes or
     * acknowledges them without telling any listener. Only products whose details are cached in
     * mSkuMap are handled, and nothing is done with any other product here.
     */
    private void saveExtraPurchase(com.android.billingclient.api.Purchase googlePurchase) {
        Log.d(TAG, googlePurchase.getSku());
        SkuDetails skuDetails = getSkuDetails(googlePurchase.getSku());
        if(skuDetails != null) {
            net.zalvovan.m.billing.raven.impl.PurchaseImpl extraPurchase = new net.zalvovan.m.billing.raven.impl.PurchaseImpl(googlePurchase);

            // A purchase built from store data may carry no transaction id; retriveTransactionID
            // then takes the developer payload, a saved pending record, or a newly generated id,
            // in that order.
            if(extraPurchase.getTransactionId() == 0) {
                long transactionId = retriveTransactionID(extraPurchase);
                extraPurchase.setTransactionId(transactionId);
            }

            extraPurchase.setCurrencyCodeOnMarket(skuDetails.getPriceCurrencyCode());
            extraPurchase.setAmountMicrosOnMarket(skuDetails.getPriceAmountMicros());

            // The item type comes from the cached details, not from a request, and falls back to
            // one-time when the type is empty or not the subscription type.
            String itemType = BillingClient.SkuType.INAPP;
            if (!TextUtils.isEmpty(skuDetails.getType()) && skuDetails.getType().equals(BillingClient.SkuType.SUBS)) {
                itemType = BillingClient.SkuType.SUBS;
            }
            extraPurchase.setItemType(itemType);

            switch (googlePurchase.getPurchaseState()) {
                case com.android.billingclient.api.Purchase.PurchaseState.PURCHASED:
                    List<ConcurrentWork> workList = new ArrayList<>();
                    if (!itemType.equals(BillingClient.SkuType.SUBS)) {
                        if (saveTransaction(extraPurchase)) {
                            workList.add(getConsumeWork(googlePurchase));
                        }
                    } else {
                        if(saveTransaction(extraPurchase)) {
                            workList.add(getAcknowledgeWork(googlePurchase));
                        }
                    }

                    // The completion callback only logs; no listener learns the outcome of extra
                    // purchases.
                    ConcurrentWorkHelper.waitForAllDone(workList, new ConcurrentWorkHelper.FinishAllListener() {
                        @Override
                        public void onFinishAll() {
                            Log.d(TAG, "saveExtraPurchase consume/acknowledge done.");
                        }
                    });
                    break;
                case com.android.billingclient.api.Purchase.PurchaseState.PENDING:
                    // Same rule as responsePurchase: pending one-time items with a usable id are
                    // recorded, and pending subscriptions are left alone.
                    if (!itemType.equals(BillingClient.SkuType.SUBS)) {
                        long transactionId = extraPurchase.getTransactionId();
                        if (transactionId != 0 && !Long.toString(transactionId).startsWith("9")) {
                            // save pending purchase (transactionId, token)
                            DataManager.addInappPendingPurchase(ActivityManager.getInstance().getApplicationContext(), extraPurchase);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * True only when the store answers OK for the feature; any other code is logged and counts as
     * unsupported.
     */
    private boolean isSupported(String feature) {
        BillingResult result = mBillingClient.isFeatureSupported(feature);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.i(TAG, "isSupported() got an error response: " + result);
        }
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Starts connecting and runs executeOnSuccess once setup ends, whatever its result, so the
     * task must check isReady itself, as each request runnable does. The same task also runs when
     * the service disconnects. mConnectErrorCode keeps the outcome for those checks.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        Log.d(TAG, "[BillingManager] startServiceConnection");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NotNull BillingResult billingResult) {
                // Saved before the task runs, so a task that finds the client not ready can report
                // this code.
                mConnectErrorCode = billingResult.getResponseCode();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "onBillingSetupFinished - Success");
                } else {
                    Log.d(TAG, "onBillingSetupFinished - " + billingResult);
                }
                if (executeOnSuccess != null) {
                    executeOnSuccess.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Records -1 so a task that runs after the disconnect reports it as the detail
                // code.
                mConnectErrorCode = -1;
                if (executeOnSuccess != null) {
                    executeOnSuccess.run();
                }
            }
        });
    }

    /**
     * Runs the request at once when the client is ready; otherwise starts a connection and runs it
     * from the connection callback, where it checks readiness again.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mBillingClient.isReady()) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    /**
     * Queries product details for the ids in skuType and caches each returned item in mSkuMap. The
     * listener gets RESPONSE_OK even when the store query fails; the map is then empty. Only the
     * not-ready case reports MARKET_ERROR, with a null map.
     */
    public void skuList(final List<String> skuType, final String itemType, final SkuListener listener) {
        Runnable skuRunnable = new Runnable() {
            @Override
            public void run() {
                if (!mBillingClient.isReady()) {
                    Log.e(TAG, "Can not connect service.");

                    IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), mConnectErrorCode,
                            getErrorMessageFromGoogle(mConnectErrorCode));
                    listener.onSku(iapResult, null);

                    return;
                }

                String productType = BillingClient.SkuType.SUBS;

                // Any itemType other than "subs" queries one-time products.
                if (!itemType.equals("subs")) {
                    productType = BillingClient.SkuType.INAPP;
                }

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuType)
                        .setType(productType);
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(@NotNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                HashMap<String, SkuDetails> map = new HashMap<>();

                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (skuDetailsList != null) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            addSkuDetails(skuDetails);
                                            map.put(skuDetails.getSku(), skuDetails);
                                        }
                                    }
                                }

                                IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                                listener.onSku(iapResult, map);
                            }
                        });
            }
        };
        executeServiceRequest(skuRunnable);
    }

    /**
     * Starts a purchase from the JSON request itemInfo, which needs kindType and productId and may
     * carry transactionId. After the connection and subscription-support checks it stores the
     * listener and request, looks up the product's details and opens the billing flow; the outcome
     * then arrives through onPurchasesUpdated. Errors found before the listener is stored are
     * reported straight to the caller and leave the fields unchanged.
     */
    public void purchase(final Activity activity, final String itemInfo, final PurchaseListener listener) {
        Log.d(TAG, "[BillingManager] purchase");
        final Runnable purchaseRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run purchaseRunnable");

                if (!mBillingClient.isReady()) {
                    Log.e(TAG, "Can not connect service.");

                    // Parsed only to echo transactionId and productId in the error; if parsing
                    // fails the same error is sent with a null purchase.
                    try {
                        JSONObject purchaseObject = new JSONObject(itemInfo);

                        net.zalvovan.m.billing.raven.impl.PurchaseImpl purchase = new net.zalvovan.m.billing.raven.impl.PurchaseImpl(
                                purchaseObject.optLong("transactionId"), purchaseObject.optString("productId"));

                        IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), mConnectErrorCode, getErrorMessageFromGoogle(mConnectErrorCode));
                        listener.onPurchase(iapResult, purchase);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), mConnectErrorCode, getErrorMessageFromGoogle(mConnectErrorCode));
                        listener.onPurchase(iapResult, null);
                    }
                    return;
                }

                try {
                    final JSONObject purchaseObject = new JSONObject(itemInfo);

                    String itemType = BillingClient.SkuType.INAPP;
                    // getString throws when kindType is missing, so such a request ends in the
                    // catch below with EXCEPTION_OCCURE and a null purchase.
                    if (purchaseObject.getString("kindType").equals("P")) {
                        itemType = BillingClient.SkuType.SUBS;
                        if (!isSupported("subscriptions")) {
                            Log.e(TAG, "not supported subscriptions");

                            net.zalvovan.m.billing.raven.impl.PurchaseImpl purchase = new net.zalvovan.m.billing.raven.impl.PurchaseImpl(
                                    purchaseObject.optLong("transactionId"), purchaseObject.optString("productId"));

                            IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
                                    getErrorMessageFromGoogle(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED));
                            listener.onPurchase(iapResult, purchase);

                            return;
                        }
                    }

                    // Stored before the store query so onPurchasesUpdated can match the result to
                    // this request. A later call overwrites both fields, and the product-query
                    // failures below are reported to the caller while these fields stay set.
                    purchaseListener = listener;
                    purchaseInfo = itemInfo;

                    final String productId = purchaseObject.getString("productId");
                    final List<String> skuType = new ArrayList<>();
                    skuType.add(purchaseObject.getString("productId"));

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                            .setSkusList(skuType)
                            .setType(itemType);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(@NotNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    // Echoes the request ids in error reports; optLong gives 0
                                    // when transactionId is absent.
                                    net.zalvovan.m.billing.raven.impl.PurchaseImpl invalidatePurchase = new net.zalvovan.m.billing.raven.impl.PurchaseImpl(
                                            purchaseObject.optLong("transactionId"), purchaseObject.optString("productId"));

                                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                        Log.e(TAG, "querySkuDetailsAsync fail");

                                        IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), billingResult.getResponseCode(),
                                                getErrorMessageFromGoogle(billingResult.getResponseCode()));
                                        listener.onPurchase(iapResult, invalidatePurchase);

                                        return;
                                    }

                                    // Every returned detail is cached, not only the requested one;
                                    // the flow opens for the first entry whose sku equals
                                    // productId.
                                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            addSkuDetails(skuDetails);   // cache purchasing item to map

                                            if (skuDetails.getSku().equals(productId)) {
                                                BillingFlowParams.Builder builderParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);

                                                // The player id is AES encrypted and Base64 encoded;
                                                // it is attached only if that succeeds and the text
                                                // is under 65 characters. With PKCS5 padding an id
                                                // of up to 47 bytes encrypts to at most 48 bytes,
                                                // which is 64 Base64 characters; a 48-byte id gives
                                                // 64 bytes and 88 characters and is left out.
                                                String playerId = encrypt(SessionImpl.getInstance().getPlayerID());
                                                if (!TextUtils.isEmpty(playerId) && playerId.length() < 65) {
                                                    builderParams.setObfuscatedAccountId(playerId);
                                                }
                                                String characterId = NetworkExtensionCache.getInstance().get("NMCharacterID");
                                                if (!TextUtils.isEmpty(characterId)) {
                                                    // A SHA-256 hex digest is always 64 characters, so
                                                    // the length check passes whenever hashing succeeds.
                                                    characterId = digestSha256(characterId);
                                                    if (!TextUtils.isEmpty(characterId) && characterId.length() < 65) {
                                                        builderParams.setObfuscatedProfileId(characterId);
                                                    }
                                                }
                                                mBillingClient.launchBillingFlow(activity, builderParams.build());
                                                return;
                                            }
                                        }
                                    }

                                    // Reached when the store returned no details or none with the
                                    // requested product id; the stored listener and request stay
                                    // set.
                                    IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.ITEM_INVALIDATE.getResponse(), "The item is invalid.");
                                    listener.onPurchase(iapResult, invalidatePurchase);
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                    IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE);
                    listener.onPurchase(iapResult, null);
                }
            }
        };
        executeServiceRequest(purchaseRunnable);
    }

    /**
     * Collects purchases the store still holds for both product types, saving and consuming or
     * acknowledging each, and reports the combined list. Two works run the subscription and
     * one-time queries, each appending to the shared list and calling finish; the listener gets
     * RESPONSE_OK with what was collected when waitForAllDone calls back.
     */
    public void getRemainTransactions(final boolean includePending, final QueryPurchasesFinishedListener listener) {
        Runnable remainRunnable = new Runnable() {
            @Override
            public void run() {
                // Here the detail code is set after construction; the other requests pass it to
                // the constructor.
                if (!mBillingClient.isReady()) {
                    IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), getErrorMessageFromGoogle(mConnectErrorCode));
                    iapResult.setDetailCode(mConnectErrorCode);

                    Log.e(TAG, "Can not connect service.");
                    listener.onQueryPurchasesFinished(iapResult, null);

                    return;
                }

                // Shared by both works, so it must exist before either runs and is only read in
                // the final callback.
                final List<net.zalvovan.m.billing.raven.Purchase> purchases = new ArrayList<>();

                List<ConcurrentWork> workList = new ArrayList<>();
                workList.add(new ConcurrentWork() {
                    @Override
                    public void run() {
                        queryPurchasesSubscriptions(includePending, new QueryPurchasesFinishedListener() {
                            @Override
                            public void onQueryPurchasesFinished(IAPResult iapResult, List<net.zalvovan.m.billing.raven.Purchase> list) {
                                if (list != null && !list.isEmpty()) {
                                    purchases.addAll(list);
                                }
                                // finish must be called on every path, including the null-list
                                // case, or the combined callback would not see this work as done.
                                finish();
                            }
                        });
                    }
                });

                workList.add(new ConcurrentWork() {
                    @Override
                    public void run() {
                        queryPurchasesInapp(includePending, new QueryPurchasesFinishedListener() {
                            @Override
                            public void onQueryPurchasesFinished(IAPResult iapResult, List<net.zalvovan.m.billing.raven.Purchase> list) {
                                if (list != null && !list.isEmpty()) {
                                    purchases.addAll(list);
                                }
                                finish();
                            }
                        });
                    }
                });

                ConcurrentWorkHelper.waitForAllDone(workList, 30L, new ConcurrentWorkHelper.FinishAllListener() {
                    @Override
                    public void onFinishAll() {
                        Log.d(TAG, "queryPurchases subs/inapp done.");
                        IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                        listener.onQueryPurchasesFinished(iapResult, purchases);
                    }
                });
            }
        };
        executeServiceRequest(remainRunnable);
    }

    /**
     * Lists the subscriptions the store reports, drops those whose token is in the cached
     * subscription status or the exclusion map for the current player, then saves each remaining
     * one and queues its acknowledgement. Every early exit reports RESPONSE_OK with a null list,
     * which getRemainTransactions treats as nothing found.
     */
    private void queryPurchasesSubscriptions(boolean includePending, final QueryPurchasesFinishedListener listener) {
        long startTime = System.currentTimeMillis();
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        Log.i(TAG, "Querying purchases (type:SUBS) elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");

        if (purchasesResult == null) {
            listener.onQueryPurchasesFinished(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), null);
            return;
        }

        List<com.android.billingclient.api.Purchase> purchaseList = purchasesResult.getPurchasesList();
        if (purchaseList == null || purchaseList.isEmpty()) {
            listener.onQueryPurchasesFinished(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), null);
            return;
        }

        // Filtering runs in this order, and each step returns a new list, so the store's list is
        // never changed.
        List<com.android.billingclient.api.Purchase> subscriptions = excludeSubscriptionsStatus(purchaseList);
        if(subscriptions == null || subscriptions.isEmpty()) {
            listener.onQueryPurchasesFinished(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), null);
            return;
        }

        subscriptions = excludeVerifyPU(subscriptions);
        if(subscriptions == null || subscriptions.isEmpty()) {
            listener.onQueryPurchasesFinished(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), null);
            return;
        }

        final List<net.zalvovan.m.billing.raven.Purchase> purchases = new ArrayList<>();
        final List<ConcurrentWork> consumeWorkList = new ArrayList<>();
        for (com.android.billingclient.api.Purchase googlePurchase : subscriptions) {
            Log.d(TAG, googlePurchase.getSku());
            Log.d(TAG, googlePurchase.getOriginalJson());

            net.zalvovan.m.billing.raven.impl.PurchaseImpl purchase = new net.zalvovan.m.billing.raven.impl.PurchaseImpl(googlePurchase);

            purchase.setItemType(BillingClient.SkuType.SUBS);

            SkuDetails skuDetails = getSkuDetails(googlePurchase.getSku());
            if (skuDetails != null) {
                purchase.setCurrencyCodeOnMarket(skuDetails.getPriceCurrencyCode());
                purchase.setAmountMicrosOnMarket(skuDetails.getPriceAmountMicros());
            }
            int purchaseState = googlePurchase.getPurchaseState();
            // A pending subscription is skipped unless includePending is true; a skipped one is
            // sent to the remain log and is neither saved nor returned.
            if (purchaseState == com.android.billingclient.api.Purchase.PurchaseState.PENDING) {
                Log.d(TAG, "purchaseState is not PURCHASED. state: " + googlePurchase.getPurchaseState());

                if (!includePending) {
                    Log.d(TAG, "Pending transaction is skipped.");

                    Context context = ActivityManager.getInstance().getApplicationContext();

                    IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                    List<net.zalvovan.m.billing.raven.Purchase> logData = new ArrayList<>();
                    logData.add(purchase);
                    LogManager.sendGetRemainLog(context, result, logData);

                    continue;
                }
            }

            // generate a transaction id when none exists
            if (purchase.getTransactionId() == 0) {
                // Subscriptions take no payload or pending-record lookup; a new id comes straight
                // from Utility.generateTransactionId.
                purchase.setTransactionId(Utility.generateTransactionId(9));
            }

            // Only saved purchases are acknowledged and returned; saveTransaction may replace the
            // id with one stored earlier for the same token.
            if (saveTransaction(purchase)) {
                consumeWorkList.add(getAcknowledgeWork(googlePurchase));
                purchases.add(purchase);
            }
        }

        // The listener is answered after every queued acknowledgement reports back, each finishing
        // whether or not the store accepted it.
        ConcurrentWorkHelper.waitForAllDone(consumeWorkList, new ConcurrentWorkHelper.FinishAllListener() {
            @Override
            public void onFinishAll() {
                Log.d(TAG, "queryPurchases:subs consumes done.");
                listener.onQueryPurchasesFinished(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), purchases);
            }
        });
    }

    /**
     * Returns a copy of subs without the purchases whose token appears in the status records
     * stored for the current player; records without a purchaseToken are ignored. Example: tokens
     * A, B and C with a stored record for B give A and C.
     */
    private List<com.android.billingclient.api.Purchase> excludeSubscriptionsStatus(final List<com.android.billingclient.api.Purchase> subs) {
        List<com.android.billingclient.api.Purchase> subList = new ArrayList<>(subs);

        List<JSONObject> cacheSubscriptions = DataManager.loadSubscriptionStatus(ActivityManager.getInstance().getApplicationContext(),
                SessionImpl.getInstance().getPlayerID());
        if(cacheSubscriptions != null && cacheSubscriptions.size() > 0) {
            Map<String, JSONObject> subStatusMap = new HashMap<>();
            for(JSONObject subStatus : cacheSubscriptions) {
                String purchaseToken =  subStatus.optString("purchaseToken");
                if(!TextUtils.isEmpty(purchaseToken)) {
                    subStatusMap.put(purchaseToken, subStatus);
                }
            }

            if(subStatusMap.size() > 0) {
                for (com.android.billingclient.api.Purchase googleResult : subs) {
                    if(subStatusMap.containsKey(googleResult.getPurchaseToken())) {
                        Log.v(TAG, "subStatusMap.containsKey : " + googleResult.getOriginalJson());
                        // Removal works on the copy while the loop walks the original list, so
                        // iteration is not disturbed.
                        subList.remove(googleResult);
                    }
                }
            }
        }

        return  subList;
    }

    /**
     * Same filtering as excludeSubscriptionsStatus, but against the map of excluded subscriptions
     * stored for the current player, whose keys are compared with purchase tokens.
     */
    private List<com.android.billingclient.api.Purchase> excludeVerifyPU(List<com.android.billingclient.api.Purchase> subs) {
        List<com.android.billingclient.api.Purchase> subList = new ArrayList<>(subs);

        Map<String, net.zalvovan.m.billing.raven.Purchase> verifyMap = DataManager.loadExcludeSubscriptions(ActivityManager.getInstance().getApplicationContext(),
                SessionImpl.getInstance().getPlayerID());
        if(verifyMap != null && verifyMap.size() > 0) {
            for(com.android.billingclient.api.Purchase sub : subs) {
                if(verifyMap.containsKey(sub.getPurchaseToken())) {
                    Log.v(TAG, "verifyMap.containsKey : " + sub.getOriginalJson());
                    subList.remove(sub);
                }
            }
        }

        return  subList;
    }

    /**
     * Same flow as the subscription query for one-time products, with two differences: missing
     * transaction ids come from retriveTransactionID, and saved ids of pending purchases are
     * collected in pendingMap, which is passed to saveInappPendingPurchases after the loop even
     * when it is empty.
     */
    private void queryPurchasesInapp(boolean includePending, final QueryPurchasesFinishedListener listener) {
        long startTime = System.currentTimeMillis();
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        Log.i(TAG, "Querying purchases (type:INAPP) elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");

        if (purchasesResult == null) {
            listener.onQueryPurchasesFinished(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), null);
            return;
        }

        List<com.android.billingclient.api.Purchase> purchaseList = purchasesResult.getPurchasesList();
        if (purchaseList == null || purchaseList.isEmpty()) {
            listener.onQueryPurchasesFinished(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), null);
            return;
        }

        final List<net.zalvovan.m.billing.raven.Purchase> purchases = new ArrayList<>();
        final List<ConcurrentWork> consumeWorkList = new ArrayList<>();

        Context context = ActivityManager.getInstance().getApplicationContext();
        Map<String, Long> pendingMap = new HashMap<>();
        for (com.android.billingclient.api.Purchase googlePurchase : purchaseList) {
            Log.d(TAG, googlePurchase.getSku());
            Log.d(TAG, googlePurchase.getOriginalJson());

            net.zalvovan.m.billing.raven.impl.PurchaseImpl purchase = new net.zalvovan.m.billing.raven.impl.PurchaseImpl(googlePurchase);

            purchase.setItemType(BillingClient.SkuType.INAPP);

            SkuDetails skuDetails = getSkuDetails(googlePurchase.getSku());
            if (skuDetails != null) {
                purchase.setCurrencyCodeOnMarket(skuDetails.getPriceCurrencyCode());
                purchase.setAmountMicrosOnMarket(skuDetails.getPriceAmountMicros());
            }

            int purchaseState = googlePurchase.getPurchaseState();
            if (purchaseState == com.android.billingclient.api.Purchase.PurchaseState.PENDING) {
                Log.d(TAG, "purchaseState is not PURCHASED. state: " + googlePurchase.getPurchaseState());

                // keep the saved pending purchases that are still pending on the market
                long restoredTransactionId = DataManager.findInappPendingPurchase(context, purchase.getToken());
                if (restoredTransactionId != 0) {
                    pendingMap.put(purchase.getToken(), restoredTransactionId);
                }

                if (!includePending) {
                    Log.d(TAG, "Pending transaction is skipped.");

                    IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                    List<net.zalvovan.m.billing.raven.Purchase> logData = new ArrayList<>();
                    logData.add(purchase);
                    LogManager.sendGetRemainLog(context, result, logData);

                    continue;
                }
            }

            // Payload first, then the saved pending record, else a generated id; a payload that is
            // not a decimal long makes retriveTransactionID throw.
            if (purchase.getTransactionId() == 0) {
                long transactionId = retriveTransactionID(purchase);
                purchase.setTransactionId(transactionId);
            }

            // When includePending is true, pending items are saved and returned too, and consume
            // then skips the market call for them.
            if (saveTransaction(purchase)) {
                purchases.add(purchase);
                consumeWorkList.add(getConsumeWork(googlePurchase));
            }
        }

        DataManager.saveInappPendingPurchases(context, pendingMap);

        ConcurrentWorkHelper.waitForAllDone(consumeWorkList, new ConcurrentWorkHelper.FinishAllListener() {
            @Override
            public void onFinishAll() {
                Log.d(TAG, "queryPurchases:inapp consumes done.");
                listener.onQueryPurchasesFinished(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), purchases);
            }
        });
    }

    /**
     * Reports product id and purchase token for each subscription the store lists, without saving,
     * consuming or acknowledging anything. The not-ready and unsupported cases send MARKET_ERROR
     * with an empty array; otherwise the store's response code picks RESPONSE_OK or MARKET_ERROR,
     * and the collected array is passed either way.
     */
    public void restoreSubscriptions(final QuerySubscriptionsFinishedListener listener) {
        Runnable restoreRunnable = new Runnable() {
            @Override
            public void run() {
                if (!mBillingClient.isReady()) {
                    Log.e(TAG, "Can not connect service.");

                    IAPResult iapResult = new IAPResult(
                            IAPResult.IAPResponse.MARKET_ERROR.getResponse(),
                            mConnectErrorCode,
                            getErrorMessageFromGoogle(mConnectErrorCode)
                    );

                    listener.onQuerySubscriptionsFinished(iapResult, new JSONArray());

                    return;
                }

                if (!isSupported("subscriptions")) {
                    IAPResult iapResult = new IAPResult(
                            IAPResult.IAPResponse.MARKET_ERROR.getResponse(),
                            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
                            getErrorMessageFromGoogle(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED)
                    );

                    listener.onQuerySubscriptionsFinished(iapResult, new JSONArray());

                    return;
                }

                Purchase.PurchasesResult purchaseResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);

                JSONArray data = new JSONArray();

                if (purchaseResult != null) {
                    List<com.android.billingclient.api.Purchase> purchases = purchaseResult.getPurchasesList();

                    if (purchases != null && purchases.size() > 0) {
                        for (com.android.billingclient.api.Purchase googlePurchase : purchases) {
                            Log.d(TAG, googlePurchase.getSku());

                            JSONObject object = new JSONObject();

                            try {
                                object.put("productId", googlePurchase.getSku());
                                object.put("purchaseToken", googlePurchase.getPurchaseToken());

                                // A failed put skips only that subscription; the rest are still
                                // collected.
                                data.put(object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                IAPResult iapResult;

                if (purchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                    listener.onQuerySubscriptionsFinished(iapResult, data);
                }
                else {
                    iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), purchaseResult.getResponseCode(),
                            getErrorMessageFromGoogle(purchaseResult.getResponseCode()));
                    listener.onQuerySubscriptionsFinished(iapResult, data);
                }
            }
        };
        executeServiceRequest(restoreRunnable);
    }

    /**
     * Wraps consume as a ConcurrentWork whose finish is called from the consume callback, so
     * waitForAllDone waits for the store's answer; the work finishes whether the consume succeeded
     * or not.
     */
    private ConcurrentWork getConsumeWork(final com.android.billingclient.api.Purchase purchase) {
        return new ConcurrentWork() {
            @Override
            public void run() {
                consume(purchase, new ConsumeListener() {
                    @Override
                    public void onConsumed() {
                        finish();
                    }
                });
            }
        };
    }

    /**
     * Consumes a purchase with the store by its token. A failed consume is only logged, and the
     * purchase stays saved locally and held by the store, so a later query of held purchases can
     * return it again.
     */
    private void consume(com.android.billingclient.api.Purchase purchase, final ConsumeListener listener) {
        // Pending purchases cannot be settled yet, so the listener is called at once and the work
        // counts as done.
        if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PENDING) {
            Log.d(TAG, "pending transaction. skip market consume.");
            listener.onConsumed();
            return;
        }

        Log.d(TAG, "market consume - " + purchase.getPurchaseToken());

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NotNull BillingResult billingResult, @NotNull String theToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "market consume success");
                }
                else {
                    Log.d(TAG, "market consume fail - " + billingResult);
                }
                listener.onConsumed();
            }
        });
    }

    /**
     * Wraps acknowledge as a ConcurrentWork that finishes when the acknowledge callback fires, on
     * success or failure.
     */
    private ConcurrentWork getAcknowledgeWork(final com.android.billingclient.api.Purchase purchase) {
        return new ConcurrentWork() {
            @Override
            public void run() {
                acknowledge(purchase, new AcknowledgeListener() {
                    @Override
                    public void onAcknowledged() {
                        finish();
                    }
                });
            }
        };
    }

    /**
     * Acknowledges a purchase with the store by its token, skipping the call for pending purchases
     * and for those already acknowledged; a failure is only logged.
     */
    private void acknowledge(com.android.billingclient.api.Purchase purchase, final AcknowledgeListener listener) {
        if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PENDING) {
            Log.d(TAG, "pending transaction. skip market acknowledge.");
            listener.onAcknowledged();
            return;
        }

        if (purchase.isAcknowledged()) {
            Log.d(TAG, "already acknowledged.");
            listener.onAcknowledged();
            return;
        }

        Log.d(TAG, "market acknowledge - " + purchase.getPurchaseToken());

        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                   Log.d(TAG, "market acknowledge success");
                } else {
                    Log.d(TAG, "market acknowledge fail - " + billingResult.getResponseCode());
                }
                listener.onAcknowledged();
            }
        });
    }

    /**
     * Switches a subscription to productId through the billing flow, replacing oldSku and
     * oldPurchaseToken with the given proration mode. Subscription and update support are checked
     * first; the listener is stored before the request is parsed, while purchaseInfo is stored
     * only after parsing succeeds. The outcome then arrives through onPurchasesUpdated and
     * responseReplaceSubs.
     */
    public void replaceSubscriptions(final Activity activity, final String itemInfo, final ReplaceSubscriptionsListener listener) {
        Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isSupported("subscriptions")) {
                    Log.e(TAG, "not supported subscriptions");

                    IAPResult iapResult = new IAPResult(
                            IAPResult.IAPResponse.MARKET_ERROR.getResponse(),
                            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
                            getErrorMessageFromGoogle(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED)
                    );

                    listener.onReplaceSubscriptions(iapResult, null);

                    return;
                }

                if (!isSupported("subscriptionsUpdate")) {
                    Log.e(TAG, "not supported subscriptions update");

                    IAPResult iapResult = new IAPResult(
                            IAPResult.IAPResponse.MARKET_ERROR.getResponse(),
                            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
                            getErrorMessageFromGoogle(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED)
                    );

                    listener.onReplaceSubscriptions(iapResult, null);

                    return;
                }

                replaceSubscriptionsListener = listener;

                try {
                    final JSONObject requestObject = new JSONObject(itemInfo);

                    purchaseInfo = itemInfo;

                    Log.d(TAG, "replace subscriptions - " + itemInfo);

                    final String productId = requestObject.optString("productId");
                    final List<String> skuType = new ArrayList<>();
                    skuType.add(productId);

                    // Only the new product is queried; its details are not added to mSkuMap here.
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setSkusList(skuType).setType(BillingClient.SkuType.SUBS);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(@NotNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                        Log.e(TAG, "querySkuDetailsAsync fail");

                                        IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), billingResult.getResponseCode(),
                                                getErrorMessageFromGoogle(billingResult.getResponseCode(), billingResult.getDebugMessage()));

                                        net.zalvovan.m.billing.raven.impl.PurchaseImpl invalidatePurchase = new net.zalvovan.m.billing.raven.impl.PurchaseImpl(
                                                requestObject.optLong("transactionId"), requestObject.optString("productId"));

                                        listener.onReplaceSubscriptions(iapResult, invalidatePurchase);

                                        return;
                                    }

                                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                        // Defaults to IMMEDIATE_WITH_TIME_PRORATION when
                                        // prorationMode is absent or not numeric.
                                        int prorationMode = requestObject.optInt("prorationMode",
                                                BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION);
                                        String oldSkuId = requestObject.optString("oldSku");
                                        String oldPurchaseToken = requestObject.optString("oldPurchaseToken");

                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            if (skuDetails.getSku().equals(productId)) {
                                                String playerId = SessionImpl.getInstance().getPlayerID();

                                                // With DEFERRED, the exclusion entry stored for
                                                // oldSkuId and this player is removed before the
                                                // flow opens, even if the user later cancels it.
                                                if(prorationMode == BillingFlowParams.ProrationMode.DEFERRED) {
                                                    DataManager.removeExcludeSubscription(activity.getApplicationContext(),
                                                            playerId, oldSkuId);
                                                }

                                                BillingFlowParams.Builder builderParams = BillingFlowParams.newBuilder()
                                                        .setSkuDetails(skuDetails).setOldSku(oldSkuId, oldPurchaseToken)
                                                        .setReplaceSkusProrationMode(prorationMode);

                                                // Same identifier rules as purchase: the encrypted
                                                // player id and the hashed character id are attached
                                                // only when present and under 65 characters.
                                                String encryptPlayerId = encrypt(SessionImpl.getInstance().getPlayerID());
                                                if (!TextUtils.isEmpty(encryptPlayerId) && encryptPlayerId.length() < 65) {
                                                    builderParams.setObfuscatedAccountId(encryptPlayerId);
                                                }
                                                String characterId = NetworkExtensionCache.getInstance().get("NMCharacterID");
                                                if (!TextUtils.isEmpty(characterId)) {
                                                    characterId = digestSha256(characterId);
                                                    if (!TextUtils.isEmpty(characterId) && characterId.length() < 65) {
                                                        builderParams.setObfuscatedProfileId(characterId);
                                                    }
                                                }
                                                mBillingClient.launchBillingFlow(activity, builderParams.build());
                                                return;
                                            }
                                        }
                                    }

                                    // Reached when the store returned no details or none for
                                    // productId; the stored listener and request stay set.
                                    IAPResult iapResult = new IAPResult(IAPResult.IAPResponse.ITEM_INVALIDATE.getResponse(), "The item is invalid.");
                                    net.zalvovan.m.billing.raven.impl.PurchaseImpl invalidatePurchase = new net.zalvovan.m.billing.raven.impl.PurchaseImpl(
                                            requestObject.optLong("transactionId"), requestObject.optString("productId"));

                                    listener.onReplaceSubscriptions(iapResult, invalidatePurchase);
                                }
                            });
                } catch (JSONException e) {
                    // A parse failure is reported with a null purchase while
                    // replaceSubscriptionsListener remains set and purchaseInfo keeps its earlier
                    // value.
                    Log.e(TAG, e.getMessage());
                    IAPResult iapResult = new IAPResult(-8623004, e.getMessage() + " (purchase & replace json parsing)");
                    listener.onReplaceSubscriptions(iapResult, null);
                }
            }
        };
        executeServiceRequest(updateRunnable);
    }

    /**
     * Stores the purchase, first removing each saved entry with the same purchase token so a token
     * is kept once. Saved entries without a token have it read from their Base64 JSON purchase
     * data. Example: a saved entry for token T with id 12345 gives a new purchase for T that id; a
     * saved id of 9123 is not copied. Returns false only when the context or purchase is null, and
     * a NullPointerException from the store is printed and still counts as saved.
     */
    private boolean saveTransaction(net.zalvovan.m.billing.raven.Purchase purchase) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context != null && purchase != null) {
            List<net.zalvovan.m.billing.raven.Purchase> savedPurchases = DataManager.loadTransactions(context);
            if (savedPurchases != null && savedPurchases.size() > 0) {
                List<net.zalvovan.m.billing.raven.Purchase> removed = new ArrayList<>();
                for (net.zalvovan.m.billing.raven.Purchase savedPurchase : savedPurchases) {
                    String token = savedPurchase.getToken();
                    if (TextUtils.isEmpty(token)) {
                        token = "";
                        try {
                            // purchase data is stored Base64 encoded
                            String purchaseData = savedPurchase.getPurchaseData();
                            // Undecodable data or bad JSON leaves the token empty, which then
                            // matches only a purchase whose own token is empty.
                            String base64decode = new String(Base64.decode(purchaseData, Base64.NO_WRAP));

                            token = new JSONObject(base64decode).optString("purchaseToken");
                        } catch (IllegalArgumentException | JSONException ignored) {
                        }
                    }

                    if (token.equals(purchase.getToken())) {
                        Log.d(TAG, "already saved token: " + token);

                        long transactionId = savedPurchase.getTransactionId();
                        // Zero ids and ids whose decimal text starts with 9 are never copied onto
                        // the purchase, so the purchase keeps its own id in those cases.
                        if (transactionId != 0 && !Long.toString(transactionId).startsWith("9")) {
                            Log.d(TAG, "update transactionId from saved purchase transactionId: " + transactionId);
                            purchase.setTransactionId(transactionId);
                        }

                        removed.add(savedPurchase);
                    }
                }

                if (removed.size() > 0) {
                    DataManager.removeTransactions(context, removed);
                }
            }

            try {
                DataManager.saveTransaction(context, purchase);
            } catch (NullPointerException e) {
               e.printStackTrace();
            }

            Log.d(TAG, "save transaction");
            return true;
        }

        Log.d(TAG, "fail to save transaction");
        return false;
    }

    /**
     * Returns null for products never cached by skuList, purchase or responsePurchase's flow.
     */
    public SkuDetails getSkuDetails(String productId) {
        return mSkuMap.get(productId);
    }

    /**
     * A later entry for the same sku replaces the earlier one.
     */
    void addSkuDetails(SkuDetails skuDetails) {
        mSkuMap.put(skuDetails.getSku(), skuDetails);
    }

    /**
     * The store's debug message wins when it is non-empty; otherwise the fixed text for the code
     * is used.
     */
    public String getErrorMessageFromGoogle(int resultCode, String debugMessage) {
        if (!TextUtils.isEmpty(debugMessage)) {
            return debugMessage;
        }
        return getErrorMessageFromGoogle(resultCode);
    }

    /**
     * Encrypts text with AES in CBC mode and PKCS5 padding, using the Base64 key and IV the
     * session returns for "iapKey" and "iapIv", and returns the cipher text as Base64 without line
     * breaks. Padding rounds n bytes up to 16 × (n / 16 + 1), so a 10-byte id gives 16 bytes and
     * 24 characters. Returns null on empty text, a missing key or IV, or any exception, such as a
     * key of unsupported length.
     */
    private String encrypt(String plainText) {
        if (TextUtils.isEmpty(plainText)) {
            Log.d(TAG, "plainText is Empty.");
            return null;
        }

        String key = SessionImpl.getInstance().getUrl("iapKey");
        String iv = SessionImpl.getInstance().getUrl("iapIv");
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(iv)) {
            Log.d(TAG, "Check GMC2 ( iapKey or iapIv )");
            return null;
        }

        String base64Text = null;

        try {
            byte[] raw = Base64.decode(key, Base64.DEFAULT);
            byte[] ivBytes = Base64.decode(iv, Base64.DEFAULT);

            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(ivBytes));

            byte[] encrypted = cipher.doFinal(plainText.getBytes());

            base64Text = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return base64Text;
    }

    /**
     * Returns the SHA-256 digest of the UTF-8 bytes as lowercase hex, always 64 characters, or
     * null on empty input or failure.
     */
    private String digestSha256(String value) {
        if (TextUtils.isEmpty(value)) {
            Log.d(TAG, "plainText is Empty.");
            return null;
        }

        String sha256;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] messageDigestBytes = messageDigest.digest(value.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte messageDigestByte : messageDigestBytes) {
                // Adding 0x100 forces three hex digits and substring drops the leading 1, which
                // keeps zero padding: byte 0x0A becomes 0x10A, "10a", then "0a".
                builder.append(Integer.toString((messageDigestByte & 0xFF) + 0x100, 16).substring(1));
            }
            sha256 = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            sha256 = null;
        }

        return sha256;
    }

    /**
     * Picks a transaction id: the developer payload parsed as a long when present, else the id
     * saved for this token as a pending purchase, else a newly generated one. Returns 0 for a null
     * purchase. A payload that is not a decimal long makes parseLong throw NumberFormatException,
     * which is not caught here.
     */
    private long retriveTransactionID(net.zalvovan.m.billing.raven.impl.PurchaseImpl purchase) {
        if (purchase == null) {
            return 0;
        }

        String developerPayload = purchase.getDeveloperPayload();
        if (!TextUtils.isEmpty(developerPayload)) {
            return Long.parseLong(developerPayload);
        }

        // fall back to the saved pending purchase, or generate a new id
        long savedTransactionId = DataManager.findInappPendingPurchase(ActivityManager.getInstance().getApplicationContext(), purchase.getToken());
        if(savedTransactionId == 0) {
            savedTransactionId = Utility.generateTransactionId(9);
        }

        return savedTransactionId;
    }

    /**
     * Maps store response codes to fixed messages used in error results; codes not listed get the
     * generic market-error text.
     */
    public String getErrorMessageFromGoogle(int resultCode) {
        switch(resultCode) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "Requested feature is not supported by Play Store on the current device.";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "Play Store service is not connected now - potentially transient state.";
            case BillingClient.BillingResponseCode.OK:
                return "Success";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "User cancelled";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "Service unavailable";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "Billing API version is not supported for the type requested";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "Requested product is not available for purchase";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "Invalid arguments provided to the API.";
            case BillingClient.BillingResponseCode.ERROR:
                return "Fatal error during the API action";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "Failure to purchase since item is already owned";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "Failure to consume since item is not owned";
            default:
                return "Market error occurred";
        }
    }
}
