/*
 * A writable extras holder: it copies the initial entries into the inherited map, then reads and
 * writes values by typed key.
 */
package extras

internal class MutableCreationExtras(
    initialExtras: CreationExtras = Empty
) : CreationExtras() {
    init {
        map.putAll(initialExtras.map)
    }

    override fun <T> get(key: Key<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return map[key] as T?
    }

    fun <T> set(key: Key<T>, value: T?) {
        map[key] = value
    }
}
