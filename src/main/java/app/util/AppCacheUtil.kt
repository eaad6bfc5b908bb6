/*
 * Gathers app-local storage helpers: a content URI's reported size in MB, single strings in
 * SharedPreferences, and line lists in private files under filesDir. Each preference key also
 * names its own preferences file, so every key is kept in a separate file. The alias methods
 * forward unchanged to getPreferenceString and getFileSizeMb.
 */
package app.util

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.text.TextUtils
import timber.log.Timber
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

/** App 级别缓存工具类。 */
class AppCacheUtil {
    companion object {

        /** 字节数转换为 MB。 */
        fun bytesToMb(bytes: Long): Double = bytes / 1024.0 / 1024.0

        /** 获取文件大小，单位 MB。 */
        fun getFileSizeMb(context: Context, uri: Uri): Double {
            // A null cursor gives 0.0, as do an empty result and a missing SIZE column.
            val cursor = context.contentResolver.query(uri, null, null, null, null) ?: return 0.0
            return cursor.use { c ->
                if (c.moveToFirst()) {
                    val sizeIndex = c.getColumnIndex(OpenableColumns.SIZE)
                    if (sizeIndex != -1) {
                        // For example, a SIZE of 5242880 bytes gives 5242880 / 1024 / 1024 = 5.0
                        // MB.
                        bytesToMb(c.getLong(sizeIndex))
                    } else {
                        0.0
                    }
                } else {
                    0.0
                }
            }
        }

        fun getPreferenceString(context: Context, key: String, defaultValue: String): String? {
            return context.getSharedPreferences(key, Context.MODE_PRIVATE)
                .getString(key, defaultValue)
        }

        /**
         * apply returns at once and writes to disk in the background. putStringSync below uses
         * commit, which blocks until the write finishes.
         */
        fun putStringAsync(context: Context, key: String, dataJson: String) {
            context.getSharedPreferences(key, Context.MODE_PRIVATE)
                .edit()
                .putString(key, dataJson)
                .apply()
        }

        fun putStringSync(context: Context, key: String, value: String) {
            context.getSharedPreferences(key, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .commit()
        }

        fun readLines(context: Context, fileName: String): List<String> {
            val list = mutableListOf<String>()
            val file = File(context.filesDir, fileName)
            if (file.exists()) {
                context.openFileInput(fileName).use { fis ->
                    BufferedReader(
                        InputStreamReader(fis, Charsets.UTF_8), DEFAULT_BUFFER_SIZE
                    ).use { br ->
                        for (line in br.lineSequence()) {
                            // Only zero-length lines are dropped and lines of spaces are kept. An
                            // empty string written by writeLines is therefore not returned on
                            // read.
                            if (!TextUtils.isEmpty(line)) {
                                list.add(line)
                            }
                        }
                    }
                }
            } else {
                // A missing file is only logged and yields an empty list, not an exception.
                Timber.tag("AppCacheUtil").e("FileNotExist >>> File $fileName does not exist.")
            }
            return list
        }

        // The names the callers use for the helpers above.
        fun getAppCache(context: Context, key: String, defaultValue: String): String? =
            getPreferenceString(context, key, defaultValue)

        fun getFileSize(context: Context, uri: Uri): Double = getFileSizeMb(context, uri)

        fun writeLines(context: Context, fileName: String, list: List<String>) {
            // MODE_PRIVATE replaces any earlier content, so the file holds exactly the given
            // lines, each ending in a newline.
            context.openFileOutput(fileName, Context.MODE_PRIVATE).use { os ->
                if (list.isEmpty()) {
                    // Writing zero bytes still leaves the file created and truncated, so a later
                    // readLines finds it and returns an empty list.
                    os.write("".toByteArray())
                } else {
                    list.forEach { line ->
                        val bs = (line + "\n").toByteArray()
                        os.write(bs)
                    }
                }
            }
        }

    }

}
