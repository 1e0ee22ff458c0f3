package koin.registry

/**
 * Keeps the root scope under its own id and collects definitions from every loaded module.
 */
class ScopeRegistry(private val _koin: Ze.a_2)
{
    companion object {
        val rootQualifier: if_.c_2 = if_.b_2.a("_root_")
    }

    val rootScope: kf.a_2
    private val registeredDefinitions: HashSet<Any> = HashSet<Any>()
    private val scopes: MutableMap<String, kf.a_2> = nf.b_2.a.e()

    init
    {
        // The root scope is created and registered at construction, so `scopes` always holds it
        // under `rootScope.c()`.
        rootScope = kf.a_2(rootQualifier, "_root_", true, _koin)
        registeredDefinitions.add(rootScope.e())
        scopes[rootScope.c()] = rootScope
    }

    private fun addDefinitions(module: gf.a_2)
    {
        val defs = module.d()
        // A HashSet stores a definition that appears in several modules only once.
        registeredDefinitions.addAll(defs)
    }

    fun loadModules(modules: Set<gf.a_2>)
    {
        modules.forEach { addDefinitions(it) }
    }
}
