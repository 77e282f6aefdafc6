package com.lannevan.ui.functor.view.result.container;

/**
 * Selects the text range from start to end.
 */
@FunctionalInterface
public interface SelectionCallback extends DualIntConsumer {
}
