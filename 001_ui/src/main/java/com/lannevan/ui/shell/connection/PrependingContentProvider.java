/*
 * Wraps another JFace structured content provider and puts an extra root element, made by the
 * subclass's createRoot, in front of whatever the delegate returns. Input changes and disposal are
 * passed straight to the delegate.
 */
package com.lannevan.ui.shell.connection;

import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public abstract class PrependingContentProvider implements IStructuredContentProvider {
    private final IStructuredContentProvider delegate;

    protected PrependingContentProvider(IStructuredContentProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
        delegate.inputChanged(viewer, oldInput, newInput);
    }

    @Override
    public Object[] getElements(final Object inputElement) {
        Object[] elements = delegate.getElements(inputElement);
        // An empty result is returned unchanged and createRoot is not called, so a viewer with no
        // elements shows no root either.
        if (elements.length == 0) return elements;

        return prependRoot(elements);
    }

    protected Object[] prependRoot(Object[] elements) {
        Deque<Object> deque = new LinkedList<>(Arrays.asList(elements));
        deque.offerFirst(createRoot());

        return deque.toArray();
    }

    protected abstract Object createRoot();

    @Override
    public void dispose() {
        delegate.dispose();
    }
}
