/*
 * A shared no-op callback for slots that must accept an action.
 */
package cn.veldera.ctrl.ui.paged

object EmptyAction : () -> Unit {
    override fun invoke() {}
}
