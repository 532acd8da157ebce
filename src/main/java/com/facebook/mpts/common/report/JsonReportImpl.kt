/*
 * Stores each report as its own json file in one folder and reads them all back. Both methods
 * first require FileUtils.ensureDirectoryExist to succeed, returning false or an empty list
 * otherwise. write builds the report through the given writer with the shared Gson, which
 * serializes nulls. It names the file from the report's time and name. readAll walks the folder,
 * including subfolders, in sorted path order and drops files that fail to parse.
 */
package com.facebook.mpts.common.report

import com.facebook.mpts.common.utils.FileUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.nio.file.Files
import java.nio.file.Path

/**
 * Provides reading and writing for reports stored as json. Each report is written to its own json
 * file in the output folder.
 */
class JsonReportImpl(private val outputFolder: File) : JsonReport {

  companion object {
    /**
     * Time 1700 and name "boot" give "1700_boot.json"; a later report with the same time and name
     * overwrites it.
     */
    private const val FILE_FORMAT = "%d_%s.json"
  }

  private val gson: Gson = GsonBuilder().serializeNulls().create()

  override fun write(jsonTestReportWriter: JsonTestReportWriter): Boolean {
    if (!FileUtils.ensureDirectoryExist(outputFolder)) {
      return false
    }

    val jsonTestReport = jsonTestReportWriter.toJsonTestReport(gson)
    val fileName = String.format(FILE_FORMAT, jsonTestReport.time, jsonTestReport.name)
    val file = File(outputFolder, fileName)
    return kotlin
        .runCatching {
          FileWriter(file).use { writer -> writer.write(gson.toJson(jsonTestReport)) }
          true
        }
        .onFailure { it.printStackTrace() }
        .getOrElse { false }
  }

  override fun readAll(): List<JsonTestReport> {
    if (!FileUtils.ensureDirectoryExist(outputFolder)) {
      return listOf()
    }
    return kotlin
        .runCatching {
          Sequence { Files.walk(outputFolder.toPath()).iterator() }
              .sorted()
              .filter { path: Path ->
                Files.isRegularFile(path) && path.toString().endsWith(".json")
              }
              .map { path: Path -> fromFile(path.toFile()) }
              .filterNotNull()
              .toList()
        }
        .onFailure { it.printStackTrace() }
        .getOrElse { listOf() }
  }

  /**
   * Returns null for unreadable or malformed json, so one bad file doesn't empty readAll's result.
   */
  private fun fromFile(file: File): JsonTestReport? =
      kotlin
          .runCatching { JsonReader(FileReader(file)).use { gson.fromJson<JsonTestReport>(it, JsonTestReport::class.java) } }
          .onFailure { it.printStackTrace() }
          .getOrNull()
}
