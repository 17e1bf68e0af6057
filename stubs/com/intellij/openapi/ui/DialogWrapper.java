// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.JDialog;
import javax.swing.WindowConstants;
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * With a display, show() opens a modal window with the centre panel and the dialog's buttons, and returns when a button
 * or the window closes it. Headless, no window is shown: the dialog closes with the exit code that was set, Cancel
 * unless OK was pressed.
 */
public abstract class DialogWrapper {
    public static final int OK_EXIT_CODE = 0;
    public static final int CANCEL_EXIT_CODE = 1;

    private final JRootPane rootPane = new JRootPane();
    private String title = "";
    private int exitCode = CANCEL_EXIT_CODE;
    private Point location = new Point();
    private boolean disposed;
    private boolean okActionEnabled = true;
    private boolean resizable = true;
    private final java.util.Map<Action, JButton> buttons = new java.util.HashMap<>();
    private final javax.swing.JLabel errorLabel = new javax.swing.JLabel();
    private JDialog window;

    protected final Action myOKAction = new AbstractAction("OK") {
        @Override
        public void actionPerformed(ActionEvent e) {
            doOKAction();
        }
    };
    protected final Action myCancelAction = new AbstractAction("Cancel") {
        @Override
        public void actionPerformed(ActionEvent e) {
            doCancelAction();
        }
    };

    /**
     * project and canBeParent are ignored, so the window has no parent and is centred on screen
     * rather than over the project frame.
     */
    protected DialogWrapper(Project project, boolean canBeParent) {
    }

    protected DialogWrapper(Project project, boolean canBeParent, IdeModalityType ideModalityType) {
        this(project, canBeParent);
    }

    protected DialogWrapper(Project project) {
        this(project, true);
    }

    protected void init() {
        JComponent center = createCenterPanel();
        if (center != null) rootPane.getContentPane().add(center);
    }

    protected abstract JComponent createCenterPanel();

    protected ValidationInfo doValidate() {
        return null;
    }

    protected Action[] createActions() {
        return new Action[] {getOKAction(), getCancelAction()};
    }

    protected Action[] createLeftSideActions() {
        return new Action[0];
    }

    /** The error text, then the left-side actions' buttons and the actions' buttons. */
    protected JComponent createSouthPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        errorLabel.setForeground(java.awt.Color.RED);
        panel.add(errorLabel, BorderLayout.NORTH);
        panel.add(buttonRow(createLeftSideActions()), BorderLayout.WEST);
        panel.add(buttonRow(createActions()), BorderLayout.EAST);
        return panel;
    }

    private JPanel buttonRow(Action[] actions) {
        JPanel row = new JPanel(new FlowLayout());
        for (Action action : actions) {
            JButton button = new JButton(action);
            buttons.put(action, button);
            row.add(button);
        }
        return row;
    }

    protected JComponent createTitlePane() {
        return null;
    }

    protected String getHelpId() {
        return null;
    }

    public Action getOKAction() {
        return myOKAction;
    }

    public Action getCancelAction() {
        return myCancelAction;
    }

    /** The action's button once the window is open. */
    protected JButton getButton(Action action) {
        return buttons.get(action);
    }

    public boolean isOKActionEnabled() {
        return okActionEnabled;
    }

    public void setOKActionEnabled(boolean enabled) {
        okActionEnabled = enabled;
        myOKAction.setEnabled(enabled);
    }

    protected void setErrorText(String text) {
        errorLabel.setText(text);
        if (window != null) window.pack();
    }

    /**
     * The component is ignored: the error shows only above the buttons, not next to that
     * component.
     */
    protected void setErrorText(String text, JComponent component) {
        setErrorText(text);
    }

    /**
     * Does nothing: doValidate runs only when OK is pressed, while the platform also validates
     * repeatedly as the user edits.
     */
    protected void startTrackingValidation() {
    }

    protected void setErrorInfoAll(java.util.List<ValidationInfo> info) {
        setErrorText(info.isEmpty() ? null : info.get(0).message);
    }

    public boolean isResizable() {
        return resizable;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    public Window getWindow() {
        return SwingUtilities.getWindowAncestor(rootPane);
    }

    protected String getDimensionServiceKey() {
        return null;
    }

    protected void beforeShowCallback() {
    }

    protected void dispose() {
        disposed = true;
    }

    public JComponent getPreferredFocusedComponent() {
        return null;
    }

    public Dimension getPreferredSize() {
        return rootPane.getPreferredSize();
    }

    public void show() {
        beforeShowCallback();
        if (!disposed && !GraphicsEnvironment.isHeadless()) {
            window = new JDialog((Window) null, title, Dialog.ModalityType.APPLICATION_MODAL);
            window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            window.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    doCancelAction();
                }
            });
            window.add(rootPane, BorderLayout.CENTER);
            JComponent south = createSouthPanel();
            if (south != null) window.add(south, BorderLayout.SOUTH);
            JButton okButton = buttons.get(getOKAction());
            if (okButton != null) window.getRootPane().setDefaultButton(okButton);
            window.setResizable(resizable);
            window.pack();
            // setLocation and getDimensionServiceKey have no effect on the window: it is always
            // centred, and its size is not remembered between openings.
            window.setLocationRelativeTo(null);
            window.setVisible(true);
        }
        if (!disposed) dispose();
    }

    public boolean showAndGet() {
        show();
        return isOK();
    }

    public void close(int exitCode) {
        this.exitCode = exitCode;
        if (window != null) window.dispose();
        if (!disposed) dispose();
    }

    public final void close(int exitCode, boolean isOk) {
        close(exitCode);
    }

    public final void close(int exitCode, ExitActionType exitActionType) {
        close(exitCode);
    }

    protected void doOKAction() {
        ValidationInfo info = doValidate();
        if (info == null) close(OK_EXIT_CODE);
        else setErrorText(info.message);
    }

    public void doCancelAction() {
        close(CANCEL_EXIT_CODE);
    }

    public int getExitCode() {
        return exitCode;
    }

    public boolean isOK() {
        return exitCode == OK_EXIT_CODE;
    }

    /**
     * Does nothing here; the window is packed only when it opens and when the error text changes.
     */
    public void pack() {
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title is read only when show opens the window, so a later call leaves an open window's
     * title unchanged.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    protected void setOKButtonText(String text) {
        myOKAction.putValue(Action.NAME, text);
    }

    protected void setCancelButtonText(String text) {
        myCancelAction.putValue(Action.NAME, text);
    }

    public JRootPane getRootPane() {
        return rootPane;
    }

    public Point getLocation() {
        return location;
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    public Dimension getSize() {
        return rootPane.getSize();
    }

    public void setSize(int width, int height) {
        rootPane.setSize(width, height);
    }

    public enum IdeModalityType {
        IDE, PROJECT, MODELESS
    }

    public abstract static class DialogWrapperAction extends AbstractAction {
        protected DialogWrapperAction(String name) {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            doAction(e);
        }

        protected abstract void doAction(ActionEvent e);
    }
}
