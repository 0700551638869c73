/*
 * Keeps elements behind weak references, so being listed does not keep an element alive, and hands
 * back only those still reachable. Each public method is synchronized on the instance and also
 * locks the synchronized list while walking it. add and remove first purge references whose
 * referents were collected. getElements returns a fresh strong copy that callers can iterate
 * without holding a lock.
 */
package com.taltator.addapptr.internal.module

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections

internal class SynchronizedWeakList<E> {

    private val items = Collections.synchronizedList(ArrayList<WeakReference<E>>())

    @Synchronized
    fun add(element: E) {
        clearReleased()
        items.add(WeakReference(element))
    }

    @Synchronized
    fun remove(element: E) {
        synchronized(items) {
            clearReleased()
            for (i in items.indices) {
                // The comparison uses equals. Only the first match is removed, so an element added
                // twice stays listed once.
                if (items[i].get() == element) {
                    items.removeAt(i)
                    break
                }
            }
        }
    }

    @Synchronized
    fun getElements(): List<E> {
        val elements = ArrayList<E>()
        synchronized(items) {
            for (item in items) {
                item.get()?.let {
                    elements.add(it)
                }
            }
        }
        return elements
    }

    private fun clearReleased() {
        synchronized(items) {
            val itemsToRemove = ArrayList<WeakReference<E>>()
            for (item in items) {
                // A cleared reference means its referent was collected, so the entry is purged.
                if (item.get() == null) {
                    itemsToRemove.add(item)
                }
            }
            items.removeAll(itemsToRemove)
        }
    }

}
