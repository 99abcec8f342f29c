/*
 * Abstract holder base that subclasses can build only by passing a ConstructorTag, which the
 * constructor ignores.
 */
package app.internal;

import tag.ConstructorTag;

import holder.ResultMarker;
import holder.AbstractHolder;

public abstract class LockedBase extends AbstractHolder implements ResultMarker {
    private LockedBase() {
    }

    public LockedBase(ConstructorTag constructorTag) {
        this();
    }
}
