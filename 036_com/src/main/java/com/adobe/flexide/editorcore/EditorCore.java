package com.adobe.flexide.editorcore;

import com.adobe.flexbuilder.project.internal.EclipseVersion;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.PluginProperties;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Callback;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class used by the <code>com.adobe.flexide.editorcore</code>
 * bundle.
 */
public class EditorCore extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.adobe.flexide.editorcore"; //$NON-NLS-1$

	/* Known-bad JVMs */
	private static final int KNOWN_BAD_1_4_2_JVM = 10;
	private static final int KNOWN_BAD_1_5_0_JVM = 5;

	private static final String BAD_JVM_INFO_URL = "http://docs.vendor.example/go/bad_flex_jvm"; //$NON-NLS-1$
	
	/**
	 * The shared instance.
	 */
	private static EditorCore plugin;

	/**
	 * Resource bundle.
	 */
	private ResourceBundle resourceBundle;

	private static Callback coreEventCallback = null;
	private static int coreEventProc = 0;
	
	PropertyResourceBundle pluginProperties;

	public static boolean REGISTER_CODE_MODEL_PROJECTS_ASYNCHRONOUSLY = true;

	public static final int userCanceledErr = -128;
	public static final int noErr = 0;
	public static final int eventNotHandledErr = -9874;

	public static final int kCoreEventClass = 0x61657674;
	public static final int kAEQuitApplication = 0x71756974;

	/**
	 * The constructor.
	 */
	public EditorCore() {
		super();
		plugin = this;

		try {
			resourceBundle = ResourceBundle
					.getBundle("com.adobe.flexide.editorcore.EditorCoreResources"); //$NON-NLS-1$
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}

	/**
	 * Native callback installed by start for the Carbon quit Apple event, called with three int
	 * arguments to match the Callback arity of 3. It uses reflection to read Display's private
	 * "disposing" flag and to call its private sendEvent.
	 */
	int coreEventProc(int theAppleEvent, int reply, int handlerRefcon) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		Class<? extends Display> displayClass = display.getClass();
		try {
			java.lang.reflect.Field disposingField = displayClass.getDeclaredField("disposing"); //$NON-NLS-1$
			disposingField.setAccessible(true);
			boolean disposing = disposingField.getBoolean(display);
			Class[] types = {int.class, Event.class};
			Method sendEventMethod = displayClass.getDeclaredMethod("sendEvent", types); //$NON-NLS-1$
			sendEventMethod.setAccessible(true);
			// Sends SWT.Close so the workbench can veto the quit. The display is disposed only if
			// the event's doit flag stays true. In both cases userCanceledErr is returned, so the
			// host does not run its own quit on top.
			if (!disposing) {
				// Send the SWT.Close event to the Display.
				Event event = new Event();
				sendEventMethod.invoke(display, new Integer(SWT.Close), event);
				if (event.doit)
					display.dispose();
				// tell the host app we're cancelling the quit
				return userCanceledErr;
			}
		} catch (Exception x) {
			GlobalLog.log("Error on core event handler for kAEQuitApplication.", x); //$NON-NLS-1$
			// If the reflection fails, the process exits right away rather than leaving the quit
			// half handled.
			System.exit(0);
			return eventNotHandledErr; // call the default handler
		}
		return 0;
	}
	
	/**
	 * This method is called upon plug-in activation.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		
		initializeOptions();
		
		// The quit override is only installed on Mac OS X under Eclipse 3.3.
		if(Platform.getOS().equals("macosx") &&  EclipseVersion.isEclipse330()) { //$NON-NLS-1$
			coreEventCallback = new Callback(this, "coreEventProc", 3);  //$NON-NLS-1$
			// An address of 0 means no native callback slot was available, so the handler is not
			// installed and the failure is logged instead.
			coreEventProc = (int) coreEventCallback.getAddress();
			if (coreEventProc != 0) {
			 	// The carbon OS class is reached through reflection.
				ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
	        	Class<?> swtOS = Class.forName("org.eclipse.swt.internal.carbon.OS", true, contextClassLoader); //$NON-NLS-1$
	        	if(swtOS != null) {
	        		Class[] types = {int.class, int.class, int.class, int.class, boolean.class};
	        		Method aeInstallEventHandlerMethod = swtOS.getDeclaredMethod("AEInstallEventHandler", types); //$NON-NLS-1$
	        		if(aeInstallEventHandlerMethod != null) {
						aeInstallEventHandlerMethod.invoke(null, new Integer(kCoreEventClass), new Integer(kAEQuitApplication), new Integer(coreEventProc), new Integer(0), new Boolean(false));
	        		}
	        	}
			} else {
				GlobalLog.log("Out of callbacks, can't install AEQuitApplication override", new Exception()); //$NON-NLS-1$
			}
		}

		// On the initial launch, this plugin's state location is deleted recursively.
		if (FlexProjectCore.getDefault().isInitialLaunch()) {
			// Clean state location.
			File stateLocation = plugin.getStateLocation().toFile();
			if (stateLocation.exists()) {
				deleteDir(stateLocation);
			}
		}

		warnBadJVMs();
	}
	
	private void initializeOptions() {
		PluginProperties props = new PluginProperties(this.getBundle());
		String pluginIdentifier = this.getBundle().getSymbolicName();
		
		// Defaults to true when the option is absent. The option key spells "Aynchronously" and
		// has to match that spelling exactly.
		REGISTER_CODE_MODEL_PROJECTS_ASYNCHRONOUSLY = props.getBooleanOption(pluginIdentifier + "/registerCodeModelProjectsAynchronously", true); //$NON-NLS-1$
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		try {
			if (PlatformUI.isWorkbenchRunning()) {
				// The image database is only disposed while the workbench is running. The finally
				// block makes sure super.stop always runs, even if the dispose throws.
				FlexImageDatabase.getDefault().dispose();
			}
		} finally {
			super.stop(context);
		}
	}

	private static boolean deleteDir(File path) {
		if (path.exists()) {
			// listFiles returns null for a path that is not a directory, so calling this on an
			// existing plain file throws NullPointerException.
			File[] children = path.listFiles();
			for (int i = 0; i < children.length; i++) {
				if (children[i].isDirectory()) {
					deleteDir(children[i]);
				} else {
					children[i].delete();
				}
			}
		}
		// Returns whether the top path itself was deleted. Failures to delete children are
		// ignored, and a non-empty directory makes this return false.
		return path.delete();
	}

	/**
	 * Returns the default instance.
	 */
	public static EditorCore getDefault() {
		return plugin;
	}

	/**
	 * Returns the fully localized resource object associated with key
	 * 
	 * @param key
	 *            identifier in resource bundle
	 * @return fully localized resource string
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = EditorCore.getDefault().getResourceBundle();
		try {
			// Falls back to the key itself when the bundle failed to load or the key is missing.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException x) {
			return key;
		}
	}

	/**
	 * Returns the plugin save bundle
	 * 
	 * @return resource bundle
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * Logs a message and an exception into the log file.
	 * 
	 * @param message
	 *            the message
	 * @param e
	 *            the exception or null
	 */
	public static void log(String message, Throwable e) {
		GlobalLog.log(message, e);
	}

	/**
	 * Creates an error status based on the given message and the given exception.
	 * 
	 * @param message
	 *            the error message
	 * @param exception
	 *            the exception or null
	 * @return the created error status
	 */
	public static Status createErrorStatus(String message, Throwable exception) {
		return new Status(IStatus.ERROR,
				EditorCore.getDefault().getBundle().getSymbolicName(),
				1, message, exception);
	}

	/**
	 * Gets the props for this plugin
	 * @return A PropertyResourceBundle or <code>null</code> if we failed to load it.
	 */
	public PropertyResourceBundle getPluginProperties() {
		if (pluginProperties == null) {
			try {
				// Loaded lazily and cached. If loading fails, this stays null and loading is tried
				// again on the next call.
				pluginProperties = new PropertyResourceBundle(FileLocator.openStream(getBundle(), new Path("plugin.properties"), false)); //$NON-NLS-1$
			} catch (IOException e) {
				GlobalLog.log("Failed to get plugin properties.", e); //$NON-NLS-1$
			}
		}
		return pluginProperties;
	}

	/**
	 * "Right click for more information."
	 * @param text String to append
	 * @return Decorated text
	 */
	public static String appendRightClickForMoreInfoText(String text)
	{
		String moreInfoText = EditorCore.getDefault().getPluginProperties()
			.getString("rightClickForMoreInformation.text"); //$NON-NLS-1$

		// Drop the first and last character of the property value.
		moreInfoText = moreInfoText.substring(1, moreInfoText.length() - 1);

		text += " " + moreInfoText; //$NON-NLS-1$
		
		return text;
	}
	
	private String[] parseJVMVersion(String version) {
		// A java.version of "1.5.0_05" splits into "1.5.0" and "05". Versions without "_" give one
		// piece and are not checked.
		String[] pieces = version.split("_"); //$NON-NLS-1$
		return pieces;
	}
	
	private void warnBadJVMs() {
		// First, check to see if we are on a JVM we know is bad.
		String vendor = System.getProperty("java.vendor"); //$NON-NLS-1$
		// Only Sun JVMs are checked. If java.vendor were missing, this call would throw
		// NullPointerException.
		if (vendor.equals("Sun Microsystems Inc.")) { //$NON-NLS-1$
			String version = System.getProperty("java.version"); //$NON-NLS-1$
			String[] pieces = parseJVMVersion(version);
			if(pieces != null && pieces.length > 1) {
				int badJVMs = -1;
				if (pieces[0].equals("1.4.2")) { //$NON-NLS-1$
					badJVMs = KNOWN_BAD_1_4_2_JVM;
				} else if (pieces[0].equals("1.5.0")) { //$NON-NLS-1$
					badJVMs = KNOWN_BAD_1_5_0_JVM;
				}
				if(badJVMs != -1) {
					// Throws NumberFormatException if the build suffix is not purely numeric. For
					// example, "1.5.0_05" gives 5, which is at most 5, so the warning is logged.
					int thisBuild = Integer.valueOf(pieces[1]);
					if(thisBuild <= badJVMs) {
		    			String message = com.adobe.flexbuilder.project.internal.Messages.getString("FlexProjectCore.usingKnownBadJVM"); //$NON-NLS-1$
		    			message = appendRightClickForMoreInfoText(message);
		    			FlexProjectCore.logTransientGlobalProblem(message, IStatus.INFO, LocalizationUtil.localizeGoURL(BAD_JVM_INFO_URL));
					}
				}
			}
		}
	}
	
}
