/*
 * Base class for a data item shown as a row. It holds its Context, a visible flag, an enabled flag
 * and a change listener, and leaves building its View to subclasses through createView. The
 * bindEnumSpinner helper fills a Spinner with descriptions of enum values from a type util and
 * puts that util's default type first. It then selects the given item and passes each user
 * selection to a listener together with the matching enum value.
 */
package com.dormezo.ui.rows.groups;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormezo.utils.types.AbstractTypeUtil;

import java.util.ArrayList;

import app.collections.CollectionUtils;
import listeners.RowChangeListener;
import app.util.StatusBarUtils;

@SuppressWarnings("WeakerAccess")
public abstract class DataViewEntity<T> {
	@NonNull
	private final Context context;

	private View itemView;
	private boolean visible = true;
	private boolean enabled = true;
	private RowChangeListener changeListener;

	public DataViewEntity(@NonNull Context context) {
		this.context = context;
	}

	public Context getContext(){
		return context;
	}

	protected abstract @NonNull View createView(@NonNull ViewGroup parent);

	public RowChangeListener getChangeListener() {
		return changeListener;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * The values array is reordered first, and both the labels and the listener read it
	 * afterwards. Spinner position i therefore always maps to values[i] in the new order. For
	 * example, if the default is C in [A, B, C], picking position 0 reports C.
	 */
	protected <EnumType extends Enum<?>> void bindEnumSpinner(EnumType selectedItem, @NonNull Spinner spinner, @NonNull AbstractTypeUtil<EnumType> typeUtil, @NonNull final EnumType[] values, final OnItemSelectedListener onItemSelectedListener) {
		final Enum defaultType = typeUtil.getDefaultTypeForNewItem();
		CollectionUtils.moveToFront(values, defaultType);

		// When selectedItem is not in values, 0 is passed as the fallback, so the first entry is
		// selected. After the move, that is the default type.
		int indexOfSelectedItem = CollectionUtils.indexOfOrDefault(values, selectedItem, 0);

		final ArrayList<CharSequence> items = new ArrayList<>();
		for (Enum value : values) {
			// The raw cast lets getDescription accept the loop variable, which is typed only as
			// Enum.
			items.add(((AbstractTypeUtil) typeUtil).getDescription(getContext(), value));
		}

        // Only views inflated fresh get the text color. Recycled views already carry the color
        // from when they were first created.
        @SuppressWarnings("ConstantConditions")
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_spinner_item, items) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                //Newly inflated views get the theme's primary text color
                if (convertView == null) {
                    ((TextView) view.findViewById(android.R.id.text1)).setTextColor(StatusBarUtils.getColorFromAttr(getContext(), android.R.attr.textColorPrimary));
                }

                return view;
            }

            @Override
            public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                //Newly inflated views get the theme's primary text color
                if (convertView == null) {
                    ((TextView) view.findViewById(android.R.id.text1)).setTextColor(StatusBarUtils.getColorFromAttr(getContext(), android.R.attr.textColorPrimary));
                }

                return view;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The listener is attached before setSelection runs, so the initial selection can also
        // reach onItemSelectedListener.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(parent, view, position, id, values[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //do nothing
            }
        });

        // The adapter must be set before setSelection, or the index would have no items to refer
        // to.
        spinner.setAdapter(adapter);
		spinner.setSelection(indexOfSelectedItem);
    }

	/**
	 * INVISIBLE keeps the row's space in the layout. If itemView is still null, only the flag is
	 * stored.
	 */
	public void setVisible(boolean visible){
		this.visible = visible;
		if(itemView != null)
			itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setChangeListener(@NonNull RowChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public interface OnItemSelectedListener{
		void onItemSelected(AdapterView<?> parent, View view, int position, long id, Enum<?> itemSelected);
	}
}
