/*
 * Bridges Lua game scripts to Google Play Games sign-in and Google Play in-app billing through one
 * shared instance. Each static entry point retains a Lua function id in a static field and then
 * posts the real work to the UI thread. Results come back through Google or IabHelper listeners,
 * which post a Lua call to the GL thread. For one-shot callbacks, that call invokes the function
 * once, releases it and resets the id to -1. init must run first, since every entry point uses the
 * activity and API client it sets. For billing, init_iap must finish setup before init_goods loads
 * product details and owned purchases; buy adds to mPurchaseMap, finished consumes remove from it,
 * and consumeSkus holds consumes that arrived while another billing call was running.
 */
package com.albedor.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.trivialdrivesample.util.IabHelper;
import com.android.trivialdrivesample.util.IabResult;
import com.android.trivialdrivesample.util.Inventory;
import com.android.trivialdrivesample.util.Purchase;
import com.android.trivialdrivesample.util.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.Plus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class GoogleServiceHelper
    implements GoogleApiClient.ConnectionCallbacks,
               GoogleApiClient.OnConnectionFailedListener
{
    private static String  TAG = "GoogleServiceHelper";

    /**
     * Created eagerly, but m_Activity and m_GoogleApiClient stay null until init runs, so init
     * must precede any static entry point, because those dereference instance.m_Activity.
     */
    private static GoogleServiceHelper instance = new GoogleServiceHelper();

    private Cocos2dxActivity m_Activity;
    private GoogleApiClient m_GoogleApiClient;

    private static final int MY_ACTIVITYS_AUTH_REQUEST_CODE = 9002;
    private static final int GOOGLE_PLAY_SERVICE_ERROR_REQUEST_CODE = 9003;

    /**
     * Lua callback ids, one per kind of request; -1 means none is held. Each id is retained when
     * stored and released when it is used, replaced, or dropped by luaVMWillRestart.
     */
    private static int m_loginCBfunId = -1;
    private static int m_iapInitCB = -1;
    private static int m_faildOrderCBFunId = -1;
    private static int m_buyCBFunId = -1;
    private static int m_consumeCBFunId = -1;

    /**
     * Request code for both the sign-in resolution and the error dialog in onConnectionFailed;
     * onActivityResult matches it to decide whether to reconnect or to report "0".
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Set when a connection failure starts a resolution. A second failure while it is set reports
     * "0" instead of starting yet another resolution, so a failing sign-in cannot loop.
     */
    private boolean mResolvingConnectionFailure = false;

    // purchase
    private List<String> m_skus;
    /**
     * FIFO of skus whose consume was deferred because IabHelper had an async operation running;
     * tryConsume takes one from the front after each finished consume.
     */
    private ArrayList<String> consumeSkus = new ArrayList<>();
    private Map<String,String> skuPrices = new HashMap<>();
    /**
     * Product details keyed by sku, filled by the inventory listener; the price getters return an
     * empty string for any sku not loaded yet.
     */
    private Map<String, SkuDetails> m_skuDetails = new HashMap<>();
    /**
     * Owned purchases keyed by sku, from the inventory query and from successful purchases; a
     * second purchase of the same sku overwrites the first. _consume only acts on skus present
     * here.
     */
    private Map<String,Purchase> mPurchaseMap = new HashMap<>();

    /**
     * Null until the first Iab_init; reset to null if startSetup throws, so the next Iab_init
     * builds a fresh helper.
     */
    private IabHelper mHelper;
    private String base64EncodedPublicKey = "";
    /**
     * Becomes true only when setup reports success; queryGoods refuses to run while it is false.
     */
    private boolean isIabInit = false;

    /**
     * Given to launchPurchaseFlow so the purchase result can be told apart from the sign-in
     * request codes when it returns through onActivityResult.
     */
    static final int RC_REQUEST = 10001;

    static public GoogleServiceHelper Instance()
    {
        return instance;
    }

    /**
     * Only builds the client with the Plus and Games APIs and scopes; nothing connects until a
     * login request arrives.
     */
    public void init(Cocos2dxActivity activity)
    {
        m_Activity = activity;

        m_GoogleApiClient = new GoogleApiClient.Builder(m_Activity)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Plus.API)
            .addScope(Plus.SCOPE_PLUS_LOGIN)
            .addApi(Games.API).addScope(Games.SCOPE_GAMES)
            .build();
    }

    private void _login()
    {
        google_play_init_Thread();
    }

    /**
     * Resets the resolution flag so each login gets one resolution attempt. If already connected,
     * it reports at once. If neither connected nor connecting, it starts a connection whose
     * outcome arrives in onConnected or onConnectionFailed. If a connection is already in progress
     * it does nothing, and that pending attempt reports.
     */
    private void google_play_init_Thread()
    {
        mResolvingConnectionFailure = false;

        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int checkGPService = api.isGooglePlayServicesAvailable(m_Activity);
        if (checkGPService == ConnectionResult.SUCCESS)
        {
            if(m_GoogleApiClient.isConnected() == true)
            {
                Player p = Games.Players.getCurrentPlayer(m_GoogleApiClient);
                String playerId = p.getPlayerId();
                String gmail = Games.getCurrentAccountName(m_GoogleApiClient);
                // Success string is the account name and player id joined by '#': account "abc"
                // with id "p1" gives "abc#p1". Failure is reported as "0".
                login_callback(gmail + "#" + playerId);
            }
            else
            {
                if(m_GoogleApiClient.isConnecting() == false)
                {
                    m_GoogleApiClient.connect();
                }
            }


        }
        else
        {
            // report failure unless a resolution dialog could be shown
            if (!api.isUserResolvableError(checkGPService)
                || !api.showErrorDialogFragment(m_Activity, checkGPService,
                                                GOOGLE_PLAY_SERVICE_ERROR_REQUEST_CODE))
            {
                // Reached only when the error cannot be resolved or the dialog could not be shown.
                // A shown dialog reports later through onActivityResult with
                // GOOGLE_PLAY_SERVICE_ERROR_REQUEST_CODE.
                String str = GoogleApiAvailability.getInstance().getErrorString(checkGPService);
                Toast.makeText(m_Activity, str, Toast.LENGTH_LONG).show();
                login_callback("0");
            }
        }
    }

    /**
     * Does nothing unless connected; no Lua callback is involved.
     */
    private void _logout()
    {
        if (m_GoogleApiClient != null && m_GoogleApiClient.isConnected())
        {
            m_GoogleApiClient.clearDefaultAccountAndReconnect();
            m_GoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        if (m_GoogleApiClient != null)
        {
            if (mResolvingConnectionFailure)
            {
                login_callback("0");
            }
            else
            {

                mResolvingConnectionFailure = true;

                if (connectionResult.hasResolution())
                {
                    try
                    {
                        // The user's answer comes back through onActivityResult with RC_SIGN_IN;
                        // the flag stays true until then.
                        connectionResult.startResolutionForResult(m_Activity, RC_SIGN_IN);
                    }
                    catch (IntentSender.SendIntentException e)
                    {
                        // If the resolution intent cannot be sent, it retries the connection; the
                        // flag remains true, so a further failure reports "0".
                        m_GoogleApiClient.connect();
                    }
                }
                else
                {
                    final int errorCode = connectionResult.getErrorCode();
                    GoogleApiAvailability api = GoogleApiAvailability.getInstance();
                    // Shows the dialog but reports failure at once and clears the flag, so the
                    // next login may attempt a resolution again.
                    api.showErrorDialogFragment(m_Activity, errorCode, RC_SIGN_IN);

                    login_callback("0");
                    mResolvingConnectionFailure = false;
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        // Both first connections and reconnections after a resolution land here, and each one
        // clears the flag.
        Player p = Games.Players.getCurrentPlayer(m_GoogleApiClient);
        String playerId = p.getPlayerId();
        String gmail = Games.getCurrentAccountName(m_GoogleApiClient);
        mResolvingConnectionFailure = false;
        login_callback(gmail + "#" + playerId);
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        // Reconnecting leads back to onConnected, which only reaches Lua if a login callback is
        // still held.
        if (m_GoogleApiClient != null)
        {
            m_GoogleApiClient.connect();
        }

    }

    /**
     * Does nothing when no login callback is held. The Runnable reads m_loginCBfunId when it runs
     * on the GL thread, not when it is posted.
     */
    private void login_callback(final String cbStr)
    {
        if (m_loginCBfunId != -1)
        {
            m_Activity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_loginCBfunId, cbStr);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(m_loginCBfunId);
                    m_loginCBfunId = -1;
                }
            });
        }


    }

    /**
     * Once a helper exists, this just reports the current isIabInit without setting up again, and
     * the key is only used on first creation.
     */
    public void Iab_init(String key, int debug)
    {
        if(mHelper != null)
        {
            iapInitCallBack(isIabInit);
        }
        else
        {
            base64EncodedPublicKey = key;
            init_Iab_thread(debug);
        }
    }

    private void init_Iab_thread(int debug)
    {
        if (mHelper == null)
        {
            Log.d(TAG, "Creating IAB helper.");
            mHelper = new IabHelper(m_Activity, base64EncodedPublicKey);
            if(mHelper == null)
            {
                iapInitCallBack(isIabInit);
            }
            else
            {
                // enable debug logging (for a production application, you should set this to false).
                mHelper.enableDebugLogging(debug == 1 ? true : false);

                try
                {
                    // Setup is asynchronous; every outcome, success or failure, ends in exactly
                    // one iapInitCallBack from the listener or the catch below.
                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
                    {
                        public void onIabSetupFinished(IabResult result)
                        {
                            if (!result.isSuccess())
                            {
                                System.out.println("Problem setting up in-app billing: " + result);
                                iapInitCallBack(isIabInit);
                                return;
                            }

                            if (mHelper == null)
                            {
                                iapInitCallBack(isIabInit);
                                return;
                            }

                            isIabInit = true;
                            iapInitCallBack(isIabInit);
                        }
                    });
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    // Clearing the helper lets a later Iab_init retry setup from scratch instead
                    // of reporting the stale failure.
                    mHelper = null;
                    iapInitCallBack(isIabInit);
                }
            }
        }
    }

    /**
     * Maps the flag to "1" or "0" for Lua, then calls and releases the init callback once.
     */
    private void iapInitCallBack(boolean isSuccess)
    {
        String cbArg = "0";
        if(isSuccess == true)
        {
            cbArg = "1";
        }

        final String final_cbArg = cbArg;

        Log.d(TAG, "iapInitCallBack callback:" + cbArg);

        if(m_iapInitCB != -1)
        {
            m_Activity.runOnGLThread(new Runnable()
            {
                public void run()
                {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_iapInitCB, final_cbArg);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(m_iapInitCB);
                    m_iapInitCB = -1;
                }
            });
        }
    }

    /**
     * Returns the store's formatted price text for the sku, read from m_skuDetails.
     */
    public String getSkuPriceStr(String sku)
    {
        String error = "";
        if(this.m_skuDetails.containsKey(sku))
        {
            SkuDetails detail = this.m_skuDetails.get(sku);
            return detail.getPrice();
        }
        return error;
    }

    public String getSkuPriceDetailsStr(String sku)
    {
        String error = "";
        if(this.m_skuDetails.containsKey(sku))
        {
            SkuDetails detail = this.m_skuDetails.get(sku);
            // Currency code and price in micros joined by '#': a price of 0.99 in USD gives
            // "USD#990000".
            return  detail.getPriceCurrencyCode() + "#" + detail.getPriceAmountMicros();
        }
        return error;
    }

    /**
     * Returns silently when billing is not ready or busy. In that case nothing reaches Lua, and
     * the callback stored by init_goods stays held until init_goods replaces it or
     * luaVMWillRestart releases it.
     */
    private void queryGoods(List<String> skuList)
    {
        if(mHelper == null || isIabInit == false)
        {
            return;
        }

        if(mHelper.asyncInProgress())
        {
            return;
        }

        // Stored because the inventory listener reads m_skus to look up details after the query.
        this.m_skus = skuList;
        // Passing true asks for product details along with owned purchases, so m_skuDetails can be
        // filled in the listener.
        mHelper.queryInventoryAsync(true, this.m_skus, this.mGotInventoryListener);
    }

    /**
     * Runs on completion of queryGoods: it records sku details and owned purchases, and reports
     * each purchase to the callback set by init_goods.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            Log.d(TAG, "Query inventory finished.");
            if (mHelper == null)
            {
                return;
            }

            try
            {
                // Wrapped in try so a failed details lookup still lets owned purchases be recorded
                // and reported below.
                List<SkuDetails> skuDetails = mHelper.getSkuDetails(m_skus);

                for(int i = 0 ; i < skuDetails.size() ; i ++)
                {
                    m_skuDetails.put(skuDetails.get(i).getSku(),skuDetails.get(i));
                }
            }
            catch(Exception ex)
            {
                Log.d(TAG, ex.getMessage());
            }

            Log.d(TAG, "Query inventory was successful.");

            // A failed query is only logged; purchases are still processed whenever an inventory
            // object is present.
            if (result.isFailure())
            {
                Log.d(TAG, "Query inventory Failure:" + result.getMessage());
            }

            // The callback is released only on this branch; with a null inventory it stays held.
            if(inventory != null)
            {
                List<Purchase> allPurchases = inventory.getAllPurchases();
                int iapCount = allPurchases.size();
                for(int i = 0; i < iapCount; i++)
                {
                    Purchase purchase = allPurchases.get(i);
                    // Recorded before reporting so that a consume requested by Lua in response can
                    // find the purchase.
                    mPurchaseMap.put(purchase.getSku(), purchase);
                    faildOrderCallBack(purchase.getOriginalJson(), purchase.getSignature());
                }
                end_faildOrderCallBack();

                Log.d(TAG, "Initial inventory query finished .");
            }
        }
    };

    /**
     * Unlike the other callbacks, this one is not released here, because several purchases are
     * reported to the same function. Errors are swallowed, so that purchase is simply not
     * reported.
     */
    private void faildOrderCallBack(final String json, final String sign)
    {
        if(m_faildOrderCBFunId == -1)
        {
            return;
        }

        JSONObject o=new JSONObject();
        try
        {
            o.put("signature", sign);
            o.put("orijson", json);

            // The JSON object with keys "signature" and "orijson" is URL-encoded, so braces and
            // quotes arrive as escapes such as %7B, and spaces arrive as '+'.
            final String retStr = URLEncoder.encode(o.toString(),"UTF-8");

            m_Activity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_faildOrderCBFunId, retStr);
                }
            });
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Queued on the GL thread after the per-purchase calls, so the release follows them.
     */
    private void end_faildOrderCallBack()
    {
        if(m_faildOrderCBFunId != -1)
        {
            m_Activity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(m_faildOrderCBFunId);
                    m_faildOrderCBFunId = -1;
                }
            });
        }
    }

    /**
     * Fails at once if there is no helper or another async billing operation is running. Otherwise
     * the outcome arrives in mPurchaseFinishedListener or, if the launch throws, in
     * buy_faild_callback.
     */
    public void purchase(String sku , String payload)
    {
        if(mHelper == null)
        {
            buy_faild_callback();
            return;
        }

        if(mHelper.asyncInProgress())
        {
            buy_faild_callback();
            return;
        }

        try
        {
            mHelper.launchPurchaseFlow(m_Activity, sku, RC_REQUEST, mPurchaseFinishedListener, payload);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            buy_faild_callback();
        }
    }

    /**
     * Sends "0" to the pending buy callback, at most once.
     */
    private void buy_faild_callback()
    {
        System.out.println("buy_faild_callback");
        if(m_buyCBFunId != -1)
        {
            // the id is cleared below before the GL thread runs, so keep a copy
            final int funId = m_buyCBFunId;
            m_Activity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funId, "0");
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(funId);
                }
            });
            m_buyCBFunId = -1;
        }
    }

    private void buy_callback(final String json, final String sign)
    {
        AnalysisUtils.logEvent("GoogleService success");
        System.out.println("buy_callback success");
        System.out.println(json);
        System.out.println(sign);
        if(m_buyCBFunId != -1)
        {
            try
            {
                final String retStr = json + "@@@" + sign;

                m_Activity.runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_buyCBFunId, retStr);
                        Cocos2dxLuaJavaBridge.releaseLuaFunction(m_buyCBFunId);
                        m_buyCBFunId = -1;
                    }
                });
            }
            catch(Exception ex)
            {
            }
        }
    }

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        // Removes the sku from mPurchaseMap, reports the sku to the consume callback, then starts
        // the next queued consume, if any.
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            if (mHelper == null)
                return;

            final String sku = purchase.getSku();
            mPurchaseMap.remove(sku);

            AnalysisUtils.logEvent("GoogleService consume finished");

            consume_callback(sku);

            tryConsume();
        }
    };

    /**
     * Takes the oldest deferred sku and tries to consume it; with an empty queue it does nothing.
     */
    private void tryConsume()
    {
        if(consumeSkus.isEmpty())
            return;
        final String consumeSku = consumeSkus.get(0);
        consumeSkus.remove(0);
        this._consume(consumeSku);
    }

    /**
     * Skus with no recorded purchase are ignored, so no consume callback is sent for them.
     */
    public void _consume(String sku)
    {
        if (mHelper != null && mPurchaseMap.containsKey(sku))
        {
            consume_Thread(sku);
        }
    }

    /**
     * Three outcomes: the sku is queued while IabHelper is busy, consumed when a purchase is
     * recorded, or skipped in favour of the next queued sku when none is recorded.
     */
    public void consume_Thread(String sku)
    {
        if(mHelper != null)
        {
            if(mHelper.asyncInProgress() == true)
            {
                // The queue is drained only by tryConsume, which runs after a consume finishes. A
                // sku queued behind a purchase or query therefore waits for the next finished
                // consume.
                consumeSkus.add(sku);
                return;
            }

            if(mPurchaseMap.containsKey(sku) == true)
            {
                Purchase purchase = mPurchaseMap.get(sku);
                try
                {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    tryConsume();
                    consumeSkus.add(sku);
                }
            }
            else
            {
                tryConsume();
            }
        }
    }

    /**
     * Sends the consumed sku to Lua once, then releases the callback.
     */
    private void consume_callback(final String cbStr)
    {
        Log.e("consume_callback", cbStr);
        if(m_consumeCBFunId != -1)
        {
            m_Activity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_consumeCBFunId, cbStr);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(m_consumeCBFunId);
                    m_consumeCBFunId = -1;
                }
            });
        }
    }

    /**
     * On success the purchase is recorded so a later consume can find it. On failure Lua gets "0"
     * through buy_faild_callback.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            if (mHelper == null)
            {
                return;
            }

            if (result.isFailure())
            {
                buy_faild_callback();
                return;
            }

            final String sku = purchase.getSku();
            mPurchaseMap.put(sku, purchase);

            buy_callback(purchase.getOriginalJson(), purchase.getSignature());
        }
    };

    /**
     * The billing helper gets the first chance at each result. Only unclaimed results are checked
     * against the two sign-in request codes, where RESULT_OK reconnects and anything else clears
     * the flag and reports "0". Other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Pass on the activity result to the helper for handling
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data))
        {
            // not handled by the billing helper, so handle sign-in results here
            if (m_GoogleApiClient != null)
            {
                if (requestCode == RC_SIGN_IN)
                {
                    if (resultCode == Activity.RESULT_OK)
                    {
                        m_GoogleApiClient.connect();
                    }
                    else
                    {
                        mResolvingConnectionFailure = false;
                        login_callback("0");
                    }

                }
                else if (requestCode == GOOGLE_PLAY_SERVICE_ERROR_REQUEST_CODE)
                {
                    if (resultCode == Activity.RESULT_OK)
                    {
                        m_GoogleApiClient.connect();
                    }
                    else
                    {
                        mResolvingConnectionFailure = false;
                        login_callback("0");
                    }
                }
            }
        }
    }

    /**
     * Same disconnect sequence as _logout, applied when the activity is destroyed.
     */
    public void onDestroy()
    {
        if (m_GoogleApiClient != null && m_GoogleApiClient.isConnected())
        {
            m_GoogleApiClient.clearDefaultAccountAndReconnect();
            m_GoogleApiClient.disconnect();
        }
    }

    /**
     * Releases every held callback without calling it and marks each slot empty.
     */
    static public void luaVMWillRestart()
    {
        if(m_loginCBfunId != -1)
        {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(m_loginCBfunId);
            m_loginCBfunId = -1;
        }

        if(m_iapInitCB != -1)
        {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(m_iapInitCB);
            m_iapInitCB = -1;
        }

        if(m_faildOrderCBFunId != -1)
        {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(m_faildOrderCBFunId);
            m_faildOrderCBFunId = -1;
        }

        if(m_buyCBFunId != -1)
        {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(m_buyCBFunId);
            m_buyCBFunId = -1;
        }

        if(m_consumeCBFunId != -1)
        {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(m_consumeCBFunId);
            m_consumeCBFunId = -1;
        }

    }

    /**
     * A newer login replaces the older callback, which is released without ever being called. Only
     * one login callback is held at a time.
     */
    static public void login(int luaFunId)
    {
        if(m_loginCBfunId != -1)
        {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(m_loginCBfunId);
        }

        m_loginCBfunId = luaFunId;

        Cocos2dxLuaJavaBridge.retainLuaFunction(m_loginCBfunId);

        instance.m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                instance._login();
            }
        });
    }

    static public void logout()
    {
        instance.m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                instance._logout();
            }
        });
    }

    /**
     * Retains the new callback before the setup work is posted, so iapInitCallBack can find it
     * whether setup ends quickly or later.
     */
    static public void init_iap(final int luaFunId , final String publicKey, final int debug)
    {
        if(m_iapInitCB != -1)
        {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(m_iapInitCB);
        }

        Cocos2dxLuaJavaBridge.retainLuaFunction(luaFunId);
        m_iapInitCB = luaFunId;

        instance.m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                instance.Iab_init(publicKey, debug);
            }
        });
    }

    static public void init_goods(String goodsidS , int luafunid)
    {
        // Product ids arrive as one string separated by "###": "a###b" becomes ["a", "b"].
        final String[] goods = goodsidS.split("###");

        if(m_faildOrderCBFunId != -1)
        {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(m_faildOrderCBFunId);
        }
        Cocos2dxLuaJavaBridge.retainLuaFunction(luafunid);
        m_faildOrderCBFunId = luafunid;
        instance.m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                instance.queryGoods(Arrays.asList(goods));
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread and reads the details loaded by the inventory
     * query.
     */
    static public String  getPrice(String sku)
    {
        return instance.getSkuPriceStr(sku);
    }

    static public String  getPriceDetail(String sku)
    {
        return instance.getSkuPriceDetailsStr(sku);
    }

    /**
     * Replaces any pending buy callback before the purchase is posted, so only the latest buy
     * hears the result.
     */
    static public void buy(final String sku , final String payload , final int luafunid)
    {
        AnalysisUtils.logEvent("GoogleService buy", "sku", sku);
        System.out.println("sku "+sku+" payload "+payload+" luafunid "+luafunid);
        if(m_buyCBFunId != -1)
        {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(m_buyCBFunId);
        }
        Cocos2dxLuaJavaBridge.retainLuaFunction(luafunid);
        m_buyCBFunId = luafunid;
        instance.m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                instance.purchase(sku,payload);
            }
        });
    }

    /**
     * Replaces any pending consume callback. It then posts _consume, which skips skus not in
     * mPurchaseMap and queues the rest while billing is busy.
     */
    static public void consume(final String sku , final int luafunid)
    {
        System.out.println("GoogleService consume");
        AnalysisUtils.logEvent("GoogleService consume","sku",sku);
        if(m_consumeCBFunId != -1)
        {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(m_consumeCBFunId);
        }
        Cocos2dxLuaJavaBridge.retainLuaFunction(luafunid);
        m_consumeCBFunId = luafunid;
        instance.m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                instance._consume(sku);
            }
        });
    }
}
