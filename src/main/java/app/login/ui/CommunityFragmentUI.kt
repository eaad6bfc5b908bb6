/*
 * Builds the Compose screen for the community tab from a CommunityViewModel's LiveData: an
 * auto-advancing banner pager, a bar of three shortcut cells, two horizontal image strips and an
 * optional forum card, with a progress dialog while loading. showCommunityView is the entry point;
 * it observes the view model and composes the other functions top to bottom inside one vertical
 * scroll. Taps on banners, strip cards and the forum card go through one shared clickCallback as a
 * StringPair of link and title, which setCallback must install before those taps do anything. The
 * shortcut bar reports a plain index through its own lambda instead. Every size is a dp value
 * multiplied by the screen scale read once at construction.
 */
package app.login.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.smart.aurzen.MainApplication
import com.smart.aurzen.R
import com.smart.aurzen.modeldata.CommunityBannerItem
import com.smart.aurzen.modeldata.CommunityFollowAndTutorialItem
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.control.CommunityViewModel

/**
 * Holds only the scale and the click handler, which every composable below reads, so one instance
 * serves the whole screen.
 */
class CommunityFragmentUI {

    /**
     * Read once when the instance is created; every padding, size and spacer below is multiplied
     * by it, so a later change of the screen value is not picked up.
     */
    private val scale: Float = MainApplication.Screen.getScale()

    /**
     * Starts as a no-op, so taps before setCallback are dropped; setCallback replaces it, keeping
     * only the latest handler.
     */
    private var clickCallback: (StringPair) -> Unit = {}

    /**
     * Draws a section heading above one tappable network image; a tap forwards linkUrl and title
     * together, and linkUrl may be null.
     */
    @Composable
    fun showCommunityContent(
        imageRes: Int,
        showText: String,
        imageUrl: String?,
        linkUrl: String?,
        title: String
    ) {
        showPaddingText(
            showText,
            Color.White,
            13.sp,
            1,
            15.dp * scale,
            15.dp * scale,
            0.dp,
            0.dp
        )

        Spacer(modifier = Modifier.height(12.dp * scale))

        Box(modifier = Modifier
            .padding(start = 15.dp * scale, end = 15.dp * scale)
            .clickable {
                // clickCallback is read when the tap happens, not when this is composed, so a
                // handler set after composition still receives it.
                clickCallback(StringPair(linkUrl, title))
            }
        ) {
            CustomNetImageView(
                imageUrl,
                626,
                452,
                imageRes,
                226.dp * scale,
                0.dp,
                10.dp * scale
            )
        }
    }

    /**
     * Stacks an icon over a label for one shortcut cell; centering and click handling come from
     * the caller's Column.
     */
    @Composable
    fun showItemColumn(
        showText: String,
        imageRes: Int,
    ) {
        showLocalImage(imageRes, 21.dp * scale, 21.dp * scale, 0.dp)
        Spacer(modifier = Modifier.height(8.dp * scale))
        showNoPaddingText(showText, Color.White, 14.sp, 2)
    }

    /**
     * Shows the banners in a pager whose page count is twenty times the list size, so swiping goes
     * on well past the last banner while page % size maps back to a real one; for 3 banners there
     * are 60 pages and page 47 shows banner 2. A dot row at the bottom marks the current banner.
     */
    @Composable
    fun showBigImageBanner(
        imageList: List<CommunityBannerItem>
    ) {
        // With no banners nothing is drawn, which also keeps the page % size below from dividing
        // by zero.
        if (imageList.isEmpty()) {
            return
        }
        // pageIndex serves only as the restart key for the slide timer: each increment relaunches
        // the LaunchedEffect below.
        var pageIndex by rememberSaveable { mutableIntStateOf(0) }
        // Slide jobs are launched in this composition scope rather than the effect's own, which is
        // what lets the press handler below cancel them with cancelChildren.
        val scope = rememberCoroutineScope()
        val pagerState = rememberPagerState(0, 0f) { imageList.size * 20 }
        // At most nine dots are drawn; with 12 banners there are 9, with 4 banners there are 4.
        val indicatorCount = if (imageList.size > 9) 9 else imageList.size

        // Auto-slide to the next page 15 seconds after the last page change
        LaunchedEffect(pageIndex) {
            scope.launch {
                delay(15000L)
                // After the last page the slide goes back to the first.
                pagerState.animateScrollToPage((pagerState.currentPage + 1) % pagerState.pageCount)
                // For 60 pages at page 59 the target is (59 + 1) % 60 = 0; bumping the key after
                // the scroll schedules the next slide another 15 seconds later, so the banner
                // keeps cycling.
                pageIndex++
            }
        }

        Box(modifier = Modifier.fillMaxSize()) {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize()
            ) { page ->
                val itemData = imageList[page % imageList.size]
                Box(modifier = Modifier
                    .padding(start = 15.dp * scale, end = 15.dp * scale)
                    .clickable {
                        // Banner taps send an empty title, unlike strip and forum taps, which send
                        // the item title.
                        clickCallback(StringPair(itemData.linkUrl, ""))
                    }
                    .pointerInput(Unit) {
                        // Touching the banner stops the pending slide, releasing it restarts the timer
                        awaitPointerEventScope {
                            while (true) {
                                val event = awaitPointerEvent()
                                if (event.type == PointerEventType.Press) {
                                    // Cancels every job launched from scope, including a slide
                                    // still waiting in delay; the scope itself stays active, so
                                    // the launch triggered by the next Release still runs.
                                    scope.coroutineContext.cancelChildren()
                                } else if (event.type == PointerEventType.Release) {
                                    pageIndex++
                                }
                            }
                        }
                    }
                ) {
                    CustomNetImageView(
                        itemData.imgUrl,
                        1252,
                        904,
                        R.mipmap.zen_big_back_item,
                        226.dp * scale,
                        0.dp,
                        10.dp * scale
                    )
                }
                if (page == Int.MAX_VALUE - 1) {
                    pageIndex = 0
                }
            }

            Row(
                modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .align(Alignment.BottomStart)
                    .padding(start = 50.dp * scale, bottom = 10.dp * scale),
                horizontalArrangement = Arrangement.Start
            ) {
                // Example: with 12 banners on page 10, 10 % 12 = 10 and 10 % 9 = 1, so dot 1 is
                // lit; with 3 banners on page 4, 4 % 3 = 1 lights dot 1.
                for (i in 0 until indicatorCount) {
                    // Exactly one dot is highlighted, chosen by the banner shown modulo the dot
                    // count.
                    if (pagerState.currentPage % imageList.size % indicatorCount == i) {
                        // The current dot is wider (22 against 7) and white; the rest are grey.
                        Box(
                            modifier = Modifier
                                .padding(5.dp * scale)
                                .clip(CircleShape)
                                .background(Color.White)
                                .width(22.dp * scale)
                                .height(4.dp * scale)
                        )
                    } else {
                        Box(
                            modifier = Modifier
                                .padding(5.dp * scale)
                                .clip(CircleShape)
                                .background(Color.Gray)
                                .width(7.dp * scale)
                                .height(4.dp * scale)
                        )
                    }
                }
            }
        }
    }

    /**
     * Draws one rounded bar of three equal-width cells and passes the tapped cell's index to
     * onItemClick: 0 is user feedback, 1 contact us, 2 warranty.
     */
    @Composable
    fun showFourIconRow(
        onItemClick: (Int) -> Unit
    ) {
        Box(modifier = Modifier
            .fillMaxWidth()
            .padding(start = 15.dp * scale, end = 15.dp * scale)
        ) {
            Row(modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp * scale))
                .height(77.dp * scale)
                .background(colorResource(R.color.zen_191919))
                .padding(top = 15.dp * scale)
            ) {
                // The loop index is both the value sent on tap and the when selector, so the index
                // a cell reports follows its position in this loop.
                for (i in 0 until 3) {
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clickable {
                                onItemClick(i)
                            },
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        when (i) {
                            0 -> showItemColumn(
                                stringResource(R.string.zen_user_feedback),
                                R.mipmap.zen_community_feedback
                            )
                            1 -> showItemColumn(
                                stringResource(R.string.zen_contact_us),
                                R.mipmap.zen_community_contact
                            )
                            2 -> showItemColumn(
                                stringResource(R.string.zen_community_warranty),
                                R.mipmap.zen_community_warranty
                            )
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Observes every LiveData with an empty or false default, so first composition runs before any
     * value is posted and sections stay hidden until their data arrives.
     */
    @Composable
    fun showCommunityView(
        viewModel: CommunityViewModel,
        onClick:(Int)->Unit
    ) {
        val bannerList by viewModel.bannerList.observeAsState(emptyList())
        val followList by viewModel.followList.observeAsState(emptyList())
        val tutorialList by viewModel.tutorialList.observeAsState(emptyList())
        val forumList by viewModel.forumList.observeAsState(emptyList())
        val followTitle by viewModel.followTitle.observeAsState("")
        val tutorialTitle by viewModel.tutorialTitle.observeAsState("")
        val forumTitle  by viewModel.forumTitle.observeAsState("")
        val isLoading by viewModel.isLoading.observeAsState(false)
        Box(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier
                .fillMaxSize()
                .background(colorResource(R.color.zen_111111))
                .padding(top = 15.dp * scale)
                .verticalScroll(rememberScrollState())
            ) {
                showBigImageBanner(
                    bannerList
                )
                Spacer(modifier = Modifier.height(14.dp * scale))
                // Shortcut indices go straight to onClick; they never pass through clickCallback.
                showFourIconRow(
                    onItemClick = {
                        onClick.invoke(it)
                    }
                )
                Spacer(modifier = Modifier.height(18.dp * scale))
                // The tutorial strip comes before the follow strip; each hides itself, title
                // included, while its list is empty.
                showHorizontalImages(tutorialTitle,tutorialList)
                Spacer(modifier = Modifier.height(25.dp * scale))
                showHorizontalImages(followTitle,followList)
                Spacer(modifier = Modifier.height(25.dp * scale))
                // Only the first forum entry is shown, and a null title becomes an empty string.
                if (forumList.isNotEmpty()) {
                    showCommunityContent(
                        R.mipmap.zen_big_back_item,
                        forumTitle,
                        forumList[0].imgUrl,
                        forumList[0].linkUrl,
                        forumList[0].title?:"",
                    )
                    Spacer(modifier = Modifier.height(30.dp * scale))
                }
            }
        }
        // Composed after the Box so it lies over the content; its onDismiss does nothing, so it
        // stays until isLoading turns false.
        if (isLoading) {
            DialogProgressIndicator(onDismiss = {})
        }
    }

    /**
     * Shows a titled, horizontally scrolling strip of image cards, each with its title laid over
     * the lower-left corner.
     */
    @Composable
    fun showHorizontalImages(
        title: String,
        imageList: List<CommunityFollowAndTutorialItem>
    ) {
        // An empty list skips the title as well, so no heading is left without cards.
        if (imageList.isEmpty()) {
            return
        }
        showPaddingText(
            title,
            Color.White,
            16.sp,
            1,
            15.dp * scale,
            15.dp * scale,
            0.dp,
            0.dp
        )
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(top = 12.dp * scale),
            horizontalArrangement = Arrangement.spacedBy(15.dp * scale)
        ) {
            itemsIndexed(imageList) { index, itemData ->
                // Only the first item gets a start margin and the last one an end margin
                var startPadding = 0f
                var endPadding = 0f
                // For 5 items index 0 gets the start margin and index 4 the end margin; with a
                // single item index 0 is also the last, but the else-if gives it only the start
                // margin.
                if (index == 0) {
                    startPadding = 15 * scale
                } else if (index == imageList.size - 1) {
                    endPadding = 15 * scale
                }
                Box(modifier = Modifier
                    .wrapContentHeight()
                    .wrapContentWidth()
                    .padding(start = startPadding.dp, end = endPadding.dp)
                    .clickable {
                        // A null title is passed along in the pair as it is; only the label below
                        // replaces it.
                        clickCallback(StringPair(itemData.linkUrl, itemData.title))
                    }
                ) {
                    CustomNetImageView(
                        itemData.imgUrl,
                        444,
                        315,
                        R.mipmap.zen_small_back_item,
                        105.dp * scale,
                        148.dp * scale,
                        6.dp * scale
                    )
                    Box(modifier = Modifier
                        .align(Alignment.BottomStart)
                        .width(112.dp * scale)
                        .padding(start = 18.dp * scale, bottom = 10.dp * scale)
                    ) {
                        // A null title shows as empty text.
                        showNoPaddingText(itemData.title ?: "", Color.Black, 14.sp, 1)
                    }
                }
            }
        }
    }

    /**
     * Installs the handler for banner, strip and forum taps; since taps read the field when they
     * happen, calling this after the screen is shown still takes effect.
     */
    fun setCallback(callback: (StringPair) -> Unit) {
        clickCallback = callback
    }
}
