/*
 * Shows an error as a snackbar through the given scope; a null host state shows nothing.
 */
package cn.veldera.ctrl.utils

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object ErrorHandler{

    fun showError(hostState: SnackbarHostState?, message: String, scope: CoroutineScope) {
        hostState?.run {
            // showSnackbar suspends until dismissed, so it runs in a launched coroutine and the
            // caller returns at once.
            scope.launch {
                showSnackbar(message)
            }
        }
    }


}
