// Replacement for the Kotlin Android Extensions view properties of layout dz_fragment_set_pwd
// (kotlinx.android.synthetic.main.dz_fragment_set_pwd), written from the app file that imports them: each property looks
// its view up by id in the layout that file shows. The type is a platform type, as with the plugin (see SyntheticViews).
package kotlinx.android.synthetic.main.dz_fragment_set_pwd

import com.dz.app.R
import kotlinx.android.synthetic.SyntheticViews

/**
 * Each property here runs findViewById on the fragment's view at every read and keeps nothing,
 * while the Kotlin Android Extensions plugin by default caches the views it finds per fragment, so
 * a repeated read here searches the view tree again each time; both give null while the fragment
 * has no view.
 */
val androidx.fragment.app.Fragment.set_pwd_root_id get() = SyntheticViews.find<android.view.View>(this, R.id.set_pwd_root_id)
val androidx.fragment.app.Fragment.set_pwd_head_id get() = SyntheticViews.find<android.widget.TextView>(this, R.id.set_pwd_head_id)
val androidx.fragment.app.Fragment.set_pwd_et_id get() = SyntheticViews.find<android.widget.EditText>(this, R.id.set_pwd_et_id)
val androidx.fragment.app.Fragment.set_pwd_show_iv_id get() = SyntheticViews.find<android.widget.ImageView>(this, R.id.set_pwd_show_iv_id)
val androidx.fragment.app.Fragment.set_pwd_clear_iv_id get() = SyntheticViews.find<android.view.View>(this, R.id.set_pwd_clear_iv_id)
val androidx.fragment.app.Fragment.set_pwd_confirm_tv_id get() = SyntheticViews.find<android.widget.TextView>(this, R.id.set_pwd_confirm_tv_id)
val androidx.fragment.app.Fragment.set_pwd_confirm_et_id get() = SyntheticViews.find<android.widget.EditText>(this, R.id.set_pwd_confirm_et_id)
val androidx.fragment.app.Fragment.set_pwd_confirm_show_iv_id get() = SyntheticViews.find<android.widget.ImageView>(this, R.id.set_pwd_confirm_show_iv_id)
val androidx.fragment.app.Fragment.set_pwd_confirm_clear_iv_id get() = SyntheticViews.find<android.view.View>(this, R.id.set_pwd_confirm_clear_iv_id)
val androidx.fragment.app.Fragment.set_pwd_old_head_id get() = SyntheticViews.find<android.widget.TextView>(this, R.id.set_pwd_old_head_id)
val androidx.fragment.app.Fragment.set_pwd_old_et_id get() = SyntheticViews.find<android.widget.EditText>(this, R.id.set_pwd_old_et_id)
val androidx.fragment.app.Fragment.set_pwd_old_show_iv_id get() = SyntheticViews.find<android.widget.ImageView>(this, R.id.set_pwd_old_show_iv_id)
val androidx.fragment.app.Fragment.set_pwd_old_clear_iv_id get() = SyntheticViews.find<android.view.View>(this, R.id.set_pwd_old_clear_iv_id)
val androidx.fragment.app.Fragment.set_pwd_phone_head_id get() = SyntheticViews.find<android.widget.TextView>(this, R.id.set_pwd_phone_head_id)
val androidx.fragment.app.Fragment.set_pwd_phone_et_id get() = SyntheticViews.find<android.widget.EditText>(this, R.id.set_pwd_phone_et_id)
val androidx.fragment.app.Fragment.set_pwd_phone_clear_iv_id get() = SyntheticViews.find<android.view.View>(this, R.id.set_pwd_phone_clear_iv_id)
val androidx.fragment.app.Fragment.set_pwd_error_phone_id get() = SyntheticViews.find<android.widget.TextView>(this, R.id.set_pwd_error_phone_id)
val androidx.fragment.app.Fragment.set_pwd_code_title_id get() = SyntheticViews.find<android.widget.TextView>(this, R.id.set_pwd_code_title_id)
val androidx.fragment.app.Fragment.set_pwd_code_et_id get() = SyntheticViews.find<android.widget.EditText>(this, R.id.set_pwd_code_et_id)
val androidx.fragment.app.Fragment.set_pwd_code_clear_iv_id get() = SyntheticViews.find<android.view.View>(this, R.id.set_pwd_code_clear_iv_id)
val androidx.fragment.app.Fragment.set_pwd_get_code_tv_id get() = SyntheticViews.find<android.widget.TextView>(this, R.id.set_pwd_get_code_tv_id)
val androidx.fragment.app.Fragment.set_pwd_account_head_id get() = SyntheticViews.find<android.widget.TextView>(this, R.id.set_pwd_account_head_id)
val androidx.fragment.app.Fragment.set_pwd_account_et_id get() = SyntheticViews.find<android.widget.EditText>(this, R.id.set_pwd_account_et_id)
val androidx.fragment.app.Fragment.set_pwd_account_clear_iv_id get() = SyntheticViews.find<android.view.View>(this, R.id.set_pwd_account_clear_iv_id)
val androidx.fragment.app.Fragment.set_pwd_hint_tv_id get() = SyntheticViews.find<android.widget.TextView>(this, R.id.set_pwd_hint_tv_id)
val androidx.fragment.app.Fragment.set_pwd_submit_btn_id get() = SyntheticViews.find<android.view.View>(this, R.id.set_pwd_submit_btn_id)
