/*
 * Draws a bottom-sheet dialog where the user drills down a tree of feedback categories and
 * confirms one. FeedBackViewModel holds the shared state: categoryPath is the stack of branch
 * items entered, currentCategories is the level being listed, feedTypeTitle is the "/"-joined
 * breadcrumb of entered names, and selectedCategoryNumber marks the chosen leaf. Tapping a branch
 * row pushes it onto the path, extends the breadcrumb and lists its children. The back arrow calls
 * navigateCategory, which undoes those steps one level at a time. The confirm button hands
 * viewModel.currentType to the caller.
 */
package app.login.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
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
import com.smart.aurzen.modeldata.CategoryItem
import app.control.FeedBackViewModel

@Composable
fun FeedBackCategoryUIDialog(
    viewModel: FeedBackViewModel,
    onClickMiss: () -> Unit,
    onClickConfirm: (typeId: String) -> Unit,
) {
    // Observed so the breadcrumb row appears and disappears as the title changes; the same value
    // is passed to navigateCategory as the title to trim.
    val feedTypeTitle by viewModel.feedTypeTitle.observeAsState("")
    // With usePlatformDefaultWidth off, the dialog content can fill the whole window, so the sheet
    // spans the full width and sits at the bottom.
    Dialog(
        onDismissRequest = { onClickMiss() },
        properties =
            DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false,
            ),
    ) {
        // The confirm button is drawn after the Column inside this bottom-aligned Box, so it is
        // layered over the sheet's lower edge rather than stacked below it.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.BottomCenter,
        ) {
            Column {
                // Tapping the empty area above the sheet closes the dialog
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .clickable { onClickMiss() },
                )
                // The 52 bottom padding reserves room for the overlaid confirm button: 42 for the
                // button plus the 10 spacer under it in SetTypeSubmitView. Every size is
                // multiplied by MainApplication.density.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(480.dp * MainApplication.density)
                        .background(
                            color = colorResource(R.color.zen_2c2c2c),
                            shape = RoundedCornerShape(
                                topStart = 15.dp * MainApplication.density,
                                topEnd = 15.dp * MainApplication.density,
                            ),
                        )
                        .padding(
                            bottom = 52.dp * MainApplication.density,
                        ),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Before stepping back, the selected name and number are cleared, so no row
                    // keeps a check mark after leaving its level.
                    ShowFeedBackTitle(viewModel, { onClickMiss() }, {
                        viewModel.updateSelectedCategoryName("")
                        viewModel.selectCategoryNumber(null)
                        navigateCategory(viewModel, feedTypeTitle, onClickMiss)
                    })
                    // Shown only once at least one branch has been entered. Long paths are cut to
                    // two lines with an ellipsis.
                    if (feedTypeTitle.isNotEmpty()) {
                        Text(
                            text = viewModel.feedTypeTitle.value ?: "",
                            modifier = Modifier
                                .width(315.dp * MainApplication.density)
                                .height(40.dp * MainApplication.density),
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = TextStyle(
                                color = colorResource(R.color.zen_white).copy(alpha = 0.7f),
                                fontSize = 13.sp * MainApplication.density,
                            ),
                        )
                    }
                    ShowRowView(viewModel)
                }
            }
            // currentType is read at click time, not at composition, so it reflects whatever the
            // view model holds when the user confirms.
            SetTypeSubmitView({
                onClickConfirm(viewModel.currentType)
            })
        }
    }
}

/**
 * A full-width-style pill button. Both gradient stops use the same colour, so it renders as a
 * solid fill, and the null indication removes the press ripple.
 */
@Composable
fun SetTypeSubmitView(onClick: () -> Unit) {
    Column {
        Box(
            modifier = Modifier
                .width(313.dp * MainApplication.density)
                .height(42.dp * MainApplication.density)
                .background(
                    brush = Brush.horizontalGradient(
                        listOf(colorResource(R.color.zen_theme), colorResource(R.color.zen_theme)),
                    ),
                    shape = RoundedCornerShape(21.dp * MainApplication.density),
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) { onClick() },
            contentAlignment = Alignment.Center,
        ) {
            AppText(
                stringResource(R.string.zen_confirm),
                colorResource(R.color.zen_black),
                16.sp * MainApplication.density,
                1,
            )
        }
        Spacer(
            modifier = Modifier
                .height(10.dp * MainApplication.density),
        )
    }
}

/**
 * The left 50-wide slot is always laid out, even when empty, so the centred title does not shift
 * when the back arrow appears at the first drill-down.
 */
@Composable
fun ShowFeedBackTitle(
    viewModel: FeedBackViewModel,
    onClickMiss: () -> Unit,
    onPrevious: () -> Unit,
) {
    val feedTypeList by viewModel.categoryPath.observeAsState(emptyList())
    Row {
        Box(
            modifier = Modifier
                .height(50.dp * MainApplication.density)
                .width(50.dp * MainApplication.density),
        ) {
            // The back arrow exists only while categoryPath is non-empty, so at the root level the
            // user can only close the dialog.
            if (feedTypeList.isNotEmpty()) {
                Image(
                    painter = painterResource(R.mipmap.zen_return),
                    contentDescription = null,
                    modifier = Modifier
                        .size(50.dp * MainApplication.density)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        ) { onPrevious() },
                    contentScale = ContentScale.FillWidth,
                )
            }
        }
        Box(
            modifier = Modifier
                .height(50.dp * MainApplication.density)
                .padding(top = 10.dp * MainApplication.density)
                .weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            AppText(
                stringResource(R.string.zen_question_type),
                colorResource(R.color.zen_white),
                18.sp * MainApplication.density,
                1,
            )
        }
        Image(
            painter = painterResource(R.mipmap.zen_device_clear),
            null,
            modifier = Modifier
                .size(45.dp * MainApplication.density)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) { onClickMiss() },
            contentScale = ContentScale.FillWidth,
        )
    }
}

/**
 * A row is a branch when childrenList is non-null and non-empty; tapping it calls onGotoNext.
 * Otherwise it is a leaf, and tapping passes its categoryNumber, which may be null, to
 * onItemSelected.
 */
@Composable
fun ShowFeedBackTypeItem(
    item: CategoryItem,
    selected: Boolean,
    onItemSelected: (Int?) -> Unit,
    onGotoNext: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp * MainApplication.density)
            .padding(start = 26.dp * MainApplication.density, end = 26.dp * MainApplication.density)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) {
                if (item.childrenList?.isNotEmpty() == true) {
                    onGotoNext()
                } else {
                    onItemSelected(item.categoryNumber)
                }
            },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .padding(
                    start = 5.dp * MainApplication.density,
                    end = 5.dp * MainApplication.density,
                )
                .weight(1f),
            contentAlignment = Alignment.CenterStart,
        ) {
            // A null or empty name leaves the text area blank but keeps the row tappable.
            if (!item.categoryName.isNullOrEmpty()) {
                AppText(
                    item.categoryName,
                    colorResource(R.color.zen_white),
                    14.sp * MainApplication.density,
                    2,
                    textAlign = TextAlign.Start,
                )
            }
        }
        Box {
            // Branches always show an arrow and never a check mark. Leaves show a check mark only
            // when selected.
            if (item.childrenList?.isNotEmpty() == true) {
                Image(
                    painter = painterResource(R.drawable.right_arrow2),
                    contentDescription = "user_icon",
                    contentScale = ContentScale.FillBounds,
                )
            } else {
                if (selected) {
                    AppImage(
                        R.drawable.check_mark2,
                        11.dp * MainApplication.density,
                        17.dp * MainApplication.density,
                        0.dp,
                    )
                }
            }
        }
    }
}

/**
 * Lists the current level of categories. It also wires the two row callbacks to the view model:
 * selecting a leaf, or entering a branch.
 */
@Composable
fun ShowRowView(viewModel: FeedBackViewModel) {
    val categoryList by viewModel.currentCategories.observeAsState(emptyList())
    // Returns before observing the title and selection, so with no categories nothing below is
    // composed.
    if (categoryList.isEmpty()) return
    val feedTypeTitle by viewModel.feedTypeTitle.observeAsState("")
    val selectedNumber by viewModel.selectedCategoryNumber.observeAsState(null)
    LazyColumn(modifier = Modifier.fillMaxWidth()) {
        // Null name and code are stored as "", but the number is stored as-is.
        items(categoryList) { item ->
            ShowFeedBackTypeItem(
                item = item,
                selected = item.categoryNumber == selectedNumber,
                onItemSelected = {
                    viewModel.updateSelectedCategoryName(item.categoryName ?: "")
                    viewModel.updateSelectedCategoryCode(item.categoryCode ?: "")
                    viewModel.selectCategoryNumber(item.categoryNumber)
                },
                onGotoNext = {
                    item.childrenList?.let { nextCategory ->
                        if (nextCategory.isNotEmpty()) {
                            // Replaces the listed level with the branch's children. The null and
                            // empty checks repeat the row's own branch test.
                            viewModel.showCategories(nextCategory)
                        }
                    }
                    if (feedTypeTitle.isEmpty()) {
                        viewModel.updateFeedTypeTitle(item.categoryName ?: "")
                    } else {
                        // Builds the breadcrumb, for example "" plus "Audio" gives "Audio", then
                        // entering "Sound" gives "Audio/Sound". feedTypeTitle is the value
                        // captured when this row was composed.
                        viewModel.updateFeedTypeTitle("$feedTypeTitle/${item.categoryName}")
                    }
                    if (viewModel.categoryPath.value?.isNotEmpty() == true) {
                        // Pushes the entered branch onto the path, so navigateCategory can later
                        // find its parent by dropping this last element.
                        viewModel.updateCategoryPath(viewModel.categoryPath.value!! + item)
                    } else {
                        viewModel.updateCategoryPath(listOf(item))
                    }
                },
            )
        }
    }
}

// Steps back one level: trims the last category from the title and shows the parent's children
fun navigateCategory(viewModel: FeedBackViewModel, feedTypeCurrentTitle: String, onClickMiss: () -> Unit) {
    // With a non-empty path, the dialog pops one level; with an empty path, it clears the title
    // and closes.
    if (viewModel.categoryPath.value?.isNotEmpty() == true) {
        val categoryName = viewModel.categoryPath.value!!.last().categoryName ?: ""
        // Example: with title "Audio/Sound" and last item "Sound", substringBeforeLast("Sound")
        // gives "Audio/", then substringBeforeLast("/") gives "Audio". With "Audio" alone the
        // result is "", because the first cut leaves "" and a missing "/" returns the string
        // unchanged.
        viewModel.updateFeedTypeTitle(
            feedTypeCurrentTitle.substringBeforeLast(categoryName).substringBeforeLast("/"),
        )
        // The path is read again right after trimming. The branch taken below depends on the list
        // updateCategoryPath has stored by then.
        viewModel.updateCategoryPath(viewModel.categoryPath.value!!.dropLast(1))
        if (viewModel.categoryPath.value?.isNotEmpty() == true) {
            // Still inside a branch, so the dialog re-lists the new last item's children. If those
            // are null, it closes.
            viewModel.categoryPath.value!!.last().childrenList?.let { categoryList ->
                viewModel.showCategories(categoryList)
            } ?: onClickMiss()
        } else {
            // Back at the top, so the dialog re-lists the root categories from categoryData. If
            // that data or its list is null, it closes.
            viewModel.categoryData?.categoryList?.let { categoryList ->
                viewModel.showCategories(categoryList)
            } ?: onClickMiss()
        }
    } else {
        viewModel.updateFeedTypeTitle("")
        onClickMiss()
    }
}
