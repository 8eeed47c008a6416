package rows;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * One row of a contact detail: the value, with its label under it; a tap starts the given intent.
 */
public class LabeledRow extends AppCompatTextView {
	public LabeledRow(Context context, String value, @Nullable String label, @Nullable final Intent action) {
		super(context);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
		setPadding(pad, pad / 2, pad, pad / 2);
		setText(TextUtils.isEmpty(label) ? value : value + "\n" + label);
		if (action != null) {
			setOnClickListener(v -> {
				try {
					getContext().startActivity(action);
				} catch (ActivityNotFoundException e) {
					// no app handles it
				}
			});
		}
	}
}
