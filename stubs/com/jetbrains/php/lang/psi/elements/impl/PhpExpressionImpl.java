// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php.lang.psi.elements.impl;

import com.jetbrains.php.lang.psi.elements.PhpExpression;

public abstract class PhpExpressionImpl implements PhpExpression {
}
