/*
 * Extends GridLayoutManager so that, in portrait orientation, the column count is chosen to make
 * cells come out close to a fixed height, while landscape keeps the requested count. The count is
 * recomputed when the layout manager is attached to a RecyclerView. If the view has no width yet,
 * a one-shot global-layout listener recomputes it after the first layout. setSpanCount is
 * overridden to record each applied value, so every recomputation starts its search from the last
 * chosen count.
 */
package com.ixtevia.DjDanceMonkey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {
  /**
   * Recomputes the span count once after layout, when the view's width is known.
   */
  protected	final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private RecyclerView recyclerView;

		public SpanCountLayoutListener(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		public final void onGlobalLayout() {
			// The listener removes itself first, so it runs only once; the removal method was
			// renamed at JELLY_BEAN, hence the version check.
			RecyclerView localView = this.recyclerView;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				localView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				localView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}

			GridLayoutManager manager = (GridLayoutManager) this.recyclerView.getLayoutManager();

			// Starts the search from the span count currently recorded by the outer manager.
			manager.setSpanCount(ColumnGridLayoutManager.this.computeSpanCount(spanCount));
		}
	}

	protected int spanCount;
	/**
	 * A weak reference, so the layout manager does not keep a detached RecyclerView alive; it is
	 * reset to empty on detach.
	 */
	protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);

	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	protected final int computeSpanCount(int defaultSpanCount) {
		int retval = defaultSpanCount;

		// With no attached view, the requested count is returned unchanged.
		RecyclerView recyclerView = this.recyclerViewRef.get();
		if (recyclerView == null) {
			return retval;
		}

		if (recyclerView.getWidth() == 0) {
			// Not laid out yet: recompute once the width is known.
			recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ColumnGridLayoutManager.SpanCountLayoutListener(recyclerView));
			return retval;
		}

		Context context = recyclerView.getContext();
		int spanCount = defaultSpanCount;

		if (DisplayUtils.isPortrait(context)) {
			// Pick the span count whose cell width comes closest to the portrait cell size.
			int row_width_px = recyclerView.getWidth();
			// The target cell size is the screen height divided by the starting count; for
			// example, 1920 px at 3 spans gives 640 px.
			int cell_height_px = DisplayUtils.getScreenHeight(context) / spanCount;
			int smallest_difference = Integer.MAX_VALUE;
			int idx = 0;

			// At most nine counts are tried, from the starting count to the starting count plus
			// eight.
			int last_idx = 9;
			int last_difference_from_portrait_cell_height = Integer.MAX_VALUE;

			while (idx < last_idx) {
				int current_span_count = defaultSpanCount + idx;

				int difference_from_portrait_cell_height = Math.abs(row_width_px / current_span_count - cell_height_px);

				if (difference_from_portrait_cell_height < smallest_difference) {
					spanCount = current_span_count;
					smallest_difference = difference_from_portrait_cell_height;
				} else if (difference_from_portrait_cell_height > last_difference_from_portrait_cell_height) {
					return spanCount;
				}

				++idx;
				last_difference_from_portrait_cell_height = difference_from_portrait_cell_height;

			}
			return spanCount;
		} else {
			return retval;
		}
	}

	public void onAttachedToWindow(RecyclerView recyclerView) {
		super.onAttachedToWindow(recyclerView);
		this.recyclerViewRef = new WeakReference<RecyclerView>(recyclerView);
		// The weak reference must be set before computing, or computeSpanCount would find no view
		// and return the count unchanged.
		this.setSpanCount(this.computeSpanCount(this.spanCount));
	}

	public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(recyclerView, recycler);
		this.recyclerViewRef = new WeakReference<RecyclerView>(null);
	}

	public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);
		// Records the applied count for the next computeSpanCount call.
		this.spanCount = spanCount;
	}
}
