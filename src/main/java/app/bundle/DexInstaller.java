/*
 * Contract for adding one dex file, or a set of extra dexes, to a ClassLoader.
 */
package app.bundle;

import java.io.File;
import java.util.HashSet;

public interface DexInstaller {
    boolean installDex(ClassLoader loader, File dexFile, File dexDir, boolean nativeSearch);

    void installExtraDexes(ClassLoader loader, HashSet extraDexes);
}
