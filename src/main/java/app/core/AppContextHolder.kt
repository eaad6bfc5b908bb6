/*
 * Reads MainApplication's context at each access, and nothing is cached here.
 */
package app.core

import android.content.Context
import com.smart.aurzen.MainApplication

/** The application context, as MainApplication stores it at start. */
object AppContextHolder {

    /**
     * Avoids a JVM signature clash with getContext().
     */
    @get:JvmName("contextField")
    val context: Context get() = MainApplication.AppState.MainAppContext

    fun getContext(): Context = context
}
