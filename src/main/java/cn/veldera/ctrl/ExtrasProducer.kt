/*
 * Wraps the choice of CreationExtras in a no-argument function for ViewModel creation.
 */
package cn.veldera.ctrl

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras


/**
 * 优先使用传入的 extras，为空时使用 activity 默认的 extras
 */
internal class ExtrasProducer(private val extrasProducer: (() -> CreationExtras?)?, private val activity: ComponentActivity) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // A missing producer and a producer that returns null both fall back to the activity
        // defaults.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
