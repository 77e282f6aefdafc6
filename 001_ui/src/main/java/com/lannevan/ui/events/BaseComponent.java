package com.lannevan.ui.events;

/**
 * Template for taking a component down in a fixed order. Subclasses override the steps they need; {@link #execute()}
 * (alias {@link #disposeAll()}) runs them all: initialize, bindings, observers, views, model, tab, owner.
 */
public abstract class BaseComponent {

    public final void execute() {
        initialize();
        disposeBindings();
        disposeObservers();
        disposeViews();
        disposeModel();
        disposeTab();
        disposeOwner();
    }

    public final void disposeAll() {
        execute();
    }

    /** First step, e.g. releasing shared resources. */
    protected void initialize() {
    }

    protected void disposeBindings() {
    }

    protected void disposeObservers() {
    }

    protected void disposeViews() {
    }

    protected void disposeModel() {
    }

    protected void disposeTab() {
    }

    /** Last step: disposes the owner itself. */
    protected void disposeOwner() {
    }
}
