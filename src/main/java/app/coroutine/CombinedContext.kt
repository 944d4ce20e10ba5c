/*
 * Implements a coroutine context as a left-leaning chain: each node holds its newest element, and
 * everything added earlier sits on the left. get searches from newest to oldest, fold visits
 * oldest first, minusKey rebuilds only the nodes above the removed element, and equals compares
 * contents regardless of order.
 */
package app.coroutine

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * equals casts a non-node left to Element, so left must be another node or a single element.
 */
internal class CombinedContext(
    val element: CoroutineContext.Element,
    val left: CoroutineContext,
) : CoroutineContext, Serializable {
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            (cur.left as? CombinedContext)?.let { cur = it } ?: return cur.left[key]
        }
    }

    /**
     * Recursing left first visits the oldest element first: for A then B, the result is
     * op(op(initial, A), B).
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // An identical left means the key was absent, so this node is reused without
            // allocating.
            newLeft === left -> this
            // Collapses to the bare element when nothing else remains.
            newLeft === EmptyCoroutineContext -> element

            else -> CombinedContext(
                element,
                newLeft
            )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CombinedContext) return false
        // Both chains must hold the same number of elements.
        var otherSize = 2
        var cur: CombinedContext = other
        while (true) {
            cur = cur.left as? CombinedContext ?: break
            otherSize++
        }
        var size = 2
        cur = this
        while (true) {
            cur = cur.left as? CombinedContext ?: break
            size++
        }
        if (otherSize != size) return false
        // Every element of this chain must also be found in [other].
        cur = this
        while (true) {
            // With equal sizes, finding every element of this chain in other proves both hold the
            // same set.
            if (other[cur.element.key] != cur.element) return false
            val next = cur.left
            if (next !is CombinedContext) {
                next as CoroutineContext.Element
                return other[next.key] == next
            }
            cur = next
        }
    }

    /**
     * Sums the element hashes, so the result does not depend on order, matching equals.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun toString(): String =
        "[" + fold(
            ""
        ) { acc, element -> if (acc.isEmpty()) element.toString() else "$acc, $element" } + "]"
}
