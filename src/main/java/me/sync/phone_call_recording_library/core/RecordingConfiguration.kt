/*
 * Holds the settings for one call recording as an immutable value: audio source, channel count,
 * output format, encoder, speaker handling and an outgoing-call delay. Equality covers every
 * field. writeToParcel and ParcelCreator.createFromParcel handle the fields in the same order, so
 * a configuration sent through a Parcel comes back equal to the original. The defaults for
 * outputFormat and audioEncoder are MediaRecorder constants. The audio source default is shared
 * through DEFAULT_AUDIO_SOURCE.
 */
package me.sync.phone_call_recording_library.core

import android.media.MediaRecorder
import android.os.Parcel
import android.os.Parcelable
import app.source.AudioSource

class RecordingConfiguration(
        val audioSource: AudioSource = DEFAULT_AUDIO_SOURCE,

        val audioChannelsCount: Int = 0,

        val outputFormat: Int = MediaRecorder.OutputFormat.MPEG_4,

        val audioEncoder: Int = MediaRecorder.AudioEncoder.AAC,

        val autoTurnOnSpeaker: Boolean = false,

        val disableNoiseSuppressionWhenUsingSpeaker: Boolean = false,

        val useMaxPhoneVolumeWhenUsingSpeaker: Boolean = true,

        val delayBeforeRecordingOfOutgoingCallInMs: Long = 1000,
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Two configurations are equal only when all eight properties match, so a copy rebuilt from a
     * Parcel compares equal to its source.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RecordingConfiguration) return false

        if (audioSource != other.audioSource) return false
        if (audioChannelsCount != other.audioChannelsCount) return false
        if (outputFormat != other.outputFormat) return false
        if (audioEncoder != other.audioEncoder) return false
        if (autoTurnOnSpeaker != other.autoTurnOnSpeaker) return false
        if (disableNoiseSuppressionWhenUsingSpeaker != other.disableNoiseSuppressionWhenUsingSpeaker) return false
        if (useMaxPhoneVolumeWhenUsingSpeaker != other.useMaxPhoneVolumeWhenUsingSpeaker) return false
        if (delayBeforeRecordingOfOutgoingCallInMs != other.delayBeforeRecordingOfOutgoingCallInMs) return false

        return true
    }

    /**
     * Folds in every property that equals reads, using the usual 31 multiplier, so equal objects
     * hash alike; booleans count as 1 or 0 and the Long delay contributes its own hashCode.
     */
    override fun hashCode(): Int {
        var result = audioSource.hashCode()
        result = 31 * result + audioChannelsCount
        result = 31 * result + outputFormat
        result = 31 * result + audioEncoder
        result = 31 * result + (if (autoTurnOnSpeaker) 1 else 0)
        result = 31 * result + (if (disableNoiseSuppressionWhenUsingSpeaker) 1 else 0)
        result = 31 * result + (if (useMaxPhoneVolumeWhenUsingSpeaker) 1 else 0)
        result = 31 * result + delayBeforeRecordingOfOutgoingCallInMs.hashCode()
        return result
    }

    override fun toString(): String {
        return "RecordingConfiguration(audioSource=$audioSource, audioChannelsCount=$audioChannelsCount, outputFormat=$outputFormat, audioEncoder=$audioEncoder, autoTurnOnSpeaker=$autoTurnOnSpeaker, disableNoiseSuppressionWhenUsingSpeaker=$disableNoiseSuppressionWhenUsingSpeaker, useMaxPhoneVolumeWhenUsingSpeaker=$useMaxPhoneVolumeWhenUsingSpeaker, delayBeforeRecordingOfOutgoingCallInMs=$delayBeforeRecordingOfOutgoingCallInMs)"
    }

    /**
     * The field order here must match createFromParcel exactly; the audio source is written as its
     * enum name, so renaming an AudioSource constant breaks reading parcels written earlier, and
     * booleans are written as the ints 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(audioSource.name)
        dest.writeInt(audioChannelsCount)
        dest.writeInt(outputFormat)
        dest.writeInt(audioEncoder)
        dest.writeInt(if (autoTurnOnSpeaker) 1 else 0)
        dest.writeInt(if (disableNoiseSuppressionWhenUsingSpeaker) 1 else 0)
        dest.writeInt(if (useMaxPhoneVolumeWhenUsingSpeaker) 1 else 0)
        dest.writeLong(delayBeforeRecordingOfOutgoingCallInMs)
    }

    companion object {
        @JvmField
        val DEFAULT_AUDIO_SOURCE = AudioSource.VOICE_CALL

        @JvmField
        val CREATOR: Parcelable.Creator<RecordingConfiguration> = ParcelCreator()

        class ParcelCreator : Parcelable.Creator<RecordingConfiguration> {
            // Reads the fields in the order writeToParcel writes them; any nonzero int becomes
            // true, a null audio source name makes !! throw, and a name that is not an AudioSource
            // constant makes valueOf throw IllegalArgumentException.
            override fun createFromParcel(source: Parcel) = RecordingConfiguration(
                    audioSource = AudioSource.valueOf(source.readString()!!),
                    audioChannelsCount = source.readInt(),
                    outputFormat = source.readInt(),
                    audioEncoder = source.readInt(),
                    autoTurnOnSpeaker = source.readInt() != 0,
                    disableNoiseSuppressionWhenUsingSpeaker = source.readInt() != 0,
                    useMaxPhoneVolumeWhenUsingSpeaker = source.readInt() != 0,
                    delayBeforeRecordingOfOutgoingCallInMs = source.readLong()
            )

            override fun newArray(size: Int) = arrayOfNulls<RecordingConfiguration?>(size)
        }
    }
}
