/*
 * Small helpers for building LinkedLists, folding a collection, turning empty collections or
 * arrays into null, and appending items only when a condition holds. The conditional appends
 * return the receiver itself when the condition is false, and their lambda forms run only when it
 * is true.
 */
package com.lorlalin.plugin_pack

import java.util.LinkedList

fun <T> linkedListOf(vararg elements: T): LinkedList<T> {
    val linkedList = LinkedList<T>()
    linkedList.addAll(elements)

    return linkedList
}

/**
 * Shared empty template. emptyLinkedList clones it, so each caller gets its own list and never the
 * shared one.
 */
private val emptyLinkedListObject = linkedListOf<Void>()

@Suppress("UNCHECKED_CAST")
fun <T> emptyLinkedList() = emptyLinkedListObject.clone() as LinkedList<T>

/**
 * Left fold. An empty collection returns initial, and listOf(1, 2, 3).mapReduce(0) { a, b -> a + b
 * } gives 6.
 */
fun <T, R> Collection<T>.mapReduce(initial: R, reducer: (R, T) -> R): R {
    var result = initial
    forEach { result = reducer.invoke(result, it) }

    return result
}

/**
 * With an empty list this returns null, and with one element it returns that element without
 * calling collected. Only two or more elements reach collected.
 */
inline fun <T> List<T>.nullOneOrCollected(collected: (List<T>) -> T?): T? {
    return when {
        isEmpty() -> null
        size == 1 -> first()
        else -> collected.invoke(this)
    }
}

inline fun <T> Collection<T>?.nullize(): Collection<T>? {
    return if (this.isNullOrEmpty()) null else this
}

inline fun <T> List<T>?.nullize(): List<T>? {
    return if (this.isNullOrEmpty()) null else this
}

inline fun <T> Array<T>?.nullize(): Array<T>? {
    return if (this.isNullOrEmpty()) null else this
}

inline fun <T> List<T>.plusOneIf(condition: Boolean, item: T): List<T> {
    return if (condition) this.plus(item) else this
}

inline fun <T> List<T>.plusOneIf(condition: Boolean, item: () -> T): List<T> {
    return if (condition) this.plus(item.invoke()) else this
}

inline fun <T> List<T>.plusIf(condition: Boolean, items: () -> List<T>): List<T> {
    return if (condition) this.plus(items.invoke()) else this
}

/**
 * When condition is true, item is evaluated at once, not lazily when the sequence is iterated.
 */
inline fun <T> Sequence<T>.plusOneIf(condition: Boolean, item: () -> T): Sequence<T> {
    return if (condition) this.plus(item.invoke()) else this
}

inline fun <T> Sequence<T>.plusIf(condition: Boolean, items: () -> List<T>): Sequence<T> {
    return if (condition) this.plus(items.invoke()) else this
}
