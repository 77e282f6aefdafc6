package com.lannevan.ui.functor.view.result.container;

/**
 * Simple functional interface that takes a pair of integers and does something.
 *
 */
@FunctionalInterface
public interface DualIntConsumer {

   /**
    * Provides this functional interface with two integers to consume.
    *
    * @param value1
    *           Value 1
    * @param value2
    *           Value 2
    */
   void accept(int value1, int value2);

}
