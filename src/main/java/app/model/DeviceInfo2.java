package app.model;

/**
 * One model of the model table (image names per model).
 */
public class DeviceInfo2 {
    public String modelName;
    public int netmoduleGeneration;
    public String imagePower;
    public String imageConnect;

    /** The model name (what the model list shows). */
    public String getName() {
        return modelName;
    }
}
