/*
 * Shows a full-window remote-control panel for one zone of a device and turns each key press into
 * a request to that device. onCreateDialog inflates the layout, insists that every key view
 * exists, builds the binding and the Dialog, and wires the back key. onStart, which depends on
 * that binding, wires the remaining keys and hides each one the zone does not list. onClick maps
 * the pressed view's id to a key string and a request code, then passes them with the inherited
 * controlUrl and zoneNumber to the inherited deviceManager. Arrow, select and return keys are
 * looked up in the zone's cursorList and sent with 8205; the others are looked up in menuList and
 * sent with 8207, so both methods must agree on each key's string and group.
 */
package app.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.dalratix.av.musiccastcontroller.R;

import app.alexa.ViewUtils;
import app.base.ManagedFragment;
import app.binding.ButtonGridBinding;
import app.model.DeviceInfo;
import app.model.ZoneInfo;
import app.model.RoomInfo;
import app.rooms.Checks;
import app.rooms.DeviceCommander;
import app.views.ViewFinder;

/**
 * Owns only binding and backButton. currentZone, deviceManager, controlUrl, zoneNumber and
 * fragmentView are inherited from ManagedFragment. currentZone must be non-null by onStart, while
 * a null deviceManager only makes key presses do nothing.
 */
public final class RemoteControlDialog extends ManagedFragment implements View.OnClickListener {
    /**
     * Assigned once in onCreateDialog. onStart fails through Checks.throwUninitialized while it is
     * still null, so the dialog must be created before it is started.
     */
    public ButtonGridBinding binding;
    /**
     * The btn_back view, fetched from the inflated panel. It is made visible and given this
     * listener, and onClick answers it with dismiss() rather than a request.
     */
    public View backButton;

    /**
     * Dispatches only on view.getId(). Each key case copies deviceManager into a local, returns
     * without sending if it is null, and otherwise sends one request and returns. For example, a
     * tap on btn_up sends (controlUrl, 8205, zoneNumber, "up"), while btn_top_menu sends
     * (controlUrl, 8207, zoneNumber, "top_menu").
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        DeviceCommander deviceController;
        // Validates the clicked view before getId() is read. The "v" string is only the name
        // handed to Checks for it.
        Checks.checkParameter(view, "v");
        switch (view.getId()) {
            case R.id.btn_back:
                // Back needs no controller, so it closes the dialog even when deviceManager is
                // null.
                dismiss();
                return;
            case R.id.btn_blue:
                // Reading the field once into a local makes the null test and the call use the
                // same reference.
                deviceController = this.deviceManager;
                if (deviceController == null) {
                    return;
                }
                // This string must equal the one onStart looks for in menuList. If they differ,
                // the key is hidden on zones that support it, or it sends a key the zone never
                // listed.
                deviceController.sendRequest(this.controlUrl, 8207, this.zoneNumber, "blue");
                return;
            case R.id.btn_display:
                deviceController = this.deviceManager;
                if (deviceController == null) {
                    return;
                }
                deviceController.sendRequest(this.controlUrl, 8207, this.zoneNumber, "display");
                return;
            case R.id.btn_down:
                deviceController = this.deviceManager;
                if (deviceController == null) {
                    return;
                }
                // Arrow, select and return keys use 8205. Moving a key to the other group means
                // changing its code here and its list in onStart together.
                deviceController.sendRequest(this.controlUrl, 8205, this.zoneNumber, "down");
                return;
            case R.id.btn_green:
                deviceController = this.deviceManager;
                if (deviceController == null) {
                    return;
                }
                deviceController.sendRequest(this.controlUrl, 8207, this.zoneNumber, "green");
                return;
            case R.id.btn_help:
                deviceController = this.deviceManager;
                if (deviceController == null) {
                    return;
                }
                deviceController.sendRequest(this.controlUrl, 8207, this.zoneNumber, "help");
                return;
            case R.id.btn_home:
                deviceController = this.deviceManager;
                if (deviceController == null) {
                    return;
                }
                deviceController.sendRequest(this.controlUrl, 8207, this.zoneNumber, "home");
                return;
            case R.id.btn_left:
                deviceController = this.deviceManager;
                if (deviceController == null) {
                    return;
                }
                deviceController.sendRequest(this.controlUrl, 8205, this.zoneNumber, "left");
                return;
            case R.id.btn_menu:
                deviceController = this.deviceManager;
                if (deviceController == null) {
                    return;
                }
                deviceController.sendRequest(this.controlUrl, 8207, this.zoneNumber, "menu");
                return;
            case R.id.btn_mode:
                deviceController = this.deviceManager;
                if (deviceController == null) {
                    return;
                }
                deviceController.sendRequest(this.controlUrl, 8207, this.zoneNumber, "mode");
                return;
            case R.id.btn_on_screen:
                deviceController = this.deviceManager;
                if (deviceController == null) {
                    return;
                }
                // The underscored form matches the menuList check in onStart.
                deviceController.sendRequest(this.controlUrl, 8207, this.zoneNumber, "on_screen");
                return;
            case R.id.btn_option:
                deviceController = this.deviceManager;
                if (deviceController == null) {
                    return;
                }
                deviceController.sendRequest(this.controlUrl, 8207, this.zoneNumber, "option");
                return;
            case R.id.btn_red:
                deviceController = this.deviceManager;
                if (deviceController == null) {
                    return;
                }
                deviceController.sendRequest(this.controlUrl, 8207, this.zoneNumber, "red");
                return;
            case R.id.btn_return:
                deviceController = this.deviceManager;
                if (deviceController == null) {
                    return;
                }
                // return belongs to the 8205 group, even though its label looks like a menu
                // action.
                deviceController.sendRequest(this.controlUrl, 8205, this.zoneNumber, "return");
                return;
            case R.id.btn_right:
                deviceController = this.deviceManager;
                if (deviceController == null) {
                    return;
                }
                deviceController.sendRequest(this.controlUrl, 8205, this.zoneNumber, "right");
                return;
            case R.id.btn_select:
                deviceController = this.deviceManager;
                if (deviceController == null) {
                    return;
                }
                deviceController.sendRequest(this.controlUrl, 8205, this.zoneNumber, "select");
                return;
            case R.id.btn_top_menu:
                deviceController = this.deviceManager;
                if (deviceController == null) {
                    return;
                }
                // top_menu also keeps its underscore on both sides of the check.
                deviceController.sendRequest(this.controlUrl, 8207, this.zoneNumber, "top_menu");
                return;
            case R.id.btn_up:
                deviceController = this.deviceManager;
                if (deviceController == null) {
                    return;
                }
                deviceController.sendRequest(this.controlUrl, 8205, this.zoneNumber, "up");
                return;
            case R.id.btn_yellow:
                deviceController = this.deviceManager;
                if (deviceController == null) {
                    return;
                }
                deviceController.sendRequest(this.controlUrl, 8207, this.zoneNumber, "yellow");
                return;
            // Ids with no case, including any view given this listener by mistake, are ignored
            // rather than reported.
            default:
                return;
        }
    }

    /**
     * Builds the panel view and its Dialog in one pass. The innermost branch is the only path that
     * returns a Dialog. Every other path ends at the throw after the nested ifs.
     */
    @Override // app.base.ManagedFragment
    public Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        // requireActivity() throws IllegalStateException when the fragment is not attached, so
        // this must run while an activity is present.
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        Checks.checkValue(layoutInflater, "requireActivity().layoutInflater");
        // With a null parent and attachToRoot false, the layout's own root view is returned
        // without parent layout params from a container.
        View inflatedView = layoutInflater.inflate(R.layout.fragment_remote_control, (ViewGroup) null, false);
        // id of the first required child that is missing, reported in the exception below
        int missingId = R.id.btn_back;
        // btn_back must be a LinearLayout, or this cast throws ClassCastException. Its reference
        // serves only as a presence check, because the back view is fetched again further down
        // with findViewById.
        LinearLayout backLayout = (LinearLayout) ViewFinder.findChildView(inflatedView, R.id.btn_back);
        if (backLayout != null) {
            missingId = R.id.btn_blue;
            // Buttons are cast to AppCompatButton and the four arrow ids to ImageView. The
            // layout's view types must match these casts as well as their ids.
            AppCompatButton blueButton = (AppCompatButton) ViewFinder.findChildView(inflatedView, R.id.btn_blue);
            if (blueButton != null) {
                missingId = R.id.btn_display;
                AppCompatButton displayButton = (AppCompatButton) ViewFinder.findChildView(inflatedView, R.id.btn_display);
                if (displayButton != null) {
                    missingId = R.id.btn_down;
                    ImageView downImage = (ImageView) ViewFinder.findChildView(inflatedView, R.id.btn_down);
                    if (downImage != null) {
                        missingId = R.id.btn_green;
                        AppCompatButton greenButton = (AppCompatButton) ViewFinder.findChildView(inflatedView, R.id.btn_green);
                        if (greenButton != null) {
                            missingId = R.id.btn_help;
                            AppCompatButton helpButton = (AppCompatButton) ViewFinder.findChildView(inflatedView, R.id.btn_help);
                            if (helpButton != null) {
                                missingId = R.id.btn_home;
                                AppCompatButton homeButton = (AppCompatButton) ViewFinder.findChildView(inflatedView, R.id.btn_home);
                                if (homeButton != null) {
                                    missingId = R.id.btn_left;
                                    ImageView leftImage = (ImageView) ViewFinder.findChildView(inflatedView, R.id.btn_left);
                                    if (leftImage != null) {
                                        missingId = R.id.btn_menu;
                                        AppCompatButton menuButton = (AppCompatButton) ViewFinder.findChildView(inflatedView, R.id.btn_menu);
                                        if (menuButton != null) {
                                            missingId = R.id.btn_mode;
                                            AppCompatButton modeButton = (AppCompatButton) ViewFinder.findChildView(inflatedView, R.id.btn_mode);
                                            if (modeButton != null) {
                                                missingId = R.id.btn_on_screen;
                                                AppCompatButton onScreenButton = (AppCompatButton) ViewFinder.findChildView(inflatedView, R.id.btn_on_screen);
                                                if (onScreenButton != null) {
                                                    missingId = R.id.btn_option;
                                                    AppCompatButton optionButton = (AppCompatButton) ViewFinder.findChildView(inflatedView, R.id.btn_option);
                                                    if (optionButton != null) {
                                                        missingId = R.id.btn_red;
                                                        AppCompatButton redButton = (AppCompatButton) ViewFinder.findChildView(inflatedView, R.id.btn_red);
                                                        if (redButton != null) {
                                                            missingId = R.id.btn_return;
                                                            AppCompatButton returnButton = (AppCompatButton) ViewFinder.findChildView(inflatedView, R.id.btn_return);
                                                            if (returnButton != null) {
                                                                missingId = R.id.btn_right;
                                                                ImageView rightImage = (ImageView) ViewFinder.findChildView(inflatedView, R.id.btn_right);
                                                                if (rightImage != null) {
                                                                    missingId = R.id.btn_select;
                                                                    AppCompatButton selectButton = (AppCompatButton) ViewFinder.findChildView(inflatedView, R.id.btn_select);
                                                                    if (selectButton != null) {
                                                                        missingId = R.id.btn_top_menu;
                                                                        AppCompatButton topMenuButton = (AppCompatButton) ViewFinder.findChildView(inflatedView, R.id.btn_top_menu);
                                                                        if (topMenuButton != null) {
                                                                            missingId = R.id.btn_up;
                                                                            ImageView upImage = (ImageView) ViewFinder.findChildView(inflatedView, R.id.btn_up);
                                                                            if (upImage != null) {
                                                                                missingId = R.id.btn_yellow;
                                                                                AppCompatButton yellowButton = (AppCompatButton) ViewFinder.findChildView(inflatedView, R.id.btn_yellow);
                                                                                if (yellowButton != null) {
                                                                                    // The header and title must exist but are not passed
                                                                                    // on. Only the 18 key views go into the binding,
                                                                                    // along with the root.
                                                                                    missingId = R.id.layout_setting_header;
                                                                                    FrameLayout headerLayout = (FrameLayout) ViewFinder.findChildView(inflatedView, R.id.layout_setting_header);
                                                                                    if (headerLayout != null) {
                                                                                        missingId = R.id.text_title;
                                                                                        TextView titleText = (TextView) ViewFinder.findChildView(inflatedView, R.id.text_title);
                                                                                        if (titleText != null) {
                                                                                            // The inflated root must itself be a LinearLayout.
                                                                                            // It becomes both the binding root and fragmentView.
                                                                                            LinearLayout rootLayout = (LinearLayout) inflatedView;
                                                                                            // Arguments follow the alphabetical order of the ids
                                                                                            // and bind by position. Swapping two arguments of
                                                                                            // the same type still compiles, but it moves
                                                                                            // onStart's listener and visibility check onto the
                                                                                            // wrong view.
                                                                                            this.binding = new ButtonGridBinding(rootLayout, blueButton, displayButton, downImage, greenButton, helpButton, homeButton, leftImage, menuButton, modeButton, onScreenButton, optionButton, redButton, returnButton, rightImage, selectButton, topMenuButton, upImage, yellowButton);
                                                                                            this.fragmentView = rootLayout;
                                                                                            // -1 is the value of
                                                                                            // ViewGroup.LayoutParams.MATCH_PARENT, passed for
                                                                                            // both width and height.
                                                                                            ViewUtils.setSize(rootLayout, -1, -1);
                                                                                            View rootView = this.fragmentView;
                                                                                            Checks.checkNotNull(rootView);
                                                                                            // The back view is looked up from fragmentView
                                                                                            // instead of reusing backLayout, and the result is
                                                                                            // stored in backButton for the click wiring below.
                                                                                            View backView = rootView.findViewById(R.id.btn_back);
                                                                                            this.backButton = backView;
                                                                                            Checks.checkNotNull(backView);
                                                                                            // 0 is View.VISIBLE. Back is shown here and onStart
                                                                                            // never changes it, unlike the keys onStart may
                                                                                            // hide.
                                                                                            backView.setVisibility(0);
                                                                                            View backButtonView = this.backButton;
                                                                                            Checks.checkNotNull(backButtonView);
                                                                                            // Only back gets its listener at creation time.
                                                                                            // Every other key is wired in onStart.
                                                                                            backButtonView.setOnClickListener(this);
                                                                                            // Built on the activity context with
                                                                                            // PanelDialogTheme.
                                                                                            Dialog dialog = new Dialog(requireActivity(), R.style.PanelDialogTheme);
                                                                                            // 1 is Window.FEATURE_NO_TITLE. Android requires
                                                                                            // window features to be requested before a dialog
                                                                                            // receives content, so this stays ahead of the
                                                                                            // ViewUtils.setContent call.
                                                                                            dialog.requestWindowFeature(1);
                                                                                            View panelView = this.fragmentView;
                                                                                            // The same panel view is passed twice along with the
                                                                                            // dialog. setWindowSize then works on the view
                                                                                            // returned here.
                                                                                            View contentView = ViewUtils.setContent(panelView, -1, -1, dialog, panelView);
                                                                                            ViewUtils.setWindowSize(contentView, -1, -1, dialog, 32);
                                                                                            // At this point the dialog holds the panel, but no
                                                                                            // key other than back has a listener yet.
                                                                                            return dialog;
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This line is reached only when a lookup returned null, and missingId still holds the id
        // set just before that lookup. For example, if back, blue and display are found but
        // btn_down is not, the message ends with the resource name for R.id.btn_down, in Android's
        // package:type/name form.
        throw new NullPointerException("Missing required view with ID: ".concat(inflatedView.getResources().getResourceName(missingId)));
    }

    /**
     * Handles each of the 18 keys in turn. It first sets this fragment as the key's click
     * listener, then shows the key (0, View.VISIBLE) or removes it from layout (8, View.GONE)
     * depending on whether the zone's entry lists the key's string. Every step re-reads binding
     * and currentZone and checks them, so a failure part-way leaves earlier keys already set up.
     * Visibility is recomputed on every start, so changes to the zone's lists appear the next time
     * the dialog starts.
     */
    @Override
    public void onStart() {
        // The base class's start handling runs before any key is touched.
        super.onStart();
        ButtonGridBinding upListenerBinding = this.binding;
        if (upListenerBinding == null) {
            Checks.throwUninitialized("binding");
            // If throwUninitialized ever returns, throw null still stops here with a
            // NullPointerException. The code below therefore never sees a null binding.
            throw null;
        }
        // The listener is set first and visibility second. A hidden key keeps its listener but
        // cannot be tapped while it is GONE.
        upListenerBinding.image4.setOnClickListener(this);
        ButtonGridBinding upBinding = this.binding;
        if (upBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        RoomInfo upZone = this.currentZone;
        // currentZone and its features must be non-null by now. A null at either level fails the
        // start.
        Checks.checkNotNull(upZone);
        // features.zones is read with zoneNumber, the same number onClick sends, and the result is
        // cast to ZoneInfo. A null entry throws NullPointerException when its list is read. For
        // example, if that zone's cursorList is ["up","down"], up and down get 0 while left and
        // right get 8.
        DeviceInfo upInfo = upZone.features;
        Checks.checkNotNull(upInfo);
        // image4 is the up arrow. It is shown only if cursorKeys contains "up".
        upBinding.image4.setVisibility(((ZoneInfo) upInfo.zones.get(this.zoneNumber)).cursorList.contains("up") ? 0 : 8);
        ButtonGridBinding leftListenerBinding = this.binding;
        if (leftListenerBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        // Every key repeats this same pair of steps with its own binding field and string. Adding
        // a key means adding such a pair here, a case in onClick and a lookup in onCreateDialog.
        leftListenerBinding.image2.setOnClickListener(this);
        ButtonGridBinding leftBinding = this.binding;
        if (leftBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        RoomInfo leftZone = this.currentZone;
        Checks.checkNotNull(leftZone);
        DeviceInfo leftInfo = leftZone.features;
        Checks.checkNotNull(leftInfo);
        // image2 is the left arrow, gated on cursorKeys "left".
        leftBinding.image2.setVisibility(((ZoneInfo) leftInfo.zones.get(this.zoneNumber)).cursorList.contains("left") ? 0 : 8);
        ButtonGridBinding rightListenerBinding = this.binding;
        if (rightListenerBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        // contains compares the whole string, so any spelling or case difference in the zone's
        // list hides the key.
        rightListenerBinding.image3.setOnClickListener(this);
        ButtonGridBinding rightBinding = this.binding;
        if (rightBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        RoomInfo rightZone = this.currentZone;
        Checks.checkNotNull(rightZone);
        DeviceInfo rightInfo = rightZone.features;
        Checks.checkNotNull(rightInfo);
        // image3 is the right arrow, gated on cursorKeys "right".
        rightBinding.image3.setVisibility(((ZoneInfo) rightInfo.zones.get(this.zoneNumber)).cursorList.contains("right") ? 0 : 8);
        ButtonGridBinding downListenerBinding = this.binding;
        if (downListenerBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        // Hiding one arrow does not affect the others. Each arrow is decided on its own entry in
        // cursorList.
        downListenerBinding.image1.setOnClickListener(this);
        ButtonGridBinding downBinding = this.binding;
        if (downBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        RoomInfo downZone = this.currentZone;
        Checks.checkNotNull(downZone);
        DeviceInfo downInfo = downZone.features;
        Checks.checkNotNull(downInfo);
        // image1 is the down arrow, gated on cursorKeys "down".
        downBinding.image1.setVisibility(((ZoneInfo) downInfo.zones.get(this.zoneNumber)).cursorList.contains("down") ? 0 : 8);
        ButtonGridBinding selectListenerBinding = this.binding;
        if (selectListenerBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        // From here on, a key's group decides both the list it is checked against and the code
        // onClick sends with it.
        selectListenerBinding.button12.setOnClickListener(this);
        ButtonGridBinding selectBinding = this.binding;
        if (selectBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        RoomInfo selectZone = this.currentZone;
        Checks.checkNotNull(selectZone);
        DeviceInfo selectInfo = selectZone.features;
        Checks.checkNotNull(selectInfo);
        // button12 is select. It is gated on cursorKeys, matching the 8205 it sends in
        // onClick.
        selectBinding.button12.setVisibility(((ZoneInfo) selectInfo.zones.get(this.zoneNumber)).cursorList.contains("select") ? 0 : 8);
        ButtonGridBinding returnListenerBinding = this.binding;
        if (returnListenerBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        // This is the last cursorList check. If a zone lists no cursor keys, all six of these
        // views end up GONE.
        returnListenerBinding.button11.setOnClickListener(this);
        ButtonGridBinding returnBinding = this.binding;
        if (returnBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        RoomInfo returnZone = this.currentZone;
        Checks.checkNotNull(returnZone);
        DeviceInfo returnInfo = returnZone.features;
        Checks.checkNotNull(returnInfo);
        // button11 is return. It is gated on cursorKeys, not menuKeys.
        returnBinding.button11.setVisibility(((ZoneInfo) returnInfo.zones.get(this.zoneNumber)).cursorList.contains("return") ? 0 : 8);
        ButtonGridBinding onScreenListenerBinding = this.binding;
        if (onScreenListenerBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        // The check switches to menuList here. A key checked against the wrong list stays hidden
        // on zones that support it.
        onScreenListenerBinding.button8.setOnClickListener(this);
        ButtonGridBinding onScreenBinding = this.binding;
        if (onScreenBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        RoomInfo onScreenZone = this.currentZone;
        Checks.checkNotNull(onScreenZone);
        DeviceInfo onScreenInfo = onScreenZone.features;
        Checks.checkNotNull(onScreenInfo);
        // From here on, every key is gated on menuKeys and sends 8207 in onClick. button8 is
        // on_screen.
        onScreenBinding.button8.setVisibility(((ZoneInfo) onScreenInfo.zones.get(this.zoneNumber)).menuList.contains("on_screen") ? 0 : 8);
        ButtonGridBinding topMenuListenerBinding = this.binding;
        if (topMenuListenerBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        // Each key still gets its listener even if the check below hides it, so showing it later
        // needs only a visibility change.
        topMenuListenerBinding.button13.setOnClickListener(this);
        ButtonGridBinding topMenuBinding = this.binding;
        if (topMenuBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        RoomInfo topMenuZone = this.currentZone;
        Checks.checkNotNull(topMenuZone);
        DeviceInfo topMenuInfo = topMenuZone.features;
        Checks.checkNotNull(topMenuInfo);
        // button13 is top_menu. The string includes the underscore and must match the one
        // sent in onClick.
        topMenuBinding.button13.setVisibility(((ZoneInfo) topMenuInfo.zones.get(this.zoneNumber)).menuList.contains("top_menu") ? 0 : 8);
        ButtonGridBinding menuListenerBinding = this.binding;
        if (menuListenerBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        // "menu" and "top_menu" are separate entries. contains on "menu" does not match
        // "top_menu".
        menuListenerBinding.button6.setOnClickListener(this);
        ButtonGridBinding menuBinding = this.binding;
        if (menuBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        RoomInfo menuZone = this.currentZone;
        Checks.checkNotNull(menuZone);
        DeviceInfo menuInfo = menuZone.features;
        Checks.checkNotNull(menuInfo);
        // button6 is menu.
        menuBinding.button6.setVisibility(((ZoneInfo) menuInfo.zones.get(this.zoneNumber)).menuList.contains("menu") ? 0 : 8);
        ButtonGridBinding optionListenerBinding = this.binding;
        if (optionListenerBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        // Same pattern as above: listener first, then a menuList check on "option".
        optionListenerBinding.button9.setOnClickListener(this);
        ButtonGridBinding optionBinding = this.binding;
        if (optionBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        RoomInfo optionZone = this.currentZone;
        Checks.checkNotNull(optionZone);
        DeviceInfo optionInfo = optionZone.features;
        Checks.checkNotNull(optionInfo);
        // button9 is option.
        optionBinding.button9.setVisibility(((ZoneInfo) optionInfo.zones.get(this.zoneNumber)).menuList.contains("option") ? 0 : 8);
        ButtonGridBinding displayListenerBinding = this.binding;
        if (displayListenerBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        // The string checked here, "display", is the one onClick sends for btn_display.
        displayListenerBinding.button2.setOnClickListener(this);
        ButtonGridBinding displayBinding = this.binding;
        if (displayBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        RoomInfo displayZone = this.currentZone;
        Checks.checkNotNull(displayZone);
        DeviceInfo displayInfo = displayZone.features;
        Checks.checkNotNull(displayInfo);
        // button2 is display.
        displayBinding.button2.setVisibility(((ZoneInfo) displayInfo.zones.get(this.zoneNumber)).menuList.contains("display") ? 0 : 8);
        ButtonGridBinding helpListenerBinding = this.binding;
        if (helpListenerBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        // The zoneNumber used here and in onClick is the same inherited field, so the visible keys
        // always describe the zone that receives the requests.
        helpListenerBinding.button4.setOnClickListener(this);
        ButtonGridBinding helpBinding = this.binding;
        if (helpBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        RoomInfo helpZone = this.currentZone;
        Checks.checkNotNull(helpZone);
        DeviceInfo helpInfo = helpZone.features;
        Checks.checkNotNull(helpInfo);
        // button4 is help.
        helpBinding.button4.setVisibility(((ZoneInfo) helpInfo.zones.get(this.zoneNumber)).menuList.contains("help") ? 0 : 8);
        ButtonGridBinding homeListenerBinding = this.binding;
        if (homeListenerBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        // A repeated entry in the list makes no difference, since contains only asks whether the
        // string is present.
        homeListenerBinding.button5.setOnClickListener(this);
        ButtonGridBinding homeBinding = this.binding;
        if (homeBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        RoomInfo homeZone = this.currentZone;
        Checks.checkNotNull(homeZone);
        DeviceInfo homeInfo = homeZone.features;
        Checks.checkNotNull(homeInfo);
        // button5 is home.
        homeBinding.button5.setVisibility(((ZoneInfo) homeInfo.zones.get(this.zoneNumber)).menuList.contains("home") ? 0 : 8);
        ButtonGridBinding modeListenerBinding = this.binding;
        if (modeListenerBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        // "mode" is handled like the other menu keys.
        modeListenerBinding.button7.setOnClickListener(this);
        ButtonGridBinding modeBinding = this.binding;
        if (modeBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        RoomInfo modeZone = this.currentZone;
        Checks.checkNotNull(modeZone);
        DeviceInfo modeInfo = modeZone.features;
        Checks.checkNotNull(modeInfo);
        // button7 is mode.
        modeBinding.button7.setVisibility(((ZoneInfo) modeInfo.zones.get(this.zoneNumber)).menuList.contains("mode") ? 0 : 8);
        ButtonGridBinding redListenerBinding = this.binding;
        if (redListenerBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        // Each colour key is checked on its own, so a zone can list red without green, yellow or
        // blue.
        redListenerBinding.button10.setOnClickListener(this);
        ButtonGridBinding redBinding = this.binding;
        if (redBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        RoomInfo redZone = this.currentZone;
        Checks.checkNotNull(redZone);
        DeviceInfo redInfo = redZone.features;
        Checks.checkNotNull(redInfo);
        // button10 is red.
        redBinding.button10.setVisibility(((ZoneInfo) redInfo.zones.get(this.zoneNumber)).menuList.contains("red") ? 0 : 8);
        ButtonGridBinding greenListenerBinding = this.binding;
        if (greenListenerBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        // Same pattern as above, with "green".
        greenListenerBinding.button3.setOnClickListener(this);
        ButtonGridBinding greenBinding = this.binding;
        if (greenBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        RoomInfo greenZone = this.currentZone;
        Checks.checkNotNull(greenZone);
        DeviceInfo greenInfo = greenZone.features;
        Checks.checkNotNull(greenInfo);
        // button3 is green.
        greenBinding.button3.setVisibility(((ZoneInfo) greenInfo.zones.get(this.zoneNumber)).menuList.contains("green") ? 0 : 8);
        ButtonGridBinding yellowListenerBinding = this.binding;
        if (yellowListenerBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        // Same pattern as above, with "yellow".
        yellowListenerBinding.button14.setOnClickListener(this);
        ButtonGridBinding yellowBinding = this.binding;
        if (yellowBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        RoomInfo yellowZone = this.currentZone;
        Checks.checkNotNull(yellowZone);
        DeviceInfo yellowInfo = yellowZone.features;
        Checks.checkNotNull(yellowInfo);
        // button14 is yellow.
        yellowBinding.button14.setVisibility(((ZoneInfo) yellowInfo.zones.get(this.zoneNumber)).menuList.contains("yellow") ? 0 : 8);
        ButtonGridBinding blueListenerBinding = this.binding;
        if (blueListenerBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        // This is the last key. After it, every key view in the binding has this fragment as its
        // listener, whether shown or hidden.
        blueListenerBinding.button1.setOnClickListener(this);
        ButtonGridBinding blueBinding = this.binding;
        if (blueBinding == null) {
            Checks.throwUninitialized("binding");
            throw null;
        }
        RoomInfo blueZone = this.currentZone;
        Checks.checkNotNull(blueZone);
        DeviceInfo blueInfo = blueZone.features;
        Checks.checkNotNull(blueInfo);
        // button1 is blue. A zone whose menuKeys is empty shows none of the menu and colour
        // buttons; only back and any listed cursor keys remain.
        blueBinding.button1.setVisibility(((ZoneInfo) blueInfo.zones.get(this.zoneNumber)).menuList.contains("blue") ? 0 : 8);
    }
}
