/*
 * Restyles TabLayout tabs as the selection changes. A selected tab is redrawn in checked style
 * through setCustomTab. An unselected tab either gets the normal style or loses its custom view.
 * With isEdgeAlign on, the first tab is aligned to START and the last to END, while other tabs
 * pass -1 as gravity. The shared isSettingUp flag suppresses onTabSelect while it is true, and
 * reselection only logs.
 */
package com.dz.common

import android.view.Gravity
import com.velvono.util.LogUtils
import com.google.android.material.tabs.TabLayout
import kotlin.jvm.internal.Ref

class SetupCustomTabTabListener(
	private val currentTab: Int,
	private val isEdgeAlign: Boolean,
	private val tabCount: Int,
	private val tabLayout: TabLayout,
	private val tabItemWidth: Int,
	private val tabHeight: Int,
	private val checkTextSizeInSp: Float,
	private val checkColor: Int,
	private val indicatorHeightInDp: Int,
	private val indicatorWidthInDp: Int,
	private val isSettingUp: Ref.BooleanRef,
	private val onTabSelect: (position: Int) -> Unit,
	private val textSizeInSp: Float,
	private val normalColor: Int
) : TabLayout.OnTabSelectedListener
{
	override fun onTabSelected(tab: TabLayout.Tab?)
	{
		LogUtils.DEBUG.e("setupCustomTab", "${currentTab}=>>onTabSelected(${tab?.position})")
		// Styling below still runs while isSettingUp is true; only the caller's callback is
		// skipped.
		if (tab != null && !isSettingUp.element) onTabSelect(tab.position)
		val layoutDirection =
			if (isEdgeAlign && tab != null && tab.position == 0) Gravity.START
			else if (isEdgeAlign && tab != null && tab.position == tabCount - 1) Gravity.END
			else -1
		tabLayout.context.setCustomTab(
			tab,
			tabItemWidth, tabHeight,
			checkTextSizeInSp,
			checkColor = checkColor,
			indicatorHeightInDp = indicatorHeightInDp, indicatorWidthInDp = indicatorWidthInDp,
			gravity = layoutDirection,
			isCheck = true
		)
	}

	override fun onTabUnselected(tab: TabLayout.Tab?)
	{
		LogUtils.DEBUG.e("setupCustomTab", "${currentTab}=>>onTabUnselected(${tab?.position})")
		val layoutDirection =
			if (isEdgeAlign && tab != null && tab.position == 0) Gravity.START
			else if (isEdgeAlign && tab != null && tab.position == tabCount - 1) Gravity.END
			else -1
		// Only edge tabs keep a custom view when unselected: with 3 tabs, tab 1 gets
		// setCustomView(null), and with isEdgeAlign false every tab is cleared.
		if (layoutDirection != -1)
		{
			LogUtils.DEBUG.e("setupCustomTab", "${currentTab}=>>onTabUnselected=[position=${tab?.position}]")
			tabLayout.context.setCustomTab(
				tab,
				tabItemWidth, tabHeight,
				textSizeInSp, normalColor, normalColor,
				indicatorHeightInDp, indicatorWidthInDp,
				layoutDirection,
				false
			)
		}
		else tab?.setCustomView(null)
	}

	override fun onTabReselected(tab: TabLayout.Tab?)
	{
		LogUtils.DEBUG.e("setupCustomTab", "${currentTab}=>>onTabReselected()}")
	}
}
