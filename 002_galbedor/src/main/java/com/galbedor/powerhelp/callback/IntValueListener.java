/*
 * Callback that receives a single int value through its onSelect method.
 */
package com.galbedor.powerhelp.callback;

public interface IntValueListener {
    void onSelect(int value);
}
