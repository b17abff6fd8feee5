/*
 * Holds an album's identity, its artwork lists and a fixed set of size labels, and picks one cover
 * URL from the sized image entries. Callers fill imageEntries after construction; getCoverArt then
 * ranks those entries by the labels the constructor sets, logs the size it chose and returns that
 * entry's URL.
 */
package app.ixdavan;

import app.reporting.LocationPrefs;
import app.rooms.Checks;

import java.util.ArrayList;

/**
 * Album metadata with its track entries (images) and cover images. images and imageEntries start empty, and coverArtUrl
 * starts as an empty string rather than null.
 */
public final class AlbumArt {
   public final ArrayList<CoverArtInfo> imageEntries;
   public final String albumId;
   public final String title;
   public final ArrayList<ArtworkEntry> images;
   public String coverArtUrl = "";
   public final String artist;
   public final String sizeXLarge;
   public final String sizeLarge;
   public final String sizeMedium;
   public final String sizeSmall;
   public final String sizeThumbnail;

   // Returns the URL of the largest listed size (XLARGE > LARGE > MEDIUM > SMALL > THUMBNAIL).
   public final String getCoverArt() {
      // Both stay null until an entry matches a known label, so an empty list, or one holding only
      // unknown sizes, returns null and logs "Size=null".
      String imageSize = null;
      String imageUrl = null;
      for(CoverArtInfo entry: (ArrayList<CoverArtInfo>) this.imageEntries) {
         // An XLARGE entry always replaces the current pick, and each lower label replaces it only
         // when nothing larger is held, so among entries of equal size the last one in the list
         // wins. Example: MEDIUM a, XLARGE b, LARGE c picks a, then b, and keeps b.
         if (Checks.isSame(entry.size, this.sizeXLarge)) {
            imageUrl = entry.url;
            imageSize = entry.size;
         } else if (Checks.isSame(entry.size, this.sizeLarge)) {
            if (!Checks.isSame(imageSize, this.sizeXLarge)) {
               imageUrl = entry.url;
               imageSize = entry.size;
            }
         } else if (Checks.isSame(entry.size, this.sizeMedium)) {
            if (!Checks.isSame(imageSize, this.sizeXLarge) && !Checks.isSame(imageSize, this.sizeLarge)) {
               imageUrl = entry.url;
               imageSize = entry.size;
            }
         } else if (Checks.isSame(entry.size, this.sizeSmall)) {
            if (!Checks.isSame(imageSize, this.sizeXLarge) && !Checks.isSame(imageSize, this.sizeLarge) && !Checks.isSame(imageSize, this.sizeMedium)) {
               imageUrl = entry.url;
               imageSize = entry.size;
            }
         } else if (Checks.isSame(entry.size, this.sizeThumbnail) && !Checks.isSame(imageSize, this.sizeXLarge) && !Checks.isSame(imageSize, this.sizeLarge) && !Checks.isSame(imageSize, this.sizeMedium) && !Checks.isSame(imageSize, this.sizeSmall)) {
            imageUrl = entry.url;
            imageSize = entry.size;
         }
      }

      LocationPrefs.checkMessage("getCoverArt Size=" + imageSize);
      return imageUrl;
   }

   /**
    * The size labels are fixed here, so every instance ranks the same five strings.
    */
   public AlbumArt(String albumId, String artist, String title) {
      this.sizeXLarge = "XLARGE";
      this.sizeLarge = "LARGE";
      this.sizeMedium = "MEDIUM";
      this.sizeSmall = "SMALL";
      this.sizeThumbnail = "THUMBNAIL";
      this.title = title;
      this.artist = artist;
      this.albumId = albumId;
      this.images = new ArrayList<>();
      this.imageEntries = new ArrayList();
   }
}
