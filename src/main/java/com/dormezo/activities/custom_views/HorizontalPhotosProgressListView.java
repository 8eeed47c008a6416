/*
 * A horizontal list of photo cells, sized so that a chosen number fit across the view and padded
 * with blank cells at either end, used to show progress by scrolling. init supplies the photos,
 * counts, placeholder and a PhotoBitmapGetter. onSizeChanged computes the cell size and attaches
 * the internal adapter, so nothing is shown before the first layout. The adapter first asks the
 * getter without waiting; on a miss it shows the placeholder and starts a BackgroundTask that asks
 * again, tracking tasks so re-init, resize or detach can cancel them. Touches are swallowed unless
 * scrolling is enabled or a touch listener is set.
 */
package com.dormezo.activities.custom_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.collections.CollectionUtils;
import com.dormezo.syncmecore.concurrency.BackgroundTask;
import com.dormezo.syncmecore.ui.ViewAnimationHelper;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HorizontalPhotosProgressListView extends HListView{
	public interface PhotoBitmapGetter {
		/**
		 * noWaitIfNotLoading is true for the quick call in getView and false for the call inside
		 * the background task; a null return counts as no bitmap.
		 */
		public Bitmap getPhotoBitmap(int itemPos, Object photoItem, int cellWidth, int cellHeight, boolean noWaitIfNotLoading);
	}

	private class PhotosAdapter extends BaseAdapter {
		private final Set<BackgroundTask<Void, Void, Bitmap>> mPendingTasks = new HashSet<>();

		@Override
		public int getCount() {
			// Example: 5 photos with 2 blank cells before and 1 after give 8 positions.
			return mPhotosItems.size() + mNumberOfEmptyItemsOnTheBeginning + mNumberOfEmptyItemsOnTheEnd;
		}

		@Override
		public Object getItem(int position) {
			// Subtracts the leading blank count, so with 2 leading blanks position 2 is photo 0;
			// padding positions fall outside the list.
			return CollectionUtils.getOrNull(mPhotosItems, position-mNumberOfEmptyItemsOnTheBeginning);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private class ViewHolder {
			public BackgroundTask<Void, Void, Bitmap> task;
			ImageView photoImageView;
			/**
			 * The weak reference lets getView compare against the last bound item without keeping
			 * that item alive.
			 */
			WeakReference<Object> item;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView!=null) {
				holder = (ViewHolder)convertView.getTag();
				// Layout params are reset on reuse because the cell size can change on each
				// onSizeChanged.
				convertView.setLayoutParams(new AbsHListView.LayoutParams(mCellWidth, mCellHeight));
			} else {
				holder=new ViewHolder();

				ImageView photoImageView = new ImageView(getContext());
				convertView = photoImageView;
				holder.photoImageView = photoImageView;
				photoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setLayoutParams(new AbsHListView.LayoutParams(mCellWidth, mCellHeight));
				convertView.setTag(holder);
			}

			Object item = getItem(position);
			final Object oldHolderItem;
			if (holder.item==null) {
				oldHolderItem = null;
			} else {
				oldHolderItem = holder.item.get();
			}
			
			// Reloads when the cell now shows a different item (compared by identity), or when its
			// task is no longer in the pending set because cancelAllTasks cleared it before the
			// task finished.
			if (oldHolderItem!=item || (holder.task!=null && !mPendingTasks.contains(holder.task))) {
				holder.item = new WeakReference<>(item);
				runImageLoadingTaskIfNeeded(holder, position, item, mCellWidth, mCellHeight);
			}
			
			return convertView;
		}

		private void runImageLoadingTaskIfNeeded(final ViewHolder holder, final int position, final Object photoItem, final int cellWidth, final int cellHeight) {
			// A cell runs at most one load at a time; the previous one is cancelled and forgotten
			// before starting over.
			if (holder.task!=null) {
				holder.task.cancel(true);
				mPendingTasks.remove(holder.task);
				holder.task = null;
			}

			if (photoItem==null) {
			    holder.photoImageView.setImageBitmap(null);
			} else {
			    Bitmap bmp = mPhotoBitmapGetter.getPhotoBitmap(position, photoItem, cellWidth, cellHeight, true);
			    // A recycled bitmap cannot be drawn, so it is treated as a miss.
			    if (bmp!=null && !bmp.isRecycled()) {
			        holder.photoImageView.setImageBitmap(bmp);
			    } else {
			        holder.photoImageView.setImageResource(mLoadingImageResId);

			        BackgroundTask<Void, Void, Bitmap> loadingTask = new BackgroundTask<Void, Void, Bitmap>() {

			            @Override
			            public Bitmap doInBackground(Void... params) {
			                return mPhotoBitmapGetter.getPhotoBitmap(position, photoItem, cellWidth, cellHeight, false);
			            }

			            @Override
			            public void onPostExecute(Bitmap result) {
			                super.onPostExecute(result);

			                // Clearing holder.task only if the cell has not started another task
			                // keeps getView's reload check accurate for the newer load.
			                mPendingTasks.remove(this);
			                if (holder.task==this) {
			                    holder.task = null;
			                }

			                // A null result leaves the placeholder showing.
			                if (result!=null) {
			                    holder.photoImageView.setImageBitmap(result);
			                    ViewAnimationHelper.fadeIn(holder.photoImageView);
			                }
			            }
			        };

			        holder.task = loadingTask;
			        mPendingTasks.add(loadingTask);
			        loadingTask.execute();
			    }
			}
		}

		public void cancelAllTasks() {
			for (BackgroundTask<Void, Void, Bitmap> task:mPendingTasks) {
				task.cancel(true);
			}

			mPendingTasks.clear();
		}

		@Override
		public boolean isEnabled(int position) {
			// Every cell reports disabled, so the list treats none as clickable or selectable.
			return false;
		}
	}

	private int mCellWidth;
	private int mCellHeight;
	/**
	 * Four cells are shown in the layout editor; at runtime this stays 0 until init, and
	 * onSizeChanged divides by it, so init must run before the first size change.
	 */
	private int mItemsToDisplay = isInEditMode()?4:0;
	private int mNumberOfEmptyItemsOnTheBeginning;
	private final PhotosAdapter mAdapter = new PhotosAdapter();
	private PhotoBitmapGetter mPhotoBitmapGetter;
	private List<Object> mPhotosItems;
	private int mLoadingImageResId;
	private int mNumberOfEmptyItemsOnTheEnd;
	private int mItemToScrollTo = 0;
	private boolean mEnableTouchesForScrolling = false;
	private OnTouchListener mOnTouchListener;

	public HorizontalPhotosProgressListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initFromCtor();
	}

	public HorizontalPhotosProgressListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalPhotosProgressListView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a touch listener or setScrollable(true), every touch is consumed here, so the
		// list cannot be scrolled by hand.
		if(mOnTouchListener!=null || mEnableTouchesForScrolling==true){
			return super.onTouchEvent(ev);		
		}else{
			return true;
		}
	}

	private void initFromCtor() {
	}

	/**
	 * false by default
	 * @param enableTouchesForScrolling
	 */
	public void setScrollable(boolean enableTouchesForScrolling) {
		mEnableTouchesForScrolling = enableTouchesForScrolling;
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		super.setOnTouchListener(l);

		mOnTouchListener = l;
	}

	/**
	 * Pending loads for the old list are cancelled before the fields are swapped, and the scroll
	 * target resets to 0. The photos list is kept by reference, so setOrAddItem modifies the
	 * caller's list.
	 */
	public void init(final List<Object> photos, int itemsToDisplay, int numberOfEmptyItemsOnTheBeginning, int mNumberOfEmptyItemsOnTheEnd, final int loadingImageResId, final PhotoBitmapGetter photoBitmapGetter) {
		this.mNumberOfEmptyItemsOnTheEnd = mNumberOfEmptyItemsOnTheEnd;
		mAdapter.cancelAllTasks();

		mNumberOfEmptyItemsOnTheBeginning = numberOfEmptyItemsOnTheBeginning;
		mItemToScrollTo = 0;
		mPhotosItems = photos;
		mItemsToDisplay = itemsToDisplay;
		mLoadingImageResId = loadingImageResId;
		mPhotoBitmapGetter = photoBitmapGetter;

		// Before the first size change there is no adapter yet; onSizeChanged picks up these
		// fields when it attaches one.
		if (getAdapter()!=null) {
			mAdapter.cancelAllTasks();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Example: a 1000 px wide view with 4 items to display gives 250 px cells; integer
		// division drops any remainder.
		mCellWidth = w/mItemsToDisplay;
		mCellHeight = h;

		// The first size change attaches the adapter; later ones cancel loads and rebind at the
		// new cell size.
		if (getAdapter()!=null) {
			mAdapter.cancelAllTasks();
			mAdapter.notifyDataSetChanged();
		} else {
			setAdapter(mAdapter);
		}

		// Restores the remembered scroll target once the cells are rebuilt.
		setSelection(mItemToScrollTo);
		setProgressUsingPhotoIndex(mItemToScrollTo, false);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (mAdapter!=null) {
			mAdapter.cancelAllTasks();
		}
	}

	public void notifyDataSetChanged() {
		if (getAdapter()!=null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Add a photo. if pos>mPhotosItems.size() then 'index-mPhotosItems.size()' null items will be added before the pos-position.<br>
	 * For example:<br>
	 *   If mPhotosItem={a,b,c,d}, and you set item in mPhotosItem.size()+3, then:<br>
	 *   mPhotosItem = {a,b,c,d,null,null,null, item}
	 * @param index
	 */
	public void setOrAddItem(int index, Object item) {
		// Pads with nulls up to the index, then replaces that slot; null entries show as empty
		// cells. The view is not refreshed here, so callers call notifyDataSetChanged afterwards.
		while(index>=mPhotosItems.size()) {
			mPhotosItems.add(null);
		}

		mPhotosItems.set(index, item);
	}

	public void setProgressUsingPhotoIndex(int relativeIndex, boolean animate) {
			// The index is an adapter position, so leading blanks count. Example: with 8
			// positions, 12 becomes 8 and -3 becomes 0.
			relativeIndex = Math.max(0, Math.min(relativeIndex, mAdapter.getCount()));
			mItemToScrollTo = relativeIndex;

			if (animate) {
				smoothScrollToPositionFromLeft(relativeIndex, 0);
			} else {
				setSelection(relativeIndex);
			}
	}
	
	/**
	 * Returns the last clamped target, not the first item actually visible.
	 */
	public int getProgressUsingItemIndex() {
		return mItemToScrollTo;
	}
}
