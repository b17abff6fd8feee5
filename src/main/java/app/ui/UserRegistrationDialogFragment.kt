package app.ui

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import app.alexa.ViewUtils
import app.animation.FadeInAnimatorListener
import app.animation2.CrossFadeListener
import app.base.ManagedFragment
import app.model.RoomInfo
import app.search.AlertDialogFragment
import app.settings.MultiItemClickListener
import app.ui.util.UiHelper
import com.dalratix.av.musiccastcontroller.R
import org.json.JSONException
import org.json.JSONObject

/**
 * My Account Settings
 */
class UserRegistrationDialogFragment : ManagedFragment(), View.OnClickListener, DialogInterface.OnKeyListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Each view field stays null until onCreateDialog looks it up, and every method reaches them
     * through !!, so any of them running before onCreateDialog throws a NullPointerException.
     */
    var skipButton: View? = null
    var maybeLaterButton: View? = null
    var checkEmailLayout: View? = null
    var signInLayout: View? = null
    @JvmField var registrationLayout: View? = null
    var registrationCompleteLayout: View? = null
    var alreadySignedInLayout: View? = null
    var checkEmailInput: EditText? = null
    var signedInEmailText: TextView? = null
    @JvmField var signInEmailText: TextView? = null
    var signInPasswordInput: EditText? = null
    var registerEmailText: TextView? = null
    var registrationPasswordInput: EditText? = null
    var registrationFirstNameInput: EditText? = null
    var registrationLastNameInput: EditText? = null
    var registrationZipInput: EditText? = null
    var privacyPolicyCheckBox: AppCompatCheckBox? = null
    var registerNextButton: View? = null
    var registrationCompleteTitle: TextView? = null
    var registrationCompleteDesc: TextView? = null
    var progressView: View? = null

    /**
     * onClick and onKey ignore input while this is true, and showLayout skips the page change.
     * Nothing in this class assigns it, so it only changes when code outside this class writes it.
     */
    var busy = false

    /**
     * Show specefied layout
     */
    fun showLayout(to: View?) {
        // The current page is the first visible one, checked in a fixed order: check e-mail, sign
        // in, registration, registration complete, already signed in. If none is visible, from
        // stays null.
        var from: View? = null
        if (checkEmailLayout!!.visibility == View.VISIBLE) from = checkEmailLayout else if (signInLayout!!.visibility == View.VISIBLE) from =
            signInLayout else if (registrationLayout!!.visibility == View.VISIBLE) from =
            registrationLayout else if (registrationCompleteLayout!!.visibility == View.VISIBLE) from =
            registrationCompleteLayout else if (alreadySignedInLayout!!.visibility == View.VISIBLE) from = alreadySignedInLayout

        // Asking for the page that is already showing returns here, so the animation does not
        // restart and the completion texts are not rewritten.
        if (from == to) return
        // The completion page's texts are chosen when the sign-in or registration page opens, not
        // when the completion page opens. The completion page therefore shows whichever of those
        // two flows was opened last.
        if (checkEmailLayout != to) {
            if (signInLayout == to) {
                // Update registration comlete description text
                registrationCompleteTitle!!.setText(R.string.text_ur_signed_in)
                registrationCompleteDesc!!.setText(R.string.text_ur_signed_in_text)
            } else if (registrationLayout == to) {
                // Update registration comlete description text
                registrationCompleteTitle!!.setText(R.string.text_ur_registration_complete)
                registrationCompleteDesc!!.setText(R.string.text_ur_registration_completed_desc)
            }
        }
        // With no visible page, from is null and nothing is shown, so `to` stays hidden. At least
        // one page must already be visible before this method can switch pages.
        if (from != null) {
            // Hide software keypad
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(from.windowToken, 0)
            // While busy, the keypad is still hidden but both pages keep their visibility and
            // alpha.
            if (!busy) {
                // Flip go to next page.
                to!!.visibility = View.VISIBLE
                to.alpha = 0f
                from.visibility = View.VISIBLE
                from.alpha = 1f
                val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
                valueAnimator.duration = 200
                valueAnimator.interpolator = DecelerateInterpolator()
                valueAnimator.addUpdateListener(
                    CrossFadeListener(
                        to,
                        from
                    )
                )
                valueAnimator.addListener(
                    FadeInAnimatorListener(
                        this, from
                    )
                )
                valueAnimator.start()
            }
        }
    }

    /**
     * Validation check for Registration page.
     */
    val isRegistrationFormValid: Boolean
        get() {
            // Only checks that each field is non-empty and that the privacy box is ticked. Nothing
            // is trimmed, so a single space counts as input. A password such as "abc" passes here,
            // and the 6 to 10 character rule is enforced only when the register button is clicked.
            if (registrationLastNameInput!!.text.toString().length == 0) return false
            if (registrationFirstNameInput!!.text.toString().length == 0) return false
            if (registrationZipInput!!.text.toString().length == 0) return false
            if (!privacyPolicyCheckBox!!.isChecked()) return false
            return registrationPasswordInput!!.text.toString().length > 0
        }

    /**
     * Handle result of check e-mail command.
     */
    fun handleCheckEmailResult() {
        // The progress view is hidden before any branch runs, so every outcome, including a
        // missing reply, clears it.
        progressView!!.visibility = View.GONE
        val info = myAccountApiManager!!.deviceInfo
        if (info == null) {
            showErrorDialog(
                getString(R.string.text_ur_access_error),
                getString(R.string.text_ur_access_error_desc)
            )
            return
        }
        // One result handler serves two pages. On the e-mail page it chooses sign-in or
        // registration. On the signed-in page it fills in the account e-mail.
        // The user-info reply (Record3): first = status code, second = user id, third = e-mail.
        if (checkEmailLayout!!.visibility == View.VISIBLE) {
            // Only OK, NORECORDS and INPUTERROR are told apart. Any other status code falls
            // through and shows the generic access-error snackbar through msg.
            var msg = R.string.text_ur_access_error_desc
            if ("OK" == info.first) {
                showLayout(signInLayout)
                return
            } else if ("NORECORDS" == info.first) {
                // can open Registration page.
                val context = activity
                // For NORECORDS the user gets a two-item age list (over 18 first, under 18
                // second), handled by MultiItemClickListener with code 12. The method returns even
                // when no activity is attached and no dialog can be shown.
                if (context != null) {
                    val dialog = AlertDialogFragment(context)
                    dialog.setTitle(R.string.text_ur_register)
                    val age = ArrayList<String?>()
                    age.add(getString(R.string.text_ur_over_18))
                    age.add(getString(R.string.text_ur_under_18))
                    dialog.setListItems(age, MultiItemClickListener(this, 
                        12, dialog))
                    dialog.show(parentFragmentManager, "")
                }
                return
            } else if ("INPUTERROR" == info.first) {
                msg = R.string.text_ur_error_wrong_email
            }
            UiHelper.showViewSnackbarRes(fragmentView, msg, 0)
        } else if (alreadySignedInLayout!!.visibility == View.VISIBLE) {
            if ("OK" == info.first) {
                // Got user information
                signedInEmailText!!.text = info.third
            } else {
                // can't get user information
                showLayout(checkEmailLayout)
                UiHelper.showViewSnackbarRes(fragmentView, R.string.text_ur_access_error_desc, 0)
            }
        }
    }

    /**
     * Handle result of sign-in or registration command.
     */
    fun handleSignInResult() {
        // Unlike handleCheckEmailResult, this reads playInfo. The status code is compared ignoring
        // case, while the result values must match exactly in upper case.
        progressView!!.visibility = View.GONE
        val info = myAccountApiManager!!.playInfo
        if (info == null) {
            showErrorDialog(
                getString(R.string.text_ur_access_error),
                getString(R.string.text_ur_access_error_desc)
            )
            return
        }
        // Success needs code "OK" plus a status of AUTH, AUTHNEW, REGNEW or EXISTS. Anything else,
        // including "OK" with another status, shows the account error. The code is the reply's
        // "status" ("ok"), the sign-in state its "result".
        if ("OK".equals(info.status, ignoreCase = true)) {
            // can register assets
            if ("AUTH" == info.result || "AUTHNEW" == info.result || "REGNEW" == info.result || "EXISTS" == info.result) {
                // login complete
                showLayout(registrationCompleteLayout)

                // Get user information
                if (!myAccountApiManager!!.isLoggedIn) {
                    // Re-login
                    progressView!!.visibility = View.VISIBLE
                    // The lookup uses the address typed on the e-mail page and a null user id.
                    // This is the reverse of onStart, which passes a null address and the stored
                    // user id.
                    myAccountApiManager!!.requestUserInfo(checkEmailInput!!.text.toString(), null)
                }

                // Register asstes
                val info = ArrayList<RoomInfo?>()
                // Rooms are visited by index from 0 to count minus 1. A room is kept only if it is
                // non-null, playable, controllable, has a non-empty genre and has zone index 0.
                // For example, with three rooms where room 1 has zone index 1, only rooms 0 and 2
                // can be kept. registerAssets is called even when the list ends up empty.
                val zoneCount = deviceManager!!.clientManager.getRoomCount()
                for (i in 0 until zoneCount) {
                    val room = deviceManager!!.clientManager.getRoom(i)
                    if (room != null && room.isPlayable && room.isControllable && room.modelInfo!!.genre!!.isNotEmpty() && room.zoneIndex == 0) {
                        info.add(room)
                    }
                }
                myAccountApiManager!!.registerAssets(info)
                return
            }
        }

        // can't login
        showErrorDialog(
            getString(R.string.text_ur_account_error),
            getString(R.string.text_ur_desc_account_error)
        )
    }

    /**
     * Call when Skip button, Maybe later button or back key pressed.
     */
    fun onSkipRequested(isConfirmRequired: Boolean) {
        // Nothing happens without an attached activity. The confirm path asks first and passes the
        // skip choice to AccountDialogClickListener with code 0. The direct path stores the skip
        // flag and closes straight away.
        val context = activity
        if (context == null) return
        if (isConfirmRequired) {
            val dialog = AlertDialogFragment(context)
            dialog.setTitle(R.string.text_ur_skip_title)
            dialog.setMessage(R.string.text_ur_skip_desc)
            dialog.setNeutralButton(R.string.text_ur_skip, AccountDialogClickListener(this,
                0))
            dialog.setNegativeButton(R.string.text_cancel, ButtonActionListener(13))
            dialog.show(parentFragmentManager, "")
        } else {
            val e = requireActivity().getSharedPreferences(
                "us_my_account.dat",
                Context.MODE_PRIVATE
            )
            // commit writes synchronously, so the flag is stored before dismiss runs. onStart
            // reads "skip_enable" from this same file to decide whether the skip button is shown.
            e.edit().putString("remind_flag", "skip_enable").commit()
            dismiss()
        }
    }

    /**
     * Show error dialog
     */
    fun showErrorDialog(title: String, msg: String) {
        // Without an attached activity the error is dropped silently. The single OK button is
        // handled by ButtonActionListener with code 17.
        val context = activity
        if (context != null) {
            val dialog = AlertDialogFragment(context)
            dialog.setTitle(title)
            dialog.setMessage(msg)
            dialog.setPositiveButton(R.string.text_ok, ButtonActionListener(17))
            dialog.show(parentFragmentManager, "")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            val isFromSettings = requireArguments()
                .getBoolean("from_app_setting", false)
        }
    }

    /**
     * This runs on every start, so the button layout and the signed-in lookup are redone each time
     * the dialog comes back to the foreground. It relies on the views that onCreateDialog looked
     * up.
     */
    override fun onStart() {
        super.onStart()

        // if skip is enable, show skip button and maybe later button at right side.
        val e = requireActivity().getSharedPreferences(
            "us_my_account.dat",
            Context.MODE_PRIVATE
        )
        // A missing flag reads as "default", which falls into the else branch: the skip button is
        // hidden and maybe-later is centred.
        val remindFlag = e.getString("remind_flag",
            "default")
        val maybeParams: FrameLayout.LayoutParams
        if ("skip_enable" == remindFlag || "none" == remindFlag) {
            skipButton!!.visibility = View.VISIBLE
            // The cast assumes maybe-later sits in a FrameLayout, and throws ClassCastException
            // otherwise. The params are set back on the view so the new gravity causes a fresh
            // layout pass.
            maybeParams = maybeLaterButton!!.layoutParams as  FrameLayout.LayoutParams
            maybeParams.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            maybeLaterButton!!.layoutParams = maybeParams
        } else {
            skipButton!!.visibility = View.GONE
            maybeParams = maybeLaterButton!!.layoutParams as  FrameLayout.LayoutParams
            maybeParams.gravity = Gravity.CENTER
            maybeLaterButton!!.layoutParams = maybeParams
        }

        // if already signed in, show signed in layout.
        if (myAccountApiManager!!.isLoggedIn) {
            // The stored user id is read from the manager's context, but from the same preferences
            // file as e. A missing id reads as null, which is not equal to "anonymous" and so also
            // opens the signed-in page.
            if ("anonymous" !=
                myAccountApiManager!!.context.getSharedPreferences(
                    "us_my_account.dat",
                    Context.MODE_PRIVATE
                ).getString("user_id", null)
            ) {
                // show page
                showLayout(alreadySignedInLayout)
                // The id is read again through e, and may be null here. handleCheckEmailResult's
                // signed-in branch is the code that fills the e-mail text from a user-info reply.
                val userID = e.getString("user_id", null)

                // Get user information
                myAccountApiManager!!.requestUserInfo(null, userID)
            }
        }
    }

    /**
     * One watcher instance is shared by all four registration fields. Any edit in any of them
     * re-runs the whole form check. The alpha only changes how the button looks, because onClick
     * checks the form again before registering.
     */
    val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        // Dims the register button to 0.3 until isRegistrationFormValid holds, then raises it to
        // 1.0.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // validate callback
            registerNextButton!!.alpha = if (isRegistrationFormValid) 1.0f else 0.3f
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * Only the privacy-policy box changes the register button. Ticking or unticking it runs the
     * same check as a text edit.
     */
    override fun onCheckedChanged(checkBox: CompoundButton, isChecked: Boolean) {
        when (checkBox.id) {
            else -> if (checkBox.id == R.id.checkBox_privacy_policy) {
                registerNextButton!!.alpha = if (isRegistrationFormValid) 1.0f else 0.3f
            }
        }
    }

    override fun onClick(view: View) {
        // While busy, every button press is ignored, including skip and sign-out.
        if (busy) return
        when (view.id) {
            R.id.btn_skip -> onSkipRequested(true)
            R.id.btn_maybelater -> onSkipRequested(false)
            R.id.btn_check_email_next -> {
                // Open sign in or register page according to e-mail address.
                val emailAddress = checkEmailInput!!.text.toString()
                // Both e-mail labels are filled before the lookup, so the sign-in or registration
                // page, whichever handleCheckEmailResult opens, already shows the address.
                if (UiHelper.isValidEmail(emailAddress)) {
                    registerEmailText!!.text = emailAddress
                    signInEmailText!!.text = emailAddress
                    progressView!!.visibility = View.VISIBLE
                    myAccountApiManager!!.requestUserInfo(emailAddress, null)
                    // Hide software keypad
                    val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(checkEmailInput!!.windowToken, 0)
                } else {
                    UiHelper.showViewSnackbarRes(fragmentView, R.string.text_ur_error_wrong_email,
                        0)
                }
            }
            // An empty password does nothing and shows no message. The e-mail is taken from the
            // check-email field rather than from the label on the sign-in page.
            R.id.btn_signin_next -> if (signInPasswordInput!!.text.toString().length > 0) {
                // Mobile login start
                val email = checkEmailInput!!.text.toString()
                val password = signInPasswordInput!!.text.toString()
                progressView!!.visibility = View.VISIBLE
                // Sign-in and registration go through sendRequest with the same request code. They
                // differ only by authmode and authtype and by the extra registration fields.
                // handleSignInResult is written to handle replies to either of them.
                val to = myAccountApiManager!!
                val mobPlayLogCmd = JSONObject()
                try {
                    mobPlayLogCmd.put(
                        "extdomain",
                        "registration.example"
                    )
                    mobPlayLogCmd.put("authmode",
                        "AUTH")
                    mobPlayLogCmd.put("authtype",
                        "UNPW")
                    mobPlayLogCmd.put("initiative",
                        "MCA_REG")
                    mobPlayLogCmd.put("key",
                        "YOUR_API_KEY")
                    mobPlayLogCmd.put("email", email)
                    mobPlayLogCmd.put("password", password)
                    mobPlayLogCmd.put(
                        "format",
                        "JSON"
                    )
                    // The whole command is built before it is sent. If any put threw, the
                    // exception would skip sendRequest while the progress view stays visible.
                    to.sendRequest(131078, mobPlayLogCmd.toString())
                } catch (e1: JSONException) {
                }
                // Hide software keypad
                val imm = requireActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keypad is hidden whether or not the request was sent.
                imm.hideSoftInputFromWindow(
                    signInPasswordInput!!.windowToken,
                    0
                )
            }
            // The reset is only asked for here. Confirming goes to AccountDialogClickListener with
            // code 1, and cancel goes to ButtonActionListener with code 14.
            R.id.btn_forgot_password -> {
                val context = activity
                if (context != null) {
                    val dialog = AlertDialogFragment(context)
                    dialog.setTitle(R.string.text_ur_password_reset)
                    dialog.setMessage(R.string.text_ur_password_reset_confirm)
                    dialog.setPositiveButton(R.string.text_ok, AccountDialogClickListener(this,
                        1))
                    dialog.setNegativeButton(R.string.text_cancel,
                        ButtonActionListener(14))
                    dialog.show(parentFragmentManager, "")
                }
            }
            // An incomplete form does nothing here and shows no message, matching the dimmed
            // button.
            R.id.btn_register_next -> if (isRegistrationFormValid) {
                // Registration start
                val email = checkEmailInput!!.text.toString()
                val password = registrationPasswordInput!!.text.toString()
                val firstName = registrationFirstNameInput!!.text.toString()
                val lastName = registrationLastNameInput!!.text.toString()
                val zip = registrationZipInput!!.text.toString()
                // The length rule is inclusive at both ends: 5 characters fail, 6 and 10 pass, and
                // 11 fail. The check comes before the progress view is shown, so a rejected
                // password does not leave it visible.
                if (password.length < 6 || password.length > 10) {
                    UiHelper.showViewSnackbarRes(
                        fragmentView,
                        R.string.text_ur_error_password_character_count,
                        0
                    )
                    return
                }
                progressView!!.visibility = View.VISIBLE
                val to = myAccountApiManager!!
                val mobPlayLogCmd = JSONObject()
                try {
                    mobPlayLogCmd.put(
                        "extdomain",
                        "registration.example"
                    )
                    mobPlayLogCmd.put("authmode",
                        "REG")
                    mobPlayLogCmd.put("authtype",
                        "mcd")
                    mobPlayLogCmd.put("initiative",
                        "MCA_REG")
                    mobPlayLogCmd.put("key",
                        "YOUR_API_KEY")
                    mobPlayLogCmd.put("email", email)
                    mobPlayLogCmd.put("password", password)
                    mobPlayLogCmd.put("fname", firstName)
                    mobPlayLogCmd.put("lname", lastName)
                    mobPlayLogCmd.put("zip", zip)
                    // The age check is always sent as "Y". This request is only reached after the
                    // age list shown for NORECORDS.
                    mobPlayLogCmd.put(
                        "agechk",
                        "Y"
                    )
                    mobPlayLogCmd.put(
                        "format",
                        "JSON"
                    )
                    to.sendRequest(131078, mobPlayLogCmd.toString())
                } catch (e1: JSONException) {
                }

                // Hide software keypad
                val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    registrationPasswordInput!!.windowToken,
                    0
                )
            }
            R.id.btn_sign_out -> {
                val context = activity
                if (context != null) {
                    val dialog = AlertDialogFragment(context)
                    dialog.setTitle(R.string.text_ur_sign_out)
                    dialog.setMessage(R.string.text_ur_sign_out_confirm)
                    // Sign-out is only confirmed here. The OK choice goes to
                    // AccountDialogClickListener with code 2, and cancel goes to
                    // ButtonActionListener with code 15.
                    dialog.setPositiveButton(R.string.text_ok, AccountDialogClickListener(this,
                        2))
                    dialog.setNegativeButton(R.string.text_cancel,
                        ButtonActionListener(15))
                    dialog.show(parentFragmentManager, "")
                }
            }
            // The completion page's OK button closes the dialog directly, without writing any
            // preference.
            R.id.btn_registration_complete_ok -> dismiss()
            else -> {}
        }
    }

    /**
     * Only the back key's ACTION_UP is consumed. It returns true even while busy, so back is
     * swallowed during that time. ACTION_DOWN and every other key return false and get default
     * handling.
     */
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        when {
            keyCode == KeyEvent.KEYCODE_BACK -> {
                // Back key pressed
                if (event.action == KeyEvent.ACTION_UP) {
                    if (!busy) {
                        // The skip button's visibility, which onStart set from remind_flag,
                        // decides whether leaving from the e-mail page asks for confirmation.
                        val isEnableSkipButton = skipButton!!.visibility == View.VISIBLE
                        if (checkEmailLayout!!.visibility == View.VISIBLE) {
                            onSkipRequested(isEnableSkipButton)
                        } else if (signInLayout!!.visibility == View.VISIBLE || registrationLayout!!.visibility == View.VISIBLE) {
                            showLayout(checkEmailLayout)
                        } else if (registrationCompleteLayout!!.visibility == View.VISIBLE || alreadySignedInLayout!!.visibility == View.VISIBLE) {
                            dismiss()
                        } else {
                            // Reached when no page is visible, which is handled the same way as
                            // leaving from the e-mail page.
                            onSkipRequested(isEnableSkipButton)
                        }
                    }
                    return true
                }
            }
        }
        return false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflate view of Dialog
        val layoutInflater = requireActivity().layoutInflater
        // The layout is inflated with no parent, so the size set just below is what gives it full
        // width and height before it is attached to the dialog.
        fragmentView = layoutInflater.inflate(
            R.layout.fragment_user_registration_us_myaccount,
            null, false
        )
        ViewUtils.setLayoutSize(fragmentView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)

        // set views
        skipButton = fragmentView!!.findViewById(R.id.btn_skip)
        skipButton!!.setOnClickListener(this)
        maybeLaterButton = fragmentView!!.findViewById(R.id.btn_maybelater)
        maybeLaterButton!!.setOnClickListener(this)
        checkEmailLayout = fragmentView!!.findViewById(R.id.layout_check_email)
        checkEmailInput = fragmentView!!.findViewById<View>(R.id.editText_check_email) as EditText
        val checkEmailNextButton = fragmentView!!.findViewById<View>(R.id.btn_check_email_next)
        checkEmailNextButton.setOnClickListener(this)
        alreadySignedInLayout = fragmentView!!.findViewById(R.id.layout_already_signed_in)
        signedInEmailText = fragmentView!!.findViewById<View>(R.id.textView_signedin_email) as TextView
        val signoutButton = fragmentView!!.findViewById<View>(R.id.btn_sign_out)
        signoutButton.setOnClickListener(this)
        signInLayout = fragmentView!!.findViewById(R.id.layout_sign_in)
        signInEmailText = fragmentView!!.findViewById<View>(R.id.text_signin_email) as TextView
        signInPasswordInput = fragmentView!!.findViewById<View>(R.id.editText_signin_password) as EditText
        val forgotPasswordButton = fragmentView!!.findViewById<View>(R.id.btn_forgot_password)
        forgotPasswordButton.setOnClickListener(this)
        val signInNextButton = fragmentView!!.findViewById<View>(R.id.btn_signin_next)
        signInNextButton.setOnClickListener(this)
        registrationLayout = fragmentView!!.findViewById(R.id.layout_registration)
        registerEmailText = fragmentView!!.findViewById<View>(R.id.text_register_email) as TextView
        registrationPasswordInput = fragmentView!!.findViewById<View>(R.id.editText_registration_password) as EditText
        registrationPasswordInput!!.addTextChangedListener(textWatcher)
        registrationFirstNameInput = fragmentView!!.findViewById<View>(R.id.editText_registration_first) as EditText
        registrationFirstNameInput!!.addTextChangedListener(textWatcher)
        registrationLastNameInput = fragmentView!!.findViewById<View>(R.id.editText_registration_last) as EditText
        registrationLastNameInput!!.addTextChangedListener(textWatcher)
        registrationZipInput = fragmentView!!.findViewById<View>(R.id.editText_registration_zip) as EditText
        registrationZipInput!!.addTextChangedListener(textWatcher)
        privacyPolicyCheckBox = fragmentView!!.findViewById(R.id.checkBox_privacy_policy)
        privacyPolicyCheckBox!!.setOnCheckedChangeListener(this)
        registerNextButton = fragmentView!!.findViewById(R.id.btn_register_next)
        registerNextButton!!.setOnClickListener(this)
        // The register button starts dimmed because every registration field starts empty and the
        // box starts unticked.
        registerNextButton!!.alpha = 0.3f
        registrationCompleteLayout = fragmentView!!.findViewById(R.id.layout_registration_complete)
        val registerCompleteOkButton = fragmentView!!.findViewById<View>(R.id.btn_registration_complete_ok)
        registerCompleteOkButton.setOnClickListener(this)
        registrationCompleteTitle = fragmentView!!.findViewById<View>(R.id.text_registration_complete_title) as TextView
        registrationCompleteDesc = fragmentView!!.findViewById<View>(R.id.text_registration_complete_desc) as TextView
        progressView = fragmentView!!.findViewById(R.id.progress)

        // Create dialog
        val dialog = Dialog(requireActivity(), R.style.PanelDialogTheme)
        // The title bar has to be removed before the content is attached, because Android rejects
        // window features requested after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        ViewUtils.applyDialogWindow(
            ViewUtils.attachToDialog(fragmentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, dialog, fragmentView),
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, dialog, 32)
        // Registering this fragment as key listener is what routes the back key to onKey instead
        // of closing the dialog straight away.
        dialog.setOnKeyListener(this)
        return dialog
    }

    companion object {
        // read (and unused) by the Java listeners of this dialog
        const val DEFAULT_FLAG = 0
    }
}
