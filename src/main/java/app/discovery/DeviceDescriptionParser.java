/*
 * Turns the SAX events of a device description document into fields of a caller-supplied
 * DeviceInfo. startElement clears the shared text buffer and records the element name. characters
 * appends entity-decoded text to that buffer. endElement then dispatches on the recorded name to
 * store the collected text. Boolean flags track whether parsing is inside an icon, a service or
 * the vendor device block, so that same-named child elements such as url or controlURL reach the
 * right field. mDeviceInfo must be assigned before parsing, and startDocument must run before any
 * element event because it creates the buffer.
 */
package app.discovery;

import app.rooms.Checks;

import app.settings.Helpers;


import app.util.StringUtils;

import app.ui.util.UiHelper;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parse the XML using SAX parser. This causes a callback for each start tag, character data between
 * tags, and end tag. This parser in particular handles the device description XML file. This is a
 * basic XML file that describes the model, features and capabilities of a specific device.
 */
public final class DeviceDescriptionParser extends DefaultHandler {
    /**
     * Text collected since the last start tag; SAX may deliver one element's text in several
     * characters calls, so the pieces accumulate here. It is not cleared at end tags, so an
     * enclosing element's end tag still sees the last child's text plus any whitespace after it.
     */
    public StringBuffer mBuffer;
    /**
     * Target object filled in by endElement. It must be set before parsing, because startElement
     * on the vendor device element dereferences it. While it is null, endElement stores nothing.
     */
    public DeviceInfo mDeviceInfo;
    /**
     * Name of the most recently started element, not of the element currently ending; endElement
     * dispatches on it.
     */
    public String mElementName;

    /**
     * True between the start and end tags of the vendor X_device element; the vendor child values
     * are stored only while this is set.
     */
    public boolean mInVendorDevice;
    /**
     * Set by serviceType when the current service's type contains AVTransport; kept mutually
     * exclusive with mInContentDirectory.
     */
    public boolean mInAvTransport;
    /**
     * Set by serviceType when the type contains ContentDirectory; routes that service's controlURL
     * into DeviceInfo.controlUrl.
     */
    public boolean mInContentDirectory;
    /**
     * True inside an icon element, so that mimetype, width and url are read as icon properties.
     */
    public boolean mInIcon;
    /**
     * True inside a service element; serviceType, controlURL and eventSubURL are ignored outside
     * one.
     */
    public boolean mInService;
    /**
     * Mime type and width text of the icon being read. Neither is cleared when a new icon starts,
     * so an icon that omits one inherits the previous icon's value.
     */
    public String mIconMimeType;
    public String mIconWidth;
    /**
     * Width of the icon currently chosen in DeviceInfo.iconUrl; a later PNG icon replaces it only
     * when strictly wider.
     */
    public int mBestIconWidth;

    /**
     * Creates a parser with no target; assign mDeviceInfo before handing it to a SAX parser.
     */
    public DeviceDescriptionParser() {
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
        Checks.checkParameterNotNull(ch, "ch");
        // start and length select this chunk within ch. Each chunk is decoded and appended, so
        // text split across several calls joins up before endElement reads it.
        final String sz = new String(ch, start, length);
        final StringBuffer stringBuffer = mBuffer;
        Checks.requireNonNull(stringBuffer);
        stringBuffer.append(UiHelper.unescapeHtmlEntities(sz));
    }

    @Override
    public final void endElement(String namespaceURI, String localName, String qName) {
        Checks.checkParameterNotNull(namespaceURI, "namespaceURI");
        Checks.checkParameterNotNull(localName, "localName");
        Checks.checkParameterNotNull(qName, "qName");
        // The icon and vendor flags drop before the stored text is dispatched. The closing icon or
        // X_device tag still carries the last child's name and text, and this order keeps it from
        // re-running the url or vendor branches.
        if (Checks.areEqual("icon", qName)) {
            mInIcon = false;
        }

        if (Checks.areEqual("yamaha:X_device", qName)) {
            mInVendorDevice = false;
        }

        // Text is dispatched only when an element name is recorded and the buffer holds at least
        // one character. An empty element stores nothing and leaves the field's previous value.
        if (mElementName != null) {
            final StringBuffer stringBuffer = mBuffer;
            Checks.requireNonNull(stringBuffer);
            if (stringBuffer.length() > 0) {
                final StringBuffer stringBuffer2 = mBuffer;
                Checks.requireNonNull(stringBuffer2);
                final String buff = stringBuffer2.toString();
                Checks.checkExpressionValueNotNull(buff, "mBuffer!!.toString()");
                final DeviceInfo deviceInfo = mDeviceInfo;
                // With no target object every element's text is dropped, but the flag updates
                // above and below still happen.
                if (deviceInfo != null) {
                    String textVal;
                    // friendlyName is decoded and trimmed inside DeviceInfo.setFriendlyName.
                    if (Checks.areEqual("friendlyName", mElementName)) {
                        final DeviceInfo deviceInfo2 = mDeviceInfo;
                        Checks.requireNonNull(deviceInfo2);
                        deviceInfo2.setFriendlyName(buff);
                    } else if (Checks.areEqual("manufacturer", mElementName)) {
                        final DeviceInfo deviceInfo2 = mDeviceInfo;
                        Checks.requireNonNull(deviceInfo2);
                        // Entities are decoded once more here, on text that characters already
                        // decoded. The loop below then finds the first and last characters above
                        // code 32, so space and control characters count as whitespace.
                        final String escapedStr = UiHelper.unescapeHtmlEntities(buff);
                        // trim leading and trailing whitespace
                        int start = 0;
                        int end = escapedStr.length() - 1;
                        boolean advance = false;
                        // Worked trim: for "  RX \n", start moves from 0 to 2, then advance flips
                        // and end moves from 5 to 3, stopping at 'X'. The kept span runs from
                        // index 2 through 3, giving "RX". An all-whitespace string ends with start
                        // past end, an empty span.
                        while (start <= end) {
                            final char ch = escapedStr.charAt(!advance ? start : end);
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
                        // substringRange receives the bounds found above; the same decode-and-trim
                        // pattern repeats for modelDescription and modelName below.
                        deviceInfo2.manufacturer = Helpers.substringRange(end, 1, escapedStr, start);
                    } else if (Checks.areEqual("modelDescription", mElementName)) {
                        final DeviceInfo deviceInfo2 = mDeviceInfo;
                        Checks.requireNonNull(deviceInfo2);
                        final String escapedStr = UiHelper.unescapeHtmlEntities(buff);
                        final int i = 0;
                        int start = i;
                        int end = escapedStr.length() - 1;
                        boolean advance = false;
                        while (start <= end) {
                            final char ch = escapedStr.charAt(!advance ? start : end);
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
                        // Stored trimmed; DeviceInfo's receiver, BD player and TV peripheral
                        // checks compare this value case-insensitively.
                        deviceInfo2.modelDescription = Helpers.substringRange(end, 1, escapedStr, start);
                    } else if (Checks.areEqual("modelName", mElementName)) {
                        final DeviceInfo deviceInfo2 = mDeviceInfo;
                        Checks.requireNonNull(deviceInfo2);
                        final String escapedStr = UiHelper.unescapeHtmlEntities(buff);
                        final int i = 0;
                        int start = i;
                        int end = escapedStr.length() - 1;
                        boolean advance = false;
                        while (start <= end) {
                            final char ch = escapedStr.charAt(!advance ? start : end);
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
                        // Stored in mModelName, which getDisplayModelName and modelName read.
                        deviceInfo2.mModelName = Helpers.substringRange(end, 1, escapedStr, start);
                    } else if (Checks.areEqual("modelNumber", mElementName)) {
                        final DeviceInfo deviceInfo2 = mDeviceInfo;
                        Checks.requireNonNull(deviceInfo2);
                        int start = 0;
                        int end = buff.length() - 1;
                        boolean advance = false;
                        while (start <= end) {
                            final char ch = buff.charAt(!advance ? start : end);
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
                        buff.subSequence(start, end + 1).toString();
                    } else if (Checks.areEqual("UDN", mElementName)) {
                        final DeviceInfo deviceInfo2 = mDeviceInfo;
                        Checks.requireNonNull(deviceInfo2);
                        // The UDN is stored exactly as collected, untrimmed and without the second
                        // decode the fields above get.
                        deviceInfo2.udn = buff;
                    } else if (Checks.areEqual("mimetype", mElementName)) {
                        if (mInIcon) {
                            // Kept only for the url branch, which prefers image/png icons.
                            mIconMimeType = buff;
                        }
                    } else if (Checks.areEqual("width", mElementName)) {
                        if (mInIcon) {
                            // Kept as text and parsed with Integer.valueOf in the url branch,
                            // where non-numeric text throws NumberFormatException.
                            mIconWidth = buff;
                        }
                    } else if (Checks.areEqual("url", mElementName)) {
                        // Chooses one icon URL across all icons. The first icon url is taken while
                        // iconUrl is null or empty, and a later one replaces it only if it is PNG
                        // and strictly wider. mimetype and width must come before url inside an
                        // icon to count. Example: a 48-wide JPEG, then a 120-wide PNG, then a
                        // 60-wide PNG leaves the 120-wide PNG, with mBestIconWidth 120.
                        if (mInIcon && mInIcon) {
                            final DeviceInfo device = mDeviceInfo;
                            if (device != null) {
                                // A null iconUrl is normalized to "" so that the empty check below
                                // means no icon has been chosen yet.
                                if (device.iconUrl == null) {
                                    device.iconUrl = "";
                                }
                                final String iconUrl = device.iconUrl;
                                Checks.requireNonNull(iconUrl);
                                if (Checks.areEqual(iconUrl, "")) {
                                    final DeviceInfo deviceInfo3 = mDeviceInfo;
                                    Checks.requireNonNull(deviceInfo3);
                                    final String baseUrl = deviceInfo3.baseUrl;
                                    String resolvedUrl;
                                    // Relative icon paths are resolved against the description's
                                    // baseUrl; with no baseUrl, or when resolveUrl returns null,
                                    // the raw text is stored.
                                    if (baseUrl != null && (resolvedUrl = DeviceInfo.resolveUrl(baseUrl, buff)) != null) {
                                        deviceInfo3.iconUrl = resolvedUrl;
                                    } else {
                                        deviceInfo3.iconUrl = buff;
                                    }
                                    // Records the first icon's width as the bar later icons must
                                    // beat. With no width text it keeps its current value, 0 for a
                                    // new parser.
                                    if (mIconWidth != null && !Checks.areEqual(mIconWidth, "")) {
                                        final String s = mIconWidth;
                                        Checks.requireNonNull(s);
                                        final Integer valueOf = Integer.valueOf(s);
                                        Checks.checkExpressionValueNotNull(valueOf, "valueOf(mIconWidth!!)");
                                        mBestIconWidth = valueOf.intValue();
                                    }
                                } else {
                                    int width;
                                    if (mIconWidth != null && !Checks.areEqual(mIconWidth, "")) {
                                        final String s = mIconWidth;
                                        Checks.requireNonNull(s);
                                        final Integer valueOf = Integer.valueOf(s);
                                        Checks.checkExpressionValueNotNull(valueOf, "valueOf(mIconWidth!!)");
                                        width = valueOf.intValue();
                                    } else {
                                        // A missing width counts as 0, which can never replace the
                                        // chosen icon because the comparison below is strict.
                                        width = 0;
                                    }
                                    // prefer a wider PNG icon over the one already chosen
                                    if (mBestIconWidth < width && Checks.areEqual("image/png", mIconMimeType)) {
                                        final DeviceInfo deviceInfo3 = mDeviceInfo;
                                        Checks.requireNonNull(deviceInfo3);
                                        final String baseUrl = deviceInfo3.baseUrl;
                                        String resolvedUrl;
                                        if (baseUrl != null && (resolvedUrl = DeviceInfo.resolveUrl(baseUrl, buff)) != null) {
                                            deviceInfo3.iconUrl = resolvedUrl;
                                        } else {
                                            deviceInfo3.iconUrl = buff;
                                        }
                                        mBestIconWidth = width;
                                    }
                                }
                            }
                        }
                    } else if (Checks.areEqual("yamaha:X_URLBase", mElementName)) {
                        // urlBase is stored raw. X_controlURL, X_unitDescURL and X_yxcControlURL
                        // drop its last character and append their path, which assumes it ends
                        // with one separator character and appears before them in the document.
                        if (mInVendorDevice) {
                            final DeviceInfo deviceInfo2 = mDeviceInfo;
                            Checks.requireNonNull(deviceInfo2);
                            deviceInfo2.urlBase = buff;
                        }
                    } else if (Checks.areEqual("yamaha:X_specType", mElementName)) {
                        if (mInVendorDevice) {
                            final DeviceInfo deviceInfo2 = mDeviceInfo;
                            Checks.requireNonNull(deviceInfo2);
                        }
                    } else if (Checks.areEqual("yamaha:X_yxcControlURL", mElementName)) {
                        if (mInVendorDevice) {
                            final DeviceInfo deviceInfo2 = mDeviceInfo;
                            Checks.requireNonNull(deviceInfo2);
                            // setYxcControlUrl combines this path with urlBase and writes
                            // controlUrl.
                            deviceInfo2.setYxcControlUrl(buff);
                        }
                    } else if (Checks.areEqual("yamaha:X_controlURL", mElementName)) {
                        if (mInVendorDevice) {
                            final DeviceInfo deviceInfo2 = mDeviceInfo;
                            Checks.requireNonNull(deviceInfo2);
                            final String urlBase = deviceInfo2.urlBase;
                            if (urlBase != null) {
                                // Drops urlBase's last character; an empty urlBase makes substring
                                // throw StringIndexOutOfBoundsException.
                                final String substring = urlBase.substring(0, urlBase.length() - 1);
                                Checks.checkExpressionValueNotNull(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                                final StringBuilder sb = StringUtils.newBuilder(substring);
                                int start = 0;
                                int end = buff.length() - 1;
                                boolean advance = false;
                                // Only the appended path is trimmed here; urlBase's own characters
                                // are kept as they are.
                                while (start <= end) {
                                    final char ch = buff.charAt(!advance ? start : end);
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
                                textVal = sb.append(buff.subSequence(start, end + 1).toString()).toString();
                            } else {
                                // Without a urlBase seen earlier, the raw, untrimmed text is
                                // stored.
                                textVal = buff;
                            }
                            deviceInfo2.vendorControlUrl = textVal;
                        }
                    } else if (Checks.areEqual("yamaha:X_yxcVersion", mElementName)) {
                        if (mInVendorDevice) {
                            final DeviceInfo deviceInfo2 = mDeviceInfo;
                            Checks.requireNonNull(deviceInfo2);
                            deviceInfo2.yxcVersion = buff;
                        }
                    } else if (Checks.areEqual("yamaha:X_unitDescURL", mElementName)) {
                        if (mInVendorDevice) {
                            final DeviceInfo deviceInfo2 = mDeviceInfo;
                            Checks.requireNonNull(deviceInfo2);
                            final String urlBase = deviceInfo2.urlBase;
                            if (urlBase != null) {
                                final String substring = urlBase.substring(0, urlBase.length() - 1);
                                Checks.checkExpressionValueNotNull(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                                // Unlike X_controlURL, the combined string is trimmed as a whole,
                                // so whitespace at the start of the element text stays in the
                                // middle of the result.
                                textVal = substring.concat(buff);
                                int start = 0;
                                int end = textVal.length() - 1;
                                boolean advance = false;
                                while (start <= end) {
                                    final char ch = textVal.charAt(!advance ? start : end);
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
                                textVal = Helpers.substringRange(end, 1, textVal, start);
                            } else {
                                textVal = buff;
                            }
                            // A non-empty unitDescPath is one condition of
                            // DeviceInfo.isReceiverSupported.
                            deviceInfo2.unitDescPath = textVal;
                        }
                    } else if (Checks.areEqual("serviceType", mElementName)) {
                        if (mInService) {
                            // Classifies the current service by a substring of its type.
                            // ContentDirectory wins if both names appear. Any other type clears
                            // both flags, so its controlURL and eventSubURL are ignored.
                            if (StringUtils.containsText(buff, "ContentDirectory")) {
                                mInContentDirectory = true;
                                mInAvTransport = false;
                            } else {
                                final boolean flag = StringUtils.containsText(buff, "AVTransport");
                                mInContentDirectory = false;
                                if (flag) {
                                    mInAvTransport = true;
                                } else {
                                    mInAvTransport = false;
                                }
                            }
                        }
                    } else if (Checks.areEqual("controlURL", mElementName)) {
                        // A ContentDirectory control URL goes into controlUrl, the same field
                        // setYxcControlUrl writes, so whichever of the two comes later in the
                        // document is the value kept.
                        if (mInService && mInContentDirectory) {
                            final DeviceInfo deviceInfo2 = mDeviceInfo;
                            Checks.requireNonNull(deviceInfo2);
                            final String baseUrl = deviceInfo2.baseUrl;
                            String resolvedUrl = null;
                            if (baseUrl != null) {
                                if ((resolvedUrl = DeviceInfo.resolveUrl(baseUrl, buff)) != null) {
                                    deviceInfo2.controlUrl = resolvedUrl;
                                }
                            }
                            // Falls back to the raw text when there is no baseUrl or resolveUrl
                            // returned null for malformed input.
                            if (baseUrl == null || resolvedUrl == null) {
                                deviceInfo2.controlUrl = buff;
                            }
                        } else if (mInService && mInAvTransport) {
                            final DeviceInfo deviceInfo2 = mDeviceInfo;
                            Checks.requireNonNull(deviceInfo2);
                            final String baseUrl = deviceInfo2.baseUrl;
                            String resolvedUrl;
                            if (baseUrl != null && (resolvedUrl = DeviceInfo.resolveUrl(baseUrl, buff)) != null) {
                                deviceInfo2.avTransportControlUrl = resolvedUrl;
                            } else {
                                deviceInfo2.avTransportControlUrl = buff;
                            }
                        }
                    } else if (Checks.areEqual("eventSubURL", mElementName)) {
                        // Only the AVTransport service's event subscription URL is kept; other
                        // services' eventSubURL elements are ignored.
                        if (mInService && mInAvTransport) {
                            final DeviceInfo deviceInfo2 = mDeviceInfo;
                            Checks.requireNonNull(deviceInfo2);
                            final String baseUrl = deviceInfo2.baseUrl;
                            String resolvedUrl;
                            if (baseUrl != null && (resolvedUrl = DeviceInfo.resolveUrl(baseUrl, buff)) != null) {
                                deviceInfo2.eventSubUrl = resolvedUrl;
                            } else {
                                deviceInfo2.eventSubUrl = buff;
                            }
                        }
                    }
                }
            }
        }
        // Unlike the icon and vendor flags, mInService is cleared after the dispatch, so text
        // handled at the service's own end tag is still treated as inside that service.
        if (Checks.areEqual("service", qName)) {
            mInService = false;
        }
    }

    @Override
    public final void startDocument() {
        // Gives each document a fresh buffer and an empty element name. The flags, icon fields and
        // mBestIconWidth are not reset, so a reused parser starts with the previous document's
        // values.
        mBuffer = new StringBuffer();
        mElementName = new String();
    }

    @Override
    public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
        Checks.checkParameterNotNull(namespaceURI, "namespaceURI");
        Checks.checkParameterNotNull(localName, "localName");
        Checks.checkParameterNotNull(qName, "qName");
        Checks.checkParameterNotNull(atts, "atts");
        final StringBuffer stringBuffer = mBuffer;
        Checks.requireNonNull(stringBuffer);
        // Discards text collected so far, including whitespace between tags, so the buffer holds
        // only this element's own text when its end tag follows with no child element in between.
        stringBuffer.setLength(0);
        // Replaced at every start tag, so on an end tag it names the last element started; that
        // matches the ending element only for leaf elements.
        mElementName = qName;
        if (Checks.areEqual("icon", qName)) {
            mInIcon = true;
        }
        if (Checks.areEqual("yamaha:X_device", qName)) {
            // Marks the device itself as having the vendor block, which DeviceInfo.isBdPlayer
            // requires; mDeviceInfo must already be set here.
            mInVendorDevice = true;
            final DeviceInfo deviceInfo = mDeviceInfo;
            Checks.requireNonNull(deviceInfo);
            deviceInfo.vendorDevice = true;
        }
        if (Checks.areEqual("service", qName)) {
            // Opens a service; its serviceType decides where controlURL and eventSubURL go.
            mInService = true;
        }
    }
}
