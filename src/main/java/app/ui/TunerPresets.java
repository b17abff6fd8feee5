package app.ui;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * What a tip image download needs once the bitmap arrives: the fragment that must still be
 * attached, the cache file name to store the bitmap under, the view that shows it, and the name of
 * a bundled drawable to fall back on when the download fails.
 */
public final class TunerPresets {
    public final Fragment fragment;
    public final String fileName;
    public final ImageView imageView;
    public final String fallbackName;

    public TunerPresets(Fragment fragment, String fileName, ImageView imageView, String fallbackName) {
        this.fragment = fragment;
        this.fileName = fileName;
        this.imageView = imageView;
        this.fallbackName = fallbackName;
    }
}
