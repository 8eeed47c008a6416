/*
 * Row holder for the quick-message chooser list, wrapping one inflated item binding.
 */
package com.dormezo.sms

import app.listing.util.BindingViewHolder
import app.ui.binding.SmsChooserListItemBinding

class QuickMessageViewHolder(binding: SmsChooserListItemBinding) : BindingViewHolder<SmsChooserListItemBinding>(binding)
