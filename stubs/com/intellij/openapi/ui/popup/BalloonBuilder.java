// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.ui.popup;

public interface BalloonBuilder {
    BalloonBuilder setFadeoutTime(long fadeoutTime);

    Balloon createBalloon();
}
