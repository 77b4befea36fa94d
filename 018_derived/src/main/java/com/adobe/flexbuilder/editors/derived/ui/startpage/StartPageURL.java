package com.adobe.flexbuilder.editors.derived.ui.startpage;

import java.net.URLDecoder;
import java.util.Properties;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.intro.impl.model.loader.ModelLoaderUtil;
import org.eclipse.ui.internal.intro.impl.model.util.ModelUtil;
import org.eclipse.ui.internal.intro.impl.util.DialogUtil;
import org.eclipse.ui.internal.intro.impl.util.Log;
import org.eclipse.ui.internal.intro.impl.util.Util;
import org.eclipse.ui.intro.config.IIntroAction;
import org.eclipse.ui.intro.config.IIntroURL;

/**
 * Handles start page links: doExecute dispatches on the action name, and getParameter reads the
 * link's parameters.
 */
public class StartPageURL implements IIntroURL
{

	public static final String INTRO_PROTOCOL = "http"; //$NON-NLS-1$

	public static final String INTRO_HOST_ID = "org.eclipse.ui.intro"; //$NON-NLS-1$

	// URL actions
	public static final String SET_STANDBY_MODE = "setStandbyMode"; //$NON-NLS-1$

	public static final String SHOW_STANDBY = "showStandby"; //$NON-NLS-1$

	public static final String CLOSE = "close"; //$NON-NLS-1$

	public static final String SHOW_HELP_TOPIC = "showHelpTopic"; //$NON-NLS-1$

	public static final String SHOW_HELP = "showHelp"; //$NON-NLS-1$

	public static final String OPEN_BROWSER = "openBrowser"; //$NON-NLS-1$

	public static final String OPEN_URL = "openURL"; //$NON-NLS-1$

	public static final String RUN_ACTION = "runAction"; //$NON-NLS-1$

	public static final String SHOW_PAGE = "showPage"; //$NON-NLS-1$

	public static final String SHOW_MESSAGE = "showMessage"; //$NON-NLS-1$

	public static final String NAVIGATE = "navigate"; //$NON-NLS-1$

	public static final String OPEN_FILE = "openFile"; //$NON-NLS-1$
	
	public static final String SWITCH_TO_LAUNCH_BAR = "switchToLaunchBar"; //$NON-NLS-1$

	// URL parameter names
	// Used when obtain a value of parameter, use getParameter(name).

	public static final String KEY_ID = "id"; //$NON-NLS-1$

	public static final String KEY_PLUGIN_ID = "pluginId"; //$NON-NLS-1$

	public static final String KEY_CLASS = "class"; //$NON-NLS-1$

	public static final String KEY_STANDBY = "standby"; //$NON-NLS-1$

	public static final String KEY_PART_ID = "partId"; //$NON-NLS-1$

	public static final String KEY_INPUT = "input"; //$NON-NLS-1$

	public static final String KEY_MESSAGE = "message"; //$NON-NLS-1$

	public static final String KEY_URL = "url"; //$NON-NLS-1$

	public static final String KEY_DIRECTION = "direction"; //$NON-NLS-1$

	public static final String KEY_EMBED = "embed"; //$NON-NLS-1$
	
	public static final String KEY_EMBED_TARGET = "embedTarget"; //$NON-NLS-1$

	public static final String KEY_DECODE = "decode"; //$NON-NLS-1$
	
	public static final String KEY_FILE = "file"; //$NON-NLS-1$
	
	public static final String KEY_PROJECT = "project"; //$NON-NLS-1$

	// URL parameter values
	public static final String VALUE_BACKWARD = "backward"; //$NON-NLS-1$

	public static final String VALUE_FORWARD = "forward"; //$NON-NLS-1$

	public static final String VALUE_HOME = "home"; //$NON-NLS-1$

	public static final String VALUE_TRUE = "true"; //$NON-NLS-1$

	public static final String VALUE_FALSE = "false"; //$NON-NLS-1$
	
	/**
	 * runAction reads this for ChangePreferenceSettingAction. "1" means the page is shown, and any
	 * other number sets dontShowPage. A missing or non-numeric value makes parseInt throw, so the
	 * action is not run and false is returned.
	 */
	public static final String SHOW_START_PAGE = "show";


	private String action = null;

	private Properties parameters = null;

	private final IStartPage startPage;

	/**
	 * Creates a start page URL for the given action and parameters.
	 * 
	 * @param startPage
	 *            the start page used for navigation
	 * @param action
	 *            the action to execute
	 * @param parameters
	 *            the action parameters
	 */
	StartPageURL(IStartPage startPage, String action, Properties parameters)
	{
		super();
		// parameters must not be null, because getParameter reads from it unconditionally.
		this.startPage = startPage;
		this.action = action;
		this.parameters = parameters;
	}
	
	public boolean execute() {
		// showWhile runs the runnable before it returns, so the one-element array carries the
		// result out of the anonymous class.
		final boolean[] result= new boolean[1];
		Display display= Display.getCurrent();
		BusyIndicator.showWhile(display, new Runnable() {
			public void run() {
				result[0]= doExecute();
			}
		});
		return result[0];
	}

	protected boolean doExecute()
	{
		// action must not be null. Names are compared exactly, and any action other than the six
		// below returns false.
		if (action.equals(SHOW_HELP_TOPIC))
		{
			return showHelpTopic(getParameter(KEY_ID), getParameter(KEY_EMBED), getParameter(KEY_EMBED_TARGET));
		}
		if (action.equals(OPEN_BROWSER))
		{
			return openBrowser(getParameter(KEY_URL), getParameter(KEY_PLUGIN_ID));
		}

		if (action.equals(RUN_ACTION))
		{
			return runAction(getParameter(KEY_PLUGIN_ID), getParameter(KEY_CLASS), parameters, getParameter(KEY_STANDBY));
		}

		if (action.equals(SHOW_MESSAGE))
		{			
			return showMessage(getParameter(KEY_MESSAGE));
		}
		
		if (action.equals(NAVIGATE))
		{			
			return navigate(getParameter(KEY_DIRECTION));
		}
		
		if (action.equals(OPEN_FILE))
		{			
			return openFile(getParameter(KEY_FILE), getParameter(KEY_PROJECT));
		}
		

		return false;
	}
	
	private boolean openFile(String filePath, String projectName){
		return ResourceUtil.openFile(filePath, projectName);
	}
	
	/**
	 * Execute the action based on parameters given.
	 * 
	 * @param pluginId
	 *            the plugin identifier, may be <code>null</code>
	 * @param className
	 *            the execution class, may be <code>null</code>
	 * @param parameters
	 *            the parameters, may be <code>null</code>
	 * @param standbyParam
	 *            the standby mode, may by <code>null</code>
	 * @return <code>true</code> if the action was run, <code>false</code>
	 *         otherwise
	 */
	private boolean runAction(String pluginId, String className, Properties parameters, String standbyParam)
	{
		// The instance is tested as IIntroAction, then IAction, then IActionDelegate. A null
		// instance or one of none of these types returns false.
		Object action = ModelLoaderUtil.createClassInstance(pluginId, className);
		try
		{
			if (action instanceof IIntroAction)
			{
				IIntroAction introAction = (IIntroAction) action;
				introAction.run(null, parameters);
				return true;
			}
			if (action instanceof IAction)
			{
				IAction genericAction = (IAction) action;
				// The flag is set before run() because ChangePreferenceSettingAction stores the
				// static field when it runs.
				if(genericAction instanceof ChangePreferenceSettingAction){
					String showState = getParameter(SHOW_START_PAGE);
					int state = Integer.parseInt(showState);
					if(state == 1){
						ChangePreferenceSettingAction.dontShowPage = false;
					}
					else{
						ChangePreferenceSettingAction.dontShowPage = true;
					}
				}
				genericAction.run();
				return true;
			}
			if (action instanceof IActionDelegate)
			{
				final IActionDelegate delegate = (IActionDelegate) action;
				// Window delegates are given the active workbench window before they run.
				if(delegate instanceof IWorkbenchWindowActionDelegate){
					((IWorkbenchWindowActionDelegate)delegate).init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
				}
				// The local variable "action" shadows the field, so "this.action" gives the proxy
				// the URL's action name as its text.
				Action proxy = new Action(this.action)
				{
					public void run()
					{
						delegate.run(this);
					}
				};
				proxy.run();
				return true;
			}
		}
		catch (Exception e)
		{
			// Any exception from creating or running the action is logged, and false is returned.
			Log.error("Could not run action: " + className, e); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * Show the help window with the appropriate topic.
	 * 
	 * @param topicHref
	 *            the help topic to open
	 * @param embedded
	 *            indicates whether or not the help should be embedded into the
	 *            intro
	 * @param embeddedDivId
	 *            the id of the embedded topic
	 * @return <code>true</code> if the help topic was opened successfully,
	 *         <code>false</code> otherwise
	 */
	private boolean showHelpTopic(String topicHref, String embedded, String embeddedDivId)
	{
		PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(topicHref);
		return true;
	}

	/**
	 * Show the external browser with the appropriate topic.
	 * 
	 * @param href
	 *            the topic to open
	 * @param pluginId
	 *            the plugin id
	 * @return <code>true</code> if the external browser was opened
	 *         successfully, <code>false</code> otherwise
	 */
	private boolean openBrowser(String href, String pluginId)
	{
		href = ModelUtil.resolveURL(href, pluginId);
		return Util.openBrowser(href);
	}

	/**
	 * Show the message dialog with a message.
	 * 
	 * @param message
	 *            the message to show
	 */
	private boolean showMessage(String message)
	{		
		// A missing message parameter shows nothing and returns false.
		if (message == null)
		{
			return false;
		}

		DialogUtil.displayInfoMessage(null, message);
		
		return true;
	}
	
	private boolean navigate(String direction){
		// direction must be present. Values other than backward and forward do nothing but still
		// return true.
		if(direction.equals(VALUE_BACKWARD)){
			startPage.back();
		}
		else if(direction.equals(VALUE_FORWARD)){
			startPage.forward();
		}
		return true;
	}

	/**
	 * Returns the action parameter.
	 * 
	 * @return the action parameter
	 */
	public String getAction()
	{
		return action;
	}

	/**
	 * Returns the parameter with given parameter name.
	 * 
	 * @return the value parameter
	 */
	public String getParameter(String name)
	{
		// When decode=true (any case), every parameter is URL-decoded as UTF-8, e.g. "a%20b+c"
		// becomes "a b c". A failed decode is logged and the raw value is returned.
		String parameter = parameters.getProperty(name);
		String decode = parameters.getProperty(KEY_DECODE);
		if (parameter != null)
		{
			try
			{
				if (decode != null && decode.equalsIgnoreCase(VALUE_TRUE))
				{
					parameter = URLDecoder.decode(parameter, "UTF-8"); //$NON-NLS-1$
				}
			}
			catch (Exception e)
			{
				Log.error("Failed to decode URL: " + name, e); //$NON-NLS-1$
			}
		}
		return parameter;
	}

}
