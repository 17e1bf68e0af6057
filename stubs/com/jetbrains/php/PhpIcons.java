// Stand-in for the host (PhpStorm's PHP plug-in): only what the plug-in uses.
package com.jetbrains.php;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class PhpIcons {
    public static final Icon VARIABLE = new ImageIcon();
    public static final Icon FIELD = new ImageIcon();
    public static final Icon METHOD = new ImageIcon();
    public static final Icon CLASS = new ImageIcon();
    public static final Icon EXCEPTION = new ImageIcon();
    public static final Icon NAMESPACE = new ImageIcon();
    public static final Icon INTERFACE = new ImageIcon();
    public static final Icon RUN_HTTP_REQUEST = new ImageIcon();
}
