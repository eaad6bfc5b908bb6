/*
 * A single shared instance, created with the companion, answers fixed switches; both always return
 * true.
 */
package app.config

/** Feature switches of the app. */
class AppConfig private constructor() {

    /** Whether an unsupported device model prompts to update the app. */
    fun isUpdateEnabled(): Boolean = true

    /** Whether a device connected before is connected again on its own. */
    fun isAutoConnectEnabled(): Boolean = true

    companion object {
        /**
         * The private constructor makes this the only instance.
         */
        private val INSTANCE = AppConfig()

        @JvmStatic
        fun getInstance(): AppConfig = INSTANCE
    }
}
