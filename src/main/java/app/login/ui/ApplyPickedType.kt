/*
 * Records which media kind was picked by setting one flag on the UI; it never clears a flag.
 */
package app.login.ui

class ApplyPickedType(private val picked: String, private val imageType: String, private val ui: FeedBackActivityUI, private val videoType: String) : () -> (Unit) {
    fun apply() {
        // The image check comes first, so equal types set only imageFlag, and a value matching
        // neither changes nothing.
        if (picked == imageType) {
            ui.imageFlag = true;
        } else if (picked == videoType) {
            ui.videoFlag = true;
        }
    }

    override fun invoke() {
        apply()
    }
}
