/*
 * Derives a display name for a content URI and a MIME type from a name's extension, which the
 * uploader uses to name and type its objects. getExtension feeds getMimeType. getDisplayName asks
 * the content resolver for the display name column and falls back to a millisecond-timestamp name
 * ending in .jpg when there is no cursor.
 */
package app.upload

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap

class FileUtils {

    companion object FileNameHelper {

        private fun getExtension(name: String): String {

            var pos = name.lastIndexOf(".")
            // Requiring pos > 0 treats a leading dot as no extension: ".hidden" gives "",
            // "a.tar.gz" gives "gz" and "name." gives "".
            if (pos > 0) {
                pos += 1
                return name.substring(pos)
            } else {
                return ""
            }

        }

        fun getMimeType(fileName: String): String? {

            val extension = getExtension(fileName)

            // Yields null when Android's MimeTypeMap has no type for the extension.
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)

        }


        fun getDisplayName(context: Context, uri: Uri?): String {

            var result: String
            // A null uri throws here through the non-null assertion.
            val cursor = context.contentResolver.query(uri!!, null, null, null, null)

            if (cursor != null) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                cursor.moveToFirst()
                // An empty cursor, or one without the display name column, also gets a time-based
                // name ending in .jpg.
                result = (if (nameIndex >= 0 && cursor.count > 0) cursor.getString(nameIndex) else null)
                    ?: "${System.currentTimeMillis()}.jpg"
                cursor.close()
            } else {
                result = "${System.currentTimeMillis()}.jpg"
            }

            return result

        }

    }

}
