package app.loader

import android.content.ContentResolver
import android.net.Uri

/** The first path segment of an asset URI, as in "file:///android_asset/logo.png". */
private const val ASSET_FILE_PATH_ROOT = "android_asset"

/** The URI's first path segment, or null if its path has none (as Coil's Uri.firstPathSegment). */
internal val Uri.firstPathSegment: String?
    get() = pathSegments.firstOrNull()

/** Whether the URI names an app asset: a "file" URI under /android_asset/ (as Coil's isAssetUri). */
internal fun isAssetUri(uri: Uri): Boolean =
    uri.scheme == ContentResolver.SCHEME_FILE && uri.firstPathSegment == ASSET_FILE_PATH_ROOT
