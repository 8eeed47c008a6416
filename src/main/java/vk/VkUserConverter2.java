package vk;

/**
 * Converts VK users looked up by id (basic data of non-friends); the same mapping as
 * VkUserConverter.
 */
public class VkUserConverter2 extends VkUserConverter {

    public VkUserConverter2(long lastUpdated) {
        super(lastUpdated);
    }
}
