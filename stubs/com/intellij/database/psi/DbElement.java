// Stand-in for the host (Database plug-in): only what the plug-in uses.
package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import com.intellij.psi.NavigatablePsiElement;

public interface DbElement extends NavigatablePsiElement, DasObject {
}
