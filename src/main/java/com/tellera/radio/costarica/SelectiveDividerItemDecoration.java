package com.tellera.radio.costarica;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the theme's list divider before each child whose view holder allows it, and adds extra
 * spacing before the first content item and after the last adapter item.
 */
public class SelectiveDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int orientation; // Can be either LinearLayoutManager.HORIZONTAL or LinearLayoutManager.VERTICAL
    private int padding; // Padding in pixels
    private boolean drawByDefault;
    private boolean hasHeader;
    private int offset;

    public interface DividerCondition {
        boolean isDividerAllowed();
    }

    public SelectiveDividerItemDecoration(Context context, AttributeSet attrs, int orientation) {
        // Read the list divider drawable from the current theme.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        this.divider = a.getDrawable(0);
        a.recycle();

        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }

        this.orientation = orientation;
        this.hasHeader = true; // the first item is treated as a header
        this.padding = context.getResources().getDimensionPixelOffset(R.dimen.material_padding);
        // The edge offset and the divider padding both come from material_padding, so they are
        // always equal here.
        this.offset = padding;
    }

    /**
     * A holder that implements DividerCondition decides for itself. Any other holder gets
     * drawByDefault, which is never assigned in this class and so stays false.
     */
    private boolean shouldDrawDivider(View view, RecyclerView recyclerView) {
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);

        if (holder instanceof DividerCondition) {
            return ((DividerCondition) holder).isDividerAllowed();
        }
        else {
            // The view holder does not implement DividerCondition
            // Depending on the value of drawByDefault, we may or may not draw the divider above it.
            return drawByDefault;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
        int itemPosition = parent.getChildLayoutPosition(view);
        int adapterSize = parent.getAdapter().getItemCount();
        int leftOffset = 0, rightOffset = 0;

        // With a header, the first content item is at position 1; without one, it is at 0. The
        // else-if means a single item that is both first and last gets only the leading offset.
        // For example, with a header and 5 items, position 1 gets the leading offset and position
        // 4 gets the trailing one.
        if(itemPosition == (hasHeader ? 1 : 0)) {

            leftOffset = offset;

        }else if(itemPosition == parent.getAdapter().getItemCount() - 1){

            rightOffset = offset;
        }

        // Position 0 never gets divider space, whatever its holder says. With a 1px divider and
        // 16px padding, the first content item gets 1+16+16=33px before it, and a middle item gets
        // 17px.
        if(itemPosition > 0 && shouldDrawDivider(view, parent)) {

            //we are here because divider should be drawn
            //reserve room for the divider at top or left plus the padding

            if(orientation == LinearLayoutManager.VERTICAL){
                outRect.set(0, divider.getIntrinsicHeight(), 0, 0);
                outRect.set(0, divider.getIntrinsicHeight() + leftOffset + padding, 0, rightOffset);
            } else {
                outRect.set(divider.getIntrinsicWidth(), 0, 0, 0);
                outRect.set(divider.getIntrinsicWidth() + leftOffset + padding, 0, rightOffset, 0);
            }
        }else{
            //we are here when divider should not be drawn or
            //its the first item
            if(orientation == LinearLayoutManager.VERTICAL){
                // Without a divider only the edge offsets apply, which are 0 for middle items.
                outRect.set(0, leftOffset, 0, rightOffset);
            } else {
                outRect.set(leftOffset, 0, rightOffset, 0);
            }
        }

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Initialized up front so the compiler sees them as definitely assigned
        int left = 0, right = 0, top = 0, bottom = 0, size;
        int childCount = parent.getChildCount();

        // A vertical divider spans the parent's width inside its padding; a horizontal one spans
        // its height.
        if (orientation == LinearLayoutManager.VERTICAL) {
            size = divider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
        } else { //horizontal
            size = divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        // The loop starts at child index 1, so the first attached view, whatever its adapter
        // position, never has a divider drawn.
        for (int i = 1; i < childCount; i++) {
            View child = parent.getChildAt(i);

            if (shouldDrawDivider(child, parent)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                if (orientation == LinearLayoutManager.VERTICAL) {
                    // Translation is added so the divider follows items that are animating,
                    // rounded by adding 0.5 before the int cast. For example, a translationY of
                    // 2.6 adds 3.
                    top = child.getTop() - params.topMargin + (int) (child.getTranslationY() + 0.5f);
                    bottom = top + size;
                }
                else { //horizontal
                    left = child.getLeft() - params.leftMargin + (int) (child.getTranslationX() + 0.5f);
                    right = left + size;
                }
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);

            }
        }
    }

}
