/*
 * Contract for patching a dex file into an object, reporting success.
 */
package app.bundle;

import java.io.File;

public interface DexPatcher {
    boolean patchDex(Object obj, File dexFile, File dexDir);
}
