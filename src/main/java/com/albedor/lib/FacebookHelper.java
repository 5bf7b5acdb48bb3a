/*
 * Bridges Lua game code to the Facebook SDK through one shared instance: each static entry point
 * stores a retained Lua function id in a static slot, hops to the UI thread, and starts login,
 * sharing, a friend-list fetch, a game request or event logging there. SDK results return through
 * callbacks registered on a CallbackManager that onActivityResult must feed. Each result goes back
 * to Lua on the GL thread, after which the Lua function is released and its slot reset to -1. init
 * must run before any static entry point, because they all dereference m_Activity, and
 * luaVMWillRestart clears every pending slot.
 */
package com.albedor.lib;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.game.casino.slotmachine.R;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Currency;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {

    /**
     * Created in loginInit and also used by invite and _openShare, so login, game-request and Open
     * Graph share results all arrive through the one onActivityResult forward.
     */
    protected CallbackManager callbackManager;
    protected AccessTokenTracker accessTokenTracker;
    protected ProfileTracker profileTracker;

    /**
     * Set only by the Graph batch in getfriends and kept across calls, so a request that returns
     * nothing leaves the previous list in place.
     */
    private JSONArray appFriends;
    private JSONArray allFriends;

    private Cocos2dxActivity m_Activity;	// 父activity

    /**
     * Eagerly created singleton; static entry points reach instance state through it.
     */
    private static FacebookHelper instance = new FacebookHelper();

    public static FacebookHelper Instance(){
        return instance;
    }

    /**
     * Must be called before any other member, since every entry point and callback uses
     * m_Activity; it also registers the login callback and builds the event logger.
     */
    public void init(Cocos2dxActivity activity){
        m_Activity = activity;
        FacebookSdk.sdkInitialize(m_Activity.getApplicationContext());

        loginInit();
        logger = AppEventsLogger.newLogger(m_Activity.getApplicationContext());
    }


    public void onPause(){
    }

    public void onResume(){
        // Called on every resume so app activation is reported each time the activity comes back.
        AppEventsLogger.activateApp(m_Activity.getApplication());
    }

    public void onDestroy(){
        // Logging out here means a later launch starts without a cached Facebook session.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Without this forward, no login, game-request or Open Graph share callback ever fires; before
     * init, callbackManager is null and the result is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        Log.e("FacebookHelper", "onActivityResult");
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    //facebook login
    private void login_callback(final String cbStr){

        // Lua receives "userId#name#pictureUri#token#expiryMillis" on success and "0" otherwise;
        // nothing is sent when no Lua function is pending, e.g. after luaVMWillRestart.
        if(m_loginCBfunId != -1){
            m_Activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if(cbStr != "0"){
						AnalysisUtils.logEvent("Facebook Login result success");
                    }

                    // Calling, releasing and resetting in one GL-thread task means each registered
                    // Lua function is answered at most once.
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_loginCBfunId, cbStr);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(m_loginCBfunId);
                    m_loginCBfunId = -1;
                }
            });
        }
    }

    /**
     * Registers one login callback on the SDK's LoginManager for the life of the activity; login
     * only starts the flow, and the result arrives here.
     */
    private void loginInit(){

        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
            new FacebookCallback<LoginResult>() {
                // One-shot tracker used when the profile has not loaded yet at login time.
                private ProfileTracker mProfileTracker;

                @Override
                public void onSuccess(final LoginResult loginResult) {
                    // Publish permissions are asked once the read login has succeeded, so only one
                    // login flow runs at a time and its result reaches Lua.
                    if (!m_publishAsked) {
                        m_publishAsked = true;
                        Collection<String> publishPermissions = Arrays.asList("publish_actions");
                        LoginManager.getInstance().logInWithPublishPermissions(m_Activity, publishPermissions);
                        return;
                    }
                    // Reached on the second success, after the publish-permission login, so the
                    // token read here is the one that login returned.
                    AccessToken accessToken = loginResult.getAccessToken();
                    Profile profile = Profile.getCurrentProfile();
					// "0" stays as the id when the result carries no token.
					String userId = "0";
					if(accessToken != null){
						userId = accessToken.getUserId();
					}
                    // The profile is fetched asynchronously after login, so when it is still
                    // missing the reply waits for the next profile change.
                    if (profile == null) {
						final String fuserId = userId;
						mProfileTracker = new ProfileTracker() {
							@Override
							protected void onCurrentProfileChanged(Profile profile, Profile newProfile) {
								if(newProfile != null){
									String userName = newProfile.getName();
									Uri uri = newProfile.getProfilePictureUri(100, 100);
									// For id 42 and name N this sends "42#N#<picture
									// uri>#<token>#<expiry in ms since epoch>"; the picture is
									// requested at 100x100.
									login_callback(fuserId + "#" +userName + "#" +uri.toString()+"#"+accessToken.getToken()+"#"+accessToken.getExpires().getTime());
								} else {
									login_callback("0");
								}
								// Stopping after the first change keeps later profile updates from
								// sending a second reply.
								mProfileTracker.stopTracking();
							}
						};
						mProfileTracker.startTracking();
					} else {
						// A missing token sends "0" even when a profile exists, so Lua always gets
						// all five fields or none.
						if (profile != null && accessToken != null) {
							String userName = profile.getName();
							Uri uri = profile.getProfilePictureUri(100, 100);
							login_callback(userId + "#" +userName + "#" +uri.toString()+"#"+accessToken.getToken()+"#"+accessToken.getExpires().getTime());
						} else {
							login_callback("0");
						}
					}
                }

                @Override
                public void onCancel() {
                    // Cancel can come at the read or the publish step; any token still present is
                    // cleared so Lua's "0" matches the SDK session state.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        //取消的情况下不一定token就失效
                        LoginManager.getInstance().logOut();
                    }
                    login_callback("0");
                }

                @Override
                public void onError(FacebookException exception) {
                    exception.printStackTrace();
                    // Only authorization failures clear the session; other errors keep any
                    // existing token but still report "0".
                    if (exception instanceof FacebookAuthorizationException) {
                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut();
                        }
                    }
                    login_callback("0");
                }
            });
    }

    /**
     * Rebuilt on each invite, so callbacks from an earlier dialog are not reused.
     */
    GameRequestDialog requestDialog;

    /**
     * Pending Lua function for the game-request flow; the reply is the request id, "0" when nobody
     * was invited or the dialog was cancelled, or the error text.
     */
    private static int m_emailsCBfunId = -1;
    private static String friendsToken;
    //callback
    private void emails_callback(final String cbStr)
    {
        if(m_emailsCBfunId != -1)
        {
            m_Activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_emailsCBfunId, cbStr);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(m_emailsCBfunId);
                    m_emailsCBfunId = -1;
                }
            });
        }
    }

    /**
     * Runs on the UI thread from sendEmailsToUser; creates callbackManager if loginInit has not,
     * so the dialog result can still be routed through onActivityResult.
     */
    private void invite()
    {
        if(callbackManager == null){
            callbackManager = CallbackManager.Factory.create();
        }

        requestDialog = new GameRequestDialog(m_Activity);
        requestDialog.registerCallback(
                callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    public void onSuccess
                            (GameRequestDialog.Result result) {
                        List<String> list = result.getRequestRecipients();
                        // Recipients are joined with commas only for the log; Lua receives the
                        // request id, not the recipient list.
                        if( list != null && list.size() > 0){
                            String str = list.get(0);
                            for (int i=1; i<list.size(); i++) {
                                str += ("," + list.get(i));
                            }
                            Log.e("onSuccess", str);

                            String id = result.getRequestId();
                            Log.e("onSuccess", id);
                            emails_callback(id);
                        } else {
                            emails_callback("0");
                        }
                    }

                    @Override
                    public void onCancel() {
                        emails_callback("0");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // The error's text is passed instead of "0", so Lua can tell a failure
                        // from a cancel.
                        emails_callback(error.toString());
                    }

                }
        );

        // The dialog is shown only after its callback is registered, so the result cannot arrive
        // unhandled.
        onClickRequestButton();
    }

    private void onClickRequestButton() {
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage("Come play this level with me")
                .setTitle("Invite Friends")
                .build();
        requestDialog.show(content);
    }

	/**
	 * Reset to false by _login; onSuccess uses it to tell the read-permission result (false) from
	 * the publish-permission result (true).
	 */
	private boolean m_publishAsked = false;

	/**
	 * Runs on the UI thread because the SDK launches a login activity; clearing the flag makes the
	 * first success ask for publish permissions.
	 */
	private void _login(){
		AnalysisUtils.logEvent("Facebook Login");
        Collection<String> permissions = Arrays.asList("public_profile", "user_friends");
        m_publishAsked = false;
        LoginManager.getInstance().logInWithReadPermissions(m_Activity, permissions);

    }

    private void _logout(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken != null){
            LoginManager.getInstance().logOut();
        }
    }

	//----------分享------------------

	/**
	facebook的sdk的回调接口
	 */
	private FacebookCallback shareCallback = new FacebookCallback() {
		@Override
		public void onCancel() {
			Log.d("FacebookHelper", "FacebookCallback onCancel ");
			share_callback("0");
		}

		@Override
		public void onError(FacebookException error) {
			Log.d("FacebookHelper", "FacebookCallback onError ");
			share_callback("0");
		}

		@Override
		public void onSuccess(Object result) {
			Log.d("FacebookHelper", "FacebookCallback onSuccess ");
			// Lua gets the literal "onSuccess" on success and "0" on cancel or error.
			share_callback("onSuccess");
		}
	};

	/**
	share的lua回调接口
	 */
	private static int m_shareCBfunId = -1;
	/**
	 * Same reply-once pattern as login_callback, for the share slot.
	 */
	private void share_callback(final String cbStr)
	{
		if(m_shareCBfunId != -1){
			m_Activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_shareCBfunId, cbStr);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(m_shareCBfunId);
					m_shareCBfunId = -1;
				}
			});
		}
	}

	/**
	分享，弹出分享窗口，web页面链接
	 */
	private void _share(String contentTitle,String imageUrl,String desc){
		CallbackManager callBackManager = CallbackManager.Factory.create();
		ShareDialog share_dialog = new ShareDialog(instance.m_Activity);

		share_dialog.registerCallback(callBackManager, shareCallback);

		//切换成web页面
		ShareLinkContent.Builder shareLinkContentBuilder = new ShareLinkContent.Builder();
		shareLinkContentBuilder.setContentDescription(desc)
				.setContentTitle(contentTitle)
				.setImageUrl(Uri.parse(imageUrl))
				.setContentUrl(Uri.parse(instance.m_Activity.getString(R.string.app_site)));

		ShareLinkContent shareLinkContent = shareLinkContentBuilder.build();

		// When the platform cannot show link content, nothing is shown and no reply is sent.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareDialog.show(instance.m_Activity, shareLinkContent);
		}
	}

	/**
	分享，弹出分享窗口，支持自定义格式文本和图片
	 */
	private void _openShare(String contentTitle, String imageUrl,String desc,String actionType){
		// Called from share on the UI thread; the Lua function stays retained until shareCallback
		// replies.
		AnalysisUtils.logEvent("Facebook Share","contentTitle",contentTitle);
		ShareDialog share_dialog = new ShareDialog(instance.m_Activity);

		// Registered on the shared callbackManager so the dialog result comes back through
		// onActivityResult to shareCallback.
		share_dialog.registerCallback(callbackManager, shareCallback);
		//切换成自定义页面格式
		ShareOpenGraphObject object =
				new ShareOpenGraphObject.Builder()
						.putString("og:type", "game")
						.putString("og:title", contentTitle)
						.putString("og:url", "https://play.google.com/store/apps/details?id=com.game.casino.slotmachine")
						.putString("fb:app_id", "YOUR_FACEBOOK_APP_ID")
						.putString("og:image", imageUrl)
						.putString("og:description", desc)
						.build();

		// The action type comes from Lua; the object is attached under "game", the same name set
		// as the preview property below, so the dialog previews that object.
		final ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
				.setActionType(actionType)
				.putObject("game", object)
				.build();
		final ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
				.setPreviewPropertyName("game")
				.setAction(action)
				.build();

		// If Open Graph content cannot be shown, no reply is sent and the Lua function stays
		// retained until the next share or luaVMWillRestart.
		if (ShareDialog.canShow(ShareOpenGraphContent.class)) {
			share_dialog.show(content);
		}
	}


	//----------好友列表------------------

	/**
	获取好友列表的lua回调接口
	 */
	private static int m_friendsCBfunId = -1;
	/**
	 * Same reply-once pattern, for the friend-list slot.
	 */
	private void friends_callback(final String cbStr)
	{
		if(m_friendsCBfunId != -1){
			m_Activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_friendsCBfunId, cbStr);
					Cocos2dxLuaJavaBridge.releaseLuaFunction(m_friendsCBfunId);
					m_friendsCBfunId = -1;
				}
			});
		}
	}

	/**
	 * Runs on the UI thread from getFriendsInfo; without a token it replies "-1" at once,
	 * otherwise it sends both Graph requests as one batch and replies once.
	 */
	public void getfriends(){

		final AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken == null) {
			Log.e("AccessToken", "access null");
			friends_callback("-1");

		} else {
			Log.e("AccessToken", accessToken.toString());

			GraphRequest.Callback allFriendsCallback = new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse response) {

					Log.e("/me/taggable_friends", response.toString());

					JSONArray data = null;

					JSONObject object = response.getJSONObject();
					if (object != null) {
						// optJSONArray returns null when "data" is absent or not an array, and the
						// stored list is then left as it was.
						data = object.optJSONArray("data");
					}
					if (data != null) {
						allFriends = data;
					}
				}
			};
			final GraphRequest allFriendsReq = new GraphRequest(accessToken, "/me/taggable_friends", null, HttpMethod.GET, allFriendsCallback);

			GraphRequest.GraphJSONArrayCallback appFriendsCallback = new GraphRequest.GraphJSONArrayCallback() {
				@Override
				public void onCompleted(JSONArray jsonArray, GraphResponse graphResponse) {
					if (jsonArray != null) {
						Log.e("/me/friends", jsonArray.toString());
						appFriends = jsonArray;
					}
				}
			};
			// Friends who also use the app; the array callback stores the result only when one is
			// parsed.
			final GraphRequest appFriendsReq = GraphRequest.newMyFriendsRequest(accessToken, appFriendsCallback);

			GraphRequestBatch batch = new GraphRequestBatch(allFriendsReq, appFriendsReq);

			// Runs after both requests have completed, so the shared fields hold whatever those
			// callbacks set.
			batch.addCallback(new GraphRequestBatch.Callback() {
				@Override
				public void onBatchCompleted(GraphRequestBatch graphRequests) {
					Log.e("getfriends", "onBatchCompleted");
					AnalysisUtils.logEvent("Facebook getfriends");
					if (allFriends == null) {
						// allFriends defaults to an empty array; appFriends is not defaulted, and
						// org.json's put with null removes the key, so "appStr" can be missing.
						allFriends = new JSONArray();
					}
					JSONObject json = new JSONObject();
					try {
						json.put("appStr", appFriends);
						json.put("allStr", allFriends);
						// E.g. {"appStr":[{...}],"allStr":[]} when only app friends were found.
						friends_callback(json.toString());
					} catch (JSONException e) {
						friends_callback("0");
						e.printStackTrace();
					}
				}
			});

			batch.executeAsync();
		}
	}


	//facebook 统计
	private AppEventsLogger logger = null;

	/**
	 * Does nothing until init has built the logger.
	 */
	private void _logEvent(String eventName){
		if(logger != null){
			logger.logEvent(eventName);
		}
	}

	private void _logPurchase(String price,String currency){
		if(logger != null){
			// The price is decimal text such as "4.99", and the currency is an ISO 4217 code such
			// as "USD"; invalid text throws on the UI thread.
			BigDecimal priceBd = new BigDecimal(price);
			logger.logPurchase(priceBd,Currency.getInstance(currency));
		}
	}


    //----------------------------------------------------------------------------------

    /**
     * 当CocosLua环境重新启动，重置lua层注册的函数
     */
    public static void luaVMWillRestart(){
        // Releases every pending Lua function without calling it, so any flow still running later
        // finds -1 and sends no reply.
        if(m_loginCBfunId != -1){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(m_loginCBfunId);
            m_loginCBfunId = -1;
        }
        if(m_shareCBfunId != -1){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(m_shareCBfunId);
            m_shareCBfunId = -1;
        }
        if(m_friendsCBfunId != -1){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(m_friendsCBfunId);
            m_friendsCBfunId = -1;
        }
        if(m_emailsCBfunId != -1){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(m_emailsCBfunId);
            m_emailsCBfunId = -1;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    //@Brief Facebook Login
    //lua回调函数登陆回调
    private static int m_loginCBfunId = -1;
    /**
     * 执行登陆，lua回调函数返回用户ID与用户名
     * @param luaFunId
     */
    public static void login(final int luaFunId){

         //先把token置为无效
         AccessToken accessToken = AccessToken.getCurrentAccessToken();
         // Ends any current session first so the SDK runs a full login and the reply carries a
         // fresh token.
         if (accessToken != null) {
             LoginManager.getInstance().logOut();
         }

         // An earlier pending function is released so only the most recent caller gets the reply.
         if(m_loginCBfunId != -1){
             Cocos2dxLuaJavaBridge.releaseLuaFunction(m_loginCBfunId);
         }
         m_loginCBfunId = luaFunId;
         // Retained until login_callback or luaVMWillRestart releases it.
         Cocos2dxLuaJavaBridge.retainLuaFunction(m_loginCBfunId);

         // Hops to the UI thread because the caller runs on the GL thread.
         instance.m_Activity.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 instance._login();
             }
         });
     }

    /**
     * 执行logout
     */
    public static void logout(){
        instance.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance._logout();
            }
        });
    }

	/**
	 * Forwarded to the UI thread; dropped if init has not created the logger.
	 */
	public static void logEvent(final String eventName){
		instance.m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				instance._logEvent(eventName);
			}
		});
	}

	public static void logPurchase(final String price,final String currency){
		instance.m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				instance._logPurchase(price,currency);
			}
		});
	}

    /////////////////////////////////////////////////////////////////////////////////////////
    //@Brief Facebook Share

    public static void share(final int luaFunId ,final String contentTitle, final String imageUrl,final String desc,final String actionType)
    {
		Log.i("QuickHTTPInterface", "contentTitle:"+contentTitle+"imageUrl:"+imageUrl+"desc:"+desc);
        // Replacing the slot means a share still in progress reports to the newest Lua function.
        if(m_shareCBfunId != -1){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(m_shareCBfunId);
        }
        m_shareCBfunId = luaFunId;
        Cocos2dxLuaJavaBridge.retainLuaFunction(m_shareCBfunId);
        instance.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance._openShare(contentTitle, imageUrl,desc,actionType);
            }
        });
    }


    //-----------------好友邀请---------------------------------
    public static void getFriendsInfo(final int luaFunId)
    {
        Log.i("QuickHTTPInterface", "getFriendsInfo");
        // Same replace-and-retain step as share, for the friend-list slot.
        if(m_friendsCBfunId != -1){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(m_friendsCBfunId);
        }
        m_friendsCBfunId = luaFunId;
        Cocos2dxLuaJavaBridge.retainLuaFunction(m_friendsCBfunId);

        instance.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.getfriends();
            }
        });

    }


    public static void sendEmailsToUser(final int luaFunId,String userToken)
    {
        Log.i("QuickHTTPInterface", "sendEmailsToUser");
        // Stored in a static field; the invite itself does not read it.
        friendsToken = userToken;
        if(m_emailsCBfunId != -1){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(m_emailsCBfunId);
        }
        // Replaces any pending game-request function; invite's callbacks reply to this one.
        m_emailsCBfunId = luaFunId;
        Cocos2dxLuaJavaBridge.retainLuaFunction(m_emailsCBfunId);

        instance.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.invite();
            }
        });
    }
}
