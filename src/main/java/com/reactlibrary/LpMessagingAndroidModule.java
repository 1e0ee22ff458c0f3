package com.reactlibrary;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import welcome.WelcomeMessageOption;

import model.Identity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import sdk.CampaignInfo;
import core.ChatCallback;
import api.InitParams;
import api.MonitoringInitParams;

import callbacks.MonitoringCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import auth.AuthenticationParams;
import auth.AuthType;

import messaging.core.ErrorType;

import sdk.EvdeDexSdk;

import logout.LogoutCallback;

import listeners.MessagingListener;

import params.MonitoringParams;

import monitoring.EngagementManager;

import api.CampaignInfoException;

import callbacks.EngagementCallback;

import callbacks.MonitoringErrorType;

import responses.EngagementResponse;

import responses.SdeResponse;

import model.EngagementDetails;

import sdk.ChatSettings;

import model.WelcomeMessage;

import init.InitCallback;

/**
 * React Native bridge to the messaging SDK. State lives in fields between JS calls: initChatModule
 * fills them, init success runs sendSde then getEngagement, and startChat needs the campaignInfo
 * that getEngagement leaves behind.
 */
public class LpMessagingAndroidModule extends ReactContextBaseJavaModule {

  private final ReactApplicationContext reactContext;
  public String issuer;
  private String accessToken;
  private String accountId;
  private String appId;
  private String appInstallId;
  private String consumerId;
  private JSONArray sdes;
  private JSONArray entryPoints;
  private String pageId;
  private CampaignInfo campaignInfo;
  private AuthenticationParams lpAuthenticationParams;
  private MessagingListener evdeDexCallback;
  private final String TAG = "LP Module";
  private Callback activeChatCallback;


  public LpMessagingAndroidModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;

  }

  /**
   * evdeDexCallback and activeChatCallback are kept, so the SDK callback built once survives
   * logout and is reused by the next init.
   */
  private void clearGlobalVars() {
    issuer = null;
    accessToken = null;
    accountId = null;
    appId = null;
    appInstallId = null;
    consumerId = null;
    sdes = null;
    pageId = null;
    campaignInfo = null;
    lpAuthenticationParams = null;
    entryPoints = null;
  }

  /**
   * Null entries are dropped rather than stored, so later elements shift down one index. Numbers
   * always come out as doubles, so 3 becomes 3.0.
   */
  private static JSONArray convertArrayToJson(ReadableArray readableArray) throws JSONException {
    JSONArray array = new JSONArray();
    for (int i = 0; i < readableArray.size(); i++) {
      switch (readableArray.getType(i)) {
        case Null:
          break;
        case Boolean:
          array.put(readableArray.getBoolean(i));
          break;
        case Number:
          array.put(readableArray.getDouble(i));
          break;
        case String:
          array.put(readableArray.getString(i));
          break;
        case Map:
          array.put(convertMapToJson(Objects.requireNonNull(readableArray.getMap(i))));
          break;
        case Array:
          array.put(convertArrayToJson(Objects.requireNonNull(readableArray.getArray(i))));
          break;
      }
    }
    return array;
  }

  /**
   * Unlike arrays, null map values are kept as JSONObject.NULL, so the key stays present.
   */
  private static JSONObject convertMapToJson(ReadableMap readableMap) throws JSONException {
    JSONObject object = new JSONObject();
    ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
    while (iterator.hasNextKey()) {
      String key = iterator.nextKey();
      switch (readableMap.getType(key)) {
        case Null:
          object.put(key, JSONObject.NULL);
          break;
        case Boolean:
          object.put(key, readableMap.getBoolean(key));
          break;
        case Number:
          object.put(key, readableMap.getDouble(key));
          break;
        case String:
          object.put(key, readableMap.getString(key));
          break;
        case Map:
          object.put(key, convertMapToJson(Objects.requireNonNull(readableMap.getMap(key))));
          break;
        case Array:
          object.put(key, convertArrayToJson(Objects.requireNonNull(readableMap.getArray(key))));
          break;
      }
    }
    return object;
  }


  private void createEvdeDexCallback() {

    //Null check so the callback is only created once.
    if (evdeDexCallback != null) {
      return;
    }

    evdeDexCallback = new MessagingListener() {
      @Override
      public void onError(ErrorType errType, String message) {
        Log.d(TAG, "onError - SDK error type:" + errType.name());
        Log.d(TAG, "onError - SDK error message:" + message);
      }

      @Override
      public void onTokenExpired() {
        Log.d(TAG, "onTokenExpired");
        // Uses the current lpAuthenticationParams, which setAccessToken updates in place.
        EvdeDexSdk.refreshAuthentication(lpAuthenticationParams);
      }


      @Override
      public void onFragmentClosed() {
        // JS is told first; the active-conversation check below then decides whether to reopen.
        activeChatCallback.invoke();
        Log.d(TAG, "Fragment closed");

        // If a conversation is still active, open it again
        EvdeDexSdk.checkActiveConversation(new ChatCallback() {
          public void handleError(Exception exception) {
            Log.d(TAG, "checkActiveConversation onError:" + exception);

          }

          public void handleActiveConversation(Boolean isOpen) {
            Log.d(TAG, "checkActiveConversation success:" + isOpen);
            if (isOpen) {

              EvdeDexSdk.openConversation();
            }
          }

          @Override
          public void onSuccess(Object param) {
            handleActiveConversation((Boolean) param);
          }

          @Override
          public void onError(Throwable t) {
            handleError((Exception) t);
          }
        });
      }
    };
  }


  private void registerToEvdeDexCallbacks() {
    createEvdeDexCallback();
    EvdeDexSdk.setEvdeDexCallback(evdeDexCallback);
  }


  private void sendSde(Callback sdeCallback) {
    List<Identity> identityList = new ArrayList<>();
    // The SDE identity carries only the issuer; consumerId is added only in getEngagement.
    identityList.add(new Identity(null, issuer));
    Log.d(TAG, "sendSde identities: " + identityList);

    MonitoringParams monitoringParams = new MonitoringParams(null, null, sdes);
    Log.d(TAG, "sendSde monitoringParams: " + monitoringParams);

    EngagementManager.instance.sendSde(reactContext, identityList, monitoringParams, new MonitoringCallback() {
      @Override
      public void onSuccess(SdeResponse lpSdeResponse) {
        Log.d(TAG, "sendSde success lpSdeResponse: " + lpSdeResponse);
        // Overwritten by the engagement response's pageId once getEngagement succeeds.
        pageId = lpSdeResponse.getPageId();
        // The same callback is passed on, so on success it is answered by getEngagement, not here.
        getEngagement(sdeCallback);
      }

      public void handleError(MonitoringErrorType monitoringErrorType, Exception exception) {
        Log.d(TAG, "sendSde onError exception: " + exception);
        Log.d(TAG, "sendSde onError monitoringErrorType: " + monitoringErrorType);
        sdeCallback.invoke(false, "LP Module" + "Error in sendSde onError with MonitoringErrorType " + monitoringErrorType + ": " + exception.getMessage(), true);
      }

      @Override
      public void onError(MonitoringErrorType errType, Throwable t) {
        handleError(errType, (Exception) t);
      }
    });
  }


  private WelcomeMessage setLpWelcomeMessage(String lpWelcomeText, ReadableArray lpWelcomeMessageOptions) {
    WelcomeMessage lpWelcomeMessage = new WelcomeMessage(lpWelcomeText);
    List<WelcomeMessageOption> options = new ArrayList<>();
    for (int i = 0; i < lpWelcomeMessageOptions.size(); i++) {
      // Each element must be a map with "value" and "displayName" entries.
      final ReadableMap option = lpWelcomeMessageOptions.getMap(i);

      String optionValue = option.getString("value");
      String optionDisplayName = option.getString("displayName");
      options.add(new WelcomeMessageOption(optionValue, optionDisplayName));
    }
    try {
      // A failure here is only logged; the welcome message is still returned and used.
      lpWelcomeMessage.setOptions(options);
    } catch (Exception e) {
      Log.d(TAG, "setLpWelcomeMessage Exception" + e);
    }
    lpWelcomeMessage.setMaxOptions(2);
    lpWelcomeMessage.setMessageFrequency(WelcomeMessage.MessageFrequency.EVERY_CONVERSATION);
    Log.d(TAG, "setLpWelcomeMessage " + lpWelcomeMessage);
    return lpWelcomeMessage;
  }


  @ReactMethod
  public void startChat(String lpWelcomeText, ReadableArray lpWelcomeMessageOptions, Callback chatCallBack) {

    try {
      Log.d(TAG, "startChat lpWelcomeMessageOptions: " + lpWelcomeMessageOptions);
      Log.d(TAG, "startChat lpWelcomeText: " + lpWelcomeText);

      ChatSettings conversationViewParams = new ChatSettings();
      conversationViewParams.setCampaignInfo(campaignInfo);
      // campaignInfo is set only by a successful getEngagement; before that this throws and the
      // catch below reports the error to JS.
      Log.d(TAG, "startChat campaignInfo campaignId: " + campaignInfo.getCampaignId());
      Log.d(TAG, "startChat campaignInfo engagementId: " + campaignInfo.getEngagementId());

      // A welcome message is attached only when there is text and at least one option.
      if (!TextUtils.isEmpty(lpWelcomeText) && lpWelcomeMessageOptions != null && lpWelcomeMessageOptions.size() > 0) {
        Log.d(TAG, "startChat adding welcome text and options");
        conversationViewParams.setWelcomeMessage(setLpWelcomeMessage(lpWelcomeText, lpWelcomeMessageOptions));
      }
      Log.d(TAG, "startChat lpAuthenticationParams: " + lpAuthenticationParams);
      Log.d(TAG, "startChat conversationViewParams: " + conversationViewParams);

      // A false result is reported as a missing initChatModule call.
      if (EvdeDexSdk.openConversationWindow(reactContext.getCurrentActivity(), lpAuthenticationParams, conversationViewParams)) {
        chatCallBack.invoke(true, TAG + "conversation window opened");
      } else {
        chatCallBack.invoke(false, TAG + "Please initChatModule before startChat");
      }

    } catch (Exception e) {
      Log.d(TAG, "Error in startChat: " + e);
      chatCallBack.invoke(false, TAG + "Error in startChat: " + e.getMessage());

    }
  }

  @ReactMethod
  public void checkActiveConversation(Callback chatCallBack) {
    EvdeDexSdk.checkActiveConversation(new ChatCallback() {
      public void handleError(Exception exception) {
        Log.d(TAG, "checkActiveConversation onError:" + exception);
        chatCallBack.invoke(false, TAG + "checkActiveConversation onError:" + exception);
      }

      public void handleActiveConversation(Boolean isOpen) {
        Log.d(TAG, "checkActiveConversation success:" + isOpen);
        chatCallBack.invoke(true, isOpen);
      }

      @Override
      public void onSuccess(Object param) {
        handleActiveConversation((Boolean) param);
      }

      @Override
      public void onError(Throwable t) {
        handleError((Exception) t);
      }
    });

  }

  /**
   * Not exposed to JS; runs only as the last step of the init chain, using the entryPoints and
   * consumerId stored by initChatModule.
   */
  public void getEngagement(Callback engagementCallback) {
    MonitoringParams monitoringParams = new MonitoringParams(null, entryPoints, null);
    Log.d(TAG, "getEngagement monitoringParams: " + monitoringParams);

    List<Identity> identityList = new ArrayList<>();
    identityList.add(new Identity(consumerId, issuer));
    Log.d(TAG, "getEngagement identities: " + identityList);

    EngagementManager.instance.fetchEngagement(reactContext, identityList, monitoringParams, new EngagementCallback() {
      @Override
      public void onSuccess(EngagementResponse lpEngagementResponse) {
        try {
          Log.d(TAG, "getEngagement onSuccess lpEngagementResponse: " + lpEngagementResponse);
          pageId = lpEngagementResponse.getPageId();
          String siteId = lpEngagementResponse.getSiteId();
          String sessionId = lpEngagementResponse.getSessionId();
          List<EngagementDetails> getEngagementDetailsList = lpEngagementResponse.getEngagementDetails();
          // A null list is reported here. An empty list throws at get(0) and is reported by the
          // outer catch.
          if (getEngagementDetailsList != null) {
            // Only the first engagement in the response is used.
            Long campaignId = Long.valueOf(getEngagementDetailsList.get(0).getCampaignId());
            Long engagementId = Long.valueOf(getEngagementDetailsList.get(0).getEngagementId());
            String campaignType = getEngagementDetailsList.get(0).getCampaignType();

            try {
              // If the constructor throws, campaignInfo keeps its previous value.
              campaignInfo = new CampaignInfo(campaignId, engagementId, campaignType, siteId, sessionId);
              Log.d(TAG, "getEngagement successful");
              engagementCallback.invoke(true);

            } catch (CampaignInfoException cie) {
              Log.d(TAG, "Error in getEngagement setting CampaignInfo: " + cie);
              engagementCallback.invoke(false, TAG + "Error in getEngagement setting CampaignInfo: " + cie.getMessage(), true);
            }
          } else {
            Log.d(TAG, "Error in getEngagement: getEngagementDetailsList is null");
            engagementCallback.invoke(false, TAG + "Error in getEngagement: getEngagementDetailsList is null", true);
          }
        } catch (Exception e) {
          Log.d(TAG, "Error in getEngagement:" + e);
          engagementCallback.invoke(false, TAG + "Exception in getEngagement:" + e.getMessage(), true);
        }
      }

      public void handleError(MonitoringErrorType errType, Exception e) {
        Log.d(TAG, "getEngagement onError exception: " + e);
        Log.d(TAG, "getEngagement onError monitoringErrorType: " + errType);
        engagementCallback.invoke(false, TAG + "Error in getEngagement onError with MonitoringErrorType " + errType + ": " + e.getMessage(), true);
      }

      @Override
      public void onError(MonitoringErrorType errType, Throwable t) {
        handleError(errType, (Exception) t);
      }
    });
  }

  @ReactMethod
  public void getMessage(Callback errorCallback) {
    errorCallback.invoke("Hello from the native Android module!");
  }

  @Override
  public String getName() {
    return "LpMessagingAndroidModule";
  }

  @ReactMethod
  public void getUnreadMessagesCount(Callback callback) {
    // Depends on appId and lpAuthenticationParams from initChatModule; both are null before init
    // and after logOut.
    EvdeDexSdk.getUnreadMessagesCount(appId, lpAuthenticationParams, new ChatCallback() {
      public void handleError(Exception e) {
        Log.d(TAG, "getUnreadMessagesCount - onError" + e);
        callback.invoke(false, TAG + "getUnreadMessagesCount error:" + e);
      }


      public void handleUnreadCount(Integer unreadMessagesCount) {
        Log.d(TAG, "getUnreadMessagesCount - onSuccess:" + unreadMessagesCount);
        callback.invoke(true, unreadMessagesCount);
      }

      @Override
      public void onError(Throwable t) {
        handleError((Exception) t);
      }

      @Override
      public void onSuccess(Object param) {
        handleUnreadCount((Integer) param);
      }
    });

  }

  @ReactMethod
  public void initChatModule(String lpAccountId, String lpAppInstallId, String lpToken, String lpIssuer, String lpAppId, String lpConsumerId, ReadableArray lpEntryPoints, ReadableArray lpSdes, Callback initChatCallback) {

    try {
      issuer = lpIssuer;
      accessToken = lpToken;
      accountId = lpAccountId;
      appId = lpAppId;
      appInstallId = lpAppInstallId;
      consumerId = lpConsumerId;
      // Both arrays must be non-null; a null throws and is reported by the catch below.
      entryPoints = convertArrayToJson(lpEntryPoints);

      Log.d(TAG, "sdes (pre-conversion): " + lpSdes);
      sdes = convertArrayToJson(lpSdes);
      Log.d(TAG, "sdes (post-conversion): " + sdes);

      //'createLpAuthenticationParams';
      lpAuthenticationParams = new AuthenticationParams(AuthType.AUTH);
      lpAuthenticationParams.setAccessToken(accessToken);
      Log.d(TAG, "initChatModule lpAuthenticationParams: " + lpAuthenticationParams);

      //'createMonitoringInitParams';
      MonitoringInitParams monitoringInitParams = new MonitoringInitParams(appInstallId);
      Log.d(TAG, "initChatModule monitoringInitParams: " + monitoringInitParams);

      //'createLpInitParams';
      InitParams lpInitParams = new InitParams(accountId, appId, monitoringInitParams, new InitCallback() {
        @Override
        public void onInitFailed(Exception ex) {
          Log.d(TAG, "Error in initChatModule: onInitFailed - " + ex);
          initChatCallback.invoke(false, TAG + "Error in initChatModule: onInitFailed - " + ex.getMessage());
        }

        @Override
        public void onInitSucceeded() {
          // Starts the SDE and engagement chain, which answers initChatCallback; this method never
          // invokes it on success.
          sendSde(initChatCallback);
          // Registered without waiting for the SDE result; createEvdeDexCallback keeps it to a
          // single instance across repeated inits.
          registerToEvdeDexCallbacks();
          Log.d(TAG, "initChatModule onSuccess");
        }
      });
      // Init failures arrive through onInitFailed; only exceptions thrown before or during this
      // call reach the catch.
      EvdeDexSdk.init(reactContext, lpInitParams);

    } catch (Exception e) {
      initChatCallback.invoke(false, TAG + "Error in initChatModule: " + e.getMessage());
    }
  }

  @ReactMethod
  public void logOut(Callback callback) {
    // Uses the accountId and appId stored by initChatModule; fields are cleared whether logout
    // succeeds or fails.
    EvdeDexSdk.logout(reactContext, accountId, appId, new LogoutCallback() {
      @Override
      public void onLogoutSucceeded() {
        clearGlobalVars();
        Log.d(TAG, "logOut onLogoutSucceed");
        callback.invoke(true, "successfully logout from MessagingSDK");
      }

      @Override
      public void onLogoutFailed() {
        clearGlobalVars();
        Log.d(TAG, "Error in logOut: onLogoutFailed");
        callback.invoke(false, TAG + "Error in logOut: onLogoutFailed");
      }

    });
  }

  @ReactMethod
  public void setAccessToken(String lpToken) {
    this.accessToken = lpToken;
    lpAuthenticationParams.setAccessToken(lpToken);
  }

  @ReactMethod
  public void setActiveChatCallback(Callback lpActiveChatCallback) {
    // Invoked each time the conversation fragment closes.
    activeChatCallback = lpActiveChatCallback;
  }

}
