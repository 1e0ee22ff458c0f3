package koin.registry

import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier._q
import org.koin.core.scope.Scope
import org.koin.mp.KoinPlatformTools

/**
 * Keeps the root scope under its own id and collects definitions from every loaded module.
 */
class ScopeRegistry(private val _koin: Koin)
{
    companion object {
        val rootQualifier: StringQualifier = _q("_root_")
    }

    val rootScope: Scope
    private val registeredDefinitions: HashSet<Any> = HashSet<Any>()
    private val scopes: MutableMap<String, Scope> = KoinPlatformTools.safeHashMap()

    init
    {
        // The root scope is created and registered at construction, so `scopes` always holds it
        // under `rootScope.id`.
        rootScope = Scope(rootQualifier, "_root_", true, _koin)
        registeredDefinitions.add(rootScope.scopeQualifier)
        scopes[rootScope.id] = rootScope
    }

    private fun addDefinitions(module: Module)
    {
        // Koin keeps a module's scopes internal to itself; this copy of its registry reads them too.
        @Suppress("INVISIBLE_REFERENCE")
        val defs = module.scopes
        // A HashSet stores a definition that appears in several modules only once.
        registeredDefinitions.addAll(defs)
    }

    fun loadModules(modules: Set<Module>)
    {
        modules.forEach { addDefinitions(it) }
    }
}
