package support

import timber.log.Timber

/** The tree planted at start: writes every log line to Logcat under its tag. */
class LogTree : Timber.DebugTree()
