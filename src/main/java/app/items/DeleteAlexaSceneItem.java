package app.items;

/**
 * One scene held by the voice service, offered for removal: the scene and whether it is ticked.
 */
public final class DeleteAlexaSceneItem {
    public final Scene scene;
    public boolean checked;

    public DeleteAlexaSceneItem(Scene scene) {
        this.scene = scene;
    }

    /** A scene as the voice service lists it: its number and its name. */
    public static final class Scene {
        public final int id;
        public final String name;

        public Scene(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
