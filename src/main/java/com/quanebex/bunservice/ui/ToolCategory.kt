/*
 * Sorts tools into a fixed set of categories, each carrying a display label as its only property.
 */
package com.quanebex.bunservice.ui

enum class ToolCategory(val label: String) {
    WORKSPACE("工作区"),
    ANALYZE("ELF 分析"),
    SEARCH("搜索"),
    READ("读取"),
    EDIT("编辑"),
    SESSION("会话"),
    BUILD("构建"),
    EMULATE("模拟"),
    DIFF("差异对比"),
    NETWORK("网络 & 设备"),
    FILE("文件操作"),
    SYSTEM("系统 & 导航"),
    DECOMPILE("反编译"),
    INSPECT("检测"),
    /**
     * Declaration order sets each constant's ordinal and its position in entries.
     */
    OTHER("其他"),
}
