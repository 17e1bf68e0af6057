// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.help;

public abstract class WebHelpProvider {
    public abstract String getHelpPageUrl(String helpTopicId);
}
