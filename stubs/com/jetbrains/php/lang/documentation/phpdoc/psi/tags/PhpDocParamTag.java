// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

public interface PhpDocParamTag extends PhpDocTag {
}
