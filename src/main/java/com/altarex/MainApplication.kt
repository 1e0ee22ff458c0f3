/*
 * Application object for a React Native app with Expo modules. It supplies a wrapped host that
 * sets the JS entry "index", the new architecture, Hermes, and developer support in debug builds.
 * Its onCreate loads native libraries, forces light mode, and configures and starts the Adobe
 * Mobile SDK. It may then install an OkHttp factory, loads the new-architecture entry point and
 * notifies Expo. Order matters: native loading comes first and Expo is notified last.
 */
package com.altarex

import android.app.Application
import android.app.UiModeManager
import android.content.res.Configuration
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.adobe.marketing.mobile.Analytics
import com.adobe.marketing.mobile.Assurance
import com.adobe.marketing.mobile.Identity
import com.adobe.marketing.mobile.Lifecycle
import com.adobe.marketing.mobile.LoggingMode
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.Signal
import com.adobe.marketing.mobile.UserProfile
import com.adobe.marketing.mobile.WrapperType
import com.facebook.react.PackageList
import com.facebook.react.ReactNativeHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.soloader.SoLoader
import config.Environment
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ReactNativeHostWrapper

class MainApplication : Application(), ReactApplication {

  /**
   * Created once per Application; the wrapper lets Expo modules hook into the host, and
   * getReactHost builds on it.
   */
  private val reactNativeHost: ReactNativeHost =
      ReactNativeHostWrapper(
          this,
          object : DefaultReactNativeHost(this) {
            // PackageList supplies the autolinked native packages.
            override fun getPackages(): List<*> {
              return PackageList(this).getPackages()
            }

            override fun getJSMainModuleName(): String = "index"

            override fun isNewArchEnabled(): Boolean = true

            override fun isHermesEnabled(): Boolean? = true

            // The dev menu and packager loading are available only when BuildConfig.DEBUG is true.
            override fun getUseDeveloperSupport() = BuildConfig.DEBUG
          })

  override fun getReactNativeHost(): ReactNativeHost = reactNativeHost

  /**
   * Builds the ReactHost from the same wrapped host, so both share its packages and settings.
   */
  override fun getReactHost(): ReactHost = ReactNativeHostWrapper.Companion.createReactHost(applicationContext, getReactNativeHost())

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Forwards the change to Expo modules after the platform has handled it.
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }

  override fun onCreate() {
    super.onCreate()
    // Must run before any React Native native code loads; the mapping resolves libraries merged
    // into shared objects.
    SoLoader.init(this, OpenSourceMergedSoMapping)
    // Forces the light theme whatever the system night-mode setting is.
    AppCompatDelegate.setDefaultNightMode(UiModeManager.MODE_NIGHT_NO)
    // MobileCore.setApplication runs again with the application on each activity resume.
    MobileCore.setApplication(this)
    // Verbose SDK logging applies in every build type.
    MobileCore.setLogLevel(LoggingMode.VERBOSE)
    MobileCore.setWrapperType(WrapperType.REACT_NATIVE)

    // Configuration is set before the extensions register and before start.
    MobileCore.configureWithAppID("YOUR_ADOBE_ENVIRONMENT_FILE_ID")
    // Any exception skips the remaining registrations and the MobileCore.start call, is only logged,
    // and startup continues.
    try {
        UserProfile.registerExtension()
        Analytics.registerExtension()
        Identity.registerExtension()
        Lifecycle.registerExtension()
        Assurance.registerExtension()
        Signal.registerExtension()
        // Processing begins only after all extensions are registered; null means no completion
        // callback.
        MobileCore.start(null)
    } catch (e: Exception) {
        Log.e(
            "MainApplication",
            String.format("Error while registering extensions %s", e.localizedMessage)
        )
    }

    if ("prod" === Environment.PRODUCTION.environment || "prod" === Environment.STAGE.environment) {
        // When the condition holds, React Native's networking builds its OkHttp clients through
        // this factory.
        OkHttpClientProvider.setOkHttpClientFactory(AppResources.StartupListener(this))
    }

    // Loads the native new-architecture entry point, which the host's isNewArchEnabled setting
    // expects.
    com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.load()
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

}
