/*
 * Captures debug messages, throwables and all System.out and System.err output into a priority
 * queue ordered by nanoSeconds. A task on the supplied executor takes from that queue and writes a
 * timestamped log file under the debug folder. Construction replaces the global streams, so close
 * must be called to restore them. close enqueues a sentinel, waits for the writer task, restores
 * the streams and prints the log path.
 */
package com.facebook.mpts.debugger

import com.facebook.mpts.common.data.TimedString
import com.facebook.mpts.report.ReportOutput
import com.google.common.annotations.VisibleForTesting
import java.io.File
import java.io.FileNotFoundException
import java.io.FileWriter
import java.io.PrintStream
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.BlockingQueue
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.PriorityBlockingQueue

class DebuggerImpl(
    outputDirectory: File,
    executorService: ExecutorService,
    date: Date = Date()
) : Debugger {
    /**
     * Saved before redirection so close can restore them, and so console output is still echoed to
     * the real streams.
     */
    private val origOut = System.out
    private val origErr = System.err

    /**
     * The comparator makes take return the entry with the smallest nanoSeconds first; 11 is only
     * the initial capacity.
     */
    private val queue: BlockingQueue<TimedString> = PriorityBlockingQueue(
        11,
        Comparator.comparingLong(TimedString::nanoSeconds)
    )
    @VisibleForTesting
    val lastMessage: TimedString
    private val future: Future<Unit>
    override val reportOutput: ReportOutput = DebuggerReportOutput(queue)

    init {
        val folder = File(outputDirectory, FOLDER)
        if (!folder.exists() && !folder.mkdir()) {
            throw FileNotFoundException(folder.absolutePath)
        }

        // From here on, every console write is echoed to the original stream and also queued with
        // the console tag.
        System.setOut(PrintStream(DebuggerOutputStream(queue, origOut, CONSOLE_TAG)))
        System.setErr(PrintStream(DebuggerOutputStream(queue, origErr, CONSOLE_TAG)))

        val s = FILE_DATE_FORMAT.format(date)
        val file = File(folder, String.format(FILE_NAME_FORMAT, s))
        // Sentinel entry: writeLog stops after it takes an entry equal to this one.
        lastMessage = TimedString(String.format(WRITE_LOG_PRINTOUT, file.absolutePath), -1L, -1L)
        future = executorService.submit(Callable { writeLog(file) })
    }

    override fun write(msg: String, vararg args: Any) {
        val formattedMsg = if (args.isEmpty()) {
            msg
        } else {
            // If the format fails, the raw message is logged with the arguments appended instead
            // of throwing, e.g. write("%d", "x") logs "%d args=[x]".
            runCatching { String.format(msg, *args) }.getOrDefault("$msg args=${args.contentToString()}")
        }
        queue.put(TimedString(formattedMsg))
    }

    override fun write(throwable: Throwable) {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        throwable.printStackTrace(pw)
        sw.use {
            // The stack trace ends with a line separator, so the split's final empty element is
            // dropped, and each remaining line is queued as its own entry.
            it.toString().split(System.lineSeparator()).dropLast(1)
                .forEach { line ->
                    queue.put(TimedString(line))
                }
        }
    }

    override fun close() {
        queue.put(lastMessage)
        try {
            // Blocks until the writer has written the sentinel; an exception from writeLog
            // surfaces here, but the finally still restores the console streams.
            if (!future.isCancelled || !future.isDone) {
                future.get()
            }
        } finally {
            System.setOut(origOut)
            System.setErr(origErr)
        }
        // Printed after the streams are restored, so the path reaches the real console rather than
        // the log.
        println(lastMessage.text)
    }

    private fun write(fileWriter: FileWriter, timedString: TimedString) {
        fileWriter.write("[" + DATE_FORMAT.format(Date(timedString.timeInMillis)) + "] " + timedString.text)
        // Tagged console lines usually already end with a separator; other entries get one
        // appended so that each entry takes its own line.
        if (!timedString.text.endsWith(System.lineSeparator())) fileWriter.write(System.lineSeparator())
        fileWriter.flush()
    }

    private fun writeLog(file: File) {
        FileWriter(file).use { fw ->
            do {
                val timedString = queue.take()
                val last = timedString == lastMessage
                // On the closing message, drain whatever is still queued before writing it
                if (last) {
                    // Iterating a PriorityBlockingQueue does not follow priority order, hence the
                    // explicit sort before writing the remaining entries.
                    queue.toList()
                        .sortedBy(TimedString::nanoSeconds)
                        .forEach { write(fw, it) }
                }
                write(fw, timedString)
            } while (!last)
        }
    }

    companion object {
        @VisibleForTesting
        const val FOLDER = "debug"
        @VisibleForTesting
        val WRITE_LOG_PRINTOUT = "Saving debug log to %s"
        private const val FILE_NAME_FORMAT = "mpts-debug_%s.log"
        private val FILE_DATE_FORMAT = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
        /**
         * Seven S letters pad the millisecond value to seven digits, e.g. 123 ms prints as
         * 0000123.
         */
        private val DATE_FORMAT = SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSSSSSS", Locale.US)
        @VisibleForTesting
        const val CONSOLE_TAG = "[console]"
    }
}
