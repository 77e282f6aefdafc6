package com.lannevan.ui.functor.view;

/**
 * What a {@link ViewListenable} is told about: the id of the pressed view button.
 */
public interface ViewChangeListener {
}
