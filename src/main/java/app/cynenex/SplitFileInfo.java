/*
 * Immutable value that pairs a split's file with its id, with equality, hashing and text all based
 * on both.
 */
package app.cynenex;

import java.io.File;

public final class SplitFileInfo {

  public final File splitFile;

  public final String splitId;

  public SplitFileInfo(File splitFile, String splitId) {
    this.splitFile = splitFile;
    // Only splitId is null-checked. A null splitFile is accepted but makes equals and hashCode
    // throw NullPointerException, while toString prints "null".
    if (splitId == null) {
      throw new NullPointerException("Null splitId");
    }
    this.splitId = splitId;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SplitFileInfo) {
      SplitFileInfo that = (SplitFileInfo) o;
      return this.splitFile.equals(that.splitFile) && this.splitId.equals(that.splitId);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return ((this.splitFile.hashCode() ^ 1000003) * 1000003) ^ this.splitId.hashCode();
  }

  @Override
  public final String toString() {
    String valueOf = String.valueOf(this.splitFile);
    String str = this.splitId;
    // 35 is the fixed text's length: 24 for the prefix, 10 for ", splitId=" and 1 for the closing
    // brace.
    StringBuilder sb = new StringBuilder(valueOf.length() + 35 + str.length());
    sb.append("SplitFileInfo{splitFile=");
    sb.append(valueOf);
    sb.append(", splitId=");
    sb.append(str);
    sb.append("}");
    return sb.toString();
  }
}
