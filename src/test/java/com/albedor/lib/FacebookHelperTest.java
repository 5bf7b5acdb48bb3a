/*
 * Tests FacebookHelper through the launched AppActivity by acting as the Facebook screens. Each
 * call starts a screen for a result, and the test answers it with receiveResult. The answer
 * travels through AppActivity.onActivityResult to the helper and then to the Lua function id,
 * which the test reads back with Lua.await. The tests cover two-step login, logout, sharing, game
 * requests, friends lists fetched from a local HTTP server, app event logging, and what a Lua
 * restart does to pending ids.
 */
package com.albedor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Lua;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {

    private AppActivity activity;

    @Before
    public void launch() {
        activity = Lua.launch();
        // onCreate always starts WifiHelper first; taking that start off the queue keeps it out of
        // the later checks.
        shadowOf(activity).getNextStartedActivity(); // WifiHelper
    }

    /** Plays the Facebook app: answers the screen that was started last with this action. */
    private void answer(String action, int resultCode, Intent data) {
        // Expects the helper to have already started the screen; the action check catches a call
        // that opened a different screen.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, screen.getAction());
        shadowOf(activity).receiveResult(screen, resultCode, data);
    }

    private static Intent signedIn() {
        // Every test signs in with this login result, and these values come back in the login
        // answer as traced in the first test.
        return new Intent().putExtra(LoginManager.EXTRA_TOKEN, "tok1").putExtra(LoginManager.EXTRA_USER_ID, "1001")
                .putExtra(LoginManager.EXTRA_EXPIRES, 1900000000000L).putExtra(LoginManager.EXTRA_NAME, "Ann");
    }

    private void logIn(int fn) {
        FacebookHelper.login(fn);
        // Login answers Lua only after both screens are answered, so both must be played before
        // awaiting.
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, signedIn()); // read permissions
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, signedIn()); // then publish
    }

    private static Intent error(String text) {
        // An OK result carrying this extra is reported as a FacebookException, which is how the
        // tests reach each error path.
        return new Intent().putExtra(CallbackManager.Impl.EXTRA_ERROR, text);
    }

    @Test
    public void loginAsksReadThenPublishPermissionsAndGivesUserAndToken() {
        FacebookHelper.login(21);
        Intent read = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList("public_profile", "user_friends"), read.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        shadowOf(activity).receiveResult(read, Activity.RESULT_OK, signedIn());
        Lua.idle();
        // Nothing is delivered between the two steps; the first answer only leads to the publish
        // request.
        assertTrue(Lua.calls(21).isEmpty());
        Intent publish = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList("publish_actions"), publish.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        shadowOf(activity).receiveResult(publish, Activity.RESULT_OK, signedIn());
        // The fields are joined by "#": id 1001, name Ann, a 100 by 100 picture URL built from the
        // id, token tok1, and the expiry in milliseconds.
        assertEquals("1001#Ann#https://graph.facebook.com/1001/picture?width=100&height=100#tok1#1900000000000",
                Lua.await(21));
    }

    @Test
    public void loginCancelledOrFailedGivesZero() {
        FacebookHelper.login(22);
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        // Cancel and error both give "0", with no detail of which one happened.
        assertEquals("0", Lua.await(22));
        FacebookHelper.login(23);
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, error("denied"));
        assertEquals("0", Lua.await(23));
    }

    @Test
    public void logoutClearsTheTokenSoFriendsAreRefused() {
        logIn(24);
        Lua.await(24);
        FacebookHelper.logout();
        // After logout there is no token, and the friends call gives "-1".
        FacebookHelper.getFriendsInfo(25);
        assertEquals("-1", Lua.await(25));
    }

    @Test
    public void shareAnswersOnSuccessOrZero() {
        FacebookHelper.share(31, "Big win", "http://img/1.png", "I won", "games.celebrate");
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The last share argument becomes the Open Graph type in the "action" bundle.
        assertEquals("games.celebrate", screen.getBundleExtra("action").getString("og:type"));
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "p1"));
        // Only the literal "onSuccess" is delivered, not the post id p1.
        assertEquals("onSuccess", Lua.await(31));

        FacebookHelper.share(32, "t", "http://img/2.png", "d", "games.celebrate");
        answer(ShareDialog.ACTION_SHARE, Activity.RESULT_CANCELED, null);
        assertEquals("0", Lua.await(32));
        FacebookHelper.share(33, "t", "http://img/3.png", "d", "games.celebrate");
        answer(ShareDialog.ACTION_SHARE, Activity.RESULT_OK, error("offline"));
        assertEquals("0", Lua.await(33));
    }

    @Test
    public void friendsComeFromBothGraphListsInOneAnswer() throws Exception {
        List<String> asked = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back below to build the Graph
        // URL.
        HttpServer graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        graph.createContext("/me/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            // /me/friends answers with Bo and any other path under /me/ answers with Cy, so the
            // two lists can be told apart in the result.
            String body = exchange.getRequestURI().getPath().equals("/me/friends")
                    ? "{\"data\":[{\"id\":\"7\",\"name\":\"Bo\"}]}" : "{\"data\":[{\"name\":\"Cy\"}]}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        graph.start();
        // Points Graph requests at the local server. The property is cleared in finally so later
        // tests are not redirected.
        System.setProperty(GraphRequest.GRAPH_URL_PROPERTY, "http://127.0.0.1:" + graph.getAddress().getPort());
        try {
            logIn(41);
            Lua.await(41);
            FacebookHelper.getFriendsInfo(42);
            // Both lists come in one JSON answer: appStr from /me/friends and allStr from
            // /me/taggable_friends.
            JSONObject friends = new JSONObject(Lua.await(42));
            assertEquals("Bo", friends.getJSONArray("appStr").getJSONObject(0).getString("name"));
            assertEquals("Cy", friends.getJSONArray("allStr").getJSONObject(0).getString("name"));
            // Taggable friends are asked for first, then friends, and each request carries the
            // signed-in token.
            assertEquals(Arrays.asList("/me/taggable_friends?access_token=tok1", "/me/friends?access_token=tok1"), asked);
        } finally {
            System.clearProperty(GraphRequest.GRAPH_URL_PROPERTY);
            graph.stop(0);
        }
    }

    @Test
    public void gameRequestGivesItsIdOrZeroOrTheError() {
        FacebookHelper.sendEmailsToUser(51, "tok1");
        answer(GameRequestDialog.ACTION_GAME_REQUEST, Activity.RESULT_OK, new Intent()
                .putExtra(GameRequestDialog.EXTRA_REQUEST_ID, "req9")
                .putStringArrayListExtra(GameRequestDialog.EXTRA_RECIPIENTS, new ArrayList<>(Arrays.asList("11", "22"))));
        // A request id is delivered only when the result names recipients; without recipients the
        // answer is "0" even when an id is present.
        assertEquals("req9", Lua.await(51));

        FacebookHelper.sendEmailsToUser(52, "tok1");
        answer(GameRequestDialog.ACTION_GAME_REQUEST, Activity.RESULT_OK, new Intent()
                .putExtra(GameRequestDialog.EXTRA_REQUEST_ID, "req10"));
        assertEquals("0", Lua.await(52));
        FacebookHelper.sendEmailsToUser(53, "tok1");
        answer(GameRequestDialog.ACTION_GAME_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals("0", Lua.await(53));
        FacebookHelper.sendEmailsToUser(54, "tok1");
        answer(GameRequestDialog.ACTION_GAME_REQUEST, Activity.RESULT_OK, error("no friends"));
        // An error gives the exception's text, not "0" as a cancel does.
        assertEquals("com.facebook.FacebookException: no friends", Lua.await(54));
    }

    @Test
    public void eventsAndPurchasesReachTheAppEventsLogger() {
        FacebookHelper.logEvent("spin");
        FacebookHelper.logPurchase("0.99", "USD");
        AnalysisUtils.logEvent("bonus", "level", "3");
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            logged.add(item.msg);
        }
        // Each line is tagged AppEventsLogger and begins with the package name. The AnalysisUtils
        // event shows its parts joined as bonus_level_3.
        assertTrue(logged.toString(), logged.containsAll(Arrays.asList("com.game.casino.slotmachine event: spin",
                "com.game.casino.slotmachine purchase: 0.99 USD", "com.game.casino.slotmachine event: bonus_level_3")));
    }

    @Test
    public void luaRestartReleasesEveryPendingIdUncalled() {
        FacebookHelper.login(61);
        FacebookHelper.share(62, "t", "http://img/4.png", "d", "games.celebrate");
        FacebookHelper.sendEmailsToUser(63, "tok1");
        // The restart comes while all three screens are open. The answers given after it, in
        // reverse order, must call nothing.
        FacebookHelper.luaVMWillRestart();
        answer(GameRequestDialog.ACTION_GAME_REQUEST, Activity.RESULT_CANCELED, null);
        answer(ShareDialog.ACTION_SHARE, Activity.RESULT_CANCELED, null);
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        Lua.idle();
        for (int fn = 61; fn <= 63; fn++) {
            assertTrue(Lua.released(fn));
            assertEquals(0, Lua.calls(fn).size());
        }
    }
}
