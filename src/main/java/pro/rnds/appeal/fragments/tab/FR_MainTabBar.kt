/*
 * Hosts the main bottom navigation. Each item selection builds a new child fragment and swaps it
 * into nav_host_fragment through childFragmentManager, so a tab switch starts that tab from
 * scratch.
 */
package pro.rnds.appeal.fragments.tab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomnavigation.BottomNavigationView
import pro.rnds.appeal.R
import pro.rnds.appeal.ui.dashboard.DashboardFragment
import pro.rnds.appeal.ui.home.HomeFragment
import pro.rnds.appeal.ui.notifications.NotificationsFragment
import pro.rnds.core.BasicFragment

/**
 * Bottom navigation over three tabs; each selection replaces the child fragment in
 * nav_host_fragment. The home tab is shown on a fresh start, a restored one keeps its child.
 */
class FR_MainTabBar : BasicFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<BottomNavigationView>(R.id.nav_view).setOnNavigationItemSelectedListener { item ->
            showTab(item.itemId)
            // Returning true lets the bar mark the tapped item as selected.
            true
        }
        // After a restore, the child fragment manager brings back the last shown tab itself, and
        // replacing it here would throw that state away.
        if (savedInstanceState == null)
            showTab(R.id.navigation_home)
    }

    private fun showTab(itemId: Int) {
        // Any id other than these two, including navigation_home, falls back to HomeFragment.
        val fragment = when (itemId) {
            R.id.navigation_dashboard -> DashboardFragment()
            R.id.navigation_notifications -> NotificationsFragment()
            else -> HomeFragment()
        }
        childFragmentManager.beginTransaction().replace(R.id.nav_host_fragment, fragment).commit()
    }
}
