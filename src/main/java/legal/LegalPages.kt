/*
 * Builds the url and title extras for WebViewActivity and starts it with a slide-in from the
 * right.
 */
package legal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityOptionsCompat
import app.network.ApiConfig
import com.smart.aurzen.R
import com.smart.aurzen.activity.WebViewActivity

/**
 * Opens a legal page in WebViewActivity: page 0 is the user agreement, 1 the privacy policy.
 */
object LegalPages {

    fun open(page: Int, context: Context) {
        val bundle = Bundle()
        // Any page other than 0 opens the privacy policy, so 1 and 5 open the same page.
        if (page == 0) {
            // The URL is read from ApiConfig at call time, so it follows the current base URL.
            bundle.putString("WEB_VIEW_KEY", ApiConfig.serviceAgreementUrl)
            bundle.putString("WEB_VIEW_TITLE", context.getString(R.string.zen_login_user_agreement))
        } else {
            bundle.putString("WEB_VIEW_KEY", ApiConfig.privacyPolicyUrl)
            bundle.putString("WEB_VIEW_TITLE", context.getString(R.string.zen_login_privacy_agreement))
        }
        val options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.zen_in_from_right, R.anim.zen_out_to_left)
        val intent = Intent().apply {
            putExtras(bundle)
            setClass(context, WebViewActivity::class.java)
        }
        // The animation options bundle goes with the start, so the slide plays as the page opens.
        context.startActivity(intent, options.toBundle())
    }
}
