package com.lannevan.ui.application.jvm;

import com.google.common.base.Optional;

/**
 * Source of the value of a JVM start argument.
 */
interface ArgumentSource {

    Optional<String> findArgument(String key);
}
