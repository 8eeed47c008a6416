/*
 * Looks up the device's phone number off the main thread and publishes it through phoneNumber.
 */
package tutorial

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dormezo.utils.PhoneUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible

class TutorialViewModel(application: Application) : AndroidViewModel(application) {
    private var phoneJob: Job? = null
    val phoneNumber = MutableLiveData<String>()

    fun loadPhoneNumber() {
        // A repeated call cancels the lookup still running, so only the latest call posts a value;
        // viewModelScope also cancels it when the ViewModel is cleared.
        phoneJob?.cancel()
        phoneJob = viewModelScope.launch {
            // runInterruptible lets cancellation interrupt the blocking lookup, and postValue is
            // needed because this block runs on an IO thread.
            runInterruptible(Dispatchers.IO) {
                val deviceNumber = PhoneUtil.tryGettingPhoneNumber(getApplication())
                phoneNumber.postValue(deviceNumber)
            }

        }
    }

}
