// Stand-in for the host (Database plug-in): only what the plug-in uses.
package com.intellij.sql.psi;

import com.intellij.database.model.DasColumn;
import com.intellij.psi.PsiElement;

public interface SqlColumnDefinition extends PsiElement, DasColumn {
    PsiElement getNameElement();
}
