/*
 * Runs the main tab of the controller screen: it builds its view binding by hand, hosts a
 * SourceFragment in the source panel, and adapts panel widths, toolbar scrolling and overlay
 * visibility to the screen size. On each status update from MainActivity, updateNowPlaying reads
 * the room's power, picks the powered-on or standby handling, and rebuilds the list of linked
 * rooms shown in up to six labels. Header buttons all go to one onClick, which opens the alarm
 * dialog, toggles power, or forwards the click to the NowPlayingFragment. Every method that
 * touches binding or rootView needs onCreateView to have finished first.
 */
package app.nowplaying

import android.animation.ValueAnimator
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.imageview.ShapeableImageView
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import app.animation3.WidthLayoutListener
import app.base.QueueFragment
import app.rooms.Checks
import app.ui.AlarmSleepFragment
import app.ui.util.UiHelper
import app.views.ViewLookup
import java.util.ArrayList

/**
 * deviceController and currentZone come from QueueFragment. The fragment is its own click
 * listener, so every header view registered in onCreateView is handled by the single onClick
 * below.
 */
class MainFragment : QueueFragment(), View.OnClickListener {
	/**
	 * Assigned only in onCreateView, and only once every required view has been found; reading it
	 * earlier throws UninitializedPropertyAccessException.
	 */
	lateinit var binding: FragmentMainBinding
	/**
	 * Set to the inflated root in onCreateView; updateLayoutForScreen dereferences it with !!, so
	 * that method may run only after the view exists.
	 */
	private var rootView: ConstraintLayout? = null
	/**
	 * A fresh instance is created and placed into layout_fragment_source on every onCreateView.
	 */
	@JvmField var sourceFragment: SourceFragment? = null
	/** The input grid shown in the main panel. */
	val topFragment: SourceFragment? get() = sourceFragment
	/**
	 * If this animation is still running when animateHideOverlay is called, it is ended first, so
	 * the hide never overlaps it.
	 */
	var activeAnimator: ValueAnimator? = null
	/**
	 * The current hide animation; while it runs, further animateHideOverlay calls do nothing.
	 */
	var fadeOutAnimator: ValueAnimator? = null
	/**
	 * Holds currentClient.isLinkedRoom as seen on the previous handlePowerOnState call; a
	 * difference from the new value counts as a state change.
	 */
	var wasPowerOn = false
	/** False while the current device is in standby; the overlay slide is skipped then. */
	var isPowerOn = true
	/**
	 * When set, the next detected isLinkedRoom change is absorbed once without a refresh, and the
	 * flag is then cleared.
	 */
	var skipNextStateChange = false
	var hasViewCreated = false
	/**
	 * linkNames and linkColors are parallel lists: index i in both describes the same entry, so
	 * updateLinkList always clears and appends to them together.
	 */
	private val linkNames: MutableList<String> = ArrayList()
	private val linkColors: MutableList<Int> = ArrayList()

	/**
	 * Fades the overlay out over 300 ms, animating a value from 1 to 0 with deceleration.
	 * SlideFadeListener applies each frame and VisibilityAnimatorListener reacts to the
	 * animation's lifecycle, both created with mode 0.
	 */
	fun animateHideOverlay() {
		val showAnimator = activeAnimator
		if (showAnimator != null && showAnimator.isRunning) {
			showAnimator.end()
		}
		// Nothing to hide when frameTwo is not showing; any show animation has already been ended
		// above.
		if (binding.frameTwo.visibility != View.VISIBLE) {
			return
		}
		// Guards against starting a second hide while one is in progress.
		val hideAnimator = fadeOutAnimator
		if (hideAnimator != null && hideAnimator.isRunning) {
			return
		}
		fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f)
		fadeOutAnimator!!.duration = 300
		fadeOutAnimator!!.interpolator = DecelerateInterpolator()
		fadeOutAnimator!!.addUpdateListener(SlideFadeListener(this, 0))
		fadeOutAnimator!!.addListener(VisibilityAnimatorListener(this, 0))
		(binding.containerTwo as CoordinatorLayout).visibility = View.VISIBLE
		(binding.containerFour as ConstraintLayout).visibility = View.VISIBLE
		// containerTwo and containerFour were made visible just before this, so they are already
		// showing underneath while the overlay fades.
		fadeOutAnimator!!.start()
	}

	/**
	 * Posting to the scroll view defers that work until its pending layout pass has run; the app
	 * bar is expanded fully at the same time.
	 */
	fun resetScrollPosition() {
		(binding.containerOne as NestedScrollView).post(androidx.activity.b_2(26, this))
		(binding.layoutRef as AppBarLayout).setExpanded(true)
	}

	/**
	 * Makes three independent adjustments: the width of containerThree, the collapsing toolbar's
	 * scroll flags, and the visibility of containerTwo and containerFour. It then watches the root
	 * for a size change.
	 */
	fun updateLayoutForScreen() {
		var LayoutParams2: ViewGroup.LayoutParams
		var width: Int
		// At 600 or more, containerThree gets the fixed general_360 width; below that it gets -1,
		// which is ViewGroup.LayoutParams.MATCH_PARENT.
		if (UiHelper.isWideScreen(activity, 600f)) {
			LayoutParams2 = (binding.containerThree as LinearLayoutCompat).layoutParams
			width = requireContext().resources.getDimension(R.dimen.general_360).toInt()
		} else {
			LayoutParams2 = (binding.containerThree as LinearLayoutCompat).layoutParams
			width = -1
		}
		// The params object is changed in place, so requestLayout on the next line is what makes
		// the new width take effect.
		LayoutParams2.width = width
		(binding.containerThree as LinearLayoutCompat).requestLayout()
		val abLayoutParams: AppBarLayout.LayoutParams
		val scrollFlags: Int
		// The casts to AppBarLayout.LayoutParams hold only while the collapsing toolbar is a
		// direct child of an AppBarLayout. Tall screens get flags 7, all others get 3.
		if (UiHelper.isTallScreen(activity)) {
			val layoutParams3 = (binding.collapsingToolbar as CollapsingToolbarLayout).layoutParams
			abLayoutParams = layoutParams3 as AppBarLayout.LayoutParams
			scrollFlags = 7
		} else {
			val layoutParams3 = (binding.collapsingToolbar as CollapsingToolbarLayout).layoutParams
			abLayoutParams = layoutParams3 as AppBarLayout.LayoutParams
			scrollFlags = 3
		}
		abLayoutParams.scrollFlags = scrollFlags
		// Large screens always show containerTwo at full alpha and scale. Elsewhere both
		// containers become INVISIBLE, keeping their space, only while frameTwo is visible;
		// otherwise they are left as they are.
		if (UiHelper.isLargeScreen(activity)) {
			(binding.containerTwo as CoordinatorLayout).alpha = 1f
			(binding.containerTwo as CoordinatorLayout).scaleX = 1f
			(binding.containerTwo as CoordinatorLayout).scaleY = 1f
			(binding.containerTwo as CoordinatorLayout).visibility = View.VISIBLE
			(binding.containerFour as ConstraintLayout).visibility = View.VISIBLE
		} else if (binding.frameTwo.visibility == View.VISIBLE) {
			(binding.containerTwo as CoordinatorLayout).visibility = View.INVISIBLE
			(binding.containerFour as ConstraintLayout).visibility = View.INVISIBLE
		}
		// The root's width and height are captured before the next layout pass, so the listener
		// can compare them with the sizes that follow. A new listener is added on every call.
		val root = rootView!!
		val rootWidth = root.width
		val rootHeight = root.height
		root.viewTreeObserver
			.addOnGlobalLayoutListener(LayoutChangeListener(
				rootWidth,
				root,
				rootHeight,
				this
			))
	}

	/**
	 * Clones the current constraints so everything else is kept, changes only the visibility, the
	 * main panel's right edge, the child panel's left edge and both horizontal weights, then
	 * applies the result.
	 */
	fun applyPanelLayout(stacked: Boolean) {
		val constraintLayout = binding.layoutMainParent as ConstraintLayout
		val constraintSet = ConstraintSet()
		constraintSet.clone(constraintLayout)

		if (stacked) {
			// Side by side: main panel on the left, child panel on the right
			// Main View
			constraintSet.setVisibility(
				R.id.layout_mainfragment_main,
				View.VISIBLE
			)
			// Main's right edge is tied to child's left edge, and below child's left is tied to
			// main's right. This two-way link forms a horizontal chain.
			constraintSet.connect(
				R.id.layout_mainfragment_main,
				ConstraintSet.RIGHT,
				R.id.layout_fragment_child,
				ConstraintSet.LEFT
			)
			// Horizontal weights only split space between views in a chain; with 0.5 on each, the
			// panels share the width equally.
			constraintSet.getConstraint(R.id.layout_mainfragment_main).layout.horizontalWeight = 0.5f

			// Child View
			constraintSet.setVisibility(
				R.id.layout_fragment_child,
				View.VISIBLE
			)
			constraintSet.connect(
				R.id.layout_fragment_child,
				ConstraintSet.LEFT,
				R.id.layout_mainfragment_main,
				ConstraintSet.RIGHT
			)
			constraintSet.getConstraint(R.id.layout_fragment_child).layout.horizontalWeight = 0.5f
		} else {
			// Both panels span the full width of the parent
			// Main View
			constraintSet.setVisibility(
				R.id.layout_mainfragment_main,
				View.VISIBLE
			)
			// Each panel is tied to the parent's edge instead of to the other, so the chain is
			// broken and both panels cover the full width.
			constraintSet.connect(
				R.id.layout_mainfragment_main,
				ConstraintSet.RIGHT,
				R.id.layout_main_parent,
				ConstraintSet.RIGHT
			)
			constraintSet.getConstraint(R.id.layout_mainfragment_main).layout.horizontalWeight = 1.0f

			// Child View
			constraintSet.setVisibility(
				R.id.layout_fragment_child,
				View.VISIBLE
			)
			constraintSet.connect(
				R.id.layout_fragment_child,
				ConstraintSet.LEFT,
				R.id.layout_main_parent,
				ConstraintSet.LEFT
			)
			constraintSet.getConstraint(R.id.layout_fragment_child).layout.horizontalWeight = 1.0f
		}

		// Nothing above changes the screen until the set is written back here.
		constraintSet.applyTo(constraintLayout)
	}

	/**
	 * Collects linked-room entries from two sources and shows up to six of them in labels laid out
	 * in two rows of three. The first source is the zones of the same device that are children of
	 * the current room. The second is each client in the room's status, matched by IP address
	 * against all known rooms.
	 */
	fun updateLinkList() {
		linkNames.clear()
		linkColors.clear()
		val roomInfo = deviceController.currentClient
		// With no room, or one that is not linked, frameOne is hidden and both lists stay empty.
		if (roomInfo == null || !roomInfo.isLinkedRoom) {
			binding.frameOne.visibility = View.GONE
			return
		}
		binding.frameOne.visibility = View.VISIBLE
		// orig is not used until the label loop at the end, where it serves as the entry index.
		var orig = 0
		var z12 = 0
		// Scans zone indices from 0 up to zoneCount on the same control URL. A zone whose sync
		// source is null or named "on" gets colour -1; any other zone gets -3355444.
		if (roomInfo.countLinkedRooms() > 0) {
			val deviceAddr = roomInfo.device!!.controlUrl
			val size = roomInfo.features!!.zoneCount
			while (z12 < size) {
				val v1 = deviceController.clientManager.getRoomByKey(z12, deviceAddr)
				if (v1 != null && v1.isChildOf(roomInfo)) {
					linkNames.add(v1.getRoomLabel(false))
					val focusState = v1.syncSource
					linkColors.add(if (focusState == null || "on" == focusState.name) -1 else -3355444)
				}
				z12++
			}
		}
		val linkStatus = roomInfo.status
		// The !! throws NullPointerException when the room has no status.
		for (client in linkStatus!!.clientList) {
			val id = client.ipAddress
			// Becomes true once a room with this client's IP is either a controllable child, which
			// adds an entry, or a slave speaker or slave room, which adds none. For example, an IP
			// shared by one controllable child and one slave room yields one entry and no error
			// line.
			var zoneStatus = false
			val size3 = deviceController.clientManager.getRoomCount()
			var coerced = 0
			while (coerced < size3) {
				val v1 = deviceController.clientManager.getRoom(coerced)
				if (v1 != null && v1.device != null && v1.device!!.ipAddress != null && v1.device!!.ipAddress == id) {
					if (v1.isChildOf(roomInfo) && v1.isControllable) {
						linkNames.add(v1.getRoomLabel(false))
						var z = false
						val sync = v1.syncSource
						if (sync != null && "on" != sync.name) {
							z = true
						}
						linkColors.add(if (z) -3355444 else -1)
					} else if (!v1.isSlaveSpeaker() && !v1.isSlaveRoom()) {
						coerced++
						continue
					}
					zoneStatus = true
				}
				coerced++
			}
			// A client that matches no room is still listed, as the not-found text in red.
			if (!zoneStatus) {
				linkNames.add(getString(R.string.text_link_error_not_found))
				linkColors.add(Color.RED)
			}
		}
		// At most six entries are shown; the last slot then shows how many are left over
		var coerced = linkNames.size
		var seriesStatus = 0
		// Example: 9 entries give seriesStatus 9 - 5 = 4 and coerced 6. Labels one to five show
		// entries 0 to 4, and the sixth shows "+4" for entries 5 to 8.
		if (coerced > 6) {
			seriesStatus = linkNames.size - 5
			coerced = 6
		}
		// topPanel's width is 0 until it has been laid out, and then every max width below is 0 as
		// well.
		val availableWidth = binding.topPanel.width
		// Sets the first row's widths. With fewer than 2 entries each label may use the full
		// width; with exactly 2 the first two get half each; with 3 or more each gets a third. For
		// example, a 900 px panel holding 5 entries gives 300 px per label.
		if (coerced < 2) {
			binding.labelOne.maxWidth = availableWidth
			binding.labelTwo.maxWidth = availableWidth
			binding.labelThree.maxWidth = availableWidth
		} else if (coerced >= 3) {
			val desiredCount = availableWidth / 3
			binding.labelOne.maxWidth = desiredCount
			binding.labelTwo.maxWidth = desiredCount
			binding.labelThree.maxWidth = desiredCount
		} else {
			val desiredCount = availableWidth / 2
			binding.labelOne.maxWidth = desiredCount
			binding.labelTwo.maxWidth = desiredCount
			binding.labelThree.maxWidth = availableWidth
		}
		// The second row always splits the width into thirds, whatever the count.
		val maxWidth = availableWidth / 3
		binding.labelFour.maxWidth = maxWidth
		binding.labelFive.maxWidth = maxWidth
		binding.labelSix.maxWidth = maxWidth
		// Fewer than 4 entries fit on one row, with no divider and small text. From 4 on, the
		// divider is shown and all six labels use the extra-small size.
		if (coerced < 4) {
			binding.topPanel.visibility = View.VISIBLE
			binding.dividerTop.visibility = View.GONE
			val textSizePx = resources.getDimension(R.dimen.text_small)
			binding.labelOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
			val textSize = resources.getDimension(R.dimen.text_small)
			binding.labelTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
			val textSize2 = resources.getDimension(R.dimen.text_small)
			binding.labelThree.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2)
		} else {
			binding.topPanel.visibility = View.VISIBLE
			binding.dividerTop.visibility = View.VISIBLE
			val textSize = resources.getDimension(R.dimen.text_xsmall)
			binding.labelOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
			val textSize2 = resources.getDimension(R.dimen.text_xsmall)
			binding.labelTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2)
			val textSize3 = resources.getDimension(R.dimen.text_xsmall)
			binding.labelThree.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3)
			val textSize4 = resources.getDimension(R.dimen.text_xsmall)
			binding.labelFour.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4)
			val textSize5 = resources.getDimension(R.dimen.text_xsmall)
			binding.labelFive.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5)
			val textSize6 = resources.getDimension(R.dimen.text_xsmall)
			binding.labelSix.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize6)
		}
		// All six labels are cleared and recoloured before filling, so slots beyond the current
		// count do not keep text from an earlier call.
		binding.labelOne.text = ""
		binding.labelTwo.text = ""
		binding.labelThree.text = ""
		binding.labelFour.text = ""
		binding.labelFive.text = ""
		binding.labelSix.text = ""
		binding.labelOne.setTextColor(-1)
		binding.labelTwo.setTextColor(-1)
		binding.labelThree.setTextColor(-1)
		binding.labelFour.setTextColor(-1)
		binding.labelFive.setTextColor(-1)
		binding.labelSix.setTextColor(-1)
		// Slots 0 and 3 begin a row and get no comma. Entries A, B, C and D become "A", ", B", ",
		// C" and "D".
		while (orig < coerced) {
			val labelStr =
				if (orig == 0 || orig == 3) linkNames[orig] else ", " + linkNames[orig]
			val textColor = linkColors[orig]
			when (orig) {
				0 -> {
					binding.labelOne.text = labelStr
					binding.labelOne.setTextColor(textColor)
				}

				1 -> {
					binding.labelTwo.text = labelStr
					binding.labelTwo.setTextColor(textColor)
				}

				2 -> {
					binding.labelThree.text = labelStr
					binding.labelThree.setTextColor(textColor)
				}

				3 -> {
					binding.labelFour.text = labelStr
					binding.labelFour.setTextColor(textColor)
				}

				4 -> {
					binding.labelFive.text = labelStr
					binding.labelFive.setTextColor(textColor)
				}

				// When entries overflow, the last slot shows the leftover count in white instead
				// of the sixth entry.
				5 -> if (seriesStatus > 0) {
					val clusterStatus = "+$seriesStatus"
					binding.labelSix.text = clusterStatus
					binding.labelSix.setTextColor(Color.WHITE)
				} else {
					binding.labelSix.text = labelStr
					binding.labelSix.setTextColor(textColor)
				}
			}
			orig++
		}
	}

	/**
	 * A refresh is needed when the model is unsupported, or when isLinkedRoom changed since the
	 * last call while no skip is pending and the client manager is not syncing. A pending skip
	 * uses up that change. wasPowerOn is updated on every call, and a slave room refreshes every
	 * time. Example: wasPowerOn is false, the room becomes linked and nothing is syncing, so the
	 * screen refreshes and wasPowerOn turns true.
	 */
	fun handlePowerOnState() {
		if (deviceController.currentClient != null) {
			var refreshNeeded = false
			if (!deviceController.currentClient!!.isUnsupportedModel()) {
				if (wasPowerOn != deviceController.currentClient!!.isLinkedRoom) {
					if (skipNextStateChange) {
						skipNextStateChange = false
					} else if (!deviceController.clientManager.isSyncing()) {
						refreshNeeded = true
					}
				}
			} else {
				refreshNeeded = true
			}
			wasPowerOn = deviceController.currentClient!!.isLinkedRoom
			if (deviceController.currentClient!!.isSlaveRoom() || refreshNeeded) {
				// Each of the three casts throws when the host activity is not a MainActivity.
				val mainActivity = activity as MainActivity
				mainActivity.isSetupComplete = true
				val activity1 = activity as MainActivity
				activity1.dismissDialogs(true)
				val mainActivity2 = activity as MainActivity
				mainActivity2.refreshNowPlaying()
			}
		}
	}

	/**
	 * Runs the same three MainActivity steps as handlePowerOnState, but only when a current room
	 * exists and is not controllable.
	 */
	fun handleStandbyState() {
		if (deviceController.currentClient != null && !deviceController.currentClient!!.isControllable) {
			val mainActivity = activity as MainActivity
			mainActivity.isSetupComplete = true
			val activity1 = activity as MainActivity
			activity1.dismissDialogs(true)
			val mainActivity2 = activity as MainActivity
			mainActivity2.refreshNowPlaying()
		}
	}

	/** The room is on (MainActivity shows the playback notification on pause only then). */
	val isPlaying: Boolean
		get() = isPowerOn

	/**
	 * Redraws the main tab from the current room's status; MainActivity calls it on every status
	 * update. The zone's power decides between the powered-on and the standby handling, and the
	 * power-off notice follows it.
	 */
	fun updateNowPlaying() {
		val room = deviceController.currentClient ?: return
		// Without a view, binding may not be usable, so nothing is drawn.
		if (view == null) return
		val power = room.syncSource?.name
		// A null sync source counts as powered on.
		isPowerOn = power == null || "on" == power
		binding.textMainPowerOff.visibility = if (isPowerOn) View.GONE else View.VISIBLE
		if (isPowerOn) handlePowerOnState() else handleStandbyState()
		updateLinkList()
	}

	/**
	 * The image key joins the device UDN, the zone index and the zone's input-map value; the
	 * loader also gets whether that value equals 64. When the loader returns null, the default
	 * room drawable is shown.
	 */
	fun updateRoomPhoto() {
		if (currentZone != null) {
			// inputMap!! and device!! throw when either is null on the current zone.
			val zone = currentZone!!.inputMap!!.getZoneValue(currentZone!!.zoneIndex)
			val str = currentZone!!.device!!.getUdn() + currentZone!!.zoneIndex + zone
			val bitmap = Checks.loadRoomImage(activity, str, zone == 64)
			if (bitmap != null) {
				(binding.roomPhoto as ImageView).setImageBitmap(bitmap)
			} else {
				(binding.roomPhoto as ImageView).setImageResource(R.drawable.img_room_00)
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		// The layout is inflated with no parent, so layout_ attributes on its root have nothing to
		// be resolved against.
		val view = inflater.inflate(R.layout.fragment_main, null, false)
		// Each required child is looked up in turn; the first missing one is reported below
		var missingId = R.id.app_bar
		// Each lookup leaves the block through return@run when the view is absent, and missingId
		// then names it for the exception below. A view that exists but has another type throws
		// ClassCastException from the cast instead.
		run {
			val appBar = ViewLookup.findChildViewById(view, missingId) as AppBarLayout? ?: return@run
			missingId = R.id.btn_alarm
			val btnAlarm = ViewLookup.findChildViewById(view, missingId) as ImageView? ?: return@run
			missingId = R.id.btn_link
			val btnLink = ViewLookup.findChildViewById(view, missingId) as ImageView? ?: return@run
			missingId = R.id.btn_power
			val btnPower = ViewLookup.findChildViewById(view, missingId) as ImageView? ?: return@run
			missingId = R.id.btn_sound_setting
			val btnSoundSetting = ViewLookup.findChildViewById(view, missingId) as ImageView? ?: return@run
			missingId = R.id.img_main_room_photo
			val imgMainRoomPhoto = ViewLookup.findChildViewById(view, missingId) as ImageView? ?: return@run
			missingId = R.id.layout_clients1
			val layoutClients1 = ViewLookup.findChildViewById(view, missingId) as LinearLayout? ?: return@run
			missingId = R.id.layout_clients2
			val layoutClients2 = ViewLookup.findChildViewById(view, missingId) as LinearLayout? ?: return@run
			missingId = R.id.layout_clients_base
			val layoutClientsBase = ViewLookup.findChildViewById(view, missingId) as FrameLayout? ?: return@run
			missingId = R.id.layout_fragment_child
			val layoutFragmentChild = ViewLookup.findChildViewById(view, missingId) as FrameLayout? ?: return@run
			missingId = R.id.layout_fragment_source
			// This container is checked but not kept, because it only has to exist as the target
			// of the SourceFragment transaction below.
			ViewLookup.findChildViewById(view, missingId) as FrameLayout? ?: return@run
			// The inflated root is cast to ConstraintLayout and passed twice to the binding, as
			// the first and the twelfth argument.
			val layoutMainParent = view as ConstraintLayout
			missingId = R.id.layout_mainfragment_main
			val layoutMainfragmentMain = ViewLookup.findChildViewById(view, missingId) as CoordinatorLayout? ?: return@run
			missingId = R.id.layout_option
			val layoutOption = ViewLookup.findChildViewById(view, missingId) as LinearLayoutCompat? ?: return@run
			missingId = R.id.layout_option_background
			val layoutOptionBackground = ViewLookup.findChildViewById(view, missingId) as ShapeableImageView? ?: return@run
			missingId = R.id.layout_room_name
			val layoutRoomName = ViewLookup.findChildViewById(view, missingId) as ConstraintLayout? ?: return@run
			missingId = R.id.layout_view_mask
			val layoutViewMask = ViewLookup.findChildViewById(view, missingId) as FrameLayout? ?: return@run
			missingId = R.id.nestedScrollViewMain
			val nestedScrollViewMain = ViewLookup.findChildViewById(view, missingId) as NestedScrollView? ?: return@run
			missingId = R.id.text_clients1
			val textClients1 = ViewLookup.findChildViewById(view, missingId) as TextView? ?: return@run
			missingId = R.id.text_clients2
			val textClients2 = ViewLookup.findChildViewById(view, missingId) as TextView? ?: return@run
			missingId = R.id.text_clients3
			val textClients3 = ViewLookup.findChildViewById(view, missingId) as TextView? ?: return@run
			missingId = R.id.text_clients4
			val textClients4 = ViewLookup.findChildViewById(view, missingId) as TextView? ?: return@run
			missingId = R.id.text_clients5
			val textClients5 = ViewLookup.findChildViewById(view, missingId) as TextView? ?: return@run
			missingId = R.id.text_clients6
			val textClients6 = ViewLookup.findChildViewById(view, missingId) as TextView? ?: return@run
			missingId = R.id.text_main_power_off
			val textMainPowerOff = ViewLookup.findChildViewById(view, missingId) as TextView? ?: return@run
			missingId = R.id.text_room_name
			val textRoomName = ViewLookup.findChildViewById(view, missingId) as TextView? ?: return@run
			missingId = R.id.toolbar
			val toolbar = ViewLookup.findChildViewById(view, missingId) as Toolbar? ?: return@run
			missingId = R.id.toolbar_layout
			val toolbarLayout = ViewLookup.findChildViewById(view, missingId) as CollapsingToolbarLayout? ?: return@run
			missingId = R.id.view_mask
			val viewMask = ViewLookup.findChildViewById(view, missingId) as FrameLayout? ?: return@run
			// The arguments are positional, so their order must follow the constructor's parameter
			// order.
			binding = FragmentMainBinding(
				layoutMainParent,
				appBar,
				btnAlarm,
				btnLink,
				btnPower,
				btnSoundSetting,
				imgMainRoomPhoto,
				layoutClients1,
				layoutClients2,
				layoutClientsBase,
				layoutFragmentChild,
				layoutMainParent,
				layoutMainfragmentMain,
				layoutOption,
				layoutOptionBackground,
				layoutRoomName,
				layoutViewMask,
				nestedScrollViewMain,
				textClients1,
				textClients2,
				textClients3,
				textClients4,
				textClients5,
				textClients6,
				textMainPowerOff,
				textRoomName,
				toolbar,
				toolbarLayout,
				viewMask
			)
			rootView = layoutMainParent
			// The room name and the five binding views registered below all send their clicks to
			// onClick.
			textRoomName.setOnClickListener(this)
			(binding.dividerMiddle as ImageView).setOnClickListener(this)
			binding.iconSecondary.setOnClickListener(this)
			(binding.dividerBottom as ImageView).setOnClickListener(this)
			binding.iconPrimary.setOnClickListener(this)
			(binding.overlayMask as FrameLayout).setOnClickListener(this)
			// replace swaps out whatever is in layout_fragment_source, and commit schedules the
			// change rather than running it at once.
			sourceFragment = SourceFragment()
			parentFragmentManager.beginTransaction().replace(
				R.id.layout_fragment_source,
				sourceFragment!!,
				"SourceFragment"
			).commit()
			val i = resources.configuration.orientation
			// Called only after rootView has been set, since it dereferences rootView.
			updateLayoutForScreen()
			(binding.layoutRef as AppBarLayout).addOnOffsetChangedListener(AppBarOffsetListener(this, 0))
			// WidthLayoutListener watches topPanel's layout passes, created with mode 1.
			binding.topPanel.viewTreeObserver
				.addOnGlobalLayoutListener(WidthLayoutListener(1, this))
			return rootView!!
		}
		// Reached only when a lookup failed; the message carries that view's resource name.
		val resourceName = view.resources.getResourceName(missingId)
		throw NullPointerException("Missing required view with ID: " + resourceName)
	}

	override fun onResume() {
		super.onResume()
	}

	/**
	 * Reapplies the screen-size layout on every start.
	 */
	override fun onStart() {
		super.onStart()
		val i = resources.configuration.orientation
		updateLayoutForScreen()
	}

	/**
	 * str holds the room's model tag, str3 the zone status tag and str2 the action name; all three
	 * go to the analytics reporter. Ids not handled below do nothing.
	 */
	override fun onClick(v: View) {
		var str: String?
		var str2: String? = null
		var str3: String?
		val roomInfo = deviceController.currentClient
		str = if (roomInfo != null && roomInfo.modelInfo != null) roomInfo.modelInfo!!.tag else null
		val zoneStatus = deviceController.zoneStatus
		str3 = zoneStatus?.tag
		when (v.id) {
			// The dialog gets the room's control URL and zone index. currentClient!! throws when
			// no room is selected.
			R.id.btn_alarm -> {
				str2 = "alarm"
				val bundle = Bundle()
				bundle.putString(
					"key_control_url",
					deviceController.currentClient!!.device!!.controlUrl
				)
				bundle.putInt(
					"key_zone_num",
					deviceController.currentClient!!.zoneIndex
				)
				val alarmSleepFragment = AlarmSleepFragment()
				alarmSleepFragment.arguments = bundle
				alarmSleepFragment.show(parentFragmentManager, "AlarmSleepFragment")
				(activity as MainActivity).alexaSetupResultReporter!!.logHeader(
					str2,
					str3,
					str
				)
			}

			// Replays the click on the NowPlayingFragment's own link button, as if it had been
			// pressed there; without that fragment only the log entry is written.
			R.id.btn_link -> {
				str2 = "link"
				val nowPlayingFragment =
					parentFragmentManager.findFragmentByTag("NowPlayingFragment") as NowPlayingFragment?
				if (nowPlayingFragment != null) {
					nowPlayingFragment.onClick(nowPlayingFragment.binding.linkButton)
				}
				(activity as MainActivity).alexaSetupResultReporter!!.logHeader(
					str2,
					str3,
					str
				)
				return
			}

			// Sends "standby" when the zone status is named "on" and "on" otherwise. Linked rooms
			// are switched as a group through syncPowerStandby; other rooms go through
			// setPowerState on the activity's current device and selected index. Nothing is sent
			// when there is no zone status.
			R.id.btn_power -> {
				val mainActivity = activity as MainActivity
				var power: String? = "on"
				if (getDeviceController().zoneStatus != null) {
					val str22 =
						if ("on" == getDeviceController().zoneStatus?.name) "standby" else "on"
					if (getDeviceController().currentClient != null && getDeviceController().currentClient!!.isLinkedRoom) {
						getDeviceController().clientManager.syncPowerStandby(
							getDeviceController().currentClient,
							str22
						)
					} else if (mainActivity.currentDevice != null) {
						val power2 = getDeviceController()
						val device = mainActivity.currentDevice!!
						power2.setPowerState(
							mainActivity.selectedIndex,
							device.controlUrl,
							str22,
							false
						)
					}
				}
				// The logged value is "off" when the status reads "on", "" when there is no
				// status, and "on" otherwise.
				if (deviceController.zoneStatus != null) {
					if ("on" == deviceController.zoneStatus!!.name) {
						power = "off"
					}
				} else {
					power = ""
				}
				(activity as MainActivity).alexaSetupResultReporter!!.logPower(
					"main",
					power,
					str
				)
				return
			}

			// Forwards to the NowPlayingFragment's sound-setting button in the same way as the
			// link button.
			R.id.btn_sound_setting -> {
				str2 = "sound_settings"
				val nowPlayingFragment2 =
					parentFragmentManager.findFragmentByTag("NowPlayingFragment") as NowPlayingFragment?
				if (nowPlayingFragment2 != null) {
					nowPlayingFragment2.onClick(nowPlayingFragment2.binding.soundSettingButton)
				}
				(activity as MainActivity).alexaSetupResultReporter!!.logHeader(
					str2,
					str3,
					str
				)
				return
			}

			// Tapping the room name just asks MainActivity to refresh the now-playing screen.
			R.id.text_room_name -> {
				val mainActivity2 = (activity as MainActivity?)!!
				mainActivity2.refreshNowPlaying()
				return
			}
		}
	}

	/**
	 * Recomputes the panel width, toolbar scroll flags and container visibility for the new
	 * configuration.
	 */
	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		updateLayoutForScreen()
	}

	companion object {
		const val STATE_NONE = 0
	}
}
