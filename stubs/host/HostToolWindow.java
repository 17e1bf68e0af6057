// Host example: a tool window as the IDE hands it to a ToolWindowFactory, showing the tabs (contents) the factory adds.
package host;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HostToolWindow implements ToolWindow, ContentManager {
    private final List<Content> contents = new CopyOnWriteArrayList<>();
    private final JTabbedPane component = new JTabbedPane();
    private boolean visible;

    public JComponent getComponent() {
        return component;
    }

    @Override
    public ContentManager getContentManager() {
        // Returns the window itself as its content manager, whereas IntelliJ's tool windows hand
        // out a separate ContentManager.
        return this;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void show() {
        visible = true;
    }

    @Override
    public void activate(Runnable runnable) {
        visible = true;
        if (runnable != null) runnable.run();
    }

    @Override
    public Content[] getContents() {
        return contents.toArray(new Content[0]);
    }

    @Override
    public Content findContent(String displayName) {
        return contents.stream().filter(content -> content.getDisplayName().equals(displayName)).findFirst().orElse(null);
    }

    @Override
    public void setSelectedContent(Content content) {
        component.setSelectedComponent(content.getComponent());
    }

    @Override
    public void addContent(Content content) {
        contents.add(content);
        component.addTab(content.getTabName(), content.getComponent());
    }

    /** ToolWindowManager.getInstance(project): the project's tool windows by id. */
    public static class Manager extends ToolWindowManager {
        private final Map<String, ToolWindow> toolWindows = new ConcurrentHashMap<>();

        public void register(String id, ToolWindow toolWindow) {
            toolWindows.put(id, toolWindow);
        }

        @Override
        public ToolWindow getToolWindow(String id) {
            // Only ids passed to register are found and any other id gives null, while IntelliJ
            // also knows the tool windows declared in plugin.xml.
            return toolWindows.get(id);
        }
    }

    /** The application service ContentFactory.getInstance() returns. */
    public static class Factory implements ContentFactory {
        @Override
        public Content createContent(JComponent component, String displayName, boolean isLockable) {
            return new Content() {
                @Override
                public JComponent getComponent() {
                    return component;
                }

                @Override
                public String getDisplayName() {
                    return displayName;
                }

                @Override
                public String getTabName() {
                    return displayName;
                }

                // Ignores the disposer, so nothing is disposed along with the content, unlike
                // IntelliJ.
                @Override
                public void setDisposer(Disposable disposer) {
                }
            };
        }
    }
}
