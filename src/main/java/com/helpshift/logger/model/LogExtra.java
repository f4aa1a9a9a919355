package com.helpshift.logger.model;

/**
 * Extra data a log line may carry.
 */
public final class LogExtra {
}
