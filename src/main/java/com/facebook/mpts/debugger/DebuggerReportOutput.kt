package com.facebook.mpts.debugger

import com.facebook.mpts.common.data.TimedString
import com.facebook.mpts.report.ReportData
import com.facebook.mpts.report.ReportOutput
import java.util.concurrent.BlockingQueue

/** Report output that puts all debug data from given report entries into the given queue. */
internal class DebuggerReportOutput(private val queue: BlockingQueue<TimedString>) : ReportOutput {
  override fun dump(data: ReportData): Boolean {
    // Sorted by nanoSeconds so the consumer receives entries in time order; put blocks while the
    // queue is full.
    data.debug
        .sortedBy {
          // ensure valid order
          it.nanoSeconds
        }
        .forEach { queue.put(it) }
    return true
  }
}
