package com.altarex

import android.content.Context
import com.facebook.react.modules.network.OkHttpClientFactory
import okhttp3.Cache
import okhttp3.OkHttpClient

/** The app's resources under the names its start code reads them by. */
object AppResources {
    object Images {
        val bootSplashTheme = R.style.BootTheme
    }

    object Strings {
        val title = R.string.title
        val appName = R.string.app_name
    }

    /** The network client that React Native's fetch uses, with a disk cache in the app's cache dir. */
    class StartupListener(private val context: Context) : OkHttpClientFactory {
        override fun createNewNetworkModuleClient(): OkHttpClient =
            OkHttpClient.Builder().cache(Cache(context.cacheDir.resolve("http"), 10L * 1024 * 1024)).build()
    }
}
