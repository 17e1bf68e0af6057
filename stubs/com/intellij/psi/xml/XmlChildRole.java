// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.xml;

import com.intellij.lang.ASTNode;

public interface XmlChildRole {
    RoleFinder START_TAG_NAME_FINDER = parent -> null;
    RoleFinder CLOSING_TAG_NAME_FINDER = parent -> null;

    interface RoleFinder {
        ASTNode findChild(ASTNode parent);
    }
}
