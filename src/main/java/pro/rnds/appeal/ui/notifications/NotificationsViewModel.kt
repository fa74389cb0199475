/*
 * Holds a fixed string in a mutable LiveData and exposes it to observers only as read-only
 * LiveData.
 */
package pro.rnds.appeal.ui.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NotificationsViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is notifications Fragment"
    }
    val text: LiveData<String> = _text
}
