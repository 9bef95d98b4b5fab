package cn.veldera.ctrl.ui.paged

import cn.veldera.lib.wozkit.WozLogger
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref

/**
 * 安全地销毁定时器: disposes the held subscription once and clears the ref, so a later resume can
 * start a new one.
 */
fun keepTimerSafe(timer: Ref.ObjectRef<Disposable?>) {
    val current = timer.element ?: return
    if (!current.isDisposed) {
        current.dispose()
        WozLogger.e("销毁Timer")
    }
    timer.element = null
}
