/*
 * Defines the debug sink that takes formatted messages and throwables and exposes collected output
 * through reportOutput. create returns a file-backed DebuggerImpl in debug mode or the inert
 * DebuggerNoOp otherwise.
 */
package com.facebook.mpts.debugger

import com.facebook.mpts.report.ReportOutput
import java.io.Closeable
import java.io.File
import java.util.concurrent.ExecutorService

interface Debugger : Closeable {

    fun write(msg: String, vararg args: Any)
    fun write(throwable: Throwable)
    val reportOutput: ReportOutput

    companion object {
        fun create(
            debugMode: Boolean,
            outputDirectory: File,
            executorService: ExecutorService
        ): Debugger {
            return if (debugMode) {
                DebuggerImpl(outputDirectory, executorService)
            } else {
                DebuggerNoOp
            }
        }
    }
}
