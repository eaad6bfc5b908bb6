/*
 * Wraps the default MMKV instance as a global key-value store. init must run before any other
 * call, because until then every write is dropped and every getter returns its default, except
 * getString, which returns null.
 */
package app.util

import android.app.Application
import android.os.Parcelable

import com.tencent.mmkv.MMKV

object KvStore {
    private var kv: MMKV? = null

    /** The store itself, for the `KvStore.instance.x()` form. */
    val instance: KvStore get() = this

    fun init(application: Application) {
        MMKV.initialize(application)
        kv = MMKV.defaultMMKV()
    }

    fun put(key: String, value: Any?) {
        // Only the listed types are stored; null and any other type, such as Short or a
        // Parcelable, are silently ignored. Parcelables go through putParcelable instead.
        when (value) {
            is String -> kv?.encode(key, value)
            is Float -> kv?.encode(key, value)
            is Boolean -> kv?.encode(key, value)
            is Int -> kv?.encode(key, value)
            is Long -> kv?.encode(key, value)
            is Double -> kv?.encode(key, value)
            is ByteArray -> kv?.encode(key, value)
        }
    }

    fun getString(key: String, def: String = ""): String? = kv?.decodeString(key, def)
    fun getBoolean(key: String, def: Boolean): Boolean = kv?.decodeBool(key, def) ?: def
    fun getLong(key: String, def: Long): Long = kv?.decodeLong(key, def) ?: def

    fun <T : Parcelable?> putParcelable(key: String, parcelable: T) {
        kv?.encode(key, parcelable)
    }

    fun <T : Parcelable?> getParcelable(key: String, clz: Class<T>): T? =
        kv?.decodeParcelable(key, clz)

    /** Objects are stored as Parcelables; see [getParcelable]. */
    fun <T : Parcelable?> getObject(key: String, clz: Class<T>): T? = getParcelable(key, clz)

    fun remove(key: String) {
        kv?.removeValueForKey(key)
    }
}
