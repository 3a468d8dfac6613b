/*
 * Shows quiz answer choices as a grid of AnswerItemView cells and tracks which are picked through
 * a SelectionController chosen by setMode. loadAnswers waits until the view has a height, then
 * sizes rows to fill it, sets the column count, resets the controller to the answer count and
 * installs the adapter. Taps go through onItemClick, which flips the cell's own look and then
 * reports the cell to the controller. getResult reads the picked indices back from the controller.
 * setMode must run before loadAnswers, getResult, clearSelection or setResult, because the
 * controller is only assigned there.
 */
package com.renvivex.swstclient.quiz.choice;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.renvivex.swstclient.controller.selection.MultiSelectController;
import com.renvivex.swstclient.controller.selection.SelectionController;
import com.renvivex.swstclient.controller.selection.SingleSelectController;

import java.util.List;

public class AnswerGroupView extends GridView implements AdapterView.OnItemClickListener {
    private int itemHeight;
    private SelectionController selectionController;

    public AnswerGroupView(Context context) {
        this(context, null);
    }

    public AnswerGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnItemClickListener(this);
    }

    /**
     * Mode 0 gives single choice and 1 gives multiple choice; any other value falls back to single
     * choice. Each call replaces the controller, so earlier selections are dropped.
     */
    public void setMode(int mode) {
        switch (mode) {
            case 0:
                selectionController = new SingleSelectController();
                break;
            case 1:
                selectionController = new MultiSelectController();
                break;
            default:
                selectionController = new SingleSelectController();
        }
    }

    public void loadAnswers(final int column, final String[] answers, final float textSize) {
        // Posted so the work runs after layout, when getHeight returns the grid's real height.
        post(new Runnable() {
            @Override
            public void run() {
                // Rounded up, so column must be nonzero and answers nonempty, otherwise rows is 0
                // and the next line divides by zero. For example, 5 answers in 2 columns gives 3
                // rows.
                final int rows = (answers.length + column - 1) / column;

                // Splits the height, minus the gaps between rows, evenly; e.g. height 300 with 3
                // rows and spacing 15 gives (300 - 30) / 3 = 90 px per cell. It must be set before
                // setAdapter, because getView reads it.
                itemHeight = (getHeight() - (rows - 1) * getVerticalSpacing()) / rows;

                // 设置列数
                setNumColumns(column);
                selectionController.initSelection(answers.length);

                // 设置adapter
                setAdapter(new AnswerAdapter(answers, textSize));
            }
        });
    }

    public List<Integer> getResult() {
        return selectionController.getSelectedIndices();
    }

    public void clearSelection() {
        selectionController.clearSelection();

        // Only children that are currently laid out are reset; cells built later take their state
        // from the controller in getView.
        final int childCnt = this.getChildCount();
        for (int i = 0; i < childCnt; i++) {
            final SelectableItem view = (SelectableItem) this.getChildAt(i);
            view.setItemSelected(false);
        }
    }

    /**
     * Applies a saved selection. Visible cells whose id (their position, set in getView) is in
     * indices are turned on through onItemClick, so the controller records them; every other
     * visible cell is turned off.
     */
    public void setResult(List<Integer> indices) {
        selectionController.clearSelection();

        final int childCount = getChildCount();
        for(int i = 0; i < childCount; i++) {
            final View view = getChildAt(i);

            if (indices.contains(view.getId())) {
                if (!selectionController.isSelected(view.getId())|| !(((SelectableItem)view).isItemSelected())) {
                    ((SelectableItem)view).setItemSelected(false);
                    // The cell is cleared first so that the toggle in onItemClick turns it on.
                    this.onItemClick(null, view, view.getId(), 0);
                }
            } else {
                ((SelectableItem)view).setItemSelected(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cell's new state is set before the controller sees it, so the controller gets the
        // item already toggled and may then change other items, for example in single-choice mode.
        final SelectableItem key = (SelectableItem) view;
        final boolean isSelect = !key.isItemSelected();

        key.setItemSelected(isSelect);
        selectionController.select(position, key);
    }

    private class AnswerAdapter extends BaseAdapter {
        private String[] answers;
        private float textSize;

        AnswerAdapter(String[] answers, float textSize) {
            this.answers = answers;
            this.textSize = textSize;
        }

        @Override
        public int getCount() {
            return answers.length;
        }

        @Override
        public Object getItem(int position) {
            return answers[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AnswerItemView view;
            if (convertView == null) {
                view = new AnswerItemView(getContext());
                // Height is applied only when a cell is created; recycled cells keep the height
                // they were given when made.
                view.setHeight(itemHeight);
            } else {
                view = (AnswerItemView) convertView;
            }

            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // The position becomes the view id, which setResult matches against the saved indices.
            view.setId(position);
            view.setItemSelected(selectionController.isSelected(position));

            if (selectionController.isSelected(position)) {
                view.setItemSelected(true);
            }

            view.setText(answers[position]);

            return view;
        }
    }
}
