/*
 * Names the two logical joins, AND and OR.
 */
package com.lannevan.core.api.search;

public enum Operation {

    AND, OR
}
