/*
 * Declares six holder classes whose fields are all lateinit view references with no behaviour of
 * their own. Whatever fills a holder must assign every field that is later read, since reading an
 * unassigned lateinit field throws UninitializedPropertyAccessException.
 */
package app.adapters

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

// View holders of MultiModeRowAdapter's row kinds; the adapter fills them right after inflating a
// row and keeps them in the row's tag.

class AccountCopyViewHolder {
    lateinit var title: TextView
    lateinit var checkBox: CheckBox
    lateinit var progressBar: ProgressBar
    lateinit var icon: ImageView
}

class AlexaRegistrationViewHolder {
    lateinit var title: TextView
    lateinit var subtitle: TextView
    lateinit var icon: ImageView
    lateinit var progress: ProgressBar
    lateinit var badge: ImageView
}

class AppToAppLinkViewHolder {
    lateinit var title: TextView
    lateinit var subtitle: TextView
    lateinit var icon: ImageView
    /**
     * container is typed as a plain View, so it can reference any layout group of the row without
     * a cast.
     */
    lateinit var container: View
    lateinit var value: TextView
}

class DeleteAlexaSceneViewHolder {
    /**
     * The only holder with a single field: a row of this kind exposes just its check box.
     */
    lateinit var checkBox: CheckBox
}

class LaunchEditViewHolder {
    lateinit var icon: ImageView
    lateinit var badge: ImageView
    lateinit var title: TextView
    lateinit var subtitle: TextView
}

class MyMusicEditViewHolder {
    lateinit var icon: ImageView
    lateinit var title: TextView
    lateinit var container: View
}
