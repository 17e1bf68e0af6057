// Stand-in for the host (terminal plug-in): only what the plug-in uses.
package com.intellij.terminal.completion.spec

import com.intellij.openapi.util.UserDataHolder

/** Where a completion runs: the host puts the project and the shell session in its user data. */
interface ShellRuntimeContext : UserDataHolder
