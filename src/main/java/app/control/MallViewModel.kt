/*
 * Holds the mall page's data in LiveData that the page observes. Each setter replaces the whole
 * value rather than merging, and uses setValue, so it must run on the main thread.
 */
package app.control

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.smart.aurzen.modeldata.MailBannerItem
import com.smart.aurzen.modeldata.MailProductsItemListItem

/**
 * State of the mall page: the banner, the products grouped by category (one map per category) and
 * the loading flag.
 */
class MallViewModel : ViewModel() {

    val bannerList = MutableLiveData<List<MailBannerItem>>(emptyList())
    /**
     * Holds one map per category, each from a string key to that category's product list.
     */
    val categoryList = MutableLiveData<List<HashMap<String, List<MailProductsItemListItem>>>>(emptyList())
    val showLoading = MutableLiveData(false)

    fun setLoading(loading: Boolean) {
        showLoading.value = loading
    }

    fun setBanners(list: List<MailBannerItem>) {
        bannerList.value = list
    }

    fun setCategories(list: List<HashMap<String, List<MailProductsItemListItem>>>) {
        categoryList.value = list
    }
}
