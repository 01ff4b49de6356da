/*
 * Marker interface with no members; implementing it only adds the type.
 */
package com.base;

public interface StateTry {
}
