// Stand-in for Expo's Module: a module describes itself in definition(); the app context that made it is
// its appContext.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
    lateinit var appContext: AppContext

    abstract fun definition(): ModuleDefinitionData
}
