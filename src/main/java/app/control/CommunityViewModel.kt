/*
 * Holds the community page's data as LiveData for the page to observe, each setter replacing one
 * value whole. Lists start empty, titles as empty strings and loading as false, so observers get a
 * defined value before any data arrives. The setters assign value directly, so they must run on
 * the main thread.
 */
package app.control

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.smart.aurzen.modeldata.CommunityBannerItem
import com.smart.aurzen.modeldata.CommunityFollowAndTutorialItem
import com.smart.aurzen.modeldata.CommunityForumItem

/**
 * State of the community page: the banner, the "follow us", tutorial and forum sections with their
 * titles, and the loading flag.
 */
class CommunityViewModel : ViewModel() {

    /**
     * Observers get this empty list at once when they start observing, rather than nothing.
     */
    val bannerList = MutableLiveData<List<CommunityBannerItem>>(emptyList())
    val followList = MutableLiveData<List<CommunityFollowAndTutorialItem>>(emptyList())
    val tutorialList = MutableLiveData<List<CommunityFollowAndTutorialItem>>(emptyList())
    val forumList = MutableLiveData<List<CommunityForumItem>>(emptyList())
    val followTitle = MutableLiveData("")
    val tutorialTitle = MutableLiveData("")
    val forumTitle = MutableLiveData("")
    val isLoading = MutableLiveData(false)

    fun setLoading(loading: Boolean) {
        // Only the latest flag is kept; repeated calls with the same value still notify observers.
        isLoading.value = loading
    }

    fun setBannerList(list: List<CommunityBannerItem>) {
        bannerList.value = list
    }

    fun setFollowUsTitle(title: String) {
        followTitle.value = title
    }

    /**
     * Follow and tutorial sections share an item type but have separate streams, so setting one
     * leaves the other unchanged.
     */
    fun setFollowList(list: List<CommunityFollowAndTutorialItem>) {
        followList.value = list
    }

    fun setTutorialTitle(title: String) {
        tutorialTitle.value = title
    }

    fun setTutorialList(list: List<CommunityFollowAndTutorialItem>) {
        tutorialList.value = list
    }

    fun setForumTitle(title: String) {
        forumTitle.value = title
    }

    fun setForumList(list: List<CommunityForumItem>) {
        forumList.value = list
    }
}
