// Stand-in for Expo's React package: the Expo host wrapper (ReactNativeHostWrapper) adds it to the app's packages, and it
// hands the modules of the autolinked list to the React host, each under its name.
package expo.modules

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import expo.modules.kotlin.AppContext

class ExpoModulesPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        AppContext(reactContext, ExpoModulesPackageList.getModulesList()).modules

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager> = emptyList()
}
