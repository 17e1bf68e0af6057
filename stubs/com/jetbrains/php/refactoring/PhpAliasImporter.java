// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.refactoring;

import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

public final class PhpAliasImporter {
    public static void insertUseStatement(String fqn, PhpPsiElement scope) {
    }

    public static void insertUseStatement(String fqn, String alias, PhpPsiElement scope) {
    }
}
