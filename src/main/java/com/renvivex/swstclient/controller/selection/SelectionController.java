/*
 * Holds one selected flag per item position and shares it with subclasses, whose select method
 * decides how a click changes the flags and reports it to the optional listener. initSelection
 * must run before select, isSelected or getSelectedIndices, which index the array;
 * setSelectedIndices and clearSelection return early while it is missing.
 */
package com.renvivex.swstclient.controller.selection;

import com.renvivex.swstclient.quiz.choice.SelectableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选／多选功能控制基类，继承此类来定义单选，多选实现
 */
public abstract class SelectionController {

    /*
     * Item未选定
     */
    public static final int ITEM_UNSELECTED = 0;

    /*
     * Item选定态
     */
    public static final int ITEM_SELECTED = 1;

    protected boolean[] selectedStates;

    protected OnSelectionChangedListener listener;

    /**
     * 按item数量初始化选择状态
     * @param itemCount item数量
     */
    public void initSelection(int itemCount) {
        // A new array starts all false, so calling this again drops any earlier selection.
        selectedStates = new boolean[itemCount];
    }

    /**
     * 选择某一个选择项
     * @param position item位置索引
     * @param item 当前点击的item
     */
    public abstract void select(int position, SelectableItem item);

    /**
     * 当前item的选择状态
     * @param position 当前item的索引
     * @return true为被选中
     */
    public boolean isSelected(int position) {
        return selectedStates[position];
    }

    /**
     * 获取被选中item的位置索引列表，如果没有item被选中，则会返回一个空列表
     * @return 选中item的位置索引
     */
    public List<Integer> getSelectedIndices() {
        List<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < selectedStates.length; i++) {
            if (selectedStates[i]) {
                indices.add(i);
            }
        }
        return indices;
    }

    /**
     * 设置指定位置item为选中状态，其余为未选中状态
     * @param indices 需要选中的item的索引
     */
    public void setSelectedIndices(List<Integer> indices) {
        if (indices == null || selectedStates == null) {
            return ;
        }
        // Positions outside 0..itemCount-1 in indices are ignored and duplicates add nothing;
        // every other position becomes false, so this replaces the selection rather than adding to
        // it.
        for (int i = 0; i < selectedStates.length; i++) {
            selectedStates[i] = indices.contains(i);
        }
    }

    /**
     * 清除所有item的选中状态
     */
    public void clearSelection() {
        if (selectedStates == null) {
            return ;
        }
        for (int i = 0; i < selectedStates.length; i++) {
            selectedStates[i] = false;
        }
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    public static interface OnSelectionChangedListener {
        public void onSelectionChanged(int position, SelectableItem item, boolean selected);
    }

}
