/*
 * Builds a Compose search screen with a search box and cancel button, tappable history chips shown
 * while there are no results, and a two-column grid of result cards. SetSearchShowView observes
 * four LiveData streams from SearchViewModel: filtered results, the no-result flag, history and
 * the searching flag. It uses them to choose between the history and result sections and to show a
 * clear-history confirmation and a loading dialog. Chip taps and search submissions go through the
 * onTextClick callback, and card taps go through onResultClick, both set through the setters.
 * context must be assigned before any history is shown, because wrapTextRows measures chip text
 * with it to pack chips into rows that fit the screen width.
 */
package app.login.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.smart.aurzen.MainApplication
import com.smart.aurzen.R
import com.smart.aurzen.modeldata.ResultItem
import app.util.AppDisplayUtil
import app.control.SearchViewModel

/**
 * Holds the search box instance and the two tap callbacks, so they live as long as this object
 * rather than being recreated on recomposition.
 */
class SearchActivityUI {

    /**
     * Single search box shared by SetSearchShowView and showText, so tapping a history chip writes
     * its text into the same box the user types in.
     */
    private val inputState = CustomSearchViewUI()


    /**
     * Read by wrapTextRows; using it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    /**
     * Starts as a no-op so taps before setOnTextClick do nothing; it receives both chip texts and
     * texts submitted from the search box.
     */
    private var onTextClick: (String) -> Unit = {}

    /**
     * Starts as a no-op until setOnResultClick replaces it; it is invoked with the tapped card's
     * item.
     */
    private var onResultClick: (ResultItem) -> Unit = {}

    /**
     * The callback is read at tap time, so replacing it affects the next tap without recomposing.
     */
    fun setOnTextClick(callback: (String) -> Unit) {
        onTextClick = callback
    }

    fun setOnResultClick(callback: (ResultItem) -> Unit) {
        onResultClick = callback
    }


    /**
     * Draws one history chip as a rounded pill scaled by MainApplication.widthRatio; a tap fills
     * the search box and then forwards the text.
     */
    @Composable
    fun showText(text:String){
        Box(
            modifier = Modifier.wrapContentWidth()
                .height(23.dp * MainApplication.widthRatio)
                .clip(shape = RoundedCornerShape(11.dp * MainApplication.widthRatio))
                .background(colorResource(R.color.zen_191919))
                .padding(horizontal = 12.dp * MainApplication.widthRatio)
                .clickable {
                    // Updates the box before the callback runs, so the box already shows the
                    // chosen term when the caller starts a search.
                    inputState.updateText(text)
                    onTextClick?.let { it(text) }//回调，把text传出去
                },
            contentAlignment = Alignment.Center
        ) {
            // Limited to one line, so a long history entry stays on one line inside the
            // fixed-height pill.
            Text(
                text = text,
                modifier = Modifier.width(IntrinsicSize.Min),
                fontSize = 10.sp * MainApplication.widthRatio,
                color = colorResource(R.color.zen_7a7a7a),
                textAlign = TextAlign.Center,//居中对齐
                maxLines = 1//固定行数
            )
        }
    }

    /**
     * Lays out the search row, then the history section or the result grid, followed by the
     * clear-history dialog and the loading dialog drawn after the main column.
     */
    @Composable
    fun SetSearchShowView(viewModel: SearchViewModel, onCancel: () -> Unit, onConfirm: () -> Unit) {


            // The empty initial list makes the first frame show history, if any, until results
            // arrive.
            val resultList by viewModel.getFilteredResults().observeAsState(initial = emptyList())

            // Kept as a State object rather than delegated, because SetSearchResult reads .value
            // itself.
            val otherResultShow = viewModel.getOtherResultShow().observeAsState(initial = false)

            val historyList by viewModel.changeHistoryList().observeAsState(initial = emptyList())

            // Local UI flags are remembered across recompositions; showHistory turns false after a
            // confirmed clear and true again when the search box is cleared.
            var showClearDialog by remember { mutableStateOf(false) }
            var showHistory by remember { mutableStateOf(true) }
            // While true, the loading dialog is shown.
            val onSearch by viewModel.getOnSearch().observeAsState(initial = false)




            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.zen_111111))
                    .padding(
                        start = 30.dp * MainApplication.widthRatio,
                        top = 16.dp * MainApplication.widthRatio,
                        end = 30.dp * MainApplication.widthRatio
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                //自定义搜索框


                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {


                    Box(
                        modifier = Modifier
                            .weight(1f)
                    ) {



                        // A term submitted from the box goes to the same callback as a chip tap.
                        inputState.SearchBox { item ->
                            onTextClick(item)
                        }


                        // 清空搜索时重新显示搜索记录并清空结果
                        inputState.setOnClearListener {
                            // Clearing the box restores history, stops the searching state and
                            // empties results, so the history branch below becomes visible again.
                            showHistory = true
                            viewModel.setOnSearch(false)
                            viewModel.setFilteredResults(emptyList())
                        }


                    }





                    CancelButton(onCancel)


                }


                // 没有搜索结果时显示搜索记录
                if (historyList.isNotEmpty() && resultList.isEmpty()) {

                    // History appears only when it is non-empty, there are no results and it has
                    // not been hidden by a confirmed clear.
                    if (showHistory) {
                        Spacer(modifier = Modifier.height(20.dp * MainApplication.widthRatio))



                        showHistoryList(
                            {
                                // The trash icon only opens the confirmation; nothing is cleared
                                // here.
                                showClearDialog = true

                            },

                            historyList
                        )



                    }
                }



                // weight(1f) gives the results the remaining height so the grid scrolls inside it
                // instead of overflowing the column.
                if (resultList.isNotEmpty()) {

                    Column(
                        modifier = Modifier
                            .weight(1f)
                    ) {

                        Spacer(modifier = Modifier.height(25.dp * MainApplication.widthRatio))

                        SetSearchResult(
                            resultList,
                            otherResultShow
                        )
                    }

                }


            }




            // Dismissing only closes the dialog; confirming also hides history locally and calls
            // onConfirm, which leaves the actual clearing to the caller.
            CustomAlertDialog(

                showClearDialog,
                stringResource(R.string.zen_search_clear_history),

                {

                    showClearDialog = false

                }) {



                showClearDialog = false

                showHistory = false

                onConfirm()

            }



            if (onSearch) {

                // Dismissing the loading dialog sets the view model's searching flag to false.
                LoadingDialog({ viewModel.setOnSearch(false) })

            }





        }


    /**
     * Emits the "history" header with its delete icon, then the wrapped chip rows, into the
     * caller's column.
     */
    @Composable
    fun showHistoryList(onClick: () -> Unit, historyList:List<String>){

        showHistoryView(
            onClick
        )


        Spacer(modifier = Modifier.height(15.dp * MainApplication.widthRatio))


        showHistoryListView(
            historyList
        )



    }


    @Composable
    fun showHistoryListView(textList: List<String>) {

        // Packs chips into rows up front using measured widths, so each LazyColumn item is one
        // ready-made row.
        val list = wrapTextRows(textList)

        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.spacedBy(20.dp * MainApplication.widthRatio)
        ) {


            // Each lazy item is one row of chips spaced 14 dp times widthRatio apart.
            items(list.size) { index ->

                list[index].let {


                    Row(
                        horizontalArrangement = Arrangement.spacedBy(14.dp * MainApplication.widthRatio)
                    ) {
                        it.forEach { text ->
                            showText(text)


                        }
                    }


                }


            }

        }
    }



    @Composable
    fun showHistoryView(onClick: () -> Unit){



        Row(
            modifier = Modifier
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {


            // weight(1f) pushes the delete icon to the right edge.
            Box(
                modifier = Modifier
                    .weight(1f)
            ) {


                CommonText(
                    stringResource(R.string.zen_search_history),
                    Color.White,
                    16.sp * MainApplication.widthRatio,
                    TextAlign.Left
                )


            }


            ImageButton(
                {
                    onClick()

                },
                R.mipmap.zen_search_del,
                17.dp * MainApplication.widthRatio,
                14.dp * MainApplication.widthRatio, 0.dp)


        }
    }



    /**
     * Shows the no-result message when the flag is set, then a two-column grid of tappable cards.
     */
    @Composable
    fun SetSearchResult(resultList: List<ResultItem>, otherResultShow: State<Boolean>){

        //searchResult

        Box(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {

            //没结果却是true的时候

            if (otherResultShow.value){

                // Displayed whenever the flag is true, regardless of the list contents passed in.
                CommonText(
                    stringResource(R.string.zen_search_no_result),
                    Color.White,
                    10.sp,
                    TextAlign.Left
                )


            }

        }


        Spacer(modifier = Modifier.height(20.dp * MainApplication.widthRatio))



        LazyVerticalGrid(

            columns = GridCells.Fixed(2),//2列
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(),
            verticalArrangement = Arrangement.spacedBy(
                10.dp * MainApplication.widthRatio
            ),//行与行的间距
            horizontalArrangement = Arrangement.spacedBy(
                17.dp * MainApplication.widthRatio
            )//列与列的间距
        ) {


            // Each card captures its own item, so a tap reports the item of that cell.
            items(resultList.size) { index ->



                resultList[index].let { item ->

                    Box(
                        modifier = Modifier.clickable(onClick = {
                            onResultClick(item)
                        })
                    ) {

                        CustomNetImageView(
                            item.imageUrl,
                            296,
                            248,
                            R.mipmap.zen_small_back_item,
                            124.dp * MainApplication.widthRatio,
                            148.dp * MainApplication.widthRatio,
                            6.dp * MainApplication.widthRatio
                        )

                        // Overlays the model name at the bottom centre of the image; a null name
                        // shows as empty text.
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .wrapContentWidth()
                                .padding(bottom = 14.dp * MainApplication.widthRatio)
                        ) {

                            CommonText(
                                item.modelName ?: "",
                                Color.Black,
                                10.sp,
                                TextAlign.Left
                            )

                        }
                    }
                }


            }


        }

    }



    /**
     * Greedy row packing: items are added to the current row until the next one would reach
     * maxWidth, then the row is closed. For example, with widthRatio 1, maxWidth 330 and text
     * widths 100, 120 and 90: the first item gives a total of 100. The second counts as 120+42,
     * for a total of 262. The third counts as 90+42=132, and 262+132 ≥ 330, so [a,b] is closed and
     * c starts a new row at 90. The result is [[a,b],[c]].
     */
    internal fun wrapTextRows(
        list: List<String>,
        textSizeSp: Int = 10
    ): List<List<String>> {

        val result = mutableListOf<List<String>>()

        val current = mutableListOf<String>()

        // 当前行总宽度，不是item宽度
        var currentTotalWidth = 0f

        // Screen width in dp minus a fixed 70 dp.
        val maxWidth = AppDisplayUtil.getScreenWidthDp(context) - (66f + 4.0f)*1.0f

        for (text in list) {
            // Only the first item of a row is measured without the 42×widthRatio gap allowance;
            // every later item includes it.
            var currentItemWidth = if(currentTotalWidth == 0f){
                // Multiplying by scaledDensity converts the sp size into pixels for measurement.
                AppDisplayUtil.measureTextWidthDp(context, text, textSizeSp * context.resources.displayMetrics.scaledDensity)
            }else{
                AppDisplayUtil.measureTextWidthDp(context, text, textSizeSp * context.resources.displayMetrics.scaledDensity) + 42 * MainApplication.widthRatio
            }
            // 溢出就换行

            if (currentTotalWidth + currentItemWidth >= maxWidth && current.isNotEmpty()) {

                // Copies the row, because current is cleared and reused for the next row.
                result.add(current.toList())

                current.clear()

                currentTotalWidth = 0f

                // It now starts the new row, so it carries no gap allowance.
                currentItemWidth -= 42 * MainApplication.widthRatio

            }

            current.add(text)

            currentTotalWidth += currentItemWidth

        }



        // 最后一行
        if (current.isNotEmpty()) {

            // Adds the last, partly filled row; an empty input list returns an empty result.
            result.add(current.toList())

        }


        return result

    }
}
