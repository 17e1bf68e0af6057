// Host example: the Settings dialog: the registered settings pages in a list, the chosen page beside it; OK applies the changed pages.
package host;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

public class HostSettings extends ShowSettingsUtil {
    @Override
    public <T extends Configurable> void showSettingsDialog(Project project, Class<T> configurableClass) {
        List<Configurable> pages = new ArrayList<>();
        for (String point : new String[] {"com.intellij.projectConfigurable", "com.intellij.applicationConfigurable"}) {
            // Each extension is cast straight to Configurable, whereas in the IDE these points
            // list bean entries that create the pages. The result is a flat list, not the IDE's
            // tree of groups.
            for (Object page : ApplicationManager.getApplication().getExtensionArea().getExtensionPoint(point).getExtensionList()) pages.add((Configurable) page);
        }
        new Dialog(project, pages, configurableClass).show();
    }

    private static final class Dialog extends DialogWrapper {
        private final List<Configurable> pages;
        private final List<Configurable> opened = new ArrayList<>();
        private final Class<?> first;

        Dialog(Project project, List<Configurable> pages, Class<?> first) {
            super(project);
            this.pages = pages;
            this.first = first;
            setTitle("Settings");
            init();
        }

        @Override
        protected JComponent createCenterPanel() {
            CardLayout cards = new CardLayout();
            JPanel shown = new JPanel(cards);
            JList<String> names = new JList<>(pages.stream().map(Configurable::getDisplayName).toArray(String[]::new));
            names.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            names.addListSelectionListener(e -> {
                Configurable page = pages.get(names.getSelectedIndex());
                if (!opened.contains(page)) {
                    shown.add(new JScrollPane(page.createComponent()), page.getDisplayName());
                    page.reset();
                    opened.add(page);
                }
                cards.show(shown, page.getDisplayName());
            });
            for (int i = pages.size() - 1; i >= 0; i--) {
                if (first.isInstance(pages.get(i))) names.setSelectedIndex(i);
            }
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(new JScrollPane(names), BorderLayout.WEST);
            panel.add(shown, BorderLayout.CENTER);
            panel.setPreferredSize(new Dimension(1000, 700));
            return panel;
        }

        @Override
        protected void doOKAction() {
            try {
                // Opened pages never get disposeUIResources called on them, unlike in the IDE's
                // dialog. Cancel does not reset their changes either.
                for (Configurable page : opened) {
                    if (page.isModified()) page.apply();
                }
                super.doOKAction();
            } catch (ConfigurationException e) {
                setErrorText(e.getMessage());
            }
        }
    }
}
