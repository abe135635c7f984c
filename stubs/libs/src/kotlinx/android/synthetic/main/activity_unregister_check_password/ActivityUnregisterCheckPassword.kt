// Replacement for the Kotlin Android Extensions view properties of layout activity_unregister_check_password
// (kotlinx.android.synthetic.main.activity_unregister_check_password), written from the app file that imports them: each property looks
// its view up by id in the layout that file shows. The type is a platform type, as with the plugin (see SyntheticViews).
package kotlinx.android.synthetic.main.activity_unregister_check_password

import com.dz.app.R
import kotlinx.android.synthetic.SyntheticViews

val android.app.Activity.check_pwd_input_id get() = SyntheticViews.find<android.widget.EditText>(this, R.id.check_pwd_input_id)
val android.app.Activity.check_pwd_confirm_id get() = SyntheticViews.find<android.view.View>(this, R.id.check_pwd_confirm_id)
val android.app.Activity.check_pwd_view_switcher_id get() = SyntheticViews.find<android.widget.ViewAnimator>(this, R.id.check_pwd_view_switcher_id)
