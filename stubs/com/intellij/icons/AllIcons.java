// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Every icon here is an empty ImageIcon with no image, so it paints nothing and measures zero by
 * zero, where the platform loads real icon images.
 */
public final class AllIcons {
    public static final class Actions {
        public static final Icon BuildLoadChanges = new ImageIcon();
        public static final Icon ClearCash = new ImageIcon();
        public static final Icon Close = new ImageIcon();
        public static final Icon Copy = new ImageIcon();
        public static final Icon Edit = new ImageIcon();
        public static final Icon EditSource = new ImageIcon();
        public static final Icon Execute = new ImageIcon();
        public static final Icon GC = new ImageIcon();
        public static final Icon Lightning = new ImageIcon();
        public static final Icon MoveDown = new ImageIcon();
        public static final Icon MoveUp = new ImageIcon();
        public static final Icon Preview = new ImageIcon();
        public static final Icon Refresh = new ImageIcon();
        public static final Icon RunAll = new ImageIcon();
        public static final Icon RunAnything = new ImageIcon();
        public static final Icon Search = new ImageIcon();
        public static final Icon Show = new ImageIcon();
        public static final Icon ShowReadAccess = new ImageIcon();
        public static final Icon Suspend = new ImageIcon();
    }

    public static final class Debugger {
        public static final Icon Db_db_object = new ImageIcon();
    }

    public static final class General {
        public static final Icon Add = new ImageIcon();
        public static final Icon Close = new ImageIcon();
        public static final Icon ContextHelp = new ImageIcon();
        public static final Icon Error = new ImageIcon();
        public static final Icon Filter = new ImageIcon();
        public static final Icon GearPlain = new ImageIcon();
        public static final Icon Information = new ImageIcon();
        public static final Icon InlineCopy = new ImageIcon();
        public static final Icon InspectionsOK = new ImageIcon();
        public static final Icon OverridingMethod = new ImageIcon();
        public static final Icon ProjectStructure = new ImageIcon();
        public static final Icon Remove = new ImageIcon();
        public static final Icon Settings = new ImageIcon();
        public static final Icon Warning = new ImageIcon();
        public static final Icon Web = new ImageIcon();
    }

    public static final class RunConfigurations {
        public static final Icon TestPassed = new ImageIcon();

        public static final class TestState {
            public static final Icon Run = new ImageIcon();
        }
    }

    public static final class Status {
        public static final Icon FailedInProgress = new ImageIcon();
    }
}
