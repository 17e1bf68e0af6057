// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import java.awt.Dimension;
import java.awt.Point;

/** No window is shown: the dialog closes with the exit code that was set, Cancel unless OK was pressed. */
public abstract class DialogWrapper {
    public static final int OK_EXIT_CODE = 0;
    public static final int CANCEL_EXIT_CODE = 1;

    private final JRootPane rootPane = new JRootPane();
    private String title = "";
    private String okText = "OK";
    private String cancelText = "Cancel";
    private int exitCode = CANCEL_EXIT_CODE;
    private Point location = new Point();
    private boolean disposed;

    protected DialogWrapper(Project project, boolean canBeParent) {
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
        if (!disposed) dispose();
    }

    public boolean showAndGet() {
        show();
        return isOK();
    }

    public void close(int exitCode) {
        this.exitCode = exitCode;
        if (!disposed) dispose();
    }

    protected void doOKAction() {
        if (doValidate() == null) close(OK_EXIT_CODE);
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

    public void pack() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    protected void setOKButtonText(String text) {
        okText = text;
    }

    protected void setCancelButtonText(String text) {
        cancelText = text;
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
}
