// Stand-in for the host (IntelliJ Platform / Gateway), written from the plug-in's calls: a log
// written to standard error.
package com.intellij.openapi.diagnostic

class Logger private constructor(private val category: String) {
    fun info(message: String) = log("INFO", message)

    fun warn(message: String) = log("WARN", message)

    fun error(message: String) = log("ERROR", message)

    private fun log(level: String, message: String) = System.err.println("$level - $category - $message")

    companion object {
        fun getInstance(category: Class<*>): Logger = Logger(category.name)
    }
}
