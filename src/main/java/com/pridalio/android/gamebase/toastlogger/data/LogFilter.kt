package com.pridalio.android.gamebase.toastlogger.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Gamebase Log Filter Class
 */
data class LogFilter(val name: String) : ValueObject()
