/*
 * Immutable holder for one artwork URL kept in AlbumArt's images list.
 */
package app.ixdavan;

public final class ArtworkEntry {
   public final String url;

   public ArtworkEntry(String url, String type) {
      this.url = url;
   }
}
