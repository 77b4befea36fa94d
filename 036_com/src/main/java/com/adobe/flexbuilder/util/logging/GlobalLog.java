package com.adobe.flexbuilder.util.logging;

/**
 * Static entry points for logging; all calls are forwarded to
 * {@link GlobalLogImpl}.
 */
public class GlobalLog
{

    /***************************************************************
     *                Generic Logging Calls                        *
     ***************************************************************/

    public static void log( final String errorMessage,
                            final Throwable t )
    {
        // Every overload forwards to the shared GlobalLogImpl instance, so fatal errors recorded
        // here are the same list read back by getFatalErrors.
        GlobalLogImpl.get().log( errorMessage, t );
    }

    public static void log( final String errorMessage )
    {
        GlobalLogImpl.get().log( errorMessage );
    }

    public static void logFatal( final String errorMessage,
                                 final Throwable t )
    {
        GlobalLogImpl.get().logFatal( errorMessage, t );
    }

    public static void logFatal( final String errorMessage )
    {
        GlobalLogImpl.get().logFatal( errorMessage );
    }

    /**
     * Returns null, not an empty string, when no fatal error has been recorded since the last
     * clear.
     */
    public static String getFatalErrors()
    {
        return GlobalLogImpl.get().getFatalErrors();
    }

    public static void clearFatalErrors()
    {
        GlobalLogImpl.get().clearFatalErrors();
    }

    /**
     * Drops only the most recently recorded fatal error; does nothing when the list is empty.
     */
    public static void popLastFatal()
    {
        GlobalLogImpl.get().popLastFatal();
    }

    /**
     * Types of high resolution time formats.
     */
    enum TimeFormat
    {
        ABS_MILLISECONDS, // time since epoch
        REL_SECONDS; // time since startup in seconds
    }

    /*
     * Some categories for organizing debug output.
     */
    public static final int CAT_PROJECT = 0x1;
    /**
     * Categories are single-bit flags so several can be combined with bitwise OR into one mask
     * such as enabledCategories.
     */
    public static final int CAT_REMOTEMODEL = 0x2;
    public static final int CAT_GEOMETRY = 0x4;
    public static final int CAT_ARTBOARD = 0x8;
    public static final int CAT_TRANSITIONS = 0x10;
    public static final int CAT_ALWAYS = 0x20;
    public static final int CAT_PANELS = 0x40;
    public static final int CAT_MODEL = 0x80;
    public static final int CAT_UNDO = 0x100;
    public static final int CAT_PROJFIXER = 0x200;
    public static final int CAT_CMD = 0x400;
    public static final int CAT_SURFACES = 0x800;
    public static final int CAT_STARTUP = 0x1000;
    public static final int CAT_BUSY = 0x2000;
    public static final int CAT_MISC = 0x4000;
    public static final int CAT_REPARENT = 0x8000;

    /*
     * Master on/off switches. 
     */
    public static final boolean disabled   = true; // Set true to disable all logging.
    public static final boolean enableAll  = false; // Set true to enable all categories.

    // The verbosityThreshold and enabled categories are used to dynamically
    // decide whether to issue a log message or not.
    public static final int verbosityThreshold = 0; // send logs with verbosity <= this value
    /**
     * A bit mask of CAT_ values; CAT_CMD alone means only command traces pass when enableAll is
     * false.
     */
    public static final int enabledCategories = CAT_CMD; // only used when enableAll is false

    /* for timestamping debug output */
    public static final TimeFormat timeFormat = TimeFormat.REL_SECONDS;
    
    /**
     * Forwards a trace message to GlobalLogImpl.
     */
    public static void logT( final int category, final int verbosity, final String msg )
    {
        GlobalLogImpl.get().logT( category, verbosity, msg );
        
    }    
    
    /*
     * Methods for developers to use in logging method entry/exit plus
     * intermediate steps. GlobalLog.logEnter/Exit are to be called at
     * the start/exit of methods, and logStep in between to record
     * progress.
     * 
     * Eg:
     * 
     * TreeNode n = createNode();
     * GlobalLog.logStep( "createNode()");
     * 
     */
    private static ThreadLocal<String> currentMethod = new ThreadLocal<String>();
    private static ThreadLocal<Integer> currentCategory = new ThreadLocal<Integer>();
    private static ThreadLocal<Integer> currentStep = new ThreadLocal<Integer>();
    /**
     * Enter, step and exit state is kept per thread, so nested or concurrent tracing on other
     * threads does not disturb this thread's step count.
     */
    public static void logEnter(int category)
    {
        StackTraceElement caller = getCaller();
        String callerMethod = caller.getMethodName();
        
        currentMethod.set(callerMethod);
        currentCategory.set(category);
        // Steps count from 1 after entry; the first logStep records "1".
        currentStep.set(0);
        
        logCurrent("Enter", caller);
    }
    
    public static void logStep()
    {
        doLogStep(null, getCaller());
    }
    
    public static void logStep(String extraMsg)
    {
        doLogStep(extraMsg, getCaller());
    }    
    
    /**
     * Clears this thread's state, so a later logStep without a new logEnter fails when it
     * increments a null step count.
     */
    public static void logExit()
    {
        logCurrent("Exit", getCaller());
        currentMethod.set(null);
        currentCategory.set(null);
        currentStep.set(null);
    }
     
    private static StackTraceElement getCaller()
    {
        // Index 0 is getCaller itself and index 1 is the public GlobalLog method, so index 2 is
        // the code that called logEnter, logStep or logExit. Calling getCaller from one level
        // deeper would name the wrong method.
        return new Exception().getStackTrace()[2];
    }
    
    private static void doLogStep(String extraMsg, StackTraceElement caller)
    {
        // Requires a prior logEnter on this thread; the null Integer left by logExit or never set
        // would fail on unboxing here.
        currentStep.set(currentStep.get() + 1);

        String suffix = (extraMsg == null ? "" : " (" + extraMsg + ")");
        logCurrent(currentStep.get().toString() + suffix, caller);       
    }
    
    private static void logCurrent(String msg, StackTraceElement caller)
    {
        String callerMethod = caller.getMethodName();
        String suffix = "";
        // When the step is logged from a method other than the one that called logEnter, that
        // method's name is appended, e.g. "load (helper): 2".
        if (!callerMethod.equals(currentMethod.get()))
        {
            suffix = " (" +callerMethod + ")";
        }
        
        Integer cat = currentCategory.get();
        String method = currentMethod.get();
        if (method == null)
        {
            method = "null";
        }
        
        // Without an active logEnter the message goes to CAT_ALWAYS, and the method part prints as
        // "null".
        GlobalLog.logT((cat == null ? CAT_ALWAYS : cat.intValue()),
                0, currentMethod.get() + suffix + ": "+ msg);
    }
}
