// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.util;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.net.URL;

public final class IconLoader {
    public static Icon getIcon(String path, Class<?> aClass) {
        URL url = aClass.getResource(path);
        return url != null && !path.endsWith(".svg") ? new ImageIcon(url) : new ImageIcon();
    }
}
