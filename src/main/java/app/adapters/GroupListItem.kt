package app.adapters

import app.model.RoomInfo

/**
 * One row of the link settings list (GroupParentFragment / GroupParentAdapter): a room, either a
 * stored one not found on the network yet (device null) or a live one, and for a Disklavier link
 * row the paired room (partnerDevice).
 */
class GroupListItem {
    /** The live room, or null while the stored room has not been found. */
    @JvmField
    var device: RoomInfo? = null

    /** The Disklavier partner room of a combined link row, else null. */
    @JvmField
    var partnerDevice: RoomInfo? = null

    @JvmField
    var name: String? = null

    @JvmField
    var type: String? = null

    /** The device UDN. */
    @JvmField
    var udn: String? = null

    /** The zone index. */
    @JvmField
    var version: Int = 0

    @JvmField
    var locationId: String? = null

    @JvmField
    var channel: Int = 0

    /** A stored room (from the saved room list). */
    constructor(name: String?, type: String?, udn: String?, version: Int, locationId: String?, channel: Int) {
        this.name = name
        this.type = type
        this.udn = udn
        this.version = version
        this.locationId = locationId
        this.channel = channel
    }

    /** A live room. */
    constructor(device: RoomInfo) {
        this.device = device
        this.name = device.getRoomLabel(false)
        this.udn = device.device?.getUdn()
        this.version = device.zoneIndex
    }

    /** The row key: the device UDN followed by the zone index (as RoomItem's key). */
    val key: String
        get() = "" + udn + version

    /** The room-list visibility key is "key_visibility" + groupPrefix + groupSuffix. */
    val groupPrefix: String?
        get() = locationId

    val groupSuffix: String?
        get() = name

    /** The room picture: its number (the stored room's channel) and the key its images start with. */
    val artIndex: Int
        get() = channel

    val artPrefix: String
        get() = key

    /** The adapter's names for the two rooms. */
    val room: RoomInfo?
        get() = device

    val linkedRoom: RoomInfo?
        get() = partnerDevice
}
