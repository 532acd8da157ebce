/*
 * Debugger used outside debug mode: every call is ignored, and reportOutput reports a successful
 * dump without doing anything.
 */
package com.facebook.mpts.debugger

import com.facebook.mpts.report.ReportData
import com.facebook.mpts.report.ReportOutput

object DebuggerNoOp : Debugger {
    override val reportOutput: ReportOutput = object : ReportOutput {
        override fun dump(data: ReportData): Boolean {
            return true
        }
    }

    override fun write(msg: String, vararg args: Any) {}

    override fun write(throwable: Throwable) {}

    override fun close() {}
}
