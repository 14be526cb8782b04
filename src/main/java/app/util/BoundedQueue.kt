/*
 * Keeps at most maxSize elements in arrival order and evicts the oldest on each add past capacity,
 * so it always holds the most recent entries.
 */
package app.util

import java.util.LinkedList
import java.util.Queue

class BoundedQueue<E>(private val maxSize: Int) {
    private val queue: Queue<E>

    init {

        // Any positive maxSize is accepted, including 1.
        if (maxSize <= 0) {
            throw IllegalArgumentException("maxSize should be bigger than 1")
        } else {
            queue = LinkedList()
        }
    }

    override fun toString(): String =
          queue.toString()


    fun clear() {
        queue.clear()
    }

    // Drops the oldest element once the queue is full
    fun add(e: E) {
        // Example: with maxSize 2 and contents [a, b], add(c) removes a and leaves [b, c].
        if (queue.size >= maxSize) {
            queue.poll()
        }

        queue.offer(e)
    }

    fun size(): Int = queue.size

    fun peek(): E? = queue.peek()


    fun poll(): E? = queue.poll()

}
