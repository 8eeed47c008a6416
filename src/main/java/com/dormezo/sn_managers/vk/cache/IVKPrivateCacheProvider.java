/*
 * Marker interface for the VK cache that adds no members to ISMSNCacheProvider.
 */
package com.dormezo.sn_managers.vk.cache;

import com.dormezo.sn_managers.base.cache.ISMSNCacheProvider;

public interface IVKPrivateCacheProvider extends ISMSNCacheProvider{
}
