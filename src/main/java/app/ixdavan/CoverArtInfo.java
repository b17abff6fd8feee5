package app.ixdavan;

/**
 * One cover image of an album in a metadata reply: its size label (XLARGE ... THUMBNAIL) and URL.
 */
public final class CoverArtInfo {
   public final String size;
   public final String url;

   public CoverArtInfo(String size, String url) {
      this.size = size;
      this.url = url;
   }
}
