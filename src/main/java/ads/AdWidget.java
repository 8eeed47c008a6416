package ads;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * An ad that draws its own view; loadAd moves it through {@link LoadState}.
 */
public abstract class AdWidget extends AdProxy {

    public enum LoadState {
        Idle, Loading, Loaded, Clicked, Error
    }

    @NonNull
    protected final Context context;

    public AdWidget(@NonNull Context context) {
        this.context = context;
    }
}
