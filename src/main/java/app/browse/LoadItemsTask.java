/*
 * Rebuilds owner.allItems, the flat list of search entries, from the fragment's artist, album and
 * track cursors in that order. It is a Kotlin suspend lambda with no suspension point, so it runs
 * to completion in one call. invoke makes a fresh copy bound to the given continuation and calls
 * invokeSuspend straight away. The first row of each section is marked as its head and carries the
 * cursor's row count, while later rows carry false and 0. The LoadContext's cancelled flag is read
 * before each section, so a cancel stops the build between sections and leaves the rows already
 * added.
 */
package app.browse;

import android.database.Cursor;

import app.albumart.LocalBrowseCursorAdapter;
import app.rooms.Checks;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import app.util.FileTypes;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.util.ArrayList;

/**
 * Loads list of items.
 */
public final class LoadItemsTask extends SuspendLambda
    implements Function2<Object, Object, Object> {

  /* Parameters */
  public final LocalSearchFragment owner;
  /**
   * Only its cancelled flag is read here, so setting it elsewhere stops the build at the next
   * section boundary.
   */
  public final LoadContext state;

  public LoadItemsTask(
      LocalSearchFragment owner,
      LoadContext aState,
      Continuation completion) {
    // Arity 2 matches Function2, whose two arguments are the scope and the continuation passed to
    // invoke.
    super(2,completion);
    this.owner=owner;
    this.state=aState;
  }

  @Override
  public Continuation create(Object result,Continuation $completion) {
    // The result argument is unused, and each copy shares owner and state with this one.
    return new LoadItemsTask(this.owner,this.state,$completion);
  }

  @Override
  public Object invokeSuspend(Object $result) {
    Checks.throwOnFailure($result);
    ArrayList items=owner.allItems;
    Checks.checkNotNull(items);
    // Any other code that synchronizes on this same list waits until clearing and rebuilding have
    // both ended.
    synchronized(items) {
      overlapped:
      {
        try {
          Checks.checkNotNull(owner.allItems);
          // The list is cleared before the first cancel check, so a task cancelled before it
          // starts still leaves an empty list.
          owner.allItems.clear();
          if(state.cancelled) break overlapped;
          String title;
          String prevTitle;
          Cursor cursor;
          int artistCol;
          int artist;
          int id;
          int i;
          long l;
          if(owner.artistCursor!=null&&
              owner.artistCursor.moveToFirst()) {
            cursor=owner.artistCursor;
            Checks.checkNotNull(cursor);
            artistCol=cursor.getColumnIndex("artist");
            cursor=owner.artistCursor;
            Checks.checkNotNull(cursor);
            artist=cursor.getColumnIndex("_id");
            Checks.checkNotNull(owner.allItems);
            // The head artist row puts the name first and the empty string second, followed by
            // kind 1, its _id, true, true and the count. For example, 3 artist rows give one head
            // entry with count 3 and then two entries with false and 0.
            title="";
            cursor=owner.artistCursor;
            Checks.checkNotNull(cursor);
            prevTitle=cursor.getString(artistCol);
            cursor=owner.artistCursor;
            Checks.checkNotNull(cursor);
            l=cursor.getLong(artist);
            cursor=owner.artistCursor;
            Checks.checkNotNull(cursor);
            owner.allItems.add(new LocalSearchStatus(prevTitle,
                title,null,1,l,true,true,cursor.getCount()));
            // moveToNext carries on from the first row, so each later row is added once, with the
            // head flag false and a count of 0.
            while(owner.artistCursor.moveToNext()) {
              Checks.checkNotNull(owner.allItems);
              cursor=owner.artistCursor;
              Checks.checkNotNull(cursor);
              title=cursor.getString(artistCol);
              cursor=owner.artistCursor;
              Checks.checkNotNull(cursor);
              prevTitle="";
              l=cursor.getLong(artist);
              owner.allItems.add(new LocalSearchStatus(title,
                  prevTitle,null,1,l,false,true,0));
            }
          }

          if(state.cancelled) break overlapped;
          if(owner.albumCursor!=null&&
              owner.albumCursor.moveToFirst()) {
            cursor=owner.albumCursor;
            Checks.checkNotNull(cursor);
            // Album entries use kind 2 and carry the album name, the artist and the album_art
            // value, so only this section passes an artwork value instead of null.
            artistCol=cursor.getColumnIndex("album");
            cursor=owner.albumCursor;
            Checks.checkNotNull(cursor);
            artist=cursor.getColumnIndex("artist");
            cursor=owner.albumCursor;
            Checks.checkNotNull(cursor);
            i=cursor.getColumnIndex("album_art");
            cursor=owner.albumCursor;
            Checks.checkNotNull(cursor);
            id=cursor.getColumnIndex("_id");
            Checks.checkNotNull(owner.allItems);
            cursor=owner.albumCursor;
            Checks.checkNotNull(cursor);
            prevTitle=cursor.getString(artistCol);
            cursor=owner.albumCursor;
            Checks.checkNotNull(cursor);
            title=cursor.getString(artist);
            cursor=owner.albumCursor;
            Checks.checkNotNull(cursor);
            String artName=cursor.getString(i);
            cursor=owner.albumCursor;
            Checks.checkNotNull(cursor);
            l=cursor.getLong(id);
            cursor=owner.albumCursor;
            Checks.checkNotNull(cursor);
            owner.allItems.add(new LocalSearchStatus(prevTitle,
                title,artName,2,l,true,true,cursor.getCount()));
            while(owner.albumCursor.moveToNext()) {
              Checks.checkNotNull(owner.allItems);
              cursor=owner.albumCursor;
              Checks.checkNotNull(cursor);
              prevTitle=cursor.getString(artistCol);
              cursor=owner.albumCursor;
              Checks.checkNotNull(cursor);
              title=cursor.getString(artist);
              cursor=owner.albumCursor;
              Checks.checkNotNull(cursor);
              String artName2=cursor.getString(i);
              cursor=owner.albumCursor;
              Checks.checkNotNull(cursor);
              l=cursor.getLong(id);
              owner.allItems.add(
                  new LocalSearchStatus(prevTitle,title,artName2,2,
                      l,false,true,0));
            }
          }

          if(state.cancelled) break overlapped;
          if(owner.trackCursor!=null&&
              owner.trackCursor.moveToFirst()) {
            cursor=owner.trackCursor;
            Checks.checkNotNull(cursor);
            artistCol=cursor.getColumnIndex("title");
            cursor=owner.trackCursor;
            Checks.checkNotNull(cursor);
            id=cursor.getColumnIndex("artist");
            cursor=owner.trackCursor;
            Checks.checkNotNull(cursor);
            i=cursor.getColumnIndex("album_id");
            cursor=owner.trackCursor;
            Checks.checkNotNull(cursor);
            artist=cursor.getColumnIndex("_id");
            cursor=owner.trackCursor;
            Checks.checkNotNull(cursor);
            // The _data path decides the valid flag, so a track whose file FileTypes.isSupported
            // rejects is still listed but flagged false.
            int folderCol=cursor.getColumnIndex("_data");
            cursor=owner.trackCursor;
            Checks.checkNotNull(cursor);
            title=cursor.getString(artistCol);
            cursor=owner.trackCursor;
            Checks.checkNotNull(cursor);
            String artistTitle=cursor.getString(id);
            cursor=owner.trackCursor;
            Checks.checkNotNull(cursor);
            l=cursor.getLong(artist);
            int defVal=LocalBrowseCursorAdapter.defaultValue;
            cursor=owner.trackCursor;
            Checks.checkNotNull(cursor);
            boolean valid=FileTypes.isSupported(
                cursor.getString(folderCol));
            cursor=owner.trackCursor;
            Checks.checkNotNull(cursor);
            LocalSearchStatus frag=new LocalSearchStatus(title,
                artistTitle,null,0,l,true,valid,cursor.getCount());
            cursor=owner.trackCursor;
            Checks.checkNotNull(cursor);
            // albumId is not a constructor argument, so it is set on the entry after creation and
            // before the entry joins the list.
            frag.albumId=cursor.getLong(i);
            Checks.checkNotNull(owner.allItems);
            owner.allItems.add(frag);
            while(owner.trackCursor.moveToNext()) {
              cursor=owner.trackCursor;
              Checks.checkNotNull(cursor);
              String trackTitle=cursor.getString(artistCol);
              cursor=owner.trackCursor;
              Checks.checkNotNull(cursor);
              artistTitle=cursor.getString(id);
              cursor=owner.trackCursor;
              Checks.checkNotNull(cursor);
              l=cursor.getLong(artist);
              defVal=LocalBrowseCursorAdapter.defaultValue;
              cursor=owner.trackCursor;
              Checks.checkNotNull(cursor);
              valid=FileTypes.isSupported(
                  cursor.getString(folderCol));
              LocalSearchStatus status=
                  new LocalSearchStatus(trackTitle,artistTitle,
                  null,0,l,false,valid,0);
              cursor=owner.trackCursor;
              Checks.checkNotNull(cursor);
              // Each later track gets its albumId the same way, from the album_id column of the
              // current row.
              status.albumId=cursor.getLong(i);
              Checks.checkNotNull(owner.allItems);
              owner.allItems.add(status);
            }
          }
        } catch(Exception e) {
          // A failing cursor ends the load with what was read so far.
        }
      }
    }
    // No suspension point exists above, so the task finishes in this single call and returns Unit.
    return Unit.INSTANCE;
  }

  @Override
  public Object invoke(Object p1,Object p2) {
    // p1 and p2 are cast to a scope and a continuation, and a fresh copy then runs at once, so
    // each invoke performs a separate full rebuild.
    return ((LoadItemsTask)create(
        (CoroutineScope)p1,(Continuation)p2)).invokeSuspend(Unit.INSTANCE);
  }
}
