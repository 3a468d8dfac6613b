/*
 * Copies each clicked item's own selected flag into its position, letting any number of items be
 * selected, and reports every click to the listener.
 */
package com.renvivex.swstclient.controller.selection;

import com.renvivex.swstclient.quiz.choice.SelectableItem;

/**
 * 多选模式使用的选择策略
 */
public class MultiSelectController extends SelectionController {

    @Override
    public void select(int position, SelectableItem item) {
        selectedStates[position] = item.isItemSelected();
        if (listener != null) {
            listener.onSelectionChanged(position, item, item.isItemSelected());
        }
    }

}
