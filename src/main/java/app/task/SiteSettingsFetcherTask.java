/*
 * Fetches the brand's site settings from its configured CDN domain. It parses the JSON array of
 * entries holding an id and a propertyValue.value into flags, stores them as app-level
 * preferences, and switches analytics on or off. A minimum SDK version found in the settings is
 * checked, and the task fails with INVALID_SDK_VERSION when the check rejects it. An SSL
 * peer-verification failure fails the task with INVALID_CERTIFICATE. Any other failure, or an
 * empty body, just completes the task without writing preferences.
 */
package app.task;

import ams.dialogs.TaskTrace;

import logging.Logger;

import preferences.PreferenceManager;

import connection.BrandManager;

import cache.CacheParams;

import app.util.ListUtils;
import app.util.VersionUtils;

import android.text.TextUtils;

import app.push.SiteSettingsRequest;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import core.AppContext;
import sdk.SdkConfig;
import core.ChatCallback;

import messaging.core.ErrorType;
import messaging.core.TaskType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteSettingsFetcherTask extends BaseTask {

    private final BrandManager store;
    public final String dataMaskingKey = "messaging.consumer.unmasked.conversation.after.closed.minutes";

    /**
     * The defaults below apply when a setting is absent. They live on the instance, and only the
     * photo flag and minSdkVersion are reset before a parse, so a reused instance carries earlier
     * values into the next one.
     */
    private boolean photoSharingEnabled = true;
    private boolean audioSharingEnabled = true;
    private boolean analyticsEnabled = true;
    /**
     * Holds true unless the cobrowse controller-bot setting arrives, in which case it becomes true
     * only for a "false" value. It is stored under the transcendent-messages key.
     */
    private boolean dataMaskingMinutes = true;
    private boolean thumbnailBlurEnabled = false;
    private boolean blockTextInput = false;
    private boolean blockScWhenNotLastMessage = false;
    /**
     * Set only from the min-version entry and reset to null before each parse, so the version
     * check sees only this response's value.
     */
    private String minSdkVersion;
    private String eventManagerDomain;

    public SiteSettingsFetcherTask(BrandManager store) {

        this.store = store;
    }

    private boolean parseConfigurationData(String response) {

        // Set to -1, meaning the minutes setting was absent. Otherwise it holds that setting's int
        // value and is stored under the data-masking key.
        int taskTtlSecs = -1;
        try {
            JSONArray configSettingsArray;

            photoSharingEnabled = true;
            // A non-array body, an entry missing id, propertyValue or value, or a minutes value
            // that is not an int throws JSONException. The method then returns false before any
            // preference is written, though fields set by earlier entries keep their new values.
            configSettingsArray = new JSONArray(response);
            for (int i = 0; i < configSettingsArray.length(); i++) {
                JSONObject tempObject = configSettingsArray.getJSONObject(i);
                String propertyId = tempObject.getString("id");
                // Ids match case-insensitively. This flag can only turn false within a parse; with
                // duplicate entries, any "false" wins.
                if (propertyId.equalsIgnoreCase("messaging.file.sharing.enabled")) {
                    JSONObject propertyValueJson = tempObject.getJSONObject("propertyValue");
                    String propertyValueStr = propertyValueJson.getString("value");
                    if (propertyValueStr.equalsIgnoreCase("false")) {
                        photoSharingEnabled = false;
                        Logger.appLog.debug("SiteSettingsFetcherTask", "parseConfigurationData: photo sharing is disabled in SiteSettings");
                    }
                } else if (propertyId.equalsIgnoreCase("messaging.audio.sharing.enabled")) {
                    JSONObject propertyValueJson = tempObject.getJSONObject("propertyValue");
                    String propertyValueStr = propertyValueJson.getString("value");
                    // Unlike the other flags this one can go either way. Values other than "true"
                    // or "false" leave it unchanged.
                    if (propertyValueStr.equalsIgnoreCase("false")) {
                        audioSharingEnabled = false;
                    } else if (propertyValueStr.equalsIgnoreCase("true")) {
                        audioSharingEnabled = true;
                    }
                    Logger.appLog.debug("SiteSettingsFetcherTask", "parseConfigurationData: audio sharing is enabled in SiteSettings = " + audioSharingEnabled);
                } else if (propertyId.equalsIgnoreCase("messaging.android.sdk.min.version")) {
                    JSONObject propertyValueJson = tempObject.getJSONObject("propertyValue");
                    minSdkVersion = propertyValueJson.getString("value");
                    Logger.appLog.debug("SiteSettingsFetcherTask", "onSuccess: minSdkVersion from site-settings: " + minSdkVersion);
                } else if (propertyId.equalsIgnoreCase("messaging.android.sdk.analytics.enabled")) {
                    JSONObject propertyValueJson = tempObject.getJSONObject("propertyValue");
                    String propertyValueStr = propertyValueJson.getString("value");
                    // This flag only ever flips to false, and nothing in the parse sets it back to
                    // true on this instance.
                    if (propertyValueStr.equalsIgnoreCase("false")) {
                        analyticsEnabled = false;
                        Logger.appLog.debug("SiteSettingsFetcherTask", "parseConfigurationData: sdk analytics is disabled in SiteSettings");
                    }
                } else if (propertyId.equalsIgnoreCase("messaging.sdk.event.manager.domain")) {
                    JSONObject propertyValueJson = tempObject.getJSONObject("propertyValue");
                    eventManagerDomain = propertyValueJson.getString("value");
                } else if (propertyId.equalsIgnoreCase("le.site.cobrowse.controllerBotPreferredForSystemMessages")) {
                    JSONObject propertyValueJson = tempObject.getJSONObject("propertyValue");
                    // Inverted mapping: a "false" value yields true, and any other value yields
                    // false.
                    dataMaskingMinutes = propertyValueJson.getString("value").equalsIgnoreCase("false");
                    Logger.appLog.debug("SiteSettingsFetcherTask", "enableTranscendentMessages: " + this.dataMaskingMinutes);
                } else if (propertyId.equalsIgnoreCase("messaging.file.sharing.blurThumbnails")) {
                    JSONObject propertyValueJson = tempObject.getJSONObject("propertyValue");
                    String propertyValueStr = propertyValueJson.getString("value");
                    // Only turns the flag on; a later "false" entry does not clear it.
                    if (propertyValueStr.equalsIgnoreCase("true")) {
                        thumbnailBlurEnabled = true;
                        Logger.appLog.debug("SiteSettingsFetcherTask", "parseConfigurationData: File sharing thumbnail blur is enabled in SiteSettings");
                    }
                } else if (propertyId.equalsIgnoreCase("messaging.consumer.unmasked.conversation.after.closed.minutes")) {
                    JSONObject propertyValueJson = tempObject.getJSONObject("propertyValue");
                    taskTtlSecs = propertyValueJson.getInt("value");
                } else if (propertyId.equalsIgnoreCase("messaging.web.blockTextInputDefault")) {
                    JSONObject propertyValueJson = tempObject.getJSONObject("propertyValue");
                    String blockTextInputStr = propertyValueJson.getString("value");
                    // parseBoolean gives true only for "true" in any case; any other string,
                    // including "yes", gives false.
                    blockTextInput = Boolean.parseBoolean(blockTextInputStr);
                    Logger.appLog.debug("SiteSettingsFetcherTask", "parseConfigurationData: BlockTextInput is "
                            + blockTextInputStr
                            + " in SiteSettings");
                } else if (propertyId.equalsIgnoreCase("messaging.web.blockSCWhenNotLastMsgDefault")) {
                    JSONObject propertyValueJson = tempObject.getJSONObject("propertyValue");
                    String blockSCStr = propertyValueJson.getString("value");
                    blockScWhenNotLastMessage = Boolean.parseBoolean(blockSCStr);
                    Logger.appLog.debug("SiteSettingsFetcherTask", "parseConfigurationData: BLock SC when not last message is "
                            + blockSCStr
                            + " in SiteSettings");
                }
            }
            Logger.appLog.debug("SiteSettingsFetcherTask", "onSuccess: site settings enablePhotoSharing is: " + photoSharingEnabled);
        } catch (JSONException e) {
            Logger.appLog.exception("SiteSettingsFetcherTask", "parseConfigurationData: error fetching photo sharing enabled from site settings. Use default (true)", e);
            return false;
        }

        // Reached only when the whole array parsed without an exception. eventManagerDomain is
        // written as null when no run has set it.
        PreferenceManager perfs = PreferenceManager.getInstance();
        perfs.putBoolean("site_settings_photo_sharing_enabled_preference_key", "appLevelPreferences", photoSharingEnabled);
        perfs.putBoolean("site_settings_voice_sharing_enabled_preference_key", "appLevelPreferences", audioSharingEnabled);
        perfs.putBoolean("site_settings_sdk_analytics_enabled_preference_key", "appLevelPreferences", analyticsEnabled);
        perfs.putBoolean("enable_transcendent_messages_preference_key", "appLevelPreferences", dataMaskingMinutes);
        perfs.putString("site_settings_event_manager_domain_preference_key", "appLevelPreferences", eventManagerDomain);
        perfs.putBoolean("site_settings_thumbnail_blur_enabled_preference_key", "appLevelPreferences", thumbnailBlurEnabled);
        perfs.putInt("SITE_SETTING_DATA_MASKING_PREFERENCE_KEY", "appLevelPreferences", taskTtlSecs);
        perfs.putBoolean("site_settings_block_text_input_value_preference_key", "appLevelPreferences", blockTextInput);
        perfs.putBoolean("site_settings_block_sc_when_not_last_message_preference_key", "appLevelPreferences", blockScWhenNotLastMessage);
        // Analytics is switched with the same value just stored, so the preference and the live
        // setting match.
        AppContext.instance.getAnalytics().setEnabled(analyticsEnabled);

        return true;
    }

    @Override
    public String getTaskName() {

        return "SiteSettingsFetcherTask";
    }

    @Override
    public void execute() {

        Logger.appLog.debug("SiteSettingsFetcherTask", "Running site settings check task...");
        TaskTrace.traceSiteSettingsStarted();
        // The request host comes from the brand's "acCdnDomain" config value.
        String cdn = store.getConfigValue(brandId, "acCdnDomain");
        List<String> scopes = store.getScopes(brandId);
        SiteSettingsRequest request = new SiteSettingsRequest(cdn, brandId, scopes, ListUtils.toList(SdkConfig.getInstance()), new ChatCallback() {

            public void onFailure(Exception e) {

                // Only certificate failures stop the flow; every other failure completes the task
                // so later steps still run.
                if (e instanceof SSLPeerUnverifiedException) {
                    callback.failWithError(TaskType.INVALID_CERTIFICATE, ErrorType.INVALID_CERTIFICATE, e);
                } else {
                    callback.complete();
                }
            }

            @Override
            public void onSuccess(Object result) {

                processSettings((String) result);
            }

            public void processSettings(String result) {

                // A null or empty body completes the task without parsing.
                if (!TextUtils.isEmpty(result)) {
                    // Cleared here so a version parsed on an earlier run cannot trigger the check.
                    minSdkVersion = null;
                    // A parse failure only logs. The version check below still runs and can use a
                    // minSdkVersion read before the exception.
                    if (parseConfigurationData(result)) {
                        Logger.appLog.debug("SiteSettingsFetcherTask", "onSuccess: " + "Got photo sharing enable value from site settings: " + photoSharingEnabled);
                    } else {
                        Logger.appLog.warn("SiteSettingsFetcherTask", "onSuccess: Cannot get photo sharing enable value from site settings. Use default (true)");
                    }
                    if (minSdkVersion != null) {
                        Logger.appLog.debug("SiteSettingsFetcherTask", "onSuccess: Checking SDK version against version from site-settings");
                        // Brand cache params receive the minimum version only when they exist;
                        // when they are missing this just logs.
                        CacheParams params = store.getCacheParams(brandId);
                        if (params != null) {
                            params.setMinSdkVersion(minSdkVersion);
                        } else {
                            Logger.appLog.debug("SiteSettingsFetcherTask", "onSuccess: did not get connection cache params for brand with id: " + brandId);
                        }

                        // When the check fails, the task fails and returns without the finish
                        // trace or completion.
                        boolean isSupported = VersionUtils.isValidSdkVersion(minSdkVersion);
                        if (!isSupported) {
                            String errorText = "Current SDK version is smaller than the one from the server (" + minSdkVersion + "). SDK will not connect. Please " + "upgrade SDK. ";
                            Exception e = new Exception(errorText);
                            callback.failWithError(TaskType.VERSION, ErrorType.INVALID_SDK_VERSION, e);
                            return;
                        }
                    }  // Ignore and continue as usual
                    else {
                        Logger.appLog.warn("SiteSettingsFetcherTask", "onSuccess: did not get min SDK version from site-settings. Ignore and continue as usual");
                    }
                    // The finish trace is recorded only on this path; the empty-body branch
                    // completes without it.
                    TaskTrace.traceSiteSettingsFinished();
                    callback.complete();
                } else {
                    callback.complete();
                }
            }

            @Override
            public void onError(Throwable e) {

                // Delegates to onFailure so request errors follow the same SSL-versus-other rule.
                onFailure((Exception) e);
            }
        });
        request.execute();
    }
}
