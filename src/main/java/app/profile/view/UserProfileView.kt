/*
 * Builds the profile screen and the shared title-bar and settings-row pieces as Jetpack Compose
 * functions on a single object. showUserProfileMain reads the nickname, phone, avatar URL and
 * login state from ProfileViewModel's LiveData. It draws an avatar and name header, then two
 * rounded cards whose rows all come from showUserFunction. Every row, the avatar and the back
 * arrow report taps only by passing a route string to the view model's navigate, so these
 * functions hold no navigation logic of their own. Most sizes are multiplied by AppState.density
 * or passed through ScaleUtil.toScaleDp, and the capitalised and nullable overloads only forward
 * to the main versions.
 */
package app.profile.view

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.base.BaseViewModel
import app.util.ScaleUtil
import app.util.ValidationUtil
import app.viewmodel.ProfileViewModel
import coil.compose.AsyncImage
import com.smart.aurzen.MainApplication.AppState
import com.smart.aurzen.R

/**
 * [展示方法]
 */
object UserProfileView {

    /**
     * Lays out a back arrow, a centred title and an optional right-hand text in one row. The back
     * arrow always calls vm.navigate with "return" and never onBack; onBack runs only from the
     * right-hand text, and only when showArrow is true.
     */
    @Composable
    fun showCommonTitleView(
        titleRes: Int,
        title: String = "",
        vm: BaseViewModel,
        showArrow: Boolean= true,
        onBack: () -> Unit = {}
    ) {
        // A titleRes of 0 means no resource, so the centre text is empty instead of calling
        // stringResource with an id that has no string.
        val titleText = if (titleRes != 0) stringResource(titleRes) else ""
        // 标题栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(65.dp * AppState.density),
            verticalAlignment = Alignment.CenterVertically
        ) {
            //back
            Image(
                painter = painterResource(R.mipmap.zen_return),
                contentDescription = "return",
                modifier = Modifier
                    .size(64.dp * AppState.density)
                    .clickable{ vm.navigate("return")},
            )
            // Weight 1 gives the title all the width left after the back arrow and the right-hand
            // part, so it is centred within that leftover span, not within the whole bar.
            Text(
                text = titleText,
                color = colorResource(R.color.zen_white),
                fontSize = 18.sp * AppState.density,
                modifier = Modifier
                    .weight(1f)
                    .padding(bottom = 8.dp * AppState.density),
                textAlign = TextAlign.Center,
            )

            // 右侧可点击文本，仅在 showArrow 时响应点击
            if (title.length > 0) {
                // A box 100 wide with a 31 end inset; the text sits at its right end. Because
                // clickable comes after the padding in the chain, the 31 inset is outside the tap
                // area.
                Row(
                    modifier = Modifier
                        .width(100.dp * AppState.density)
                        .padding(end = 31.dp * AppState.density)
                        .clickable {
                            // showArrow also picks the text brush: true gives the accent colour
                            // from createGradient, false the colour passed in by
                            // getDefaultGradient, so text in the non-accent colour never responds
                            // to taps.
                            if (showArrow) onBack()
                        },
                    horizontalArrangement = Arrangement.End
                ) {
                    // 标题文本
                    Text(
                        text = title,
                        modifier = Modifier
                            .padding(bottom = 8.dp * AppState.density),
                        textAlign = TextAlign.Center,
                        style = TextStyle(
                            brush = getDefaultGradient(showArrow),
                            fontSize = 16.sp * AppState.density
                        )
                    )
                }

            } else {
                // With no right-hand text, a spacer as wide as the 64 back arrow balances the row
                // so the title is centred across the whole bar.
                Spacer(modifier = Modifier
                    .width(64.dp * AppState.density))
            }
        }

    }

    /**
     * Draws one settings row: an optional icon, a title, an optional subtitle, then either an
     * arrow or a small gap. The default height is worked out at each call from AppState.density.
     * Passing height 0.dp switches the row to content-sized mode.
     */
    @Composable
    fun showUserFunction(titleRes: Int, iconRes: Int = 0, height: Dp = 60.dp * AppState.density, showArrow: Boolean = true, subtitle: String = "", onClick: () -> Unit = {}){
        // 高度为 0 时按内容自适应高度
        val modifier = if (height == 0.dp) {
                               // Content-sized mode: the row is at least 50 scaled tall, with 4
                               // above and below, and the subtitle may wrap to any number of
                               // lines.
                               Modifier.fillMaxWidth().defaultMinSize(minHeight = ScaleUtil.toScaleDp(50))
                                                      .padding(top = ScaleUtil.toScaleDp(4), bottom = ScaleUtil.toScaleDp(4))
                                                      .clickable { onClick() }
                           } else {
                               // Fixed mode: the row is pinned to the given height, and the
                               // subtitle is capped at two lines, ending in an ellipsis.
                               Modifier.fillMaxWidth()
                                                .height(height)
                                                .defaultMinSize(minHeight = ScaleUtil.toScaleDp(50))
                                          .clickable { onClick() }
                           }

        // layout
        Row (
            modifier = modifier,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Leading inset before the icon or, when there is no icon, before the title.
            Spacer(modifier = Modifier.width(12.dp * AppState.density))
            // icon
            if (iconRes!= 0) {
                // An iconRes of 0 means no icon, and the 10 gap after it is skipped too, so the
                // title moves up to the leading inset.
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = "user_icon",
                    modifier = Modifier.size(25.dp * AppState.density),
                    contentScale = ContentScale.FillBounds
                )
                Spacer(modifier = Modifier.width(10.dp * AppState.density))
            }
            // 标题文本
            Text(
                text = stringResource(titleRes),
                color = colorResource(R.color.zen_white),
                fontSize = 16.sp * AppState.density,
                modifier = Modifier.weight(1f),
            )
            Spacer(modifier = Modifier.width(ScaleUtil.toScaleDp(10)))
            // 副标题文本
            if (subtitle.length > 0) {
                // With a subtitle, the free width is split 1:2 between title and subtitle. For
                // example, 240 of free width gives the title 80 and the subtitle 160. Without a
                // subtitle, the title takes all of it.
                Row(
                    modifier = Modifier.weight(2f),
                    horizontalArrangement = Arrangement.End
                ) {
                    Text(
                        text = subtitle,
                        color = colorResource(R.color.zen_white),
                        fontSize = 16.sp * AppState.density,
                        textAlign = TextAlign.End,
                        maxLines = if (height == 0.dp) Int.MAX_VALUE else 2 ,
                        overflow = TextOverflow.Ellipsis ,
                    )
                }
            }
            // 右箭头
            if (showArrow) {
                Spacer(modifier = Modifier.width(8.dp * AppState.density))
                Image(
                    painter = painterResource(R.drawable.right_arrow2),
                    contentDescription = "user_icon",
                    contentScale = ContentScale.FillBounds
                )
            } else {
                // Without the arrow, a 6 gap takes its place. Both paths end with the same 13
                // trailing inset below.
                Spacer(modifier = Modifier.width(6.dp * AppState.density))
            }
            Spacer(modifier = Modifier.width(13.dp * AppState.density))
        }
    }

    /**
     * Help-centre card: two rows of the default 60 scaled height plus a 1 divider, in a box fixed
     * at 122 scaled tall. At a density of 1 that is 60 + 1 + 60 = 121, so changing the row height
     * or adding a row means changing this height too.
     */
    @Composable
    fun showUserProfileFunction(vm : ProfileViewModel){
        Column(
            modifier = Modifier.fillMaxWidth()
                .height(122.dp * AppState.density)
                .background(colorResource(R.color.zen_191919), RoundedCornerShape(10.dp * AppState.density)),
            horizontalAlignment = Alignment.CenterHorizontally
        ){

            // 帮助中心
            showUserFunction(
                titleRes = R.string.zen_help_center,
                iconRes = R.mipmap.zen_help_center,
                onClick = {vm.navigate("contact_us")})

            // 分割线
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .padding(start = 26.dp * AppState.density, end = 26.dp * AppState.density)
                    .background(colorResource(R.color.zen_222222)) // 分割线颜色
            )

            // The divider above applies its padding before its background, so the grey line is
            // drawn inset 26 on each side while the Spacer itself spans the full width.
            showUserFunction(
                titleRes = R.string.zen_user_feedback,
                iconRes = R.mipmap.zen_profile_feedback,
                onClick = {vm.navigate("feedback")})

        }

    }

    /**
     * Settings card with three rows and two dividers. At a density of 1 that is 3 × 60 + 2 × 1 =
     * 182, inside the fixed 183, so the same sizing rule as the help-centre card applies.
     */
    @Composable
    fun showUserSettingFunction(vm : ProfileViewModel){
        Column(
            modifier = Modifier.fillMaxWidth()
                .height(183.dp * AppState.density)
                .background(colorResource(R.color.zen_191919), RoundedCornerShape(10.dp * AppState.density)),
            horizontalAlignment = Alignment.CenterHorizontally
        ){
            // 账号安全
            showUserFunction(
                titleRes = R.string.zen_profile_account_security,
                iconRes = R.mipmap.zen_profile_account_security,
                onClick = { vm.navigate("account_security") })

            // 分割线
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .padding(start = 26.dp * AppState.density, end = 26.dp * AppState.density)
                    .background(colorResource(R.color.zen_222222)) // 分割线颜色
            )

            showUserFunction(
                titleRes = R.string.zen_profile_language,
                iconRes = R.mipmap.zen_profile_language,
                onClick = { vm.navigate("language") })

            // 分割线
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .padding(start = 26.dp * AppState.density, end = 26.dp * AppState.density)
                    .background(colorResource(R.color.zen_222222)) // 分割线颜色
            )

            showUserFunction(
                titleRes = R.string.zen_profile_about,
                iconRes = R.mipmap.zen_profile_about,
                onClick = { vm.navigate("about") })

        }
    }

    /**
     * Composes the whole profile page from the view model's state. On the avatar, clip comes
     * before background and border, so the white fill is cut to the circle. The default avatar is
     * shown both while loading and when the load fails.
     */
    @Composable
    fun showUserProfileMain(vm : ProfileViewModel) {

        // Until each LiveData delivers a value, observeAsState supplies the initial value given
        // here, so a first frame can show empty text and the logged-out header.
        val nickname by vm.getNickname().observeAsState("")
        val phone by vm.getPhone().observeAsState("")
        val avatarUrl by vm.avatarUrl.observeAsState("")
        val loggedIn by vm.loggedIn.observeAsState(false)

        // 样式1: 用户头像昵称区域
        Column(
            modifier = Modifier.fillMaxSize()
                .background(colorResource(R.color.zen_111111))
                .padding(start = 16.dp * AppState.density, end = 16.dp * AppState.density, top = 58.dp * AppState.density),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // 头像框
            AsyncImage(
                model = avatarUrl,
                contentDescription = "user_icon",
                modifier = Modifier
                    .size(75.dp * AppState.density)
                    .clip(CircleShape)
                    .background(colorResource(R.color.zen_white))
                    .border(BorderStroke(1.dp, Color.Red), CircleShape)
                    .clickable{ vm.navigate("personal_information")},
                placeholder = painterResource(R.mipmap.zen_default_avatar),
                error = painterResource(R.mipmap.zen_default_avatar),
                contentScale = ContentScale.FillBounds
            )

            // 间距
            Spacer(modifier = Modifier.fillMaxWidth().height(5.dp))

            // Logged-out users see the login-button text in place of a nickname, drawn at 28
            // instead of 24. The phone line below is shown in both states.
            val nameDisplay = if (loggedIn){
                nickname
            }else{
                stringResource(R.string.zen_log_in_button)
            }

            // 昵称区域， 未登录会显示登录/注册信息
            Text(
                text = nameDisplay,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp * AppState.density, end = 16.dp * AppState.density),
                color = colorResource(R.color.zen_white),
                fontSize = if (loggedIn) 24f.sp * AppState.density else 28f.sp* AppState.density,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )

            // 间距
            Spacer(modifier = Modifier.fillMaxWidth().height(5.dp))

            // 电话号码
            Text(
                text = ValidationUtil.maskPhone(phone),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp),
                color = colorResource(R.color.zen_white),
                fontSize = 12.sp * AppState.density,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 2,
            )

            // 间距
            Spacer(modifier = Modifier.fillMaxWidth().height(28.dp * AppState.density))

            // 列表区域 - 功能模块
            showUserProfileFunction(vm)

            // Vertical gap between the help-centre card and the settings card.
            Spacer(modifier = Modifier.fillMaxWidth().height(9.dp * AppState.density))
            // 列表区域 - 功能模块
            showUserSettingFunction(vm)

        }
    }

    /** The title bar under the other names and parameter spellings the screens call it by. */
    @Composable
    fun ShowCommonTitleView(title: Int, vm: BaseViewModel) {
        // Forwards with the right-hand text left empty, so the bar shows a balancing spacer and
        // onBack stays a no-op.
        showCommonTitleView(titleRes = title, vm = vm)
    }

    @Composable
    fun showCommonTitleView(title: Int, profileViewModel: BaseViewModel) {
        // Same forwarding as above for callers that name the view model parameter
        // profileViewModel.
        showCommonTitleView(titleRes = title, vm = profileViewModel)
    }

    @Composable
    fun showCommonTitleView(titleRes: Int, title: String?, vm: BaseViewModel, showArrow: Boolean, onBack: (() -> Unit)?) {
        // A null title becomes "" and a null onBack a no-op. With non-null String and () -> Unit
        // arguments, Kotlin picks the more specific non-null overload, so this call goes to the
        // main version and does not call itself.
        showCommonTitleView(titleRes, title ?: "", vm, showArrow, onBack ?: {})
    }

    /** The settings row under the other names and parameter spellings the screens call it by. */
    @Composable
    fun ShowUserFunction(title: Int, height: Dp, showArrow: Boolean, action: String, onClick: () -> Unit) {
        // action becomes the subtitle, and no icon is drawn because iconRes keeps its default of
        // 0.
        showUserFunction(titleRes = title, height = height, showArrow = showArrow, subtitle = action, onClick = onClick)
    }

    @Composable
    fun showUserFunction(resourceId: Int, height: Dp, onClick: () -> Unit) {
        // Keeps the defaults of no icon, an arrow and no subtitle.
        showUserFunction(titleRes = resourceId, height = height, onClick = onClick)
    }

    @Composable
    fun showUserFunction(titleRes: Int, iconRes: Int, height: Dp, showArrow: Boolean, subtitle: String, onClick: (() -> Unit)?) {
        // Maps a null onClick to a no-op. As with the title bar, the non-null arguments resolve to
        // the main overload.
        showUserFunction(titleRes, iconRes, height, showArrow, subtitle, onClick ?: {})
    }

    /**
     * This is the colour for a disabled right-hand title: grey when accent is false, and the
     * fixed accent colour otherwise.
     */
    fun getDefaultGradient(accent: Boolean): Brush {
        // Only the non-accent colour is fixed here; the accent colour always comes from
        // createGradient.
        return getGradientWithColor(accent, 0xFF666666)
    }

    fun getGradientWithColor(accent: Boolean, color: Long): Brush {
        // Fixes the gradient's end at x = 200 for every caller of this helper.
        return createGradient(accent, color, 200f)
    }

    // 封装渐变构建逻辑
    fun createGradient(accent: Boolean, color: Long, endX: Float): Brush {
        // Both stops get the same colour, so the brush paints a solid colour and endX has no
        // visible effect. The result is still a Brush because TextStyle's brush parameter needs
        // one.
        return Brush.linearGradient(
            colors = if(accent) {
                // In accent mode the color argument is ignored.
                listOf(Color(0xFFBBA16F), Color(0xFFBBA16F)) // 第一组颜色
            } else {
                listOf(Color(color), Color(color)) // 第二组颜色（传入的动态颜色）
            },

            start = Offset(0f, 0f),
            end = Offset(endX, 0f) // 横向渐变
        )
    }

    /** [createGradient] with the end x given as a whole number of pixels. */
    fun createGradient(accent: Boolean, color: Long, endX: Int): Brush = createGradient(accent, color, endX.toFloat())

    // Composable 时才能调用颜色资源 R.color.xxx，否则会报 “只能在 Composable 中调用”的错误。
    // 封装渐变逻辑为 Composable，支持动态颜色
    @Composable
    fun getGradientWhite(): Brush {
        // Same shape as createGradient but white at both stops. It must be composable because
        // colorResource reads resources from the current composition.
        return Brush.linearGradient(
            colors = listOf(colorResource(R.color.zen_white), colorResource(R.color.zen_white)),
            start = Offset(0f, 0f),
            end = Offset(200f, 0f) // 横向渐变
        )
    }
}
