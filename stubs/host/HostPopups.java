// Host example: popups, balloons and the choose-by-name chooser when there is a display; headless, nothing shows and nothing is chosen.
package host;

import com.intellij.ide.util.gotoByName.ChooseByNameFactory;
import com.intellij.ide.util.gotoByName.ChooseByNameModel;
import com.intellij.ide.util.gotoByName.ChooseByNamePopupComponent;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.KeepPopupOnPerform;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Function;

/**
 * Popups here are plain Swing popup menus and windows, not the platform's list popups, so they
 * have no speed search; when headless, every show returns without showing anything.
 */
public final class HostPopups {
    private static final String PLACE = "popup";

    private HostPopups() {
    }

    /** A list popup: the step's values with their text and icon; a click hands the value to onChosen and shows the step it returns. */
    public static ListPopup list(ListPopupStep<?> step) {
        return new Menu(popup -> items(step, popup));
    }

    private static <T> JPopupMenu items(ListPopupStep<T> step, Menu popup) {
        JPopupMenu menu = titled(step.getTitle());
        for (T value : step.getValues()) {
            JMenuItem item = new JMenuItem(step.getTextFor(value), step.getIconFor(value));
            item.addActionListener(e -> {
                PopupStep<?> next = step.onChosen(value, true);
                // The next step opens as a fresh popup at the same point, not as a submenu beside
                // the item as in the platform's list popups.
                if (next instanceof ListPopupStep<?> nextList) list(nextList).show(popup.shownAt);
            });
            menu.add(item);
        }
        return menu;
    }

    /**
     * An action-group popup: the group's actions as they are updated when it shows (disabled ones only if showDisabledActions,
     * toggles ticked when selected), separators where the group has them; a click performs the action
     * as HostFrame does, and shows the popup again if the action keeps it open.
     */
    public static ListPopup actions(String title, ActionGroup group, DataContext dataContext, boolean showDisabledActions) {
        return new Menu(popup -> {
            JPopupMenu menu = titled(title);
            int empty = menu.getComponentCount();
            for (AnAction child : group.getChildren(new AnActionEvent(dataContext, group.getTemplatePresentation().clone(), PLACE, null))) {
                if (child instanceof Separator) {
                    if (menu.getComponentCount() > empty) menu.addSeparator();
                    continue;
                }
                AnActionEvent event = new AnActionEvent(dataContext, child.getTemplatePresentation().clone(), PLACE, null);
                child.update(event);
                Presentation presentation = event.getPresentation();
                if (!presentation.isVisible() || !presentation.isEnabled() && !showDisabledActions) continue;
                // A nested action group becomes one plain item here instead of a submenu as in the
                // platform's group popups, and clicking it goes through HostFrame.perform like any
                // other action.
                JMenuItem item = child instanceof ToggleAction toggle
                        ? new JCheckBoxMenuItem(presentation.getText(), presentation.getIcon(), toggle.isSelected(event))
                        : new JMenuItem(presentation.getText(), presentation.getIcon());
                item.setEnabled(presentation.isEnabled());
                item.addActionListener(e -> {
                    HostFrame.perform(child, PLACE);
                    // The platform keeps its popup open. Here the menu has already closed on the
                    // click, so it is built again at the same point, and its items show their
                    // updated state.
                    if (presentation.getKeepPopupOnPerform() == KeepPopupOnPerform.Always) popup.show(popup.shownAt);
                });
                menu.add(item);
            }
            return menu;
        });
    }

    private static JPopupMenu titled(String title) {
        JPopupMenu menu = new JPopupMenu();
        if (title != null) {
            JLabel label = new JLabel(title);
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            label.setBorder(BorderFactory.createEmptyBorder(3, 8, 3, 8));
            menu.add(label);
            menu.addSeparator();
        }
        return menu;
    }

    /** Where a popup goes when the caller gives no point (the stand-in's toolbar buttons hand no input event): at the mouse pointer in the project's window. */
    private static RelativePoint atPointer() {
        if (!(HostFrame.dataContext() instanceof Component frame) || !frame.isShowing()) return null;
        Point point = MouseInfo.getPointerInfo().getLocation();
        SwingUtilities.convertPointFromScreen(point, frame);
        return new RelativePoint(frame, point);
    }

    /** A popup menu whose items are made each time it shows. */
    private static final class Menu implements ListPopup {
        private final Function<Menu, JPopupMenu> items;
        private RelativePoint shownAt;

        Menu(Function<Menu, JPopupMenu> items) {
            this.items = items;
        }

        @Override
        public void show(RelativePoint point) {
            if (GraphicsEnvironment.isHeadless()) return;
            if (point == null || point.getComponent() == null || !point.getComponent().isShowing()) point = atPointer();
            if (point == null) return;
            shownAt = point;
            JPopupMenu menu = items.apply(this);
            if (menu.getComponentCount() > 0) menu.show(point.getComponent(), point.getPoint().x, point.getPoint().y);
        }

        @Override
        public void showInBestPositionFor(DataContext dataContext) {
            show(null);
        }

        @Override
        public void showInBestPositionFor(Editor editor) {
            if (GraphicsEnvironment.isHeadless()) return;
            JComponent content = editor.getContentComponent();
            // The platform places this popup by the caret; here it goes to the middle of the
            // editor's content component.
            show(new RelativePoint(content, new Point(content.getWidth() / 2, content.getHeight() / 2)));
        }

        @Override
        public void showInFocusCenter() {
            // The platform centres this popup on the focused component; here it goes to the mouse
            // pointer through atPointer.
            show(null);
        }
    }

    /** A balloon: the HTML text in a small window by the point, closed after the fade-out time (if one is set) or when disposed. */
    public static Balloon balloon(String html, Icon icon, Color fillColor, long fadeoutTime) {
        return new Balloon() {
            private JWindow window;

            @Override
            public void show(RelativePoint target, Position preferredPosition) {
                if (GraphicsEnvironment.isHeadless() || !target.getComponent().isShowing()) return;
                window = new JWindow(SwingUtilities.getWindowAncestor(target.getComponent()));
                JLabel label = new JLabel("<html>" + html + "</html>", icon, JLabel.LEADING);
                label.setOpaque(true);
                if (fillColor != null) label.setBackground(fillColor);
                label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(4, 8, 4, 8)));
                window.add(label);
                window.pack();
                Point at = new Point(target.getPoint());
                SwingUtilities.convertPointToScreen(at, target.getComponent());
                int width = window.getWidth(), height = window.getHeight();
                switch (preferredPosition) {
                    case below -> at.translate(-width / 2, 4);
                    case above -> at.translate(-width / 2, -height - 4);
                    case atLeft -> at.translate(-width - 4, -height / 2);
                    case atRight -> at.translate(4, -height / 2);
                }
                window.setLocation(at);
                window.setVisible(true);
                if (fadeoutTime > 0) {
                    // When the time is up, the window closes at once, without the platform's
                    // fade-out animation.
                    Timer timer = new Timer((int) fadeoutTime, e -> dispose());
                    timer.setRepeats(false);
                    timer.start();
                }
            }

            @Override
            public void dispose() {
                if (window != null) window.dispose();
            }
        };
    }

    /** The chooser: a text field over the model's elements; typing filters them by name, Enter or a click hands one to the callback. */
    public static class ChooseByName extends ChooseByNameFactory {
        @Override
        public ChooseByNamePopupComponent createChooseByNamePopupComponent(ChooseByNameModel model) {
            // The modality state and allowMultipleSelection are ignored, so at most one element is
            // ever chosen. When headless, the chooser never opens, and neither elementChosen nor
            // onClose is called.
            return (callback, modalityState, allowMultipleSelection) -> {
                if (!GraphicsEnvironment.isHeadless()) SwingUtilities.invokeLater(() -> choose(model, callback));
            };
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static void choose(ChooseByNameModel model, ChooseByNamePopupComponent.Callback callback) {
            // The checkbox state is read once and no checkbox is shown, whereas in the platform's
            // chooser the user can toggle it.
            boolean state = model.loadInitialCheckBoxState();
            Window owner = HostFrame.dataContext() instanceof Window frame ? frame : KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
            JDialog window = new JDialog(owner);
            window.setUndecorated(true);
            JTextField field = new JTextField(40);
            DefaultListModel<Object> elements = new DefaultListModel<>();
            JList<Object> list = new JList<>(elements);
            list.setCellRenderer((ListCellRenderer) model.getListCellRenderer());
            list.setVisibleRowCount(12);
            JLabel notFound = new JLabel(model.getNotFoundMessage());
            Runnable filter = () -> {
                String pattern = field.getText().trim();
                elements.clear();
                for (String name : new LinkedHashSet<>(List.of(model.getNames(state)))) {
                    if (!matches(name, pattern, model.useMiddleMatching())) continue;
                    for (Object element : model.getElementsByName(name, state, pattern)) elements.addElement(element);
                }
                if (!elements.isEmpty()) list.setSelectedIndex(0);
                notFound.setVisible(elements.isEmpty());
            };
            Runnable close = () -> {
                if (!window.isDisplayable()) return;
                window.dispose();
                callback.onClose();
            };
            Runnable choose = () -> {
                Object element = list.getSelectedValue();
                if (element == null) return;
                close.run();
                SwingUtilities.invokeLater(() -> callback.elementChosen(element));
            };
            field.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    filter.run();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    filter.run();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    filter.run();
                }
            });
            bind(field, "ENTER", choose);
            bind(field, "ESCAPE", close);
            bind(field, "UP", () -> list.setSelectedIndex(Math.max(list.getSelectedIndex() - 1, 0)));
            bind(field, "DOWN", () -> list.setSelectedIndex(Math.min(list.getSelectedIndex() + 1, elements.size() - 1)));
            list.addListSelectionListener(e -> list.ensureIndexIsVisible(list.getSelectedIndex()));
            list.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    int index = list.locationToIndex(e.getPoint());
                    if (index < 0 || !list.getCellBounds(index, index).contains(e.getPoint())) return;
                    list.setSelectedIndex(index);
                    choose.run();
                }
            });
            window.addWindowListener(new WindowAdapter() {
                @Override
                public void windowDeactivated(WindowEvent e) {
                    close.run();
                }
            });
            JPanel panel = new JPanel(new BorderLayout(0, 4));
            panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY), BorderFactory.createEmptyBorder(6, 6, 6, 6)));
            JPanel top = new JPanel(new BorderLayout(0, 4));
            top.add(new JLabel(model.getPromptText()), BorderLayout.NORTH);
            top.add(field, BorderLayout.CENTER);
            panel.add(top, BorderLayout.NORTH);
            panel.add(new JScrollPane(list), BorderLayout.CENTER);
            panel.add(notFound, BorderLayout.SOUTH);
            window.add(panel);
            filter.run();
            window.pack();
            window.setLocationRelativeTo(owner);
            window.setVisible(true);
            field.requestFocusInWindow();
        }

        private static void bind(JComponent component, String key, Runnable runnable) {
            component.getInputMap().put(KeyStroke.getKeyStroke(key), key);
            component.getActionMap().put(key, new AbstractAction() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    runnable.run();
                }
            });
        }

        /** The name holds what was typed (starts with it without middle matching), or its words' initials start with it ("cfr": Create Form Request). */
        private static boolean matches(String name, String pattern, boolean middleMatching) {
            String lower = name.toLowerCase(), typed = pattern.toLowerCase();
            if (middleMatching ? lower.contains(typed) : lower.startsWith(typed)) return true;
            StringBuilder initials = new StringBuilder();
            for (String word : name.split("[^A-Za-z0-9]+|(?=[A-Z])")) if (!word.isEmpty()) initials.append(Character.toLowerCase(word.charAt(0)));
            return initials.toString().startsWith(typed);
        }
    }
}
