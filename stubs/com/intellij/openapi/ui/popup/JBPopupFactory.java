// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.util.Condition;
import com.intellij.ui.awt.RelativePoint;
import host.HostPopups;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.HyperlinkListener;
import java.awt.Color;
import java.awt.Point;

/** With a display, popups show as plain Swing popups (host.HostPopups) and a click chooses; headless, nothing shows and nothing is chosen. */
public class JBPopupFactory {
    private static final JBPopupFactory INSTANCE = new JBPopupFactory();

    public static JBPopupFactory getInstance() {
        return INSTANCE;
    }

    public RelativePoint guessBestPopupLocation(JComponent component) {
        return new RelativePoint(component, new Point(0, component.getHeight()));
    }

    public ListPopup createListPopup(ListPopupStep<?> step) {
        return HostPopups.list(step);
    }

    public ListPopup createActionGroupPopup(String title, ActionGroup actionGroup, DataContext dataContext, boolean showNumbers,
                                            boolean showDisabledActions, boolean honorActionMnemonics, Runnable disposeCallback,
                                            int maxRowCount, Condition<? super AnAction> preselectActionCondition) {
        // Only the title, group, data context and showDisabledActions reach the popup; numbering,
        // mnemonics, the row limit, the preselection and the dispose callback are dropped, so
        // unlike IntelliJ the callback is never run from here.
        return HostPopups.actions(title, actionGroup, dataContext, showDisabledActions);
    }

    public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, Icon icon, Color fillColor, HyperlinkListener listener) {
        return new BalloonBuilder() {
            private long fadeoutTime;

            @Override
            public BalloonBuilder setFadeoutTime(long fadeoutTime) {
                this.fadeoutTime = fadeoutTime;
                return this;
            }

            @Override
            public Balloon createBalloon() {
                return HostPopups.balloon(htmlContent, icon, fillColor, fadeoutTime);
            }
        };
    }
}
