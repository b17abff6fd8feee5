package app.bundle;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.components.ComponentRegistrar;
import com.dalratix.av.musiccastcontroller.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

import async.AsyncResult;
import async.ResultTransform;
import components.ComponentDefinition;
import components.RegistrarProcessor;
import app.devices.DeviceConfigLoader;
import dex.DexLoaderSupport;
import events.EventLogger;
import factories.NamedFactory;
import app.animation2.ExceptionLimit;
import logs.LogStore;
import paths.PathHandler;
import app.session.CapabilityFlags;
import app.session.Sample;
import settings.SettingsParser;

/**
 * One class serving six interfaces. kind changes behavior only in installDex, where 0 differs from
 * every other value.
 */
public final class CrashlyticsSettings implements DexInstaller, ResultTransform, EventLogger, LogStore, SettingsParser, RegistrarProcessor {
    public int kind;

    /**
     * Default kind 4 takes the default branch in both dex switches.
     */
    public CrashlyticsSettings() {
        this(4);
    }

    public CrashlyticsSettings(int kind) {
        this.kind = kind;
    }

    /**
     * Ignores the loader's contents. The first value is now plus 3,600,000 ms, which is one hour
     * ahead.
     */
    public static Sample createSettings(DeviceConfigLoader loader) {
        ExceptionLimit limit = new ExceptionLimit(8);
        CapabilityFlags appSettings = new CapabilityFlags(true, false, false);
        // Throws NullPointerException when loader is null, though loader is otherwise unused.
        loader.getClass();
        return new Sample(System.currentTimeMillis() + 3600000, limit, appSettings, 10.0, 1.2, 60);
    }

    /**
     * Math.random() is in [0,1), so p is in [0,4). Each branch covers a width of 1, giving each
     * image about a quarter chance.
     */
    public static int randomAlbumArtResource() {
        double p = Math.random() * 4;
        if (p > 3) {
            return R.drawable.img_default_albumart1;
        } else if (p > 2) {
            return R.drawable.img_default_albumart2;
        } else if (p > 1) {
            return R.drawable.img_default_albumart3;
        } else {
            return R.drawable.img_default_albumart4;
        }
    }

    /**
     * Parts alternate key, value and are appended as given. ("a","1","b","2") gives "?a=1&b=2",
     * ("a") gives "?a=", and no parts gives "".
     */
    public static String buildQueryString(final String... parts) {
        int length = parts.length;
        String s = "";
        int i = 0;
        while (true) {
            if (i >= length) {
                return s;
            }
            StringBuilder builder = util.StringUtils.newBuilder(s);
            String segment;
            // Even indexes are keys. The first key gets '?' and later keys get '&'.
            if (i % 2 == 0) {
                segment = ((i == 0) ? new StringBuilder().append('?').append(parts[i]) : new StringBuilder().append('&').append(parts[i])).append('=').toString();
            } else {
                segment = parts[i];
            }
            s = builder.append(segment).toString();
            ++i;
        }
    }

    /**
     * No log is kept: writes are dropped and readLog always returns null.
     */
    @Override
    public final void closeLog() {}

    @Override
    public final String readLog() {
        return null;
    }

    @Override
    public final List process(ComponentRegistrar registrar) {
        ArrayList list = new ArrayList<>();
        for (ComponentDefinition definition : (List<ComponentDefinition>) registrar.getComponents()) {
            String componentName = definition.name;
            if (componentName != null) {
                NamedFactory factory = new NamedFactory(1, definition, componentName);
                definition = new ComponentDefinition(componentName, definition.providedTypes, definition.dependencies, definition.instantiation, definition.type, factory, definition.events);
            }
            list.add(definition);
        }
        return list;
    }

    @Override
    public final void writeLog(String message, long timestamp) {}

    @Override
    public final Sample parse(DeviceConfigLoader loader, JSONObject object) {
        // The JSON is ignored; always returns the fixed default settings.
        return createSettings(loader);
    }

    @Override
    public final boolean installDex(ClassLoader loader, File dexFile, File dexDir, boolean nativeSearch) {
        // kind 0 passes DexLoaderSupport(29) as the last argument. All other kinds pass a new
        // DeviceConfigLoader.
        switch (kind) {
            case 0:
                return DexLoaderSupport.loadDex(loader, dexFile, dexDir, nativeSearch, new DexLoaderSupport(26), "path", new DexLoaderSupport(29));
            default:
                return DexLoaderSupport.loadDex(loader, dexFile, dexDir, nativeSearch, new DexLoaderSupport(26), "path", new DeviceConfigLoader());
        }
    }

    @Override
    public final void installExtraDexes(ClassLoader loader, HashSet extraDexes) {
        // Both branches are identical, so kind has no effect here.
        switch (kind) {
            case 0:
                DexLoaderSupport.loadPaths(loader, extraDexes, new PathHandler(28));
                return;
            default:
                DexLoaderSupport.loadPaths(loader, extraDexes, new PathHandler(28));
                return;
        }
    }

    @Override
    public final Object apply(AsyncResult result) {
        // A failure is only logged; the result is always null.
        if (!result.isSuccessful()) {
            Log.e("FirebaseCrashlytics", "Error fetching settings.", result.getException());
        }
        return null;
    }

    @Override
    public final void logEvent(Bundle bundle) {
        // Level 3 is Log.DEBUG. The bundle is dropped in every case.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null);
        }
    }
}
