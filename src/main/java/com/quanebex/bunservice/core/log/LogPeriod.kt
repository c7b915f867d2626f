/*
 * Enum of four periods, each holding its Chinese display text in label.
 */
package com.quanebex.bunservice.core.log

enum class LogPeriod(val label: String) {
    TODAY("今天"),
    WEEK("本周"),
    MONTH("本月"),
    ALL("全部")
}
