/*
 * A TikTok resources type that adds nothing to the shared manager resources contract.
 */
package com.dormezo.sn_managers.tiktok.resources

import com.dormezo.sn_managers.base.resources.SMSNManagerResources

class TikTokManagerResources : SMSNManagerResources
