package app.model

/** A zone entry of the features reply, under the name the demo profiles use. */
typealias FeatureSet = ZoneInfo

/** A band position (major / minor = y) under the name the demo uses. */
typealias Triple = CompositeKey

/** A zone status (zone getStatus reply) under the name the demo uses. */
typealias ZoneStatus = ChannelSettings

/** A tuner preset list under the name the demo uses. */
typealias PresetListResponse = ServiceNameCache

/** The netusb recents list under the name the demo uses. */
typealias NetUsbRecentInfo = ItemList

// Reply classes under the names DeviceCommander uses.

typealias CDPlayInfo = CdPlayInfo

typealias TunerPresetInfo = ServiceNameCache

typealias NetUsbPlayInfo = AudioSettings

typealias ResponseBase = ProgramBase

typealias FrequencyInfo = CompositeKey

typealias NetUsbPresetInfo = PresetStore

typealias TunerPlayInfo = SearchRequest

typealias NetUsbSettings = StationPair

typealias NewFirmwareAvailable = FlagPair

typealias PresetItem = KeyValue

typealias RecentItem = Label

// Names RoomInfo uses.

typealias FeatureInfo = DeviceInfo

typealias InfoCache = MapHolder

typealias LinkListEntry = TagList

typealias LinkMember = SlaveInfo

typealias GroupListEntry = BuildDisableEntry

typealias ZoneParam = ParamRange

/** A link member (mc surround) under the name the status report uses. */
typealias McssMember = SlaveInfo
