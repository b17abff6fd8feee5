package app.util;

import java.util.HashMap;
import java.util.Locale;

import app.items.RoomItem;
import app.model.RoomInfo;
import app.rooms.DeviceCommander;
import app.rooms.DistributionManager;
import app.widget.WidgetService;

/**
 * Which files the app can play to a device (the audio types its media server serves), and which
 * room each home-screen widget shows.
 */
public final class FileTypes {
    /** Extensions of the audio files the media server serves (see MediaRequestHandler). */
    private static final String[] AUDIO_EXTENSIONS = {
            ".wav", ".wave", ".mp3", ".m4a", ".mp4", ".aac", ".3gp", ".3g2", ".fla", ".flac", ".wma", ".asf"
    };

    private FileTypes() {
    }

    /** Whether the path names an audio file of a served type (the case of the name is ignored). */
    public static boolean isAudioFile(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ENGLISH);
        for (String extension : AUDIO_EXTENSIONS) {
            if (lower.endsWith(extension) && lower.length() > extension.length()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPlayable(String path) {
        return isAudioFile(path);
    }

    public static boolean isSupported(String path) {
        return isAudioFile(path);
    }

    public static boolean isMediaPath(String path) {
        return isAudioFile(path);
    }

    // ---------------------------------------------------------------------------------------
    // Widgets

    /**
     * The live room shown by the widget: the room of the widget service's controller whose UDN
     * and zone are those saved for the widget. Null when the widget has no room or the room is not
     * found (yet).
     */
    public static RoomInfo findRoom(int widgetId) {
        RoomItem item = WidgetService.Companion.getTargetMap().get(widgetId);
        DeviceCommander controller = WidgetService.controller;
        if (item == null || item.udn == null || controller == null) {
            return null;
        }
        DistributionManager rooms = controller.clientManager;
        for (int i = 0; i < rooms.getRoomCount(); i++) {
            RoomInfo room = rooms.getRoom(i);
            if (room != null && room.device != null && item.udn.equals(room.device.getUdn())
                    && room.zoneIndex == item.version) {
                return room;
            }
        }
        return null;
    }

    public static RoomInfo getDeviceForWidget(int widgetId) {
        return findRoom(widgetId);
    }

    /** Whether some widget shows a room of the device with this UDN. */
    public static boolean isSupportedUdn(String udn) {
        if (udn == null) {
            return false;
        }
        HashMap<Integer, RoomItem> targets = WidgetService.Companion.getTargetMap();
        for (RoomItem item : targets.values()) {
            if (item != null && udn.equals(item.udn)) {
                return true;
            }
        }
        return false;
    }
}
