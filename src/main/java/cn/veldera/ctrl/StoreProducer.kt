/*
 * Exposes the activity's ViewModelStore as a no-argument function, read each time it is invoked.
 */
package cn.veldera.ctrl

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore


internal class StoreProducer(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
