package app.setup

import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.LinearLayoutCompat
import adapters.ModelSelectAdapter
import app.adapters.OtherCardAdapter
import app.adapters.ViewPagerAdapter
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.binding.DeviceListStore
import app.devices.DeviceConfigLoader
import dialogs.DialogUtils
import app.events.FinishBinding
import info.DeviceInfo
import app.json.AmazonMusicConfig
import app.listeners.SwitchingItemClickListener
import app.model.AccessPoint
import app.model.AccessPointList
import pager.PageChangeListener
import app.reporting.LocationPrefs
import app.rooms.ConnectionListener
import app.rooms.WirelessSetupManager
import selection.ModelItemClickListener
import app.session.SessionController
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.imageview.ShapeableImageView
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import com.dalratix.av.musiccastcontroller.views.HeightFixableGridView
import com.dalratix.av.musiccastcontroller.views.TouchControlViewPager
import compare.RoutineComparator
import strings.StringUtils
import ui.MainBinding
import viewutil.ViewLookup

/**
 * Device setup wizard for selecting and adding a device.
 */
class DeviceSetupFragment : ManagedFragment(), View.OnClickListener, PageChangeListener, DialogInterface.OnKeyListener, ConnectionListener {

    lateinit var binding: MainBinding
    var pageAdapter: ViewPagerAdapter? = null
    lateinit var modelBinding: MainBinding
    lateinit var powerBinding: DeviceListStore
    lateinit var pressConnectBinding: MainBinding
    lateinit var connectingBinding: AmazonMusicConfig
    lateinit var ssidBinding: FinishBinding
    lateinit var roomNameBinding: SessionController
    lateinit var renameBinding: DeviceInfo
    lateinit var photoBinding: AmazonMusicConfig
    lateinit var analyticsBinding: MainBinding
    lateinit var cardBinding: MainBinding
    lateinit var finishBinding: FinishBinding
    var roomNameAdapter: ArrayAdapter<String>? = null
    var cardAdapter: OtherCardAdapter? = null
    var ssidList: ArrayList<String>? = null
    val mHandler = KeyPressHandler(this, 1)
    var setupController: WirelessSetupManager? = null
    var apList: AccessPointList? = null
    /**
     * -1 means no access point is selected. updateApList sets it to 0 whenever the SSID list is
     * not empty.
     */
    var selectedIndex = -1
    /**
     * This list backs the card grid's adapter.
     */
    val actionList = ArrayList<Any>()
    var inflater: LayoutInflater? = null
    var controlUrl2: String? = null
    var autoConnect = false
    var analyticsHelper: AnalyticsHelper? = null
    /**
     * This adapter is filled from R.array.roomNames and feeds the rename page spinner.
     */
    var deviceNameAdapter: ArrayAdapter<String>? = null

    // Inflates every wizard page, wires its listeners and adds it to the pager.
    override fun createDialog(): Dialog {
        inflater = requireActivity().layoutInflater
        // The pages are inflated with no parent, so the root layout params from the XML are
        // dropped. This is why fragmentView gets MATCH_PARENT params explicitly further down.
        val viewRoot = inflater!!.inflate(R.layout.fragment_connect, null, false)
        val progressBarID = R.id.progressBar_connect
        // Every required view is looked up the same way. A missing ID throws NullPointerException
        // naming the resource, so a layout change fails at once on dialog creation rather than
        // later on a null view.
        val progressBar = ViewLookup.findChildById(viewRoot, progressBarID) as ProgressBar? ?: run {
            throw NullPointerException("Missing required view with ID: ${viewRoot.resources.getResourceName(progressBarID)}")
        }
        val textTitleID = R.id.text_connect_title
        val textTitle = ViewLookup.findChildById(viewRoot, textTitleID) as TextView? ?: run {
            throw NullPointerException("Missing required view with ID: ${viewRoot.resources.getResourceName(textTitleID)}")
        }
        val viewPagerID = R.id.viewpager
        val viewPager = ViewLookup.findChildById(viewRoot, viewPagerID) as TouchControlViewPager? ?: run {
            throw NullPointerException("Missing required view with ID: ${viewRoot.resources.getResourceName(viewPagerID)}")
        }
        // The root of fragment_connect must be a LinearLayoutCompat. The other page roots are cast
        // to LinearLayout in the same way, except the finish page, which is a FrameLayout. A
        // different root type throws ClassCastException here.
        val rootView = viewRoot as LinearLayoutCompat
        binding = MainBinding(
            rootView, progressBar, textTitle, viewPager,
            22
        )
        var viewId: Int
        viewId = R.layout.view_connect_model
        val viewModel: View = inflater!!.inflate(
            viewId, null, false)
        val buttonModelNextID = R.id.btn_wizard_model_next
        val buttonModelNext = ViewLookup.findChildById(viewModel, buttonModelNextID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewModel.resources.getResourceName(buttonModelNextID)}")
        }
        val editModelID = R.id.editText_model
        val editModel = ViewLookup.findChildById(viewModel, editModelID) as EditText?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewModel.resources.getResourceName(editModelID)}")
        }
        val listModelID = R.id.listview_model
        val listModel = ViewLookup.findChildById(viewModel, listModelID) as ListView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewModel.resources.getResourceName(listModelID)}")
        }
        val linearLayout1 = viewModel as LinearLayout
        modelBinding = MainBinding(
            linearLayout1, buttonModelNext, editModel, listModel,
            25
        )
        viewId = R.layout.view_connect_power
        val viewPower: View = inflater!!.inflate(
            viewId, null, false)
        val aboutButtonID = R.id.btn_about_musiccast
        val aboutButton = ViewLookup.findChildById(viewPower, aboutButtonID) as Button?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewPower.resources.getResourceName(aboutButtonID)}")
        }
        val buttonNetworkID = R.id.btn_wizard_option
        val buttonNetwork = ViewLookup.findChildById(viewPower, buttonNetworkID) as ImageView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewPower.resources.getResourceName(buttonNetworkID)}")
        }
        val buttonPowerBackID = R.id.btn_wizard_power_back
        val buttonPowerBack = ViewLookup.findChildById(viewPower, buttonPowerBackID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewPower.resources.getResourceName(buttonPowerBackID)}")
        }
        val buttonPowerNextID = R.id.btn_wizard_power_next
        val buttonPowerNext = ViewLookup.findChildById(viewPower, buttonPowerNextID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewPower.resources.getResourceName(buttonPowerNextID)}")
        }
        val buttonLocationSecretID = R.id.btn_wizard_secret_new_location
        val buttonLocationSecret = ViewLookup.findChildById(viewPower, buttonLocationSecretID) as ImageView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewPower.resources.getResourceName(buttonLocationSecretID)}")
        }
        val checkB0ID = R.id.checkBox_add_new_location
        val checkB0 = ViewLookup.findChildById(viewPower, checkB0ID) as AppCompatCheckBox?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewPower.resources.getResourceName(checkB0ID)}")
        }
        val layoutStartLocationID = R.id.layout_add_new_location
        val layoutStartLocation = ViewLookup.findChildById(viewPower, layoutStartLocationID) as LinearLayout?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewPower.resources.getResourceName(layoutStartLocationID)}")
        }
        val textAllowLocationID = R.id.text_wizard_allow_location
        val textAllowLocation = ViewLookup.findChildById(viewPower, textAllowLocationID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewPower.resources.getResourceName(textAllowLocationID)}")
        }
        val textAddingNetworknameID = R.id.textview_adding_location
        val textAddingLocationName = ViewLookup.findChildById(viewPower, textAddingNetworknameID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewPower.resources.getResourceName(textAddingNetworknameID)}")
        }
        val linearLayout2 = viewPower as LinearLayout
        powerBinding = DeviceListStore(
            linearLayout2, aboutButton, buttonNetwork, buttonPowerBack, buttonPowerNext, buttonLocationSecret,
            checkB0, layoutStartLocation, textAllowLocation, textAddingLocationName)
        viewId = R.layout.view_connect_press_connect
        val viewpressConnect: View = inflater!!.inflate(
            viewId, null, false)
        val imageViewID = R.id.img_connect_model_connect_button
        val imageView = ViewLookup.findChildById(viewpressConnect, imageViewID) as ImageView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewpressConnect.resources.getResourceName(imageViewID)}")
        }
        val progrpwizPwConnectProgressID = R.id.progress_wizard_connect_horizontal
        val progrpwizPwConnectProgress = ViewLookup.findChildById(viewpressConnect, progrpwizPwConnectProgressID) as ProgressBar?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewpressConnect.resources.getResourceName(progrpwizPwConnectProgressID)}")
        }
        val textwizErrorMessageID = R.id.text_wizard_connect_progress
        val textwizErrorMessage = ViewLookup.findChildById(viewpressConnect, textwizErrorMessageID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewpressConnect.resources.getResourceName(textwizErrorMessageID)}")
        }
        val linearLayout12 = viewpressConnect as LinearLayout
        pressConnectBinding = MainBinding(
            linearLayout12, imageView, progrpwizPwConnectProgress, textwizErrorMessage,
            26
        )
        viewId = R.layout.view_connect_connecting
        val progrviewConnecting: View = inflater!!.inflate(
            viewId, null, false)
        val lottieAnimationViewID = R.id.lottieAnimationView
        val lottieAnimationView = ViewLookup.findChildById(progrviewConnecting, lottieAnimationViewID) as LottieAnimationView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${progrviewConnecting.resources.getResourceName(lottieAnimationViewID)}")
        }
        val pBarLoadingID = R.id.progress_wizard_connecting
        val pBarLoading = ViewLookup.findChildById(progrviewConnecting, pBarLoadingID) as ProgressBar?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${progrviewConnecting.resources.getResourceName(pBarLoadingID)}")
        }
        val textwizConnectingDiffSsidID = R.id.text_wizard_connecting_different_ssid
        val textwizConnectingDiffSsid = ViewLookup.findChildById(progrviewConnecting, textwizConnectingDiffSsidID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${progrviewConnecting.resources.getResourceName(textwizConnectingDiffSsidID)}")
        }
        val pBarLoadingID1 = R.id.text_wizard_connecting_text
        val pBarLoading1 = ViewLookup.findChildById(progrviewConnecting, pBarLoadingID1) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${progrviewConnecting.resources.getResourceName(pBarLoadingID1)}")
        }
        val linearLayout4 = progrviewConnecting as LinearLayout
        connectingBinding = AmazonMusicConfig(
            linearLayout4, lottieAnimationView, pBarLoading, textwizConnectingDiffSsid, pBarLoading1,
            13
        )
        viewId = R.layout.view_connect_ssid
        val viewroomNameEdit: View = inflater!!.inflate(
            viewId, null, false)
        val buttonNextID = R.id.btn_ssid_add_network
        val buttonNext = ViewLookup.findChildById(viewroomNameEdit, buttonNextID) as ImageView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomNameEdit.resources.getResourceName(buttonNextID)}")
        }
        val bNEGATIVEID = R.id.btn_ssid_refresh
        val bNEGATIVE = ViewLookup.findChildById(viewroomNameEdit, bNEGATIVEID) as ImageView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomNameEdit.resources.getResourceName(bNEGATIVEID)}")
        }
        val button2ID = R.id.btn_wizard_connect_start
        val textview4 = ViewLookup.findChildById(viewroomNameEdit, button2ID) as TextView? ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomNameEdit.resources.getResourceName(button2ID)}")
        }
        val btnNEUTRALID = R.id.checkBox_show_password
        val btnNEUTRAL = ViewLookup.findChildById(viewroomNameEdit, btnNEUTRALID) as AppCompatCheckBox?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomNameEdit.resources.getResourceName(btnNEUTRALID)}")
        }
        val editZoneID = R.id.editText1
        val editZone = ViewLookup.findChildById(viewroomNameEdit, editZoneID) as EditText?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomNameEdit.resources.getResourceName(editZoneID)}")
        }
        val textwizConnectMessage3ID = R.id.spinner_ssid
        val textwizConnectMessage3 = ViewLookup.findChildById(viewroomNameEdit, textwizConnectMessage3ID) as Spinner?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomNameEdit.resources.getResourceName(textwizConnectMessage3ID)}")
        }
        val textwizConnectMessage1ID = R.id.textView1
        val textwizConnectMessage1 = ViewLookup.findChildById(viewroomNameEdit, textwizConnectMessage1ID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomNameEdit.resources.getResourceName(textwizConnectMessage1ID)}")
        }
        val textwizConnectMessage2ID = R.id.textview_wizard_modelname
        val textwizConnectMessage2 = ViewLookup.findChildById(viewroomNameEdit, textwizConnectMessage2ID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomNameEdit.resources.getResourceName(textwizConnectMessage2ID)}")
        }
        val linearLayout3 = viewroomNameEdit as LinearLayout
        ssidBinding = FinishBinding(
            linearLayout3, buttonNext, bNEGATIVE, textview4, btnNEUTRAL, editZone,
            textwizConnectMessage3, textwizConnectMessage1, textwizConnectMessage2,
            7
        )
        viewId = R.layout.view_connect_locationname
        val editRoomsmap: View = inflater!!.inflate(
            viewId, null, false)
        val buttonLocationNextID = R.id.btn_wizard_locationname_next
        val buttonLocationNext = ViewLookup.findChildById(editRoomsmap, buttonLocationNextID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${editRoomsmap.resources.getResourceName(buttonLocationNextID)}")
        }
        val editLocationnameID = R.id.editText_locationname
        val editLocationName = ViewLookup.findChildById(editRoomsmap, editLocationnameID) as EditText?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${editRoomsmap.resources.getResourceName(editLocationnameID)}")
        }
        val linearLayout6 = editRoomsmap as LinearLayout
        roomNameBinding = SessionController(
            linearLayout6, buttonLocationNext, editLocationName,
            5
        )
        viewId = R.layout.view_connect_rename
        val viewclasenterTitle: View = inflater!!.inflate(
            viewId, null, false)
        val renameBackID = R.id.btn_wizard_rename_back
        val renameBack = ViewLookup.findChildById(viewclasenterTitle, renameBackID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewclasenterTitle.resources.getResourceName(renameBackID)}")
        }
        val renameNextID = R.id.btn_wizard_rename_next
        val renameNext = ViewLookup.findChildById(viewclasenterTitle, renameNextID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewclasenterTitle.resources.getResourceName(renameNextID)}")
        }
        val roomNameEditID = R.id.editText_roomname
        val roomNameEdit = ViewLookup.findChildById(viewclasenterTitle, roomNameEditID) as EditText?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewclasenterTitle.resources.getResourceName(roomNameEditID)}")
        }
        val roomSpinnerID = R.id.spinner1
        val roomSpinner = ViewLookup.findChildById(viewclasenterTitle, roomSpinnerID) as Spinner?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewclasenterTitle.resources.getResourceName(roomSpinnerID)}")
        }
        val renameDescID = R.id.text_wizard_rename_desc_for_mcss
        val renameDesc = ViewLookup.findChildById(viewclasenterTitle, renameDescID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewclasenterTitle.resources.getResourceName(renameDescID)}")
        }
        val linearLayout7 = viewclasenterTitle as LinearLayout
        renameBinding = DeviceInfo(
            linearLayout7, renameBack, renameNext, roomNameEdit, roomSpinner, renameDesc,
            11
        )
        viewId = R.layout.view_connect_photo
        val viewclasenterNet: View = inflater!!.inflate(
            viewId, null, false)
        val photoBackID = R.id.btn_wizard_roomphoto_back
        val photoBack = ViewLookup.findChildById(viewclasenterNet, photoBackID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewclasenterNet.resources.getResourceName(photoBackID)}")
        }
        val photoNextID = R.id.btn_wizard_roomphoto_next
        val photoNext = ViewLookup.findChildById(viewclasenterNet, photoNextID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewclasenterNet.resources.getResourceName(photoNextID)}")
        }
        val photoSelectID = R.id.btn_wizard_roomphoto_select
        val photoSelect = ViewLookup.findChildById(viewclasenterNet, photoSelectID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewclasenterNet.resources.getResourceName(photoSelectID)}")
        }
        val photoSelectedID = R.id.img_wizard_roomphoto
        val photoSelected = ViewLookup.findChildById(viewclasenterNet, photoSelectedID) as ShapeableImageView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewclasenterNet.resources.getResourceName(photoSelectedID)}")
        }
        val linearLayout9 = viewclasenterNet as LinearLayout
        photoBinding = AmazonMusicConfig(
            linearLayout9, photoBack, photoNext, photoSelect, photoSelected,
            14
        )
        viewId = R.layout.view_connect_analytics_for_device
        val viewfinishAdd: View = inflater!!.inflate(
            viewId, null, false)
        val analyticsBackID = R.id.btn_wizard_analytics_for_device_back
        val analyticsBack = ViewLookup.findChildById(viewfinishAdd, analyticsBackID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewfinishAdd.resources.getResourceName(analyticsBackID)}")
        }
        val analyticsNextID = R.id.btn_wizard_analytics_for_device_next
        val analyticsNext = ViewLookup.findChildById(viewfinishAdd, analyticsNextID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewfinishAdd.resources.getResourceName(analyticsNextID)}")
        }
        val analyticsCheckID = R.id.checkBox_wizard_analytics_for_device
        val analyticsCheck = ViewLookup.findChildById(viewfinishAdd, analyticsCheckID) as AppCompatCheckBox?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewfinishAdd.resources.getResourceName(analyticsCheckID)}")
        }
        val linearLayoutAnal = viewfinishAdd as LinearLayout
        analyticsBinding = MainBinding(
            linearLayoutAnal, analyticsBack, analyticsNext, analyticsCheck,
            23
        )
        viewId = R.layout.view_connect_card
        val viewroomselect: View = inflater!!.inflate(
            viewId, null, false)
        val cardBackID = R.id.btn_wizard_card_back
        val cardBack = ViewLookup.findChildById(viewroomselect, cardBackID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomselect.resources.getResourceName(cardBackID)}")
        }
        val cardNextID = R.id.btn_wizard_card_next
        val cardNext = ViewLookup.findChildById(viewroomselect, cardNextID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomselect.resources.getResourceName(cardNextID)}")
        }
        val cardGridID = R.id.gridView_other_card
        val cardGrid = ViewLookup.findChildById(viewroomselect, cardGridID) as HeightFixableGridView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomselect.resources.getResourceName(cardGridID)}")
        }
        val linearLayout5 = viewroomselect as LinearLayout
        cardBinding = MainBinding(
            linearLayout5, cardBack, cardNext, cardGrid,
            24
        )
        viewId = R.layout.view_connect_finish
        val viewroomDevices: View = inflater!!.inflate(
            viewId, null, false)
        val addNewDeviceID = R.id.btn_wizard_add_new_device
        val addNewDevice = ViewLookup.findChildById(viewroomDevices, addNewDeviceID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomDevices.resources.getResourceName(addNewDeviceID)}")
        }
        val finishID = R.id.btn_wizard_finish
        val finish = ViewLookup.findChildById(viewroomDevices, finishID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomDevices.resources.getResourceName(finishID)}")
        }
        val checkBoxID = R.id.checkBox_wizard_netstandby
        val checkBox = ViewLookup.findChildById(viewroomDevices, checkBoxID) as AppCompatCheckBox?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomDevices.resources.getResourceName(checkBoxID)}")
        }
        val checkBox1ID = R.id.checkBox_wizard_streaming_confirm
        val checkBox1 = ViewLookup.findChildById(viewroomDevices, checkBox1ID) as AppCompatCheckBox?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomDevices.resources.getResourceName(checkBox1ID)}")
        }
        val layoutRoomDeviceOfID = R.id.layout_wizard_netstandby
        val layoutRoomDeviceOf = ViewLookup.findChildById(viewroomDevices, layoutRoomDeviceOfID) as LinearLayout?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomDevices.resources.getResourceName(layoutRoomDeviceOfID)}")
        }
        val layoutRoomDeviceId = R.id.layout_wizard_streaming_confirm
        val layoutRoomDevice = ViewLookup.findChildById(viewroomDevices, layoutRoomDeviceId) as LinearLayout?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomDevices.resources.getResourceName(layoutRoomDeviceId)}")
        }
        val textFinishAddDescID = R.id.textview_wizard_finish_add_desc
        val textFinishAddDesc = ViewLookup.findChildById(viewroomDevices, textFinishAddDescID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomDevices.resources.getResourceName(textFinishAddDescID)}")
        }
        val textGroupDescID = R.id.textview_wizard_finish_zone_desc
        val textGroupDesc = ViewLookup.findChildById(viewroomDevices, textGroupDescID) as TextView?
            ?: run {
            throw NullPointerException("Missing required view with ID: ${viewroomDevices.resources.getResourceName(textGroupDescID)}")
        }
        val frameLayout = viewroomDevices as FrameLayout
        finishBinding = FinishBinding(
            frameLayout, addNewDevice, finish, checkBox, checkBox1, layoutRoomDeviceOf, layoutRoomDevice,
            textFinishAddDesc, textGroupDesc,
            6
        )
        val fragmentView = binding.rootView as LinearLayoutCompat
        // fragmentView must be stored here, before the dialog is built, because the dialog content
        // is read back from this.fragmentView near the end of this method.
        this.fragmentView = fragmentView
        fragmentView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Below Android P the title gets an extra top margin equal to the status_bar dimension.
        // From P on it keeps its layout margin.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            val marginLayoutParams = (binding.second as TextView).layoutParams as ViewGroup.MarginLayoutParams
            marginLayoutParams.topMargin = resources.getDimension(R.dimen.status_bar).toInt()
        }
        (binding.third as TouchControlViewPager).pageChangeListener = this
        val viewPagerAdapter = ViewPagerAdapter()
        pageAdapter = viewPagerAdapter
        (binding.third as TouchControlViewPager).setAdapter(viewPagerAdapter)
        ssidList = ArrayList()
        // ArrayAdapter keeps this list instance rather than a copy, so updateApList can refill
        // ssidList and only needs notifyDataSetChanged afterwards.
        roomNameAdapter = ArrayAdapter(requireActivity(), R.layout.row_simple_spinner_item, ssidList!!).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        (binding.second as TextView).setText(R.string.text_select_device)
        (modelBinding.first as TextView).setOnClickListener(this)
        (modelBinding.first as TextView).isEnabled = false
        (modelBinding.first as TextView).alpha = 0.3f
        // If the model catalog cannot be loaded, the model list gets no adapter, click listener or
        // filter. The page is still added, so the page order does not change.
        val modelCatalog = DeviceConfigLoader.load(requireActivity())
        if (modelCatalog != null) {
            // The adapter receives a mutable copy of the sorted models. The filter watcher gets
            // both that copy and the sorted list itself.
            val sortedModels = modelCatalog.modelList.sortedWith(RoutineComparator(5))
            val models = sortedModels.toMutableList()
            val modelAdapter = ModelSelectAdapter(requireActivity(), R.layout.row_select_model, models, 1)
            (modelBinding.third as ListView).onItemClickListener = ModelItemClickListener(this, models, modelAdapter, 1)
            (modelBinding.third as ListView).adapter = modelAdapter
            (modelBinding.second as EditText).addTextChangedListener(ModelFilterWatcher(models, sortedModels, modelAdapter))
            (modelBinding.second as EditText).setOnKeyListener(EnterKeyListener(this, 1))
        }
        pageAdapter!!.views.add(modelBinding.root)
        (powerBinding.aboutButton as Button).setOnClickListener(this)
        powerBinding.backButton.setOnClickListener(this)
        powerBinding.nextButton.setOnClickListener(this)
        (powerBinding.secretLocationButton as ImageView).setOnClickListener(this)
        powerBinding.optionButton.apply {
            setOnClickListener(this@DeviceSetupFragment)
            setColorFilter(
                Color.GRAY, PorterDuff.Mode.SRC_ATOP)
        }
        // The option button is configured with a listener and a grey tint, then hidden straight
        // away. Making it visible later needs no further setup.
        powerBinding.optionButton.visibility = View.GONE
        // The allow-location hint is shown only below Android Q, and only when
        // ACCESS_FINE_LOCATION is not granted. On Q and later it is always hidden. This branch
        // also requires the host activity to be MainActivity, because the cast throws otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val mainActivity = activity as MainActivity
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mainActivity.checkSelfPermission(
                    android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                powerBinding.allowLocationText.visibility = View.VISIBLE
                powerBinding.allowLocationText.setText(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    R.string.text_setup_desc_location_permission_os12
                } else {
                    R.string.text_setup_desc_location_permission
                })
            } else {
                powerBinding.allowLocationText.visibility = View.GONE
            }
        } else {
            powerBinding.allowLocationText.visibility = View.GONE
        }
        (powerBinding.addNewLocationLayout as LinearLayout).setOnClickListener(this)
        LocationPrefs.getCurrentLocationId(requireActivity())
        (powerBinding.addNewLocationLayout as LinearLayout).visibility = View.GONE
        (powerBinding.checkBox as AppCompatCheckBox).isChecked = autoConnect
        // setupController must be assigned before createDialog runs, because the !! throws
        // NullPointerException otherwise. It takes the same autoConnect value as the checkbox
        // above, so the two start in agreement.
        setupController!!.forceRefresh = autoConnect
        pageAdapter!!.views.add(powerBinding.root as LinearLayout)
        // The connect hint blinks by fading from full to 10% opacity over 1000 ms. It then
        // reverses (repeatMode 2 is REVERSE) and repeats forever (repeatCount -1 is INFINITE), so
        // one fade-out and fade-in cycle takes 2000 ms.
        val alphaAnimation = AlphaAnimation(1.0f, 0.1f)
        alphaAnimation.duration = 1000L
        alphaAnimation.repeatMode = 2
        alphaAnimation.repeatCount = -1
        alphaAnimation.interpolator = AccelerateDecelerateInterpolator()
        (pressConnectBinding.third as TextView).startAnimation(alphaAnimation)
        (pressConnectBinding.second as ProgressBar).visibility = View.INVISIBLE
        pageAdapter!!.views.add(pressConnectBinding.root)
        (ssidBinding.third as TextView).setOnClickListener(this)
        (ssidBinding.second as ImageView).setOnClickListener(this)
        (ssidBinding.first as ImageView).setOnClickListener(this)
        (ssidBinding.sixth as Spinner).onItemSelectedListener = SpinnerSelectionListener(this, 0)
        (ssidBinding.sixth as Spinner).adapter = roomNameAdapter
        (ssidBinding.fifth as EditText).addTextChangedListener(NoOpTextWatcher(0))
        (ssidBinding.fifth as EditText).setOnKeyListener(EnterKeyListener(this, 2))
        (ssidBinding.fourth as AppCompatCheckBox).setOnCheckedChangeListener(SetupCheckListener(0, this))
        pageAdapter!!.views.add(when (ssidBinding.variant) {
            5 -> ssidBinding.rootView as LinearLayout
            else -> ssidBinding.rootView as LinearLayout
        })
        pageAdapter!!.views.add(connectingBinding.root)
        (renameBinding.second as TextView).setOnClickListener(this)
        (renameBinding.first as TextView).setOnClickListener(this)
        (renameBinding.first as TextView).visibility = View.GONE
        (renameBinding.third as EditText).addTextChangedListener(com.google.android.material.search.i_2(2, this))
        (renameBinding.third as EditText).setOnKeyListener(
            EnterKeyListener(
                this,
                0
            )
        )
        deviceNameAdapter = ArrayAdapter<String>(requireActivity(), R.layout.row_simple_spinner_item).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        val roomNames = resources.getStringArray(R.array.roomNames)
        val roomCount = roomNames.size
        for (i in 0 until roomCount) {
            deviceNameAdapter!!.add(roomNames[i])
        }
        val renameSpinner = renameBinding.fourth as Spinner
        renameSpinner.adapter = deviceNameAdapter
        // The room spinner is not focusable, so key focus stays on the room name field next to it.
        renameSpinner.isFocusable = false
        renameSpinner.onItemSelectedListener = SpinnerItemListener(renameSpinner, this)
        (renameBinding.third as EditText).setText("")
        val roomNameEditText = renameBinding.third as EditText
        roomNameEditText.setSelection(0, roomNameEditText.text.length)
        val roomArray = resources.getStringArray(R.array.roomNames)
        val length3 = roomArray.size
        for (i2 in 0 until length3) {
            // Only the first room name that matches the field text selects a spinner entry. The
            // text is saved before setSelection and written back after it, so the field keeps that
            // text whatever the spinner's selection listener does.
            if (StringUtils.isSameText((renameBinding.third as EditText).text.toString(), roomArray[i2])) {
                val selectText = (renameBinding.third as EditText).text.toString()
                renameSpinner.setSelection(i2)
                (renameBinding.third as EditText).setText(selectText)
                break
            }
        }
        pageAdapter!!.views.add(when (renameBinding.variant) {
            10 -> renameBinding.rootView as LinearLayout
            else -> renameBinding.rootView as LinearLayout
        })
        (photoBinding.second as TextView).setOnClickListener(this)
        (photoBinding.first as TextView).setOnClickListener(this)
        (photoBinding.third as TextView).setOnClickListener(this)
        (photoBinding.fourth as ShapeableImageView).setOnClickListener(this)
        pageAdapter!!.views.add(photoBinding.root)
        (analyticsBinding.second as TextView).setOnClickListener(this)
        (analyticsBinding.first as TextView).setOnClickListener(this)
        // The analytics page starts INVISIBLE, although it is still added to the pager at its
        // fixed index.
        analyticsBinding.root.visibility = View.INVISIBLE
        pageAdapter!!.views.add(analyticsBinding.root)
        (cardBinding.second as TextView).setOnClickListener(this)
        (cardBinding.first as TextView).setOnClickListener(this)
        // actionList is the data source handed to the card grid's adapter.
        val otherCardAdapter = OtherCardAdapter(requireActivity(), actionList)
        cardAdapter = otherCardAdapter
        (cardBinding.third as HeightFixableGridView).also {
            // heightFixed is set before the adapter is attached to the grid.
            it.heightFixed = true
            it.adapter = otherCardAdapter
        }
        (cardBinding.third as HeightFixableGridView).onItemClickListener = SwitchingItemClickListener(1, this)
        pageAdapter!!.views.add(cardBinding.root)
        (finishBinding.second as TextView).setOnClickListener(this)
        (finishBinding.first as TextView).setOnClickListener(this)
        (finishBinding.fifth as LinearLayout).setOnClickListener(this)
        (finishBinding.third as AppCompatCheckBox).isChecked = true
        (finishBinding.sixth as LinearLayout).setOnClickListener(this)
        (finishBinding.fourth as AppCompatCheckBox).isChecked = true
        pageAdapter!!.views.add(finishBinding.rootView as FrameLayout)
        // The pager now holds ten pages in this order: model 0, power 1, press-connect 2, SSID 3,
        // connecting 4, rename 5, photo 6, analytics 7, card 8, finish 9. Any index-based
        // navigation depends on this order. The adapter is notified once, after every page has
        // been added. With ten pages the progress bar below gets max 10 - 1 = 9, so progress 0 is
        // the first page and 9 is the last.
        pageAdapter!!.notifyDataSetChanged()
        (binding.first as ProgressBar).max = pageAdapter!!.views.size - 1
        (binding.first as ProgressBar).progress = 0
        (binding.third as TouchControlViewPager).swipeEnabled = false
        // The dialog has no title bar. The content and the window are both sized with -1, which is
        // MATCH_PARENT.
        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView = this.fragmentView
        DialogUtils.setupWindow(DialogUtils.setContent(contentView, -1, -1, dialog, contentView), -1,
            -1, dialog, 32)
        // The fragment handles the dialog's key events through DialogInterface.OnKeyListener.
        dialog.setOnKeyListener(this)
        return dialog
    }

    override fun updateApList(apList: AccessPointList?) {
        // selectedIndex is reset on every update. It ends as 0 whenever at least one SSID is
        // listed, and stays -1 only when the list is empty.
        selectedIndex = -1
        this.apList = apList
        // The list is cleared before the null check, so a null apList leaves the SSID spinner
        // empty. The null result does not keep the previous networks.
        ssidList!!.clear()
        if (apList != null) {
            val accessPoints = apList.accessPoints
            for (accessPoint in accessPoints) {
                val ssid = (accessPoint as AccessPoint).ssid
                // Duplicates are detected on the raw ssid, before any quote stripping. Only the
                // first occurrence of an SSID is kept.
                if (!ssidList!!.contains(ssid)) {
                    // A network matching the current Wi-Fi SSID is moved to the front and
                    // preselected. Double quotes are replaced by an empty string on both sides
                    // first, because Android reports the connected SSID wrapped in quotes. For
                    // example, current "\"Home\"" with scan results [Guest, Home, Guest] gives
                    // ssidList [Home, Guest] and selectedIndex 0, and the second Guest is logged
                    // as a duplicate.
                    if (setupController!!.currentWifiSsid != null && StringUtils.replaceText(setupController!!.currentWifiSsid!!, "\"", "", false) == StringUtils.replaceText(ssid, "\"", "", false)) {
                        ssidList!!.add(0, ssid)
                        selectedIndex = 0
                    } else {
                        ssidList!!.add(ssid)
                    }
                } else {
                    LocationPrefs.checkMessage("onUpdateAPList duplicated $ssid")
                }
            }
        }
        // ssidList is the list backing roomNameAdapter, given to it in createDialog. The adapter
        // must be notified after the in-place changes above, and the spinner is then put back on
        // the first entry.
        roomNameAdapter!!.notifyDataSetChanged()
        (ssidBinding.sixth as Spinner).setSelection(0)
        // This is the fallback when no SSID matched the current network: the first entry counts as
        // selected, matching the spinner position set just above.
        if (selectedIndex == -1 && ssidList!!.size > 0) {
            selectedIndex = 0
        }
    }
}
