/*
 * Keeps at most one item selected: a click selects that item, unmarks the one held before, and
 * reports the change.
 */
package com.renvivex.swstclient.controller.selection;

import com.renvivex.swstclient.quiz.choice.SelectableItem;

/**
 * 单选模式使用的选择策略，点击总是选中该项
 */
public class RadioSelectController extends SelectionController {

    private SelectableItem selectedItem; // 当前item
    private int selectedIndex = -1;

    @Override
    public void select(int position, SelectableItem item) {
        // Only a repeat click on the held, still-flagged item is skipped, so it cannot be
        // deselected; while selectedIndex is -1, position != -1 is true and the short-circuit
        // avoids reading index -1.
        if (position != selectedIndex || !selectedStates[selectedIndex]) {
            if (selectedItem != null) {
                selectedItem.setItemSelected(false);
                selectedStates[selectedIndex] = false;
            }
            // Also clears flags restored through setSelectedIndices, which have no held item.
            super.clearSelection();
            selectedItem = item;
            selectedIndex = position;
            selectedItem.setItemSelected(true);
            selectedStates[selectedIndex] = true;

            if (listener != null) {
                listener.onSelectionChanged(position, item, true);
            }
        }
    }

}
