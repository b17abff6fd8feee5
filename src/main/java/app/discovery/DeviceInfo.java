/*
 * Holds what is known about one discovered device: fields filled by the description parser, the
 * host and port split from the description URL, and demo values set by setDemoModel. Several
 * getters replace a null field with "" and store it, so reading a value can also change the
 * object. The device-type checks compare the manufacturer and model description case-insensitively
 * against fixed strings. The alias accessors at the end map callers' names onto three values: the
 * control URL, the UDN and the demo-address test.
 */
package app.discovery;

import app.collections.CollectionUtils;


import app.parser.ResponseParser;

import app.reporting.LocationPrefs;

import app.rooms.Checks;

import app.settings.Helpers;

import app.util.StringUtils;


import app.ui.util.UiHelper;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * There is a variable amount of data associated with a device and the DeviceInfo object holds it
 * all.
 */
public final class DeviceInfo implements Serializable {

    /**
     * Host part of baseUrl, set by setBaseUrl. A null value, or one starting with IpAddressDemo,
     * makes isDemoIpAddress true.
     */
    public String ipAddress;
    /**
     * Port text after the colon in baseUrl's host piece; left unchanged when the host piece has no
     * port.
     */
    public String port;

    /**
     * Stored untrimmed by the parser. getUdn turns null into "", and it is the key that getUuid,
     * getHostName and getUrl return.
     */
    public String udn;
    /**
     * Chosen icon URL, resolved against baseUrl when possible.
     */
    public String iconUrl;
    /**
     * Vendor base URL as reported; its last character is dropped whenever a vendor path is
     * appended to it.
     */
    public String urlBase;

    public String mModelName;
    public String modelDescription;

    public String friendlyName;
    /**
     * Address that requests go to; getId, getDeviceId and getAddress return it, and isReady needs
     * it non-empty. It is written by setYxcControlUrl, by the parser for a ContentDirectory
     * service and by setDemoModel.
     */
    public String controlUrl;
    public String vendorControlUrl;
    public String yxcVersion;
    /**
     * Set by the parser when the vendor X_device block starts; isBdPlayer requires it.
     */
    public boolean vendorDevice = false;
    /**
     * When true, isReceiver, isBdPlayer, isTvPeripheral and isReceiverSupported all return false.
     */
    public boolean demo = false;
    public String manufacturer;
    public String avTransportControlUrl;

    public String eventSubUrl;
    /**
     * Location of the description document, set by setBaseUrl; relative icon and service URLs are
     * resolved against it.
     */
    public String baseUrl;
    /**
     * Path of the unit description; isReceiverSupported requires it to be non-empty.
     */
    public String unitDescPath;

    /**
     *
     * @param base base URL
     * @param relative relative to base path
     * @return full URI path string or null on malformed input
     */
    public static String resolveUrl(final String base, final String relative) {
        final URL url;
        try {
            url = new URL(base);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        URL target = null;
        try {
            target = new URL(url, relative);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        final String dest = target.toString();
        Checks.checkExpressionValueNotNull(dest, "target.toString()");
        return dest;
    }

    /**
     * @return the control URL, an empty string if none is known
     */
    public final String getControlUrl() {
        // Stores "" in place of null, so after any call controlUrl itself is non-null until it is
        // reassigned.
        if (controlUrl == null) {
            controlUrl = "";
        }
        return controlUrl;
    }

    /**
     * Returns baseUrl as it is, possibly null, without the null-to-empty replacement the other
     * getters apply.
     */
    public final String getBaseUrl() {
        return baseUrl;
    }

    public final String getFriendlyName() {
        // Same lazy null-to-empty replacement as getControlUrl.
        if (this.friendlyName == null) {
            this.friendlyName = "";
        }
        final String friendly = this.friendlyName;
        Checks.requireNonNull(friendly);
        return friendly;
    }

    public final String getDisplayModelName() {
        if (mModelName == null) {
            mModelName = "";
        }
        // A null model name is first stored as "" and then mapped through
        // ResponseParser.toModelName for display.
        final String sz = ResponseParser.toModelName(mModelName);
        Checks.checkExpressionValueNotNull(sz, "getPetName(mModelName)");
        return sz;
    }

    /** The model name the device reports (modelName of its description), "" when unknown. */
    public final String modelName() {
        return mModelName == null ? "" : mModelName;
    }

    public final String getUdn() {
        if (udn == null) {
            udn = "";
        }
        return udn;
    }

    public final boolean isDemoIpAddress() {
        boolean startsWith;
        final String ip = this.ipAddress;
        // A missing address counts as demo, so a DeviceInfo whose baseUrl was never set is treated
        // as a demo device by every alias that calls this.
        if (ip == null) {
            startsWith = true;
        } else {
            startsWith = ip.startsWith("IpAddressDemo");
        }
        return startsWith;
    }

    /**
     * True only for a non-demo device whose upper-cased manufacturer equals the fixed vendor
     * string and whose upper-cased description is AV RECEIVER or NETWORK RECEIVER. Example:
     * "Network Receiver" passes and "Network Player" does not. A null manufacturer or description
     * gives false.
     */
    public final boolean isReceiver() {
        final String str = this.manufacturer;
        if (str != null && modelDescription != null) {
            final boolean demo = this.demo;
            boolean result = true;
            if (!demo) {
                Checks.requireNonNull(str);
                // Locale.ENGLISH keeps upper-casing independent of the default locale, whose case
                // rules can change letters such as i.
                final Locale locale = Locale.ENGLISH;
                Checks.checkExpressionValueNotNull(locale, "ENGLISH");
                final String value = str.toUpperCase(locale);
                Checks.checkExpressionValueNotNull(value, "this as java.lang.String).toUpperCase(locale)");
                final String value2 = "YAMAHA CORPORATION";
                if (Checks.areEqual(value2, value)) {
                    Checks.requireNonNull(modelDescription);
                    Checks.checkExpressionValueNotNull(locale, "ENGLISH");
                    final String upperCase3 = modelDescription.toUpperCase(locale);
                    Checks.checkExpressionValueNotNull(upperCase3, "this as java.lang.String).toUpperCase(locale)");
                    final String avReceiverStr = "AV RECEIVER";
                    // result starts as true, so an AV RECEIVER match returns true without the
                    // second comparison.
                    final boolean areEqual = Checks.areEqual(avReceiverStr, upperCase3);
                    if (!areEqual) {
                        Checks.requireNonNull(modelDescription);
                        Checks.checkExpressionValueNotNull(locale, "ENGLISH");
                        final String str2 = modelDescription.toUpperCase(locale);
                        Checks.checkExpressionValueNotNull(str2, "this as java.lang.String).toUpperCase(locale)");
                        final String networkReceiverStr = "NETWORK RECEIVER";
                        result = Checks.areEqual(networkReceiverStr, str2);
                    }
                    return result;
                }
            }
        }
        return false;
    }

    /**
     * Besides the vendor manufacturer and a BD PLAYER description, this also requires
     * vendorDevice, unlike the other type checks.
     */
    public final boolean isBdPlayer() {
        String upperCase;
        final String str = manufacturer;
        if (str != null && modelDescription != null && !demo) {
            Checks.requireNonNull(str);
            final Locale locale = Locale.ENGLISH;
            Checks.checkExpressionValueNotNull(locale, "ENGLISH");
            upperCase = str.toUpperCase(locale);
            Checks.checkExpressionValueNotNull(upperCase, "this as java.lang.String).toUpperCase(locale)");
            final String value = "YAMAHA CORPORATION";
            final boolean areEqual = Checks.areEqual(value, upperCase);
            if (areEqual) {
                Checks.requireNonNull(modelDescription);
                Checks.checkExpressionValueNotNull(locale, "ENGLISH");
                upperCase = modelDescription.toUpperCase(locale);
                Checks.checkExpressionValueNotNull(upperCase, "this as java.lang.String).toUpperCase(locale)");
                final String typeStr = "BD PLAYER";
                final boolean isEqual = Checks.areEqual(typeStr, upperCase);
                if (isEqual && vendorDevice) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same manufacturer test as isReceiver, with the description TV PERIPHERAL; vendorDevice is
     * not required.
     */
    public final boolean isTvPeripheral() {
        String upperCase;
        final String str = manufacturer;
        if (str != null && modelDescription != null && !demo) {
            final boolean isDemoTv = demo;
            if (!isDemoTv) {
                Checks.requireNonNull(str);
                final Locale locale = Locale.ENGLISH;
                Checks.checkExpressionValueNotNull(locale, "ENGLISH");
                upperCase = str.toUpperCase(locale);
                Checks.checkExpressionValueNotNull(upperCase, "this as java.lang.String).toUpperCase(locale)");
                final String value = "YAMAHA CORPORATION";
                final boolean areEqual = Checks.areEqual(value, upperCase);
                if (areEqual) {
                    Checks.requireNonNull(modelDescription);
                    Checks.checkExpressionValueNotNull(locale, "ENGLISH");
                    upperCase = modelDescription.toUpperCase(locale);
                    Checks.checkExpressionValueNotNull(upperCase, "this as java.lang.String).toUpperCase(locale)");
                    final String tvPeripheralStr = "TV PERIPHERAL";
                    if (Checks.areEqual(tvPeripheralStr, upperCase)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @return true if the device is an AV or network receiver with a unit description path, false
     * otherwise
     */
    public final boolean isReceiverSupported() {
        String upperCase;
        final String str = manufacturer;
        if (str != null && modelDescription != null) {
            final boolean demo = this.demo;
            boolean result = true;
            if (!demo) {
                Checks.requireNonNull(str);
                final Locale lang = Locale.ENGLISH;
                Checks.checkExpressionValueNotNull(lang, "ENGLISH");
                upperCase = str.toUpperCase(lang);
                Checks.checkExpressionValueNotNull(upperCase, "this as java.lang.String).toUpperCase(locale)");
                final String manufacturerStr = "YAMAHA CORPORATION";
                final boolean areEqual = Checks.areEqual(manufacturerStr, upperCase);
                if (areEqual) {
                    // Stores "" in a null unitDescPath, so this check also modifies the object.
                    // The receiver description test runs only once the path is non-empty.
                    if (unitDescPath == null) {
                        unitDescPath = "";
                    }
                    final String str2 = unitDescPath;
                    final String emptyStr = "";
                    if (!Checks.areEqual(str2, emptyStr)) {
                        Checks.requireNonNull(modelDescription);
                        Checks.checkExpressionValueNotNull(lang, "ENGLISH");
                        upperCase = modelDescription.toUpperCase(lang);
                        Checks.checkExpressionValueNotNull(upperCase, "this as java.lang.String).toUpperCase(locale)");
                        final String receiverStr = "AV RECEIVER";
                        final boolean isEqual2 = Checks.areEqual(receiverStr, upperCase);
                        if (!isEqual2) {
                            Checks.requireNonNull(modelDescription);
                            Checks.checkExpressionValueNotNull(lang, "ENGLISH");
                            upperCase = modelDescription.toUpperCase(lang);
                            Checks.checkExpressionValueNotNull(upperCase, "this as java.lang.String).toUpperCase(locale)");
                            final String networkReceiverStr = "NETWORK RECEIVER";
                            result = Checks.areEqual(networkReceiverStr, upperCase);
                        }
                        return result;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @return true if the device reported a YXC version
     */
    public final boolean hasYxcVersion() {
        // Any non-null version counts, including an empty string.
        final String str = yxcVersion;
        final boolean hasYxcVersion = str != null;
        return hasYxcVersion;
    }

    public final void setYxcControlUrl(String s) {
        // A null path leaves controlUrl unchanged.
        if (s != null) {
            final String str = urlBase;
            if (str != null) {
                Checks.requireNonNull(str);
                final String str2 = urlBase;
                Checks.requireNonNull(str2);
                // Drops urlBase's last character before appending; an empty urlBase makes
                // substring throw StringIndexOutOfBoundsException.
                final String mUrnBase = str.substring(0, str2.length() - 1);
                Checks.checkExpressionValueNotNull(mUrnBase, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                final CharSequence subjectUrl = mUrnBase.concat(s);
                // trim leading and trailing whitespace
                int start = 0;
                int end = subjectUrl.length() - 1;
                boolean advance = false;
                while (start <= end) {
                    final char ch = subjectUrl.charAt(!advance ? start : end);
                    final boolean isWhitespace = Checks.compare(ch, 32) <= 0;
                    if (!advance) {
                        if (!isWhitespace) {
                            advance = true;
                        } else {
                            start++;
                        }
                    } else if (!isWhitespace) {
                        break;
                    } else {
                        end--;
                    }
                }
                s = subjectUrl.subSequence(start, end + 1).toString();
            }
            // Without urlBase, the path is stored untrimmed as the control URL.
            controlUrl = s;
        }
    }

    /**
     * Set model to one of the demo models: 0 - AV Receiver, 1 - Sound Bar, 2 - Stereo Receiver,
     * 3 - Clock Radio, 4 - Streaming Amp. For other values the model fields are not set.
     */
    public final void setDemoModel(int model) {
        // Network fields are cleared first, so no real address survives, and controlUrl becomes ""
        // rather than null.
        String demoUrl;
        ipAddress = null;
        port = null;
        udn = null;
        iconUrl = null;
        urlBase = null;
        // For a model outside 0 to 4, controlUrl stays "", so isReady is false, while the name,
        // description and yxcVersion keep their previous values.
        controlUrl = "";
        unitDescPath = null;
        switch (model) {
            case 0:
                mModelName = "Demo";
                friendlyName = "AV Receiver";
                modelDescription = "AV RECEIVER";
                // Each case builds its control URL and address from a fixed prefix and the model
                // number via StringUtils.buildDemoUrl.
                demoUrl = StringUtils.buildDemoUrl("ControlUrlDemo", model);
                controlUrl = demoUrl;
                ipAddress = StringUtils.buildDemoUrl("IpAddressDemo", model);
                yxcVersion = "1";
                udn = "udid:0000000-0001";
                break;
            case 1:
                mModelName = "Demo";
                friendlyName = "Sound Bar";
                modelDescription = "NETWORK PLAYER";
                demoUrl = StringUtils.buildDemoUrl("ControlUrlDemo", model);
                controlUrl = demoUrl;
                ipAddress = StringUtils.buildDemoUrl("IpAddressDemo", model);
                yxcVersion = "1";
                udn = "udid:0000000-0002";
                break;
            case 2:
                mModelName = "Demo";
                friendlyName = "Stereo Receiver";
                modelDescription = "NETWORK PLAYER";
                demoUrl = StringUtils.buildDemoUrl("ControlUrlDemo", model);
                controlUrl = demoUrl;
                ipAddress = StringUtils.buildDemoUrl("IpAddressDemo", model);
                yxcVersion = "1";
                udn = "udid:0000000-0003";
                break;
            case 3:
                mModelName = "Demo";
                friendlyName = "Clock Radio";
                modelDescription = "DTA";
                demoUrl = StringUtils.buildDemoUrl("ControlUrlDemo", model);
                controlUrl = demoUrl;
                ipAddress = StringUtils.buildDemoUrl("IpAddressDemo", model);
                yxcVersion = "1";
                udn = "udid:0000000-0004";
                break;
            case 4:
                mModelName = "Demo";
                friendlyName = "Streaming Amp";
                modelDescription = "DTA";
                demoUrl = StringUtils.buildDemoUrl("ControlUrlDemo", model);
                controlUrl = demoUrl;
                ipAddress = StringUtils.buildDemoUrl("IpAddressDemo", model);
                yxcVersion = "1";
                udn = "udid:0000000-0005";
                break;
        }
        // Applied for every model value, including unsupported ones, and overrides the null
        // unitDescPath set above. When demo is false, model 0 therefore passes isReceiver and
        // isReceiverSupported.
        manufacturer = "YAMAHA CORPORATION";
        unitDescPath = "/YamahaRemoteControl/UnitDesc.xml";
    }

    /**
     * Decodes HTML entities and then trims characters at or below space, as the parser does for
     * manufacturer.
     */
    public final void setFriendlyName(String friendlyName) {
        final String str = UiHelper.unescapeHtmlEntities(friendlyName);
        // trim leading and trailing whitespace
        int start = 0;
        int end = str.length() - 1;
        boolean advance = false;
        while (start <= end) {
            final char ch = str.charAt(!advance ? start : end);
            final boolean isWhitespace = Checks.compare(ch, 32) <= 0;
            if (!advance) {
                if (!isWhitespace) {
                    advance = true;
                } else {
                    start++;
                }
            } else if (!isWhitespace) {
                break;
            } else {
                end--;
            }
        }
        this.friendlyName = Helpers.substringRange(end, 1, str, start);
    }

    public final void setBaseUrl(final String url) {
        Checks.checkParameterNotNull(url, "url");
        baseUrl = url;
        final String pattern = "/";
        final Pattern slashPattern = Pattern.compile(pattern);
        Checks.checkExpressionValueNotNull(slashPattern, "compile(pattern)");
        StringUtils.resetState(0);
        final Matcher urlMatcher = slashPattern.matcher(url);
        final List theList;
        // A URL without "/" becomes a one-element list, too short to yield a host.
        if (!urlMatcher.find()) {
            theList = ResponseParser.singletonList2(url.toString());
        } else {
            // Collects the text between successive slashes, keeping empty pieces such as the one
            // between the two slashes after the scheme.
            final ArrayList parts = new ArrayList(10);
            int i = 0;
            do {
                parts.add(url.subSequence(i, urlMatcher.start()).toString());
                i = urlMatcher.end();
            } while (urlMatcher.find());
            parts.add(url.subSequence(i, url.length()).toString());
            theList = parts;
        }
        // drop trailing empty parts
        Collection trimmed;
        findLast:
        {
            if (!theList.isEmpty()) {
                final ListIterator iterator = theList.listIterator(theList.size());
                while (iterator.hasPrevious()) {
                    if (((String) iterator.previous()).length() != 0) {
                        trimmed = CollectionUtils.subListFrom(theList, iterator.nextIndex() + 1);
                        break findLast;
                    }
                }
            }
            trimmed = kotlin.collections.CollectionsKt.emptyList();
        }

        final String[] items = (String[]) trimmed.toArray(new String[0]);
        // The third piece is the host part; fewer than three pieces leave ipAddress and port
        // unchanged.
        if (items.length >= 3) {
            final char searchChars = ':';
            final int index = StringUtils.indexOfChar(items[2], searchChars, 0, 6);
            // Only a colon after the first character splits host from port. Without one, the whole
            // piece becomes ipAddress and port keeps any earlier value.
            if (index > 0) {
                final String host = items[2].substring(0, index);
                Checks.checkExpressionValueNotNull(host, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                ipAddress = host;
                final String hostAndPort = items[2];
                final String portStr = hostAndPort.substring(index + 1, hostAndPort.length());
                Checks.checkExpressionValueNotNull(portStr, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                port = portStr;
            } else {
                ipAddress = items[2];
            }
            final String httpFormat = "http://%s";
            final String formatted = String.format(httpFormat, Arrays.copyOf(new Object[]{items[2]}, 1));
            Checks.checkExpressionValueNotNull(formatted, "format(format, *args)");
        }

        // Passes the address text, such as "host 8080", or "host null" when no port was ever set,
        // to LocationPrefs.checkMessage.
        LocationPrefs.checkMessage(ipAddress + " " + port);
    }

    // The names the device layer's callers use.

    /** The device's id: its control URL (the key rooms and requests use). */
    public final String getId() {
        return getControlUrl();
    }

    /**
     * Alias of isDemoIpAddress, as are isLocalControl, isDisabled, isAnalyticsSuppressed and
     * isDemoMode.
     */
    public final boolean isDemo() {
        return isDemoIpAddress();
    }

    /**
     * Returns the stored friendly name, or "" after storing it in place of null.
     */
    public final String getName() {
        return getFriendlyName();
    }

    /**
     * Alias of getUdn, like getHostName and getUrl; it also stores "" in a null udn.
     */
    public final String getUuid() {
        return getUdn();
    }

    /**
     * Same value as getId and getAddress: the control URL, with null replaced by "".
     */
    public final String getDeviceId() {
        return getControlUrl();
    }

    /** The device can be reached: its control URL is known (isReady). */
    public final boolean isActive() {
        return isReady();
    }

    /** The address requests go to: the control URL (as getId()). */
    public final String getAddress() {
        return getControlUrl();
    }

    /** The key the saved room list knows the device by (its UDN, ServiceInfo2.url). */
    public final String getHostName() {
        return getUdn();
    }

    /** The model name the device reports (see modelName()). */
    public final String getModelName() {
        return modelName();
    }

    /**
     * The app's demo device (see isDemoIpAddress): its settings, like the DSP parameters, are kept
     * in the app instead of being sent over the network.
     */
    public final boolean isLocalControl() {
        return isDemoIpAddress();
    }

    /** The device can take requests: its control URL is known. */
    public final boolean isReady() {
        // A control URL of "" means not ready; setDemoModel leaves that value for unknown models,
        // and getControlUrl substitutes it for null.
        return !getControlUrl().isEmpty();
    }

    /**
     * A device the account copy skips: a demo device, or one without a network address (see
     * isDemoIpAddress).
     */
    public final boolean isDisabled() {
        return isDemoIpAddress();
    }

    /** The device's UDN, the key the saved room list stores as url. */
    public final String getUrl() {
        return getUdn();
    }

    /** A demo device (see isDemoIpAddress), compared with the activity's demo mode. */
    public final boolean isAnalyticsSuppressed() {
        return isDemoIpAddress();
    }

    public final boolean isDemoMode() {
        return isDemoIpAddress();
    }
}
