// Stand-in for the host (JavaScript plug-in): only what the plug-in uses.
package com.intellij.lang.javascript.psi;

public interface JSObjectLiteralExpression extends JSExpression {
    JSProperty findProperty(String name);
}
