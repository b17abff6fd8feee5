/*
 * Fills a full-screen panel dialog with one room's details and lets the user act on them.
 * onCreateDialog builds the views and the SSID adapter once. onStart fills the location, general,
 * network, wireless, MusicCast network and turntable sections from currentZone and sends device
 * commands, and refreshContent refills the same sections whenever it is called. Button clicks open
 * confirmation, extend-band, SSID selection and add-network dialogs that hand their results to
 * listener objects. Three main-thread handlers schedule deferred refreshes and pending-connection
 * work; they are cleared in onStop and when refreshContent sees the awaited connection type.
 */
package app.ui

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import app.alexa.FeatureFlags
import app.alexa.TaskRunnable
import app.alexa.ViewUtils
import app.base.ManagedFragment
import app.discovery.DeviceInfo as DiscoveryDeviceInfo
import android.os.Bundle
import app.model.AccessPoint
import app.model.AccessPointList
import app.model.ChannelSettings
import app.model.NetworkInfo2
import app.model.RoomInfo
import app.model.StationInfo
import app.model.ZoneInfo
import app.rooms.EditFocusOnShow
import app.rooms.FocusListener
import app.rooms.Checks
import app.rooms.WirelessSetupManager
import app.search.AlertDialogFragment
import app.settings.DialogClickListener2
import app.setup.NoOpTextWatcher
import app.setup.PasswordVisibilityListener
import app.ui2.CustomProgressDialog
import com.dalratix.av.musiccastcontroller.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * Shows location, general device, network, wireless and MusicCast network information
 * of a room, with dialogs for selecting a wireless network, changing the extend band
 * and resetting the turntable rotation time.
 */
class RoomInformationFragment : ManagedFragment(), View.OnClickListener {
    private var backButton: View? = null
    private var titleText: TextView? = null
    private var editNetworkButton: View? = null
    private var extendBandButton: View? = null
    /**
     * Progress dialog shown elsewhere; refreshContent dismisses it once the reported connection
     * matches pendingConnectionType.
     */
    @JvmField var dialog: CustomProgressDialog? = null
    /**
     * Set only when showConnectDialog builds its view; updateSsidList dereferences it, so SSID
     * updates must come after that.
     */
    var ssidSpinner: Spinner? = null
    /**
     * Created in onCreateDialog over the same ssidList instance, so changes to ssidList become
     * visible after notifyDataSetChanged.
     */
    var ssidAdapter: ArrayAdapter<String?>? = null
    var ssidList: ArrayList<String?>? = null
    /**
     * Last access point list passed to updateSsidList; replaced on every call.
     */
    var scanResult: AccessPointList? = null
    /**
     * -1 means the device's current SSID was not found in the last scan; 0 means it was found and
     * moved to the top of ssidList.
     */
    @JvmField var selectedSsidIndex = -1
    @JvmField var retryCount = 0
    private var alertDialog: AlertDialogFragment? = null
    @JvmField
    var wifiPresenter: WirelessSetupManager? = null
    /**
     * pendingStep, pendingConnect and pendingConnectionType describe a connection change still
     * being awaited; refreshContent resets all three together.
     */
    var pendingStep = 0
    var pendingConnect = false
    var pendingConnectionType: String? = null
    private var miscSection: View? = null
    private var turnTableRow: View? = null
    private var rotationTimeText: TextView? = null


    /**
     * Each handler has its own task so removeCallbacksAndMessages(null) on one cancels only that
     * schedule.
     */
    private val refreshHandler = Handler(Looper.getMainLooper())
    private val refreshTask = DeferredAction(this, 0)
    private val slowRefreshHandler = Handler(Looper.getMainLooper())
    private val slowRefreshTask = DeferredAction(this, 1)
    val pendingHandler = Handler(Looper.getMainLooper())
    val wifiTask = TaskRunnable(5, this)


    /**
     * Section filling needs currentZone, but the commands below are sent even without it, using
     * zoneNumber and controlUrl.
     */
    override fun onStart() {
        super.onStart()
        if (this.currentZone != null) {
            titleText!!.text =
                this.currentZone!!.getDisplayName(false) + "/" + getString(R.string.text_information)
            // The selector is set to a transparent drawable so tapping a read-only row shows no
            // highlight.
            val roomListView = fragmentView!!.findViewById<View>(R.id.listView_location) as ListView
            roomListView.selector = ColorDrawable(0)
            val locationList = ArrayList<HashMap<String?, String?>>()
            val locationTitles = arrayOf<String?>(
                getString(R.string.text_location_name),
                getString(R.string.text_location_id)
            )
            // Location name comes from roomStatus.secondary and the ID from primary; roomStatus
            // must be non-null here or the call throws.
            val locationValues = arrayOf<String?>(
                this.currentZone!!.roomStatus!!.secondary,
                this.currentZone!!.roomStatus!!.primary
            )
            // Keys map each row's HashMap into the two TextViews of row_information in the same
            // order as the id array.
            val roomKeys = arrayOf<String?>("title", "value")
            for (index in locationTitles.indices) {
                val item1: HashMap<String?, String?> = HashMap()
                item1.put(roomKeys[0], locationTitles[index])
                item1.put(roomKeys[1], locationValues[index])
                locationList.add(item1)
            }
            roomListView.adapter = SimpleAdapter(
                this.activity, locationList, R.layout.row_information,
                roomKeys, intArrayOf(R.id.text_aboutapp_1, R.id.text_aboutapp_2)
            )
            populateGeneralInfo()
            populateNetworkInfo()
            populateWirelessInfo()
            populateMusicCastNetwork()
            updateTurnTableRow()
        }
        // Runs after the sections are filled so each list already has its adapter when it is
        // adjusted.
        setupListViews()
        deviceManager!!.sendCommand(4097, 0, this.controlUrl)
        deviceManager!!.sendCommand(4099, this.zoneNumber, this.controlUrl)
        if (this.currentZone != null) {
            // The CCS status request is sent only to devices whose features report CCS support,
            // and the rotation time request only when the device lists that feature.
            if (this.currentZone!!.features!!.ccsSupported) {
                deviceManager!!.sendCommand(49155, 0, this.controlUrl)
            }
            if (this.currentZone!!.hasDeviceFeature("turn_table_rotation_time")) {
                deviceManager!!.sendCommand(4111, 0, this.controlUrl)
            }
        }
    }

    /**
     * Cancels every deferred refresh and pending-connection task so none runs against a stopped
     * fragment.
     */
    override fun onStop() {
        super.onStop()
        refreshHandler.removeCallbacksAndMessages(null)
        slowRefreshHandler.removeCallbacksAndMessages(null)
        pendingHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Stops any wireless setup in progress whenever the fragment leaves the foreground, even if
     * the dialog stays on screen.
     */
    override fun onPause() {
        super.onPause()
        if (wifiPresenter != null) {
            wifiPresenter!!.stopSetup()
        }
    }

    /**
     * Builds and wires every view once; the onStart and refresh methods later only fill these
     * views, so fragmentView must exist before they run.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = this.requireActivity().getLayoutInflater()
        fragmentView = inflater.inflate(R.layout.fragment_room_information, null, false)
        ViewUtils.setLayoutSize(fragmentView, -1, -1)
        titleText = fragmentView!!.findViewById<View>(R.id.text_title) as TextView
        backButton = fragmentView!!.findViewById<View?>(R.id.btn_back)
        backButton!!.visibility = View.VISIBLE
        backButton!!.setOnClickListener(this)
        editNetworkButton = fragmentView!!.findViewById<View?>(R.id.btn_edit_network)
        editNetworkButton!!.setOnClickListener(this)
        // The list and adapter are created here, before any scan result can arrive, so
        // showConnectDialog can attach the adapter right away.
        ssidList = ArrayList<String?>()
        ssidAdapter = ArrayAdapter<String?>(
            this.requireActivity(),
            R.layout.row_simple_spinner_item, ssidList!!
        )
        ssidAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        extendBandButton = fragmentView!!.findViewById<View?>(R.id.btn_option_extend_band)
        extendBandButton!!.setOnClickListener(this)
        miscSection = fragmentView!!.findViewById<View?>(R.id.section_misc)
        turnTableRow = fragmentView!!.findViewById<View?>(R.id.layout_turn_table_rotation_time)
        rotationTimeText =
            fragmentView!!.findViewById<TextView?>(R.id.text_rotation_time_value)
        fragmentView!!.findViewById<View?>(R.id.btn_reset_rotation_time)!!
            .setOnClickListener(this)
        val dialog =
            Dialog(this.requireActivity(), R.style.PanelDialogTheme)
        dialog.requestWindowFeature(1)
        ViewUtils.applyWindowParams(
            ViewUtils.wrapLayout(fragmentView, -1, -1, dialog, fragmentView),
            -1, -1, dialog,
            32
        )
        return dialog
    }

    /**
     * The SSID refresh and add-network buttons belong to the connect dialog's view, which also
     * uses this fragment as its click listener.
     */
    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.btn_back -> this.dismiss()
            R.id.btn_edit_network -> {
                val conf: NetworkInfo2? = this.currentZone!!.roomConfig
                // Network editing is confirmed only for extend_2 and extend_3 connections; for
                // other connections, or when roomConfig is null, the click does nothing.
                if (conf != null && ("extend_2" == conf.connection || "extend_3" == conf.connection)) {
                    val alert: AlertDialogFragment =
                        AlertDialogFragment(this.activity)
                    alert.setTitle(R.string.text_chgwifi_confirm_to_wireless)
                    alert.setMessage(R.string.text_chgwifi_desc_change_wireless)
                    alert.setPositiveButton(
                        R.string.text_yes,
                        ConfirmListener(this, 0)
                    )
                    alert.setNegativeButton(
                        R.string.text_no,
                        DismissListener(6)
                    )
                    alert.show(this.getParentFragmentManager(), "")
                }
            }
            // A wired device is never asked for a new scan; wifiPresenter must be set, because
            // this branch dereferences it.
            R.id.btn_ssid_refresh -> if (this.currentZone!!.roomConfig!!.connection != "wired_lan") {
                wifiPresenter!!.sendRequest()
            }
            R.id.btn_ssid_add_network -> {
                showAddNetworkDialog()
            }
            R.id.btn_option_extend_band -> {
                if (this.activity != null) {
                    val extendAlert: AlertDialogFragment =
                        AlertDialogFragment(this.activity)
                    extendAlert.setTitle(R.string.text_wireless_band_for_extend)
                    val extendAlertMsg = StringBuilder()
                    // The alert describes switching to the other band: "5ghz" leads to the 2.4 GHz
                    // text, and any other value, null included, leads to the 5 GHz text; the
                    // current band is passed to the OK listener.
                    val currentBand: String? =
                        this.currentZone!!.roomConfig!!.extend1Band
                    if (currentBand == "5ghz") {
                        extendAlertMsg.append(getString(R.string.text_wireless_band_2_4ghz_alert))
                    } else {
                        extendAlertMsg.append(getString(R.string.text_wireless_band_5ghz_alert))
                    }
                    extendAlertMsg.append('\n')
                    extendAlertMsg.append(getString(R.string.text_wireless_band_desc))
                    extendAlert.setMessage(extendAlertMsg.toString())
                    extendAlert.setPositiveButton(
                        R.string.text_ok,
                        DialogClickListener2(
                            currentBand,
                            this,
                            25
                        )
                    )
                    extendAlert.setNegativeButton(
                        R.string.text_cancel,
                        DismissListener(9)
                    )
                    extendAlert.show(this.getParentFragmentManager(), "")
                }
            }
            R.id.btn_reset_rotation_time -> {
                val alert: AlertDialogFragment =
                    AlertDialogFragment(this.activity)
                alert.setTitle(R.string.text_turn_table_rotation_time)
                alert.setMessage(R.string.text_turn_table_desc_reset_rotation_time)
                alert.setPositiveButton(R.string.text_yes, ConfirmListener(this, 1))
                alert.setNegativeButton(R.string.text_no, DismissListener(7))
                alert.show(this.getParentFragmentManager(), "")
            }
        }
    }

    /**
     * Each row title is paired by index with the value at the same position, so both arrays must
     * keep seven entries in the same order.
     */
    private fun populateGeneralInfo() {
        val generalListView = fragmentView!!.findViewById<View>(R.id.listView_general) as ListView
        generalListView.selector = ColorDrawable(0)
        val generalList = ArrayList<HashMap<String?, String?>>()
        val zone: RoomInfo = this.currentZone!!
        // device is dereferenced before the null checks below, so a missing device throws instead
        // of returning.
        val discoveryInfo: DiscoveryDeviceInfo = zone.device!!
        // Returning here leaves the list with whatever adapter it already had, so stale rows stay
        // visible rather than being cleared.
        val modelInfo: StationInfo = zone.modelInfo
            ?: return
        val roomConfig: NetworkInfo2 = zone.roomConfig
            ?: return
        val syncSource: ChannelSettings = zone.syncSource ?: return
        val generalTitles = arrayOf<String?>(
            getString(R.string.text_room_name),
            getString(R.string.text_mc_network_name),
            getString(R.string.text_model_name),
            getString(R.string.text_system_version),
            getString(R.string.text_api_version),
            getString(R.string.text_system_udid),
            getString(R.string.text_volume)
        )
        // A numeric value is shown only when the zone has the volume feature and the sync source
        // does not carry VOLUME_UNAVAILABLE; otherwise the row shows "-".
        val volumeValue = if (zone.hasZoneFeature("volume") && !syncSource.hasFlag(FeatureFlags.VOLUME_UNAVAILABLE)
            ) syncSource.bandwidth.toString() else "-"
        // The system version row joins the two-decimal latitude with the trimmed name, e.g.
        // latitude 1.5 and name " abc " give "1.50 (abc)"; Locale.ENGLISH keeps the decimal point
        // a dot.
        val generalValues = arrayOf<String?>(
            zone.getDisplayName(false),
            roomConfig.networkName,
            modelInfo.tag,
            (String.format(Locale.ENGLISH, "%.2f", modelInfo.latitude) + " ("
                    + modelInfo.name.trim { it <= ' ' }) + ")",
            String.format(Locale.ENGLISH, "%.2f", modelInfo.longitude),
            discoveryInfo.udn!!,
            volumeValue
        )
        val generalKeys = arrayOf<String?>("title", "value")
        for (index in generalValues.indices) {
            val item: HashMap<String?, String?> = HashMap()
            item.put(generalKeys[0], generalTitles[index])
            item.put(generalKeys[1], generalValues[index])
            generalList.add(item)
        }
        generalListView.adapter = SimpleAdapter(
            this.activity, generalList, R.layout.row_information,
            generalKeys, intArrayOf(R.id.text_aboutapp_1, R.id.text_aboutapp_2)
        )
    }

    /**
     * Returns without changing visibility when data is missing, so the section keeps its previous
     * state.
     */
    private fun populateWirelessInfo() {
        val wirelessListView = fragmentView!!.findViewById<View>(R.id.listView_wireless) as ListView
        wirelessListView.setSelector(ColorDrawable(0))
        val wireless_section =
            fragmentView!!.findViewById<View>(R.id.text_wireless_section) as TextView
        val wirelessList = ArrayList<HashMap<String?, String?>>()
        val zone: RoomInfo? = this.currentZone
        if (zone == null || zone.roomConfig == null || zone.modelInfo == null) {
            return
        }
        val wirelessTitles: MutableList<String?> = ArrayList<String?>()
        val wirelessValues: MutableList<String?> = ArrayList<String?>()
        val securityType = zone.roomConfig!!.wirelessLanType
        // Unrecognised security types are shown as "-" instead of a label.
        val securityText = if (securityType == "wpa2-psk(aes)") {
            getString(R.string.text_setup_ap_type_wpa2)
        } else if (securityType == "wep") {
            getString(R.string.text_setup_ap_type_wep)
        } else if (securityType == "mixed_mode") {
            getString(R.string.text_setup_ap_type_mixed)
        } else if (securityType == "none") {
            getString(R.string.text_setup_ap_type_none)
        } else {
            "-"
        }
        // The channel value is shifted three decimal places left and truncated to three places,
        // e.g. 2412 becomes "2.412" and 5 becomes "0.005"; going through toString keeps BigDecimal
        // exact.
        val frequency =
            BigDecimal(zone.roomConfig!!.wirelessLanChannel.toString()).movePointLeft(3)
        var frequencyText =
            frequency.setScale(3, RoundingMode.DOWN).toString()
        // A demo device always shows "0.000" regardless of its reported channel.
        if (zone.device!!.isDemoIpAddress) {
            frequencyText = "0.000"
        }
        val conf: NetworkInfo2 = zone.roomConfig!!
        // Wireless LAN shows SSID, security and strength; extend_2/extend_3 show only strength,
        // e.g. "70(2.412)"; every other connection hides the section and leaves the lists empty.
        if (conf.connection == "wireless_lan") {
            wirelessListView.setVisibility(View.VISIBLE)
            wireless_section.setVisibility(View.VISIBLE)
            wirelessTitles.add(getString(R.string.text_ssid))
            wirelessTitles.add(getString(R.string.text_security))
            wirelessTitles.add(getString(R.string.text_wifi_strength))
            wirelessValues.add(zone.roomConfig!!.wirelessLanSsid)
            wirelessValues.add(securityText)
            wirelessValues.add("${zone.roomConfig!!.wirelessLanStrength}($frequencyText)")
        } else if ("extend_2" == conf.connection || "extend_3" == conf.connection) {
            wirelessListView.setVisibility(View.VISIBLE)
            wireless_section.setVisibility(View.VISIBLE)
            wirelessTitles.add(getString(R.string.text_wifi_strength))
            wirelessValues.add("${zone.roomConfig!!.wirelessLanStrength}($frequencyText)")
        } else {
            wirelessListView.setVisibility(View.GONE)
            wireless_section.setVisibility(View.GONE)
        }
        val wirelessKeys = arrayOf<String?>("title", "value")
        // Iterates over titles, so each branch above must add exactly one value per title.
        for (index in wirelessTitles.indices) {
            val item3: HashMap<String?, String?> = HashMap()
            item3.put(wirelessKeys[0], wirelessTitles[index])
            item3.put(wirelessKeys[1], wirelessValues[index])
            wirelessList.add(item3)
        }
        wirelessListView.adapter = SimpleAdapter(
            this.activity, wirelessList, R.layout.row_information,
            wirelessKeys, intArrayOf(R.id.text_aboutapp_1, R.id.text_aboutapp_2)
        )
    }

    /**
     * When zone or roomConfig is missing nothing is changed, leaving the previous adapter in
     * place.
     */
    private fun populateMusicCastNetwork() {
        val networkListView = fragmentView!!.findViewById<View>(R.id.listView_musiccast_network) as ListView
        networkListView.setSelector(ColorDrawable(0))
        val networkList = ArrayList<HashMap<String?, String?>>()
        val zone: RoomInfo? = this.currentZone
        if (zone != null && zone.roomConfig != null) {
            val networkTitles: List<String?> = listOf<String?>(
                getString(R.string.text_mc_status), getString(R.string.text_mc_type),
                getString(R.string.text_mc_child)
            )
            val status =
                if (zone.roomConfig!!.musicCastReady) getString(R.string.text_mc_ready) else getString(R.string.text_mc_not_ready)
            val info: NetworkInfo2 = zone.roomConfig!!
            // Device types outside the four known ones fall back to the unknown label rather than
            // showing the raw value.
            val typeText: String? = when (info.musicCastDeviceType) {
                "root" -> getString(R.string.text_mc_extend_1)
                "node" -> getString(R.string.text_mc_extend_2)
                "leaf" -> getString(R.string.text_mc_extend_3)
                "standard" -> getString(R.string.text_mc_standard)
                else -> getString(R.string.text_mc_unknown)
            }
            val childCount: String? = zone.roomConfig!!.childNum.toString()
            val networkValues: List<String?> = listOf<String?>(status, typeText, childCount)
            val networkKeys = arrayOf<String?>("title", "value")
            for (index in networkTitles.indices) {
                val item2: HashMap<String?, String?> = HashMap()
                item2.put(networkKeys[0], networkTitles[index])
                item2.put(networkKeys[1], networkValues[index])
                networkList.add(item2)
            }
            networkListView.adapter = SimpleAdapter(
                this.activity, networkList, R.layout.row_information,
                networkKeys, intArrayOf(R.id.text_aboutapp_1, R.id.text_aboutapp_2)
            )
        }
    }

    /**
     * Builds rows dynamically so optional rows (band, MAC addresses, bralaVio ID, CCS) appear only
     * when they apply; titles and values are always added in pairs.
     */
    private fun populateNetworkInfo() {
        val networkListView = fragmentView!!.findViewById<View>(R.id.listView_network) as ListView
        networkListView.setSelector(ColorDrawable(0))
        val networkListData = ArrayList<HashMap<String?, String?>>()
        val zone: RoomInfo? = this.currentZone
        if (zone == null || zone.roomConfig == null) {
            return
        }
        val networkTitles: MutableList<String?> = ArrayList<String?>()
        val networkValues: MutableList<String?> = ArrayList<String?>()
        val dhcpText = if (zone.roomConfig!!.dhcp) {
            getString(R.string.text_enable)
        } else {
            getString(R.string.text_mc_disable)
        }
        // Unrecognised connection values are labelled unknown; the same value also drives the
        // button visibility below.
        val connectionTypeText = if (zone.roomConfig!!
                .connection == "wired_lan"
        ) {
            getString(R.string.text_mc_wired)
        } else if (zone.roomConfig!!
                .connection == "wireless_lan"
        ) {
            getString(R.string.text_mc_wireless)
        } else if (zone.roomConfig!!
                .connection == "wireless_direct"
        ) {
            getString(R.string.text_mc_wireless_direct)
        } else if (zone.roomConfig!!
                .connection == "extend_1"
        ) {
            getString(R.string.text_mc_extend_1)
        } else if (zone.roomConfig!!
                .connection == "extend_2"
        ) {
            getString(R.string.text_mc_extend_2)
        } else if (zone.roomConfig!!
                .connection == "extend_3"
        ) {
            getString(R.string.text_mc_extend_3)
        } else {
            getString(R.string.text_mc_unknown)
        }
        // Editing is offered for extend_2/extend_3, the band option only for extend_1
        when (zone.roomConfig!!.connection) {
            "extend_1" -> {
                editNetworkButton!!.visibility = View.GONE
                extendBandButton!!.visibility =
                    if (zone.hasDeviceFeature("extend_1_band")) View.VISIBLE else View.GONE
            }
            "extend_2", "extend_3" -> {
                editNetworkButton!!.visibility = View.VISIBLE
                extendBandButton!!.visibility = View.GONE
            }
            else -> {
                editNetworkButton!!.visibility = View.GONE
                extendBandButton!!.visibility = View.GONE
            }
        }
        networkTitles.add(getString(R.string.text_connection))
        networkValues.add(connectionTypeText)
        // The band row appears only for extend_1 on devices with that feature; any band other than
        // "5ghz", null included, is shown as 2.4 GHz.
        if (zone.hasDeviceFeature("extend_1_band") && zone.roomConfig!!
                .connection == "extend_1"
        ) {
            networkTitles.add(getString(R.string.text_wireless_band_for_extend))
            val bandText: String? = if (zone.roomConfig!!.extend1Band == "5ghz") {
                getString(R.string.text_wireless_band_5ghz)
            } else {
                getString(R.string.text_wireless_band_2_4ghz)
            }
            networkValues.add(bandText)
        }
        networkTitles.add(getString(R.string.text_dhcp))
        networkValues.add(dhcpText)
        networkTitles.add(getString(R.string.text_ip_address))
        networkValues.add(zone.roomConfig!!.ipAddress)
        networkTitles.add(getString(R.string.text_subnet_mask))
        networkValues.add(zone.roomConfig!!.subnetMask)
        networkTitles.add(getString(R.string.text_default_gateway))
        networkValues.add(zone.roomConfig!!.defaultGateway)
        networkTitles.add(getString(R.string.text_dns_server_p))
        networkValues.add(zone.roomConfig!!.dnsServer1)
        networkTitles.add(getString(R.string.text_dns_server_s))
        networkValues.add(zone.roomConfig!!.dnsServer2)
        // Each MAC row depends on the device feature list, not on the current connection, so a
        // wired device can still show its Wi-Fi MAC.
        if (zone.hasDeviceFeature("wired_lan")) {
            networkTitles.add(getString(R.string.text_mac_address_wired))
            networkValues.add(zone.roomConfig!!.wiredLanMac)
        }
        if (zone.hasDeviceFeature("wireless_lan")) {
            networkTitles.add(getString(R.string.text_mac_address_wifi))
            networkValues.add(zone.roomConfig!!.wirelessLanMac)
        }
        if (zone.hasDeviceFeature("wireless_direct")) {
            networkTitles.add(getString(R.string.text_mac_address_wireless_direct))
            networkValues.add(zone.roomConfig!!.wirelessDirectMac)
        }
        // The bralaVio row is shown only when an ID was reported.
        if (zone.roomConfig!!.bralavioId != null) {
            networkTitles.add(getString(R.string.text_bralavio_id))
            networkValues.add(zone.roomConfig!!.bralavioId)
        }
        // CCS rows need CCS support and a reported connection state; without a state all three
        // rows are omitted.
        if (zone.features!!.ccsSupported && zone.volumeInfo != null && zone.volumeInfo!!.connection != null) {
            networkTitles.add(getString(R.string.text_ccs_start_status))
            networkValues.add(getString(if (zone.volumeInfo!!.start) R.string.text_ccs_start_true else R.string.text_ccs_start_false))
            networkTitles.add(getString(R.string.text_ccs_connection))
            // Connection states other than the three known ones are shown as reported.
            val connectionText: String? = when (zone.volumeInfo!!.connection) {
                "connected" -> getString(R.string.text_ccs_connected)
                "connecting" -> getString(R.string.text_ccs_connecting)
                "disconnected" -> getString(R.string.text_ccs_disconnected)
                else -> zone.volumeInfo!!.connection
            }
            networkValues.add(connectionText)
            networkTitles.add(getString(R.string.text_playback_with_alexa_input))
            // Looks up this zone's entry by zoneIndex and checks its list for "connected_speaker";
            // an index outside the zones list throws.
            networkValues.add(getString(if ((zone.features!!
                    .zones[zone.zoneIndex] as ZoneInfo).ccsSupported
                    .contains("connected_speaker")
            ) R.string.text_alexa_playback_supported else R.string.text_alexa_playback_not_supported))
        }
        val networkKeys = arrayOf<String?>("title", "value")
        for (index in networkTitles.indices) {
            val item: HashMap<String?, String?> = HashMap()
            item.put(networkKeys[0], networkTitles.get(index))
            item.put(networkKeys[1], networkValues.get(index))
            networkListData.add(item)
        }
        networkListView.adapter = SimpleAdapter(
            this.activity, networkListData, R.layout.row_information,
            networkKeys, intArrayOf(R.id.text_aboutapp_1, R.id.text_aboutapp_2)
        )
    }

    /**
     * If the connect dialog is already on screen only its SSID list is refreshed, so repeated scan
     * results do not open a second dialog.
     */
    fun showConnectDialog(accessPoints: AccessPointList) {
        if (alertDialog != null && alertDialog!!.shown) {
            updateSsidList(accessPoints)
            return
        }
        alertDialog = AlertDialogFragment(this.activity)
        this.alertDialog!!.setTitle(R.string.text_connection)
        val view = this.requireActivity().getLayoutInflater()
            .inflate(R.layout.view_connect_ssid, null)
        view.findViewById<View>(R.id.btn_wizard_connect_start).visibility = View.GONE
        view.findViewById<View>(R.id.btn_ssid_refresh).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_ssid_add_network).setOnClickListener(this)
        view.findViewById<View>(R.id.textview_wizard_modelname).visibility = View.GONE
        ssidSpinner = view.findViewById<View>(R.id.spinner_ssid) as Spinner
        // The spinner listener and the OK listener both receive this fragment, which holds the
        // selected index and scan result they work from.
        ssidSpinner!!.setOnItemSelectedListener(WifiSpinnerListener(this, 1))
        ssidSpinner!!.setAdapter(ssidAdapter)
        val passwordField = view.findViewById<View>(R.id.editText1) as EditText
        passwordField.addTextChangedListener(NoOpTextWatcher(1))
        view.findViewById<AppCompatCheckBox>(R.id.checkBox_show_password).setOnCheckedChangeListener(
            PasswordVisibilityListener(passwordField, 3)
        )
        // Filled before the dialog is shown so the spinner never appears with the previous scan's
        // entries.
        updateSsidList(accessPoints)
        alertDialog!!.setContentView(view)
        alertDialog!!.setPositiveButton(
            R.string.text_ok,
            WifiConnectClickListener(this, passwordField)
        )
        alertDialog!!.setNegativeButton(
            R.string.text_cancel,
            DismissListener(11)
        )
        alertDialog!!.show(this.getParentFragmentManager(), "")
        // An empty scan result immediately opens the add-network dialog on top, so the user can
        // type an SSID by hand.
        if (this.ssidList!!.size == 0) {
            showAddNetworkDialog()
        }
    }

    /**
     * Rebuilds ssidList from the scan in scan order, except that the device's current SSID goes
     * first; the stored SSIDs keep their quotes, only the comparison ignores them.
     */
    private fun updateSsidList(accessPoints: AccessPointList) {
        selectedSsidIndex = -1
        scanResult = accessPoints
        ssidList!!.clear()
        var index = 0
        // With zero access points the loop ends at once, leaving an empty list and
        // selectedSsidIndex at -1.
        val count = accessPoints.accessPoints.size
        while (true) {
            if (index >= count) {
                ssidAdapter!!.notifyDataSetChanged()
                // Selection is reset to the first entry even when the list is empty or the current
                // SSID was not found.
                ssidSpinner!!.setSelection(0)
                return
            }
            val ssid: String = (accessPoints.accessPoints.get(index) as AccessPoint).ssid
            // The current network is moved to the top of the list
            val currentSsid: String? =
                if (wifiPresenter!!.currentSsid == null) {
                    null
                } else {
                    wifiPresenter!!.currentSsid!!.replace("\"", "", false)
                }
            val candidateSsid =
                ssid.replace("\"", "", false)
            // Quotes are stripped from both sides, so a current SSID "\"Home\"" matches a scanned
            // Home; if several entries match, each is inserted at 0 and the last match ends up
            // first.
            if (currentSsid != null && currentSsid == candidateSsid) {
                ssidList!!.add(0, ssid)
                selectedSsidIndex = 0
            } else {
                ssidList!!.add(ssid)
            }
            ++index
        }
    }

    /**
     * Built fresh each time and not stored in alertDialog, so it does not count as the shown
     * connect dialog.
     */
    private fun showAddNetworkDialog() {
        val alertDialog: AlertDialogFragment =
            AlertDialogFragment(this.activity)
        alertDialog.setTitle(R.string.text_add_network)
        val view: View =
            this.requireActivity().getLayoutInflater().inflate(R.layout.view_add_network, null)
        val ssidField = view.findViewById<View>(R.id.editText1) as EditText
        // The password row starts hidden; the security spinner's listener works on this view.
        view.findViewById<View>(R.id.layout_add_network_password).visibility = View.GONE
        val passwordField = view.findViewById<View>(R.id.editText2) as EditText
        view.findViewById<AppCompatCheckBox>(R.id.checkBox_show_password)
            .setOnCheckedChangeListener(PasswordVisibilityListener(passwordField, 2))
        (view.findViewById<View>(R.id.spinner1) as Spinner)
            .setOnItemSelectedListener(WifiSpinnerListener(this, 0))
        alertDialog.setContentView(view)
        alertDialog.setPositiveButton(
            R.string.text_ok,
            WifiConnectClickListener(ssidField, this)
        )
        alertDialog.setNegativeButton(R.string.text_cancel, DismissListener(8))
        // Focus handling and the show listener move the keyboard focus to the SSID field when the
        // dialog opens.
        ssidField.setOnFocusChangeListener(FocusListener(alertDialog, 12))
        alertDialog.showListener = EditFocusOnShow(ssidField, 14)
        alertDialog.show(this.getParentFragmentManager(), "")
    }

    /**
     * Updates arriving for other devices are ignored; only a matching control URL refreshes the
     * turntable row.
     */
    fun onControlUrlChanged(controlUrl: String) {
        if (this.controlUrl == controlUrl) {
            updateTurnTableRow()
        }
    }

    /**
     * Does nothing when currentZone is null, leaving both views in their previous visibility.
     */
    private fun updateTurnTableRow() {
        if (this.currentZone != null) {
            if (this.currentZone!!.hasDeviceFeature("turn_table_rotation_time")) {
                miscSection!!.visibility = View.VISIBLE
                turnTableRow!!.visibility = View.VISIBLE
                // Without zoneNames the feature rows are shown but the rotation text keeps its
                // previous value.
                if (this.currentZone!!.zoneNames != null) {
                    rotationTimeText!!.setText(
                        this.currentZone!!.zoneNames!!.turnTableRotationTime
                            .toString()
                    )
                }
            } else {
                miscSection!!.visibility = View.GONE
                turnTableRow!!.visibility = View.GONE
            }
        }
    }

    /**
     * Unlike onStart, this assumes currentZone, its device and roomConfig are non-null and throws
     * otherwise.
     */
    fun refreshContent() {
        titleText!!.text =
            this.currentZone!!.getDisplayName(false) + "/" + getString(R.string.text_information)
        populateGeneralInfo()
        populateNetworkInfo()
        populateWirelessInfo()
        populateMusicCastNetwork()
        setupListViews()
        // Removing queued callbacks before posting keeps at most one pending task per handler,
        // however often refreshContent is called.
        refreshHandler.removeCallbacksAndMessages(null)
        // Demo devices get no follow-up refreshes; others are refreshed again after 1 second and
        // 10 seconds.
        if (!this.currentZone!!.device!!.isDemoIpAddress) {
            refreshHandler.postDelayed(refreshTask, 1000)
        }
        slowRefreshHandler.removeCallbacksAndMessages(null)
        if (!this.currentZone!!.device!!.isDemoIpAddress) {
            slowRefreshHandler.postDelayed(slowRefreshTask, 10000)
        }
        // When the reported connection reaches the awaited type, pending state is cleared, queued
        // pending work is cancelled and the progress dialog is closed.
        if (pendingConnectionType != null && pendingConnectionType == this.currentZone!!.roomConfig!!.connection) {
            pendingConnectionType = null
            pendingConnect = false
            pendingStep = 0
            pendingHandler.removeCallbacksAndMessages(null)
            if (dialog != null && dialog!!.isShowing()) {
                dialog!!.dismiss()
            }
        }
    }

    /**
     * Called after the adapters are set in both onStart and refreshContent; the location list is
     * only filled in onStart but is adjusted here each time.
     */
    private fun setupListViews() {
        Checks.adjustListView(fragmentView!!.findViewById<View>(R.id.listView_location) as ListView)
        Checks.adjustListView(fragmentView!!.findViewById<View>(R.id.listView_general) as ListView)
        Checks.adjustListView(fragmentView!!.findViewById<View>(R.id.listView_network) as ListView)
        Checks.adjustListView(fragmentView!!.findViewById<View>(R.id.listView_wireless) as ListView)
        Checks.adjustListView(fragmentView!!.findViewById<View>(R.id.listView_musiccast_network) as ListView)
    }

    companion object {
        const val DEFAULT_MODE = 0
        const val INIT_MARKER = 0
    }
}
