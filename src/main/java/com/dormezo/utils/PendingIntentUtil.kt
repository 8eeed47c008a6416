/*
 * Turns objects into byte arrays and back in two pairs. marshall/unmarshall use Android Parcel
 * marshalling for Parcelables, and marshallSerializable/unmarshallSerializable use Java object
 * serialization. Bytes must be read back by the matching partner. The Serializable pair reports
 * failures as null after printing the stack trace, while the Parcel pair lets exceptions
 * propagate.
 */
package com.dormezo.utils

import android.os.Parcel
import android.os.Parcelable
import app.util.NetworkUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutput
import java.io.ObjectOutputStream
import java.io.Serializable

object PendingIntentUtil {
    /**
     * Writes with flags 0 and copies the raw parcel bytes out. The parcel is recycled only after
     * marshall(), since recycling returns it to the pool.
     */
    @JvmStatic
    fun marshall(parcelable: Parcelable): ByteArray {
        val parcel = Parcel.obtain()
        parcelable.writeToParcel(parcel, 0)
        val bytes = parcel.marshall()
        parcel.recycle()
        return bytes!!
    }

    fun marshallSerializable(serializable: Serializable): ByteArray? {
        val bos = ByteArrayOutputStream()
        try {
            val out: ObjectOutput = ObjectOutputStream(bos)
            out.writeObject(serializable)
            // Pushes the object stream's buffered data into bos; without it toByteArray could
            // return a truncated stream.
            out.flush()
            return bos.toByteArray()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            NetworkUtils.closeQuietly(bos)
        }

        return null
    }

    /**
     * The bytes must come from marshall, and creator must belong to the same Parcelable type.
     */
    fun <T> unmarshall(bytes: ByteArray, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        // unmarshall leaves the read position at the end. Without rewinding, createFromParcel
        // would read nothing valid.
        parcel.setDataPosition(0)
        val result = creator.createFromParcel(parcel)
        parcel.recycle()
        return result
    }

    /**
     * Null input, an IOException or an unknown class all yield null. The cast to T is unchecked,
     * so a wrong T surfaces as a ClassCastException where the caller uses the result.
     */
    fun <T> unmarshallSerializable(bytes: ByteArray?): T? {
        if (bytes == null)
            return null

        val bSer = ByteArrayInputStream(bytes)
        var oIn: ObjectInputStream? = null
        try {
            oIn = ObjectInputStream(bSer)
            return oIn.readObject() as T
        } catch (e: java.lang.ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            NetworkUtils.closeSilently(oIn)
        }

        return null
    }
}
