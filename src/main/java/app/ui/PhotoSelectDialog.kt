package app.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import androidx.core.content.FileProvider
import app.adapters.PhotoSelectAdapter
import app.alexa.DeviceState
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.rooms.Checks
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.views.HeightFixableGridView
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Lets the user pick a room image, either a preset icon or colour from a grid or a photo from the
 * gallery or camera. A photo is saved as artwork slot 64 when its result arrives, then sent as
 * image 64 at the next onStart.
 */
class PhotoSelectDialog : ManagedFragment(),
    AdapterView.OnItemClickListener,
    View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult, so that onActivityResult can tell a gallery
     * pick from a camera shot.
     */
    private val GALLERY_PICK = 0
    private val CAMERA_SHOT = 1
    /**
     * Grid entries: an index into DeviceState.roomIcons, or 128 plus an index into roomColors;
     * onItemClick also treats 512 as gallery and 513 as camera.
     */
    private var items: ArrayList<Int>? = null
    private var adapter: PhotoSelectAdapter? = null
    private var gridView: HeightFixableGridView? = null
    /**
     * Content URI the camera writes to. It is saved in onSaveInstanceState and restored in
     * onCreateDialog, so it lasts while the camera app is in front.
     */
    private var photoUri: Uri? = null
    private var tracker: AnalyticsHelper? = null
    /**
     * Set when a photo has been stored; onStart then sends the selection and dismisses, instead of
     * doing so in the result callback.
     */
    private var pendingResult = false
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // The timestamp goes into the prefix, and createTempFile adds its own unique part, so two
        // shots in the same second still get separate files named JPEG_<timestamp>_<unique>.jpg.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        // getExternalFilesDir can return null; createTempFile then falls back to the default
        // temporary directory.
        val filesDir = requireActivity().getExternalFilesDir("MusicCast")
        val image = File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            filesDir /* directory */
        )
        return image
    }

    private fun launchCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // With no app to handle the capture intent, the method does nothing and shows no message.
        if (takePictureIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            // An IOException leaves photoFile null, so no camera is launched.
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared for this app. With EXTRA_OUTPUT
                // set, the camera writes the full image to this URI rather than returning it in
                // the result intent.
                photoUri = FileProvider.getUriForFile(requireActivity(), requireActivity().packageName + ".fileprovider", photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startActivityForResult(takePictureIntent, CAMERA_SHOT)
            }
        }
    }

    private fun sendSelection(imageNumber: Int) {
        // Maps the zone index to an area name: 0 gives "main" and 2 gives "zone3". Any value
        // outside 0 to 3 keeps "main".
        var area = "main"
        when (zoneNumber) {
            0 -> area = "main"
            1 -> area = "zone2"
            2 -> area = "zone3"
            3 -> area = "zone4"
        }
        val controlUrl = controlUrl
        // Throws if deviceManager is null.
        deviceManager!!.setTag(zoneNumber, imageNumber, controlUrl, area)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)
        // Only a successful result is stored, and only when a current zone exists. Otherwise
        // pendingResult stays false and nothing is sent.
        if (resultCode == Activity.RESULT_OK) {
            val zone = currentZone
            if (zone != null) {
                when (requestCode) {
                    GALLERY_PICK -> {
                        // Stores the picked bitmap as artwork slot 64 for this device and zone;
                        // onStart later sends 64 as the image number. The !! on the result intent
                        // throws if the picker returned no intent.
                        val uuid = zone.device!!.udn
                        Checks.saveArtwork(
                            uuid,
                            zone.zoneIndex,
                            64,
                            Checks.loadBitmap(
                                activity,
                                imageReturnedIntent!!.data
                            ),
                            activity,
                            true
                        )
                        pendingResult = true
                    }
                    // Reads the photo from photoUri, which was set in launchCamera or restored
                    // after recreation.
                    CAMERA_SHOT -> {
                        val uuid2 = zone.device!!.udn
                        Checks.saveArtwork(
                            uuid2,
                            zone.zoneIndex,
                            64,
                            Checks.loadBitmap(
                                activity,
                                photoUri
                            ),
                            activity,
                            true
                        )
                        pendingResult = true
                        // Cleared so that the cleanup below does not delete a photo that has just
                        // been saved.
                        photoUri = null
                    }
                }
            }
        }
        // When a result is not OK and a camera URI is still held, the empty file created for it is
        // deleted. This happens whichever request code failed.
        if (resultCode != Activity.RESULT_OK && photoUri != null) {
            val resolver = requireActivity().contentResolver
            resolver.delete(photoUri!!, null, null)
            photoUri = null
        }
    }

    override fun onStart() {
        super.onStart()
        if (pendingResult) {
            pendingResult = false
            sendSelection(64)
            dismiss()
        }
    }

    /**
     * Both the gallery and camera buttons log the choice with the zone's model name before
     * launching. The tracker is only set in onCreateDialog.
     */
    override fun onClick(v: View) {
        val zone = currentZone
        val modelName = zone?.device?.getDisplayModelName()
        when (v.id) {
            R.id.btn_back -> {
                dismiss()
            }
            R.id.btn_from_gallery -> {
                tracker!!.logWallpaper("gallary", modelName)
                val galleryIntent = Intent()
                galleryIntent.type = "image/*"
                galleryIntent.action = Intent.ACTION_PICK
                startActivityForResult(galleryIntent, GALLERY_PICK)
            }
            R.id.btn_from_camera -> {
                tracker!!.logWallpaper("camera", modelName)
                launchCamera()
            }
            else -> {
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Restored in onCreateDialog, so a camera result can still find its file after the
        // activity is recreated.
        outState.putParcelable("photoUri", photoUri)
    }

    /**
     * A preset entry is applied at once and logged by its number as text, for example "131" for
     * the fourth colour. Gallery and camera results are instead handled through onActivityResult.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val itemType = items!![position]
        if (512 == itemType) {
            val galleryIntent = Intent()
            galleryIntent.type = "image/*"
            galleryIntent.action = Intent.ACTION_PICK
            startActivityForResult(galleryIntent, GALLERY_PICK)
        } else if (513 == itemType) {
            launchCamera()
        } else {
            sendSelection(itemType)
            val zone = currentZone
            val modelName = zone?.device?.getDisplayModelName()
            val logtype = itemType.toString()
            tracker!!.logWallpaper(logtype, modelName)
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A URI already held by this instance is kept; only a missing one is read from the saved
        // state.
        if (photoUri == null) {
            photoUri = savedInstanceState?.getParcelable("photoUri")
        }
        val d = Dialog(requireActivity(), R.style.PanelDialogTheme)
        val inflater = requireActivity().layoutInflater
        fragmentView = inflater.inflate(R.layout.fragment_photoselect, null, false)
        fragmentView!!.findViewById<View>(R.id.btn_back).setOnClickListener(this)
        gridView = fragmentView!!.findViewById(R.id.gridView1)
        gridView!!.heightFixed = true
        gridView!!.setOnItemClickListener(this)
        items = ArrayList()
        val btnFromGallery = fragmentView!!.findViewById<View>(R.id.btn_from_gallery)
        btnFromGallery.setOnClickListener(this)
        val btnFromCamera = fragmentView!!.findViewById<View>(R.id.btn_from_camera)
        btnFromCamera.setOnClickListener(this)
        val packageManager = requireActivity().packageManager
        // The camera button is hidden on devices that do not report a camera feature.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            btnFromCamera.visibility = View.VISIBLE
        } else {
            btnFromCamera.visibility = View.GONE
        }
        // Icon entries that are null or negative are skipped, and the icon's index becomes the
        // item value. A non-null entry that is not an Int would throw at the cast.
        for (i in 0 until DeviceState.roomIcons.size) {
            if (DeviceState.roomIcons[i] != null) {
                val albumImageID = DeviceState.roomIcons[i] as Int
                if (albumImageID >= 0) {
                    items!!.add(i)
                }
            }
        }
        // Colours are offset by 128 so they do not clash with icon indices. For example, index 3
        // is added as 131 if getRoomColor(131) is not negative.
        for (i in 0 until DeviceState.roomColors.size) {
            if (DeviceState.getRoomColor(128 + i) >= 0) {
                items!!.add(128 + i)
            }
        }
        adapter = PhotoSelectAdapter(requireActivity(), items!!)
        gridView!!.adapter = adapter
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.setContentView(fragmentView!!)
        // Centres the dialog and makes it fill the screen in both directions.
        val w = d.window!!
        val wlp = w.attributes
        wlp.gravity = Gravity.CENTER
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT
        w.attributes = wlp
        // Created last, yet onClick and onItemClick use tracker!!, so they depend on this method
        // having run.
        tracker = AnalyticsHelper(requireActivity(), 19)
        return d
    }
}
