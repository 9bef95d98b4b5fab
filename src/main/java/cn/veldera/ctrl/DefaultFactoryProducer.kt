/*
 * Supplies the activity's default ViewModel factory as a no-argument function.
 */
package cn.veldera.ctrl

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider


internal class DefaultFactoryProducer(private val activity: ComponentActivity) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        // The factory is read from the activity on each call, not at construction.
        return activity.defaultViewModelProviderFactory
    }
}
