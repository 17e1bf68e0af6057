// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.util.Key;

import javax.swing.Icon;
import java.util.HashMap;
import java.util.Map;

public final class Presentation implements Cloneable {
    private String text;
    private String description;
    private Icon icon;
    private boolean enabled = true;
    private boolean visible = true;
    private KeepPopupOnPerform keepPopupOnPerform = KeepPopupOnPerform.Never;
    private Map<Key<?>, Object> clientProperties = new HashMap<>();

    public Presentation() {
    }

    public Presentation(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * The text is stored exactly as given, while the platform's setText(String) also reads an
     * underscore or ampersand as a mnemonic marker.
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Setters here only store the value, while the platform's Presentation also fires
     * property-change events to its listeners.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabledAndVisible() {
        return enabled && visible;
    }

    public void setEnabledAndVisible(boolean enabled) {
        this.enabled = enabled;
        this.visible = enabled;
    }

    public KeepPopupOnPerform getKeepPopupOnPerform() {
        return keepPopupOnPerform;
    }

    public void setKeepPopupOnPerform(KeepPopupOnPerform keepPopupOnPerform) {
        this.keepPopupOnPerform = keepPopupOnPerform;
    }

    @SuppressWarnings("unchecked")
    public <T> T getClientProperty(Key<T> key) {
        return (T) clientProperties.get(key);
    }

    public <T> void putClientProperty(Key<T> key, T value) {
        clientProperties.put(key, value);
    }

    @Override
    public Presentation clone() {
        try {
            Presentation copy = (Presentation) super.clone();
            copy.clientProperties = new HashMap<>(clientProperties);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
