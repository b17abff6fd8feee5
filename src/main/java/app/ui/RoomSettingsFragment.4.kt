package app.ui

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.ManagedFragment
import app.binding.ZoneSettingsBinding
import app.model.SlaveInfo
import app.rooms.Checks
import com.dalratix.av.musiccastcontroller.R

/**
 * zone設定画面フラグメント
 */
class RoomSettingsFragment : ManagedFragment(), View.OnClickListener {

    lateinit var binding: ZoneSettingsBinding

    var headerIcon: ImageView? = null
    var accountSettingButton: View? = null
    var beamSettingView: View? = null
    var avControllerRow: View? = null
    var clockView: View? = null
    var audioRow: View? = null
    var allowIcon: View? = null
    var dateTimeHeader: View? = null
    var alarmRow: View? = null
    var linkStatusTop: View? = null
    var dfsRowTop: View? = null
    var dfsRow: View? = null
    var bottomView: View? = null
    var mcssSettingsTitleText: TextView? = null
    var dividerView: View? = null
    var allowText: TextView? = null
    var dateLabel: TextView? = null
    var alarmLabel: TextView? = null
    var dfsOptionValueText: TextView? = null

    /**
     * 拡張グループ情報更新
     */
    fun refreshZoneGroups() {
        // Only zone 0 may show the extra-zone rows, the allow icon and the volume sync row; any
        // other zone index hides all of them.
        if (zoneNumber == 0) {
            if (currentZone!!.features!!.zoneCount > 1) {
                allowIcon!!.visibility = View.VISIBLE
            } else {
                allowIcon!!.visibility = View.GONE
            }
            // zoneCount includes zone 0 itself, so one fewer row is shown than zoneCount. For
            // example, zoneCount 3 shows rows 1 and 2 and hides row 3, and zoneCount 1 or less
            // hides all three rows.
            if (currentZone!!.features!!.zoneCount > 3) {
                binding.zoneRow1.visibility = View.VISIBLE
                binding.zoneName1.text = currentZone!!.translations!!.getZoneName(1)
                binding.zoneSwitch1.isChecked = currentZone!!.roomStatus!!.zone1Enabled
                binding.zoneRow2.visibility = View.VISIBLE
                binding.zoneName2.text = currentZone!!.translations!!.getZoneName(2)
                binding.zoneSwitch2.isChecked = currentZone!!.roomStatus!!.zone2Enabled
                binding.zoneRow3.visibility = View.VISIBLE
                binding.zoneName3.text = currentZone!!.translations!!.getZoneName(3)
                binding.zoneSwitch3.isChecked = currentZone!!.roomStatus!!.zone3Enabled
            } else if (currentZone!!.features!!.zoneCount > 2) {
                binding.zoneRow1.visibility = View.VISIBLE
                binding.zoneName1.text = currentZone!!.translations!!.getZoneName(1)
                binding.zoneSwitch1.isChecked = currentZone!!.roomStatus!!.zone1Enabled
                binding.zoneRow2.visibility = View.VISIBLE
                binding.zoneName2.text = currentZone!!.translations!!.getZoneName(2)
                binding.zoneSwitch2.isChecked = currentZone!!.roomStatus!!.zone2Enabled
                binding.zoneRow3.visibility = View.GONE
            } else if (currentZone!!.features!!.zoneCount > 1) {
                binding.zoneRow1.visibility = View.VISIBLE
                binding.zoneName1.text = currentZone!!.translations!!.getZoneName(1)
                binding.zoneSwitch1.isChecked = currentZone!!.roomStatus!!.zone1Enabled
                binding.zoneRow2.visibility = View.GONE
                binding.zoneRow3.visibility = View.GONE
            } else {
                binding.zoneRow1.visibility = View.GONE
                binding.zoneRow2.visibility = View.GONE
                binding.zoneRow3.visibility = View.GONE
            }
            if (currentZone!!.hasSecondZone()) {
                binding.zoneLabel.setText(R.string.text_zoneb)
            } else {
                binding.zoneLabel.setText(R.string.text_zone2)
            }
            if(currentZone!!.hasDeviceFeature("zone_b_volume_sync")){
                binding.volumeSyncRow.visibility = View.VISIBLE
            }else{
                binding.volumeSyncRow.visibility = View.GONE
            }
        } else {
            allowIcon!!.visibility = View.GONE
            binding.zoneRow1.visibility = View.GONE
            binding.zoneRow2.visibility = View.GONE
            binding.zoneRow3.visibility = View.GONE
            binding.volumeSyncRow.visibility = View.GONE
        }
    }

    override fun c0() {
        super.c0()
        deviceManager!!.sendCommand(4111, zoneNumber, controlUrl)
        deviceManager!!.sendCommand(4105, zoneNumber, controlUrl)

        // A master also sends 4105 to each slave, using that slave's own zone index and control
        // URL. Slaves not found by IP are skipped without error.
        if (currentZone!!.isMasterRole) {
            val status = currentZone!!.status!!
            (status.groupInfo.slaveList as List<SlaveInfo>).forEach { slave_info : SlaveInfo ->
                val c = deviceManager!!.findClientByIp(slave_info.ip_address)
                if (c != null) {
                    val controlUrl = c.device.getControlUrl()
                    deviceManager!!.sendCommand(4105, c.zoneIndex, controlUrl)
                }
            }
        }

        if (currentZone!!.features!!.sleepTimerFeature != null) {
            // The sleep timer is only queried when the zone reports that feature.
            deviceManager!!.sendCommand(45057, zoneNumber, controlUrl)
        }
        /* DFS */
        if (currentZone!!.hasDeviceFeature("dfs_option")) {
            // The DFS and streaming service queries always pass zone 0, whatever zoneNumber is.
            if(currentZone!!.hasCurrentZoneFeature()) {
                deviceManager!!.sendCommand(4099, 0, controlUrl)
            }
        }
        if (currentZone!!.hasFeature("streaming_service_use")) {
            deviceManager!!.sendCommand(20530, 0, controlUrl)
        }

        updateVisibility()

        if (currentZone != null) {
            alarmLabel!!.text = StringBuilder()
                .append(currentZone!!.getRoomLabel(false))
                .append('/')
                .append(P(R.string.text_settings))
                .toString()

            dateLabel!!.text = currentZone!!.getRoomLabel(false)

            updateLinkSettings(zoneNumber, controlUrl)
            updateFirmwareStatus()
            updateRoomImage()

            updateControlAlpha(zoneNumber,controlUrl)
            updateDfsText(controlUrl)
            updateAllowState(controlUrl)

            if (currentZone!!.features?.alarmFeature != null) {
                deviceManager!!.sendCommand(40961, zoneNumber, controlUrl)
            }

            if(currentZone!!.hasZoneFeature("scene")){
                //現在取得されているシーン情報のキーを合成
                val keyPrefix = currentZone!!.device.getDeviceId() + currentZone!!.zoneIndex
                // The key is the device id followed by the zone index. It must match the key used
                // when the scene setting is saved, or the switch shows the default.
                val nowKey = keyPrefix//現在選択されているシーン情報のキー

                //保存されている表示・非表示設定を読み込む
                val prefs = k0().getSharedPreferences("avr_scene_edit.dat", Context.MODE_PRIVATE)
                //現在選択されているシーン情報の表示・非表示を読み込む
                val sceneVisibility = prefs.getBoolean("key_visibility" + nowKey, true)

                //スイッチに反映
                binding.sceneVisibilitySwitch.isChecked = sceneVisibility
            }
        }
    }

    /**
     * DFS表示更新
     */
    fun updateDfsText(s : String) {

        // Calls for another control URL are ignored. When roomConfig is null, the text is left
        // unchanged.
        if (controlUrl == s) {
            if (currentZone!!.hasDeviceFeature("dfs_option")) {
                if (currentZone!!.hasCurrentZoneFeature()) {
                    if (currentZone!!.roomConfig != null) {
                        val flg = currentZone!!.roomConfig!!.dfsOn
                        dfsOptionValueText!!.setText(if (flg) R.string.text_on else R.string.text_off)
                    }
                }
            }
        }
    }

    /**
     * タイトルラベル更新
     */
    fun refreshTitle() {
        if (currentZone != null) {
            // This is the same format that c0 sets: the room label, a slash, then the settings
            // string.
            alarmLabel!!.text = StringBuilder()
                .append(currentZone!!.getRoomLabel(false))
                .append('/')
                .append(P(R.string.text_settings))
                .toString()
            dateLabel!!.text = currentZone!!.getRoomLabel(false)
        }
    }

    /**
     * ルーム画像更新
     */
    fun updateRoomImage() {
        val keyPrefix = currentZone!!.device.getDeviceId() + currentZone!!.zoneIndex
        // The bitmap key is the device id, the zone index and the zone's input value joined
        // together. When nothing is stored under that key, the default room image is shown.
        val nowKey = keyPrefix + currentZone!!.inputMap!!.getZoneValue(currentZone!!.zoneIndex)
        val isCinemaZone : Boolean = (currentZone!!.inputMap!!.getZoneValue(currentZone!!.zoneIndex) == 64)
        var inputIconBitmap: Bitmap? = Checks.loadRoomBitmap(G(), nowKey, isCinemaZone)
        if (inputIconBitmap != null) {
            headerIcon!!.setImageBitmap(inputIconBitmap)
        } else {
            headerIcon!!.setImageResource(R.drawable.img_room_00)
        }
    }

    /**
     * 各行の透明度を設定
     */
    fun updateControlAlpha(i: Int, s: String) {

        // All three rows stay dimmed at 0.3 when the call is for another zone or control URL, or
        // when there is no sleep timer feature or timer. A row is fully opaque only when its own
        // flag is true.
        var isBalanced = false
        var isDelay = false
        var isAudioSync = false

        if ((controlUrl == s && zoneNumber == i)) {
            if (currentZone != null) {
                if (currentZone!!.features?.sleepTimerFeature != null) {
                    if (currentZone!!.sleepTimer != null) {

                        isBalanced = hasBalancedFlag()
                        isDelay = hasDelayFlag()
                        isAudioSync = hasAudioSyncFlag()
                    }
                }
            }
        }

        binding.balancedRow.alpha = if (isBalanced) 1F else 0.3F
        binding.delayRow.alpha = if (isDelay) 1F else 0.3F
        binding.audioSyncRow.alpha = if (isAudioSync) 1F else 0.3F
    }

}
