package com.dormezo.activities.main_activity.fragment_favorites

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** The favorites grid: [columns] cells a row, the header spanning a whole row (see its span lookup). */
class FavoritesGridLayoutManager(columns: Int, context: Context?) : GridLayoutManager(context, columns)
