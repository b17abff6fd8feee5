/*
 * Shows one section of tips as a full-screen dialog, with one ViewPager page and tab per tip. The
 * section index comes from the section_num argument in onCreate. onCreateDialog builds the pager
 * and adapter, records the orientation and calls populateTips. populateTips takes the section's
 * entries from TipsLoader and inflates a page for each, with the image taken from a drawable, a
 * cached file or a background download. The orientation field is shared between onCreateDialog,
 * applyOrientation and populateTips. Pages are rebuilt only when that stored orientation changes.
 * The back key steps back through pages before it closes the dialog.
 */
package app.ui

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.adapters.ViewPagerAdapter
import app.alexa.ViewUtils
import app.artwork.cacheBitmap
import app.artwork.ImageScope
import app.base.ManagedFragment
import app.model.Quad
import app.model.RadioStation
import com.google.android.material.tabs.TabLayout
import com.dalratix.av.musiccastcontroller.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream

class TipsDialogFragment : ManagedFragment(), View.OnClickListener, DialogInterface.OnKeyListener {
    lateinit var tipsAdapter: ViewPagerAdapter
    lateinit var viewPager: ViewPager
    lateinit var titleView: TextView
    @JvmField
    var layoutInflater: LayoutInflater? = null
    /**
     * Index into the values loaded by TipsLoader, defaulting to 0 when the argument is absent.
     */
    var sectionNum = 0
    /**
     * The orientation the current pages were built for. applyOrientation compares against it, and
     * populateTips reads it to size the images.
     */
    var orientation = Configuration.ORIENTATION_UNDEFINED

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        sectionNum = args.getInt("section_num", 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Pages are rebuilt only if this differs from the stored orientation field.
        val orientation0 = resources.configuration.orientation
        applyOrientation(orientation0)
    }

    override fun onClick(v: View) {
        val viewId = v.id
        if (viewId == R.id.btn_back) {
            dismiss()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val context = context
        // Masking with 0xf keeps the screen size bits of screenLayout. With no context, or on an
        // exception, the size counts as normal.
        val screenLayout = context?.let {
            try {
                return@let it.resources.configuration.screenLayout and 0xf
            } catch (e: Exception) {
                null
            }
        } ?: Configuration.SCREENLAYOUT_SIZE_NORMAL
        // Only small and normal screens follow orientation changes
        if (screenLayout != Configuration.SCREENLAYOUT_SIZE_SMALL && screenLayout != Configuration.SCREENLAYOUT_SIZE_NORMAL) return
        // Large screens are skipped because populateTips gives them fixed image sizes whatever the
        // orientation.
        applyOrientation(newConfig.orientation)
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Only the release of the back key is handled; the press itself returns false. On page 2 a
        // back moves to page 1, and on page 0 it dismisses the dialog. Returning true consumes the
        // key.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.action != KeyEvent.ACTION_UP) return false
        if (viewPager.currentItem > 0) {
            viewPager.currentItem = viewPager.currentItem - 1
        } else {
            dismiss()
        }
        return true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        layoutInflater = requireActivity().layoutInflater
        val rootView = layoutInflater!!.inflate(R.layout.fragment_tips_pager, null, false)
        this.fragmentView = rootView
        ViewUtils.setSize(rootView, -1, -1)
        titleView = rootView.findViewById(R.id.text_title)
        viewPager = rootView.findViewById(R.id.viewpager)
        run {
            tipsAdapter = ViewPagerAdapter()
            viewPager.adapter = tipsAdapter
            val tabLayout = rootView.findViewById<TabLayout>(R.id.tab_layout)
            tabLayout.setupWithViewPager(viewPager, false)
        }

        // Set before populateTips because that method sizes the images from it, and
        // applyOrientation later compares against this value.
        orientation = resources.configuration.orientation
        populateTips()
        rootView.findViewById<View>(R.id.btn_back).setOnClickListener(this)
        val mDialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val dialogWrapper = ViewUtils.createDialogWrapper(rootView, -1, -1, mDialog, rootView)
        ViewUtils.attachToDialog(dialogWrapper, -1, -1, mDialog, 32)
        mDialog.setOnKeyListener(this)
        return mDialog
    }

    /**
     * populateTips only appends to tipsAdapter.views, so a fresh adapter is made first. Otherwise
     * the new pages would be added after the old ones. The saved page index is then restored.
     */
    fun applyOrientation(orientation: Int) {
        if (this.orientation != orientation) {
            this.orientation = orientation
            val index = viewPager.currentItem
            tipsAdapter = ViewPagerAdapter()
            viewPager.adapter = tipsAdapter
            populateTips()
            viewPager.setCurrentItem(index)
        }
    }

    /**
     * If loadTips returns null or the section's entry is null, no pages are added and the title is
     * left unchanged.
     */
    fun populateTips() {
        val tipsLoader = TipsLoader(requireActivity())
        val controller = tipsLoader.loadTips()
        if (controller != null) {
            if (controller.values[sectionNum] != null) {
                val args = controller.values[sectionNum] as RadioStation
                titleView.text = args.name
                // In each Quad, first is the title, second the description, third the image path,
                // and fourth is passed to TunerPresets.
                for (tip in args.tags as ArrayList<Quad>) {
                    val imageFile: String?
                    val titleText = tip.first
                    val bodyText = tip.second
                    val itemView = layoutInflater!!.inflate(R.layout.view_tips, null)
                    val imageView = itemView.findViewById<ImageView>(R.id.img_tips_view)
                    val title = itemView.findViewById<TextView>(R.id.text_title_tips_view)
                    val desc = itemView.findViewById<TextView>(R.id.text_desc_tips_view)
                    title.text = titleText
                    desc.text = bodyText
                    val imagePath = tip.third
                    // Every ".jpg" is removed to form a drawable name, so "tip_a.jpg" looks up
                    // "tip_a". getIdentifier gives 0 when there is no such drawable. A URL
                    // therefore always falls through to the file and download path, which uses the
                    // unmodified imagePath.
                    imageFile = imagePath?.replace(".jpg", "")
                    val drawableId = if (imageFile != null) resources.getIdentifier(imageFile, "drawable", requireActivity().packageName) else 0
                    if (drawableId != 0) {
                        imageView.setImageResource(drawableId)
                    } else {
                        imageView.setImageDrawable(null)
                        if (imagePath != null) {
                            if (imagePath.startsWith("http")) {
                                val image = imagePath.substring(imagePath.indexOf("/", 6) + 1)
                                var bmp: Bitmap? = null
                                var inputStream: FileInputStream? = null
                                var imageInputStream: BufferedInputStream? = null
                                run {
                                    try {
                                        val imageFile = File(context!!.getCacheDir(), image)
                                        // When the file is missing, the streams stay null. Any
                                        // exception while decoding also leaves bmp null, which
                                        // leads to the download branch below.
                                        if (imageFile.exists()) {
                                            inputStream = FileInputStream(imageFile)
                                            imageInputStream = BufferedInputStream(inputStream)
                                        }
                                        bmp = BitmapFactory.decodeStream(imageInputStream)
                                    } catch (e: Exception) {
                                        bmp = null
                                    } finally {
                                        try {
                                            imageInputStream?.close()
                                        } catch (e: Exception) {
                                        }
                                        try {
                                            inputStream?.close()
                                        } catch (e: Exception) {
                                        }
                                    }
                                    if (bmp != null) {
                                        imageView.setImageBitmap(bmp)
                                    } else {
                                        // Not cached yet: download the image in the background
                                        val imageScope = ImageScope(TunerPresets(this, image, imageView, tip.fourth))
                                        imageScope.launch(Dispatchers.Main) { cacheBitmap(imageScope, imagePath) }
                                    }
                                }
                            }
                        }
                    }
                    val layoutParams = imageView.layoutParams
                    val context = context
                    val screenLayout = context?.let {
                        try {
                            return@let it.resources.configuration.screenLayout and 0xf
                        } catch (e: Exception) {
                            null
                        }
                    } ?: Configuration.SCREENLAYOUT_SIZE_NORMAL
                    // Large screens get fixed sizes. On small and normal screens in portrait, the
                    // image spans the full width, with a height of three quarters of the screen
                    // width plus 2. For example, a width of 1080 gives 3240 / 4 + 2 = 812 px.
                    // Landscape uses the smaller fixed dimensions.
                    if (screenLayout != Configuration.SCREENLAYOUT_SIZE_SMALL && screenLayout != Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                        layoutParams.width = resources.getDimension(R.dimen.general_400).toInt()
                        layoutParams.height = resources.getDimension(R.dimen.general_320).toInt()
                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        layoutParams.width = -1
                        layoutParams.height = (2 + resources.displayMetrics.widthPixels * 3 / 4)
                    } else {
                        layoutParams.width = resources.getDimension(R.dimen.general_200).toInt()
                        layoutParams.height = resources.getDimension(R.dimen.general_160).toInt()
                    }
                    // Each tip becomes one page, and the adapter is notified once after the loop.
                    tipsAdapter.views.add(itemView)
                }
                tipsAdapter.notifyDataSetChanged()
            }
        }
    }
}
