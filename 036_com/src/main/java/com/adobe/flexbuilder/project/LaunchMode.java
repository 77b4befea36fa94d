package com.adobe.flexbuilder.project;

import org.eclipse.core.runtime.IPath;

/**
 * Flex-specific launch modes.
 */
public class LaunchMode
{
    /**
     * These suffixes are appended after the mode's launch path extension.
     */
    private static final String HTML = ".html";
    private static final String SWF = ".swf";

    private final String modeIdentifier;
    /**
     * The values are powers of two, 1, 2 and 4, so the modes can also be combined as bit flags.
     */
    private final int persistenceConstant;
    private final String launchPathExtension;
    
    /**
     * All three modes use an empty extension, so the launch file names keep the application's base
     * name.
     */
    public static final LaunchMode RUN = new LaunchMode("run", 1, "");
    public static final LaunchMode DEBUG = new LaunchMode("debug", 2, "");
    public static final LaunchMode PROFILE = new LaunchMode("profile", 4, "");
    
    /**
     * Lookup order for fromPersistenceConstant and fromModeIdentifier.
     */
    public static final LaunchMode[] ALL_MODES = new LaunchMode[] { RUN, DEBUG, PROFILE };

    private LaunchMode(String modeIdentifier, int persistenceConstant, String launchPathExtension)
    {
        this.modeIdentifier = modeIdentifier;
        this.persistenceConstant = persistenceConstant;
        this.launchPathExtension = launchPathExtension;
    }
    
    /** Get the mode identifier */
    public String getModeIdentifier()
    {
        return modeIdentifier;
    }
    
    /** Get a persistence constant */
    public int getPersistenceConstant() {
		return persistenceConstant;
	}
    
    
    /** Get a mode from a persistence constant */
    public static LaunchMode fromPersistenceConstant(int mid)
    {
		// Returns null for any value that does not match exactly, including combined flags such as
		// 3.
		for (int i = 0; i < ALL_MODES.length; i++)
		{
			LaunchMode mode = ALL_MODES[i];
			if ( mode.persistenceConstant == mid )
			{
				return mode;
			}
		}
		// Callers must handle null for unknown constants.
		return null;
	}
    
    /** Get the launch mode from the mode's identifier */
    public static LaunchMode fromModeIdentifier(String modeIdentifier)
    {
        for (int i = 0; i < ALL_MODES.length; i++)
        {
            LaunchMode mode = ALL_MODES[i];
            // A null argument matches no mode, so the method returns null.
            if ( mode.modeIdentifier.equals(modeIdentifier) )
            {
                return mode;
            }
        }
        return null;
    }

    /** Convert an application file to a launch html file */
	public IPath toHTMLLaunchPath(IPath path)
	{
		// For example, src/Main.mxml becomes src/Main.html.
		String simpleFileName = path.removeFileExtension().lastSegment();
		return path.removeLastSegments(1).append(simpleFileName + getLaunchPathExtension() + HTML);
	}
	
	/** Get the suffix to append while launching */
	public String getLaunchPathExtension() {
		return launchPathExtension;
	}

	/** Convert an application to a launch swf */
	public IPath toSWFLaunchPath(IPath path)
	{
		// The base name is taken before the prefix is removed, so removing the prefix does not
		// change it.
		String simpleFileName = path.removeFileExtension().lastSegment();
		
		// Remove the source path prefix
		if ( path.segment(0).indexOf("[source path] ") == 0 )
		{
			// Drops a leading segment that starts with "[source path] ", so that the SWF path is
			// built without it.
			path = path.removeFirstSegments(1);
		}
		return path.removeLastSegments(1).append(simpleFileName + getLaunchPathExtension() + SWF);
	}
}
