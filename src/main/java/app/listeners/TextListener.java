/*
 * Search callback for the radio fragment: non-empty text shows the progress view, is stored as the
 * search keyword and starts the search; null or empty text is ignored.
 */
package app.listeners;

import app.search.OnSearchListener;

public final class TextListener implements OnSearchListener {
   public final NetRadioFragment fragment;

   public TextListener(NetRadioFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onSearch(String text) {
      if (text != null && text.getBytes().length > 0) {
         NetRadioFragment fragment = this.fragment;
         fragment.progressView.setVisibility(0);
         fragment.searchKeyword = text;
         fragment.startSearch(text);
      }

   }
}
