/*
 * Builds and drives the app settings screen, shown as a full-screen dialog whose rows either flip
 * a stored option or open a further dialog. onCreateDialog inflates the layout, fills the view
 * fields, makes this fragment the click listener of every row and sets the labels that depend only
 * on stored values. onStart then re-reads the option.dat preferences into the switches each time
 * the screen starts. onClick dispatches on the view id: it writes a preference with commit,
 * applies any side effect and opens sub-dialogs whose listeners are given this fragment or a
 * shared SelectionHolder. It then logs one analytics id per handled click. onCreateDialog must run
 * before onStart, refresh's helpers or onClick, because they dereference binding and the view
 * fields with !!.
 */
package app.ui

import android.Manifest
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.LocaleListCompat
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.binding.FragmentAppSettingsBinding
import app.search.AlertDialogFragment
import app.listeners.SwitchingItemClickListener
import app.reporting.LocationPrefs
import app.nowplaying.DialogClickListener
import app.nowplaying.RoomsFragment
import app.rooms.ByteLimitWatcher
import app.rooms.EditFocusOnShow
import app.rooms.FocusListener
import app.rooms.ServiceScope
import app.rooms.ShareImporter
import app.rooms.shareUriCoroutine
import app.settings.DialogClickListener2
import app.settings.Helpers
import app.util.SelectionHolder
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import java.io.IOException
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Implements View.OnClickListener itself, so one onClick handles every row. The view fields below
 * stay null until onCreateDialog assigns them.
 */
class AppSettingsDialogFragment : ManagedFragment(), View.OnClickListener {
    companion object {
        const val DEFAULT_FLAGS = 0
    }

    /**
     * References to individual rows and value labels, looked up by id in onCreateDialog. The
     * update methods use them with !!, so calling those methods before the dialog is built throws.
     */
    var backButton: View? = null
    var batteryOptimizationLayout: View? = null
    var batteryOptimizationValue: TextView? = null
    var selectStartScreenValue: TextView? = null
    var roomCellSizeValue: TextView? = null
    var locationNameValue: TextView? = null
    var changeLocationButton: View? = null
    var userRegistrationButton: View? = null
    var appThemeLayout: View? = null
    var appThemeValue: TextView? = null
    @JvmField
    var roomCellSizeSelection = 0
    /**
     * Created in onCreateDialog. onClick calls it with !! after every handled click.
     */
    var tracker: AnalyticsHelper? = null
    /**
     * Set in onCreateDialog. refresh checks isInitialized so that a call arriving earlier does
     * nothing instead of throwing.
     */
    lateinit var binding: FragmentAppSettingsBinding

    /**
     * Looks up the locale's toString form, such as "zh_TW" with an underscore, in
     * special_locale_codes. On a match it returns the entry at the same index of
     * special_locale_names, so the two arrays must stay the same length and in the same order.
     * Otherwise it returns the locale's name in its own language; for example, Locale("de") gives
     * "Deutsch".
     */
    fun getLocaleDisplayName(locale: Locale): String {
        val specialCodes = resources.getStringArray(R.array.special_locale_codes)
        val specialNames = resources.getStringArray(R.array.special_locale_names)
        val localeCode = locale.toString()
        val index = specialCodes.indexOf(localeCode)
        return if (index >= 0) specialNames[index] else locale.getDisplayName(locale)
    }

    /**
     * Creates a ShareImporter, hands its preset store the current deviceManager, and starts the
     * share coroutine on the main dispatcher when the importer has not yet loaded its data. Below
     * API 33 it first asks MainActivity for both storage permissions and returns early when
     * checkPermissions reports false.
     */
    fun refreshLocation() {
        val importer = ShareImporter(requireActivity())
        // deviceManager comes from ManagedFragment. The !! throws if it is not set yet.
        val manager = deviceManager!!
        val rooms = importer.presetStore
        if (rooms != null) {
            rooms.roomController = manager
        }
        if (Build.VERSION.SDK_INT < 33) {
            // The importer's context is cast to MainActivity. A ClassCastException results if it
            // was built from another activity.
            val mainActivity = importer.context as MainActivity
            if (!mainActivity.checkPermissions(
                    arrayOf<String>(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    ),
                )
            ) {
                return
            }
        }
        // Skips the launch when data is already loaded, so repeated calls do not start a second
        // load. The ServiceScope wraps the same importer the coroutine works on.
        if (!importer.dataLoaded) {
            val scope = ServiceScope(importer)
            scope.launch(Dispatchers.Main) { shareUriCoroutine(scope) }
        }
    }

    /**
     * Used below API 33 when notifications for the app are blocked, since those versions have no
     * runtime notification permission to request. The positive button hands control back to this
     * fragment through SettingsDialogClickListener.
     */
    fun showNotificationPermissionDialog() {
        val alertDialog = AlertDialogFragment(activity)
        alertDialog.setTitle(R.string.text_allow_notifications_title)
        alertDialog.setMessage(R.string.text_allow_notifications_desc)
        alertDialog.setPositiveButton(
            R.string.text_setup_alert_settings,
            SettingsDialogClickListener(this, 2),
        )
        alertDialog.setNegativeButton(
            R.string.text_cancel,
            DismissClickListener(17),
        )
        // The empty tag means this dialog cannot be looked up by tag later.
        alertDialog.show(this.parentFragmentManager, "")
    }

    /**
     * Reads key_app_theme from app_theme.dat, where the default -1 equals
     * AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM. MODE_NIGHT_NO shows the light label and
     * MODE_NIGHT_YES the dark label. Every other value, including the -1 default, shows auto. This
     * mapping must match the item order used by the theme dialog in onClick.
     */
    fun updateAppThemeLabel() {
        appThemeLayout!!.visibility = View.VISIBLE
        val pref = requireActivity().getSharedPreferences("app_theme.dat", 0)
        val theme = pref.getInt("key_app_theme", -1)
        appThemeValue!!.setText(
            when (theme) {
                AppCompatDelegate.MODE_NIGHT_NO -> R.string.text_light_theme
                AppCompatDelegate.MODE_NIGHT_YES -> R.string.text_dark_theme
                else -> R.string.text_auto_theme
            },
        )
    }

    /**
     * Ties the attach-to-volume row to the show-notification switch. When notifications are off
     * the row is drawn at 0.3 alpha and both its switch and its click are disabled, so the attach
     * option can only change while notifications are shown. Runs after the click listeners are
     * set, so the isClickable value here wins over the one setOnClickListener applied.
     */
    fun updateNotificationDependentViews() {
        val showChecked = binding.showNotificationSwitch.isChecked
        binding.attachNotificationLayout.alpha = if (showChecked) 1.0f else 0.3f
        binding.attachNotificationSwitch.isEnabled = showChecked
        binding.attachNotificationLayout.isClickable = showChecked
    }

    /**
     * The switch mirrors MainActivity.analyticsSuppressed. The loop then looks for the first room
     * that is non-null, controllable and not on a demo IP address. When one exists, the row is
     * clickable and the switch enabled; with zero rooms or only demo and uncontrollable ones, both
     * are disabled. For example, rooms [null, demo, real controllable] stop at index 2 and enable
     * the row.
     */
    fun updateDemoModeState() {
        val mainActivity = activity as MainActivity
        binding.demoModeSwitch.isChecked = mainActivity.analyticsSuppressed
        var hasDemoDevice = false
        val count = deviceManager!!.clientManager.count()
        var index = 0
        while (true) {
            if (index >= count) {
                break
            } else {
                val room = deviceManager!!.clientManager[index]
                // Skipped rooms only advance the index. The first qualifying room breaks out, so
                // later rooms are not examined.
                if (room == null || !room.isControllable() || room.device.isDemoIpAddress) {
                    index++
                } else {
                    binding.demoModeLayout.isClickable = true
                    hasDemoDevice = true
                    break
                }
            }
        }
        if (!hasDemoDevice) {
            binding.demoModeLayout.isClickable = false
        }
        binding.demoModeSwitch.isEnabled = hasDemoDevice
    }

    /**
     * Shows the stored location name, or a "title (demo)" label while analytics is suppressed. In
     * that case locationId is also replaced by the demo string, so the scan below compares against
     * it. The show-location-tab row appears only when some playable, non-demo room has a primary
     * id that differs from both the fixed constant and locationId. The change-location button is
     * hidden on both paths.
     */
    fun updateLocationName() {
        var locationId: String? = LocationPrefs.getCurrentLocationId(requireActivity())
        var locationName = LocationPrefs.getCurrentLocationName(requireActivity(), locationId)
        val mainActivity = activity as MainActivity
        if (mainActivity.analyticsSuppressed) {
            locationName = getString(R.string.text_location_title) + " (" + getString(R.string.text_demo) + ")"
            locationId = getString(R.string.text_demo)
        }
        locationNameValue!!.text = locationName
        var hasRealDevice = false
        val count = deviceManager!!.clientManager.count()
        var index = 0
        while (true) {
            if (index >= count) {
                break
            } else {
                val room = deviceManager!!.clientManager[index]
                if (room != null && room.isPlayable()) {
                    // roomStatus is dereferenced with !!, so a playable room without a status
                    // throws here.
                    if (room.roomStatus!!.primary != "00000000000000000000000000000000") {
                        if (room.roomStatus!!.primary != locationId && !room.device.isDemoIpAddress) {
                            hasRealDevice = true
                            break
                        }
                    }
                }
                index++
            }
        }
        if (hasRealDevice) {
            changeLocationButton!!.visibility = View.GONE
            binding.showLocationTabLayout.visibility = View.VISIBLE
        } else {
            changeLocationButton!!.visibility = View.GONE
            binding.showLocationTabLayout.visibility = View.GONE
        }
    }

    /**
     * key_room_list_height defaults to true, which selects the regular label. false selects
     * compact. The same key and default are read by the room cell size dialog in onClick.
     */
    fun updateRoomCellSizeLabel() {
        val prefs = requireActivity().getSharedPreferences("room_list_setting.dat", 0)
        val isRegular = prefs.getBoolean("key_room_list_height", true)
        val resId = if (isRegular) R.string.text_room_cell_size_regular else R.string.text_room_cell_size_compact
        roomCellSizeValue!!.setText(resId)
    }

    /**
     * Rereads the location and demo rows after MainActivity reloaded the rooms. Does nothing before
     * onCreateDialog has built the views.
     */
    fun refresh() {
        if (!this::binding.isInitialized) {
            return
        }
        updateLocationName()
        updateDemoModeState()
        updateUserRegistrationVisibility()
    }

    /**
     * Hides the registration row while the demo switch is checked. It reads the switch, so callers
     * run it after changing or restoring that switch, as onStart and the demo branch of onClick
     * do.
     */
    fun updateUserRegistrationVisibility() {
        userRegistrationButton!!.visibility = if (binding.demoModeSwitch.isChecked) View.GONE else View.VISIBLE
    }

    /**
     * Runs each time the fragment starts, so values changed in other screens show up on return.
     * Defaults when a key is absent: screen_on false, select_start_screen true (recent room),
     * volume_fade true, show_notification true, use_notification_volume_provider false,
     * show_location_tab true.
     */
    override fun onStart() {
        super.onStart()
        val options = requireActivity().getSharedPreferences("option.dat", 0)
        binding.keepScreenSwitch.isChecked = options.getBoolean("screen_on", false)
        selectStartScreenValue!!.setText(
            if (options.getBoolean("select_start_screen", true)) {
                R.string.text_recently_room
            } else {
                R.string.text_room_list
            },
        )
        binding.volumeFadeSwitch.isChecked = options.getBoolean("volume_fade", true)
        binding.showNotificationSwitch.isChecked = options.getBoolean("show_notification", true)
        binding.attachNotificationSwitch.isChecked = options.getBoolean("use_notification_volume_provider", false)
        binding.showLocationTabSwitch.isChecked = options.getBoolean("show_location_tab", true)
        // From API 23 the battery row shows whether the package is exempt from battery
        // optimizations. An exemption gives the text_vo_disable label; no exemption, or no
        // PowerManager, gives text_enable. Re-reading it here updates the label after returning
        // from the system settings opened by the battery row.
        if (Build.VERSION.SDK_INT >= 23) {
            batteryOptimizationLayout!!.visibility = View.VISIBLE
            val powerManager = requireActivity().getSystemService(Context.POWER_SERVICE) as PowerManager?
            batteryOptimizationValue!!.setText(
                if (powerManager != null && powerManager.isIgnoringBatteryOptimizations(requireActivity().packageName)) {
                    R.string.text_vo_disable
                } else {
                    R.string.text_enable
                },
            )
        } else {
            batteryOptimizationLayout!!.visibility = View.GONE
        }
        // updateDemoModeState sets the demo switch before updateUserRegistrationVisibility reads
        // it. The notification row state is recomputed from the switch just restored above.
        updateDemoModeState()
        updateUserRegistrationVisibility()
        updateNotificationDependentViews()
    }

    /**
     * Each branch sets logId and falls through to the single log call at the end. The back button
     * and unknown ids return early, so they log nothing. logId has no initializer, so the compiler
     * requires every branch that reaches the log to assign it.
     */
    override fun onClick(v: View) {
        var logId: String
        when (v.id) {
            R.id.btn_analytics -> {
                logId = "information_google_analytics"
                val dialog = AnalyticsFragment()
                dialog.show(parentFragmentManager, "AnalyticsFragment")
            }
            R.id.btn_app_language -> {
                logId = "appearance_app_language"
                // currentLocale is null when the app follows the system language. It decides which
                // list item starts selected.
                val localeList = AppCompatDelegate.getApplicationLocales()
                val currentLocale = if (localeList.isEmpty) null else localeList[0]

                val localeConfigCodes = ArrayList<String>()
                // Collects the first attribute of each locale tag in locales_config by walking
                // parser events until END_DOCUMENT. Parse or IO errors end the walk, leaving the
                // codes read so far. If the list comes out empty, the dialog offers only the
                // system language item.
                try {
                    val xmlParser = resources.getXml(R.xml.locales_config)
                    while (xmlParser.eventType != XmlPullParser.END_DOCUMENT) {
                        if (xmlParser.eventType == XmlPullParser.START_TAG) {
                            if (xmlParser.name == "locale") {
                                val localeTag: String = xmlParser.getAttributeValue(0)
                                localeConfigCodes.add(localeTag)
                            }
                        }
                        xmlParser.next()
                    }
                } catch (e: XmlPullParserException) {
                    e.message
                } catch (e: IOException) {
                    e.message
                }

                val appLocales = LocaleListCompat.forLanguageTags(localeConfigCodes.joinToString(","))
                val locales = ArrayList<Locale>()
                for (i in 0 until appLocales.size()) {
                    val locale = appLocales[i]
                    if (locale != null) {
                        locales.add(locale)
                    }
                }
                // Sorts by display name using a Collator for the default locale, so the order
                // follows that language's alphabet rules rather than raw code points.
                val collator = Collator.getInstance()
                locales.sortWith { a, b -> collator.compare(getLocaleDisplayName(a), getLocaleDisplayName(b)) }

                // The same holder goes to both the item listener and the OK listener, so a value
                // stored by one is visible to the other. It starts at -1.
                val selection = SelectionHolder()
                selection.selected = -1

                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(R.string.text_app_language)

                // Item 0 is the system language, so locale i sits at item i + 1. That is why a
                // match stores i + 1 and initialSelection stays 0 when nothing matches.
                val items = ArrayList<String>()
                items.add(getString(R.string.text_system_language))
                var initialSelection = 0
                for (i in locales.indices) {
                    val locale = locales[i]
                    var localeName = getLocaleDisplayName(locale)
                    if (localeName.isNotEmpty()) {
                        // Upper-cases only the first character with Locale.ROOT, so "français"
                        // becomes "Français" and the rest keeps its locale-specific casing.
                        localeName = localeName[0].toString().uppercase(Locale.ROOT) + localeName.substring(1)
                    }
                    items.add(localeName)
                    // Matches by tag prefix: current "fr-FR" matches list entry "fr". Script tags
                    // map across: "zh-Hant-TW" matches "zh-TW" and "zh-Hans-CN" matches "zh-CN". A
                    // later match overwrites an earlier one, so if both "en" and "en-GB" match,
                    // the one sorted later is selected.
                    if (currentLocale != null &&
                        (
                            currentLocale.toLanguageTag().startsWith(locale.toLanguageTag()) ||
                                (
                                    currentLocale.toLanguageTag()
                                        .startsWith("zh-Hant") && locale.toLanguageTag() == "zh-TW"
                                    ) ||
                                (
                                    currentLocale.toLanguageTag()
                                        .startsWith("zh-Hans") && locale.toLanguageTag() == "zh-CN"
                                    )
                            )
                    ) {
                        initialSelection = i + 1
                    }
                }

                dialog.setSingleChoiceItems(items, initialSelection, ItemSelectListener(selection, 2))
                dialog.setPositiveButton(
                    R.string.text_ok,
                    DialogClickListener(selection, locales, this, 4),
                )
                dialog.setNegativeButton(
                    R.string.text_cancel,
                    DismissClickListener(19),
                )
                dialog.show(parentFragmentManager, "")
            }
            // Items are auto, light and dark at indices 0, 1 and 2. The stored mode maps to them
            // as in updateAppThemeLabel, with unknown values and the -1 default falling to auto.
            R.id.btn_app_theme -> {
                logId = "appearance_app_theme"
                val pref = requireActivity().getSharedPreferences("app_theme.dat", 0)
                val theme = pref.getInt("key_app_theme", -1)
                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(R.string.text_app_theme)
                val themes = ArrayList<String>()
                themes.add(getString(R.string.text_auto_theme))
                themes.add(getString(R.string.text_light_theme))
                themes.add(getString(R.string.text_dark_theme))
                val sel = SelectionHolder()
                sel.selected = when (theme) {
                    AppCompatDelegate.MODE_NIGHT_NO -> 1
                    AppCompatDelegate.MODE_NIGHT_YES -> 2
                    else -> 0
                }
                dialog.setSingleChoiceItems(themes, sel.selected, ItemSelectListener(sel, 0))
                dialog.setPositiveButton(
                    R.string.text_ok,
                    DialogClickListener2(sel, 20, this),
                )
                dialog.setNegativeButton(
                    R.string.text_cancel,
                    DismissClickListener(15),
                )
                dialog.show(parentFragmentManager, "")
            }
            // Dismisses without logging, since the return skips the tracker call.
            R.id.btn_back -> {
                dismiss()
                return
            }
            // Only shows a message through MainActivity. No location is changed here.
            R.id.btn_change_location -> {
                logId = "location_change_location"
                val mainActivity = activity as MainActivity
                val msg = getString(R.string.text_change_location)
                mainActivity.showMessageDialog(msg)
            }
            R.id.btn_information -> {
                logId = "information_information"
                val dialog = AppInformationDialog()
                dialog.show(parentFragmentManager, "AppInformationFragment")
            }
            R.id.btn_license -> {
                logId = "information_license"
                val dialog = LicenseDialogFragment()
                dialog.show(parentFragmentManager, "LicenseFragment")
            }
            // Reuses the room rename layout with its spinner hidden. The field is prefilled with
            // the demo label while analytics is suppressed, otherwise with the stored name. The OK
            // listener receives the EditText and the original name, which it can compare against.
            R.id.btn_location_name -> {
                logId = "location_location_name"
                val locationId = LocationPrefs.getCurrentLocationId(requireActivity())
                val currentName = LocationPrefs.getCurrentLocationName(requireActivity(), locationId)

                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(R.string.text_location_name)
                val inflater = requireActivity().layoutInflater
                val inputView = inflater.inflate(R.layout.view_roomrename, null)
                val editText = inputView.findViewById<View>(R.id.editText1) as EditText
                val spinner = inputView.findViewById<View>(R.id.spinner1) as Spinner
                spinner.visibility = View.GONE
                val limitAdapter = ByteLimitWatcher(editText, 6)
                editText.addTextChangedListener(limitAdapter)
                val mainActivity = activity as MainActivity
                if (mainActivity.analyticsSuppressed) {
                    val locName = getString(R.string.text_location_title) + " (" + getString(R.string.text_demo) + ")"
                    editText.setText(locName)
                } else {
                    editText.setText(currentName)
                }

                dialog.setContentView(inputView)
                dialog.setPositiveButton(
                    R.string.text_ok,
                    DialogClickListener(editText, this, currentName, 2),
                )
                dialog.setNegativeButton(
                    R.string.text_cancel,
                    DismissClickListener(16),
                )

                editText.onFocusChangeListener = FocusListener(dialog, 9)
                dialog.showListener = EditFocusOnShow(editText, 11)
                dialog.show(parentFragmentManager, "")
            }
            // Opens the policy page from a string resource with ACTION_VIEW. startActivity throws
            // ActivityNotFoundException if no app can handle the intent.
            R.id.btn_policy -> {
                logId = "information_privacy_policy"
                val url = getString(R.string.text_fb_pp_url)
                val intent = Intent(Intent.ACTION_VIEW)
                getString(R.string.text_change_location)
                intent.data = Uri.parse(url)
                startActivity(intent)
            }
            // Shows an explanation view. The share action runs only through
            // SettingsDialogClickListener on the positive button.
            R.id.btn_send_app_setting -> {
                logId = "misc_share_custom_preferences"
                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(R.string.text_share_preference)
                val inflater = requireActivity().layoutInflater
                val view = inflater.inflate(R.layout.view_data_share_disc, null)
                dialog.setContentView(view)
                dialog.setPositiveButton(
                    R.string.text_share_preference_share,
                    SettingsDialogClickListener(this, 0),
                )
                dialog.setNegativeButton(
                    R.string.text_cancel,
                    DismissClickListener(12),
                )
                dialog.show(parentFragmentManager, "")
            }
            // Flips the switch and commits synchronously, so the stored value is written before
            // RoomsFragment rebuilds its tabs. That fragment is found by tag and may be absent.
            // Exceptions from updateTabs are caught so the settings screen stays open and the
            // click is still logged.
            R.id.btn_show_location_tab -> {
                logId = "location_show_location_tab"
                val newState = !binding.showLocationTabSwitch.isChecked
                binding.showLocationTabSwitch.isChecked = newState
                val editor = requireActivity().getSharedPreferences("option.dat", 0).edit()
                editor.putBoolean("show_location_tab", newState)
                editor.commit()
                val roomsFragment = parentFragmentManager.findFragmentByTag("RoomsFragment") as RoomsFragment?
                if (roomsFragment != null) {
                    try {
                        roomsFragment.updateTabs()
                    } catch (ignored: Exception) {
                    }
                }
            }
            // In the US region, opens the in-app registration dialog with from_app_setting set to
            // true. Elsewhere, opens the external registration page with an ACTION_VIEW intent
            // built by Helpers.
            R.id.btn_user_registration -> {
                logId = "misc_user_registration"
                if (myAccountApiManager.isUsRegion()) {
                    val args = Bundle()
                    args.putBoolean("from_app_setting", true)
                    val dialog = UserRegistrationDialogFragment()
                    dialog.arguments = args
                    dialog.show(parentFragmentManager, "UserRegistrationUsMyAccountFragment")
                } else {
                    val intent = Helpers.createActionIntent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://member-registration.example/MEMBER02")
                    startActivity(intent)
                }
            }
            // Reachable only while the show-notification switch is on, since
            // updateNotificationDependentViews disables this row otherwise. The value is committed
            // right away.
            R.id.layout_attach_notification_to_volume -> {
                logId = "option_attach_notification_to_volume"
                val newState = !binding.attachNotificationSwitch.isChecked
                binding.attachNotificationSwitch.isChecked = newState
                val editor = requireActivity().getSharedPreferences("option.dat", 0).edit()
                editor.putBoolean("use_notification_volume_provider", newState)
                editor.commit()
            }
            // Opens the system list of battery optimization exemptions. Below API 23 nothing is
            // started; onStart hides the row on those versions anyway.
            R.id.layout_battery_optimization -> {
                logId = "option_battery_optimization"
                val intent = Intent()
                if (Build.VERSION.SDK_INT >= 23) {
                    intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                    startActivity(intent)
                }
            }
            // Flips the switch and updates registration visibility first, then tells MainActivity
            // to switch mode and re-reads the location label. When demo mode is turned off while
            // no device is current, or the current one is a demo device, and the splash is hidden,
            // it marks setup complete and refreshes now playing. Exceptions from these activity
            // calls are caught, so the click is still logged.
            R.id.layout_demo_mode -> {
                logId = "misc_demo_mode"
                val newState = !binding.demoModeSwitch.isChecked
                binding.demoModeSwitch.isChecked = newState
                updateUserRegistrationVisibility()
                try {
                    val mainActivity = activity as MainActivity
                    mainActivity.setSelectMode(newState)
                    updateLocationName()
                    if (!newState) {
                        val demoActivity = activity as MainActivity
                        if (demoActivity.currentDevice == null ||
                            demoActivity.currentDevice!!.isDemoIpAddress
                        ) {
                            val splashActivity = activity as MainActivity
                            if (splashActivity.isSplashHidden()) {
                                val finalActivity = activity as MainActivity
                                finalActivity.isSetupComplete = true
                                finalActivity.refreshNowPlaying()
                            }
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
            // Persists the choice, then applies or clears FLAG_KEEP_SCREEN_ON on the activity
            // window at once, so the change takes effect without a restart.
            R.id.layout_keep_screen -> {
                logId = "option_keep_the_screen_on"
                val newState = !binding.keepScreenSwitch.isChecked
                binding.keepScreenSwitch.isChecked = newState
                val editor = requireActivity().getSharedPreferences("option.dat", 0).edit()
                editor.putBoolean("screen_on", newState)
                editor.commit()
                if (newState) {
                    requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
            // Stores the current choice in the roomCellSizeSelection field rather than a local
            // holder. Both SwitchingItemClickListener and SettingsDialogClickListener receive this
            // fragment, not a SelectionHolder. Regular maps to 0 and compact to 1, with regular as
            // the default.
            R.id.layout_room_cell_size -> {
                logId = "rooms_room_cell_size"
                val pref = requireActivity().getSharedPreferences("room_list_setting.dat", 0)
                val isRegular = pref.getBoolean("key_room_list_height", true)
                roomCellSizeSelection = if (isRegular) 0 else 1
                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(R.string.text_room_cell_size)
                val options = ArrayList<String>()
                options.add(getString(R.string.text_room_cell_size_regular))
                options.add(getString(R.string.text_room_cell_size_compact))
                dialog.setSingleChoiceItems(options, roomCellSizeSelection, SwitchingItemClickListener(3, this))
                dialog.setPositiveButton(
                    R.string.text_ok,
                    SettingsDialogClickListener(this, 1),
                )
                dialog.setNegativeButton(
                    R.string.text_cancel,
                    DismissClickListener(13),
                )
                dialog.show(parentFragmentManager, "")
            }
            // Two inversions cancel out. Stored true gives currentSelection 1, then sel.selected
            // 0, which is the recent-room item. Stored false gives 0, then 1, which is the
            // room-list item. The OK listener gets the preference file itself to write the result.
            R.id.layout_select_start_screen -> {
                logId = "option_select_start_screen"
                val pref = requireActivity().getSharedPreferences("option.dat", 0)
                val isRecently = pref.getBoolean("select_start_screen", true)
                val currentSelection = if (isRecently) 1 else 0
                val dialog = AlertDialogFragment(activity)
                dialog.setTitle(R.string.text_select_screen)
                dialog.setMessage(R.string.text_desc_select_screen)
                val choices = ArrayList<String>()
                choices.add(getString(R.string.text_recently_room))
                choices.add(getString(R.string.text_room_list))
                val sel = SelectionHolder()
                sel.selected = if (currentSelection == 0) 1 else 0
                dialog.setSingleChoiceItems(choices, sel.selected, ItemSelectListener(sel, 1))
                dialog.setPositiveButton(
                    R.string.text_ok,
                    DialogClickListener(sel, pref, this),
                )
                dialog.setNegativeButton(
                    R.string.text_cancel,
                    DismissClickListener(18),
                )
                dialog.show(parentFragmentManager, "")
            }
            // Persists the choice and updates the dependent row first. When turning on, it checks
            // whether notifications actually reach the user. From API 26 a missing channel_id_2
            // channel counts as enabled, while importance NONE counts as blocked. If blocked, API
            // 33+ asks MainActivity for POST_NOTIFICATIONS; older versions show the dialog that
            // points to system settings.
            R.id.layout_show_notification -> {
                logId = "option_show_notification_control"
                val newState = !binding.showNotificationSwitch.isChecked
                binding.showNotificationSwitch.isChecked = newState
                val editor = requireActivity().getSharedPreferences("option.dat", 0).edit()
                editor.putBoolean("show_notification", newState)
                editor.commit()
                updateNotificationDependentViews()
                if (newState) {
                    val notifHelper = NotificationManagerCompat.from(requireActivity())
                    var needsPermission = false
                    if (notifHelper.areNotificationsEnabled()) {
                        if (Build.VERSION.SDK_INT >= 26) {
                            val channel: NotificationChannel? = notifHelper.getNotificationChannel("channel_id_2")
                            val enabled = channel == null || channel.importance != NotificationManager.IMPORTANCE_NONE
                            if (!enabled) needsPermission = true
                        }
                    } else {
                        needsPermission = true
                    }
                    if (needsPermission) {
                        if (Build.VERSION.SDK_INT >= 33) {
                            val mainActivity = activity as MainActivity
                            mainActivity.checkPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
                        } else {
                            showNotificationPermissionDialog()
                        }
                    }
                }
            }
            // Only turning fade off shows the explanation dialog. Turning it on is silent.
            R.id.layout_volume_fade -> {
                logId = "option_volume_fade_control"
                val newState = !binding.volumeFadeSwitch.isChecked
                binding.volumeFadeSwitch.isChecked = newState
                val editor = requireActivity().getSharedPreferences("option.dat", 0).edit()
                editor.putBoolean("volume_fade", newState)
                editor.commit()
                if (!newState) {
                    val dialog = AlertDialogFragment(activity)
                    dialog.setTitle(R.string.text_volume_fade_control)
                    dialog.setMessage(R.string.text_desc_volume_fade_control)
                    dialog.setPositiveButton(
                        R.string.text_ok,
                        DismissClickListener(14),
                    )
                    dialog.show(parentFragmentManager, "")
                }
            }
            else -> return
        }
        // Reached by every handled branch except back. The !! assumes onCreateDialog has already
        // created the tracker.
        tracker!!.logAppSettings(logId)
    }

    /**
     * Inflates the layout without a parent, so layout params are set explicitly and again before
     * setContentView. fragmentView, inherited from ManagedFragment, holds the same root the
     * binding wraps. Every row gets this fragment as its click listener. Labels that onStart does
     * not cover are filled before the dialog is returned.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        val rootView = inflater.inflate(R.layout.fragment_app_settings, null, false)
        binding = FragmentAppSettingsBinding.bind(rootView)
        fragmentView = rootView

        rootView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )

        val scrollView = rootView.findViewById<View>(R.id.scrollView1) as ScrollView
        backButton = rootView.findViewById(R.id.btn_back)
        backButton!!.visibility = View.VISIBLE
        backButton!!.setOnClickListener(this)
        val informationButton: View = rootView.findViewById(R.id.btn_information)
        informationButton.setOnClickListener(this)
        val licenseButton: View = rootView.findViewById(R.id.btn_license)
        licenseButton.setOnClickListener(this)
        val analyticsButton: View = rootView.findViewById(R.id.btn_analytics)
        analyticsButton.setOnClickListener(this)
        val policyButton: View = rootView.findViewById(R.id.btn_policy)
        policyButton.setOnClickListener(this)
        locationNameValue = rootView.findViewById<View>(R.id.text_location_name) as TextView
        val locationNameButton: View = rootView.findViewById(R.id.btn_location_name)
        locationNameButton.setOnClickListener(this)
        changeLocationButton = rootView.findViewById(R.id.btn_change_location)
        changeLocationButton!!.setOnClickListener(this)
        binding.keepScreenLayout.setOnClickListener(this)
        binding.demoModeLayout.setOnClickListener(this)
        val selectStartScreenLayout: View = rootView.findViewById(R.id.layout_select_start_screen)
        selectStartScreenLayout.setOnClickListener(this)
        selectStartScreenValue = rootView.findViewById(R.id.text_select_start_screen_value)
        val roomCellSizeLayout: View = rootView.findViewById(R.id.layout_room_cell_size)
        roomCellSizeLayout.setOnClickListener(this)
        roomCellSizeValue = rootView.findViewById<View>(R.id.text_room_cell_size) as TextView
        binding.volumeFadeLayout.setOnClickListener(this)
        binding.showNotificationLayout.setOnClickListener(this)
        binding.attachNotificationLayout.setOnClickListener(this)
        binding.showLocationTabButton.setOnClickListener(this)
        userRegistrationButton = rootView.findViewById(R.id.btn_user_registration)
        userRegistrationButton!!.setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_send_app_setting).setOnClickListener(this)
        batteryOptimizationLayout = rootView.findViewById(R.id.layout_battery_optimization)
        batteryOptimizationLayout!!.setOnClickListener(this)
        batteryOptimizationValue = rootView.findViewById(R.id.text_battery_opt_value)
        appThemeLayout = rootView.findViewById(R.id.layout_app_theme)
        val appThemeButton: View = rootView.findViewById(R.id.btn_app_theme)
        appThemeButton.setOnClickListener(this)
        appThemeValue = rootView.findViewById<View>(R.id.text_app_theme) as TextView

        tracker = AnalyticsHelper(requireActivity(), 19)

        binding.appLanguageButton.setOnClickListener(this)

        // Location, theme and cell size labels are set once here. The switches are filled later by
        // onStart.
        updateLocationName()
        updateAppThemeLabel()
        updateRoomCellSizeLabel()

        // The language row is shown only from API 33. It displays the system language when no app
        // locale is set. Otherwise it shows the first app locale, named and capitalized the same
        // way as in the language dialog.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            binding.appLanguageLayout.visibility = View.VISIBLE
            val localeList = androidx.appcompat.app.AppCompatDelegate.getApplicationLocales()
            if (localeList.isEmpty) {
                binding.appLanguageText.text = getString(R.string.text_system_language)
            } else {
                val currentLocale = localeList[0]
                // The list is known to be non-empty here, so element 0 is expected to be present
                // for the !!.
                var localeName = getLocaleDisplayName(currentLocale!!)
                if (localeName.isNotEmpty()) {
                    localeName = localeName[0].toString().uppercase(java.util.Locale.ROOT) + localeName.substring(1)
                }
                binding.appLanguageText.text = localeName
            }
        } else {
            binding.appLanguageLayout.visibility = View.GONE
        }
        val panelDialogTheme = R.style.PanelDialogTheme
        // PanelDialogTheme styles the dialog. setLayout with -1, which is MATCH_PARENT, makes the
        // window fill the screen like the root view inside it.
        val dialog = Dialog(requireActivity(), panelDialogTheme)
        dialog.requestWindowFeature(1)
        fragmentView!!.layoutParams = ViewGroup.LayoutParams(-1, -1)
        dialog.setContentView(fragmentView!!)
        dialog.window!!.setLayout(-1, -1)
        val window = dialog.window
        window!!.setSoftInputMode(32)
        tracker = AnalyticsHelper(requireActivity(), 19)
        return dialog
    }
}
