/*
 * Handles the two buttons of a firmware dialog in GlobalSettingFragment. Action 0 resets the
 * firmware checker for the host context. Any other action loads the firmware text, splits it into
 * a key part and a value part at ':', and passes the pairs to the fragment's setup helper through
 * logFirmwareLater. When the key part holds '/', both parts are split again at '/' and paired by
 * position. Each branch ends by dismissing the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.analytics2.AnalyticsHelper;
import p8.FirmwareChecker;
import app.rooms.Checks;

public final class CommitPairsClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final GlobalSettingFragment owner;

    public CommitPairsClickListener(GlobalSettingFragment globalSettingFragment, int i) {
        this.action = i;
        this.owner = globalSettingFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int action = this.action;
        GlobalSettingFragment globalSettingFragment = this.owner;
        if (action != 0) {
            int state = GlobalSettingFragment.INITIAL_STATE;
            Checks.checkParameterIsNotNull(globalSettingFragment, "this$0");
            // The text is read using the fragment's firmwareSource. The split below needs it to be
            // non-null.
            CharSequence firmwareText = FirmwareChecker.loadFirmwareText(globalSettingFragment.getHostContext(), globalSettingFragment.firmwareSource);
            // Split the text at ':' and drop trailing empty parts
            Pattern colon = Pattern.compile(":");
            Checks.checkNotNullExpressionValue(colon, "compile(pattern)");
            Checks.checkParameterIsNotNull(firmwareText, "input");
            int index = 0;
            Matcher matcher = colon.matcher(firmwareText);
            List parts;
            // With no ':' the whole text becomes one part, which then fails the two-part check
            // below.
            if (!matcher.find()) {
                parts = Collections.singletonList(firmwareText.toString());
            } else {
                ArrayList found = new ArrayList<>(10);
                int start = 0;
                do {
                    found.add(firmwareText.subSequence(start, matcher.start()).toString());
                    start = matcher.end();
                } while (matcher.find());
                found.add(firmwareText.subSequence(start, firmwareText.length()).toString());
                parts = found;
            }
            // Trailing empty parts are dropped by walking back from the end to the last non-empty
            // entry. After previous() returns an entry, nextIndex() is that entry's index, hence
            // the +1 that makes the sublist inclusive. Example: "x:y:" splits to ["x","y",""], the
            // walk stops on "y" at index 1, and the kept list is ["x","y"]. If every part is
            // empty, as for "" or "::", the empty list is used.
            boolean empty = parts.isEmpty();
            Collection collected = Collections.emptyList();
            Collection trimmedParts;
            trimParts:
            {
                if (!empty) {
                    ListIterator iterator = parts.listIterator(parts.size());
                    while (iterator.hasPrevious()) {
                        if (((String) iterator.previous()).length() != 0) {
                            trimmedParts = new ArrayList<>(parts.subList(0, iterator.nextIndex() + 1));
                            break trimParts;
                        }
                    }
                }
                trimmedParts = collected;
            }
            String[] pairs = (String[]) trimmedParts.toArray(new String[0]);
            // With fewer than two parts, as from "abc" or an empty text, nothing is logged. Any
            // parts after the second are ignored.
            if (pairs.length < 2) {
                dialogInterface.dismiss();
                return;
            }
            if (pairs[0].indexOf("/") != -1) {
                // Both sides hold several '/' separated entries
                CharSequence keyText = pairs[0];
                Pattern keySlash = Pattern.compile("/");
                Checks.checkNotNullExpressionValue(keySlash, "compile(pattern)");
                Checks.checkParameterIsNotNull(keyText, "input");
                Matcher keyMatcher = keySlash.matcher(keyText);
                List keyParts;
                if (!keyMatcher.find()) {
                    keyParts = Collections.singletonList(keyText.toString());
                } else {
                    ArrayList found = new ArrayList<>(10);
                    int start = 0;
                    do {
                        found.add(keyText.subSequence(start, keyMatcher.start()).toString());
                        start = keyMatcher.end();
                    } while (keyMatcher.find());
                    found.add(keyText.subSequence(start, keyText.length()).toString());
                    keyParts = found;
                }
                Collection trimmedKeys;
                trimKeys:
                {
                    if (!keyParts.isEmpty()) {
                        ListIterator iterator = keyParts.listIterator(keyParts.size());
                        while (iterator.hasPrevious()) {
                            if (((String) iterator.previous()).length() != 0) {
                                trimmedKeys = new ArrayList<>(keyParts.subList(0, iterator.nextIndex() + 1));
                                break trimKeys;
                            }
                        }
                    }
                    trimmedKeys = collected;
                }
                // The key entries get the same trailing-empty trimming. If all of them are empty,
                // the still-empty collected list is used, so no pair is logged.
                String[] keys = (String[]) trimmedKeys.toArray(new String[0]);
                CharSequence valueText = pairs[1];
                Pattern valueSlash = Pattern.compile("/");
                Checks.checkNotNullExpressionValue(valueSlash, "compile(pattern)");
                Checks.checkParameterIsNotNull(valueText, "input");
                Matcher valueMatcher = valueSlash.matcher(valueText);
                List valueParts;
                if (!valueMatcher.find()) {
                    valueParts = Collections.singletonList(valueText.toString());
                } else {
                    ArrayList found = new ArrayList<>(10);
                    valueParts = found;
                    int start = 0;
                    do {
                        found.add(valueText.subSequence(start, valueMatcher.start()).toString());
                        start = valueMatcher.end();
                    } while (valueMatcher.find());
                    found.add(valueText.subSequence(start, valueText.length()).toString());
                }
                // The value side reuses collected. It becomes the trimmed value list, or stays
                // empty when every value entry is empty.
                if (!valueParts.isEmpty()) {
                    ListIterator iterator = valueParts.listIterator(valueParts.size());
                    while (iterator.hasPrevious()) {
                        if (((String) iterator.previous()).length() != 0) {
                            collected = new ArrayList<>(valueParts.subList(0, iterator.nextIndex() + 1));
                            break;
                        }
                    }
                }
                String[] values = (String[]) collected.toArray(new String[0]);
                // Pairs are formed by position, and the longer side's extra entries are dropped.
                // Example: "a/b:1/2/3" gives keys [a, b] and values [1, 2, 3], so (a,1) and (b,2)
                // are logged and 3 is ignored.
                int length = Math.min(keys.length, values.length);
                for (; index < length; index++) {
                    String key = keys[index];
                    String value = values[index];
                    AnalyticsHelper analyticsHelper = globalSettingFragment.setupHelper;
                    Checks.checkNotNull(analyticsHelper);
                    analyticsHelper.logFirmwareLater(key, value);
                }
            } else {
                // Without '/' in the key part, exactly one pair is logged, and any '/' in the
                // value part is kept as it is.
                String key = pairs[0];
                String value = pairs[1];
                AnalyticsHelper analyticsHelper = globalSettingFragment.setupHelper;
                Checks.checkNotNull(analyticsHelper);
                analyticsHelper.logFirmwareLater(key, value);
            }
            dialogInterface.dismiss();
            return;
        }
        int state = GlobalSettingFragment.INITIAL_STATE;
        Checks.checkParameterIsNotNull(globalSettingFragment, "this$0");
        // Action 0 resets the checker with null as its second argument and dismisses without
        // reading the text.
        FirmwareChecker.reset(globalSettingFragment.getHostContext(), null);
        dialogInterface.dismiss();
    }
}
