/*
 * Returns the Application kept in MainApplication.AppState, without needing a Context.
 */
package app.base

import android.app.Application
import com.smart.aurzen.MainApplication

/** The running application, as MainApplication stores it at start. */
object AppGlobals {
    fun application(): Application = MainApplication.AppState.MainAppContext
}
