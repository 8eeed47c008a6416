/*
 * Pager adapter with three fixed pages: the outer two are blank inflated layouts, and the middle
 * one comes from the subclass's prepareView and is kept for getDataView.
 */
package com.dormezo.caller_id;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.syncmeapp.R;

import app.listing.util.FriendChooserViewModel;

public abstract class CallerIdPagerAdapter extends FriendChooserViewModel {

    private final LayoutInflater mInflater;

    private View mDataView;

    protected CallerIdPagerAdapter(@NonNull LayoutInflater inflater) {
        mInflater = inflater;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public View initViewItem(@NonNull ViewGroup container, int position) {
        View view;

        // Positions 0 and 2 are the blank pages; they are inflated with no parent, which is why
        // the lint warning is suppressed.
        if (position == 0 || position == 2) {
            view = mInflater.inflate(R.layout.light_during_call_blank_page, null);
        } else {
            view = prepareView();
            mDataView = view;
        }

        return view;
    }

    @Nullable
    public abstract View prepareView();

    /**
     * Returns null until page 1 has been created; each later creation of page 1 replaces the
     * stored view.
     */
    public View getDataView(){
        return mDataView;
    }
}
