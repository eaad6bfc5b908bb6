/*
 * Shows a screen for editing a nickname, driven by a MutableLiveData that the text field both
 * reads and writes. Each edit is cut to 18 characters and stored back into that LiveData. The
 * observed value decides whether the header's save action is enabled. The field's focus state and
 * the row's measured height feed the border brush, so the border redraws when either changes. A
 * second overload takes a LiveData of nullable strings and forwards to the first by casting it.
 */
package app.profile.view

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.MutableLiveData

import com.smart.aurzen.MainApplication
import com.smart.aurzen.R

import app.viewmodel.ProfileViewModel

object ChangeInformationView {

    @Composable
    fun ChangeNickNameMain(vm: ProfileViewModel, nickName: MutableLiveData<String>) {
        // Until the LiveData delivers a value, the text field shows "" and the save action stays
        // disabled.
        val nickNameValue by nickName.observeAsState("")
        var isFocused by remember { mutableStateOf(false) }

        // Only an empty string disables saving, so a nickname of just spaces still enables the
        // save action.
        val buttonEnabled =
            nickNameValue.isNotEmpty()
        val focusManager = LocalFocusManager.current
        // Holds 200 pixels until the first onSizeChanged reports the row's real height. It is
        // passed as the last argument of borderBrush, so the first frame may draw the border from
        // that starting value.
        var rowHeight by remember { mutableStateOf(200) }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(color = colorResource(R.color.zen_111111))
                .padding(top = (4 * MainApplication.Screen.scale).dp)
                .pointerInput(Unit) {
                    // Tapping outside the text field clears its focus
                    detectTapGestures(onTap = { focusManager.clearFocus() })
                },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The save action sends only a command string to the view model; this call hands it no
            // nickname value.
            ProfileViewComposables.HeaderView(
                R.string.zen_profile_change_nickname,
                stringResource(R.string.zen_save),
                vm,
                buttonEnabled,
                {
                    vm.onAction("change_nick_name")
                }
            )
            Spacer(modifier = Modifier
                .fillMaxWidth()
                .height((3 * MainApplication.Screen.scale).dp))
            // Padding comes before border and onSizeChanged, so the border and the reported size
            // cover the padded area inside the 16-unit side insets. The reported height is the
            // 52-unit scaled height in pixels.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height((52 * MainApplication.Screen.scale).dp)
                    .padding(
                        start = (MainApplication.Screen.scale * 16).dp,
                        end = (16 * MainApplication.Screen.scale).dp
                    )
                    .border(
                        BorderStroke(
                            1.dp,
                            ProfileViewComposables.borderBrush(isFocused, 0xFF666666, rowHeight)
                        ),
                        RoundedCornerShape((MainApplication.Screen.scale * 10).dp)
                    )
                    .onSizeChanged { size ->
                        rowHeight = size.height
                    }
                    .background(
                        color = colorResource(R.color.zen_191919),
                        shape = RoundedCornerShape((10 * MainApplication.Screen.scale).dp)
                    )
            ) {
                TextField(
                    value = nickNameValue,
                    onValueChange = { newText ->
                        nickName.value = if (newText.length <= 18) {
                            newText
                        } else {
                            newText.take(18)
                        }
                    },
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Transparent)
                        .onFocusChanged { focusState ->
                            isFocused = focusState.isFocused
                        },
                    textStyle = TextStyle(
                        color = colorResource(R.color.zen_white),
                        fontSize = 16.sp
                    ),
                    label = null,
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        cursorColor = colorResource(R.color.zen_theme),
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                    ),
                )
            }
        }
    }

    /**
     * Both overloads take a MutableLiveData and so have the same JVM signature after type erasure.
     * The distinct JVM name lets them coexist.
     */
    @Composable
    @JvmName("ChangeNickNameMainNullable")
    fun ChangeNickNameMain(viewModel: ProfileViewModel, nickNameLiveData: MutableLiveData<String?>) {
        // The unchecked cast does no runtime check. The same LiveData object is passed through, so
        // a null it holds reaches the non-null overload unchanged.
        @Suppress("UNCHECKED_CAST")
        ChangeNickNameMain(vm = viewModel, nickName = nickNameLiveData as MutableLiveData<String>)
    }
}
