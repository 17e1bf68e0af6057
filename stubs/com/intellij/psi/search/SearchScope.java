// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.search;

public abstract class SearchScope {
}
