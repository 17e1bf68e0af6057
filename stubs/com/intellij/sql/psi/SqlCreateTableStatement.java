// Stand-in for the host (Database plug-in): only what the plug-in uses.
package com.intellij.sql.psi;

import com.intellij.database.model.DasTable;
import com.intellij.database.model.DasTableKey;
import com.intellij.psi.PsiElement;

import java.util.List;

public interface SqlCreateTableStatement extends PsiElement, DasTable {
    List<? extends DasTableKey> getDeclaredKeys();

    List<? extends SqlColumnDefinition> getDeclaredColumns();

    List<? extends PsiElement> getDeclaredForeignKeys();
}
