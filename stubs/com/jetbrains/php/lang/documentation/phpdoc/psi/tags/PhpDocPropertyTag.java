// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;

public interface PhpDocPropertyTag extends PhpDocTag {
    PhpDocProperty getProperty();
}
