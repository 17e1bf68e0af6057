// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi.elements.impl;

import com.jetbrains.php.lang.psi.elements.MethodReference;

public abstract class PhpCallableMethodImpl implements MethodReference {
}
