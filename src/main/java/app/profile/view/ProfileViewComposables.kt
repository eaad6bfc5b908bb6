package app.profile.view

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource

import com.smart.aurzen.R

import app.util.ScaleUtil
import androidx.compose.ui.graphics.Brush
import app.base.BaseViewModel

// Country code prefix shown before the phone number
val contentLambda: @Composable () -> Unit = {
    Text(
        text = "+86",
        color = colorResource(R.color.zen_7a7a7a),
        fontSize = ScaleUtil.sp(14)
    )
    Spacer(modifier = Modifier.width(ScaleUtil.dp(32)))
}

/** Shared pieces of the profile screens. */
object ProfileViewComposables {

    /** Title bar with back arrow, title and a right-hand action text, enabled or greyed out. */
    @Composable
    fun HeaderView(titleRes: Int, actionText: String, vm: BaseViewModel, actionEnabled: Boolean, onAction: () -> Unit) {
        UserProfileView.showCommonTitleView(titleRes, actionText, vm, actionEnabled, onAction)
    }

    /** Border of an input box: the accent colour while focused, else [color]; [width] in pixels. */
    fun borderBrush(focused: Boolean, color: Long, width: Int): Brush =
        UserProfileView.createGradient(focused, color, width.toFloat())
}
