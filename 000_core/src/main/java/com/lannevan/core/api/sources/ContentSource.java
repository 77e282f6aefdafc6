/*
 * Declares an empty type; implementing it adds no methods or state.
 */
package com.lannevan.core.api.sources;

public interface ContentSource {
}
