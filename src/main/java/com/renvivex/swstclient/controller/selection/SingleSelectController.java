package com.renvivex.swstclient.controller.selection;

import com.renvivex.swstclient.quiz.choice.SelectableItem;

/**
 * 单选模式使用的选择策略，选中项可以被取消
 */
public class SingleSelectController extends SelectionController {

    private SelectableItem selectedItem; // 当前选中的item
    private int selectedIndex = -1; // 当前选中item的索引


    @Override
    public void select(int position, SelectableItem item) {
        // The item is expected to be toggled already before this call. Flags restored through
        // setSelectedIndices have no held item, so they are cleared here.
        super.clearSelection();
        selectedStates[position] = item.isItemSelected();
        // The previous selection is always cleared, so clicking the selected item again deselects
        // it.
        if (selectedItem != null) {
            selectedItem.setItemSelected(false);
            selectedStates[selectedIndex] = false;
            selectedItem = null;
            selectedIndex = -1;
        }

        if (item.isItemSelected()) {
            selectedIndex = position;
            selectedItem = item;
            selectedStates[position] = true;
        }

        if (listener != null) {
            listener.onSelectionChanged(position, item, item.isItemSelected());
        }
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        selectedItem = null;
        selectedIndex = -1;
    }

}
