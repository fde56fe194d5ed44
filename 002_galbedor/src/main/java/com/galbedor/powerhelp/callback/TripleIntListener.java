/*
 * Callback that receives three int values together through its onResult method.
 */
package com.galbedor.powerhelp.callback;

public interface TripleIntListener {
    void onResult(int first, int second, int third);
}
