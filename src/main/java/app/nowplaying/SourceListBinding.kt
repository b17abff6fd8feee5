/*
 * Inflates R.layout.fragment_source and wraps its root and twenty of its child views in one
 * object, so callers reach each view through a typed property instead of looking it up by id. The
 * only construction path shown is the companion's inflate, which builds the view tree once and
 * then passes each looked-up child to the constructor in declaration order.
 */
package app.nowplaying

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dalratix.av.musiccastcontroller.R

/**
 * View binding of R.layout.fragment_source (the input grid of the main tab), made by
 * SourceFragment.onCreateView.
 */
class SourceListBinding(
    val root: FrameLayout,
    val btnMusiccastFavorite: View,
    val btnMusiccastPlaylist: View,
    val btnRecentAll: View,
    val btnSourcesOption: View,
    val btnTextRecentInput: View,
    val btnTextRecents: View,
    val btnTextScene: View,
    val horizontalScrollViewScene: HorizontalScrollView,
    val imgExpandRecentInput: ImageView,
    val imgExpandRecents: ImageView,
    val imgExpandScene: ImageView,
    val layoutMusiccastLibrary: View,
    val layoutRecentTitle: View,
    val layoutScene: LinearLayout,
    val recyclerViewRecentInput: RecyclerView,
    val recyclerViewRecentNetusb: RecyclerView,
    val separatorMcLibrary: View,
    val separatorRecent: View,
    val separatoreScene: View
) {
    companion object {
        /**
         * Lets Java callers write SourceListBinding.inflate(...) without going through the
         * Companion instance.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): SourceListBinding {
            // With a null parent and attachToRoot false, the tree comes back detached, and the
            // caller must add it to a hierarchy, for example by returning root from onCreateView.
            val view = inflater.inflate(R.layout.fragment_source, null, false)
            // The cast throws ClassCastException unless the layout's root is a FrameLayout. Each
            // findViewById searches the whole tree, and its view type is inferred from the
            // matching constructor parameter.
            return SourceListBinding(
                view as FrameLayout,
                view.findViewById(R.id.btn_musiccast_favorite),
                view.findViewById(R.id.btn_musiccast_playlist),
                view.findViewById(R.id.btn_recent_all),
                view.findViewById(R.id.btn_sources_option),
                view.findViewById(R.id.btn_text_recent_input),
                view.findViewById(R.id.btn_text_recents),
                view.findViewById(R.id.btn_text_scene),
                view.findViewById(R.id.horizontalScrollView_scene),
                view.findViewById(R.id.img_expand_recent_input),
                view.findViewById(R.id.img_expand_recents),
                view.findViewById(R.id.img_expand_scene),
                view.findViewById(R.id.layout_musiccast_library),
                view.findViewById(R.id.layout_recent_title),
                view.findViewById(R.id.layout_scene),
                view.findViewById(R.id.recyclerView_recent_input),
                view.findViewById(R.id.recyclerView_recent_netusb),
                view.findViewById(R.id.separator_mc_library),
                view.findViewById(R.id.separator_recent),
                view.findViewById(R.id.separatore_scene)
            )
        }
    }
}
