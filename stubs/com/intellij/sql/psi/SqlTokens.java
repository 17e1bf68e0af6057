// Stand-in for the host (Database plug-in): only what the plug-in uses.
package com.intellij.sql.psi;

import com.intellij.psi.tree.IElementType;

public interface SqlTokens {
    IElementType SQL_IDENT = new IElementType("SQL_IDENT", null);
    IElementType SQL_IDENT_DELIMITED = new IElementType("SQL_IDENT_DELIMITED", null);
}
