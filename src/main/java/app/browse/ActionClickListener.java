/*
 * Opens the playlist picker for one database ID on click, with the kind fixed at construction
 * deciding where the Activity or Context comes from. Kinds 0, 1 and 2 treat the owner as a
 * LocalSearchFragment and pass the kind through unchanged. Any other kind treats the owner as a
 * FolderBrowseAdapter and passes 0.
 */
package app.browse;

import android.view.View;

import app.adapters.FolderBrowseAdapter;
import app.parser.ResponseParser;
import app.rooms.Checks;

/**
 * Handles action button click.
 */
public final class ActionClickListener implements View.OnClickListener  {

  /**
   * Action parameters.
   */
  public final int kind;
  /**
   * Must match kind: a LocalSearchFragment for kinds 0 to 2 and a FolderBrowseAdapter otherwise,
   * or the cast in onClick throws ClassCastException.
   */
  public final Object owner;
  public final long id;

  /**
   * Constructor.
   *
   * @param aKind Action type.
   * @param aID Database ID.
   * @param aFragment Fragment or adapter.
   */
  public ActionClickListener(
      final int aKind,
      final long aID,
      final Object aFragment) {
    kind=aKind;
    owner=aFragment;
    id=aID;
  }

  /**
   * Called for on click event.
   *
   * @param view View clicked.
   */
  @Override
  public void onClick(
      final View view) {
    int k=kind;
    LocalSearchFragment fragment;
    FolderBrowseAdapter adapter;
    long dbId=id;
    switch(k) {
      case 0:
        fragment=(LocalSearchFragment)owner;
        Checks.checkNotNullParameter(fragment,"this$0");
        ResponseParser.showPlaylistPicker(
            fragment.getActivity(),dbId,
            0);
        break;
      case 1:
        fragment=(LocalSearchFragment)owner;
        Checks.checkNotNullParameter(fragment,"this$0");
        ResponseParser.showPlaylistPicker(
            fragment.getActivity(),dbId,
            1);
        break;
      case 2:
        fragment=(LocalSearchFragment)owner;
        Checks.checkNotNullParameter(fragment,"this$0");
        ResponseParser.showPlaylistPicker(
            fragment.getActivity(),dbId,
            2);
        break;
      default:
        // Every kind outside 0 to 2 lands here, so the picker gets the adapter's context and 0 as
        // its last argument rather than the kind.
        adapter=(FolderBrowseAdapter)owner;
        int defaultValue=
            FolderBrowseAdapter.zero;
        Checks.checkNotNullParameter(adapter,"this$0");
        ResponseParser.showPlaylistPicker(
            adapter.context,
            dbId,0);
        break;
    }
  }
}
