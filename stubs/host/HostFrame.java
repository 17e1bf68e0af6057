// Host example: the project's window when there is a display: menus, project view, editor tabs, tool window, status bar.
package host;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.impl.status.widget.StatusBarWidgetsManager;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public class HostFrame extends JFrame implements DataContext {
    private static volatile HostFrame open;

    private final HostProject project;
    private final VirtualFile root;
    private final Files files = new Files();
    private final HostNotifications notifications;
    private final JTree tree = new JTree((TreeModel) null) {
        @Override
        public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            return ((VirtualFile) value).getName();
        }
    };

    /** The window of the project, with the actions added to the groups MainMenu and NewGroup, and the tool window. */
    public HostFrame(HostProject project, Map<String, List<AnAction>> groups, HostToolWindow toolWindow) {
        super(project.getName() + " - Laravel Idea (host example)");
        this.project = project;
        root = LocalFileSystem.getInstance().findFileByPath(project.getBasePath());
        tree.setModel(files);
        JMenuBar menuBar = new JMenuBar();
        JMenu file = new JMenu("File");
        file.add(menu("New", () -> groups.getOrDefault("NewGroup", List.of()).toArray(new AnAction[0])));
        JMenuItem settings = new JMenuItem("Settings...");
        settings.addActionListener(e -> ShowSettingsUtil.getInstance().showSettingsDialog(project, Configurable.class));
        file.add(settings);
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(e -> dispose());
        file.add(exit);
        menuBar.add(file);
        for (AnAction action : groups.getOrDefault("MainMenu", List.of())) {
            if (action instanceof ActionGroup group) menuBar.add(menu(action.getTemplatePresentation().getText(), () -> group.getChildren(event(group))));
        }
        // Help > Find Action: every action registered by id (from plugin.xml or at run time), as the IDE's Find Action offers them.
        JMenu help = new JMenu("Help");
        ActionManager actions = ActionManager.getInstance();
        help.add(menu("Find Action", () -> actions.getActionIdList("").stream().map(actions::getAction).filter(a -> !(a instanceof ActionGroup)).toArray(AnAction[]::new)));
        menuBar.add(help);
        setJMenuBar(menuBar);
        JSplitPane top = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), ((HostEditors) FileEditorManager.getInstance(project)).getComponent());
        top.setDividerLocation(300);
        JSplitPane main = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, HostRun.toolWindows(project, toolWindow));
        main.setResizeWeight(0.4);
        add(main, BorderLayout.CENTER);
        notifications = new HostNotifications(((HostStatusBar) project.getService(StatusBarWidgetsManager.class)).getComponent());
        add(notifications.getComponent(), BorderLayout.SOUTH);
        // As the IDE does when its window is activated again: what other programs changed in the folder reaches the file listeners.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                ((HostLocalFileSystem) LocalFileSystem.getInstance()).synchronize(project.getBasePath());
            }
        });
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(1400, 900);
        open = this;
    }

    /** What actions see of the window: the project, and the file selected in the project view (else the project folder). */
    @Override
    public Object getData(String dataId) {
        if (dataId.equals(CommonDataKeys.PROJECT.getName())) return project;
        if (dataId.equals(CommonDataKeys.VIRTUAL_FILE.getName())) {
            TreePath selected = tree.getSelectionPath();
            return selected == null ? root : selected.getLastPathComponent();
        }
        return null;
    }

    /** The data context of the open window, for toolbars and menus anywhere; empty when no window is open. */
    public static DataContext dataContext() {
        HostFrame frame = open;
        return frame == null ? DataContext.EMPTY_CONTEXT : frame;
    }

    /** The notifications of the open window, above its status bar; null when no window is open. */
    public static HostNotifications notifications() {
        HostFrame frame = open;
        return frame == null ? null : frame.notifications;
    }

    /** As the IDE does when an action is chosen: it is updated, then performed if enabled; the project view is read anew. */
    public static void perform(AnAction action, String place) {
        ActionUtil.performAction(action, new AnActionEvent(dataContext(), action.getTemplatePresentation().clone(), place, null));
        HostFrame frame = open;
        if (frame != null) SwingUtilities.invokeLater(frame.files::reload);
    }

    private AnActionEvent event(AnAction action) {
        return new AnActionEvent(this, action.getTemplatePresentation().clone(), "MainMenu", null);
    }

    /** A menu whose items are the group's children at the time the menu opens. */
    private JMenu menu(String text, Supplier<AnAction[]> children) {
        JMenu menu = new JMenu(text);
        menu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                menu.removeAll();
                for (AnAction child : children.get()) {
                    if (child instanceof Separator) {
                        menu.addSeparator();
                        continue;
                    }
                    AnActionEvent event = event(child);
                    child.update(event);
                    Presentation presentation = event.getPresentation();
                    if (!presentation.isVisible()) continue;
                    if (child instanceof ActionGroup group && group.isPopup()) {
                        menu.add(menu(presentation.getText(), () -> group.getChildren(event(group))));
                        continue;
                    }
                    JMenuItem item = new JMenuItem(presentation.getText(), presentation.getIcon());
                    item.setEnabled(presentation.isEnabled());
                    item.addActionListener(action -> perform(child, "MainMenu"));
                    menu.add(item);
                }
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        return menu;
    }

    /** The project view: the project folder's files as the disk holds them. */
    private final class Files implements TreeModel {
        private final List<TreeModelListener> listeners = new CopyOnWriteArrayList<>();

        void reload() {
            Enumeration<TreePath> expanded = tree.getExpandedDescendants(new TreePath(root));
            TreePath selected = tree.getSelectionPath();
            listeners.forEach(listener -> listener.treeStructureChanged(new TreeModelEvent(this, new TreePath(root))));
            if (expanded != null) Collections.list(expanded).forEach(tree::expandPath);
            tree.setSelectionPath(selected);
        }

        @Override
        public Object getRoot() {
            return root;
        }

        @Override
        public Object getChild(Object parent, int index) {
            return ((VirtualFile) parent).getChildren()[index];
        }

        @Override
        public int getChildCount(Object parent) {
            return ((VirtualFile) parent).getChildren().length;
        }

        @Override
        public boolean isLeaf(Object node) {
            return !((VirtualFile) node).isDirectory();
        }

        @Override
        public void valueForPathChanged(TreePath path, Object newValue) {
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            return List.of(((VirtualFile) parent).getChildren()).indexOf(child);
        }

        @Override
        public void addTreeModelListener(TreeModelListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeTreeModelListener(TreeModelListener listener) {
            listeners.remove(listener);
        }
    }
}
