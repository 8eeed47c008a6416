/*
 * Renders a single gender row inside this FrameLayout, or hides the layout when there is no value.
 * When the value carries votes, the row shows vote-count text with a generic icon and a tap
 * listener. Otherwise it shows the localized gender name with an icon matched to that gender.
 * RowViewHelper builds the actual row view.
 */
package com.dormezo.ui.rows.gender;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dormezo.helpers.EntityStringsHelper;
import com.dormezo.syncmecore.utils.ViewUtils;
import com.dormezo.ui.rows.DataValue;
import com.dormezo.ui.rows.common.RowViewHelper;
import com.dormezo.ui.rows.common.RowViews;
import com.dormezo.ui.rows.groups.RowGroupUtils;

import me.sync.callerid.R;

public class GenderRowView extends FrameLayout {
    /**
     * Reused for every bind to inflate the row view.
     */
    final RowViewHelper rowViewBuilder = new RowViewHelper();

    public enum Gender {
        MALE,
        FEMALE,
        OTHER
    }

    public GenderRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GenderRowView(Context context) {
        this(context, null);
    }

    public GenderRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Rebinding is safe because each call clears the old row before adding a new one. Without
     * removeAllViews, repeated binds would stack rows.
     */
    public void bindGender(DataValue<Gender> genderValue) {
        removeAllViews();

        // A null value hides the whole view and adds no row.
        if (genderValue == null) {
            setVisibility(GONE);
        } else {
            final int genderIconResId = R.drawable.contact_info_ic_gender;

            RowViews.RowViewBinding rowViewBinding;
            // Vote data wins over the stored gender. For example, votesCount 4 shows text built
            // from that count, and the gender itself is not read. The same listener goes into both
            // listener slots of createRowView.
            if (genderValue.votesCount > 0) {
                final String genderStr = EntityStringsHelper.getVotesText(getContext(), EntityStringsHelper.EntityType.GENDER, genderValue.votesCount);
                final ViewUtils.ViewListener voteViewListener = RowGroupUtils.createVoteViewListener(getContext(), genderValue);
                rowViewBinding = rowViewBuilder.createRowView(LayoutInflater.from(getContext()), this, genderStr, null, R.drawable.contact_info_ic_gender, voteViewListener, voteViewListener);
            } else {
                final String genderStr;
                int resId = genderIconResId;
                // MALE and FEMALE swap in their own icons. OTHER falls through to default and
                // keeps the generic gender icon.
                switch (genderValue.getValue()) {
                    case MALE:
                        genderStr = getResources().getString(R.string.gender_male);
                        resId = R.drawable.contact_info_ic_male;
                        break;
                    case FEMALE:
                        genderStr = getResources().getString(R.string.gender_female);
                        resId = R.drawable.contact_info_ic_female;
                        break;
                    default:
                        genderStr = getResources().getString(R.string.gender_other);
                }

                // Plain rows get no listeners, so only the voted form responds to input.
                rowViewBinding = rowViewBuilder.createRowView(LayoutInflater.from(getContext()), this, genderStr, null, resId, null, null);
            }

            addView(rowViewBinding.getView());
            // Undoes a GONE left over from an earlier null bind.
            setVisibility(VISIBLE);
        }
    }
}
