package com.selvotec.plugin.common

import kotlin.collections.AbstractList
import kotlin.collections.emptyList

/**
 * Wraps a list so that it is compared with other lists by its elements.
 *
 * @param baseList The list to be wrapped and compared.
 */
class ListWithEquals<T>(private val baseList: List<T>) : AbstractList<T>() {
    override fun get(index: Int): T {
        return baseList[index]
    }

    override val size: Int
        get() = baseList.size

    companion object {
        private val empty = ListWithEquals<Any>(emptyList())

        /**
         * Returns an empty instance of [ListWithEquals].
         *
         * @return An empty [ListWithEquals] instance.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T> empty(): ListWithEquals<T> {
            // The unchecked cast holds because the shared instance has no elements, so no T is
            // ever read from it.
            return empty as ListWithEquals<T>
        }

        /**
         * Creates a new [ListWithEquals] instance.
         *
         * @param source The source list to be wrapped and compared.
         * @return
         * A new instance of [ListWithEquals] if the source list is not empty,
         * otherwise an empty instance.
         */
        fun <T> create(source: List<T>): ListWithEquals<T> {
            // All empty sources return one shared instance, so an empty result never keeps a
            // reference to the caller's list.
            return if (source.isEmpty()) {
                empty()
            } else ListWithEquals(source)
        }
    }
}
