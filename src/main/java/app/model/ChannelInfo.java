package app.model;

/**
 * flag is a Boolean, so null stays distinct from false.
 */
public final class ChannelInfo extends ProgramBase {

    public boolean enabled = false;

    public int level = 0;

    public boolean active = false;

    public String title = null;


    public String url = null;

    public String code = null;

    public Boolean flag = null;
}
