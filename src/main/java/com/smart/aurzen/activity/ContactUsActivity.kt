/*
 * Shows a Compose contact screen with a list of sales and consultation mail rows and a bottom card
 * for feedback and phone support, and turns taps into mail, dialer or feedback-screen intents.
 * onCreate sets SetShowView as content. SetShowView draws the eight list slots through
 * SetColumnItemView and, below them, either the feedback/phone card or the phone popup. The only
 * shared UI state is popupVisible: the phone entry sets it through dispatchItemClick, and the
 * popup's cancel button and dismiss request clear it, so each change recomposes SetShowView. All
 * sizes are base values multiplied by the density held in scale.
 */
package com.smart.aurzen.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.smart.aurzen.MainApplication
import com.smart.aurzen.R
import app.util.ValidationUtil
import app.login.ui.BaseText
import app.login.ui.ImageIcon
import app.login.ui.TopBar

/**
 * 联系方式
 */
class ContactUsActivity : BaseActivity() {

    // 手机屏幕密度,屏幕适配用
    private var scale = MainApplication.AppState.density

    /**
     * Compose state behind the phone popup; because it is mutableStateOf, any composable that
     * reads it during composition recomposes when it changes. The JvmName on the setter gives the
     * generated setter a JVM name different from the setPopupVisible method below, which would
     * otherwise have the same signature.
     */
    @set:JvmName("popupVisibleState") private var popupVisible by mutableStateOf(false)

    /**
     * Click handler for the feedback and phone entries of the bottom card. It receives the visible
     * label text, and dispatchItemClick picks the action by comparing that text with string
     * resources, so labels and dispatch must come from the same resources.
     */
    private val onItemClick: (String) -> Unit = { title -> dispatchItemClick(title) }
    /**
     * Used by the popup's number button; it opens the dialer but leaves popupVisible unchanged, so
     * the popup stays up until it is cancelled or dismissed.
     */
    private val onCallPhone: () -> Unit = { dialPhone() }

    /**
     * SetShowView calls this during composition, which ties the swap of the bottom area to
     * popupVisible.
     */
    private fun isPopupVisible(): Boolean {
        return popupVisible
    }

    /**
     * Routes a label to its action by text, testing branches in order and stopping at the first
     * match. A label containing the formatted sales text goes to sendMail before any equality test
     * runs. The feedback entry opens FeedBackActivity only when ValidationUtil.requireLogin
     * returns true, and the phone entry only shows the popup rather than dialing. A label matching
     * no branch does nothing.
     */
    private fun dispatchItemClick(title: String) {
        // 是否是给销售发邮件
        val salesTitle: String = getString(R.string.zen_contact_sales, "")
        if (title.contains(salesTitle)) {
            sendMail(title)
        } else if (title == getString(R.string.zen_user_feedback)) {
            if (ValidationUtil.requireLogin(this)) {
                startActivityAnimated(this, FeedBackActivity::class.java)
            }
        } else if (title == getString(R.string.zen_contact_telephone_call)) {
            setPopupVisible(true)
        } else if (title == getString(R.string.zen_contact_sales)) {
            sendMail(title)
        } else if (title == getString(R.string.zen_contact_consult)) {
            sendMail(title)
        }
    }

    /**
     * The mailto URI is built from the address passed in.
     */
    private fun sendMail(address: String) {
        // 邮件发送
        try {
            // ACTION_SENDTO with a mailto: URI limits the handlers to mail apps; any exception,
            // such as no mail app being installed, is swallowed below, so the tap then has no
            // visible effect.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.setData(Uri.parse("mailto:$address"))
            startActivity(intent)
        } catch (e: Exception) {
        }
    }

    /**
     * Opens the dialer prefilled with the support number from resources; ACTION_DIAL only fills in
     * the number and the user still presses call, so no call permission is needed.
     */
    private fun dialPhone() {
        val phoneTitle: String = getString(R.string.zen_contact_telephone_number)
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneTitle")
        intent.setData(data)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No dialer on this device (a tablet): the tap does nothing.
        }
    }

    /**
     * Single writer of popupVisible for all handlers; assigning the state triggers recomposition
     * of SetShowView.
     */
    private fun setPopupVisible(visible: Boolean) {
        this.popupVisible = visible
    }

    @Composable
    fun PopUpView() {
        // usePlatformDefaultWidth = false lets the dialog content fill the screen, so the Box
        // below can pin the buttons to the bottom; back presses and outside taps go to
        // onDismissRequest, which hides the popup.
        Dialog(
            onDismissRequest = { setPopupVisible(false) },
            properties = DialogProperties(dismissOnBackPress = true, usePlatformDefaultWidth = false)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = (20 * scale).dp),
                contentAlignment = Alignment.BottomCenter,
            ) {
                // The 120-unit height holds two 55-unit buttons and the 8-unit gap: 55 + 8 + 55 =
                // 118, so with scale 2.0 the content takes 236 dp inside 240 dp.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height((120 * scale).dp)
                        .padding(start = (16 * scale).dp, end = (16 * scale).dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // 拨打电话
                    SetPopButtonView(
                        stringResource(R.string.zen_contact_telephone_number),
                        { onCallPhone() })

                    // No width is set, so the background colour covers zero width and this spacer
                    // acts only as a vertical gap.
                    Spacer(
                        modifier = Modifier
                            .height((8 * scale).dp)
                            .background(colorResource(R.color.zen_111111))
                    )

                    // 取消
                    SetPopButtonView(stringResource(R.string.zen_cancel), { setPopupVisible(false) })
                }
            }
        }
    }

    @Composable
    fun SetColumnItemView(rowIndex: Int) {
        // Indexes 0, 2, 4 and 6 draw the sales, Europe sales, Japan sales and consultation rows;
        // odd indexes 1, 3, 5 and 7 draw thin dividers, so a divider also follows the last row.
        // Any other index draws nothing, which is why SetShowView repeats exactly 8 times.
        when (rowIndex) {
            // Same empty-argument formatting of the sales text as in dispatchItemClick.
            0 -> SetServiceItemView(
                title = stringResource(R.string.zen_contact_sales, ""),
                mail = stringResource(R.string.zen_contact_sales_mail)
            )

            1 -> {
                // Padding comes before background, so the 1-unit line is drawn inset 27 units from
                // each edge while the spacer itself spans the full width.
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height((1 * scale).dp)
                        .padding(start = (27 * scale).dp, end = (27 * scale).dp)
                        .background(colorResource(R.color.zen_222222))
                )
            }

            2 -> SetServiceItemView(
                title = stringResource(R.string.zen_contact_sales_europe),
                mail = stringResource(R.string.zen_contact_sales_europe_mail)
            )

            3 -> {
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height((1 * scale).dp)
                        .padding(start = (27 * scale).dp, end = (27 * scale).dp)
                        .background(colorResource(R.color.zen_222222))
                )
            }

            4 -> SetServiceItemView(
                title = stringResource(R.string.zen_contact_sales_japan),
                mail = stringResource(R.string.zen_contact_sales_japan_mail)
            )

            5 -> {
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height((1 * scale).dp)
                        .padding(start = (27 * scale).dp, end = (27 * scale).dp)
                        .background(colorResource(R.color.zen_222222))
                )
            }

            6 -> SetServiceItemView(
                title = stringResource(R.string.zen_contact_consult),
                mail = stringResource(R.string.zen_contact_consult_mail)
            )

            7 -> {
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height((1 * scale).dp)
                        .padding(start = (27 * scale).dp, end = (27 * scale).dp)
                        .background(colorResource(R.color.zen_222222))
                )
            }
        }
    }

    @Composable
    fun SetServiceItemView(title: String, mail: String) {
        // The whole 70-unit row is the tap target and sends mail to the row's address; indication
        // = null means taps show no ripple. The two weight(1f) boxes split the width in half, with
        // the title on the left and the address on the right.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height((70 * scale).dp)
                .padding(start = (27 * scale).dp, end = (25 * scale).dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    // 销售服务事件
                    sendMail(mail)
                },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // 销售服务标题
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1.0f),
                contentAlignment = Alignment.CenterStart
            ) {
                // The title wraps to two lines before ellipsizing, while the address below gets
                // only one line.
                Text(
                    text = title,
                    modifier = Modifier.padding(start = 0.dp, end = 0.dp),
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = TextStyle(color = Color.White, fontSize = 14.sp)
                )
            }

            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1.0f),
                contentAlignment = Alignment.CenterEnd
            ) {
                Text(
                    text = mail,
                    modifier = Modifier.padding(start = 0.dp, end = 0.dp),
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = TextStyle(color = colorResource(R.color.zen_theme), fontSize = 14.sp)
                )
            }
        }
    }

    /**
     * 弹窗按钮
     */
    @Composable
    fun SetPopButtonView(title: String, onDismiss: () -> Unit) {
        // onDismiss is only the tap action: the number button passes a dial call, and only the
        // cancel button actually hides the popup.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height((55 * scale).dp)
                .background(
                    colorResource(R.color.zen_191919),
                    RoundedCornerShape((10 * scale).dp)
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onDismiss() }),
            contentAlignment = Alignment.Center,
        ) {
            BaseText(title, colorResource(R.color.zen_theme), 16.sp, 1)
        }

    }

    @Composable
    fun SetFeedAndTelRowView() {
        // The fixed 150-unit height holds the hours text, a 15-unit gap, the 85-unit button row
        // and a 20-unit bottom gap: 15 + 85 + 20 = 120, leaving 30 units for the hours text.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height((150 * scale).dp)
                .background(colorResource(R.color.zen_191919)),
        ) {
            // 电话服务时间
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = (16 * scale).dp, end = (16 * scale).dp),
                contentAlignment = Alignment.BottomCenter,
            ) {
                BaseText(stringResource(R.string.zen_contact_telephone_time), Color.White, 10.sp, 2)
            }

            Spacer(modifier = Modifier
                .height((15 * scale).dp))

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = (16 * scale).dp, end = (16 * scale).dp),
                contentAlignment = Alignment.BottomCenter,
            ) {
                // A fixed 311-unit width rather than fillMaxWidth; SpaceEvenly places the feedback
                // item, the divider and the phone item with equal gaps.
                Row(
                    modifier = Modifier
                        .width((311 * scale).dp)
                        .height((85 * scale).dp)
                        .background(
                            colorResource(R.color.zen_111111),
                            RoundedCornerShape((20 * scale).dp)
                        )
                        .border(
                            (1 * scale).dp,
                            colorResource(R.color.zen_ff232323),
                            RoundedCornerShape((20 * scale).dp)
                        ),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // This label is both shown and passed to onItemClick, so it must stay equal to
                    // the resource that dispatchItemClick compares against.
                    SetFeedAndTelRowItemView(
                        stringResource(R.string.zen_user_feedback),
                        R.mipmap.zen_community_feedback
                    )

                    // 分割线
                    Spacer(
                        modifier = Modifier
                            .height((50 * scale).dp)
                            .width((1 * scale).dp)
                            .background(colorResource(R.color.zen_ff373737))
                    )

                    SetFeedAndTelRowItemView(
                        stringResource(R.string.zen_contact_telephone_call),
                        R.mipmap.zen_phone_call
                    )
                }
            }

            Spacer(modifier = Modifier
                .height((20 * scale).dp))
        }
    }

    @Composable
    fun SetFeedAndTelRowItemView(showText: String, icon: Int) {
        // wrapContentWidth limits the tap area to the width of the icon and label, with a height
        // of 56 units.
        Column(
            modifier = Modifier
                .height((56 * scale).dp)
                .wrapContentWidth()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    // Passes the shown label rather than an id, so dispatch depends on the text.
                    onItemClick(showText)
                },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ImageIcon(icon, (21 * scale).dp, (21 * scale).dp, 0.dp)

            Spacer(modifier = Modifier
                .height((5 * scale).dp))

            BaseText(showText, Color.White, 14.sp, 2)
        }
    }

    @Composable
    fun SetShowView() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(R.color.zen_111111))
                .padding(top = (3 * scale).dp),
        ) {
            // Back in the top bar closes the activity through finishWithTransition.
            TopBar(stringResource(R.string.zen_contact_us), onBack = { finishWithTransition() })
            Spacer(
                modifier = Modifier
                    .height((10 * scale).dp)
            )
            // 销售服务品师项目列表
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1.0f)
                    .background(
                        colorResource(R.color.zen_191919),
                        RoundedCornerShape(topStart = (20 * scale).dp, topEnd = (20 * scale).dp)
                    ),
            ) {
                // The count of 8 must match the indexes handled in SetColumnItemView: a larger
                // count adds nothing and a smaller one drops rows. The weight(1f) list column
                // takes the remaining height, which pushes the bottom Box to the screen bottom.
                repeat(8) { rowIndex ->
                    SetColumnItemView(rowIndex)
                }
            }

            // 电话和反馈的布局,动态显示和隐藏
            Box(
                modifier = Modifier
                    .fillMaxWidth(),
                contentAlignment = Alignment.BottomCenter,
            ) {
                // While the popup is shown the card is removed; the Dialog draws in its own
                // window, so this Box then has no content of its own.
                if (isPopupVisible()) {
                    PopUpView()
                } else {
                    SetFeedAndTelRowView()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Installs SetShowView as the root; from then on the screen changes only through
        // recomposition when popupVisible changes.
        setContent {
            SetShowView()
        }
    }
}
