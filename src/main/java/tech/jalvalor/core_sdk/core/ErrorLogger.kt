package tech.jalvalor.core_sdk.core

/** ErrorLogger is ErrorReporter under another name. */
typealias ErrorLogger = ErrorReporter
