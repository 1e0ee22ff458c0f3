/*
 * React Native activity that hosts the "altarex" JS component. It passes fixed launch options to
 * the root component and rebroadcasts configuration changes as an intent. It also reports Adobe
 * lifecycle start and pause as the activity resumes and pauses.
 */
package com.altarex

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.adobe.marketing.mobile.MobileCore
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper

class MainActivity : ReactActivity() {

  override fun getMainComponentName(): String = "altarex"

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Receivers registered for the action "onConfigurationChanged" get the new Configuration,
        // which is Parcelable, under the extra "newConfig".
        val intent: Intent = Intent("onConfigurationChanged")
        intent.putExtra("newConfig", newConfig)
        this.sendBroadcast(intent)
    }

  override fun createReactActivityDelegate(): ReactActivityDelegate {
    // Fabric is turned on only when the new-architecture entry point reports it enabled.
    return ReactActivityDelegateWrapper(this, true, object : com.facebook.react.defaults.DefaultReactActivityDelegate(this, getMainComponentName(), com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.getFabricEnabled()) {
        // React Native passes these values to the root component as initial props.
        override fun getLaunchOptions(): Bundle? {
            val bundle = Bundle()
            bundle.putString("env", "prod")
            bundle.putString("siteCd", "fh")
            return bundle
        }
    })
  }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the splash is set up before the activity's content is
        // created.
        com.zoontek.rnbootsplash.RNBootSplash.init(this, AppResources.Images.bootSplashTheme)
        // Passing null means no saved state is restored into the activity.
        super.onCreate(null)
        // The first configured locale, e.g. "en_US", is kept in the companion, so it is shared by
        // every instance.
        locale = resources.configuration.locales.get(0).toString()
        title = getString(AppResources.Strings.title)
    }

    override fun onPause() {
        super.onPause()
        MobileCore.lifecyclePause()
    }

    override fun onResume() {
        super.onResume()
        val appId = getString(AppResources.Strings.appName)

        if ("YOUR_ADOBE_ENVIRONMENT_FILE_ID".isNotEmpty()) {
            val appState: MutableMap<String?, String?> = HashMap()
            appState["gy.app.appname"] = appId
            // Runs on every resume, before lifecycleStart, and pairs with lifecyclePause in
            // onPause.
            MobileCore.setApplication(this.application)
            MobileCore.lifecycleStart(appState)
        }
    }

    companion object{
        private var locale: String = ""
    }
}
