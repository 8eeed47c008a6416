package com.dormezo.activities.after_call.fragments.horizontal

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dormezo.syncmeapp.R

enum class HorizontalStyleListItem(
        @DrawableRes val drawableResId: Int,
        @StringRes val textResId: Int
) {
    /**
     * Declaration order fixes ordinal and values() order, so reordering entries changes anything
     * that relies on either.
     */
    Call(R.drawable.after_call__list_item__call, R.string.com_dormezo_notification_remind_me__action_call),
    QuickReply(R.drawable.after_call__list_item__quick_reply, R.string.activity_after_call__quick_replies),
    /**
     * Several labels reuse strings from other screens. Editing those strings changes these labels
     * too.
     */
    Sms(R.drawable.after_call__list_item__sms, R.string.activity_missed_calls_reminder__list_item_context_menu__sms),
    WhatsApp(R.drawable.after_call__list_item__whatsapp, R.string.activity_invite_friends__item_whatsapp),

    Upgrade(R.drawable.after_call__list_item__upgrade, R.string.upgrade),
    ContactInfo(R.drawable.after_call__list_item__contact_info, R.string.com_dormezo_after_call_activity_contact_details_action),
    Reminder(R.drawable.after_call__list_item__reminder, R.string.remind_me),
    Assistant(R.drawable.after_call__list_item__assistant, R.string.activity_after_call__turn_on_missed_call_assistant_action_item),
    Save(R.drawable.after_call__list_item__save, R.string.com_dormezo_after_call_action_save),
    SocialNetworks(R.drawable.after_call__list_item__social_networks, R.string.activity_after_call__social_networks_title),
    More(R.drawable.after_call__list_item__more, R.string.fragment_contact_matcher__list_title_more),
    /**
     * Block and Unblock are separate entries with their own icon and label, not one toggled item.
     */
    Block(R.drawable.after_call__list_item__block, R.string.com_dormezo_block),
    Unblock(R.drawable.after_call__list_item__unblock, R.string.unblock)
}
