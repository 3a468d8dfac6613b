/*
 * Callback for a click on a selectable item at a list position.
 */
package com.renvivex.swstclient.controller.selection;

import com.renvivex.swstclient.quiz.choice.SelectableItem;

public interface ItemClickListener {

    public void onItemClick(SelectableItem item, int position);

}
