// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ui.dsl.builder

enum class TopGap { NONE, SMALL, MEDIUM }

enum class BottomGap { NONE, SMALL, MEDIUM }

enum class RowLayout { INDEPENDENT, LABEL_ALIGNED, PARENT_GRID }
