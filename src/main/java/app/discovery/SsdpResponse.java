/*
 * Decodes one received SSDP datagram as UTF-8 text and classifies the sender by the markers it
 * checks in order: MediaRenderer, then MediaServer, then Disklavier. Text with none of them leaves
 * every field at its default. Each header value is pulled out the same way: a regex locates the
 * header name, the text after it is cut at the next ':' or CRLF, and a hand-written loop trims
 * space and control characters from both ends. The trimmed bounds are then handed to
 * Helpers.substringRange. A missing header or delimiter skips that value or, in the server and
 * Disklavier paths, ends the constructor early, so callers must expect partly filled fields.
 */
package app.discovery;

import app.settings.Helpers;

import app.util.StringUtils;

import app.rooms.Checks;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the header fields of an SSDP response packet.
 */
public final class SsdpResponse {
    /**
     * Set only when an X-ModelName header is found in a MediaRenderer response; false otherwise.
     */
    public boolean hasModelName;
    /**
     * Null until a branch is chosen; stays null when the packet matches no device kind.
     */
    public String deviceType;
    /**
     * Text between 'uuid:' in the USN header and the next colon; null when absent.
     */
    public String uuid;
    /**
     * Renderer responses overwrite this field and modelName, firmware and location with the text
     * "null" before parsing. For them an unparsed value therefore reads "null" rather than empty.
     */
    public String modelNumber = "";
    public String modelName = "";
    public String firmware = "";
    /**
     * Filled only in the MediaRenderer branch, from the datagram's source address rather than from
     * the response text.
     */
    public String ipAddress = "";
    public String location = "";
    /**
     * True when a renderer's LOCATION value contains YamahaRemoteControl.
     */
    public boolean isYamahaRemote = false;

    public SsdpResponse(DatagramPacket dp) {
        byte[] bufdp = dp.getData();
        String responseStr;
        try {
            // lets the UnsupportedEncodingException handler below compile
            if (false) {
                throw (UnsupportedEncodingException) null;
            }
            Checks.checkNotNullExpressionValue(bufdp, "bufdp");
            Charset forName = Charset.forName("UTF-8");
            Checks.checkNotNullExpressionValue(forName, "forName(ENCODE_UTF8)");
            // Only the first getLength() bytes are decoded, because the packet's buffer can be
            // larger than the data received. An empty packet gives empty text, which matches no
            // marker and returns at the Disklavier check.
            responseStr = new String(bufdp, 0, dp.getLength(), forName);
        } catch (UnsupportedEncodingException e) {
            responseStr = "";
        }

        String logMsg;
        // Checked first, so a response naming both MediaRenderer and MediaServer is treated as a
        // renderer.
        if (Pattern.compile("MediaRenderer").matcher(responseStr).find()) {
            this.modelName = "null";
            this.modelNumber = "null";
            this.firmware = "null";
            this.location = "null";
            this.deviceType = "MediaRenderer";
            String address = dp.getAddress().getHostAddress();
            Checks.checkNotNullExpressionValue(address, "ipaddr");
            this.ipAddress = address;
            // Matches the literal header name: case-sensitive and with no space allowed before the
            // colon, unlike the USN and LOCATION patterns.
            Matcher modelNameMatcher = Pattern.compile("X-ModelName:").matcher(responseStr);
            // The X-ModelName value is read as name:number:firmware ending at CRLF. Any missing
            // delimiter breaks out of this block, keeping the fields parsed so far and the "null"
            // text for the rest.
            parseModel:
            if (modelNameMatcher.find()) {
                this.hasModelName = true;
                int startIndex = modelNameMatcher.end();
                Pattern colonPattern = Pattern.compile(":");
                // Everything after 'X-ModelName:'; the next colon in it ends the model name.
                String temp = responseStr.substring(startIndex, responseStr.length());
                Checks.checkNotNullExpressionValue(temp, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                Matcher colonMatcher = colonPattern.matcher(temp);
                if (!colonMatcher.find()) {
                    break parseModel;
                }
                int startIndex2 = colonMatcher.end();
                // startIndex2 - 1 is the colon's own index, so the colon is excluded.
                String temp2 = temp.substring(0, startIndex2 - 1);
                Checks.checkNotNullExpressionValue(temp2, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                // trim leading and trailing characters <= ' '
                int startIdx = 0;
                boolean startFound = false;
                int endIdx = temp2.length() - 1;
                // Example: temp2 = " RX-V" moves startIdx from 0 to 1 on the leading space, then
                // sets startFound at 'R'. The end check then sees 'V' at index 4 and breaks,
                // leaving startIdx 1 and endIdx 4. An all-blank string exits with startIdx past
                // endIdx, e.g. "  " ends with 2 and 1.
                while (startIdx <= endIdx) {
                    boolean checkEnd = Checks.compare(temp2.charAt(!startFound ? startIdx : endIdx), 32) <= 0;
                    if (startFound) {
                        if (checkEnd) {
                            endIdx--;
                        } else {
                            break;
                        }
                    } else if (checkEnd) {
                        startIdx++;
                    } else {
                        startFound = true;
                    }
                }
                // startIdx and endIdx are inclusive bounds of the trimmed value here; every
                // extraction below uses the same call shape.
                this.modelName = Helpers.substringRange(endIdx, 1, temp2, startIdx);
                // Remainder after the first colon, read as number:firmware. Both later searches
                // run on this string, so startIndex3 and startIndex4 index into it.
                String temp3 = temp.substring(startIndex2, temp.length());
                Checks.checkNotNullExpressionValue(temp3, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                Matcher colonMatcher2 = Pattern.compile(":").matcher(temp3);
                if (!colonMatcher2.find()) {
                    break parseModel;
                }
                int startIndex3 = colonMatcher2.end();
                String temp4 = temp3.substring(0, startIndex3 - 1);
                Checks.checkNotNullExpressionValue(temp4, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                int startIdx2 = 0;
                boolean startFound2 = false;
                int endIdx2 = temp4.length() - 1;
                while (startIdx2 <= endIdx2) {
                    boolean checkEnd2 = Checks.compare(temp4.charAt(!startFound2 ? startIdx2 : endIdx2), 32) <= 0;
                    if (startFound2) {
                        if (checkEnd2) {
                            endIdx2--;
                        } else {
                            break;
                        }
                    } else if (checkEnd2) {
                        startIdx2++;
                    } else {
                        startFound2 = true;
                    }
                }
                this.modelNumber = Helpers.substringRange(endIdx2, 1, temp4, startIdx2);
                Matcher newLineMatcher = Pattern.compile("\r\n").matcher(temp3);
                // Firmware is read only when the first CRLF in temp3 lies after the second colon;
                // otherwise it keeps "null".
                if (!newLineMatcher.find() || newLineMatcher.end() - 1 < startIndex3) {
                    break parseModel;
                }
                int startIndex4 = newLineMatcher.end();
                // The end index excludes only the '\n', so a trailing '\r' stays in temp5 and the
                // trim loop removes it: "1.23\r" becomes "1.23".
                String temp5 = temp3.substring(startIndex3, startIndex4 - 1);
                Checks.checkNotNullExpressionValue(temp5, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                int startIdx3 = 0;
                boolean startFound3 = false;
                int endIdx3 = temp5.length() - 1;
                while (startIdx3 <= endIdx3) {
                    boolean checkEnd3 = Checks.compare(temp5.charAt(!startFound3 ? startIdx3 : endIdx3), 32) <= 0;
                    if (startFound3) {
                        if (checkEnd3) {
                            endIdx3--;
                        } else {
                            break;
                        }
                    } else if (checkEnd3) {
                        startIdx3++;
                    } else {
                        startFound3 = true;
                    }
                }
                this.firmware = Helpers.substringRange(endIdx3, 1, temp5, startIdx3);
            }
            // Matches USN and uuid in any letter case, with optional spaces around the colons. The
            // value then runs to the next colon, so "USN: uuid:abc-123::urn:x" yields "abc-123".
            Matcher uuidMatcher = Pattern.compile("[uU][sS][nN] *: *[uU][uU][iI][dD] *:").matcher(responseStr);
            // A missing colon leaves uuid null, but parsing continues with LOCATION.
            parseUuid:
            if (uuidMatcher.find()) {
                int startIndex5 = uuidMatcher.end();
                String temp6 = responseStr.substring(startIndex5, responseStr.length());
                Checks.checkNotNullExpressionValue(temp6, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                Matcher colonMatcher3 = Pattern.compile(":").matcher(temp6);
                if (!colonMatcher3.find()) {
                    break parseUuid;
                }
                int startIndex6 = colonMatcher3.end();
                String temp7 = temp6.substring(0, startIndex6 - 1);
                Checks.checkNotNullExpressionValue(temp7, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                int startIdx4 = 0;
                boolean startFound4 = false;
                int endIdx4 = temp7.length() - 1;
                while (startIdx4 <= endIdx4) {
                    boolean checkEnd4 = Checks.compare(temp7.charAt(!startFound4 ? startIdx4 : endIdx4), 32) <= 0;
                    if (startFound4) {
                        if (checkEnd4) {
                            endIdx4--;
                        } else {
                            break;
                        }
                    } else if (checkEnd4) {
                        startIdx4++;
                    } else {
                        startFound4 = true;
                    }
                }
                this.uuid = Helpers.substringRange(endIdx4, 1, temp7, startIdx4);
            }
            // LOCATION header name in any case. Its value runs to the end of the line, so colons
            // inside a URL are kept, and the '\r' left before the cut is removed by the trim.
            Matcher locationMatcher = Pattern.compile("[lL][oO][cC][aA][tT][iI][oO][nN] *:").matcher(responseStr);
            if (locationMatcher.find()) {
                int startIndex7 = locationMatcher.end();
                String temp8 = responseStr.substring(startIndex7, responseStr.length());
                Checks.checkNotNullExpressionValue(temp8, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                Matcher eolMatcher = Pattern.compile("\r\n").matcher(temp8);
                if (eolMatcher.find()) {
                    int startIndex8 = eolMatcher.end();
                    String temp9 = temp8.substring(0, startIndex8 - 1);
                    Checks.checkNotNullExpressionValue(temp9, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                    int startIdx5 = 0;
                    boolean startFound5 = false;
                    int endIdx5 = temp9.length() - 1;
                    while (startIdx5 <= endIdx5) {
                        boolean checkEnd5 = Checks.compare(temp9.charAt(!startFound5 ? startIdx5 : endIdx5), 32) <= 0;
                        if (startFound5) {
                            if (checkEnd5) {
                                endIdx5--;
                            } else {
                                break;
                            }
                        } else if (checkEnd5) {
                            startIdx5++;
                        } else {
                            startFound5 = true;
                        }
                    }
                    String str = Helpers.substringRange(endIdx5, 1, temp9, startIdx5);
                    this.location = str;
                    // Sets the flag when the URL contains YamahaRemoteControl anywhere; nothing
                    // here clears it.
                    if (str != null && StringUtils.contains(str, "YamahaRemoteControl")) {
                        this.isYamahaRemote = true;
                    }
                }
            }
            // This summary and the other log texts are only passed to Checks.checkNotNullParameter
            // at the end; none is stored in a field.
            logMsg = "Renderer Info: " + this.modelName + ", " + this.modelNumber + ", " + this.firmware + ", " + this.ipAddress + ", " + this.uuid + ", " + this.location;
        } else {
            // The server branch needs "MediaServer" and neither the multicast nor the loopback
            // address text. The dots in those patterns are regex wildcards that match any
            // character. Packets that fail this test fall through to the Disklavier check.
            if (!Pattern.compile("MediaServer").matcher(responseStr).find() || Pattern.compile("239.255.255.250").matcher(responseStr).find() || Pattern.compile("127.0.0.1").matcher(responseStr).find()) {
                if (!Pattern.compile("Disklavier").matcher(responseStr).find()) {
                    // No recognised marker: returns with deviceType null and all fields at their
                    // defaults.
                    return;
                }
                // Disklavier packets keep only their LOCATION value. A missing header or line end
                // returns with location still empty.
                this.deviceType = "Disklavier";
                Matcher locationMatcher2 = Pattern.compile("[lL][oO][cC][aA][tT][iI][oO][nN] *:").matcher(responseStr);
                if (!locationMatcher2.find()) {
                    return;
                }
                int startIndex9 = locationMatcher2.end();
                Pattern eolPattern = Pattern.compile("\r\n");
                String temp10 = responseStr.substring(startIndex9, responseStr.length());
                Checks.checkNotNullExpressionValue(temp10, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                Matcher eolMatcher2 = eolPattern.matcher(temp10);
                if (!eolMatcher2.find()) {
                    return;
                }
                int startIndex10 = eolMatcher2.end();
                // As in the renderer path, the kept '\r' is removed by the trim loop below.
                String temp11 = temp10.substring(0, startIndex10 - 1);
                Checks.checkNotNullExpressionValue(temp11, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                int startIdx6 = 0;
                boolean startFound6 = false;
                int endIdx6 = temp11.length() - 1;
                while (startIdx6 <= endIdx6) {
                    boolean checkEnd6 = Checks.compare(temp11.charAt(!startFound6 ? startIdx6 : endIdx6), 32) <= 0;
                    if (startFound6) {
                        if (checkEnd6) {
                            endIdx6--;
                        } else {
                            break;
                        }
                    } else if (checkEnd6) {
                        startIdx6++;
                    } else {
                        startFound6 = true;
                    }
                }
                String str2 = Helpers.substringRange(endIdx6, 1, temp11, startIdx6);
                this.location = str2;
                logMsg = "Disklavier URL: " + str2;
            } else {
                // Server responses record LOCATION and the USN uuid; ipAddress and the model
                // fields stay empty.
                this.deviceType = "MediaServer";
                Matcher locationMatcher3 = Pattern.compile("[lL][oO][cC][aA][tT][iI][oO][nN] *:").matcher(responseStr);
                // A LOCATION header without a following CRLF leaves location empty, and parsing
                // moves on to the USN.
                parseLocation:
                if (locationMatcher3.find()) {
                    int startIndex11 = locationMatcher3.end();
                    Pattern eolPattern2 = Pattern.compile("\r\n");
                    String temp12 = responseStr.substring(startIndex11, responseStr.length());
                    Checks.checkNotNullExpressionValue(temp12, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                    Matcher eolMatcher3 = eolPattern2.matcher(temp12);
                    if (!eolMatcher3.find()) {
                        break parseLocation;
                    }
                    int startIndex12 = eolMatcher3.end();
                    String temp13 = temp12.substring(0, startIndex12 - 1);
                    Checks.checkNotNullExpressionValue(temp13, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                    int startIdx7 = 0;
                    boolean startFound7 = false;
                    int endIdx7 = temp13.length() - 1;
                    while (startIdx7 <= endIdx7) {
                        boolean checkEnd7 = Checks.compare(temp13.charAt(!startFound7 ? startIdx7 : endIdx7), 32) <= 0;
                        if (startFound7) {
                            if (checkEnd7) {
                                endIdx7--;
                            } else {
                                break;
                            }
                        } else if (checkEnd7) {
                            startIdx7++;
                        } else {
                            startFound7 = true;
                        }
                    }
                    this.location = Helpers.substringRange(endIdx7, 1, temp13, startIdx7);
                    // Only checked for null; the built text is not kept.
                    Checks.checkNotNullParameter("Server URL: " + this.location, "msg");
                }
                // Unlike the renderer path, a missing USN or colon returns early and skips the
                // final check.
                Matcher usnMatcher2 = Pattern.compile("[uU][sS][nN] *: *[uU][uU][iI][dD] *:").matcher(responseStr);
                if (!usnMatcher2.find()) {
                    return;
                }
                int startIndex13 = usnMatcher2.end();
                String temp14 = responseStr.substring(startIndex13, responseStr.length());
                Checks.checkNotNullExpressionValue(temp14, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                Matcher colonMatcher4 = Pattern.compile(":").matcher(temp14);
                if (!colonMatcher4.find()) {
                    return;
                }
                int startIndex14 = colonMatcher4.end();
                String temp15 = temp14.substring(0, startIndex14 - 1);
                Checks.checkNotNullExpressionValue(temp15, "this as java.lang.String\u2026ing(startIndex, endIndex)");
                int startIdx8 = 0;
                boolean startFound8 = false;
                int endIdx8 = temp15.length() - 1;
                while (startIdx8 <= endIdx8) {
                    boolean checkEnd8 = Checks.compare(temp15.charAt(!startFound8 ? startIdx8 : endIdx8), 32) <= 0;
                    if (startFound8) {
                        if (checkEnd8) {
                            endIdx8--;
                        } else {
                            break;
                        }
                    } else if (checkEnd8) {
                        startIdx8++;
                    } else {
                        startFound8 = true;
                    }
                }
                this.uuid = Helpers.substringRange(endIdx8, 1, temp15, startIdx8);
                // The server log text reports only the uuid.
                logMsg = "Server UUID: " + this.uuid;
            }
        }

        // Reached only by paths that assigned logMsg; each early return above skips it.
        Checks.checkNotNullParameter(logMsg, "msg");
    }
}
