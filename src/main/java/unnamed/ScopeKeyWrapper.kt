/*
 * Wraps a ScopeHolder as a BaseWrapper whose scope is the holder's listener; equality is by
 * identity while the hash follows that listener.
 */
package unnamed

// ==================== BaseWrapper 装饰器包装实现 ====================

/** 作用域键装饰器实现 */
internal class ScopeKeyWrapper(private val holder: ScopeHolder) : BaseWrapper() {

    override fun getScope(): BaseListener = holder.listener

    override fun bind(listener: BaseListener?) {
        // 仅校验类型，不做其他处理
        listener as ScopeValue?
    }

    override fun equals(other: Any?) = other === this

    override fun hashCode(): Int {
        return holder.listener.hashCode()
    }
}
