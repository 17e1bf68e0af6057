// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi.elements;

import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import java.util.Collection;

public interface Function extends PhpNamedElement {
    Parameter[] getParameters();

    Parameter getParameter(int index);

    Parameter getParameter(String name);

    PhpType getLocalType(boolean b);

    PhpTypeDeclaration getTypeDeclaration();

    Collection<PhpAttribute> getAttributes();

    Collection<PhpAttribute> getAttributes(String fqn);

    boolean isClosure();
}
