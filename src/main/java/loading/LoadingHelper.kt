/*
 * Makes the image visible and starts an endless one-second spin about its centre; a null view is
 * ignored.
 */
package loading

import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView

/** Spins a loading image until its owner clears the animation. */
object LoadingHelper {
    fun start(view: ImageView?) {
        if (view == null) return
        // A pivot of 0.5 of the view's own width and height turns it about its centre; the linear
        // interpolator and INFINITE repeat give a steady, never-ending rotation.
        val rotation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 1000L
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
        view.visibility = View.VISIBLE
        view.startAnimation(rotation)
    }
}
