/*
 * Builds and reads settings requests for the crash-reporting service. The static helpers fill a
 * request's headers and query parameters from a ControlUrlHolder. parseSettingsResponse turns a
 * reply into JSON and logs any failure against the URL kept in sessionId. encodeReport writes an
 * ItemGroup to a byte stream with the encoder registered for its class. The three fields are typed
 * Object, and each method casts them to what it needs.
 */
package app.session;

import app.devices.DeviceConfigLoader;
import app.descriptor.Encoder;
import app.descriptor.EncodingException;
import app.descriptor.ObjectEncoder;
import app.encoding.ObjectEncoderContext;
import app.installations.InstallationIdProvider;
import app.logging.Logger2;
import app.model2.ItemGroup;
import app.settings.SettingsResponse;
import android.support.v4.media.session.k_2;
import android.text.TextUtils;
import android.util.Log;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.json.JSONObject;
import java.util.HashMap;
import java.util.Map;

/**
 * The Crashlytics request and settings helpers R8 had merged into SessionController. Nothing in the
 * app calls them.
 */
public final class SessionControllerInternals {
    /**
     * Set by the constructor to the request URL; parseSettingsResponse names it in its error log
     * lines.
     */
    public Object sessionId;
    public final Object service;
    public final Object sessions;

    /**
     * A null URL throws before any field is set, and the logger is always the shared Logger2
     * instance.
     */
    public SessionControllerInternals(final String sessionId, final DeviceConfigLoader service, final int n) {
        final Logger2 sessions = Logger2.instance;
        if (sessionId == null) {
            throw new IllegalArgumentException("url must not be null.");
        }
        this.sessions = sessions;
        this.service = service;
        this.sessionId = sessionId;
    }

    /**
     * Looks up the encoder for ItemGroup.class in the map held by sessionId. If there is none, it
     * throws EncodingException before writing anything; otherwise it writes through a context
     * built from both maps and the sessions object.
     */
    public final void encodeReport(final ItemGroup ItemGroup, final ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        final Map map = (Map)this.sessionId;
        final Map map2 = (Map)this.service;
        final ObjectEncoderContext ObjectEncoderContext = new ObjectEncoderContext(byteArrayOutputStream, map, map2, (ObjectEncoder)this.sessions);
        final Encoder encoder = (ObjectEncoder)map.get(ItemGroup.class);
        if (encoder == null) {
            throw new EncodingException("No encoder for " + ItemGroup.class);
        }
        encoder.encode(ItemGroup, ObjectEncoderContext);
    }

    /**
     * putHeader skips null values, so a holder without a device model or display version gives a
     * request without those headers. The installation id is fetched from the provider on each
     * call.
     */
    public static void addCrashlyticsHeaders(final k_2 request, final ControlUrlHolder controlUrlHolder) {
        putHeader(request, "X-CRASHLYTICS-GOOGLE-APP-ID", controlUrlHolder.appId);
        putHeader(request, "X-CRASHLYTICS-API-CLIENT-TYPE", "android");
        putHeader(request, "X-CRASHLYTICS-API-CLIENT-VERSION", "18.4.3");
        putHeader(request, "Accept", "application/json");
        putHeader(request, "X-CRASHLYTICS-DEVICE-MODEL", controlUrlHolder.deviceModel);
        putHeader(request, "X-CRASHLYTICS-OS-BUILD-VERSION", controlUrlHolder.osBuildVersion);
        putHeader(request, "X-CRASHLYTICS-OS-DISPLAY-VERSION", controlUrlHolder.osDisplayVersion);
        putHeader(request, "X-CRASHLYTICS-INSTALLATION-ID", ((InstallationIdProvider)controlUrlHolder.installationIdProvider).getInstallationIds().installationId);
    }

    public static void putHeader(final k_2 request, final String str, final String s) {
        // A null value leaves the header map untouched rather than storing a null entry.
        if (s != null) {
            ((Map)request.o).put(str, s);
        }
    }

    public static HashMap buildReportParams(final ControlUrlHolder controlUrlHolder) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("build_version", controlUrlHolder.buildVersion);
        hashMap.put("display_version", controlUrlHolder.displayVersion);
        // The int source is stored as its decimal string, so 4 becomes "4".
        hashMap.put("source", Integer.toString(controlUrlHolder.source));
        // TextUtils.isEmpty treats null and empty alike, so an empty instance gives the same map
        // as a missing one.
        final String f = controlUrlHolder.instance;
        if (!TextUtils.isEmpty(f)) {
            hashMap.put("instance", f);
        }
        return hashMap;
    }

    public final JSONObject parseSettingsResponse(final SettingsResponse settingsResponse) {
        final Logger2 logger2 = (Logger2)this.sessions;
        final int code = settingsResponse.code;
        logger2.debug("Settings response code was: " + code);
        JSONObject jsonObject = null;
        // Only statuses 200 to 203 count as success. Any other code, such as 404, is logged at
        // error level (6), and null is returned without reading the body.
        if (code != 200 && code != 201 && code != 202 && code != 203) {
            final Logger2 logger3 = (Logger2)this.sessions;
            final String s = "Settings request failed; (status: " + code + ") from " + (String)this.sessionId;
            if (logger3.isLoggable(6)) {
                Log.e("FirebaseCrashlytics", s, (Throwable)null);
            }
        }
        else {
            final String body = settingsResponse.body;
            try {
                // A body that is not valid JSON logs the body text and returns null, so callers
                // get null for both failure kinds.
                jsonObject = new JSONObject(body);
            }
            catch (Exception ex) {
                ((Logger2)this.sessions).error("Failed to parse settings JSON from " + (String)this.sessionId, ex);
                ((Logger2)this.sessions).error("Settings response " + body, (Throwable)null);
            }
        }
        return jsonObject;
    }

}
