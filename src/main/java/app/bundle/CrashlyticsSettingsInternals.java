/*
 * Supplies fixed, offline answers to Firebase/Crashlytics callbacks. Settings parsing ignores its
 * JSON and builds defaults that expire an hour ahead. Component registration rewraps named
 * definitions. Fetch errors and skipped analytics events are only logged, the log store keeps
 * nothing, and dex installation is handed to DexLoaderSupport.
 */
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
 * The Crashlytics/Firebase library interfaces R8 had merged into CrashlyticsSettings. Nothing in
 * the app calls them.
 *
 * One class serving six interfaces. kind changes behavior only in installDex, where 0 differs from
 * every other value.
 */
public final class CrashlyticsSettingsInternals implements DexInstaller, ResultTransform, EventLogger, LogStore, SettingsParser, RegistrarProcessor {
    public int kind;

    /**
     * Defaults to kind 4, so installDex takes its default branch.
     */
    public CrashlyticsSettingsInternals() {
        this(4);
    }

    public CrashlyticsSettingsInternals(int kind) {
        this.kind = kind;
    }

    /**
     * The expiry is the current time plus 3600000 ms, one hour; loader.getClass() throws
     * NullPointerException on a null loader before any settings are built.
     */
    public static Sample createSettings(DeviceConfigLoader loader) {
        ExceptionLimit limit = new ExceptionLimit(8);
        CapabilityFlags appSettings = new CapabilityFlags(true, false, false);
        loader.getClass();
        return new Sample(System.currentTimeMillis() + 3600000, limit, appSettings, 10.0, 1.2, 60);
    }

    @Override
    public final void closeLog() {}

    @Override
    public final String readLog() {
        return null;
    }

    /**
     * Keeps the registrar's order; a definition with a name is rebuilt with the same fields except
     * its factory, which becomes a NamedFactory wrapping the old definition, while an unnamed one
     * is added unchanged.
     */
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

    /**
     * The JSON object is not read; every call returns new defaults from createSettings.
     */
    @Override
    public final Sample parse(DeviceConfigLoader loader, JSONObject object) {
        return createSettings(loader);
    }

    /**
     * Both branches pass DexLoaderSupport(26) and "path" and differ only in the last argument.
     */
    @Override
    public final boolean installDex(ClassLoader loader, File dexFile, File dexDir, boolean nativeSearch) {
        switch (kind) {
            case 0:
                return DexLoaderSupport.loadDex(loader, dexFile, dexDir, nativeSearch, new DexLoaderSupport(26), "path", new DexLoaderSupport(29));
            default:
                return DexLoaderSupport.loadDex(loader, dexFile, dexDir, nativeSearch, new DexLoaderSupport(26), "path", new DeviceConfigLoader());
        }
    }

    @Override
    public final void installExtraDexes(ClassLoader loader, HashSet extraDexes) {
        switch (kind) {
            case 0:
                DexLoaderSupport.loadPaths(loader, extraDexes, new PathHandler(28));
                return;
            default:
                DexLoaderSupport.loadPaths(loader, extraDexes, new PathHandler(28));
                return;
        }
    }

    /**
     * A failed result is logged with its exception, a successful one silently; the return is
     * always null.
     */
    @Override
    public final Object apply(AsyncResult result) {
        if (!result.isSuccessful()) {
            Log.e("FirebaseCrashlytics", "Error fetching settings.", result.getException());
        }
        return null;
    }

    @Override
    public final void logEvent(Bundle bundle) {
        // Level 3 is Log.DEBUG, so the notice appears only when debug logging is on for the tag;
        // the bundle is never used.
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null);
        }
    }
}
