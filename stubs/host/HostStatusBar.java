// Host example: the project's status bar, showing the text of the widgets that the registered factories make available.
package host;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.StatusBarWidgetFactory;
import com.intellij.openapi.wm.impl.status.widget.StatusBarWidgetsManager;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.awt.FlowLayout;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostStatusBar extends StatusBarWidgetsManager implements StatusBar {
    private final Project project;
    private final JPanel component = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private final Map<String, StatusBarWidget> widgets = new ConcurrentHashMap<>();
    private final Map<String, JLabel> labels = new ConcurrentHashMap<>();

    public HostStatusBar(Project project) {
        this.project = project;
    }

    public JComponent getComponent() {
        return component;
    }

    /** The widget's text as the status bar shows it; null while the factory's widget is not available. */
    public String getText(String id) {
        StatusBarWidget widget = widgets.get(id);
        return widget != null && widget.getPresentation() instanceof StatusBarWidget.TextPresentation text ? text.getText() : null;
    }

    /** Shows the factory's widget while the factory says it is available, and takes it away when it no longer is. */
    @Override
    public synchronized void updateWidget(StatusBarWidgetFactory factory) {
        String id = factory.getId();
        boolean available = factory.isAvailable(project) && factory.canBeEnabledOn(this);
        if (available && !widgets.containsKey(id)) {
            StatusBarWidget widget = factory.createWidget(project);
            widgets.put(id, widget);
            JLabel label = new JLabel();
            labels.put(id, label);
            SwingUtilities.invokeLater(() -> component.add(label));
            widget.install(this);
        } else if (!available && widgets.containsKey(id)) {
            factory.disposeWidget(widgets.remove(id));
            JLabel label = labels.remove(id);
            SwingUtilities.invokeLater(() -> component.remove(label));
        }
        updateWidget(id);
    }

    @Override
    public void updateWidget(String id) {
        JLabel label = labels.get(id);
        if (label == null) return;
        String text = getText(id);
        SwingUtilities.invokeLater(() -> {
            label.setText(text);
            component.revalidate();
            component.repaint();
        });
    }
}
