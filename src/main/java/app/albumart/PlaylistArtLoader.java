/*
 * Finds album artwork for a genre or playlist by taking the album_id of its first member, then
 * returns that album's art as a Bitmap or null. The list type picks the member table and its
 * order. API 29 and later then load a sized thumbnail, while older versions decode the album_art
 * path. ArtworkLoader.loadBitmap calls invokeSuspend directly, and invoke and create rerun it on a
 * fresh copy.
 */
package app.albumart;

import android.database.Cursor;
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
 * Loads the album artwork of the first member of the genre or playlist whose id is the request's tag.
 */
public final class PlaylistArtLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ArtworkLoader loader;
    public final PlaylistArtRequest request;

    public PlaylistArtLoader(ArtworkLoader loader, PlaylistArtRequest request, Continuation continuation) {
        super(2, continuation);
        this.loader = loader;
        this.request = request;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Checks.throwOnFailure(obj);
        // -1 stands for no album found; it remains when the list type is neither 3 nor 4 or when
        // the member list is empty.
        long albumId = -1;
        int listType = ListTypes.ordinal(loader.listType);
        Cursor cursor;
        if(listType != 3) {
            if (listType == 4) {
                Checks.checkNotNull(request.tag);
                // Playlist members are read in play_order, so the first track's album is used;
                // genre members below are ordered by title instead.
                cursor = loader.context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", Long.valueOf(request.tag).longValue()), new String[]{"album_id"}, null, null, "play_order ASC");
                Checks.checkNotNull(cursor);
                albumId = cursor.moveToFirst() ? cursor.getLong(0) : -1;
                cursor.close();
            }
        }
        else {
            Checks.checkNotNull(request.tag);
            cursor = loader.context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", Long.valueOf(request.tag).longValue()), new String[]{"album_id"}, null, null, "title ASC");
            Checks.checkNotNull(cursor);
            albumId = cursor.moveToFirst() ? cursor.getLong(0) : -1;
            cursor.close();
        }

        if (Build.VERSION.SDK_INT >= 29) {
            // A negative id returns null without calling the thumbnail API.
            if (albumId >= 0) {
                Uri albumUri = Uri.withAppendedPath(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, String.valueOf(albumId));
                if (request.tag != null) {
                    Size size = new Size(request.width, request.height);
                    try {
                        return loader.context.getContentResolver().loadThumbnail(albumUri, size, null);
                    } catch (IOException e) {
                        return null;
                    }
                }
            }
        }
        else {
            String artUrl = null;
            // The id is passed as the selection argument for _id=?, so an albumId of 12 selects
            // only album row 12.
            cursor = loader.context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{"album_art"}, "_id=?", new String[]{String.valueOf(albumId)}, null);
            Checks.checkNotNull(cursor);
            if(cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("album_art");
                // getColumnIndex returns -1 when the column is absent, which leaves artUrl null.
                if(index >= 0) {
                    artUrl = cursor.getString(index);
                }
            }
            // The cursor is closed before decoding, since only the path string is still needed.
            cursor.close();

            if(artUrl != null) {
                return ArtworkLoader.decodeSampledBitmap(loader, artUrl);
            }
        }
        return null;
    }

    @Override
    public final Object invoke(Object t1, Object t2) {
        return ((PlaylistArtLoader) create((CoroutineScope) t1, (Continuation) t2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object t1, Continuation continuation) {
        return new PlaylistArtLoader(loader, request, continuation);
    }
}
