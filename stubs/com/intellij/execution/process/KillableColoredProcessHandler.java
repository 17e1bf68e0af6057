// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.util.io.BaseOutputReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/** Runs the command line; output is read (merged with stderr) once startNotify() is called. */
public class KillableColoredProcessHandler extends ProcessHandler {
    private final GeneralCommandLine commandLine;
    private final Process process;

    public KillableColoredProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
        this.commandLine = commandLine;
        this.process = commandLine.createProcess();
    }

    protected BaseOutputReader.Options readerOptions() {
        return BaseOutputReader.Options.BLOCKING;
    }

    public Charset getCharset() {
        return Charset.defaultCharset();
    }

    public GeneralCommandLine getCommandLine() {
        return commandLine;
    }

    public Process getProcess() {
        return process;
    }

    @Override
    public void startNotify() {
        super.startNotify();
        Thread reader = new Thread(() -> {
            try (Reader in = new InputStreamReader(process.getInputStream(), getCharset())) {
                char[] buf = new char[8192];
                // All output arrives as STDOUT with color codes left in the text, unlike the
                // platform, which decodes colors.
                for (int n; (n = in.read(buf)) > 0; ) notifyTextAvailable(new String(buf, 0, n), ProcessOutputType.STDOUT);
            } catch (IOException ignored) {
            }
            int exitCode;
            try {
                exitCode = process.waitFor();
            } catch (InterruptedException e) {
                exitCode = -1;
            }
            notifyProcessTerminated(exitCode);
        }, "process reader");
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    protected void destroyProcessImpl() {
        process.destroy();
    }

    @Override
    protected void detachProcessImpl() {
        // Detaching reports termination with exit code 0, unlike the platform, which reports a
        // detach.
        notifyProcessTerminated(0);
    }

    @Override
    public boolean detachIsDefault() {
        return false;
    }

    @Override
    public OutputStream getProcessInput() {
        return process.getOutputStream();
    }
}
