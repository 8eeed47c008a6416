package vk;

/**
 * Converts VK friends (VKFriendUser); the same mapping as VkUserConverter.
 */
public class VkFriendsConverter extends VkUserConverter {

    public VkFriendsConverter(long lastUpdated) {
        super(lastUpdated);
    }
}
