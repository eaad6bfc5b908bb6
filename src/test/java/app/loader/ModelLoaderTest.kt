/*
 * Pins how three coil model loaders map their inputs. FileUriLoader turns file paths into Files,
 * ResourceIdLoader turns resource ids into android.resource Uris, and AndroidResourceUriLoader
 * turns type/name resource Uris into id Uris. Each returns null for inputs it does not handle.
 */
package app.loader

import android.content.pm.PackageManager
import android.net.Uri
import coil.request.Options
import com.smart.aurzen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ModelLoaderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val options = Options(context)
    private val pkg = context.packageName

    @Test
    fun fileUrisMapToLocalFilesOnly() {
        val loader = FileUriLoader()
        // Percent escapes are decoded, so %20 becomes a space in the file name.
        assertEquals(File("/sdcard/a b.png"), loader.load(Uri.parse("file:///sdcard/a%20b.png"), options))
        // A Uri with no scheme is still taken as a local path.
        assertEquals(File("/sdcard/b.png"), loader.load(Uri.parse("/sdcard/b.png"), options))
        // Asset paths are refused despite their file scheme.
        assertNull(loader.load(Uri.parse("file:///android_asset/logo.png"), options))
        assertNull(loader.load(Uri.parse("content://media/external/1"), options))
        assertNull(loader.load(Uri.parse("https://host/a.png"), options))
        // A file Uri whose path is only the root gives null.
        assertNull(loader.load(Uri.parse("file:///"), options))
    }

    @Test
    fun resourceIdsMapToResourceUris() {
        val loader = ResourceIdLoader()
        assertEquals(Uri.parse("android.resource://$pkg/${R.drawable.right_arrow}"), loader.load(R.drawable.right_arrow, options))
        // A Long id maps the same as an Int.
        assertEquals(Uri.parse("android.resource://$pkg/${R.drawable.right_arrow}"), loader.load(R.drawable.right_arrow.toLong(), options))
        // An id with no resource behind it gives null rather than throwing.
        assertNull(loader.load(0x7f7f7f7f, options))
    }

    @Test
    fun namedResourceUrisMapToTheirIds() {
        val loader = AndroidResourceUriLoader()
        assertEquals(
            Uri.parse("android.resource://$pkg/${R.drawable.right_arrow}"),
            loader.load(Uri.parse("android.resource://$pkg/drawable/right_arrow"), options)
        )
        // A Uri already in numeric id form is not rewritten.
        assertNull(loader.load(Uri.parse("android.resource://$pkg/${R.drawable.right_arrow}"), options))
        assertNull(loader.load(Uri.parse("file:///drawable/right_arrow"), options))
        // Unlike the other cases, an unknown name or package throws instead of returning null.
        assertThrows(IllegalStateException::class.java) { loader.load(Uri.parse("android.resource://$pkg/drawable/no_such"), options) }
        assertThrows(PackageManager.NameNotFoundException::class.java) {
            loader.load(Uri.parse("android.resource://no.such.pkg/drawable/x"), options)
        }
    }
}
