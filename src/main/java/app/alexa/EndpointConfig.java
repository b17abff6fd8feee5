/*
 * Maps each endpoint id to a display label, a base URL, a topic and an enabled flag, built once in
 * a static block into read-only maps, and resolves which base URL requests use. Every getter tries
 * its map first; ccs_other has a label and enabled flag but no URL or topic entry, so those come
 * from the alexa_setup.dat preferences keys alexa_last_manual_url and alexa_last_manual_topic.
 * getBaseUrl uses a stored endpoint only when ConnectionUtils allows development and the
 * preferences switch it on, and getLoginUrl follows it.
 */
package app.alexa;

import android.content.Context;
import android.content.SharedPreferences;

import app.device.ConnectionUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class EndpointConfig {
    /**
     * Keyed by endpoint id; endpointLabels and endpointEnabled hold 13 ids, while endpointUrls and
     * endpointTopics hold 12, lacking ccs_other.
     */
    public static final Map<String, String> endpointLabels;
    public static final Map<String, String> endpointTopics;
    public static final Map<String, String> endpointUrls;
    public static final Map<String, Boolean> endpointEnabled;

    static {
        HashMap labels = new HashMap<>();
        labels.put("ccs_reset", "Reset");
        labels.put("ccs_qa", "QA");
        labels.put("ccs_tester", "Tester");
        labels.put("ccs_app", "App");
        labels.put("ccs_demo", "IFA/CEDIA Demo");
        labels.put("ccs_amazon_cert", "Amazon Certification");
        labels.put("ccs_dev", "Dev");
        labels.put("ccs_dev2", "Dev2");
        labels.put("ccs_dev3", "Dev3");
        labels.put("ccs_soft", "Soft");
        labels.put("ccs_lang1", "Lang1");

        labels.put("ccs_v1_cert", "V1 Cert");
        labels.put("ccs_other", "Other Endpoint");
        // The wrapper makes the public map read-only, so put or remove throws
        // UnsupportedOperationException, and the raw HashMap is unreachable once the block ends.
        endpointLabels = Collections.unmodifiableMap(labels);

        // endpoint base URLs
        HashMap urls = new HashMap<>();
        urls.put("ccs_reset", "https://api.audio-vendor.example/v1/");
        urls.put("ccs_qa", "https://qa.gateway.example/v1beta/");
        urls.put("ccs_tester", "https://tester.gateway.example/tester/");
        urls.put("ccs_app", "https://app.gateway.example/app/");
        urls.put("ccs_demo", "https://demo.gateway.example/demo/");
        urls.put("ccs_amazon_cert", "https://cert.gateway.example/amazon/");
        urls.put("ccs_dev", "https://dev.gateway.example/dev/");
        urls.put("ccs_dev2", "https://dev2.gateway.example/dev2/");
        urls.put("ccs_dev3", "https://dev3.gateway.example/dev3/");
        urls.put("ccs_soft", "https://soft.gateway.example/soft/");
        urls.put("ccs_lang1", "https://lang1.gateway.example/lang1/");
        urls.put("ccs_v1_cert", "https://api.audio-vendor.example/v1_c/");
        endpointUrls = Collections.unmodifiableMap(urls);

        // endpoint topics
        HashMap topics = new HashMap<>();
        // Most ids share topic MC; only qa, demo, amazon_cert and v1_cert have their own.
        topics.put("ccs_reset", "MC");
        topics.put("ccs_qa", "MC_BETA");
        topics.put("ccs_tester", "MC");
        topics.put("ccs_app", "MC");
        topics.put("ccs_demo", "MC_DEMO");
        topics.put("ccs_amazon_cert", "MC_AMAZON");
        topics.put("ccs_dev", "MC");
        topics.put("ccs_dev2", "MC");
        topics.put("ccs_dev3", "MC");
        topics.put("ccs_soft", "MC");
        topics.put("ccs_lang1", "MC");
        topics.put("ccs_v1_cert", "MC_CERT");
        endpointTopics = Collections.unmodifiableMap(topics);

        // whether each endpoint is enabled
        HashMap enabled = new HashMap<>();
        // Disabled ids keep their URL and topic entries, because the getters below never consult
        // this map.
        enabled.put("ccs_reset", Boolean.FALSE);
        enabled.put("ccs_qa", Boolean.FALSE);
        enabled.put("ccs_tester", Boolean.TRUE);
        enabled.put("ccs_app", Boolean.TRUE);
        enabled.put("ccs_demo", Boolean.TRUE);
        enabled.put("ccs_amazon_cert", Boolean.TRUE);
        enabled.put("ccs_dev", Boolean.TRUE);
        enabled.put("ccs_dev2", Boolean.TRUE);
        enabled.put("ccs_dev3", Boolean.TRUE);
        enabled.put("ccs_soft", Boolean.TRUE);
        enabled.put("ccs_lang1", Boolean.TRUE);
        enabled.put("ccs_v1_cert", Boolean.FALSE);
        enabled.put("ccs_other", Boolean.TRUE);
        endpointEnabled = Collections.unmodifiableMap(enabled);
    }

    /**
     * An unknown or null id has no entry, so this returns false instead of failing on unboxing.
     */
    public static boolean isEndpointEnabled(String endpointId) {
        if (endpointEnabled.get(endpointId) != null)
            return endpointEnabled.get(endpointId).booleanValue();
        return false;
    }

    /**
     * A map entry wins; ccs_other has none and reaches the preference lookup (mode 0 is
     * MODE_PRIVATE), and any other unknown id gives an empty string, as does ccs_other when no
     * manual topic was saved.
     */
    public static String getEndpointTopic(Context context, String endpointId) {
        if (endpointTopics.get(endpointId) != null)
            return endpointTopics.get(endpointId);
        if ("ccs_other".equals(endpointId))
            return context.getSharedPreferences("alexa_setup.dat", 0).getString("alexa_last_manual_topic", "");
        return "";
    }

    /**
     * Same precedence as getEndpointTopic: map entry, then the saved manual URL for ccs_other,
     * then an empty string.
     */
    public static String getEndpointUrl(Context context, String endpointId) {
        if (endpointUrls.get(endpointId) != null)
            return endpointUrls.get(endpointId);
        if ("ccs_other".equals(endpointId))
            return context.getSharedPreferences("alexa_setup.dat", 0).getString("alexa_last_manual_url", "");
        return "";
    }

    public static String getBaseUrl(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("alexa_setup.dat", Context.MODE_PRIVATE);
        boolean showSettings = sharedPrefs.getBoolean("alexa_development_mode", false);
        // Both conditions must hold, otherwise the fixed URL below is returned, the same string as
        // the ccs_reset entry; for example, development mode stored true but not allowed by
        // ConnectionUtils still gives the fixed URL.
        if (ConnectionUtils.isDevelopmentAllowed(context) && showSettings) {
            // With endpoint_id stored as ccs_dev this returns the ccs_dev URL; with none stored,
            // the default IFA/CEDIA Demo is a label, not an id, so getEndpointUrl finds no entry
            // and returns an empty string.
            return getEndpointUrl(context, sharedPrefs.getString("endpoint_id", "IFA/CEDIA Demo"));
        } else
            return "https://api.audio-vendor.example/v1/";

    }

    /**
     * The gateway the voice-assistant sign-in goes to; the tokens it returns belong to it.
     */
    public static String getLoginUrl(Context context) {
        // Sign-in therefore follows the same development switch and stored endpoint as getBaseUrl.
        return getBaseUrl(context);
    }

}
