// Host example: the notifications shown in the project's window above the status bar, each with its text, a button per action and a close button.
package host;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Notifications appear as rows stacked above the given component and stay until hide is called;
 * the IDE instead shows them as balloons in a corner of the window and logs them in its
 * Notifications tool window.
 */
public class HostNotifications {
    private final JPanel component = new JPanel(new BorderLayout());
    private final JPanel list = new JPanel();
    private final Map<Notification, JComponent> shown = new IdentityHashMap<>();

    /** The notifications, above what is handed (the status bar). */
    public HostNotifications(JComponent below) {
        list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
        component.add(list, BorderLayout.NORTH);
        component.add(below, BorderLayout.CENTER);
    }

    public JComponent getComponent() {
        return component;
    }

    /** Shows the notification until it expires or is closed; a button runs its action as a chosen action runs. */
    public void show(Notification notification) {
        SwingUtilities.invokeLater(() -> {
            if (notification.isExpired() || shown.containsKey(notification)) return;
            JPanel row = new JPanel(new BorderLayout());
            row.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("Separator.foreground")), BorderFactory.createEmptyBorder(4, 8, 4, 8)));
            String subtitle = notification.getSubtitle();
            JLabel text = new JLabel("<html>" + (subtitle == null ? "" : "<b>" + subtitle + "</b><br>") + notification.getContent() + "</html>", icon(notification.getType()), JLabel.LEADING);
            row.add(text, BorderLayout.CENTER);
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            for (AnAction action : notification.getActions()) {
                JButton button = new JButton(action.getTemplatePresentation().getText());
                button.addActionListener(e -> HostFrame.perform(action, "Notification"));
                buttons.add(button);
            }
            JButton close = new JButton("\u00d7");
            close.setToolTipText("Close");
            close.addActionListener(e -> hide(notification));
            buttons.add(close);
            row.add(buttons, BorderLayout.EAST);
            shown.put(notification, row);
            list.add(row);
            changed();
        });
    }

    /** Takes the notification away, if it is shown. */
    public void hide(Notification notification) {
        SwingUtilities.invokeLater(() -> {
            JComponent row = shown.remove(notification);
            if (row == null) return;
            list.remove(row);
            changed();
        });
    }

    private void changed() {
        component.revalidate();
        component.repaint();
    }

    private static Icon icon(NotificationType type) {
        return UIManager.getIcon(switch (type) {
            case ERROR -> "OptionPane.errorIcon";
            case WARNING -> "OptionPane.warningIcon";
            default -> "OptionPane.informationIcon";
        });
    }
}
