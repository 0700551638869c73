package com.taltator.addapptr.internal.module

import java.util.LinkedList

/**
 * A queue that keeps only the last [limit] elements added.
 */
class LimitedQueue<E>(val limit: Int) : LinkedList<E>() {
  override fun add(element: E): Boolean {
    super.add(element)
    while (size > limit) {
      removeFirst()
    }
    return true
  }
}
