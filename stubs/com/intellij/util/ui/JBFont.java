// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.util.ui;

import javax.swing.plaf.FontUIResource;
import java.awt.Font;

/**
 * Sizes stay unscaled in this stub, while the platform's create and biggerOn scale them to the
 * IDE's UI scale.
 */
public class JBFont extends FontUIResource {
    protected JBFont(Font font) {
        super(font);
    }

    public static JBFont create(Font font) {
        return font instanceof JBFont ? (JBFont) font : new JBFont(font);
    }

    public JBFont asBold() {
        return deriveFont(BOLD);
    }

    public JBFont asPlain() {
        return deriveFont(PLAIN);
    }

    public JBFont biggerOn(float size) {
        return deriveFont(getSize2D() + size);
    }

    @Override
    public JBFont deriveFont(int style) {
        return create(super.deriveFont(style));
    }

    @Override
    public JBFont deriveFont(float size) {
        return create(super.deriveFont(size));
    }
}
