// Host example: the progress manager: a task runs with a progress indicator, a background one on a pooled thread, a modal one to its end before run returns.
package host;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;

public class HostProgress extends ProgressManager {
    /**
     * As the IDE does: a modal task started on the Swing thread with a display runs on a pooled thread while a modal
     * progress window shows its title, texts and fraction; elsewhere it runs on the calling thread. Either way run returns
     * when it has ended. What a task throws is reported on the Swing thread, as the IDE logs it there.
     */
    @Override
    public void run(Task task) {
        Indicator indicator = new Indicator();
        if (!(task instanceof Task.Modal)) {
            ApplicationManager.getApplication().executeOnPooledThread(() -> runTask(task, indicator));
        } else if (GraphicsEnvironment.isHeadless() || !SwingUtilities.isEventDispatchThread()) {
            runTask(task, indicator);
        } else {
            JDialog dialog = indicator.window(task.getTitle());
            ApplicationManager.getApplication().executeOnPooledThread(() -> {
                try {
                    runTask(task, indicator);
                } finally {
                    SwingUtilities.invokeLater(dialog::dispose);
                }
            });
            dialog.setVisible(true);
        }
    }

    private static void runTask(Task task, ProgressIndicator indicator) {
        try {
            task.run(indicator);
        } catch (RuntimeException | Error e) {
            SwingUtilities.invokeLater(() -> {
                throw e;
            });
        }
    }

    /** The indicator of a task; when it has a window, what the task sets shows there. */
    private static class Indicator implements ProgressIndicator {
        private volatile String text = "";
        private volatile String text2 = "";
        private volatile double fraction;
        private volatile boolean indeterminate = true;
        private volatile boolean canceled;
        private JLabel textLabel;
        private JLabel text2Label;
        private JProgressBar bar;

        JDialog window(String title) {
            JDialog dialog = new JDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), title, Dialog.ModalityType.APPLICATION_MODAL);
            dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
            textLabel = new JLabel(" ");
            text2Label = new JLabel(" ");
            bar = new JProgressBar(0, 100);
            panel.add(textLabel);
            panel.add(bar);
            panel.add(text2Label);
            dialog.add(panel);
            dialog.setSize(450, 130);
            dialog.setLocationRelativeTo(dialog.getOwner());
            show();
            return dialog;
        }

        private void show() {
            if (bar == null) return;
            SwingUtilities.invokeLater(() -> {
                textLabel.setText(text.isEmpty() ? " " : text);
                text2Label.setText(text2.isEmpty() ? " " : text2);
                bar.setIndeterminate(indeterminate);
                bar.setValue((int) (fraction * 100));
            });
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public void setText(String text) {
            this.text = text == null ? "" : text;
            show();
        }

        @Override
        public String getText2() {
            return text2;
        }

        @Override
        public void setText2(String text) {
            this.text2 = text == null ? "" : text;
            show();
        }

        @Override
        public double getFraction() {
            return fraction;
        }

        @Override
        public void setFraction(double fraction) {
            this.fraction = fraction;
            show();
        }

        @Override
        public boolean isIndeterminate() {
            return indeterminate;
        }

        @Override
        public void setIndeterminate(boolean indeterminate) {
            this.indeterminate = indeterminate;
            show();
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void cancel() {
            canceled = true;
        }
    }
}
