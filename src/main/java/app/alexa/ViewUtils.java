package app.alexa;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collection;

import app.discovery.DeviceInfo;
import app.rooms.Checks;

/**
 * View helpers shared by the screens: the size of an inflated root, the two steps that turn a
 * layout into the content of a full-screen panel dialog, required child views, text styles and
 * the keys built from a device's UDN.
 *
 * A panel dialog is made in two steps. The first (content, width, height, dialog, content) sets
 * the layout as the dialog's content in the given size; the second (result of the first, width,
 * height, dialog, softInputMode) sizes the dialog's window and sets how it reacts to the soft
 * keyboard (32 is SOFT_INPUT_ADJUST_PAN).
 */
public final class ViewUtils {
    /** Zone flag asking not to show the mute icon (the mute bit of FeatureFlags). */
    public static final int HIDE_MUTE_ICON = FeatureFlags.MUTE;

    private ViewUtils() {
    }

    // ---------------------------------------------------------------------------------------
    // Size of a view

    /** Gives the view layout parameters of this width and height. */
    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    public static void setLayoutSize(View view, int width, int height) {
        setSize(view, width, height);
    }

    public static void applyLayoutSize(View view, int width, int height) {
        setSize(view, width, height);
    }

    public static void applyLayoutParams(View view, int width, int height) {
        setSize(view, width, height);
    }

    public static void sizeView(View view, int width, int height) {
        setSize(view, width, height);
    }

    /** As setSize, with LinearLayout parameters when the view has none yet. */
    public static void setLinearLayoutSize(View view, int width, int height) {
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        } else {
            setSize(view, width, height);
        }
    }

    /** Fits the list's height to all its rows (see Checks.updateListHeight). */
    public static void updateListHeight(ListView listView) {
        Checks.updateListHeight(listView);
    }

    // ---------------------------------------------------------------------------------------
    // Panel dialogs, first step: the layout becomes the dialog's content

    private static Window setContentView(Dialog dialog, View content, int width, int height) {
        dialog.setContentView(content, new ViewGroup.LayoutParams(width, height));
        return dialog.getWindow();
    }

    public static Window attachToDialog(View view, int width, int height, Dialog dialog, View content) {
        return setContentView(dialog, content, width, height);
    }

    public static Window createDialogWrapper(View view, int width, int height, Dialog dialog, View content) {
        return setContentView(dialog, content, width, height);
    }

    public static Window setDialogContentView(View view, int width, int height, Dialog dialog, View content) {
        return setContentView(dialog, content, width, height);
    }

    public static Window setDialogContent(View view, int width, int height, Dialog dialog, View content) {
        return setContentView(dialog, content, width, height);
    }

    public static Window attachContentView(View view, int width, int height, Dialog dialog, View content) {
        return setContentView(dialog, content, width, height);
    }

    public static Window createDialogContent(View view, int width, int height, Dialog dialog, View content) {
        return setContentView(dialog, content, width, height);
    }

    public static Window createLayout(View view, int width, int height, Dialog dialog, View content) {
        return setContentView(dialog, content, width, height);
    }

    public static Window attachContent(View view, int width, int height, Dialog dialog, View content) {
        return setContentView(dialog, content, width, height);
    }

    public static Window wrapLayout(View view, int width, int height, Dialog dialog, View content) {
        return setContentView(dialog, content, width, height);
    }

    public static Window wrapDialogView(View view, int width, int height, Dialog dialog, View content) {
        return setContentView(dialog, content, width, height);
    }

    public static Window createDialogWindow(View view, int width, int height, Dialog dialog, View content) {
        return setContentView(dialog, content, width, height);
    }

    public static Window buildDialogLayout(View view, int width, int height, Dialog dialog, View content) {
        return setContentView(dialog, content, width, height);
    }

    public static Window wrapDialogContent(View view, int width, int height, Dialog dialog, View content) {
        return setContentView(dialog, content, width, height);
    }

    public static Window attachDialogContent(View view, int width, int height, Dialog dialog, View content) {
        return setContentView(dialog, content, width, height);
    }

    public static Window createDialogLayout(View view, int width, int height, Dialog dialog, View content) {
        return setContentView(dialog, content, width, height);
    }

    public static Window createWindowParams(View view, int width, int height, Dialog dialog, View content) {
        return setContentView(dialog, content, width, height);
    }

    public static Window createLayoutParams(View view, int width, int height, Dialog dialog, View content) {
        return setContentView(dialog, content, width, height);
    }

    /** As the first step; returns the content view itself. */
    public static View setContent(View view, int width, int height, Dialog dialog, View content) {
        setContentView(dialog, content, width, height);
        return content;
    }

    public static View prepareLayout(View view, int width, int height, Dialog dialog, View content) {
        setContentView(dialog, content, width, height);
        return content;
    }

    /** As the first step; returns the frame of the dialog that holds the content. */
    public static ViewGroup wrapInDialog(View view, int width, int height, Dialog dialog, View content) {
        setContentView(dialog, content, width, height);
        return (ViewGroup) content.getParent();
    }

    // ---------------------------------------------------------------------------------------
    // Panel dialogs, second step: the window's size and soft-input mode

    private static void setWindow(Dialog dialog, int width, int height, int softInputMode) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(width, height);
            window.setSoftInputMode(softInputMode);
        }
    }

    public static void attachToDialog(Object content, int width, int height, Dialog dialog, int softInputMode) {
        setWindow(dialog, width, height, softInputMode);
    }

    public static void applyDialogWindow(Object content, int width, int height, Dialog dialog, int softInputMode) {
        setWindow(dialog, width, height, softInputMode);
    }

    public static void setWindowSize(Object content, int width, int height, Dialog dialog, int softInputMode) {
        setWindow(dialog, width, height, softInputMode);
    }

    public static void setDialogWindowLayout(Object content, int width, int height, Dialog dialog, int softInputMode) {
        setWindow(dialog, width, height, softInputMode);
    }

    public static void setupDialogWindow(Object content, int width, int height, Dialog dialog, int softInputMode) {
        setWindow(dialog, width, height, softInputMode);
    }

    public static void showDialogWindow(Object content, int width, int height, Dialog dialog, int softInputMode) {
        setWindow(dialog, width, height, softInputMode);
    }

    public static void configureWindow(Object content, int width, int height, Dialog dialog, int softInputMode) {
        setWindow(dialog, width, height, softInputMode);
    }

    public static void applyWindowLayout(Object content, int width, int height, Dialog dialog, int softInputMode) {
        setWindow(dialog, width, height, softInputMode);
    }

    public static void applyWindowParams(Object content, int width, int height, Dialog dialog, int softInputMode) {
        setWindow(dialog, width, height, softInputMode);
    }

    public static void setDialogSize(Object content, int width, int height, Dialog dialog, int softInputMode) {
        setWindow(dialog, width, height, softInputMode);
    }

    public static void applyLayout(Object content, int width, int height, Dialog dialog, int softInputMode) {
        setWindow(dialog, width, height, softInputMode);
    }

    public static void setDialogWindow(Object content, int width, int height, Dialog dialog, int softInputMode) {
        setWindow(dialog, width, height, softInputMode);
    }

    public static void applyDialogLayout(Object content, int width, int height, Dialog dialog, int softInputMode) {
        setWindow(dialog, width, height, softInputMode);
    }

    public static void setWindowParams(Object content, int width, int height, Dialog dialog, int softInputMode) {
        setWindow(dialog, width, height, softInputMode);
    }

    public static void applyDialogSize(Object content, int width, int height, Dialog dialog, int softInputMode) {
        setWindow(dialog, width, height, softInputMode);
    }

    public static void sizeDialogWindow(Object content, int width, int height, Dialog dialog, int softInputMode) {
        setWindow(dialog, width, height, softInputMode);
    }

    // ---------------------------------------------------------------------------------------
    // Child views and text

    /**
     * The child with {@code id}; a missing view throws a NullPointerException with
     * {@code message}, as a cast to a non-null view type does.
     */
    public static View findView(View root, int id, String message) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException(message);
        }
        return view;
    }

    public static View findRequiredView(View root, int id, String message) {
        return findView(root, id, message);
    }

    public static View findViewAs(View root, int id, String message) {
        return findView(root, id, message);
    }

    /** Sets {@code target}'s typeface to the one of {@code source} in {@code style} (0 normal, 1 bold). */
    public static void setTextStyle(TextView source, int style, TextView target) {
        target.setTypeface(source.getTypeface(), style);
    }

    public static void applyTextStyle(TextView source, int style, TextView target) {
        setTextStyle(source, style, target);
    }

    /** Shows the builder's text followed by the number on {@code view}. */
    public static void appendTrackNumber(StringBuilder builder, Object number, TextView view) {
        view.setText(builder.append(number).toString());
    }

    public static void appendAndSetText(StringBuilder builder, Object number, TextView view) {
        appendTrackNumber(builder, number, view);
    }

    public static void setTrackText(StringBuilder builder, Object number, TextView view) {
        appendTrackNumber(builder, number, view);
    }

    // ---------------------------------------------------------------------------------------
    // Lists and keys

    /** Adds the names to the list, in order. */
    public static void addNames(Collection<String> list, String first, String second, String third, String fourth) {
        list.add(first);
        list.add(second);
        list.add(third);
        list.add(fourth);
    }

    public static void addAll(Collection<String> list, String first, String second, String third, String fourth) {
        addNames(list, first, second, third, fourth);
    }

    /** Appends the device's UDN, the start of the keys stored per device. */
    public static StringBuilder appendDeviceKey(DeviceInfo device, StringBuilder builder) {
        return builder.append(device.getUdn());
    }

    public static StringBuilder appendDeviceId(DeviceInfo device, StringBuilder builder) {
        return appendDeviceKey(device, builder);
    }

    public static StringBuilder appendKey(DeviceInfo device, StringBuilder builder) {
        return appendDeviceKey(device, builder);
    }

    public static StringBuilder appendIdentity(DeviceInfo device, StringBuilder builder) {
        return appendDeviceKey(device, builder);
    }

    /** The key of one input of one zone: the builder's device part, the zone and the input. */
    public static String buildLaunchKey(StringBuilder builder, int zoneIndex, Object input) {
        return builder.append(zoneIndex).append(input).toString();
    }

    public static String buildKey(StringBuilder builder, int zoneIndex, Object input) {
        return buildLaunchKey(builder, zoneIndex, input);
    }
}
