/*
 * A stack that records each push, peek and pop with a timestamp in a bounded log queue, so dump
 * shows only as many recent operations as the queue allows.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Stack

class LogStack<E>(private var logQueue: BoundedQueue<String>) {
    private val stack: Stack<E>

    private val timestamp: String
        get() {
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(
                Date()
            )
        }

    init {
        this.stack = Stack()
    }

    /**
     * Empties only the log. The items on the stack remain.
     */
    fun clear() {
        logQueue.clear()
    }

    fun push(`object`: E) {
        stack.push(`object`)
        logQueue.add(timestamp + " : push : " + `object`)
    }

    fun dump(): String = logQueue.toString()

    val isEmpty: Boolean get() = stack.isEmpty()

    /**
     * java.util.Stack throws EmptyStackException on an empty stack, here and in pop, so check
     * isEmpty first.
     */
    fun peek(): E {
        val result = stack.peek()
        logQueue.add(timestamp + " : peek : " + result)
        return result
    }

    fun pop(): E {
        val result = stack.pop()
        logQueue.add(timestamp + " : pop : " + result)
        return result
    }
}
