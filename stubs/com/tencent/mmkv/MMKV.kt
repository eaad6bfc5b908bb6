// Stand-in for the MMKV key-value store library (its native library is not runnable here).
// Only the members the app's KvStore calls. Values are kept in memory and written through to a
// file under the app's files dir (files/mmkv/mmkv.default), so they survive a restart of the app.
package com.tencent.mmkv

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File

class MMKV private constructor(private val file: File?) {

    private val values = LinkedHashMap<String, Any>()

    init {
        load()
    }

    fun encode(key: String, value: String?): Boolean = store(key, value)
    fun encode(key: String, value: Boolean): Boolean = store(key, value)
    fun encode(key: String, value: Int): Boolean = store(key, value)
    fun encode(key: String, value: Long): Boolean = store(key, value)
    fun encode(key: String, value: Float): Boolean = store(key, value)
    fun encode(key: String, value: Double): Boolean = store(key, value)
    fun encode(key: String, value: ByteArray?): Boolean = store(key, value?.copyOf())

    fun encode(key: String, value: Parcelable?): Boolean {
        if (value == null) return store(key, null)
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            return store(key, ParcelBytes(parcel.marshall()))
        } finally {
            parcel.recycle()
        }
    }

    /**
     * These decoders give defaultValue when the key holds another type, such as an Int read with
     * decodeLong; the real store keeps no type with its values and decodes the stored bytes as
     * asked.
     */
    fun decodeString(key: String, defaultValue: String?): String? =
        synchronized(this) { values[key] as? String } ?: defaultValue

    fun decodeBool(key: String, defaultValue: Boolean): Boolean =
        synchronized(this) { values[key] as? Boolean } ?: defaultValue

    fun decodeInt(key: String, defaultValue: Int): Int =
        synchronized(this) { values[key] as? Int } ?: defaultValue

    fun decodeLong(key: String, defaultValue: Long): Long =
        synchronized(this) { values[key] as? Long } ?: defaultValue

    fun <T : Parcelable?> decodeParcelable(key: String, tClass: Class<T>): T? {
        val bytes = synchronized(this) { values[key] as? ParcelBytes }?.bytes ?: return null
        @Suppress("UNCHECKED_CAST")
        val creator = tClass.getField("CREATOR").get(null) as Parcelable.Creator<T>
        val parcel = Parcel.obtain()
        try {
            parcel.unmarshall(bytes, 0, bytes.size)
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    fun removeValueForKey(key: String) {
        store(key, null)
    }

    private class ParcelBytes(val bytes: ByteArray)

    @Synchronized
    private fun store(key: String, value: Any?): Boolean {
        if (value == null) values.remove(key) else values[key] = value
        save()
        /**
         * Always true here, while the real encode returns false on a failed write; here a failing
         * save throws instead.
         */
        return true
    }

    private fun save() {
        val target = file ?: return
        val out = ByteArrayOutputStream()
        DataOutputStream(out).use { data ->
            data.writeInt(values.size)
            for ((key, value) in values) {
                data.writeUTF(key)
                when (value) {
                    is String -> { data.writeByte(T_STRING); writeBytes(data, value.toByteArray(Charsets.UTF_8)) }
                    is Boolean -> { data.writeByte(T_BOOL); data.writeBoolean(value) }
                    is Int -> { data.writeByte(T_INT); data.writeInt(value) }
                    is Long -> { data.writeByte(T_LONG); data.writeLong(value) }
                    is Float -> { data.writeByte(T_FLOAT); data.writeFloat(value) }
                    is Double -> { data.writeByte(T_DOUBLE); data.writeDouble(value) }
                    is ByteArray -> { data.writeByte(T_BYTES); writeBytes(data, value) }
                    is ParcelBytes -> { data.writeByte(T_PARCEL); writeBytes(data, value.bytes) }
                }
            }
        }
        target.parentFile?.mkdirs()
        val temp = File(target.path + ".tmp")
        temp.writeBytes(out.toByteArray())
        if (!temp.renameTo(target)) {
            target.writeBytes(out.toByteArray())
            temp.delete()
        }
    }

    private fun load() {
        val source = file ?: return
        if (!source.isFile) return
        DataInputStream(ByteArrayInputStream(source.readBytes())).use { data ->
            repeat(data.readInt()) {
                val key = data.readUTF()
                values[key] = when (data.readByte().toInt()) {
                    T_STRING -> String(readBytes(data), Charsets.UTF_8)
                    T_BOOL -> data.readBoolean()
                    T_INT -> data.readInt()
                    T_LONG -> data.readLong()
                    T_FLOAT -> data.readFloat()
                    T_DOUBLE -> data.readDouble()
                    T_BYTES -> readBytes(data)
                    else -> ParcelBytes(readBytes(data))
                }
            }
        }
    }

    private fun writeBytes(data: DataOutputStream, bytes: ByteArray) {
        data.writeInt(bytes.size)
        data.write(bytes)
    }

    private fun readBytes(data: DataInputStream): ByteArray {
        val bytes = ByteArray(data.readInt())
        data.readFully(bytes)
        return bytes
    }

    companion object {
        private const val T_STRING = 1
        private const val T_BOOL = 2
        private const val T_INT = 3
        private const val T_LONG = 4
        private const val T_FLOAT = 5
        private const val T_DOUBLE = 6
        private const val T_BYTES = 7
        private const val T_PARCEL = 8

        private var rootDir: String? = null
        private val instances = HashMap<String, MMKV>()

        /** Sets the storage folder (files/mmkv of the app) and returns it. */
        @JvmStatic
        fun initialize(context: Context): String {
            val dir = File(context.filesDir, "mmkv").absolutePath
            synchronized(instances) { rootDir = dir }
            return dir
        }

        /** The default store of the folder set by [initialize]; in memory only before that. */
        @JvmStatic
        fun defaultMMKV(): MMKV = synchronized(instances) {
            // Before initialize the real library throws IllegalStateException here; this stub
            // instead returns a store kept only in memory, and a later call after initialize
            // returns a different, file-backed instance, so values written before it are not seen
            // there.
            val dir = rootDir
            val path = if (dir == null) "" else File(dir, "mmkv.default").absolutePath
            instances.getOrPut(path) { MMKV(if (dir == null) null else File(path)) }
        }
    }
}
