package com.adobe.flexide.launching.multiplatform;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Helper class for running target emulators.
 * @exclude
 */
public class MultiPlatformProcessBuilder {
    /**
     * Read once per instance so captured output uses the platform's line ending rather than a
     * hard-coded newline.
     */
    private final String lineSeperator = System.getProperty("line.separator");
    private IPath workingDirectory;
    /**
     * Volatile because execute() writes it on the caller's thread while the control thread polls
     * it in its loop.
     */
    private volatile boolean isAlive;
    private StringBuilder outputSb;
    private static final String MAC_ROMAN = "MacRoman";
    private static final String FILE_ENCODING = "file.encoding";

    /**
     * Constructs a MultiPlatformProcessBuilder object with a given working directory
     * 
     * @param workingDirectory
     */
    public MultiPlatformProcessBuilder(IPath workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    /**
     * Constructs a MultiPlatformProcessBuilder with no working directory
     */
    public MultiPlatformProcessBuilder() {

    }

    /**
     * Executes emulator with the command that is passed in
     * 
     * @param commands
     *            A list of command arguments that should be passed to
     *            ProcessBuilder
     * @param monitor
     *            The monitor whose cancellation kills the process
     * @return the exit value
     */
    @SuppressWarnings("unused")
    public synchronized int execute(List<String> commands, IProgressMonitor monitor) throws IOException,
            InterruptedException {
        try {
            // set up the process builder and the environment
            ProcessBuilder procBuilder = new ProcessBuilder(commands);
            // Merging stderr into stdout leaves a single stream for the control thread to drain,
            // so getOutput() holds both.
            procBuilder.redirectErrorStream(true);
            if (workingDirectory != null) {
                procBuilder.directory(workingDirectory.toFile());
            }

            Process proc = null;
            String fileEncoding = null;
            try {
                // set file encoding to macroman on the mac to deal with files names with non
                // ASCII characters
                if (Platform.getOS().equals(Platform.OS_MACOSX)) {
                    // Remember the previous encoding only when it differs from MacRoman; a null
                    // here means nothing has to be restored afterwards.
                    fileEncoding = System.getProperty(FILE_ENCODING);
                    if (!MAC_ROMAN.equals(fileEncoding)) {
                        System.setProperty(FILE_ENCODING, MAC_ROMAN);
                    } else {
                        fileEncoding = null;
                    }
                }
                // Set before start() so the control thread, started once start() returns, does not
                // see false and exit its loop at once.
                isAlive = true;
                proc = procBuilder.start();
            } finally {
                // The system property is JVM-wide, so it is restored as soon as the process has
                // started, even if start() threw.
                if (fileEncoding != null) {
                    System.setProperty(FILE_ENCODING, fileEncoding);
                }
            }

            Thread controlThread = getControlThread(proc, monitor);
            controlThread.start();
            proc.waitFor();
            isAlive = false;
            // Bounded join: if reading the output blocks, execute() still returns after at most 5
            // seconds.
            controlThread.join(5000); // just a sanity check so that we release
                                      // the thread
            return proc.exitValue();
        } finally {
            // Ensures the control thread's loop ends even when start() or waitFor() throws.
            isAlive = false;
        }
    }

    private Thread getControlThread(final Process process, final IProgressMonitor monitor) {
        // A new buffer for each run, so getOutput() returns only the latest run's output and null
        // before any run.
        outputSb = new StringBuilder();

        return new Thread("MultiPlatform Control Thread") {
            public void run() {
                final BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                // Drain the output while the process runs so that it never blocks on a full pipe
                Thread reader = new Thread("MultiPlatform Output Reader") {
                    public void run() {
                        try {
                            String str;
                            // Reads while the process runs, to end of stream.
                            while ((str = br.readLine()) != null) {
                                // Locks on the buffer; getOutput() reads without this lock.
                                synchronized (outputSb) {
                                    outputSb.append(str);
                                    outputSb.append(lineSeperator);
                                }
                            }
                        } catch (IOException ex) {
                            GlobalLog.log(ex.getLocalizedMessage());
                        }
                    }
                };
                reader.start();
                try {
                    // Loop until the process finishes or is canceled
                    while (isAlive && !monitor.isCanceled()) {
                        try {
                            // Check to see if the monitor is canceled every 10 milliseconds
                            Thread.sleep(10);
                        } catch (InterruptedException ie) {
                            // An interrupt does not stop polling; only isAlive or cancellation
                            // ends the loop.
                            continue;
                        }
                    }

                    // Was the process canceled?
                    if (monitor.isCanceled()) {
                        // On cancellation the process is killed, so getOutput() holds only the
                        // output read before then.
                        killProcess(process);
                        return;
                    }

                    // Wait until the emulator's output has been read to end of stream
                    try {
                        reader.join();
                    } catch (InterruptedException ie) {
                        GlobalLog.log(ie.getLocalizedMessage());
                    }
                } finally {
                    try {
                        if (br != null) {
                            br.close();
                        }
                    } catch (IOException ex) {
                        GlobalLog.log(ex.getLocalizedMessage());
                    }
                }
            }
        };
    }

    /**
     * Kills a running process. By default, it just calls process.destroy().
     * 
     * @param process
     */
    protected void killProcess(Process process) {
        // destroy() failures are ignored so cancellation never throws from the control thread.
        try {
            process.destroy();
        } catch (Exception e) {
            // All exceptions are eaten
        }
    }

    /**
     * After the process is executed, you can use this method to get its
     * output. It will return null if the process has not been run.
     * 
     * @return Returns the collected output
     */
    public String getOutput() {
        if (outputSb == null) {
            return null;
        }
        return outputSb.toString();
    }

}
