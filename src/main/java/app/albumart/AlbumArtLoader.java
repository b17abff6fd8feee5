/*
 * Finds the artwork of an artist's first album, taken in album-name order, and returns it as a
 * Bitmap or null. ArtworkLoader.loadBitmap builds one of these and calls invokeSuspend directly.
 * invoke and create also let it run as a coroutine block, each time on a fresh copy that shares
 * the same loader and request.
 */
package app.albumart;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.rooms.Checks;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.io.IOException;

/**
 * Loads the artwork of the first album of the artist whose id is the request's tag.
 */
public final class AlbumArtLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AlbumArtRequest request;
    public final ArtworkLoader loader;

    public AlbumArtLoader(ArtworkLoader loader, AlbumArtRequest request, Continuation continuation) {
        super(2, continuation);
        this.loader = loader;
        this.request = request;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Checks.throwOnFailure(obj);
        String uri = null;
        // On API 29 and later this asks MediaStore for a sized thumbnail by album id. Older
        // versions decode the album_art file path instead, and do so for only one list type.
        if (Build.VERSION.SDK_INT >= 29) {
            String[] str = {"album_id"};
            Checks.checkNotNull(request.tag);
            // Long.valueOf throws NumberFormatException on a non-numeric tag. An artist with no
            // albums leaves uri null, which gives a null result.
            Cursor cursor = loader.context.getContentResolver().query(MediaStore.Audio.Artists.Albums.getContentUri("external", Long.valueOf(request.tag).longValue()), str, null, null, "album ASC");
            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    uri = cursor.getString(0);
                }
                cursor.close();
            }
            if(uri != null) {
                // The album id string is appended as a path segment, so an id of 7 names row 7 of
                // the albums table.
                Uri albumUri = Uri.withAppendedPath(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, uri);
                if(request.tag != null) {
                    Size size = new Size(request.width, request.height);
                    try {
                        // A thumbnail that cannot be loaded (IOException) gives null rather than
                        // an error.
                        return loader.context.getContentResolver().loadThumbnail(albumUri, size, null);
                    } catch (IOException e) {
                        return null;
                    }
                }
            }
        }
        else {
            Bitmap bitmap = null;
            // indexMap sends only ordinal 2 to case 1, so for any other list type no query runs
            // and null is returned.
            switch (ListTypeMapping.indexMap[ListTypes.ordinal(loader.listType)]) {
                case 1:
                    String[] str = {"album_art"};
                    Checks.checkNotNull(request.tag);
                    Cursor cursor = loader.context.getContentResolver().query(MediaStore.Audio.Artists.Albums.getContentUri("external", Long.valueOf(request.tag).longValue()), str, null, null, "album ASC");
                    if(cursor != null) {
                        if(cursor.moveToFirst()) {
                            uri = cursor.getString(0);
                        }
                        cursor.close();
                        break;
                    }
                    break;
            }
            if (uri != null) {
                bitmap = ArtworkLoader.decodeSampledBitmap(loader, uri);
            }
            return bitmap;
        }
        return null;
    }

    @Override
    public final Object invoke(Object t1, Object t2) {
        return ((AlbumArtLoader) create((CoroutineScope) t1, (Continuation) t2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object t1, Continuation continuation) {
        return new AlbumArtLoader(loader, request, continuation);
    }
}
