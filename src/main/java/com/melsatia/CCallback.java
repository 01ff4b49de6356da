/*
 * Two-outcome callback: successful receives a T0, failure receives a T1, and each returns an int.
 */
package com.melsatia;

import java.io.Serializable;

public interface CCallback<T0, T1> extends Serializable {
    int successful(T0 value);
    int failure(T1 value);
}
