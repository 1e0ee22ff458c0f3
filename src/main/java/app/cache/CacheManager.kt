/*
 * Keeps JSON strings as files in one directory, one file per key, and judges expiry at read time.
 * Provider.getOrCreate hands out one shared instance; get reads under the read lock, while put and
 * clearAll drop the caller's read holds, take the write lock and restore the holds afterwards.
 * Each file holds one line, value|timestamp, with the write time in milliseconds. The TTL is not
 * stored: each get passes its own, so one entry can be fresh for one caller and expired for
 * another.
 */
package app.cache

import logging.Logger
import errors.ErrorCode
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CacheManager private constructor(cacheDirPath: String) {

    private val cacheDir = File(cacheDirPath)
    private val lock = ReentrantReadWriteLock()

    companion object Provider {
        @Volatile
        private var instance: CacheManager? = null

        // Double-checked locking on the volatile instance; once it exists, later calls return the
        // same object and their cacheDirPath is ignored.
        fun getOrCreate(cacheDirPath: String): CacheManager {
            return instance ?: synchronized(this) {
                instance ?: CacheManager(cacheDirPath).also { instance = it }
            }
        }
    }

    init {
        if (!cacheDir.exists()) {
            synchronized(this) {
                if (!cacheDir.exists()) cacheDir.mkdirs()
            }
        }
    }

    private fun hashKey(key: String): String {
        // Each of the 32 digest bytes becomes two lowercase hex digits, so every file name is 64
        // characters, whatever the key's length or characters.
        val bytes = MessageDigest.getInstance("SHA-256").digest(key.toByteArray())
        return bytes.joinToString("") { "%02x".format(it) }
    }

    fun clearAll() {
        Logger.debug("CacheManager", "clearAllCache")
        // Read holds must be released before the write lock can be taken.
        var readLock: ReentrantReadWriteLock.ReadLock? = null
        var readHoldCount = 0
        // A thread already holding the write lock can re-enter it, so its read holds stay;
        // otherwise they are released, because a ReentrantReadWriteLock never upgrades a read hold
        // and lock() would block.
        if (lock.writeHoldCount == 0) {
            readHoldCount = lock.readHoldCount
            readLock = lock.readLock()
            repeat(readHoldCount) { readLock.unlock() }
        }
        val writeLock = lock.writeLock()
        writeLock.lock()
        try {
            cacheDir.listFiles()?.forEach { file ->
                Logger.debug("CacheManager", "Deleting cache file: ${file.name} and path: ${file.path}")
                if (file.delete()) {
                    Logger.debug("CacheManager", "Deleted cache file: ${file.name}")
                } else {
                    Logger.debug("CacheManager", "Failed to delete cache file: ${file.name}")
                }
            }
        } finally {
            if (readLock != null) {
                // Taking the read holds back while still holding the write lock is an allowed
                // downgrade, so the caller leaves with exactly the holds it came in with.
                repeat(readHoldCount) { readLock.lock() }
            }
            writeLock.unlock()
        }
    }


    fun get(key: String, ttlMinutes: Long): String? {
        Logger.debug("CacheManager", "get - key = $key")
        lock.readLock().withLock {
            val file = File(cacheDir, hashKey(key))
            if (!file.exists()) return null

            try {
                val entryString = BufferedReader(FileReader(file), 8192).use { it.readLine() }
                    ?: run { file.delete(); return null }
                val entry = CacheEntry.parse(entryString, ttlMinutes)

                if (entry.isExpired()) {
                    Logger.debug("CacheManager", "Cache entry expired: $key")
                    file.delete()
                    return null
                }
                return entry.value
            } catch (e: Exception) {
                Logger.error("CacheManager", ErrorCode.ERR_0000016M, "Error reading cache file: $key", e)
                file.delete()
                return null
            }
        }
    }

    fun put(key: String, value: String) {
        Logger.debug("CacheManager", "put - key = $key")
        // Read holds must be released before the write lock can be taken.
        var readLock: ReentrantReadWriteLock.ReadLock? = null
        var readHoldCount = 0
        if (lock.writeHoldCount == 0) {
            readHoldCount = lock.readHoldCount
            readLock = lock.readLock()
            repeat(readHoldCount) { readLock.unlock() }
        }
        val writeLock = lock.writeLock()

        writeLock.lock()
        try {
            val file = File(cacheDir, hashKey(key))
            try {
                // Only text that starts with { or [ after trimming and parses as JSON is stored,
                // re-serialized compactly on one line so get's readLine sees it whole; anything
                // else returns early, and the finally block still restores the lock holds.
                val processedValue = try {
                    when {
                        value.trim().startsWith("{") -> JSONObject(value).toString()
                        value.trim().startsWith("[") -> JSONArray(value).toString()
                        else -> {
                            Logger.warn("CacheManager", "String does not start with { or [")
                            return
                        }
                    }
                } catch (e: JSONException) {
                    Logger.warnWithCause("CacheManager", "Value for key '$key' is not a valid JSON. Caching raw value.", e)
                    return
                }

                val entry = CacheEntry(processedValue)
                BufferedWriter(FileWriter(file), 8192).use {
                    it.write(entry.toString())
                }
            } catch (e: Exception) {
                Logger.error("CacheManager", ErrorCode.ERR_0000016N, "Error writing to cache file: $key", e)
            }
        } finally {
            if (readLock != null) {
                repeat(readHoldCount) { readLock.lock() }
            }
            lock.writeLock().unlock()
        }

    }

    private data class CacheEntry(
        val value: String,
        private val ttlMinutes: Long = 0,
        private val timestamp: Long = System.currentTimeMillis()
    ) {


        companion object CacheEntryParser {
            fun parse(cacheEntryString: String, ttlMinutes: Long): CacheEntry {
                // Splitting at the last | keeps any | inside the value: {"a":"x|y"}|5000 gives
                // value {"a":"x|y"} and timestamp 5000.
                val value = cacheEntryString.substringBeforeLast("|")
                val timestamp = cacheEntryString.substringAfterLast("|").toLong()
                return CacheEntry(value, ttlMinutes, timestamp)
            }
        }

        /**
         * Strictly greater: with ttlMinutes 10 the limit is 600000 ms, so an entry exactly 600000
         * ms old is still served; a TTL of 0 expires after any elapsed millisecond.
         */
        fun isExpired(): Boolean = (System.currentTimeMillis() - timestamp) > TimeUnit.MINUTES.toMillis(ttlMinutes)

        override fun toString(): String {
            return "${value}|${timestamp}"
        }
    }


}
