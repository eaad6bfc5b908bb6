/*
 * Keeps the dialogs' text and visibility in three mutableStateOf holders per instance. A screen
 * that remembers one instance can call the setters from callbacks, and the composables recompose
 * with the new values. The owner must place both dialog composables in its composition, because
 * the setters only change state. The bottom dialog closes itself by writing bottomVisible from
 * both buttons.
 */
package app.login.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import app.util.ScaleUtil
import com.smart.aurzen.R

/**
 * Two dialogs a screen keeps in one instance: a middle one showing a message that the owner
 * updates, shows and hides (setDialogText, updateMiddleVisible), and one with a fixed warning
 * that the owner shows (updateBottomVisible) and the user closes. The text and the visibility are
 * Compose state, so the owner may change them outside composition.
 */
class CommonDialogUI {
    /**
     * Shown by the middle dialog, and empty until setDialogText runs.
     */
    private val dialogText = mutableStateOf("")
    private val middleVisible = mutableStateOf(false)
    private val bottomVisible = mutableStateOf(false)

    fun setDialogText(text: String) {
        dialogText.value = text
    }

    fun updateMiddleVisible(visible: Boolean) {
        middleVisible.value = visible
    }

    fun updateBottomVisible(visible: Boolean) {
        bottomVisible.value = visible
    }

    /** The message alone; only the owner hides it, so back press and outside taps do nothing. */
    @Composable
    fun SetDialogMiddleShowView() {
        // The empty onDismiss ignores dismiss requests, so the dialog stays open until
        // updateMiddleVisible(false).
        CustomDialog(visible = middleVisible.value, onDismiss = {}) {
            // The box is a fixed 280 scaled dp wide and at least 90 high, so longer text grows it
            // downward.
            Box(
                modifier = Modifier
                    .width(ScaleUtil.dp(280))
                    .defaultMinSize(minHeight = ScaleUtil.dp(90))
                    .clip(RoundedCornerShape(ScaleUtil.dp(10)))
                    .background(colorResource(R.color.zen_191919))
                    .padding(horizontal = ScaleUtil.dp(20), vertical = ScaleUtil.dp(16)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = dialogText.value,
                    style = TextStyle(color = colorResource(R.color.zen_white), fontSize = ScaleUtil.sp(16)),
                    textAlign = TextAlign.Center
                )
            }
        }
    }

    /** [text] with cancel and confirm; either button, back or an outside tap closes it. */
    @Composable
    fun setDialogBottomShowView(text: String) {
        // Cancel and confirm both only hide the dialog. No other action runs, so the owner learns
        // of neither choice.
        CustomAlertDialog(
            visible = bottomVisible.value,
            message = text,
            onDismiss = { updateBottomVisible(false) },
            onConfirm = { updateBottomVisible(false) }
        )
    }
}
