/*
 * Reply that collects strings through addText, in call order, into a final list.
 */
package app.model;

import java.util.ArrayList;

public final class TextList extends ProgramBase {

    public final ArrayList texts = new ArrayList();

    public final void addText(String item) {
        texts.add(item);
    }
}
