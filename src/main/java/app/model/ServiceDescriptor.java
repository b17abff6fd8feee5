/*
 * Plain description of a service: names, code, kind, link, size and a tag list, with no behaviour.
 */
package app.model;

import java.util.ArrayList;

public final class ServiceDescriptor {
    public int level;

    public String name;

    public String code;

    public String label;

    public int kind;

    public String url;

    public int width;

    public int height;

    public ArrayList tags;
}
