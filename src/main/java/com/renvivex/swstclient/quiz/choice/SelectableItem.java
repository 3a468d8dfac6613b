/*
 * Contract for cells whose selected look is set and read directly, and which are passed to the
 * selection controllers.
 */
package com.renvivex.swstclient.quiz.choice;

/**
 * 可被选中的Item
 */

public interface SelectableItem {
    void setItemSelected(boolean selected);

    boolean isItemSelected();
}
