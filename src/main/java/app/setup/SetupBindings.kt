package app.setup

import android.view.View

// View bindings of the setup wizard pages, filled by DeviceSetupFragment.onCreateDialog. Each takes
// the page root and its views in layout order (the last argument is the page number the wizard
// gave the binding); the named properties are the names the wizard code reads them by.

/** R.layout.fragment_connect: progress bar, title and the page pager. */
class ConnectBinding(val root: View, val first: View, val second: View, val third: View, val variant: Int = 0) {
    val rootView: View get() = root
    val progressBar: View get() = first
    val statusView: View get() = second
    val primaryView: View get() = third
    val contentView: View get() = third
    val pager: View get() = third
    val viewPager: View get() = third
}

/** R.layout.view_connect_model: next button, model filter and model list. */
class ModelBinding(val root: View, val first: View, val second: View, val third: View, val variant: Int = 0)

/** R.layout.view_connect_press_connect: picture, progress bar and message. */
class PressConnectBinding(val root: View, val first: View, val second: View, val third: View, val variant: Int = 0) {
    val progressBar: View get() = second
    val progressView: View get() = second
    val statusView: View get() = second
    val contentView: View get() = third
}

/** R.layout.view_connect_connecting: animation, progress bar, different-network note and message. */
class ConnectingBinding(val root: View, val first: View, val second: View, val third: View, val fourth: View, val variant: Int = 0) {
    val animationView: View get() = first
    val progressBar: View get() = second
    val noteView: View get() = third
    val connectingHint: View get() = third
    val connectingText: View get() = third
    val mainView: View get() = fourth
}

/**
 * R.layout.view_connect_ssid: add-network and refresh buttons, start button, show-password box,
 * password field, network list, description and model name.
 */
class SsidBinding(
    val root: View, val first: View, val second: View, val third: View, val fourth: View,
    val fifth: View, val sixth: View, val seventh: View, val eighth: View, val variant: Int = 0
) {
    val rootView: View get() = root
    val textInput: View get() = sixth
    val ssidSpinner: View get() = sixth
    /** The pass phrase field, whose text the "show" box reveals (SetupCheckListener mode 0). */
    @JvmField val ssidEditText: View = fifth
    val statusLayout: View get() = fifth
    val firstView: View get() = fifth
    val streamingLayout: View get() = fourth
    val textView: View get() = eighth
}

/** R.layout.view_connect_locationname: next button and location name. */
class LocationNameBinding(val root: View, val first: View, val second: View, val variant: Int = 0) {
    val editName: View get() = second
}

/** R.layout.view_connect_rename: back and next buttons, room name, name list and pair note. */
class RenameBinding(
    val root: View, val first: View, val second: View, val third: View, val fourth: View,
    val fifth: View, val variant: Int = 0
) {
    val rootView: View get() = root
    val editName: View get() = third
    val nameInput: View get() = third
    val pairLabel: View get() = fifth
}

/** R.layout.view_connect_photo: back, next and select buttons and the chosen photo. */
class PhotoBinding(val root: View, val first: View, val second: View, val third: View, val fourth: View, val variant: Int = 0) {
    val mainView: View get() = fourth
}

/** R.layout.view_connect_analytics_for_device: back and next buttons and the consent box. */
class AnalyticsBinding(val root: View, val first: View, val second: View, val third: View, val variant: Int = 0) {
    val primaryView: View get() = third
}

/** R.layout.view_connect_card: back and next buttons and the app card grid. */
class CardBinding(val root: View, val first: View, val second: View, val third: View, val variant: Int = 0) {
    val contentView: View get() = third
}

/**
 * R.layout.view_connect_finish: add-device and finish buttons, the network standby and streaming
 * confirmation boxes with their rows, and two descriptions.
 */
class FinishBinding(
    val root: View, val first: View, val second: View, val third: View, val fourth: View,
    val fifth: View, val sixth: View, val seventh: View, val eighth: View, val variant: Int = 0
) {
    val rootView: View get() = root
    val firstCheckBox: View get() = third
    val secondCheckBox: View get() = fourth
    val firstView: View get() = fifth
    val statusLayout: View get() = fifth
    val secondView: View get() = sixth
    val streamingLayout: View get() = sixth
    val zoneText: View get() = eighth
}
