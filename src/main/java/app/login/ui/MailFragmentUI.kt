/*
 * Draws a mall screen in Jetpack Compose from a MallViewModel: a search bar, an auto-advancing
 * banner pager and two-column product grids, one per category. SetMailShowView observes the view
 * model's banner, category and loading LiveData and passes each as State to the section
 * composables, showing a progress dialog on top while loading is true. Banner and product taps go
 * through one callback kept on the instance, which setBannerImageLink replaces; until then a tap
 * does nothing. The pager seems endless because it has twenty pages per banner, and a modulo maps
 * each page back to a banner. A coroutine timer and the touch handling share a saved counter that
 * drives the auto-scroll.
 */
package app.login.ui

import androidx.compose.foundation.ExperimentalFoundationApi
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
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.control.MallViewModel
import com.smart.aurzen.MainApplication
import com.smart.aurzen.R
import com.smart.aurzen.modeldata.MailBannerItem
import com.smart.aurzen.modeldata.MailProductsItemListItem
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MailFragmentUI {

    /**
     * Screen density factor, read once when the instance is built. Every size below is a design
     * value multiplied by it before it becomes dp, so 10 becomes 10 * scale dp.
     */
    private var scale = MainApplication.AppState.density

    /**
     * Receives a link and a title for each banner or product tap, and starts as a no-op. The click
     * lambdas read this field at tap time, so a callback set after composition still receives
     * later taps.
     */
    private var linkClickListener: (StringPair) -> Unit = {}

    /**
     * observeAsState starts each State at an empty list or false, so the first frame draws no
     * banners, no categories and no dialog. Only the inner column scrolls, which keeps the search
     * bar fixed above it.
     */
    @Composable
    fun SetMailShowView(viewModel: MallViewModel, onClick: () -> Unit) {
        val bannerList = viewModel.bannerList.observeAsState(emptyList())
        val categoryList = viewModel.categoryList.observeAsState(emptyList())
        val isShowLoading = viewModel.showLoading.observeAsState(false)
        Box(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.fillMaxSize().background(colorResource(R.color.zen_111111)).padding(top = (10 * scale).dp)) {
                SetSearchView(onClick)
                Column(modifier = Modifier.fillMaxSize().weight(1f).padding(top = (6 * scale).dp).verticalScroll(rememberScrollState())) {
                    SetBigRecommendView(bannerList)
                    Spacer(modifier = Modifier.height((10 * scale).dp))
                    SetCategoryView(categoryList)
                    Spacer(modifier = Modifier.height((20 * scale).dp))
                }
            }
        }
        // Composed after the Box, so it draws on top. With an empty onDismiss, only showLoading
        // turning false removes it.
        if (isShowLoading.value) {
            DialogProgressIndicator(onDismiss = {})
        }
    }

    @Composable
    fun SetSearchView(onClick: () -> Unit) {
        SetMailSearchView { onClick.invoke() }
    }

    /**
     * Each list element maps a category name to its products. categoryType ends as the last key
     * the map's iteration gives, so each map draws one section. An empty map has no entry to find,
     * so the lookup returns null and nothing is drawn.
     */
    @Composable
    fun SetCategoryView(imageCategoryList: State<List<HashMap<String, List<MailProductsItemListItem>>>>) {
        if (imageCategoryList.value.isEmpty()) return
        imageCategoryList.value.forEach {
            var categoryType=""
            it.keys.forEach { type ->
                categoryType=type
            }
            val list = it[categoryType]
            if (list != null) {
                SetCategoryItemView(categoryType, list)
            }
        }
    }

    @Composable
    fun SetCategoryItemView(showText:String,imageList: List<MailProductsItemListItem>) {
        if (imageList.isEmpty()) return
        // The row count is the item count halved and rounded up: 5 products give 3 rows and a grid
        // height of 155 * scale * 3 dp. The grid needs a fixed height because it sits inside a
        // vertically scrolling column, which gives a lazy layout no upper bound.
        val rowCount = if(imageList.size%2==0) imageList.size / 2 else imageList.size/2+1
        Spacer(modifier = Modifier.height((15 * scale).dp))
        showPaddingText(
            showText,
            Color.Red,
            16.sp,
            1,
            (15*scale).dp,
            (15*scale).dp,
            0.dp,
            0.dp
        )
        Spacer(modifier = Modifier.height((11 * scale).dp))
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.fillMaxWidth().height((155 * scale * rowCount).dp).padding(start = (15 * scale).dp,end=(15*scale).dp),
            horizontalArrangement = Arrangement.spacedBy((10 * scale).dp),
            verticalArrangement = Arrangement.spacedBy((10 * scale).dp),
        ) {
            items(imageList) { productItem ->
                Box(modifier = Modifier.clickable {
                    // A product tap passes the product's link and its title as the pair.
                    linkClickListener.invoke(StringPair(productItem.linkUrl, productItem.title))
                }, contentAlignment = Alignment.Center) {
                    CustomNetImageView(productItem.imgUrl, 332, 280,  R.mipmap.zen_small_back_item,(140 * scale).dp,(166 * scale).dp, (6* scale).dp)
                    Box(modifier = Modifier.align(Alignment.BottomCenter).width((166 * scale).dp)
                        .padding(start = (18 * scale).dp, end = (18 * scale).dp, bottom = (10 * scale).dp),
                        contentAlignment = Alignment.Center) {
                        showNoPaddingText(productItem.title ?: "",
                            Color.Black,
                            14.sp,
                            2
                        )
                    }
                }
            }
        }
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun SetBigRecommendView(imageList: State<List<MailBannerItem>>) {
        // Returning before any remember call also keeps the page and dot modulo steps below from
        // dividing by a list size of zero.
        if (imageList.value.isEmpty())
            return
        // pageIndex is the timer's restart key, saved across recreation, and it also sets the
        // pager's first page. Each increment restarts the LaunchedEffect below and with it the
        // 15-second countdown.
        var pageIndex by rememberSaveable {
            mutableIntStateOf(0)
        }
        val scope = rememberCoroutineScope()
        // Twenty pages per banner let swiping and auto-scroll carry on past the last banner: 5
        // banners give 100 pages.
        val pager = rememberPagerState(pageIndex, 0f) { imageList.value.size*20 }
        // No more than nine dots are drawn. With 12 banners, page 21 shows banner 9, which lights
        // dot 0.
        val indicatorCount = if (imageList.value.size > 9) 9 else imageList.value.size

        LaunchedEffect(pageIndex) {
            // The timer runs in the remembered scope, not the effect's own scope, so the press
            // handler can cancel it through cancelChildren.
            scope.launch {
                delay(15 * 1000)
                // After the last page the slide goes back to the first.
                pager.animateScrollToPage((pager.currentPage + 1) % pager.pageCount)
                // Increasing the key after the scroll starts the next countdown, which keeps the
                // rotation going.
                pageIndex = pageIndex + 1
            }
        }
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {

            // Page numbers map back to banners by modulo: with 5 banners, page 37 shows banner 2.
            HorizontalPager(state = pager, modifier = Modifier.fillMaxSize(), pageContent = {
                val item = imageList.value[it%imageList.value.size]
                Box(modifier = Modifier.padding(start = (20 * scale).dp, top =  (6 * scale).dp, end = (20 * scale).dp).clickable {
                    // A banner tap reports only the link, and the title part of the pair has no
                    // text.
                    linkClickListener.invoke(StringPair(item.linkUrl,""))
                }.pointerInput(Unit) {
                    // Events are only read here and not consumed, so the pager's drag and the
                    // clickable above still get the same touches.
                    awaitPointerEventScope {
                        while (true) {
                            val event = awaitPointerEvent()
                            when (event.type) {
                                // A press cancels the pending auto-scroll, so the banner does not
                                // move while a finger is on it.
                                PointerEventType.Press -> {
                                    // 开始滑动
                                    scope.coroutineContext.cancelChildren()
                                }
                                // Increasing the key here restarts auto-scroll with a fresh
                                // 15-second wait.
                                PointerEventType.Release -> {
                                    // 结束滑动
                                    pageIndex = pageIndex + 1
                                }
                            }
                        }
                    }
                }) {
                    CustomNetImageView(item.imageUrl,939,1050, R.mipmap.zen_big_back_item,(350 * scale).dp,0.dp, (10 * scale).dp)
                }
                if(it==Int.MAX_VALUE-1){
                    pageIndex = 0
                }
            })

            Row(
                modifier = Modifier.wrapContentSize().fillMaxWidth().align(Alignment.BottomStart)
                    .padding(start = (50 * scale).dp, bottom = (10 * scale).dp),
                horizontalArrangement = Arrangement.Start
            ) {
                for (index in 0 until indicatorCount) {
                    // The highlighted dot is the banner shown modulo indicatorCount. With 5 banners,
                    // page 12 lights dot 2.
                    if (pager.currentPage % imageList.value.size % indicatorCount == index) {
                        Box(
                            modifier = Modifier
                                .padding((5 * scale).dp)
                                .clip(CircleShape)
                                .background(Color.Red)
                                .width((22 * scale).dp)
                                .height((4 * scale).dp)
                        )
                    } else {
                        Box(
                            modifier = Modifier
                                .padding((5 * scale).dp)
                                .clip(CircleShape)
                                .background(Color.Gray)
                                .width((7 * scale).dp)
                                .height((4 * scale).dp)
                        )
                    }
                }
            }
        }
    }

    /**
     * Replaces the single callback that both banner taps and product taps use.
     */
    fun setBannerImageLink(callback: (StringPair)->Unit){
        this.linkClickListener=callback
    }
}
