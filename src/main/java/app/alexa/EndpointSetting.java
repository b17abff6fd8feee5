/*
 * Plain mutable holder for one endpoint setting's values, with no logic.
 */
package app.alexa;

public final class EndpointSetting {
    public int count;
    public boolean enabled;
    public String rootPath;
    public int order;
    public int type;
    public String value;
}
