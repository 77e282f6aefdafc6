package com.lannevan.ui.functor.search.result;

/** Tells the listeners of a result view state that its results were updated. */
public class UpdateEvent {
}
