/*
 * Three task priority levels; PriorityRunnable falls back to NORMAL.
 */
package com.elvetia.comm;

/**
 * 任务优先级
 */

public enum Priority {
    HIGH, NORMAL, LOW
}
