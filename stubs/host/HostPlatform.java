// Host example: the plain platform services that the IDE always has, each doing the plain part its callers rely on.
package host;

import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.credentialStore.Credentials;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.ide.DataManager;
import com.intellij.ide.passwordSafe.PasswordSafe;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.BuildNumber;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.encoding.EncodingProjectManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.ID;
import com.intellij.util.indexing.IdFilter;
import org.jetbrains.concurrency.Promise;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class HostPlatform {
    private HostPlatform() {
    }

    /** Runs each command at once. */
    public static class Commands extends CommandProcessor {
        @Override
        public void executeCommand(Project project, Runnable runnable, String name, Object groupId) {
            runnable.run();
        }
    }

    /** The file-based index with no file indexed: the stand-ins have no parser to index with. */
    public static class EmptyIndex extends FileBasedIndex {
        @Override
        public <K, V> Collection<VirtualFile> getContainingFiles(ID<K, V> indexId, K dataKey, GlobalSearchScope filter) {
            return List.of();
        }

        @Override
        public <K, V> List<V> getValues(ID<K, V> indexId, K dataKey, GlobalSearchScope filter) {
            return List.of();
        }

        @Override
        public <K> boolean processAllKeys(ID<K, ?> indexId, Processor<? super K> processor, Project project) {
            return true;
        }

        @Override
        public <K> boolean processAllKeys(ID<K, ?> indexId, Processor<? super K> processor, GlobalSearchScope scope, IdFilter idFilter) {
            return true;
        }

        @Override
        public void requestRebuild(ID<?, ?> indexId) {
        }

        @Override
        public <K, V> Map<K, V> getFileData(ID<K, V> id, VirtualFile virtualFile, Project project) {
            return Map.of();
        }
    }

    /** The notification groups that plugin.xml declares; a notification is written to the standard output. */
    public static class Notifications implements NotificationGroupManager {
        private final Map<String, NotificationGroup> groups = new ConcurrentHashMap<>();

        public void register(String groupId) {
            groups.put(groupId, new NotificationGroup(groupId));
        }

        @Override
        public NotificationGroup getNotificationGroup(String groupId) {
            return groups.get(groupId);
        }
    }

    /** Keeps passwords in memory for the session. */
    public static class Passwords extends PasswordSafe {
        private final Map<String, Credentials> stored = new ConcurrentHashMap<>();

        @Override
        public void set(CredentialAttributes attributes, Credentials credentials, boolean memoryOnly) {
            set(attributes, credentials);
        }

        @Override
        public void set(CredentialAttributes attributes, Credentials credentials) {
            if (credentials == null) stored.remove(attributes.getServiceName());
            else stored.put(attributes.getServiceName(), credentials);
        }

        @Override
        public Credentials get(CredentialAttributes attributes) {
            return stored.get(attributes.getServiceName());
        }
    }

    /** The default project: the template of new projects, on no folder. */
    public static class Projects extends ProjectManager {
        private Project defaultProject;

        @Override
        public synchronized Project getDefaultProject() {
            if (defaultProject == null) defaultProject = new HostProject("Default", null);
            return defaultProject;
        }
    }

    /** The default colour scheme: the attributes of each key are plain. */
    public static class Colors extends EditorColorsManager {
        private final EditorColorsScheme scheme = new EditorColorsScheme() {
            @Override
            public TextAttributes getAttributes(TextAttributesKey key) {
                return new TextAttributes();
            }

            @Override
            public Color getDefaultForeground() {
                return Color.BLACK;
            }

            @Override
            public Color getDefaultBackground() {
                return Color.WHITE;
            }
        };

        @Override
        public EditorColorsScheme getGlobalScheme() {
            return scheme;
        }
    }

    /** Files are read and written as UTF-8, the IDE's default. */
    public static class Encoding extends EncodingProjectManager {
        @Override
        public Charset getDefaultCharset() {
            return StandardCharsets.UTF_8;
        }
    }

    /** The Database tool window of a project with no data sources configured. */
    public static class DataSources extends DbPsiFacade {
        @Override
        public List<DbDataSource> getDataSources() {
            return List.of();
        }

        @Override
        public DbDataSource findDataSource(String dataSourceId) {
            return null;
        }
    }

    /** Copied text goes to the system clipboard; headless, or when that is unavailable, it is kept in memory. */
    public static class Clipboard extends CopyPasteManager {
        private volatile Transferable contents;

        @Override
        public void setContents(Transferable content) {
            contents = content;
            if (GraphicsEnvironment.isHeadless()) return;
            try {
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(content, null);
            } catch (IllegalStateException e) {
                System.out.println("system clipboard unavailable: " + e.getMessage());
            }
        }
    }

    /** The data context of the open project window, wherever it is asked for (empty when no window is open). */
    public static class Data extends DataManager {
        @Override
        public DataContext getDataContext(Component component) {
            return HostFrame.dataContext();
        }

        @Override
        public Promise<DataContext> getDataContextFromFocusAsync() {
            return new Resolved<>(HostFrame.dataContext());
        }
    }

    /** A promise that already holds its value. */
    private record Resolved<T>(T value) implements Promise<T> {
        @Override
        public <R> Promise<R> then(Function<? super T, ? extends R> done) {
            return new Resolved<>(done.apply(value));
        }
    }

    /** The IDE's version: a PhpStorm of 2025.1. */
    public static class Info extends ApplicationInfo {
        @Override
        public String getFullVersion() {
            return "2025.1";
        }

        @Override
        public BuildNumber getBuild() {
            return new BuildNumber("PS", 251, 23774, 42);
        }

        @Override
        public Calendar getBuildDate() {
            Calendar date = Calendar.getInstance();
            date.clear();
            date.set(2025, Calendar.APRIL, 15);
            return date;
        }
    }
}
