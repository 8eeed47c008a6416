/*
 * Binds a list of greeting card category entries to rows that show each entry's label and icon,
 * and darkens the icon of the row whose item id equals the selected category's value. The owner
 * changes the selection with setSelectedCategory and must then call notifyDataSetChanged for the
 * rows to redraw.
 */
package app.greetingcard.chooser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.KeyboardUtils;

import com.dormezo.birthdays.general.enums.GreetingCardCategory;
import com.dormezo.birthdays.objects.GreetingCardCategoryObject;
import com.dormezo.syncmeapp.R;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private final List<GreetingCardCategoryObject> categories;
    private final LayoutInflater inflater;
    /**
     * Starts as BIRTHDAY so a highlight shows before any selection is made; getView compares its
     * value with each row's item id.
     */
    private GreetingCardCategory selectedCategory = GreetingCardCategory.BIRTHDAY;

    public CategoryAdapter(Context context, List<GreetingCardCategoryObject> categories) {
        this.categories = categories;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public GreetingCardCategoryObject getItem(int position) {
        return categories.get(position);
    }

    public void setSelectedCategory(GreetingCardCategory category) {
        selectedCategory = category;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the entry's category id rather than the position, so the id stays with its
        // category whatever order the list has.
        return categories.get(position).getCategoryId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {

        CategoryViewHolder viewHolder = null;

        // A row is inflated only when no recycled view is given, and its views are kept in a
        // holder tag so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.birthdays_greeting_card_categories, parentView, false);
            viewHolder = new CategoryViewHolder();
            viewHolder.icon = convertView.findViewById(android.R.id.icon);
            viewHolder.label = convertView.findViewById(android.R.id.text1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CategoryViewHolder) convertView.getTag();
        }


        GreetingCardCategoryObject category = getItem(position);
        viewHolder.label.setText(category.getCategoryNameResId());
        viewHolder.icon.setImageResource(category.getCategoryIconId());
        // Multiplying by gray 123 darkens the selected icon, e.g. a white pixel becomes
        // 123,123,123. A recycled row may have been the highlighted one, so the else branch must
        // clear the filter, or the tint would stay on the wrong category.
        if (getItemId(position) == selectedCategory.getValue()) {
            viewHolder.icon.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
        } else {
            viewHolder.icon.setImageAlpha(255);
            viewHolder.icon.setColorFilter(null);
        }

        return convertView;
    }

    private static class CategoryViewHolder {
        public ImageView icon;
        public TextView label;
    }
}
