/*
 * Handles Firebase push callbacks. A new token is only logged. Each incoming message posts a
 * push-sourced claim update to MainActivity's shared LiveData.
 */
package pro.rnds.appeals

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class AppFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        Log.e("NEW_TOKEN",token);
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // postValue is used because this callback does not run on the main thread. The id 0 is
        // passed as is.
        MainActivity.listen.postValue(ClaimUpdate(0,ClaimUpdateSource.push))
    }
}
