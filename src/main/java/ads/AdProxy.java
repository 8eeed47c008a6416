package ads;

import android.view.View;

import androidx.annotation.Nullable;

import com.dormezo.in_app_billing.PremiumFeatures;

import io.reactivex.Observable;

/**
 * One step of an ad waterfall, as WaterfallController drives it.
 */
public abstract class AdProxy {

    public abstract Observable<AdWidget.LoadState> getStates();

    /**
     * The states WaterfallController follows. For a user exempt from ads a loaded ad counts as
     * failed, so it is never shown.
     */
    public final Observable<AdWidget.LoadState> getStateObservable() {
        return getStates().map(state -> state == AdWidget.LoadState.Loaded && isUserExemptFromAds()
                ? AdWidget.LoadState.Error : state);
    }

    @Nullable
    public abstract View getAdView();

    public abstract boolean isEnabled();

    public abstract void loadAd();

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();

    private static boolean isUserExemptFromAds() {
        return PremiumFeatures.INSTANCE.isFullPremium() || PremiumFeatures.INSTANCE.hasRemovedAds();
    }
}
