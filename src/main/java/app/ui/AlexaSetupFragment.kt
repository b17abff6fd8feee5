/*
 * Shows a full-screen dialog that guides the user through linking the system to a voice-assistant
 * skill, with either Alexa or Google content depending on the setup_target argument read in
 * onCreate. onCreateDialog inflates the layout, routes every button to onClick, widens the content
 * on bigger screens and logs a settings event. onResume then rebuilds the language text from the
 * device session through updateDescription, which uses the views bound in onCreateDialog. onClick
 * opens the help page, an options menu or the Alexa app, or starts sign-in, which is refused while
 * any controllable device sits in a hidden room. analytics is only created in onCreateDialog, and
 * onClick dereferences it with !!.
 */
package app.ui

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import app.alexa.EndpointConfig
import app.analytics2.AnalyticsHelper
import app.base.ManagedFragment
import app.device.ConnectionUtils
import app.search.AlertDialogFragment
import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.dalratix.av.musiccastcontroller.R
import com.dalratix.av.musiccastcontroller.activity.MainActivity
import alrefen.MenuItemClickListener
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale

class AlexaSetupFragment : ManagedFragment(), View.OnClickListener {
    /**
     * "target_google" selects the Google content; any other value, null included, gets the Alexa
     * text, images and manual link.
     */
    var setupTarget: String? = null
    var backButton: View? = null
    var contentLayout: LinearLayout? = null
    var animView: LottieAnimationView? = null
    var baseImage: ImageView? = null
    var welcomeDesc: TextView? = null
    var descText2: TextView? = null
    var limitedCountryText: TextView? = null
    /**
     * Read from the arguments in onCreate and cleared on the first onResume; nothing else in this
     * class reads it.
     */
    var fromConnectView = false

    var analytics: AnalyticsHelper? = null

    companion object {
        const val DEFAULT_FLAG = 0
    }


    /**
     * Builds the limited-country text. For Google it is a header line plus " - " and the session
     * languages joined by ", ". For example, ["de","ja"] gives " - German, Japanese" on an English
     * device. For Alexa it is the base notice plus optional custom-skill and smart-home sections.
     */
    fun updateDescription() {
        var str: String
        if (this.setupTarget == "target_google") {
            str = getString(R.string.text_google_action_available_languages) + "\n"
            // Without a device manager or session, the Google text stays as the header followed by
            // a trailing newline.
            deviceManager?.let {
                it.session?.let {
                    val sb = StringBuilder(str)
                    var separator = ""
                    for (code in it.languages) {
                        val locale: String

                        // de, en and fr use Locale constants. Other codes go through Locale(code),
                        // and the raw code is shown if that throws. Names come out in the default
                        // locale's language.
                        locale = when (code) {
                            "de" -> Locale.GERMAN.displayLanguage
                            "en" -> Locale.ENGLISH.displayLanguage
                            "fr" -> Locale.FRENCH.displayLanguage
                            else -> {
                                try {
                                    Locale(code).displayLanguage
                                } catch (e: Exception) {
                                    code
                                }
                            }
                        }

                        // Despite its name, separator accumulates the whole list. Only the first
                        // entry gets the " - " prefix, and each later one gets ", ".
                        val append = if (separator.isEmpty()) " - " else ", "
                        separator =
                            StringBuilder(separator).append(append).append(locale).toString()
                    }
                    sb.append(separator)
                    str = sb.toString()
                }
            }
        } else {
            str = getString(R.string.text_alexa_limited_country_desc)
            // Each section is appended only when its language list is non-empty, after a blank
            // line. The custom-skill section always precedes the smart-home one.
            deviceManager?.session?.let {
                if (it.alexaCsLanguages.isNotEmpty()) {
                    val sb = StringBuilder(str).append("\n\n")
                    sb.append(getString(R.string.text_alexa_custom_skill_available_language))
                        .append("\n")
                    sb.append(" - ")
                    sb.append(it.alexaCsLanguagesText())
                    str = sb.toString()
                }
            }
            deviceManager?.session?.let {
                if (it.alexaSsLanguages.isNotEmpty()) {
                    val sb2 = StringBuilder(str).append("\n\n")
                    sb2.append(getString(R.string.text_alexa_smart_home_skill_available_language))
                        .append("\n")
                    sb2.append(" - ")
                    sb2.append(it.alexaSsLanguagesText())
                    str = sb2.toString()
                }
            }
        }
        // Replaces whatever text onCreateDialog set on this view, including the Google
        // placeholder.
        this.limitedCountryText!!.text = str
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            fromConnectView = it.getBoolean("from_connect_view", false)
            // Falls back to "target_alexa" when the key is missing. With no arguments at all,
            // setupTarget stays null.
            setupTarget = requireArguments().getString("setup_target", "target_alexa")
        }

        (activity as MainActivity).isVolumeLocked = false
        (activity as MainActivity).isPlaybackPaused = false
    }

    override fun onPause() {
        super.onPause()

        animView?.pauseAnimation()
    }

    override fun onResume() {
        super.onResume()

        animView?.resumeAnimation()

        if (fromConnectView) {
            fromConnectView = false
        }
        // Rebuilt on every resume so the text follows the current session's language lists.
        updateDescription()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_alexa_learn_more -> {
                startActivity(Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(
                        if ("target_google" == this@AlexaSetupFragment.setupTarget)
                            "https://manual.vendor.example/av/mc/ga/"
                        else
                            "https://manual.vendor.example/av/mc/aa/"
                    )
                })
                // Each click event goes to the "cloud_setup" event with a different action value;
                // the helper's second component is cast to FirebaseAnalytics.
                this.analytics!!.let {
                    val bundle = Bundle()
                    bundle.putString("action", "faq")
                    (it.second as FirebaseAnalytics).logEvent("cloud_setup", bundle)
                }
            }
            R.id.btn_back -> dismiss()
            R.id.btn_option -> {
                // The menu has a single item with id 0, and its clicks are handled by
                // MenuItemClickListener with code 4.
                PopupMenu(activity, view).run {
                    menu.apply {
                        add(0, 0, 0, getString(R.string.text_account_setting))
                    }
                    setOnMenuItemClickListener(MenuItemClickListener(4, this@AlexaSetupFragment))
                    show()
                }
            }
            R.id.text_alexa_goto_app -> (activity as MainActivity).launchAppOrMarket("com.amazon.dee.app", null)
            R.id.text_alexa_signin -> {
                // Checks the devices by index. The first controllable device that is not visible
                // in a room shows the error dialog and returns, so neither the custom tab nor the
                // signin event happens.
                val deviceCount: Int = this.deviceManager!!.clientManager.devices.size
                for (i in 0 until deviceCount) {
                    this.deviceManager!!.clientManager.getDevice(i)?.also {
                        if (it.isControllable() && !it.isRoomVisible()) {
                            AlertDialogFragment(activity).run {
                                setTitle(R.string.text_alexa_setup_error)
                                setMessage(R.string.text_error_desc_limitation_by_hidden_room)
                                setPositiveButton(R.string.text_ok, DismissClickListener(11))
                                show(this@AlexaSetupFragment.parentFragmentManager, "")
                            }
                            return
                        }
                    }
                }
                (activity as MainActivity).let {
                    var tokenUrl: String? = null
                    try {
                        if (ConnectionUtils.isCloudEnabled(it)) {
                            tokenUrl = EndpointConfig.getBaseUrl(it) +
                                    "skill/token?redirect_uri=" +
                                    URLEncoder.encode("musiccast://ccssetup", "UTF-8")
                        } else {
                            tokenUrl = "https://avapi.vendor.example/v1/skill/token?redirect_uri=" + URLEncoder.encode("musiccast://ccssetup", "UTF-8")
                        }
                    } catch (e: UnsupportedEncodingException) {
                    }
                    it.openCustomTab(-1, tokenUrl)
                }
                // Logged after the custom tab is requested, so a sign-in blocked by the
                // hidden-room check is never counted.
                this.analytics!!.let {
                    val bundle = Bundle()
                    bundle.putString("action", "signin")
                    (it.second as FirebaseAnalytics).logEvent("cloud_setup", bundle)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater: LayoutInflater = requireActivity().layoutInflater

        // The layout is inflated with no parent, so MATCH_PARENT (-1) layout params are set by
        // hand.
        fragmentView = inflater.inflate(R.layout.fragment_alexa_setup, null, false)
        fragmentView!!.layoutParams = ViewGroup.LayoutParams(-1, -1)

        val titleText: TextView = fragmentView!!.findViewById<View>(R.id.text_title) as TextView

        backButton = fragmentView!!.findViewById(R.id.btn_back)
        backButton!!.visibility = View.VISIBLE
        backButton!!.setOnClickListener(this)

        fragmentView!!.findViewById<View>(R.id.btn_option)!!.setOnClickListener(this)
        fragmentView!!.findViewById<View>(R.id.btn_alexa_learn_more).setOnClickListener(this)

        fragmentView!!.findViewById<View>(R.id.text_alexa_signin).setOnClickListener(this)
        fragmentView!!.findViewById<View>(R.id.text_alexa_goto_app).setOnClickListener(this)

        contentLayout = fragmentView!!.findViewById<View>(R.id.layout_alexa_setup_content) as LinearLayout
        activity?.let {
            var screenSize: Int? = null
            try {
                // Masking with 15 keeps the screen-size bits: 1 is small, 2 normal, 3 large, 4
                // xlarge. An undefined size (0) also takes the wider branch, while a failed read
                // skips it.
                screenSize = it.resources.configuration.screenLayout and 15
            } catch (e: Exception) {
            }
            if (screenSize != null) {
                // Widen the content only on large and extra-large screens
                if (screenSize != 1 && screenSize != 2) {
                    contentLayout!!.let { cl ->
                        val params = cl.getLayoutParams()
                        // The dimension is converted to whole pixels and replaces the content's
                        // width, so large screens get a fixed-width column.
                        params.width = resources.getDimension(R.dimen.general_400).toInt()
                        cl.setLayoutParams(params)
                    }
                }
            }
        }

        animView = fragmentView!!.findViewById(R.id.anim_alexa_setup)
        baseImage = fragmentView!!.findViewById(R.id.img_base_alexa_setup)
        welcomeDesc = fragmentView!!.findViewById(R.id.text_alexa_setup_welcome_desc)
        descText2 = fragmentView!!.findViewById(R.id.text_alexa_setup_desc2)
        limitedCountryText = fragmentView!!.findViewById(R.id.text_alexa_limited_country)
        // Only the Google target swaps the image, descriptions and title; Alexa keeps the layout's
        // defaults.
        if ("target_google" == this.setupTarget) {
            baseImage!!.setImageResource(R.drawable.img_google_action_setup)
            welcomeDesc!!.setText(R.string.text_google_action_start_description)
            descText2!!.setText(R.string.text_google_action_desc_create_connect_id)
            limitedCountryText!!.setText(R.string.text_google_action_available_languages)
            titleText.setText(R.string.text_google_action_setup)
        }
        // A title-less dialog sized to match the parent on both axes, panning instead of resizing
        // when the keyboard opens.
        val dialog: Dialog = Dialog(requireActivity(), R.style.PanelDialogTheme).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            fragmentView!!.layoutParams = ViewGroup.LayoutParams(-1, -1)
            setContentView(fragmentView!!)
            window!!.setLayout(-1, -1)
            window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }

        analytics = AnalyticsHelper(requireActivity(), 19)
        // Only an exact "target_alexa" logs "alexa"; a null target from missing arguments is
        // logged as "google".
        if (this.setupTarget == "target_alexa") {
            val bundle = Bundle()
            bundle.putString("action", "alexa")
            analytics!!.let {
                (it.second as FirebaseAnalytics).logEvent("settings", bundle)
            }
        } else {
            val bundle = Bundle()
            bundle.putString("action", "google")
            analytics!!.let {
                (it.second as FirebaseAnalytics).logEvent("settings", bundle)
            }
        }

        return dialog
    }
}
