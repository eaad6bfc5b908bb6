/*
 * Builds a Compose help-center screen with a title bar, two contact tiles, a list of common
 * problems from ProfileViewModel, and a bottom dialog with a dial button and a cancel button.
 * SetShowView is the entry point and composes the other methods. The list is read from
 * vm.commonProblems, and a tapped row is written back to vm.selectedProblem. The instance holds
 * two pieces of shared state: visibleState decides whether the dialog is composed, and onClick
 * receives tile taps.
 */
package app.login.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.util.ScaleUtil
import app.viewmodel.ProfileViewModel
import com.smart.aurzen.MainApplication
import com.smart.aurzen.R
import com.smart.aurzen.profile.bean.CommonProblemBean

/**
 * Keeps dialog visibility and the tile listener as instance fields, so both last as long as this
 * object rather than one composition; show() and setOnClickListener are plain functions, not
 * composables.
 */
class HelpCenterView {

    /**
     * Compose snapshot state, so a composition that reads isVisible is recomposed when it changes.
     * It starts false, which keeps the dialog hidden until show() runs.
     */
    private val visibleState = mutableStateOf(false)
    var isVisible: Boolean
        get() = visibleState.value
        set(value) {
            visibleState.value = value
        }

    fun show() {
        isVisible = true
    }

    /**
     * Receives the label text of the tapped contact tile. It defaults to a no-op, so taps before a
     * listener is set do nothing.
     */
    private var onClick: (String) -> Unit = {}

    /**
     * Replaces any earlier listener. The tiles' click lambdas read onClick at tap time, so a
     * listener set after the screen is composed still takes effect.
     */
    fun setOnClickListener(click: (String) -> Unit) {
        onClick = click
    }

    /**
     * The caller's back callback gets false from the title bar's action and true from the dialog's
     * dial button, which lets it tell the two apart.
     */
    @Composable
    fun SetShowView(vm: ProfileViewModel, back: (Boolean) -> Unit) {
        val density = MainApplication.AppState.density
        // Until the LiveData holds a value, the empty initial list is used, which hides the
        // LazyColumn below.
        val problems by vm.commonProblems.observeAsState(initial = arrayListOf())


        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    color = colorResource(id = R.color.zen_111111)
                )
                .padding(
                    top = density.dp * 3
                )
        ) {
            setTitleView(stringResource(id = R.string.zen_help_center)) {
                back(false)
            }

            // weight(1f) makes this panel fill the height left under the title; only its top
            // corners are rounded.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(
                        color = colorResource(id = R.color.zen_191919),
                        shape = RoundedCornerShape(topStart = density.dp * 20, topEnd = density.dp * 20)
                    ),
            ) {

                Spacer(modifier = Modifier.height(density.dp * 10))

                SetFeedAndTelRowView()

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = ScaleUtil.scaleToFloat(36))
                ) {
                    showNoPaddingText(
                        content = stringResource(id = R.string.zen_frequently_asked_questions),
                        color = Color.White,
                        fontSize = ScaleUtil.scaleToSp(16),
                        maxLine = 2
                    )
                }

                Spacer(modifier = Modifier.height(density.dp * 5))
                // With no problems the list is skipped entirely, so the dialog host Box follows
                // the heading directly.
                if (problems.isNotEmpty()) {
                    // weight(1f) gives the list whatever height remains after the tiles and
                    // heading, and it scrolls inside that space.
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth()
                            .weight(1f)
                            .padding(horizontal = ScaleUtil.scaleToFloat(36))
                    ) {
                        itemsIndexed(problems) { index, bean ->
                            ShowProblemItem(index = index, bean = bean, vm = vm)
                            // A divider goes under every row but the last. With three problems,
                            // size - 1 is 2, so indices 0 and 1 get one and index 2 does not.
                            if (index < problems.size - 1) {
                                Spacer(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(end = ScaleUtil.scaleToFloat(7))
                                        .height(density.dp * 1)
                                        .background(
                                            color = colorResource(id = R.color.zen_ff2c2c2c)
                                        )
                                )
                            }
                        }
                    }
                }

                // Dialog opens its own window, so this Box only keeps the dialog in composition;
                // its alignment does not place the dialog.
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    // Reading isVisible here subscribes this composition to visibleState, so
                    // show() makes the dialog appear and a false value removes it.
                    if (isVisible)
                        PopUpView {
                            back(true)
                        }
                }
            }
        }


    }

    /**
     * Draws one row with a numbered label, the bean's title and subtitle, and an arrow; a tap
     * anywhere on the 76-unit-high row stores the bean in vm.selectedProblem.
     */
    @Composable
    fun ShowProblemItem(index: Int, bean: CommonProblemBean, vm: ProfileViewModel) {
        val density = MainApplication.AppState.density
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(ScaleUtil.scaleToFloat(76))
                .clickable {
                    vm.selectedProblem.value = bean
                },
            verticalAlignment = Alignment.CenterVertically,
        ) {

            Column {

                // Numbering is one-based from the list position: index 0 shows Q1 and index 4
                // shows Q5.
                showNoPaddingText(
                    content = "Q${index + 1}",
                    color = colorResource(
                        id = R.color.zen_theme
                    ),
                    fontSize = ScaleUtil.scaleToSp(14),
                    maxLine = 1,
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.height(ScaleUtil.scaleToFloat(3)))

                showNoPaddingText(
                    content = "",
                    color = colorResource(
                        id = R.color.zen_theme
                    ),
                    fontSize = ScaleUtil.scaleToSp(12),
                    maxLine = 1
                )
            }

            Spacer(modifier = Modifier.width(ScaleUtil.scaleToFloat(8)))

            // weight(1f) gives the text column all the width between the label and the arrow; the
            // title and subtitle are each cut to one line.
            Column(
                modifier = Modifier
                    .weight(1f)
            ) {

                showNoPaddingText(
                    content = bean.title,
                    color = colorResource(
                        id = R.color.zen_white
                    ),
                    fontSize = ScaleUtil.scaleToSp(14),
                    maxLine = 1,
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.height(ScaleUtil.scaleToFloat(3)))

                showNoPaddingText(
                    content = bean.subtitle,
                    color = colorResource(
                        id = R.color.zen_757575
                    ),
                    fontSize = ScaleUtil.scaleToSp(12),
                    maxLine = 1
                )

            }
            Spacer(modifier = Modifier.width(density.dp * 8))
            Image(
                painter = painterResource(R.drawable.right_arrow2),
                contentDescription = "user_icon",
                contentScale = ContentScale.FillBounds
            )
        }
    }

    /**
     * Places the two contact tiles side by side, each 96 units high, with the phone-hours note
     * beneath and fixed gaps of 24 above and 25 below.
     */
    @Composable
    fun SetFeedAndTelRowView() {
        val density = MainApplication.AppState.density
        Column(
            modifier = Modifier.fillMaxWidth()
                .padding(horizontal = ScaleUtil.scaleToFloat(32))
        ) {
            Spacer(modifier = Modifier.height(density.dp * 24))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(density.dp * 96),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {

                // Both boxes have weight 1f, so the width left after the 13-unit spacer is split
                // evenly between the email tile and the phone tile.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f)
                ) {
                    SetFeedAndTelRowItemView(
                        showText = stringResource(id = R.string.zen_email_message),
                        icon = R.mipmap.zen_community_feedback,
                        color1 = colorResource(id = R.color.zen_458FE1),
                        color2 = colorResource(id = R.color.zen_61AEF1)
                    )
                }

                Spacer(
                    modifier = Modifier
                        .height(density.dp * 50)
                        .width(density.dp * 13)
                )

                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f)
                ) {
                    SetFeedAndTelRowItemView(
                        showText = stringResource(id = R.string.zen_contact_telephone_call),
                        icon = R.mipmap.zen_phone_call,
                        color1 = colorResource(id = R.color.zen_70767F),
                        color2 = colorResource(id = R.color.zen_8E9DAF)
                    )
                }
            }

            Spacer(modifier = Modifier.height(density.dp * 5))
            Box(
                modifier = Modifier.fillMaxWidth()
                    .padding(start = density.dp * 16, end = density.dp * 16),
                contentAlignment = Alignment.BottomCenter
            ) {
                // Uses a fixed 10.sp size instead of ScaleUtil scaling and may wrap to two lines.
                showNoPaddingText(
                    content = stringResource(id = R.string.zen_contact_telephone_time),
                    color = colorResource(id = R.color.zen_757575),
                    fontSize = 10.sp,
                    maxLine = 2
                )
            }

            Spacer(modifier = Modifier.height(density.dp * 25))
        }
    }

    /**
     * Draws one tappable tile with a left-to-right gradient from color1 to color2 and an icon
     * above the label. A tap passes showText, the localized label, to onClick, so a listener that
     * tells the tiles apart receives whatever string resource the tile displays.
     */
    @Composable
    fun SetFeedAndTelRowItemView(showText: String, icon: Int, color1: Color, color2: Color) {
        val density = MainApplication.AppState.density
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(density.dp * 96)
                .background(
                    Brush.horizontalGradient(colors = listOf(color1, color2)),
                    shape = RoundedCornerShape(density.dp * 15)
                )
                // Click without a ripple indication
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    onClick(showText)
                },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            showLocalImage(
                resId = icon,
                width = density.dp * 21, height = density.dp * 21,
                corners = 0.dp
            )

            Spacer(modifier = Modifier.height(density.dp * 5))

            showNoPaddingText(
                content = showText,
                color = Color.White,
                fontSize = 14.sp,
                maxLine = 2
            )
        }
    }

    /**
     * Shows the action sheet in a Dialog. A back press or an outside tap triggers
     * onDismissRequest, which clears isVisible, so the check in SetShowView drops the dialog on
     * the next recomposition.
     */
    @Composable
    fun PopUpView(onDial: () -> Unit) {
        val density = MainApplication.AppState.density

        // usePlatformDefaultWidth = false lets the content span the full screen width instead of
        // the platform's narrower dialog width.
        Dialog(onDismissRequest = { isVisible = false }, properties = DialogProperties(
            dismissOnBackPress = true,
            usePlatformDefaultWidth = false
        )
        ) {
            // Fills the dialog window and pins the sheet to the bottom, 20 units above the edge.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = density.dp * 20),
                contentAlignment = Alignment.BottomCenter
            ) {

                // The fixed 120-unit height holds the two 55-unit buttons plus the 8-unit gap, 118
                // in all.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(density.dp * 120)
                        .padding(start = density.dp * 16, end = density.dp * 16),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Labelled with the phone number string. A tap calls onDial, which SetShowView
                    // maps to back(true); this button itself leaves isVisible unchanged.
                    SetPopButtonView(
                        title = stringResource(R.string.zen_contact_telephone_number),
                        onDismiss = {
                            onDial()
                        }
                    )

                    Spacer(
                        modifier = Modifier
                            .height(
                                density.dp * 8
                            )
                            .background(
                                color = colorResource(id = R.color.zen_111111)
                            )
                    )

                    // Cancel only clears isVisible, which closes the dialog without calling back.
                    SetPopButtonView(
                        title = stringResource(R.string.zen_cancel),
                        onDismiss = {
                            isVisible = false
                        }
                    )
                }


            }
        }
    }

    /**
     * Draws one 55-unit-high rounded sheet button with its single-line title centred. Like the
     * tiles it shows no ripple, and a tap runs onDismiss.
     */
    @Composable
    fun SetPopButtonView(title: String, onDismiss: () -> Unit) {
        val density = MainApplication.AppState.density
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(density.dp * 55)
                .background(
                    colorResource(id = R.color.zen_191919),
                    shape = RoundedCornerShape(density.dp * 10)
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    onDismiss()
                },
            contentAlignment = Alignment.Center
        ) {
            showNoPaddingText(
                content = title,
                color = colorResource(id = R.color.zen_theme),
                fontSize = 16.sp,
                maxLine = 1
            )
        }
    }

}
