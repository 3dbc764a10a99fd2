/*
 * Callback contract that hands a listener the selected item's index.
 */
package com.dream.personalinfo.timepicker;

public interface LoopListener {
    void onItemSelect(int item);
}
