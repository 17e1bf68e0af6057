// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.platform.backend.presentation;

import javax.swing.Icon;

public final class TargetPresentationBuilder {
    private final String presentableText;
    private final String locationText;
    private final Icon icon;

    TargetPresentationBuilder(String presentableText, String locationText, Icon icon) {
        this.presentableText = presentableText;
        this.locationText = locationText;
        this.icon = icon;
    }

    public TargetPresentationBuilder locationText(String locationText) {
        return new TargetPresentationBuilder(presentableText, locationText, icon);
    }

    public TargetPresentationBuilder icon(Icon icon) {
        return new TargetPresentationBuilder(presentableText, locationText, icon);
    }

    public TargetPresentation presentation() {
        String text = presentableText, location = locationText;
        Icon presentationIcon = icon;
        return new TargetPresentation() {
            @Override
            public String getPresentableText() {
                return text;
            }

            @Override
            public String getLocationText() {
                return location;
            }

            @Override
            public Icon getIcon() {
                return presentationIcon;
            }
        };
    }
}
