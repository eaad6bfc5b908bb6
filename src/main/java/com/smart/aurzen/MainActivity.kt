/*
 * Hosts two fragment pages in a ViewPager2 that only the bottom navigation bar drives: swiping is
 * off, selecting an item jumps to its page without animation, and reselecting or long-pressing an
 * item does nothing more. onCreate must inflate the binding before setupViewPager, which assigns
 * viewPager2 before selectInitialTab reads it, because reading the lateinit field earlier would
 * throw. Back presses open the home screen while the activity stays alive.
 */
package com.smart.aurzen

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.smart.aurzen.activity.BaseActivity
import app.logging.AppLogger
import pager.MainPagerAdapter
import viewbinding.ActivityMainBinding

class MainActivity : BaseActivity() {

    companion object

    /**
     * Both fragments are built with the activity, and their order in createFragments makes control
     * page 0 and profile page 1.
     */
    private val controllerFragment = ControlFragment()

    private val profileFragment = ProfileFragment()
    private lateinit var binding: ActivityMainBinding
    private lateinit var viewPager2: ViewPager2


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val bottomNavigationView = binding.bottomNavigationView
        // A null tint list lets the menu icons show their own drawable colors.
        bottomNavigationView.itemIconTintList = null
        setupViewPager(bottomNavigationView)
        selectInitialTab(bottomNavigationView)
        attachLongClickListeners(bottomNavigationView)
    }

    override fun onResume() {
        super.onResume()
        AppLogger.tag("MainActivity").debug("MainActivity onResume")
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.tag("MainActivity").debug("MainActivity  onDestroy")
    }

    @Deprecated("Deprecated in Java")
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startMain)
    }

    private fun setupViewPager(bottomNavigationView: BottomNavigationView) {
        viewPager2 = binding.zenViewpager
        val adapter = MainPagerAdapter(this, createFragments())
        viewPager2.adapter = adapter
        viewPager2.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // There are only two pages, so a limit of 3 keeps both fragments alive off screen.
        viewPager2.offscreenPageLimit = 3
        viewPager2.isUserInputEnabled = false
        setupNavigation(bottomNavigationView)
    }

    private fun setupNavigation(bottomNavigationView: BottomNavigationView) {
        bottomNavigationView.setOnItemReselectedListener(::onItemReselected)
        bottomNavigationView.setOnItemSelectedListener { item ->
            onItemSelected(item)
        }
    }

    private fun onItemReselected(item: MenuItem) {}

    /**
     * Returns true for every item so the bar marks it selected, and an id outside the two cases
     * leaves the page as it is.
     */
    private fun onItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.zen_controllerFragment -> viewPager2.setCurrentItem(0, false)
            R.id.zen_profileFragment -> viewPager2.setCurrentItem(1, false)
        }
        return true
    }

    private fun attachLongClickListeners(view: BottomNavigationView) {
        val itemIds = listOf(
            R.id.zen_controllerFragment,
            R.id.zen_profileFragment,
        )
        // Relies on the bar's first child being a ViewGroup whose item views are in the same order
        // as itemIds, so index 1 must hold the view with id zen_profileFragment.
        val menuItemsContainer = view.getChildAt(0) as ViewGroup
        for (index in itemIds.indices) {
            val menuView = menuItemsContainer.getChildAt(index)
            menuView.findViewById<View>(itemIds[index]).setOnLongClickListener {
                consumeLongClick(it)
            }
        }
    }

    /**
     * Returning true consumes the long click, so no other long-press handling runs.
     */
    private fun consumeLongClick(view: View): Boolean = true

    private fun createFragments(): List<Fragment> {
        return mutableListOf<Fragment>().apply {
            add(controllerFragment)
            add(profileFragment)
        }
    }

    private fun selectInitialTab(view: BottomNavigationView) {
        viewPager2.setCurrentItem(0, false)
        // Checks the first menu item by hand so the bar's highlight matches page 0.
        view.menu.getItem(0).isChecked = true
    }


}
