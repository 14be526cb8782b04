/*
 * Converts a logger.LogLevel into this package's LogLevel, copying name and priority.
 */
@file:JvmName("LogLevelKt")

package com.pridalio.android.gamebase.toastlogger.data

import logger.LogLevel as LogLevel2

fun LogLevel2.toGbLogLevel() = LogLevel(this.name, priority)
