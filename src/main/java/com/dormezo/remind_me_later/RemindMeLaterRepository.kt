package com.dormezo.remind_me_later

import androidx.annotation.WorkerThread
import com.dormezo.db.DBProvider
import com.dormezo.remind_me_later.model.RemindMeEntity

/**
 * Read access to the stored "remind me later" entries in the form the missed call screen uses.
 */
class RemindMeLaterRepository private constructor() {

    @WorkerThread
    fun findByPhoneNumber(phoneNumber: String?): RemindMeEntity? {
        if (phoneNumber == null) return null
        val dto = DBProvider.instance.database.remindMeLaterDao.findByPhoneNumber(phoneNumber) ?: return null
        return RemindMeEntity()
                .setId(dto.id)
                .setContactKey(dto.contactKey)
                .setContactName(dto.displayName)
                .setContactPhoneNumber(dto.phoneNumber)
                .setRemindTime(dto.remindTime)
    }

    companion object {
        @JvmField
        val instance = RemindMeLaterRepository()
    }
}
