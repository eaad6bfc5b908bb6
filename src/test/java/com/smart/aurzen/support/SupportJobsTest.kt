/*
 * Robolectric tests that drive the support screens (feedback with file uploads, help center,
 * contact, language, about, settings, web viewer, mall, search and community) against an API
 * server and an S3 server run inside the test. Every test gets new servers: start() points the
 * upload client at this test's S3 endpoint and uses reflection to clear cached singletons so
 * nothing from an earlier test is reused, and stop() shuts both servers down and restores the
 * default locale. The feedback tests share a fixed call order: openFeedbackSignedIn, then
 * chooseProductAndCategory, then typing, then attach. attach uses chooseSource to open the source
 * sheet and then returns a simulated picker result. Assertions check what reached the servers,
 * such as feedback fields, stored object keys, tags and sizes, and which intents each screen
 * started.
 */
package com.smart.aurzen.support

import app.support.signedIn
import app.support.startApiServer
import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.LocaleList
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Paint
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.provider.MediaStore
import android.provider.Settings
import android.webkit.WebView
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.control.FeedBackViewModel
import app.login.ui.FeedBackActivityUI
import app.login.ui.ValidateAndShowError
import app.control.SearchViewModel
import app.login.ui.setTitleViewWithSave
import app.network.ApiConfig
import app.network.TokenHelper
import app.upload.FeedbackUploader
import app.upload.S3ClientProvider
import app.util.AppCacheUtil
import app.util.AppDisplayUtil
import cache.MallLocalCache
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.smart.aurzen.CommunityFragment
import com.smart.aurzen.MainActivity
import com.smart.aurzen.MallFragment
import com.smart.aurzen.R
import com.smart.aurzen.activity.AboutActivity
import com.smart.aurzen.activity.ContactUsActivity
import com.smart.aurzen.activity.FeedBackActivity
import com.smart.aurzen.activity.HelpCenterActivity
import com.smart.aurzen.activity.LanguageSetActivity
import com.smart.aurzen.activity.SearchActivity
import com.smart.aurzen.activity.WebViewActivity
import com.smart.aurzen.login.LoginMainCPActivity
import com.smart.aurzen.profile.activity.AccountSecurityActivity
import com.smart.aurzen.profile.activity.SettingActivity
import com.smart.aurzen.profile.activity.UserInformationActivity
import com.smart.aurzen.profile.view.SelectIconModeDialog
import com.smart.aurzen.support.SupportUi.click
import com.smart.aurzen.support.SupportUi.open
import com.smart.aurzen.support.SupportUi.shows
import com.smart.aurzen.support.SupportUi.started
import com.smart.aurzen.support.SupportUi.waitFor
import legal.LegalPages
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.ApiServer
import standin.S3Server
import java.io.File
import java.io.RandomAccessFile
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SupportJobsTest {
    /**
     * Assigned in start() rather than at construction, so each test method signs in against a
     * server created for that test.
     */
    private lateinit var api: ApiServer
    /**
     * JUnit builds a new instance for every test method, so each test starts its own S3 server
     * here. aFailedUploadIsDroppedNotSubmitted stops it early so that uploads fail.
     */
    private val s3 = S3Server().start()
    /**
     * A getter rather than a stored value, so each access reads the application Robolectric set up
     * for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        api = startApiServer()
        // The endpoint is set before the cached clients are cleared below, so any client built
        // later in the test can only see this test's endpoint.
        System.setProperty(S3ClientProvider.ENDPOINT_SETTING, s3.endpoint)
        // The uploader keeps its clients for the process; each test is a fresh process here.
        val holder = FeedbackUploader::class.java.getDeclaredField("clientHolder").apply { isAccessible = true }.get(FeedbackUploader.instance)
        // The three names must match private fields of S3ClientProvider exactly; getDeclaredField
        // throws NoSuchFieldException if one is renamed, which fails every test during setup.
        for (f in listOf("s3Client", "credentialsProvider", "transferUtility")) {
            S3ClientProvider::class.java.getDeclaredField(f).apply { isAccessible = true }.set(holder, null)
        }
        // FileProvider keeps each authority's roots for the process: the previous test's data dir.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // Both in-memory caches start empty in every test.
        // languageChoiceIsSavedAndRestartsMainInThatLanguage fills the mall cache itself so it can
        // check that saving a language empties it again.
        MallLocalCache.updateMallData("")
        MallLocalCache.updateCommunityData("")
    }

    @After
    fun stop() {
        api.stop()
        s3.stop()
        System.clearProperty(S3ClientProvider.ENDPOINT_SETTING)
        // The language test switches the app to Chinese, and later tests click English labels, so
        // the default locale list is reset after every test.
        LocaleList.setDefault(LocaleList(Locale.US))
    }

    // ---- feedback ----

    /** A file the system picker would hand over, served by the app's own FileProvider. */
    private fun pickable(name: String, bytes: Int): Uri {
        val file = File(app.cacheDir, name)
        // setLength sizes the file to exactly bytes, so 3000 gives the 3000-byte object that the
        // first test checks. 201 MiB is reached without writing the data. The name is written at
        // offset 0 so files differ in content; a name longer than bytes would make the file grow
        // past the requested size.
        RandomAccessFile(file, "rw").use { it.setLength(bytes.toLong()); it.seek(0); it.write(name.toByteArray()) }
        // The authority string must match the app's FileProvider declaration, or getUriForFile
        // throws IllegalArgumentException.
        return FileProvider.getUriForFile(app, "com.smart.aurzen.provider", file)
    }

    /** Taps the add tile and chooses [source] (camera or album) in the sheet that opens. */
    private fun chooseSource(screen: FragmentActivity, source: Int) {
        // The add tile is taken to be the last view on screen that has no text. This only holds
        // while no other text-less view follows it.
        SupportUi.tap(SupportUi.textless().last())
        // single() fails the test if the tap opened no sheet or opened more than one.
        val sheet = screen.supportFragmentManager.fragments.filterIsInstance<SelectIconModeDialog>().single()
        sheet.requireDialog().findViewById<android.view.View>(source).performClick()
        // Lets the work queued by the click run before the caller inspects the started activity or
        // the permission request.
        SupportUi.settle()
    }

    /** Picks [uris] from the album, as the system picker hands them back. */
    private fun attach(screen: FragmentActivity, vararg uris: Uri) {
        chooseSource(screen, R.id.tv_take_photo)
        // Taking the next started-for-result request consumes it, so each attach call sees only
        // the request made by its own chooseSource.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // The first URI seeds the clip, with an empty label, and the rest are added as items. Four
        // URIs therefore arrive as one clip with four items, as a multi-select picker returns
        // them.
        val clip = ClipData.newUri(app.contentResolver, "", uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        // The result carries only clipData and no data URI, so the screen is exercised on its
        // clip-reading path even for a single file.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        SupportUi.settle()
    }

    private fun openFeedbackSignedIn(): Pair<FeedBackActivity, ApiServer.Account> {
        // The sign-in must come before the contact screen opens; without a session the same
        // feedback row starts the login screen, as
        // contactUsMailsEachAddressAndGatesFeedbackBehindLogin shows.
        val account = api.signedIn("13800000001")
        val contact = open(ContactUsActivity::class.java)
        click(contact.getString(R.string.zen_user_feedback))
        val screen = SupportUi.openStarted(contact) as FeedBackActivity
        // Waits for the category preference to be filled from the server, because
        // chooseProductAndCategory clicks entries that only exist once the lists have loaded; the
        // !! fails the test if the preference reads back null.
        waitFor("the product and category lists") { AppCacheUtil.getPreferenceString(app, "SP_CATEGORY_DATA", "")!!.isNotEmpty() }
        return screen to account
    }

    /**
     * Picks by visible text: the device first, then the question type through its "Picture" group
     * and its "Blurry image" entry. The first test expects product_id "2" and code picture_blur
     * from these choices.
     */
    private fun chooseProductAndCategory(screen: Activity) {
        click(screen.getString(R.string.zen_select_device))
        click("D1 Pro")
        click(screen.getString(R.string.zen_confirm))
        click(screen.getString(R.string.zen_select_question_type))
        click("Picture")
        click("Blurry image")
        click(screen.getString(R.string.zen_confirm))
    }

    @Test
    fun feedbackUploadsPickedFilesAndSubmitsTheirKeys() {
        val (screen, account) = openFeedbackSignedIn()
        // The device list fetched while the screen opened is cached in preferences as text that
        // includes the product name.
        assertTrue(AppCacheUtil.getPreferenceString(app, "SP_DEVICE_DATA", "")!!.contains("D1 Pro"))
        chooseProductAndCategory(screen)
        SupportUi.type("The picture is blurry at the edges")
        // The space in "photo one.png" becomes an underscore in the stored key, as the file_list
        // assertion below shows.
        attach(screen, pickable("photo one.png", 3000), pickable("clip.mp4", 5000))
        waitFor("both uploads") { s3.objects.size == 2 }
        // The extra settle lets the screen record both finished uploads before the submit tap
        // reads them.
        SupportUi.settle(1000)

        click(screen.getString(R.string.zen_submit_button))
        waitFor("the feedback") { api.feedbacks.isNotEmpty() && screen.isFinishing }
        val prefix = "data/user/${account.uid}/feedback/"
        val sent = api.feedbacks.single()
        assertEquals("The picture is blurry at the edges", sent["content"])
        assertEquals("2", sent["product_id"])
        assertEquals("picture_blur", sent["question_category_code"])
        assertEquals("13800000001", sent["contact"])
        // file_list is a comma-joined string, and it is compared as a set because the two uploads
        // may finish in either order.
        assertEquals(setOf("${prefix}photo_one.png", "${prefix}clip.mp4"), sent["file_list"]!!.split(",").toSet())
        // The stored key is the bucket name followed by the same per-user prefix that was sent in
        // file_list.
        val stored = s3.objects["placeholder-feedback-bucket/${prefix}photo_one.png"]!!
        assertEquals("public=yes", stored.tagging)
        assertEquals("image/png", stored.contentType)
        // The size matches the 3000 bytes pickable wrote, so the whole file was uploaded, not just
        // the name written at its start.
        assertEquals(3000, stored.bytes.size)
        assertEquals(screen.getString(R.string.zen_feedback_received_successfully), SupportUi.toast())
    }

    @Test
    fun feedbackWithoutDescriptionIsNotSent() {
        val (screen, _) = openFeedbackSignedIn()
        chooseProductAndCategory(screen)
        click(screen.getString(R.string.zen_submit_button))
        SupportUi.settle(1000)
        // The missing description is caught on the screen itself: the incomplete toast appears and
        // no request reaches the server.
        assertEquals(screen.getString(R.string.zen_incomplete_toast), SupportUi.toast())
        assertTrue(api.feedbacks.isEmpty())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun attachmentsStopAtThreeFilesAnd200Megabytes() {
        val (screen, _) = openFeedbackSignedIn()
        // 201 MiB is 210,763,776 bytes, which is more than 200 MiB (209,715,200 bytes), so the
        // file is refused with the limit toast and takes none of the three slots.
        attach(screen, pickable("huge.mp4", 201 * 1024 * 1024))
        assertEquals(screen.getString(R.string.zen_maximum_limit_exceeded_toast), SupportUi.toast())
        // Four files are offered at once with three slots free, so d.png is dropped and only the
        // first three are uploaded.
        attach(screen, pickable("a.png", 100), pickable("b.png", 100), pickable("c.png", 100), pickable("d.png", 100))
        waitFor("three uploads") { s3.objects.size == 3 }
        SupportUi.settle(1000)
        assertEquals(setOf("a.png", "b.png", "c.png"), s3.objects.keys.map { it.substringAfterLast('/') }.toSet())
        assertTrue(SupportUi.shows("(3 / 3)"))
    }

    @Test
    fun aFailedUploadIsDroppedNotSubmitted() {
        // With the S3 server stopped before the screen opens, every upload fails.
        s3.stop()
        val (screen, _) = openFeedbackSignedIn()
        chooseProductAndCategory(screen)
        SupportUi.type("No sound")
        attach(screen, pickable("lost.png", 100))
        waitFor("the upload to fail") { SupportUi.toast() == screen.getString(R.string.zen_error_message_toast) }
        // The failed file is removed from the list, so the counter reads zero of three and not
        // one.
        assertTrue(SupportUi.shows("(0 / 3)"))
        click(screen.getString(R.string.zen_submit_button))
        waitFor("the feedback") { api.feedbacks.isNotEmpty() }
        // The feedback is still sent, with an empty file_list rather than the key of the failed
        // file.
        assertEquals("", api.feedbacks.single()["file_list"])
    }

    @Test
    fun aRefusedFeedbackKeepsTheScreenWithTheError() {
        val (screen, _) = openFeedbackSignedIn()
        chooseProductAndCategory(screen)
        // Three spaces get past the on-screen check, since the toast awaited here is the error
        // toast and not the incomplete one, yet the server records no feedback and the screen
        // stays open.
        SupportUi.type("   ")
        click(screen.getString(R.string.zen_submit_button))
        waitFor("the refusal") { SupportUi.toast() == screen.getString(R.string.zen_error_message_toast) }
        assertTrue(api.feedbacks.isEmpty())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun feedbackCheckWantsTheDeviceAndTheDescription() {
        val (screen, _) = openFeedbackSignedIn()
        // Reads the screen's private stateHolder field so the check below can be built over the
        // same state that the clicks and typing change.
        val ui = FeedBackActivity::class.java.getDeclaredField("stateHolder").apply { isAccessible = true }.get(screen) as FeedBackActivityUI
        val error = mutableStateOf(false)
        var passed = false
        // The lambda only records that it ran, and error is a state owned by the test, so both
        // results of the check can be read directly.
        val check = ValidateAndShowError(ViewModelProvider(screen)[FeedBackViewModel::class.java], ui, { passed = true }, error)
        check()
        assertTrue(error.value)
        assertFalse(passed)
        // Reset so that the second assertFalse proves the second call left error unset, not just
        // that it was never set.
        error.value = false
        chooseProductAndCategory(screen)
        SupportUi.type("No sound")
        check()
        assertFalse(error.value)
        assertTrue(passed)
    }

    /** A picker's provider that lists no display name (an empty cursor without that column). */
    class NamelessProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(arrayOf(OpenableColumns.SIZE))
        override fun getType(uri: Uri) = "image/png"
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun aFileWithoutADisplayNameUploadsUnderATimeName() {
        // Registers the provider under the authority used by the URI built below.
        Robolectric.setupContentProvider(NamelessProvider::class.java, "picker.nameless")
        val (screen, account) = openFeedbackSignedIn()
        // Only creates the cache file that NamelessProvider.openFile will serve; the URI it
        // returns is not used.
        pickable("shot", 100)
        attach(screen, Uri.parse("content://picker.nameless/shot"))
        waitFor("the upload") { s3.objects.size == 1 }
        // With no name to use, the key ends in digits and .jpg under the user's feedback prefix,
        // even though getType reports image/png.
        assertTrue(s3.objects.keys.single().matches(Regex(".*/user/${account.uid}/feedback/\\d+\\.jpg")))
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun displaySizesFollowTheScreenDensity() {
        assertEquals(30f, AppDisplayUtil.dpToPx(app, 15f), 0.01f)
        val px = Paint().apply { textSize = 20f }.measureText("Blurry image")
        assertEquals(px / 2, AppDisplayUtil.measureTextWidthDp(app, "Blurry image", 20f), 0.01f)
    }

    @Test
    fun cameraAsksForPermissionAndSendsToSettingsWhenRefused() {
        val (screen, _) = openFeedbackSignedIn()
        chooseSource(screen, R.id.tv_take_avatar)
        // Confirms the tip shown before the system permission request is made.
        SupportUi.confirmTip(screen)
        val ask = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), ask.requestedPermissions.toList())
        // A denial opens a second tip whose confirm button starts the app-details settings screen.
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        SupportUi.settle()
        assertEquals(screen.getString(R.string.zen_not_access_camera), SupportUi.tipTitle(screen))
        SupportUi.confirmTip(screen)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(screen).action)

        // Once the permission is granted, choosing the camera again starts the capture straight
        // away, with no tip to confirm, and passes an output URI for the photo.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        chooseSource(screen, R.id.tv_take_avatar)
        val capture = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        assertTrue(capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT) != null)
    }

    // ---- help, contact, language, about, settings, web pages ----

    @Test
    fun helpCenterOpensFaqPagesMailAndDialer() {
        val help = open(HelpCenterActivity::class.java)
        // The FAQ entries come from the API server, so the test waits for one to appear before
        // clicking it.
        waitFor("the FAQ list") { shows("The picture is blurry") }
        click("The picture is blurry")
        val page = started(help)
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("https://help.example/focus", page.getStringExtra("WEB_VIEW_KEY"))
        assertEquals("The picture is blurry", page.getStringExtra("WEB_VIEW_TITLE"))

        click(help.getString(R.string.zen_email_message))
        assertEquals("mailto:support@company.example", started(help).dataString)
        click(help.getString(R.string.zen_contact_telephone_call))
        // The call option first shows the number, and tapping the number starts ACTION_DIAL with a
        // tel: URI.
        click("555-0100")
        started(help).let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:555-0100", it.dataString) }
    }

    @Test
    fun contactUsMailsEachAddressAndGatesFeedbackBehindLogin() {
        val contact = open(ContactUsActivity::class.java)
        click(contact.getString(R.string.zen_contact_sales_japan))
        assertEquals("mailto:sales-jp@example.com", started(contact).dataString)
        click(contact.getString(R.string.zen_contact_consult))
        assertEquals("mailto:support@example.com", started(contact).dataString)
        click(contact.getString(R.string.zen_user_feedback))
        // No session exists in this test, so the feedback row starts the login screen instead of
        // the feedback screen.
        assertEquals(LoginMainCPActivity::class.java.name, started(contact).component!!.className)
        click(contact.getString(R.string.zen_contact_telephone_call))
        click(contact.getString(R.string.zen_contact_telephone_number))
        assertEquals("tel:555-0100", started(contact).dataString)
    }

    @Test
    fun callingWithoutADialerKeepsContactAndHelpOpen() {
        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // for intents nothing resolves, such as this dial intent, so the screens must handle the
        // failure and stay open.
        shadowOf(app).checkActivities(true)
        val contact = open(ContactUsActivity::class.java)
        click(contact.getString(R.string.zen_contact_telephone_call))
        click(contact.getString(R.string.zen_contact_telephone_number))
        assertFalse(contact.isFinishing)
        val help = open(HelpCenterActivity::class.java)
        click(help.getString(R.string.zen_contact_telephone_call))
        click("555-0100")
        assertFalse(help.isFinishing)
    }

    @Test
    fun languageChoiceIsSavedAndRestartsMainInThatLanguage() {
        // Mall data is placed in both preferences and memory so the assertions below can show that
        // saving a language empties both.
        AppCacheUtil.putStringSync(app, "SP_MALL_DATA", "{\"code\":\"200\"}")
        MallLocalCache.updateMallData("{\"code\":\"200\"}")
        val screen = open(LanguageSetActivity::class.java)
        click("简体中文")
        click(screen.getString(R.string.zen_save))

        // The preference keeps the label shown in the list, and a second key keeps the language
        // code.
        assertEquals("简体中文", AppCacheUtil.getPreferenceString(app, "SP_KEY_LANGUAGE", ""))
        assertEquals("zh", AppCacheUtil.getPreferenceString(app, "SP_APP_LANGUAGE", ""))
        assertEquals("", AppCacheUtil.getPreferenceString(app, "SP_MALL_DATA", ""))
        assertEquals("", MallLocalCache.getMallData())
        val restart = started(screen)
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // The restart starts a new task and finishes the language screen.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(screen.isFinishing)
        val main = open(MainActivity::class.java, restart)
        assertEquals("zh", main.resources.configuration.locales[0].language)
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu
        assertEquals(listOf("投影仪", "我的"), (0 until tabs.size()).map { tabs.getItem(it).title.toString() })
        assertTrue(shows("添加投影仪"))

        val again = open(LanguageSetActivity::class.java)
        click("English")
        // The save label is clicked in Chinese because the first save switched the app's language.
        click("保存")
        val english = open(MainActivity::class.java, started(again))
        assertEquals("Projector", english.findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.getItem(0).title)
        assertTrue(shows("Add a projector"))
    }

    @Test
    fun grayedOutSaveIgnoresTapsUntilEnabled() {
        val grayed = androidx.compose.runtime.mutableStateOf(true)
        var saves = 0
        val screen = open(FragmentActivity::class.java)
        screen.setContentView(androidx.compose.ui.platform.ComposeView(screen).apply {
            // Hosts only the title bar in a bare activity, so the tap count depends on nothing but
            // the grayed flag.
            setContent { setTitleViewWithSave("Language", "Save", grayed.value, cancel = {}) { saves++ } }
        })
        SupportUi.settle()
        SupportUi.press("Save")
        assertEquals(0, saves)
        // Changing the state needs settle() so the bar recomposes before the next press is read.
        grayed.value = false
        SupportUi.settle()
        SupportUi.press("Save")
        assertEquals(1, saves)
        grayed.value = true
        SupportUi.settle()
        SupportUi.press("Save")
        assertEquals(1, saves)
    }

    @Test
    fun aboutShowsVersionOpensAgreementsAndOffersTheStoreUpdate() {
        // 0.9.0 is older than the installed 1.0.0 shown below, so the screen should report the app
        // as up to date and show no update button.
        api.latestAppVersion = "0.9.0"
        // Built with a controller instead of open() so the test can pause and resume it later to
        // repeat the version check.
        val controller = Robolectric.buildActivity(AboutActivity::class.java).setup()
        val about = controller.get()
        waitFor("the update check") { shows(about.getString(R.string.zen_already_update_note)) }
        assertFalse(shows(about.getString(R.string.zen_update_button)))
        assertTrue(shows(about.getString(R.string.zen_about_app_version) + " V1.0.0"))
        click(about.getString(R.string.zen_login_privacy_agreement))
        assertEquals(ApiConfig.privacyPolicyUrl, started(about).getStringExtra("WEB_VIEW_KEY"))
        click(about.getString(R.string.zen_login_user_agreement))
        assertEquals(ApiConfig.serviceAgreementUrl, started(about).getStringExtra("WEB_VIEW_KEY"))

        api.latestAppVersion = "1.1.0"
        // Resuming checks the version again; now 1.1.0 is newer than 1.0.0, so the update button
        // appears and opens the store details page.
        controller.pause().resume()
        waitFor("the update offer") { shows(about.getString(R.string.zen_update_button)) }
        click(about.getString(R.string.zen_update_button))
        assertEquals("market://details?id=com.smart.aurzen", started(about).dataString)
    }

    @Test
    fun settingsRowsOpenTheirScreensAndSignOutEndsTheSession() {
        api.signedIn("13800000002")
        val settings = open(SettingActivity::class.java)
        for ((row, screen) in listOf(
            R.string.zen_profile_personal_information to UserInformationActivity::class.java,
            R.string.zen_profile_account_security to AccountSecurityActivity::class.java,
            R.string.zen_profile_language to LanguageSetActivity::class.java,
            R.string.zen_profile_about to AboutActivity::class.java,
        )) {
            click(settings.getString(row))
            assertEquals(screen.name, started(settings).component!!.className)
        }
        click(settings.getString(R.string.zen_profile_sign_out))
        SupportUi.confirmTip(settings)
        // The screen finishes only after the sign-out completes; afterwards the local token is
        // invalid and the server holds no sessions.
        waitFor("the sign-out") { settings.isFinishing }
        assertFalse(TokenHelper.getInstance().isSessionValid())
        assertTrue(api.sessions.isEmpty())
    }

    @Test
    fun loadingSpinnerClosedByBackStopsAndTurnsAgainWhenShownAgain() {
        val screen = open(FragmentActivity::class.java)
        val loading = com.smart.aurzen.common.view.LoadingDialog.newInstance()
        // Reads the private animator field by reflection; its value is the animator turning the
        // icon, or null once the spinner has stopped.
        val spinner = loading.javaClass.getDeclaredField("rotateAnimator").apply { isAccessible = true }
        // A local function, not a stored value, so it always reads the icon of the dialog
        // currently shown, which may be a different one after the dialog is shown again.
        fun icon() = loading.requireDialog().findViewById<android.widget.ImageView>(R.id.iv_loading)
        loading.show(screen.supportFragmentManager, "loading")
        SupportUi.settle()
        assertTrue((spinner.get(loading) as android.animation.ObjectAnimator).target === icon())
        loading.requireDialog().onBackPressed()
        SupportUi.settle()
        // Closing with back leaves no animator behind, and showing the dialog again builds a new
        // animator on the new icon.
        assertTrue(spinner.get(loading) == null)
        loading.show(screen.supportFragmentManager, "loading")
        SupportUi.settle()
        assertTrue((spinner.get(loading) as android.animation.ObjectAnimator).target === icon())
    }

    @Test
    fun webViewerLoadsTheCallersPageAndLegalPagesPointAtIt() {
        val legal = open(FragmentActivity::class.java)
        // Page 1 opens the privacy policy in the web viewer.
        LegalPages.open(1, legal)
        val intent = started(legal)
        assertEquals(ApiConfig.privacyPolicyUrl, intent.getStringExtra("WEB_VIEW_KEY"))
        val page = open(WebViewActivity::class.java, intent)
        assertTrue(shows(page.getString(R.string.zen_login_privacy_agreement)))
        assertEquals(ApiConfig.privacyPolicyUrl, shadowOf(SupportUi.find(page, WebView::class.java)).lastLoadedUrl)
        // The default bar has two text-less controls, and tapping the last one finishes the page.
        // With WEB_VIEW_NO_RIGHT_CLICK set below, only one remains and back still finishes it.
        assertEquals(2, SupportUi.textless(page).size)
        SupportUi.tap(SupportUi.textless(page).last())
        assertTrue(page.isFinishing)

        val guide = open(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java)
            .putExtra("WEB_VIEW_KEY", "https://help.example/guide").putExtra("WEB_VIEW_NO_RIGHT_CLICK", true))
        assertEquals("https://help.example/guide", shadowOf(SupportUi.find(guide, WebView::class.java)).lastLoadedUrl)
        assertEquals(1, SupportUi.textless(guide).size)
        guide.onBackPressedDispatcher.onBackPressed()
        assertTrue(guide.isFinishing)
    }

    // ---- mall, search, community (hosted as a tab would host them) ----

    @Test
    fun mallShowsCategoryProductsOpensThemAndSearch() {
        // Hosts the fragment the way a tab would, so it loads the shop home from the API server.
        val host = SupportUi.host(MallFragment())
        waitFor("the shop home") { shows("ZIP Pocket Projector") }
        assertTrue(shows("Accessories"))
        // The raw shop response is kept in preferences, which is why the product's link can be
        // found in the cached text.
        assertTrue(AppCacheUtil.getPreferenceString(app, "SP_MALL_DATA", "")!!.contains("shop.example/zip"))
        click("ZIP Pocket Projector")
        started(host).let {
            assertEquals("https://shop.example/zip", it.getStringExtra("WEB_VIEW_KEY"))
            assertEquals("ZIP Pocket Projector", it.getStringExtra("WEB_VIEW_TITLE"))
        }
        // The first text-less view, here the picture rather than a product row, opens its own
        // page.
        SupportUi.tap(SupportUi.textless().first())
        assertEquals("https://shop.example/sale", started(host).getStringExtra("WEB_VIEW_KEY"))
        SupportUi.press(host.getString(R.string.zen_search_hint))
        assertEquals(SearchActivity::class.java.name, started(host).component!!.className)
    }

    @Test
    fun searchShowsResultsRecommendationsAndKeepsTenTerms() {
        val search = open(SearchActivity::class.java)
        // "stand" returns a result and no recommendations, so the recommended product is absent.
        SupportUi.type("stand")
        SupportUi.keyboardDone()
        waitFor("the results") { shows("Projector Stand") }
        assertFalse(shows("D1 Projector"))
        click("Projector Stand")
        assertEquals("https://shop.example/stand", started(search).getStringExtra("WEB_VIEW_KEY"))

        SupportUi.type("lamp")
        SupportUi.keyboardDone()
        // "lamp" finds nothing and brings up the recommendations instead.
        waitFor("the recommendations") { shows("D1 Projector") }
        for (i in 1..10) { SupportUi.type("term$i"); SupportUi.keyboardDone() }
        // 12 requests: "stand", "lamp" and the ten numbered terms.
        waitFor("the searches") { api.log.count { it.startsWith("/shop/v1/search") } == 12 }
        // History keeps the latest ten terms, newest first, so "stand" and "lamp" have been
        // dropped.
        assertEquals((10 downTo 1).map { "term$it" }, AppCacheUtil.readLines(search, "Search_History_List"))
    }

    @Test
    fun searchWithNothingToShowEndsLoadingClearsResultsAndSaysSo() {
        val search = open(SearchActivity::class.java)
        SupportUi.type("stand")
        SupportUi.keyboardDone()
        waitFor("the results") { shows("Projector Stand") }
        // From here on, every search returns empty results and empty recommendations.
        api.route("/shop/v1/search") { api.ok(mapOf("search_result" to emptyList<Any>(), "recommend_products" to emptyList<Any>())) }
        SupportUi.type("zzz")
        // Done, then one main-thread task at a time: the looper never idles while a loading dialog spins.
        SupportUi.find(search, androidx.compose.ui.platform.ComposeView::class.java).getChildAt(0)
            .onCreateInputConnection(android.view.inputmethod.EditorInfo())!!.performEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        // 10_000_000_000 ns is a ten-second limit. Running one task per pass, with a 5 ms sleep,
        // gives background work time to post its result back to the main thread.
        val end = System.nanoTime() + 10_000_000_000
        while (SupportUi.toast() != search.getString(R.string.zen_search_no_result) && System.nanoTime() < end) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask()
            Thread.sleep(5)
        }
        assertEquals(search.getString(R.string.zen_search_no_result), SupportUi.toast())
        SupportUi.settle()
        // Loading has ended, and the earlier results are gone rather than left on screen.
        assertEquals(false, androidx.lifecycle.ViewModelProvider(search)[SearchViewModel::class.java].getOnSearch().value)
        assertFalse(shows("Projector Stand"))
    }

    @Test
    fun communityOpensTutorialsForumBannerContactAndWarranty() {
        // Hosted like the mall fragment, so the community home loads from the API server.
        val host = SupportUi.host(CommunityFragment())
        waitFor("the community home") { shows("Set up your projector") }
        click("Set up your projector")
        started(host).let {
            assertEquals("https://community.example/setup", it.getStringExtra("WEB_VIEW_KEY"))
            assertEquals("Set up your projector", it.getStringExtra("WEB_VIEW_TITLE"))
        }
        // The first text-less view opens the forum home and the last opens a single topic.
        SupportUi.tap(SupportUi.textless().first())
        assertEquals("https://community.example/", started(host).getStringExtra("WEB_VIEW_KEY"))
        SupportUi.tap(SupportUi.textless().last())
        assertEquals("https://community.example/t/1", started(host).getStringExtra("WEB_VIEW_KEY"))
        click(host.getString(R.string.zen_community_warranty))
        assertEquals("https://brand.example/pages/warranty-policy", started(host).getStringExtra("WEB_VIEW_KEY"))
        click(host.getString(R.string.zen_contact_us))
        assertEquals(ContactUsActivity::class.java.name, started(host).component!!.className)
        // No session exists here either, so feedback starts the login screen.
        click(host.getString(R.string.zen_user_feedback))
        assertEquals(LoginMainCPActivity::class.java.name, started(host).component!!.className)
    }
}
