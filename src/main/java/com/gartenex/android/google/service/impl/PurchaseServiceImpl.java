/*
 * Wraps the Play Billing client behind PurchaseService and reports every outcome as an integer
 * message code on a Handler given to connect. connect builds the BillingClient; setup completion
 * flips the volatile mConnecting and mConnected flags under the instance lock and sends message 3.
 * Product queries, purchases and consumption run on one single-thread executor, so they run in the
 * order they were submitted, and each replies with message 4 when no connection is up. Purchase
 * results come either through onPurchasesUpdated or through handlePurchaseResponse, and both send
 * message 9 carrying Base64 purchase JSON plus its signature. All replies pass through
 * sendMessage, which drops them once the handler is collected or disconnect has cleared it.
 */
package com.gartenex.android.google.service.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.AndroidException;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gartenex.android.core.managers.backend.model.PurchaseData;
import com.gartenex.android.core.service.PurchaseService;
import com.gartenex.android.core.service.backend.response.PurchaseProduct;
import com.gartenex.android.core.util.Log;
import com.gartenex.android.core.util.PurchaseSecurityUtils;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound as a singleton, so all callers share one connection state, one handler reference and one
 * request queue.
 */
@Singleton
public class PurchaseServiceImpl implements PurchaseService, PurchasesUpdatedListener
{
    private static final String BILLING_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String BILLING_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String BILLING_RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String BILLING_RESPONSE_KEY_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String BILLING_RESPONSE_KEY_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String BILLING_RESPONSE_KEY_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String BILLING_RESPONSE_KEY_PURCHASE_SIGNATURE = "INAPP_DATA_SIGNATURE";
    /**
     * Intent extra keys read by handlePurchaseResponse: the purchase JSON, its signature and the
     * response code.
     */
    public static final String BILLING_RESPONSE_KEY_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String BILLING_RESPONSE_KEY_CODE = "RESPONSE_CODE";
    /**
     * Zero, the success value, compared both with the response code from the result intent and
     * with the code returned by launchBillingFlow.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    public static final String PURCHASE_DATA_KEY_TOKEN = "purchaseToken";

    /**
     * Only activity results with this request code are handled; handlePurchaseResponse returns
     * false for any other code so the caller can route it elsewhere.
     */
    public static final int PURCHASE_REQUEST_CODE = 101;

    private static final String BILLING_ITEMS_TYPE_SUBS = "subs";
    private static final String BILLING_ITEMS_TYPE_INAPP = "inapp";

    private static final int BILLING_API_VERSION = 3;

    private final Context mApplicationContext;
    /**
     * Set while setup is pending; onBillingServiceConnected ignores its callback unless this is
     * still true.
     */
    private volatile boolean mConnecting;
    /**
     * Every queued request checks this on the executor thread, which is why it is volatile rather
     * than read under the lock.
     */
    private volatile boolean mConnected;
    private ServiceConnection mBillingServiceConnection;
    /**
     * Held weakly, so this singleton does not keep the handler alive; once it is collected, every
     * later reply is silently dropped.
     */
    private WeakReference<Handler> mResponseHandlerRef;
    /**
     * A single worker thread, so queued requests never overlap.
     */
    private ExecutorService mRequestExecutor = Executors.newSingleThreadExecutor();
    /**
     * Created in connect; every method that queries or launches through it relies on connect
     * having run first.
     */
    private BillingClient billingClient;

    @Inject
    public PurchaseServiceImpl(Context applicationContext)
    {
        if (applicationContext == null)
        {
            throw new IllegalArgumentException("applicationContext parameter can't be null");
        }
        mApplicationContext = applicationContext;
    }

    @Override
    public void connect(Handler responseHandler)
    {
        Log.d("BILLING_SERVICE connect ");
        // The lock makes the flag checks and the flag update one step, so two concurrent connect
        // calls cannot both start a connection.
        synchronized(this)
        {
            if(mConnecting)
            {
                throw new IllegalStateException("Connecting to billing service already in progress");
            }
            if(mConnected)
            {
                // A second connect without disconnect in between fails here, because disconnect is
                // what resets both flags.
                throw new IllegalStateException("Billing service connection has been already established, did you forget to disconnect previous connection?");
            }
            if(responseHandler == null)
            {
                throw new IllegalArgumentException("responseHandler parameter can't be null");
            }
            // Set before startConnection so that the setup callback, which may arrive on another
            // thread, finds the flag already raised.
            mConnecting = true;

            Log.d("BILLING_SERVICE create BillingListener");
            mResponseHandlerRef = new WeakReference<>(responseHandler);

            // Registering this object as the listener routes every purchase result from the
            // billing flow to onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(mApplicationContext).enablePendingPurchases().setListener(this).build();

            billingClient.startConnection(new BillingClientStateListener()
            {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult)
                {
                    Log.d("BILLING_SERVICE onBillingSetupFinished");
                    // The setup result code is not inspected here; any finished setup moves the
                    // state to connected and sends message 3.
                    PurchaseServiceImpl.this.onBillingServiceConnected();
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Only logs; neither flag changes, so queued requests still see the service as
                    // connected.
                    Log.d("BILLING_SERVICE onBillingServiceDisconnected");
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        // Only an OK code with a non-null list forwards purchases; an OK code with a null list
        // falls through to the final branch and sends message 8.
        if(billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null)
        {
            Log.d("BILLING_SERVICE BillingResponseCode.OK ");
            for(Purchase purchase: purchases)
            {
                handlePurchase(purchase);
            }
        }
        else if(billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED)
        {
            // A user cancel is reported separately as message 16; any other code, such as
            // ITEM_ALREADY_OWNED, becomes message 8.
            sendMessage(16, null);

        } else {
            sendMessage(8, null);
        }
    }

    private void handlePurchase(Purchase purchase)
    {
        Log.d("BILLING_SERVICE handlePurchase " + purchase.getOriginalJson());
        String signedData = purchase.getOriginalJson();
        String signature = purchase.getSignature();

        try {
            // The JSON is UTF-8 encoded and then Base64 encoded without line breaks, for example
            // "{}" becomes "e30=", and it is paired with the untouched signature.
            sendMessage(9, new PurchaseData(Base64.encodeToString(signedData.getBytes("UTF-8"), Base64.NO_WRAP), signature));
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e("Failed to convert string to bytes", e);
            // Reports message 9 with no data, so the receiver must handle a null payload.
            sendMessage(9, null);
        }
    }

    @Override
    public void disconnect()
    {
        Log.d("BILLING_SERVICE disconnect ");
        synchronized(this)
        {
            Log.d("Disconnecting from Google billing service");
            if(mBillingServiceConnection != null)
            {
                mApplicationContext.unbindService(mBillingServiceConnection);
                mBillingServiceConnection = null;
            }
            // Clearing both flags is what allows a later connect call to succeed.
            mConnected = false;
            mConnecting = false;

            if(mResponseHandlerRef != null)
            {
                // Message 4 goes out before the reference is cleared; after that, sendMessage has
                // no handler and drops everything.
                sendMessage(4, null);
                mResponseHandlerRef = null;
            }
        }
    }

    private void onBillingServiceConnected()
    {
        synchronized(this)
        {
            // If disconnect ran before setup finished, this late callback returns without marking
            // the service connected.
            if(!mConnecting)
            {
                return;
            }
            Log.d("Google billing service is connected");
            mConnecting = false;
            mConnected = true;

            sendMessage(3, null);
        }
    }

    private void onBillingServiceDisconnected()
    {
        Log.d("Google billing service is disconnected");
    }

    @Override
    public void consumePurchase(final PurchaseProduct product)
    {
        Log.d("BILLING_SERVICE consumePurchase " + product);
        // The type check below dereferences the product, so null is rejected up front on the
        // caller's thread.
        if (product == null)
        {
            throw new IllegalArgumentException("product parameter can't be null");
        }
        // Only in-app products go through the executor; others are reported as consumed at once
        if(!product.getType().equals(BILLING_ITEMS_TYPE_INAPP))
        {
            sendMessage(7, product);
            return;
        }
        mRequestExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if(!mConnected)
                {
                    sendMessage(4, null);
                    return;
                }
                // Reports the product back as message 7 once the connection check passes; no
                // billing call is made on this path.
                sendMessage(7, product);
            }
        });
    }

    private boolean consumePurchase(String purchaseData)
    {
        try
        {
            JSONObject object = new JSONObject(purchaseData);
            String purchaseToken = object.getString(PurchaseServiceImpl.PURCHASE_DATA_KEY_TOKEN);
        }
        catch(JSONException e)
        {
            Log.e("Failed to extract purchase token from data: %s", purchaseData);
        }
        return false;
    }

    @Override
    public void purchase(final Activity hostActivity, final PurchaseProduct product, final String developerPayload)
    {
        Log.d("BILLING_SERVICE purchase" + product + " " + developerPayload);
        // Both checks run on the caller's thread before anything is queued, so bad arguments throw
        // at once instead of failing silently on the executor.
        if (product == null)
        {
            throw new IllegalArgumentException("product parameter can't be null");
        }
        if (hostActivity == null)
        {
            throw new IllegalArgumentException("hostActivity parameter can't be null");
        }
        mRequestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The connection is checked when the task runs, not when it was submitted, so a
                // disconnect in between yields message 4.
                if (!mConnected) {
                    sendMessage(4, null);
                    return;
                }

                Log.d("Start purchase flow for product: %s", product.getSku());

                // The purchase names the account hash the backend issued, so the backend can
                // confirm it.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(product.getSkuDetails())
                        .setObfuscatedAccountId(developerPayload)
                        .build();

                // The SkuDetails attached by getDetails must be present on the product, so
                // products should come from a getSKUDetails result.
                int responseCode = billingClient.launchBillingFlow(hostActivity, flowParams).getResponseCode();
                // Only a failed launch is reported here, as message 8 carrying the product; a
                // successful purchase reaches the handler later through onPurchasesUpdated.
                if (responseCode != BILLING_RESPONSE_RESULT_OK) {
                    Log.e("Failed to purchase product. PurchaseResponseCode: %s", String.valueOf(responseCode));
                    sendMessage(8, product);
                }
            }
        });
    }

    @Override
    public void getSKUDetails(final ArrayList<String> inAppSkuList, final ArrayList<String> subsSkuList) {
        // Both lists are read here on the caller's thread, so neither may be null even though
        // getDetails itself accepts null or empty lists.
        Log.d("BILLING_SERVICE getSKUDetails " + Arrays.toString((inAppSkuList.toArray())) + "  " + Arrays.toString((subsSkuList.toArray())));
        mRequestExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if(!mConnected)
                {
                    sendMessage(4, null);
                    return;
                }
                try
                {
                    final ArrayList<PurchaseProduct> productDetails = new ArrayList<>();

                   // The in-app query runs first and its callback starts the subscription query,
                   // so both results accumulate in this one shared list before message 17 sends
                   // it.
                   getDetails(inAppSkuList, BILLING_ITEMS_TYPE_INAPP, productDetails, new PurchaseListener() {
                        @Override
                        public void onFetched()
                        {
                            getSubsDetails(subsSkuList, productDetails);
                        }
                    });
                }
                catch(RemoteException e)
                {
                    Log.e("Failed to get SKU details", e);
                    // Message 2 reports a failure while starting the in-app query.
                    sendMessage(2, null);
                } catch (ResponseCodeException e) {
                    e.printStackTrace();
                    sendMessage(2, null);
                }
            }
        });
    }

    /**
     * Runs from the in-app query's callback; exceptions here are only printed, so no message
     * reaches the handler when this step fails.
     */
    private void getSubsDetails(ArrayList<String> subsSkuList, final List<PurchaseProduct> productDetails)
    {
        try {
            getDetails(subsSkuList, BILLING_ITEMS_TYPE_SUBS, productDetails, new PurchaseListener()
            {
                @Override
                public void onFetched() {
                    Log.d("BILLING_SERVICE onFetched SKU_RETRIEVED " + Arrays.toString((productDetails.toArray())));
                    sendMessage(17, productDetails);
                }});
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (ResponseCodeException e) {
            e.printStackTrace();
        }
    }

    private ArrayList<PurchaseProduct> getDetails(ArrayList<String> skuList, String type, final List<PurchaseProduct> productDetails, final PurchaseListener listener) throws RemoteException, ResponseCodeException
    {
        // An empty or null list skips the query but still calls the listener, so the chain
        // continues; with both lists empty, message 17 goes out at once with an empty list.
        if(skuList == null || skuList.isEmpty())
        {
            listener.onFetched();
            return null;
        }

        Log.d("skuList " + skuList.toString());
        final SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();

        // The type string ("inapp" or "subs") selects which catalogue the SKUs are looked up in.
        skuDetailsParamsBuilder.setSkusList(skuList).setType(type);

        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                Log.d("BILLING_SERVICE onSkuDetailsResponse " + billingResult + " " + skuDetailsList);
                // A null list adds nothing but the listener still fires, so a failed query yields
                // fewer products rather than an error message.
                if(skuDetailsList != null)
                {
                    for(SkuDetails details: skuDetailsList)
                    {
                        try
                        {
                            // Each SkuDetails JSON is mapped to a PurchaseProduct with Jackson,
                            // and the raw SkuDetails is attached so purchase can pass it to the
                            // billing flow.
                            ObjectMapper mapper = new ObjectMapper();
                            PurchaseProduct product = mapper.readValue(details.getOriginalJson(), PurchaseProduct.class);
                            product.setSkuDetails(details);
                            Log.d("BILLING_SERVICE parse product " + product.toString());
                            productDetails.add(product);
                        } catch (Exception e)
                        {
                            Log.d("BILLING_SERVICE cannot parse product " + e);
                            e.printStackTrace();
                        }
                    }
                }
                listener.onFetched();
            }
        });
        return null;
    }

    private class ResponseCodeException extends AndroidException {
    }

    /**
     * Called once per query after its products are appended, and it drives the in-app then
     * subscription chain.
     */
    private interface PurchaseListener {
        public void onFetched();
    }

    @Override
    public boolean handlePurchaseResponse(int requestCode, final int resultCode, final Intent response)
    {
        Log.d("BILLING_SERVICE handlePurchaseResponse " + requestCode + " " + resultCode + " " + response);
        if(requestCode != PURCHASE_REQUEST_CODE)
        {
            return false;
        }
        // A null intent still counts as handled, but no message is sent, so the handler hears
        // nothing about this purchase.
        if(response == null)
        {
            Log.e("Failed to process empty purchase response");
            return true;
        }
        mRequestExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                if(!mConnected)
                {
                    sendMessage(4, null);
                    return;
                }
                // A missing response code converts to 0, so for example RESULT_OK with no code
                // extra is treated as a success.
                int billingResponseCode = convertResponseCode(response.getExtras().get(PurchaseServiceImpl.BILLING_RESPONSE_KEY_CODE));
                if(resultCode == Activity.RESULT_OK && billingResponseCode == PurchaseServiceImpl.BILLING_RESPONSE_RESULT_OK)
                {
                    String purchaseData = response.getStringExtra(PurchaseServiceImpl.BILLING_RESPONSE_KEY_PURCHASE_DATA);
                    String productSignature = response.getStringExtra(PurchaseServiceImpl.BILLING_RESPONSE_KEY_PURCHASE_SIGNATURE);
                    // Success also requires both the purchase JSON and the signature; if either is
                    // empty, message 8 is sent instead.
                    if(TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(productSignature))
                    {
                        Log.e("Failed to process purchase response, required fields are absent");
                        sendMessage(8, null);
                        return;
                    }
                    try {
                        sendMessage(9, new PurchaseData(Base64.encodeToString(purchaseData.getBytes("UTF-8"), Base64.NO_WRAP), productSignature));
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        Log.e("Failed to convert string to bytes", e);
                        sendMessage(9, null);
                    }
                }
                else if(resultCode == Activity.RESULT_CANCELED)
                {
                    Log.d("Purchase has been canceled");
                    sendMessage(16, null);
                }
                else if(resultCode == Activity.RESULT_OK)
                {
                    Log.e("Failed to process purchase response. PurchaseResponseCode: %s", String.valueOf(billingResponseCode));
                    sendMessage(8, null);
                    return;
                }
                else
                {
                    // Any other activity result code also ends as message 8.
                    Log.d("Purchase has been failed. ResultCode: %s, PurchaseResponseCode: %s", String.valueOf(resultCode), String.valueOf(billingResponseCode));
                    sendMessage(8, null);
                }
            }
        });

        return true;
    }

    private void sendMessage(int message, Object data)
    {
        Handler responseHandler = mResponseHandlerRef != null ? mResponseHandlerRef.get() : null;
        if (responseHandler != null)
        {
            // Data is attached as the message object only when present; the message is delivered
            // on the handler's own looper thread, whichever thread calls this.
            Message msg = data != null ? responseHandler.obtainMessage(message, data) : responseHandler.obtainMessage(message);
            msg.sendToTarget();
        }
    }

    private void sendMessage(int message)
    {
        Handler responseHandler = mResponseHandlerRef != null ? mResponseHandlerRef.get() : null;
        if(responseHandler != null)
        {
            responseHandler.obtainMessage(message).sendToTarget();
        }
    }

    /**
     * Reads the response-code extra, which may arrive as an Integer or a Long: null gives 0, 5L
     * gives 5, and any other type, such as the String "0", gives -1, which can never equal the
     * success value.
     */
    private int convertResponseCode(Object responseObject)
    {
        if(responseObject == null)
        {
            return 0;
        }
        if(responseObject instanceof Integer)
        {
            return (int)responseObject;
        }
        else if(responseObject instanceof Long)
        {
            return (int)(long)responseObject;
        }
        Log.e("Failed to get billing response code. Expected int, found: %s", responseObject.getClass().getSimpleName());
        return -1;
    }

    private boolean verifyPurchase(String publicKey, String signedData, String signature)
    {
        if(TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature))
        {
            Log.e("Failed to verify purchased product. Can't find required fields in the response");
            return false;
        }
        return PurchaseSecurityUtils.verifyKey(PurchaseSecurityUtils.generatePublicKey(publicKey), signedData, signature);
    }
}
