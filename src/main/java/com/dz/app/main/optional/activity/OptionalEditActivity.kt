/*
 * Hosts a two-tab editing screen whose tabs flip a ViewSwitcher between a list-edit fragment and a
 * group-edit fragment. start launches it for a result, with the group id and an optional action as
 * extras. readBundle copies those extras into fields, and initContentView places the fields in the
 * fragments' arguments. Tapping back and tapping the right-hand complete text both run
 * doUpdateCompleted. A guest user is sent away on every resume.
 */
package com.dz.app.main.optional.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ViewSwitcher

import com.dz.app.R
import com.dz.app.base.AppBaseActivity
import com.dz.app.main.optional.fragment.OptionalGroupEditFragment
import com.dz.app.main.optional.fragment.OptionalListEditFragment
import com.dz.common.AppUtil
import com.dz.common.setupCustomTab
import com.velvono.util.UIUtils
import com.google.android.material.tabs.TabLayout

class OptionalEditActivity : AppBaseActivity() {

    companion object {
        /**
         * A value callers may pass as action. This class never inspects it; it only forwards it
         * unchanged to both fragments.
         */
        const val ACTION_SELECT_ALL = "select_all"
        /**
         * The request code the launching activity sees in its onActivityResult.
         */
        private const val REQCODE_OPTIONAL_EDIT = 2001

        fun start(activity: Activity, groupId: Int) {
            start(activity, groupId, null)
        }

        /**
         * A null action is still stored as an extra, so getStringExtra in readBundle later yields
         * null.
         */
        fun start(activity: Activity, groupId: Int, action: String?) {
            val intent = Intent(activity, OptionalEditActivity::class.java)
            // The keys "arg" and "action" must match those read in readBundle and written to the
            // fragment bundle.
            intent.putExtra("arg", groupId)
            intent.putExtra("action", action)
            activity.startActivityForResult(intent, REQCODE_OPTIONAL_EDIT)
        }
    }

    private var viewSwitcher: ViewSwitcher? = null

    private var optionalListEditFragment: OptionalListEditFragment? = null
    private var optionalGroupEditFragment: OptionalGroupEditFragment? = null

    private var groupId = 0
    private var action: String? = null

    override fun getContentLayoutResource() = R.layout.activity_new_optional_edit


    /**
     * Turns the right-hand text into a visible complete button, whose tap lands in
     * onRightTextClicked.
     */
    override fun initContentData() {
        setTitle(R.string.editor)
        mTitleView.setTextColor(UIUtils.getColorByAttr(this, R.attr.optional_edit_title))
        mRightTextView.setTextColor(UIUtils.getColorByAttr(this, R.attr.optional_edit_title))
        mRightTextView.text = getString(R.string.complete)
        mRightTextView.visibility = View.VISIBLE
    }

    override fun initContentView(contentView: View?) {
        viewSwitcher = contentView?.findViewById(R.id.optional_view_switcher_id)
        val titles =
            mutableListOf(getString(R.string.optional_editor), getString(R.string.optional_group_editor))
        val tabLayout = findViewById<TabLayout>(R.id.optional_tab_layout_id)
        // Tab 0 starts selected. Index 1 shows group editing and any other index shows the list.
        // Each switch notifies the newly shown fragment first, then the hidden one.
        tabLayout.setupCustomTab(titles, 0) { index: Int ->
            viewSwitcher?.setDisplayedChild(index)
            when (index) {
                1 -> {
                    optionalGroupEditFragment?.onFragmentShown()
                    optionalListEditFragment?.onFragmentHidden()
                }
                else -> {
                    optionalListEditFragment?.onFragmentShown()
                    optionalGroupEditFragment?.onFragmentHidden()
                }
            }
        }
        // After recreation the fragment manager restores fragments into their containers, so they
        // are looked up first. When both are found they are reused and no new ones are added.
        optionalListEditFragment = supportFragmentManager
            .findFragmentById(R.id.optional_edit_list_container_id) as? OptionalListEditFragment
        optionalGroupEditFragment = supportFragmentManager
            .findFragmentById(R.id.optional_edit_group_container_id) as? OptionalGroupEditFragment
        if (optionalListEditFragment != null && optionalGroupEditFragment != null) {
            return
        }
        optionalListEditFragment = OptionalListEditFragment()
        optionalGroupEditFragment = OptionalGroupEditFragment()

        // One Bundle instance becomes the arguments of both fragments, so both receive the same
        // group id and action.
        val bundle = Bundle()
        bundle.putInt("arg", groupId)
        bundle.putString("action", action)
        optionalListEditFragment!!.arguments = bundle
        optionalGroupEditFragment!!.arguments = bundle


        // commitAllowingStateLoss lets the add run even after state was saved, though the
        // transaction may then be lost if the activity is restored.
        supportFragmentManager.beginTransaction()
            .add(R.id.optional_edit_list_container_id, optionalListEditFragment!!)
            .add(R.id.optional_edit_group_container_id, optionalGroupEditFragment!!)
            .commitAllowingStateLoss()

    }

    /**
     * Runs the completion step before the base class handles the back press.
     */
    override fun onBackClicked() {
        doUpdateCompleted()
        super.onBackClicked()
    }

    /**
     * The check runs on every resume, so a user who became a guest while the screen was hidden is
     * closed out on return.
     */
    override fun onResume() {
        super.onResume()
        if (AppUtil.checkIfGuest(this)) {
            finish()
        }
    }

    /**
     * Runs the same completion step as back, then closes. No result is set here, so the caller
     * receives the default canceled result.
     */
    override fun onRightTextClicked() {
        doUpdateCompleted()
        finish()
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // Values come from the launching intent, not the passed bundle. A missing arg gives group
        // id 0.
        action = intent.getStringExtra("action")
        groupId = intent.getIntExtra("arg", 0)
    }

    private fun doUpdateCompleted() {
        // 暂时没有东西需要更新
    }

}
