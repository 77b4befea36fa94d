/*
 * A process-wide singleton that sends plain log calls to FlexProjectCore and keeps a list of fatal
 * errors, which getFatalErrors turns into one text report. Each logFatal call records the error
 * first and then logs it as an ordinary error. When construction finds the console option on and
 * the install is a dev build, the object registers itself as a platform log listener, and logging
 * then prints each error status to standard output.
 */
package com.adobe.flexbuilder.util.logging;

import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.DebugUtil;
import com.adobe.flexbuilder.util.PluginProperties;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * This is the default logging method for use outside of testing code. Currently
 * this code will log to the console if plugin options are turned on, it will
 * check those options at instantiation time.
 */
public class GlobalLogImpl implements ILogListener
{
    public void log(final String errorMessage,
                    final Throwable t)
    {
        // The throwable goes through unchanged, so a null throwable is passed on to
        // FlexProjectCore as null.
        FlexProjectCore.log(errorMessage, t);
    }

    public void log(final String errorMessage)
    {
        // With no throwable, the message is wrapped in an error status that carries a null
        // exception.
        FlexProjectCore
                .log(FlexProjectCore.createErrorStatus(errorMessage, null));
    }

    /**
     * Pairs a message with an optional throwable, which stays null for the message-only logFatal.
     */
    private static class FatalError
    {
        public FatalError(final String errorMessage,
                          final Throwable throwable)
        {
            this.errorMessage = errorMessage;

            this.throwable = throwable;
        }

        public String errorMessage;

        public Throwable throwable;
    }

    /**
     * Holds the errors oldest first, with no locking; it grows until clearFatalErrors or
     * popLastFatal shrinks it.
     */
    ArrayList<FatalError> fatalErrors = new ArrayList<FatalError>();

    public void logFatal(final String errorMessage,
                         final Throwable t)
    {
        // The error is added before forwarding, so it stays in the list even if the log call
        // throws.
        FatalError fatalError = new FatalError(errorMessage, t);
        this.fatalErrors.add(fatalError);
        log(errorMessage, t);
    }

    public void logFatal(final String errorMessage)
    {
        FatalError fatalError = new FatalError(errorMessage, null);
        this.fatalErrors.add(fatalError);
        log(errorMessage);
    }

    public String getFatalErrors()
    {
        // An empty list returns null rather than an empty string, so callers must test for null.
        if (this.fatalErrors.isEmpty())
        {
            return null;
        }
        else
        {
            String s = "";
            for (FatalError err : this.fatalErrors)
            {
                // Each entry gets its own banner. For example, two errors where only the second
                // has a throwable give two banners, and only the second has a Throwable section.
                s += "-------- fatal error ---------------------\nMessage: ";
                s += err.errorMessage;
                Throwable t = err.throwable;
                if (t != null)
                {
                    ByteArrayOutputStream stackBytes = new ByteArrayOutputStream();
                    PrintWriter printWriter = new PrintWriter(stackBytes);
                    t.printStackTrace(printWriter);
                    // PrintWriter buffers its output, so without this flush the byte stream could
                    // still be empty when it is read.
                    printWriter.flush();
                    s += "\nThrowable: ";
                    s += stackBytes.toString();

                }
            }
            return s;
        }
    }

    public void clearFatalErrors()
    {
        this.fatalErrors.clear();
    }

    public void popLastFatal()
    {
        // The guard turns a pop on an empty list into a no-op instead of an
        // IndexOutOfBoundsException.
        if (!this.fatalErrors.isEmpty())
        {
            this.fatalErrors.remove(this.fatalErrors.size() - 1);
        }
    }

    /***************************************************************
     * Trace-mode logging with bells and whistles *
     ***************************************************************/

    public void logT(final int category,
                     final int verbosity,
                     final String msg)
    {
        // The default behavior is to do nothing
    }

    /** Used when printing out relative time */
    private long t0 = System.currentTimeMillis();

    private String formatTime()
    {
        String ret = null;
        if (GlobalLog.timeFormat == GlobalLog.TimeFormat.ABS_MILLISECONDS)
        {
            ret = Long.toString(System.currentTimeMillis());
        }
        else if (GlobalLog.timeFormat == GlobalLog.TimeFormat.REL_SECONDS)
        {
            // For example, 1500 ms after t0 gives 1.5, which is formatted as "1.500". Any other
            // format value leaves ret null.
            double sec = (System.currentTimeMillis() - t0) / 1000.0;
            ret = String.format("%.3f", sec);
        }
        return ret;
    }

    public static GlobalLogImpl get()
    {
        // The instance is built when the class initializes, so the first call to get runs the
        // constructor, which reads the FlexProjectCore default bundle.
        return GlobalLogImpl.instance;
    }

    /**
     * Route errors back to the console output
     */
    public void logging(IStatus status,
                        String plugin)
    {
        Throwable th = status.getException();

        // Only statuses whose severity has the ERROR bit set are printed; warnings and info are
        // skipped.
        if ((status.getSeverity() & IStatus.ERROR) != 0)
        {
            String piName = status.getPlugin();
            System.out.println("**** Error logged by plugin: " + piName + " ****" + DebugUtil.getCurrentUnitTestLabel());
            System.out.println(status.getMessage());
            // The stack trace and the closing banner are printed only when the status carries an
            // exception.
            if (th != null)
            {
                String s = "Throwable: " + th;
                System.out.println(s);
                th.printStackTrace(System.out);
                System.out.println("*******************************************\n");
            }
        }
    }
    
    private GlobalLogImpl()
    {
        boolean routeLogsToConsole = false;
        PluginProperties props = new PluginProperties(FlexProjectCore.getDefault().getBundle());
        String pluginIdentifier = FlexProjectCore.getDefault().getBundle().getSymbolicName();
        
        // The option counts as true when it is absent.
        routeLogsToConsole = props.getBooleanOption(pluginIdentifier + "/errorsToConsole", true);

        // Don't log to console if not a dev build.
        if (routeLogsToConsole)
        {
            // Even with the option on, console routing needs a dev build.
            routeLogsToConsole = FlexBuilderInstallation.isDevBuild();
        }
        
        if (routeLogsToConsole)
        {
            // Log errors to console for easier debugging.
            Platform.addLogListener(this);
        }
    }

    private static GlobalLogImpl instance = new GlobalLogImpl();

    private boolean haveSeenEclipseError = false;
}
