package app.views;

import android.view.View;

import androidx.viewbinding.ViewBindings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Finds the views of an inflated layout for the hand-written view bindings, and the child
 * elements of the XML replies of the internet-radio service.
 */
public final class ViewFinder {
    private ViewFinder() {
    }

    /**
     * The view with {@code id} in the tree under {@code rootView} (the root itself or one of its
     * descendants), or null when there is none.
     */
    public static <T extends View> T findChildViewById(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }

    public static <T extends View> T findChildView(View rootView, int id) {
        return findChildViewById(rootView, id);
    }

    public static <T extends View> T findView(View rootView, int id) {
        return findChildViewById(rootView, id);
    }

    public static <T extends View> T findOptional(View rootView, int id) {
        return findChildViewById(rootView, id);
    }

    public static <T extends View> T find(View rootView, int id) {
        return findChildViewById(rootView, id);
    }

    public static <T extends View> T findChildById(View rootView, int id) {
        return findChildViewById(rootView, id);
    }

    public static <T extends View> T findChild(View rootView, int id) {
        return findChildViewById(rootView, id);
    }

    // ---------------------------------------------------------------------------------------
    // XML replies

    /** The first child element of {@code parent} named {@code name}, or null. */
    public static Node findChild(String name, Node parent) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (name.equals(child.getNodeName())) {
                return child;
            }
        }
        return null;
    }

    /** The text inside the element. */
    public static String textOf(Node node) {
        return node.getTextContent();
    }
}
