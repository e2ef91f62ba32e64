package com.dranomex.leader.cpm.surveys;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing for a survey answer grid with mSpanCount columns; a span count of 0 makes the modulo
 * throw.
 */
public class AnswerItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpanCount = 0;

    public AnswerItemDecoration(int spanCount) {
        this.mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        // The final row holds the remainder of items: with item count 8 and span 3 its last 2
        // items lose their bottom gap; with 6 items the whole last row of 3 does.
        float remainder = parent.getAdapter().getItemCount()%mSpanCount;

        // Items in the final row get no bottom offset so the grid does not end with a trailing
        // 16px gap.
        if (((remainder==0)&&(parent.getAdapter().getItemCount() - (parent.getChildAdapterPosition(view) + 1) < mSpanCount)) || ((remainder!=0)&&(parent.getAdapter().getItemCount() - (pos + 1) < remainder))) {
            outRect.bottom = 0;
        } else {
            outRect.bottom = 16;
        }

        // Only the first column gets a right gap; a span of 1 gets none.
        if (mSpanCount>1&&parent.getChildAdapterPosition(view)%mSpanCount == 0) {
            outRect.right = 16;
        }
    }
}
