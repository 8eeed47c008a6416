/*
 * Feeds an endless list of greeting card previews. Positions wrap around the card list, each
 * preview comes from a synchronous lookup or else a queued background load, and a click reports
 * the card to the subclass through onCardSelected. Each view's holder remembers its pending load,
 * so a recycled view cancels it before binding a new card. While no cards are set, every position
 * is blank and invisible.
 */
package app.greetingcard.chooser;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.collections.CollectionUtils;

import com.dormezo.birthdays.objects.GreetingCardObject;
import com.dormezo.syncmecore.concurrency.AsyncTaskEx;
import com.dormezo.syncmecore.concurrency.AsyncTaskManager;
import com.dormezo.syncmeapp.R;
import com.dormezo.utils.images.ImageAccessHelper;

import java.util.List;

public abstract class GreetingCardAdapter extends BaseAdapter {
    private final int cardSize;
    private final LayoutInflater inflater;
    private @Nullable List<GreetingCardObject> cards;
    /**
     * All preview loads go through this one queue, so cancelLoads can stop them together.
     */
    private final AsyncTaskManager loadQueue = new AsyncTaskManager(1, 5, 10);

    public GreetingCardAdapter(@NonNull Context context) {
        super();
        // Previews are requested at this pixel size for both width and height.
        this.cardSize = context.getResources().getDimensionPixelSize(R.dimen.fragment_greting_card_chooser__greeting_card_size);
        inflater = LayoutInflater.from(context);
    }

    private void onCardClicked(GreetingCardObject card, View v) {
        onCardSelected(card);
    }

    @Override
    public @Nullable GreetingCardObject getItem(int currIndex) {
        // With no list or an empty one this returns null, so the modulo below never divides by
        // zero.
        if (CollectionUtils.isEmptyCollection(cards)) {
            return null;
        } else {
            // For example, with 3 cards, position 1073741823 (half of Integer.MAX_VALUE, where the
            // owner starts the list) gives 1073741823 % 3 = 0, the first card.
            return cards.get(currIndex % cards.size());
        }
    }

    public void setCards(@Nullable List<GreetingCardObject> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    public void cancelLoads() {
        loadQueue.cancelAll(true);
    }

    // Endless list: positions wrap around the card list in getItem()
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public @NonNull View getView(int i, @Nullable View convertView, @NonNull ViewGroup parentView) {
        CardViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.birthday_card_item, parentView, false);

            ImageView imageView = convertView.findViewById(R.id.cardImageView);
            holder = new CardViewHolder(imageView);

            convertView.setTag(holder);
        } else {
            holder = (CardViewHolder) convertView.getTag();
        }

        GreetingCardObject card = getItem(i);
        // Null means no cards yet; INVISIBLE keeps the view's space but hides it until setCards
        // fills the list.
        if (card == null) {
            holder.imageView.setImageResource(R.drawable.greeting_preview_loading);
            convertView.setVisibility(View.INVISIBLE);
            return convertView;
        }

        convertView.setVisibility(View.VISIBLE);

        // A recycled view may still have a load pending for its previous card; it is cancelled and
        // forgotten before this card's load is set up.
        if (holder.loadTask != null) {
            holder.loadTask.cancel(true);
            holder.loadTask = null;
        }

        // The placeholder goes in first so the recycled view does not keep the previous card's
        // image while this one loads.
        holder.imageView.setImageResource(R.drawable.greeting_preview_loading);
        holder.imageView.setOnClickListener(view -> GreetingCardAdapter.this.onCardClicked(card, view));

        final String url = card.getPreviewImageUrl();

        int size = cardSize;
        // Tries to get the preview without background work first; only a null result queues a
        // PreviewImageLoader on loadQueue, which asks with different boolean flags.
        Bitmap bitmap = ImageAccessHelper.INSTANCE.getBitmap(url, size, size, true, false, false, true);


        if (bitmap != null) {
            holder.imageView.setImageBitmap(bitmap);
        } else {
            PreviewImageLoader loader = new PreviewImageLoader(url, holder, i);
            holder.loadTask = loader;
            loadQueue.submit(loader);
        }

        return convertView;
    }

    abstract void onCardSelected(GreetingCardObject card);

    private static class CardViewHolder {
        public final ImageView imageView;
        public AsyncTaskEx<Void, Void, Bitmap> loadTask;

        CardViewHolder(ImageView imageView) {
            this.imageView = imageView;
        }
    }

    /**
     * Loads one preview off the main thread and writes it into the holder it was made for, falling
     * back to the loading placeholder when no bitmap comes back.
     */
    private class PreviewImageLoader extends AsyncTaskEx<Void, Void, Bitmap> {
        private final String url;
        private final CardViewHolder holder;

        public PreviewImageLoader(String url, CardViewHolder holder, int position) {
            this.url = url;
            this.holder = holder;

        }

        @Override
        public @Nullable Bitmap doInBackground(Void... voids) {
            return ImageAccessHelper.INSTANCE.getBitmap(url, cardSize, cardSize, false, true, true, true);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                holder.imageView.setImageBitmap(bitmap);
            } else {
                holder.imageView.setImageResource(R.drawable.greeting_preview_loading);
            }
        }
    }
}
