// Part of the replacement for the Kotlin Android Extensions "kotlinx.android.synthetic" view properties (the
// compiler plugin that generated them can't run here), written from the seven app files that import them.
// The lookups are in Java so that the Kotlin properties built on them get platform types, as the plugin's did:
// callers may use both `view.x` and `view?.x`, and a fragment whose view is gone gives null.
package kotlinx.android.synthetic;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

public final class SyntheticViews {

    private SyntheticViews() {
    }

    /** The view with the id in the activity's content. */
    public static <T extends View> T find(Activity activity, int id) {
        // The view is looked up again on each access, while the plugin cached the views it had
        // found.
        return activity.findViewById(id);
    }

    /** The view with the id in the fragment's view, or null while the fragment has no view. */
    public static <T extends View> T find(Fragment fragment, int id) {
        View root = fragment.getView();
        return root == null ? null : root.findViewById(id);
    }
}
