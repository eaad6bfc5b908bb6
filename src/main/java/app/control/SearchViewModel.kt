/*
 * Keeps the search page's streams private and hands them out read-only through the getters, while
 * the page writes them through the setters. Results and the recommendation flag are separate
 * streams. Showing recommendations therefore takes a results setter plus setShowRecommend(true).
 */
package app.control

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.smart.aurzen.modeldata.ResultItem

/**
 * State of the product search page: the search history, the results shown (search results, or the
 * recommended products when nothing matched), whether those are recommendations, and the loading
 * flag of a running search.
 */
class SearchViewModel : ViewModel() {

    private val historyList = MutableLiveData<List<String>>(emptyList())
    private val filteredResults = MutableLiveData<List<ResultItem>>(emptyList())
    private val otherResultShow = MutableLiveData(false)
    private val onSearch = MutableLiveData(false)

    fun changeHistoryList(): LiveData<List<String>> = historyList

    fun getFilteredResults(): LiveData<List<ResultItem>> = filteredResults

    fun getOtherResultShow(): LiveData<Boolean> = otherResultShow

    fun getOnSearch(): LiveData<Boolean> = onSearch

    /** The list is copied, so later changes to the caller's list show only when set again. */
    fun setHistoryList(list: List<String>) {
        historyList.value = list.toList()
    }

    /**
     * Writes the same stream as setFilteredResults.
     */
    fun setResultList(list: List<ResultItem>) {
        filteredResults.value = list
    }

    fun setFilteredResults(list: List<ResultItem>) {
        filteredResults.value = list
    }

    fun setShowRecommend(show: Boolean) {
        otherResultShow.value = show
    }

    /**
     * Writes the same onSearch stream as setOnSearch, so whichever of the two is called last wins.
     */
    fun setLoading(loading: Boolean) {
        onSearch.value = loading
    }

    fun setOnSearch(searching: Boolean) {
        onSearch.value = searching
    }
}
