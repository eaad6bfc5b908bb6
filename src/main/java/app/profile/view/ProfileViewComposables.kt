package app.profile.view

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource

import com.smart.aurzen.R

import app.util.Dimens

// Country code prefix shown before the phone number
val contentLambda: @Composable () -> Unit = {
    Text(
        text = "+86",
        color = colorResource(R.color.zen_7a7a7a),
        fontSize = Dimens.sp(14)
    )
    Spacer(modifier = Modifier.width(Dimens.dp(32)))
}
