/*
 * Supplies the drawable, string and color resource ids for one social network through a single
 * shared instance. Only the name, rounded logo, background color and premium dialog icon are
 * given; each other getter throws UnsupportedOperationException, so shared code must not ask this
 * network for those resources.
 */
package com.dormezo.general.enums.social_networks;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.dormezo.activities.post_sync.fragments.PostSyncFragment;

import me.sync.callerid.R;

public class AboutmeNetworkResources extends SocialNetworkResources {
    /**
     * The constructor is private, so this instance is the only one and callers can compare network
     * resources by reference.
     */
    public static final AboutmeNetworkResources INSTANCE = new AboutmeNetworkResources();

    private AboutmeNetworkResources() {
    }

    @Override
    public int getNetworkLogoIcon() {
        // Thrown rather than returning 0, so a caller that reaches a resource this network lacks
        // fails at once instead of loading an invalid resource id.
        throw new UnsupportedOperationException();
    }

    public int getNetworkPlusIcon() {
        throw new UnsupportedOperationException();
    }

    public Class<? extends PostSyncFragment> getPostSyncFragmentClass() {
        throw new UnsupportedOperationException();
    }

    @DrawableRes
    public int getContactMatcherSearchImageResId() {
        throw new UnsupportedOperationException();
    }

    @StringRes
    @Override
    public int getContactMatcherSearchTextResId() {
        throw new UnsupportedOperationException();
    }

    @DrawableRes
    @Override
    public int getSmallMatchIconResId() {
        throw new UnsupportedOperationException();
    }

    @StringRes
    @Override
    public int getNameResId() {
        return R.string.aboutme;
    }

    @DrawableRes
    public int getSmallContactMatcherFragmentSideSocialNetworkResId() {
        throw new UnsupportedOperationException();
    }

    /**
     * Along with getNameResId, getNetworkColor and getPremiumDialogNetworkIcon, this is one of the
     * getters that returns a real value.
     */
    @Override
    public int getNetworkLogoRounded() {
        return R.drawable.com_dormezo_me_card_aboutme_connected;
    }

    @DrawableRes
    public int getSmallContactDetailsMatchIconResId() {
        throw new UnsupportedOperationException();
    }

    @DrawableRes
    @Override
    public int getIcon() {
        throw new UnsupportedOperationException();
    }

    @DrawableRes
    public int getSearchActivityResultFragmentIcon() {
        throw new UnsupportedOperationException();
    }

    @DrawableRes
    @Override
    public int getSyncContactsNetworkIcon() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getNetworkColor() {
        return R.color.com_dormezo_activity_contact_details_bg_color_aboutme;
    }

    public int getPremiumDialogNetworkIcon() {
        return R.drawable.ic_premium_dialog_aboutme;
    }
}
