// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.ide.projectView;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.editor.colors.TextAttributesKey;

import javax.swing.Icon;

public class PresentationData implements ItemPresentation {
    private String presentableText;
    private String locationString;
    private Icon icon;
    /**
     * Never read: unlike the platform class, this stub has no getTextAttributesKey.
     */
    private TextAttributesKey attributesKey;

    public PresentationData() {
    }

    public PresentationData(String presentableText, String locationString, Icon icon, TextAttributesKey attributesKey) {
        this.presentableText = presentableText;
        this.locationString = locationString;
        this.icon = icon;
        this.attributesKey = attributesKey;
    }

    @Override
    public String getPresentableText() {
        return presentableText;
    }

    public void setPresentableText(String presentableText) {
        this.presentableText = presentableText;
    }

    @Override
    public String getLocationString() {
        return locationString;
    }

    public void setLocationString(String locationString) {
        this.locationString = locationString;
    }

    @Override
    public Icon getIcon(boolean unused) {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }
}
