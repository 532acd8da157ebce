/*
 * Tees a console stream by passing each byte straight to the wrapped stream while buffering it as
 * a char. Once the buffer ends with the line separator, the whole prefixed line is queued as one
 * TimedString. flush and close queue any partial line that is left.
 */
package com.facebook.mpts.debugger

import com.facebook.mpts.common.data.TimedString
import java.io.OutputStream
import java.util.concurrent.BlockingQueue

class DebuggerOutputStream(
    private val queue: BlockingQueue<TimedString>,
    private val redirect: OutputStream,
    private val prefix: String
) : OutputStream() {
    private val builder = StringBuilder()

    fun size(): Int {
        return builder.length
    }

    override fun write(b: Int) {
        redirect.write(b)
        builder.append(b.toChar())
        // With a two-char separator such as \r\n, a line is only queued after both chars have
        // arrived.
        if (builder.endsWith(System.lineSeparator())) {
            queue.put(TimedString("$prefix $builder"))
            builder.setLength(0)
        }
    }

    override fun close() {
        flush()
        redirect.close()
        super.close()
    }

    override fun flush() {
        redirect.flush()
        if (builder.length > 0) {
            queue.put(TimedString("$prefix $builder"))
            builder.setLength(0)
        }
        super.flush()
    }
}
