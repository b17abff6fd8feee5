package app.alexa;

/**
 * Bit flags of the device's replies (the "attribute" and flag fields of lists, play info, zone
 * status, speakers and accounts), the app's day-of-week and menu flags, and the zone names of the
 * control paths. Flags of one field are distinct bits; a name that means the same thing in two
 * fields has the same value in both. Values that stand for another name say so.
 */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    // ---------------------------------------------------------------------------------------
    // Zones: index 0..3 -> "main", "zone2", "zone3", "zone4"

    /** The zone id of the control paths; any index outside 1..3 is the main zone. */
    public static String zoneLabel(int zoneIndex) {
        switch (zoneIndex) {
            case 1:
                return "zone2";
            case 2:
                return "zone3";
            case 3:
                return "zone4";
            default:
                return "main";
        }
    }

    public static String zoneName(int zoneIndex) {
        return zoneLabel(zoneIndex);
    }

    public static String keyFor(int zoneIndex) {
        return zoneLabel(zoneIndex);
    }

    // ---------------------------------------------------------------------------------------
    // Attributes of list items (browse lists, play queue, presets, playlists)

    public static final int BROWSABLE = 1;
    public static final int PLAY_ALL = 1 << 1;
    public static final int ADD_TRACK = 1 << 2;
    public static final int ADD_ALBUM = 1 << 3;
    public static final int ADD_CHANNEL = 1 << 4;
    public static final int ADD_BOOKMARK = 1 << 5;
    public static final int REMOVE_FROM_LIBRARY = 1 << 6;
    public static final int REMOVE_BOOKMARK = 1 << 7;
    public static final int REMOVE_CHANNEL = 1 << 8;
    public static final int DELETE_PLAYLIST = 1 << 9;
    public static final int REMOVE_TRACK = 1 << 10;
    public static final int ADD_ARTIST = 1 << 11;
    public static final int REMOVE_ARTIST = 1 << 12;
    public static final int ADD_PLAYLIST = 1 << 13;
    public static final int ADD_TO_PLAYLIST = 1 << 14;
    public static final int REMOVE_PLAYLIST = 1 << 15;
    public static final int PLAY_NOW = 1 << 16;
    public static final int PLAY_NEXT = 1 << 17;
    public static final int ADD_TO_QUEUE = 1 << 18;
    public static final int ADD_TO_MUSICCAST_PLAYLIST = 1 << 19;
    public static final int CONTENTS_DESCRIPTION = 1 << 20;
    public static final int UPSELL = 1 << 21;
    public static final int ACCOUNT_REQUIRED = 1 << 22;
    public static final int SEARCH = 1 << 23;
    public static final int NO_TOAST = 1 << 24;
    /** The item can be played on its own (a track, station or preset). */
    public static final int PLAY = 1 << 25;
    public static final int REMOVE_FROM_PLAY_QUEUE = 1 << 26;
    /** The song can be removed from the device's own playlist. */
    public static final int FLAG_REMOVE = 1 << 27;

    /** A demo song: it can be played. */
    public static final int DEFAULT = PLAY;
    public static final int ENABLED = PLAY;
    public static final int FLAG_PLAY = PLAY;
    public static final int DELETE = REMOVE_FROM_PLAY_QUEUE;
    public static final int ADD_TO_PLAY_QUEUE = ADD_TO_QUEUE;
    public static final int FLAG_PLAY_NOW = PLAY_NOW;
    public static final int FLAG_PLAY_NEXT = PLAY_NEXT;
    public static final int FLAG_ADD_TO_QUEUE = ADD_TO_QUEUE;
    public static final int FLAG_ADD_TO_PLAYLIST = ADD_TO_PLAYLIST;

    // Menu entries of a browse item: each is the attribute that offers it.
    public static final int MENU_PLAY = PLAY_ALL;
    public static final int MENU_ADD_TRACK = ADD_TRACK;
    public static final int MENU_ADD_ALBUM = ADD_ALBUM;
    public static final int MENU_ADD_CHANNEL = ADD_CHANNEL;
    public static final int MENU_ADD_BOOKMARK = ADD_BOOKMARK;
    public static final int MENU_REMOVE_ALBUM = REMOVE_FROM_LIBRARY;
    public static final int MENU_REMOVE_BOOKMARK = REMOVE_BOOKMARK;
    public static final int MENU_REMOVE_CHANNEL = REMOVE_CHANNEL;
    public static final int MENU_REMOVE_PLAYLIST = DELETE_PLAYLIST;
    public static final int MENU_REMOVE_TRACK = REMOVE_TRACK;
    public static final int MENU_ADD_ARTIST = ADD_ARTIST;
    public static final int MENU_REMOVE_ARTIST = REMOVE_ARTIST;
    public static final int MENU_ADD_PLAYLIST = ADD_PLAYLIST;
    public static final int MENU_ADD_TO_PLAYLIST = ADD_TO_PLAYLIST;
    public static final int MENU_REMOVE_FROM_PLAYLIST = REMOVE_PLAYLIST;
    public static final int MENU_PLAY_NOW = PLAY_NOW;
    public static final int MENU_PLAY_NEXT = PLAY_NEXT;
    public static final int MENU_ADD_TO_QUEUE = ADD_TO_QUEUE;
    public static final int MENU_ADD_TO_MC_PLAYLIST = ADD_TO_MUSICCAST_PLAYLIST;
    public static final int MENU_SELECT_INDEX = CONTENTS_DESCRIPTION;

    // Attributes of the items of the device's own browse lists
    public static final int ATTR_CONTAINER = 1;
    public static final int ATTR_PLAYABLE = 1 << 1;
    public static final int ATTR_SELECTABLE = 1 << 2;
    public static final int ATTR_SHUFFLE = 1 << 3;
    public static final int ATTR_SHARED_STATION = 1 << 4;

    // Program types a service offers
    public static final int PROGRAM_PLAYBACK = 1;
    public static final int PROGRAM_BROWSE = 1 << 1;
    public static final int PROGRAM_SEARCH = 1 << 2;
    public static final int PROGRAM_FAVORITES = 1 << 3;
    public static final int PROGRAM_PLAYLISTS = 1 << 4;
    public static final int PROGRAM_STATIONS = 1 << 5;
    public static final int PROGRAM_ALBUMS = 1 << 6;
    public static final int PROGRAM_ARTISTS = 1 << 7;
    public static final int PROGRAM_TRACKS = 1 << 8;
    public static final int PROGRAM_GENRES = 1 << 9;
    public static final int PROGRAM_PODCASTS = 1 << 10;
    public static final int PROGRAM_RECENTS = 1 << 11;
    public static final int PROGRAM_RECOMMENDATIONS = 1 << 12;
    public static final int PROGRAM_CHARTS = 1 << 13;
    public static final int PROGRAM_NEW_RELEASES = 1 << 14;
    public static final int PROGRAM_MOODS = 1 << 15;
    public static final int PROGRAM_LIVE_RADIO = 1 << 16;
    public static final int PROGRAM_AUDIOBOOKS = 1 << 17;
    public static final int PROGRAM_LIBRARY = 1 << 18;
    public static final int PROGRAM_QUEUE = 1 << 19;

    // ---------------------------------------------------------------------------------------
    // Play info of the network/USB source: the operations and controls it offers. The same field
    // carries the track actions below, so no control shares a bit with one of them.

    public static final int STOP = 1;
    public static final int PAUSE = 1 << 1;
    public static final int PLAY_PAUSE = 1 << 26;
    public static final int NEXT = 1 << 27;
    public static final int PREVIOUS = 1 << 4;
    public static final int FAST_FORWARD = 1 << 5;
    public static final int FAST_REWIND = 1 << 6;
    /** Skip forward / backward by some seconds (shown instead of next and previous). */
    public static final int SKIP_FORWARD = 1 << 7;
    public static final int SKIP_BACKWARD = 1 << 8;
    public static final int SEEK = 1 << 9;
    public static final int REPEAT = 1 << 10;
    public static final int SHUFFLE = 1 << 11;
    public static final int RATING = 1 << 12;
    public static final int THUMBS_UP = 1 << 28;
    public static final int THUMBS_DOWN = 1 << 29;
    public static final int MORE_OPTION = 1 << 15;
    public static final int MENU_HIDDEN = 1 << 16;
    /** The phone's music is playing on the device. */
    public static final int MUSIC_PLAY = 1 << 17;
    /** The device plays as a media renderer. */
    public static final int DMR = 1 << 18;
    public static final int NO_PLAYBACK_INFO = 1 << 19;
    public static final int JUKE_UNPAID = 1 << 20;
    public static final int NETUSB_LINK = 1 << 21;
    public static final int FAST_REVERSE = FAST_REWIND;
    public static final int SEEK_FORWARD = SKIP_FORWARD;
    public static final int SEEK_BACKWARD = SKIP_BACKWARD;
    public static final int stopFlag = STOP;
    // The buttons of the widget's playback popup
    public static final int PLAY_BUTTON = PLAY_PAUSE;
    public static final int CENTER_BUTTON = PREVIOUS;
    public static final int RIGHT_BUTTON = NEXT;
    public static final int HEADER_NUMBER = SKIP_BACKWARD;
    public static final int FOOTER_NUMBER = SKIP_FORWARD;

    // Actions offered for the playing track, in the play info's field. The actions shared with
    // list items (ADD_TRACK, ADD_ALBUM, ADD_PLAYLIST, ADD_TO_PLAYLIST) keep their bits.
    public static final int CREATE_STATION = 1 << 22;
    public static final int BOOKMARK = 1 << 23;
    public static final int MARK_TIRED = 1 << 24;
    public static final int MC_PLAYLIST = 1 << 25;

    // Settings of the playing stream (sound format buttons)
    public static final int PLAYBACK_MODE = 1;
    public static final int STREAMING_QUALITY = 1 << 1;
    /** The entry can be chosen. */
    public static final int maskFlag = 1;

    // Demo play info: play/pause, next and previous
    public static final int FLAG_X = PLAY_PAUSE;
    public static final int FLAG_Y = NEXT;
    public static final int FLAG_Z = PREVIOUS;

    // ---------------------------------------------------------------------------------------
    // Zone status: the controls the device disables

    public static final int VOLUME = 1;
    public static final int MUTE = 1 << 1;
    public static final int LINK_STABILITY = 1 << 2;
    public static final int VOLUME_DISABLED = VOLUME;
    public static final int VOLUME_FLAG = VOLUME;
    public static final int VOLUME_LOCKED = VOLUME;
    public static final int VOLUME_UNAVAILABLE = VOLUME;
    public static final int HIDE_VOLUME = VOLUME;
    public static final int flagVolumeSkip = VOLUME;
    public static final int MUTE_DISABLED = MUTE;

    // Link settings of a linked room
    public static final int AUDIO_SYNC_PRIMARY = 1;
    public static final int AUDIO_SYNC_SECONDARY = 1 << 1;
    public static final int DELAY_CONTROL = 1 << 2;
    public static final int BALANCED = 1 << 3;

    // ---------------------------------------------------------------------------------------
    // Speakers and beams

    /** Settings a surround speaker offers. */
    public static final int distanceFlag = 1;
    public static final int levelFlag = 1 << 1;
    public static final int phaseFlag = 1 << 2;
    public static final int testToneFlag = 1 << 3;

    /** Beam settings of a sound bar's speaker configuration. */
    public static final int beamFlag = 1;
    public static final int VERTICAL_ANGLE = 1 << 1;
    public static final int HORIZONTAL_ANGLE = 1 << 2;
    public static final int TARGET_ANGLE = 1 << 3;
    /** The beam mode can be set by hand. */
    public static final int BEAM_MANUAL = beamFlag;
    public static final int FLAG_L = beamFlag;
    public static final int FLAG_M = VERTICAL_ANGLE;
    public static final int FLAG_N = HORIZONTAL_ANGLE;
    public static final int FLAG_O = TARGET_ANGLE;

    /** Settings of one beam channel. */
    public static final int LEVEL = 1;
    /** The channel can play the test tone. */
    public static final int TEST_TONE = 1 << 1;
    public static final int FLAG_P = LEVEL;
    public static final int FLAG_T = TEST_TONE;

    /** Sound modes of a sound bar. */
    public static final int SURROUND = 1;
    public static final int SOUND = 1 << 1;
    public static final int DIALOG = 1 << 2;

    // ---------------------------------------------------------------------------------------
    // The track options of a play-queue or device-playlist row, under the names Flags tests them by
    // (the options that PlayQueueDialogFragment.showTrackOptions and PlaylistFragment.showSongMenu list)

    public static final int SIGN_IN_USERNAME = PLAY_NOW;
    public static final int SIGN_IN_PASSWORD = PLAY_NEXT;
    public static final int SIGN_IN_OAUTH = ADD_TO_PLAY_QUEUE;
    public static final int SIGN_IN_CODE = ADD_TO_PLAYLIST;
    public static final int SIGN_IN_GUEST = FLAG_REMOVE;

    // ---------------------------------------------------------------------------------------
    // Days of the week of an alarm

    public static final int SUN = 1;
    public static final int MON = 1 << 1;
    public static final int TUE = 1 << 2;
    public static final int WED = 1 << 3;
    public static final int THU = 1 << 4;
    public static final int FRI = 1 << 5;
    public static final int SAT = 1 << 6;
    public static final int DAY_SUNDAY = SUN;
    public static final int DAY_MONDAY = MON;
    public static final int DAY_TUESDAY = TUE;
    public static final int DAY_WEDNESDAY = WED;
    public static final int DAY_THURSDAY = THU;
    public static final int DAY_FRIDAY = FRI;
    public static final int DAY_SATURDAY = SAT;

    // ---------------------------------------------------------------------------------------
    // The input name of the demo room's play info, given in parts: "demo", the input
    // DemoRoomController gives the demo room's source.

    public static final String demoInputHead = "de";
    public static final String demoInputMiddle = "m";
    public static final String demoInputTail = "o";
}
