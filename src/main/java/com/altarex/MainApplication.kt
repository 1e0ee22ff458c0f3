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
import com.facebook.react.L_2
import com.facebook.react.defaults.d_2
import com.facebook.react.i_2
import com.facebook.react.modules.network.h_2
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.react.u_2
import com.facebook.react.x_2
import com.facebook.soloader.SoLoader
import config.Environment
import ib.a_2
import ib.o_2

class MainApplication : Application(), u_2 {

  private val reactNativeHost: L_2 =
      o_2(
          this,
          object : d_2(this) {
            override fun getPackages(): List<*> {
              return i_2(this).a()
            }

            override fun getJSMainModuleName(): String = "index"

            override fun l(): Boolean = true

            override fun k(): Boolean? = true

            override fun f() = BuildConfig.DEBUG
          })

  override fun a(): L_2 = reactNativeHost

  override fun b(): x_2 = o_2.f.a(applicationContext, a())

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    a_2.c(this, newConfig)
  }

  override fun onCreate() {
    super.onCreate()
    SoLoader.init(this, OpenSourceMergedSoMapping)
    AppCompatDelegate.setDefaultNightMode(UiModeManager.MODE_NIGHT_NO)
    // MobileCore.s runs again with the application on each activity resume.
    MobileCore.s(this)
    MobileCore.u(LoggingMode.VERBOSE)
    MobileCore.y(WrapperType.REACT_NATIVE)

    MobileCore.d("YOUR_ADOBE_ENVIRONMENT_FILE_ID")
    // Any exception skips the remaining registrations and the MobileCore.z call, is only logged,
    // and startup continues.
    try {
        UserProfile.b()
        Analytics.h()
        Identity.f()
        Lifecycle.b()
        Assurance.b()
        Signal.b()
        MobileCore.z(null)
    } catch (e: Exception) {
        // localizedMessage may be null, which %s prints as "null".
        Log.e(
            "MainApplication",
            String.format("Error while registering extensions %s", e.localizedMessage)
        )
    }

    // === compares object identity, so this holds only if the environment property refers to the
    // same String object as the literal, not just equal text.
    if ("prod" === Environment.PRODUCTION.environment || "prod" === Environment.STAGE.environment) {
        h_2.g(AppResources.StartupListener(this))
    }

    com.facebook.react.defaults.a_2.d()
    a_2.b(this)
  }

}
