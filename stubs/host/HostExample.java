// Host example: does what the IDE does when it loads the plug-in, and no more.
package host;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.ide.trustedProjects.TrustedProjects;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.startup.ProjectActivity;
import com.intellij.openapi.wm.StatusBarWidgetFactory;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.impl.status.widget.StatusBarWidgetsManager;
import com.intellij.ui.content.Content;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

/**
 * Reads META-INF/plugin.xml from the classpath, creates every class registered in it the way the host would
 * (services with their project or none, extensions, actions, listeners; a tool window factory also fills its tool
 * window), and does the same for the config files of optional dependencies; prints one line per class created.
 * Then, as when the project has opened, it runs the startup activities and shows the status bar widgets. It exits
 * non-zero naming any class it can't create and any exception that a startup activity or a background task throws.
 * With a display, it then shows the project's window (HostFrame) and exits when the window is closed.
 */
public final class HostExample {
    /**
     * The first of these attributes that an extension has is taken as its class, whatever the
     * extension point, whereas the IDE reads the attributes that each point's bean declares.
     */
    private static final String[] CLASS_ATTRIBUTES = {
        "implementation", "implementationClass", "instance", "factoryClass", "builderClass", "serviceImplementation", "provider", "className", "class"
    };

    private final HostApplication application = HostApplication.setUp();
    private final HostProject project;
    private final List<String> failures = new CopyOnWriteArrayList<>();
    private final Map<String, List<AnAction>> groups = new HashMap<>();
    private final Map<String, ToolWindowFactory> toolWindowFactories = new HashMap<>();
    private HostToolWindow toolWindow;
    private int created;

    private HostExample(String basePath) {
        project = new HostProject("example", basePath);
        // The project that the person opens counts as trusted.
        TrustedProjects.setProjectTrusted(project, true);
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            fail("thread " + thread.getName(), "uncaught", e);
            e.printStackTrace();
        });
    }

    public static void main(String[] args) throws Exception {
        HostExample host = new HostExample(args.length > 0 ? args[0] : System.getProperty("user.dir"));
        int failed = host.load();
        if (GraphicsEnvironment.isHeadless()) System.exit(failed == 0 ? 0 : 1);
        SwingUtilities.invokeLater(() -> {
            HostFrame frame = new HostFrame(host.project, host.groups, host.toolWindow);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    System.exit(host.failures.isEmpty() ? 0 : 1);
                }
            });
            frame.setVisible(true);
        });
    }

    private int load() throws Exception {
        Element root = descriptor("plugin.xml");
        String pluginId = childText(root, "id");
        System.out.println("Loading plug-in " + pluginId + " (" + childText(root, "name") + ")");
        loadDescriptor(root, pluginId);
        // The host plug-ins named by optional dependencies are here as stand-ins, so their config files load too.
        for (Element depends : children(root, "depends")) {
            if (depends.hasAttribute("config-file")) loadDescriptor(descriptor(depends.getAttribute("config-file")), pluginId);
        }
        runStartupActivities();
        settle();
        // Every registered tool window is filled here at load, whether or not it is shown, whereas
        // the IDE fills one only when it is first shown.
        SwingUtilities.invokeAndWait(() -> toolWindowFactories.forEach(this::fillToolWindow));
        settle();
        HostStatusBar statusBar = (HostStatusBar) project.getService(StatusBarWidgetsManager.class);
        System.out.println("status bar: " + statusBar.getText("Laravel"));
        System.out.println(created + " classes created, " + failures.size() + " failed");
        failures.forEach(failure -> System.out.println("FAILED " + failure));
        return failures.size();
    }

    private static Element descriptor(String file) throws Exception {
        try (InputStream in = HostExample.class.getResourceAsStream("/META-INF/" + file)) {
            if (in == null) throw new IllegalStateException("META-INF/" + file + " is not on the classpath");
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
    }

    private void loadDescriptor(Element root, String pluginId) {
        for (Element points : children(root, "extensionPoints")) {
            for (Element point : children(points, "extensionPoint")) {
                String name = point.hasAttribute("qualifiedName") ? point.getAttribute("qualifiedName") : pluginId + "." + point.getAttribute("name");
                application.getExtensionArea().getExtensionPoint(name);
                System.out.println("extension point " + name);
            }
        }
        for (Element extensions : children(root, "extensions")) {
            String namespace = extensions.getAttribute("defaultExtensionNs");
            for (Element extension : children(extensions, null)) loadExtension(namespace + "." + extension.getTagName(), extension);
        }
        for (Element actions : children(root, "actions")) loadActions(actions);
        for (String listeners : new String[] {"applicationListeners", "projectListeners"}) {
            for (Element list : children(root, listeners)) {
                for (Element listener : children(list, "listener")) create(listeners, listener.getAttribute("class"));
            }
        }
    }

    private void loadExtension(String point, Element extension) {
        String tag = extension.getTagName();
        if (tag.equals("applicationService") || tag.equals("projectService")) {
            ServiceContainer container = tag.equals("applicationService") ? application : project;
            String implementation = extension.getAttribute("serviceImplementation");
            String key = extension.hasAttribute("serviceInterface") ? extension.getAttribute("serviceInterface") : implementation;
            container.registerService(key, implementation);
            // The service is created at once so that it can be reported, unlike the IDE, which
            // creates a service only when it is first requested.
            try {
                container.getService(Class.forName(key));
                report(point, implementation);
            } catch (Throwable e) {
                fail(point, implementation, e);
            }
            return;
        }
        String className = null;
        for (String attribute : CLASS_ATTRIBUTES) {
            if (extension.hasAttribute(attribute)) {
                className = extension.getAttribute(attribute);
                break;
            }
        }
        if (className == null) className = childText(extension, "className");
        if (tag.equals("notificationGroup")) ((HostPlatform.Notifications) NotificationGroupManager.getInstance()).register(extension.getAttribute("id"));
        if (className == null) return;
        // Each extension is created at load, whereas the IDE creates extension instances when they
        // are first asked for.
        Object instance = create(point, className);
        if (instance != null) application.getExtensionArea().getExtensionPoint(point).registerExtension(instance);
        if (instance instanceof ToolWindowFactory) toolWindowFactories.put(extension.getAttribute("id"), (ToolWindowFactory) instance);
        if (instance instanceof StatusBarWidgetFactory) project.getService(StatusBarWidgetsManager.class).updateWidget((StatusBarWidgetFactory) instance);
    }

    /** Waits for the work that the start handed to pooled threads and to the Swing thread. */
    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
            Thread.sleep(500);
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    /** As the IDE does once the project is open: each startup activity runs to its end. */
    private void runStartupActivities() {
        for (Object activity : application.getExtensionArea().getExtensionPoint("com.intellij.postStartupActivity").getExtensionList()) {
            try {
                // Each activity runs blocking, one after another, on the loading thread, rather
                // than in the IDE's own coroutine scope for the project.
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> ((ProjectActivity) activity).execute(project, continuation));
                System.out.println("ran startup activity " + activity.getClass().getName());
            } catch (Throwable e) {
                fail("postStartupActivity", activity.getClass().getName() + ".execute", e);
            }
        }
    }

    /** As the IDE does when the tool window is first shown: the factory fills a new tool window with its tabs. */
    private void fillToolWindow(String id, ToolWindowFactory factory) {
        // The field keeps only the last tool window filled, so HostFrame gets that one alone when
        // there are several.
        toolWindow = new HostToolWindow();
        ((HostToolWindow.Manager) ToolWindowManager.getInstance(project)).register(id, toolWindow);
        try {
            factory.createToolWindowContent(project, toolWindow);
            for (Content tab : toolWindow.getContents()) System.out.println("  tab \"" + tab.getDisplayName() + "\" of tool window " + id + ": " + tab.getComponent().getClass().getName());
        } catch (Throwable e) {
            fail("toolWindow " + id, factory.getClass().getName() + ".createToolWindowContent", e);
        }
    }

    /** Registers the actions and groups by id, with their text; each goes into its group and the groups it is added to. */
    private void loadActions(Element parent) {
        for (Element element : children(parent, null)) {
            AnAction action = element.getTagName().equals("separator") ? Separator.getInstance()
                : element.hasAttribute("class") ? (AnAction) create(element.getTagName() + " " + element.getAttribute("id"), element.getAttribute("class"))
                : element.getTagName().equals("group") ? new DefaultActionGroup() : null;
            if (action == null) continue;
            if (element.hasAttribute("text")) action.getTemplatePresentation().setText(element.getAttribute("text"));
            if (element.hasAttribute("description")) action.getTemplatePresentation().setDescription(element.getAttribute("description"));
            if (action instanceof ActionGroup group && element.getAttribute("popup").equals("true")) group.setPopup(true);
            if (element.hasAttribute("id")) ActionManager.getInstance().registerAction(element.getAttribute("id"), action, null);
            if (parent.getTagName().equals("group") && ActionManager.getInstance().getAction(parent.getAttribute("id")) instanceof DefaultActionGroup group) group.add(action);
            // Anchor attributes such as first, last or relative-to-action are ignored: actions
            // join the group in the order they are read, unlike the IDE, which places them by
            // their anchor.
            for (Element addTo : children(element, "add-to-group")) groups.computeIfAbsent(addTo.getAttribute("group-id"), id -> new ArrayList<>()).add(action);
            if (element.getTagName().equals("group")) loadActions(element);
        }
    }

    private Object create(String point, String className) {
        try {
            Object instance = ServiceContainer.instantiate(Class.forName(className.trim()), project);
            report(point, className);
            return instance;
        } catch (Throwable e) {
            fail(point, className, e);
            return null;
        }
    }

    private void report(String point, String className) {
        created++;
        System.out.println("created " + point + ": " + className);
    }

    private void fail(String point, String className, Throwable e) {
        Throwable cause = e.getCause() != null ? e.getCause() : e;
        failures.add(point + ": " + className + ": " + cause);
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (tag == null || ((Element) node).getTagName().equals(tag))) result.add((Element) node);
        }
        return result;
    }

    private static String childText(Element parent, String tag) {
        List<Element> found = children(parent, tag);
        return found.isEmpty() ? null : found.get(0).getTextContent().trim();
    }
}
