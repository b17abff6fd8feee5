// Stand-in for com.google.firebase.components.ComponentRegistrar (Firebase's component runtime,
// which no registry here serves): the interface the app's component code reads. Its components
// are the app's own component definitions.
package com.google.firebase.components;

import java.util.List;

public interface ComponentRegistrar {
    List<?> getComponents();
}
