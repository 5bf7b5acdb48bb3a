/*
 * Tests GoogleServiceHelper through the launched AppActivity, using a shadow account manager and a
 * scripted IabHelper store. The tests cover sign-in through the account chooser at request code
 * 9001, billing setup, goods and prices, purchases at request code 10001, consumption, and a Lua
 * restart. Each test chooses which Google packages are installed, and that decides whether sign-in
 * and billing can work.
 */
package com.albedor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.android.trivialdrivesample.util.IabHelper;
import com.android.trivialdrivesample.util.Purchase;
import com.android.trivialdrivesample.util.SkuDetails;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Lua;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class GoogleServiceHelperTest {

    private static final String GEMS_JSON = "{\"productId\":\"gems\",\"orderId\":\"o1\"}";

    private AppActivity activity;

    @Before
    public void freshProcess() throws Exception {
        // Each test starts the app as a new process would: no helper state from an earlier test
        Field instance = GoogleServiceHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new GoogleServiceHelper());
        // Empties the scripted store's listings and owned purchases, for the same reason.
        IabHelper.storeClear();
    }

    private void launch(String... installed) {
        // com.google.android.gms allows sign-in and com.android.vending allows billing; tests that
        // leave them out see the unavailable paths.
        for (String packageName : installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        activity = Lua.launch();
        shadowOf(activity).getNextStartedActivity(); // WifiHelper
    }

    private void addGoogleAccount(String name) {
        shadowOf(AccountManager.get(activity)).addAccount(new Account(name, "com.google"));
    }

    private void setUpBilling(int fn) {
        launch("com.android.vending");
        GoogleServiceHelper.init_iap(fn, "key", 0);
        assertEquals("1", Lua.await(fn));
    }

    @Test
    public void signInThroughTheAccountChooser() {
        launch("com.google.android.gms");
        GoogleServiceHelper.login(101);
        Lua.idle();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, chooser.requestCode);
        // The account is added after the chooser opens, as if it were picked there, so the result
        // finds it.
        addGoogleAccount("ann@example.com");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        String signedIn = Lua.await(101);
        // The result is the account name, "#", then "g" followed by digits.
        assertTrue(signedIn, signedIn.matches("ann@example\\.com#g\\d+"));

        GoogleServiceHelper.login(102);
        // A second login while signed in answers at once with the same value, without opening the
        // chooser.
        assertEquals(signedIn, Lua.await(102));
    }

    @Test
    public void signInFailsWhenCancelledOrWithoutPlayServices() {
        launch("com.google.android.gms");
        GoogleServiceHelper.login(103);
        Lua.idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals("0", Lua.await(103));

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
        GoogleServiceHelper.login(104);
        assertEquals("0", Lua.await(104));
        // Without Play services the answer is "0", and the status name is shown as a toast.
        assertEquals("SERVICE_MISSING", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutDisconnectsSoTheNextSignInStartsOver() {
        launch("com.google.android.gms");
        addGoogleAccount("bo@example.com");
        GoogleServiceHelper.login(105);
        Lua.await(105);
        GoogleServiceHelper.logout();
        shadowOf(AccountManager.get(activity)).removeAllAccounts();
        GoogleServiceHelper.login(106);
        Lua.idle();
        // After logout the chooser opens again even though sign-in succeeded before, and Lua is
        // not answered yet.
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertTrue(Lua.calls(106).isEmpty());
    }

    @Test
    public void destroyingTheActivityWhileSignedInEndsTheSession() {
        launch("com.google.android.gms");
        addGoogleAccount("cy@example.com");
        GoogleServiceHelper.login(107);
        Lua.await(107);
        Lua.destroy(); // signing out needs the connected client, so it comes before the disconnect
        // The test passes when the lifecycle and any posted work finish without throwing.
        Lua.idle();
    }

    @Test
    public void billingSetupReportsOneAndTheSameLater() {
        setUpBilling(111);
        GoogleServiceHelper.init_iap(112, "key", 0);
        // The setup result is kept, so later calls give the same answer.
        assertEquals("1", Lua.await(112));
    }

    @Test
    public void billingSetupWithoutTheStoreReportsZeroAndTheSameLater() {
        launch();
        GoogleServiceHelper.init_iap(113, "key", 0);
        // Without the store package, setup fails with "0", and that answer is repeated too.
        assertEquals("0", Lua.await(113));
        GoogleServiceHelper.init_iap(114, "key", 0);
        assertEquals("0", Lua.await(114));
    }

    @Test
    public void goodsCachePricesAndHandOwnedPurchasesToLua() throws Exception {
        IabHelper.storeLists(new SkuDetails("{\"productId\":\"coins\",\"price\":\"$0.99\","
                + "\"price_currency_code\":\"USD\",\"price_amount_micros\":990000}"));
        IabHelper.storeOwns(new Purchase(GEMS_JSON, "sig1"));
        setUpBilling(121);
        // The SKUs are joined with "###".
        GoogleServiceHelper.init_goods("coins###gems", 122);
        String owned = URLDecoder.decode(Lua.await(122), "UTF-8");
        // Owned purchases are delivered URL-encoded as JSON that holds the signature, with the
        // purchase JSON under "orijson".
        assertEquals("{\"signature\":\"sig1\",\"orijson\":\"" + GEMS_JSON.replace("\"", "\\\"") + "\"}", owned);
        // The id is released after this single delivery.
        assertTrue(Lua.released(122));
        assertEquals("$0.99", GoogleServiceHelper.getPrice("coins"));
        // The detail is the currency code, "#", and the price in micros: 990000 for $0.99.
        assertEquals("USD#990000", GoogleServiceHelper.getPriceDetail("coins"));
        // A SKU with no listing, even an owned one, has an empty price and detail.
        assertEquals("", GoogleServiceHelper.getPrice("gems"));
        assertEquals("", GoogleServiceHelper.getPriceDetail("gems"));
    }

    @Test
    public void buyGivesThePurchaseWhenTheStoreAnswersPaid() {
        setUpBilling(131);
        GoogleServiceHelper.buy("gems", "payload", 132);
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, store.requestCode);
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, new Intent()
                .putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, GEMS_JSON)
                .putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "sig2"));
        // The purchase JSON and the signature are joined by "@@@".
        assertEquals(GEMS_JSON + "@@@sig2", Lua.await(132));
    }

    @Test
    public void buyGivesZeroWhenCancelledOrWithoutBilling() {
        launch();
        GoogleServiceHelper.buy("gems", "payload", 133);
        // Without billing set up, buy answers "0".
        assertEquals("0", Lua.await(133));

        setUpBilling(134);
        GoogleServiceHelper.buy("gems", "payload", 135);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        // An OK result with no purchase data counts as a failure, and the store owns nothing
        // afterwards.
        assertEquals("0", Lua.await(135));
        assertFalse(IabHelper.storeOwnsSku("gems"));
    }

    @Test
    public void consumeTakesOwnedSkusInOrderAndIgnoresOthers() throws Exception {
        IabHelper.storeOwns(new Purchase(GEMS_JSON, "sig1"));
        IabHelper.storeOwns(new Purchase("{\"productId\":\"coins\"}", "sig3"));
        setUpBilling(141);
        GoogleServiceHelper.init_goods("gems###coins", 142);
        Lua.idle();

        GoogleServiceHelper.consume("hats", 143);
        Lua.idle();
        // A SKU that is not owned gives no answer at all.
        assertTrue(Lua.calls(143).isEmpty());

        GoogleServiceHelper.consume("gems", 144);
        GoogleServiceHelper.consume("coins", 145); // asked while gems is being consumed
        assertEquals("gems", Lua.await(145));
        assertFalse(IabHelper.storeOwnsSku("gems"));
        // Both owned SKUs end up consumed.
        assertFalse(IabHelper.storeOwnsSku("coins"));
    }

    @Test
    public void luaRestartReleasesEveryPendingId() {
        launch("com.google.android.gms", "com.android.vending");
        GoogleServiceHelper.login(151);
        GoogleServiceHelper.init_iap(152, "key", 0);
        GoogleServiceHelper.init_goods("gems", 153);
        GoogleServiceHelper.buy("gems", "payload", 154);
        GoogleServiceHelper.consume("gems", 155);
        // Releasing happens at the restart itself, before any pending work runs.
        GoogleServiceHelper.luaVMWillRestart();
        for (int fn = 151; fn <= 155; fn++) {
            assertTrue(Lua.released(fn));
        }
        // Work still pending at that point must not call the released ids.
        Lua.idle();
        for (int fn = 151; fn <= 155; fn++) {
            assertTrue(Lua.calls(fn).isEmpty());
        }
    }
}
