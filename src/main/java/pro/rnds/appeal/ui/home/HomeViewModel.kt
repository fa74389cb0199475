/*
 * Supplies the home screen's text as read-only LiveData, starting with a fixed placeholder string.
 */
package pro.rnds.appeal.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is home Fragment"

    }
    val text: LiveData<String> = _text
}
