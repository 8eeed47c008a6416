/*
 * Maps a VK user onto a SocialNetwork in one direction only. The base converter's result is
 * stamped with the VK type, and the names, uid (as the id) and thumbnail are copied onto it.
 * convertSecond always throws.
 */
package vk;

import androidx.annotation.NonNull;

import app.callerid.convert.SocialNetworkConverter;
import app.util.StringUtils2;

import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sn_managers.vk.entities.VKUser;
import com.dormezo.sync.sync_model.DataSource;
import com.dormezo.sync.sync_model.PhotoSyncField;
import com.dormezo.sync.sync_model.SocialNetwork;

/**
 * Converts a VK user to a VK SocialNetwork: names, uid and photos.
 */
public class VkUserConverter extends SocialNetworkConverter<VKUser> {

    public VkUserConverter(long lastUpdated) {
        super(lastUpdated);
    }

    @NonNull
    @Override
    public SocialNetwork convertFirst(@NonNull VKUser vkUser) {
        // Fields set after this call override whatever the base converter filled in.
        SocialNetwork result = super.convertFirst(vkUser);
        result.setType(SocialNetworkType.VK);
        result.setFirstName(vkUser.getFirstName());
        result.setLastName(vkUser.getLastName());
        result.setId(vkUser.getUid());
        result.setThumbnail(vkUser.getSmallImageUrl());
        String bigImageUrl = vkUser.getBigImageUrl();
        // An empty large image URL leaves the big photo as the base call left it, so no empty
        // Twitter or VK photo field is created.
        if (!StringUtils2.isEmpty(bigImageUrl)) {
            result.setBigPhoto(new PhotoSyncField(true, DataSource.VK, bigImageUrl));
        }
        return result;
    }

    @NonNull
    @Override
    public VKUser convertSecond(@NonNull SocialNetwork socialNetwork) {
        throw new UnsupportedOperationException("not in use");
    }
}
