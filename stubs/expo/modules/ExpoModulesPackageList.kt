// Stand-in for the list of modules that Expo's autolinking generates from the app's Expo modules.
package expo.modules

import app.wallet.WalletModule
import expo.modules.kotlin.modules.Module

object ExpoModulesPackageList {
    fun getModulesList(): List<Class<out Module>> = listOf(WalletModule::class.java)
}
