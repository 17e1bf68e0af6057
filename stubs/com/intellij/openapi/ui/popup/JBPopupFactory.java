// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.util.Condition;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.HyperlinkListener;
import java.awt.Color;
import java.awt.Point;

/** Popups are never shown in the stand-in: the user picks nothing. */
public class JBPopupFactory {
    private static final JBPopupFactory INSTANCE = new JBPopupFactory();

    public static JBPopupFactory getInstance() {
        return INSTANCE;
    }

    public RelativePoint guessBestPopupLocation(JComponent component) {
        return new RelativePoint(component, new Point());
    }

    public ListPopup createListPopup(ListPopupStep<?> step) {
        return point -> { };
    }

    public ListPopup createActionGroupPopup(String title, ActionGroup actionGroup, DataContext dataContext, boolean showNumbers,
                                            boolean showDisabledActions, boolean honorActionMnemonics, Runnable disposeCallback,
                                            int maxRowCount, Condition<? super AnAction> preselectActionCondition) {
        return point -> { };
    }

    public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, Icon icon, Color fillColor, HyperlinkListener listener) {
        return new BalloonBuilder() {
            @Override
            public BalloonBuilder setFadeoutTime(long fadeoutTime) {
                return this;
            }

            @Override
            public Balloon createBalloon() {
                return new Balloon() {
                    @Override
                    public void show(RelativePoint target, Position preferredPosition) {
                    }

                    @Override
                    public void dispose() {
                    }
                };
            }
        };
    }
}
