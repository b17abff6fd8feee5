package app.rooms

/** A room (one zone of one device) under the name the device layer's callers use. */
typealias Client = app.model.RoomInfo

/** The device layer's controller under the name most of its callers use. */
typealias DeviceController = DeviceCommander

/** The wireless setup's step runnable under the name WirelessSetupManager uses. */
typealias PlaybackCommand = ConnectionTask
