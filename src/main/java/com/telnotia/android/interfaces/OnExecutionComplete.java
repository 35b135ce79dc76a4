/*
 * Callback receiving a result string and a payload string on completion.
 */
package com.telnotia.android.interfaces;

public interface OnExecutionComplete {
    public void onExecutionCompleteResult(String result, String payload);
}
