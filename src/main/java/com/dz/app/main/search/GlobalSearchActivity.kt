/*
 * Opens the global search screen on top of the inherited warrant search screen, passing the search
 * market and block arrays plus either a group id and source page hash code or a request code. Both
 * launchers pack these into one Bundle. readBundle unpacks it, and any key that is missing gives
 * 0. initView then hides the warrant and CBBC view, shows cancel, sets the input hint, and uses
 * requestCode to switch the view model's H5 callback flag, so that flag is right only if
 * readBundle has run before initView.
 */
package com.dz.app.main.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dz.app.R
import com.dz.app.base.BaseFragment
import com.dz.app.main.market.util.Stocks
import com.dz.app.main.optional.presenter.OptionalContract
import com.velvono.common.Callback
import com.velvono.util.UIUtils

class GlobalSearchActivity : WarrantSearchActivity(), OptionalContract.IGetGroupIdCallback, Callback {

    private var mGroupId = 0
    private var lastPageHashCode = 0

    private var requestCode = 0
    companion object {
        private const val ARG_GROUP_ID = "arg"
        private const val ARG_LAST_PAGE_HASHCODE = "arg3"

        /**
         * groupId defaults to -1 here, but a launch through startForResult never writes
         * ARG_GROUP_ID, so readBundle falls back to 0 in that case.
         */
        fun start(context: Context, groupId: Int = -1, sourceHashCode: Int= 0) {
            val activity: Context = context
            val bundle = Bundle()
            val intent = Intent(activity, GlobalSearchActivity::class.java)
            bundle.putIntArray("object", Stocks.getSearchMarkets())
            bundle.putIntArray("object1", Stocks.getSearchBlocks())
            bundle.putInt(ARG_GROUP_ID, groupId)
            bundle.putInt(ARG_LAST_PAGE_HASHCODE, sourceHashCode)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }

        const val REQUEST_NEW_MARKETS = 2189
        /**
         * 以 startActivityForResult 方式打开搜索页；context 不是 Activity 时直接打开
         */
        fun startForResult(context: Context, requestCode: Int) {
            val activity: Context = context
            val bundle = Bundle()
            val intent = Intent(activity, GlobalSearchActivity::class.java)
            bundle.putIntArray("object", Stocks.getSearchMarkets())
            bundle.putIntArray("object1", Stocks.getSearchBlocks())
            // Stored under "what" and read back into requestCode; this launcher writes no group id
            // and no hash code.
            bundle.putInt("what", requestCode)
            intent.putExtras(bundle)
            if (activity is Activity) {
                activity.startActivityForResult(intent, requestCode)
                return
            }
            activity.startActivity(intent)
        }
    }

    /**
     * Gives the group id that readBundle read: -1 when start was called without one, or 0 when the
     * key is absent.
     */
    override fun getGroupId(): Int {
        return mGroupId
    }

    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        // A null bundle leaves all three fields at 0.
        mGroupId = bundle?.getInt(ARG_GROUP_ID, 0) ?: 0
        lastPageHashCode = bundle?.getInt(ARG_LAST_PAGE_HASHCODE, 0) ?: 0

        requestCode = bundle?.getInt("what", 0) ?: 0
    }

    override fun initView() {
        super.initView()
        mAllWarrantCBBCView?.visibility = View.GONE
        mCancelView?.visibility = View.VISIBLE
        mInputView?.hint = UIUtils.getString(this, R.string.search_input_hint)
        // For example, startForResult(ctx, 2189) turns the flag on; start never writes "what", so
        // requestCode stays 0 and the flag is false.
        mSearchViewModel?.isH5CallbackNeed?.value = requestCode == REQUEST_NEW_MARKETS
    }

    override fun nextStep(code: Int, msg: String?) {

    }

    override fun createHistorySearchFragment(): BaseFragment {
        return GlobalHistorySearchFragment()
    }

    override fun createResultSearchFragment(): BaseFragment {
        return GlobalResultSearchFragment()
    }

    override fun getCacheKey(): String {
        return ""
    }

}
