/*
 * Holds the feedback form's state in LiveData and StateFlow fields that the screen writes through
 * the setters and observes. A product is picked in two steps. The checked item waits in
 * feedBackProductId and checkedDevice, and confirming writes deviceName and productId. The
 * category picker walks the tree by setting categoryPath, currentCategories and feedTypeTitle. A
 * checked leaf records its name and code, and selectQuestionType then publishes the name and
 * copies categoryCode, so the code must be updated before that call. Upload keys are kept per uri
 * so the submit sends only files whose upload finished.
 */
package app.control

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.smart.aurzen.modeldata.CategoryItem
import com.smart.aurzen.modeldata.FeedBackCategoryData
import com.smart.aurzen.modeldata.FeedBackDeviceItem
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * State of the feedback screen: the product picker, the question category tree, the chosen values
 * that are submitted, and the S3 keys of the files that finished uploading.
 */
class FeedBackViewModel : ViewModel() {

    /** Set while the submit request runs. */
    var isLoading = false

    // ---- product picker ----

    /** Products offered by the picker. */
    val deviceList = MutableLiveData<List<FeedBackDeviceItem>>(emptyList())

    /**
     * A plain-list view of deviceList. Reading gives an empty list while the LiveData holds null.
     * Writing sets the LiveData value, so it must run on the main thread.
     */
    var deviceItems: List<FeedBackDeviceItem>
        get() = deviceList.value ?: emptyList()
        set(value) {
            deviceList.value = value
        }

    /** Name shown in the device row; empty until a product is confirmed. */
    val deviceName = MutableLiveData("")

    /** Product id sent with the feedback. */
    var productId = 0

    /** Product checked in the open picker, before it is confirmed. */
    val feedBackProductId = MutableStateFlow<Int?>(null)
    /**
     * The item checked in the open picker, kept beside feedBackProductId. getSelectDevice returns
     * it, and it stays null until setSelectDevice runs.
     */
    private var checkedDevice: FeedBackDeviceItem? = null

    val launchDeviceDialog = MutableLiveData(false)

    fun selectDevice(name: String) {
        deviceName.value = name
    }

    fun selectProductId(id: Int) {
        productId = id
    }

    fun setSelectProductId(id: Int?) {
        feedBackProductId.value = id
    }

    fun setSelectDevice(item: FeedBackDeviceItem) {
        checkedDevice = item
    }

    fun getSelectDevice(): FeedBackDeviceItem? = checkedDevice

    /** The confirmed device, as shown in the device row. */
    fun deviceId(): LiveData<String> = deviceName

    /** Whether the picker is in selection mode. */
    val selectionMode = MutableLiveData(false)

    fun setSelectionMode(enabled: Boolean) {
        selectionMode.value = enabled
    }

    // ---- question category tree ----

    /** Whole tree as received; its top level is where the picker starts. */
    var categoryData: FeedBackCategoryData? = null

    /** Top level of the tree. Setting it shows it in the picker unless a deeper level is open. */
    var categoryList: List<CategoryItem>? = null
        set(value) {
            field = value
            // While a branch is entered, the picker lists that branch, so a refreshed top level is
            // only stored. With an empty or null path it replaces currentCategories at once, and a
            // null list becomes an empty one.
            if (categoryPath.value.isNullOrEmpty()) {
                currentCategories.value = value ?: emptyList()
            }
        }

    /** Level listed by the picker. */
    val currentCategories = MutableLiveData<List<CategoryItem>>(emptyList())

    /** Branches entered, outermost first. */
    val categoryPath = MutableLiveData<List<CategoryItem>>(emptyList())

    /** Breadcrumb of the entered branches, e.g. "Device/Sound". */
    val feedTypeTitle = MutableLiveData("")

    /** Number of the leaf checked in the picker. */
    val selectedCategoryNumber = MutableLiveData<Int?>(null)

    private var selectedCategoryName = ""

    /** Name of the leaf checked in the picker; what confirm hands back. */
    val currentType: String
        get() = selectedCategoryName

    /** Code of the checked leaf; sent as question_category_code. */
    var categoryCode = ""

    /** Name shown in the question type row. */
    val questionType = MutableLiveData("")

    /** Code of the confirmed category; empty while none is confirmed. */
    val categoryLive = MutableLiveData("")

    fun updateSelectedCategoryName(name: String) {
        selectedCategoryName = name
    }

    fun updateSelectedCategoryCode(code: String) {
        categoryCode = code
    }

    fun selectCategoryNumber(number: Int?) {
        selectedCategoryNumber.value = number
    }

    fun showCategories(list: List<CategoryItem>) {
        currentCategories.value = list
    }

    fun updateFeedTypeTitle(title: String) {
        feedTypeTitle.value = title
    }

    fun updateCategoryPath(path: List<CategoryItem>) {
        categoryPath.value = path
    }

    /** Confirms the picker's choice; an empty name clears the question type. */
    fun selectQuestionType(type: String) {
        questionType.value = type
        // The code is read from categoryCode at this moment. With categoryCode "A1" and type
        // "Sound", categoryLive becomes "A1". With an empty type it becomes empty, whatever
        // categoryCode holds.
        categoryLive.value = if (type.isEmpty()) "" else categoryCode
    }

    // ---- uploads ----

    /** S3 key of each file that finished uploading, by the file's uri string. */
    private val uploadedFiles = LinkedHashMap<String, String>()

    fun addUploadedFile(uri: String, key: String) {
        // Uploading the same uri again replaces its key and keeps the entry's first place in the
        // insertion order.
        uploadedFiles[uri] = key
    }

    fun removeUploadedFile(uri: String) {
        uploadedFiles.remove(uri)
    }

    /** Keys of the given files that finished uploading, in the given order. */
    fun filterUploaded(files: List<Uri>): List<String> = files.mapNotNull { uploadedFiles[it.toString()] }
}
