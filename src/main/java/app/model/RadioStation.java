/*
 * Station record holding names, a frequency string, a link and a tag list.
 */
package app.model;

import java.util.ArrayList;

public final class RadioStation {
    public String name;
    public String code;
    public String frequency;
    public String url;

    public ArrayList tags;
}
