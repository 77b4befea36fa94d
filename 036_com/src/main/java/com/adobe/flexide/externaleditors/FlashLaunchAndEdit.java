package com.adobe.flexide.externaleditors;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexide.nativelibs.BridgeTalkInterface;
import com.adobe.flexide.nativelibs.IBridgeTalkMessageListener;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands documents to the animation authoring tool (over BridgeTalk) and passes its answers on to
 * the listeners registered for each document.
 * <p>
 * An answer is a BridgeTalk message of the form
 * "errorCode;flaFilePath;className;mxmlFilePath".
 * </p>
 */
public class FlashLaunchAndEdit implements IBridgeTalkMessageListener
{
	/** The BridgeTalk name of the authoring tool. */
	public static final String FLASH_APP = "flash"; //$NON-NLS-1$

	/** Flash types of a component instance. */
	public static final int TYPE_NONE = -1;
	/**
	 * Values returned by getFlashTypeForComponentInstance.
	 */
	public static final int TYPE_COMPONENT = 1;
	public static final int TYPE_CONTAINER = 2;
	public static final int TYPE_SWFLOADER = 4;

	private static FlashLaunchAndEdit instance;

	private final Map<String, List<IFlashResponseListener>> listeners = new HashMap<String, List<IFlashResponseListener>>();

	private FlashLaunchAndEdit()
	{
	}

	/**
	 * Lazily created once; synchronized so two threads cannot create two instances.
	 */
	public static synchronized FlashLaunchAndEdit getInstance()
	{
		if (instance == null)
			instance = new FlashLaunchAndEdit();
		return instance;
	}

	/**
	 * Makes sure BridgeTalk runs and the authoring tool is installed.
	 * 
	 * @throws FlashDocumentException when the authoring tool cannot be reached
	 */
	public void checkBridgeTalkInitedAndCorrectFlashVersionInstalled() throws FlashDocumentException
	{
		String installedApps;
		try
		{
			// Initialize is called on every check, so it runs before any other BridgeTalk call.
			BridgeTalkInterface.Initialize();
			if (!BridgeTalkInterface.isBridgeTalkInited())
				throw new FlashDocumentException(Messages.getString("BridgeTalk.error.notInited")); //$NON-NLS-1$
			// Registers this object so answers from the authoring tool reach
			// handleBridgeTalkMessage.
			BridgeTalkInterface.registerMessageListener(this);
			installedApps = BridgeTalkInterface.GetInstalledApps();
		}
		catch (LinkageError e)
		{
			// The native BridgeTalk library is not there.
			throw new FlashDocumentException(Messages.getString("BridgeTalk.error.appNotInstalled")); //$NON-NLS-1$
		}
		if (installedApps == null || !installedApps.contains(FLASH_APP))
			throw new FlashDocumentException(Messages.getString("BridgeTalk.error.appNotInstalled")); //$NON-NLS-1$
	}

	/**
	 * @return the string as a URI when it is a URL, or null when it is not (for example a plain
	 *         file path)
	 */
	public URI getURIForURLString(String urlString)
	{
		try
		{
			// A plain file path has no protocol and fails here, which yields null.
			return new URL(urlString).toURI();
		}
		catch (MalformedURLException e)
		{
			return null;
		}
		catch (URISyntaxException e)
		{
			return null;
		}
	}

	/**
	 * @return TYPE_SWFLOADER for an SWFLoader, TYPE_CONTAINER or TYPE_COMPONENT for a component made
	 *         in the authoring tool (a container or plain movie clip), TYPE_NONE otherwise
	 */
	public int getFlashTypeForComponentInstance(IComponentInstance instance)
	{
		if (instance == null)
			return TYPE_NONE;
		String className = instance.getAsClass();
		if (className != null)
		{
			// With no '.', lastIndexOf gives -1 and the whole name is compared.
			int dotIndex = className.lastIndexOf('.');
			// An SWFLoader is recognised by its simple class name before the code model is
			// consulted.
			if ("SWFLoader".equals(className.substring(dotIndex + 1))) //$NON-NLS-1$
				return TYPE_SWFLOADER;
		}
		IClassDefinition codeModelClass = instance.getCodeModelClass();
		if (codeModelClass == null)
			return TYPE_NONE;
		// Checked before UIMovieClip, so a class matching both is reported as a container.
		if (codeModelClass.isInstanceOf("mx.flash.ContainerMovieClip", CMFactory.getManager().getCompilerProjectForDefinition(codeModelClass))) //$NON-NLS-1$
			return TYPE_CONTAINER;
		if (codeModelClass.isInstanceOf("mx.flash.UIMovieClip", CMFactory.getManager().getCompilerProjectForDefinition(codeModelClass))) //$NON-NLS-1$
			return TYPE_COMPONENT;
		return TYPE_NONE;
	}

	/**
	 * Registers a listener for the authoring tool's answers about the document with the given source
	 * file.
	 */
	public synchronized void registerFlashListener(String sourceFilePath, IFlashResponseListener listener)
	{
		List<IFlashResponseListener> documentListeners = listeners.get(sourceFilePath);
		if (documentListeners == null)
		{
			documentListeners = new ArrayList<IFlashResponseListener>();
			listeners.put(sourceFilePath, documentListeners);
		}
		// Registering the same listener twice for a document has no effect.
		if (!documentListeners.contains(listener))
			documentListeners.add(listener);
	}

	public synchronized void removeFlashListener(String sourceFilePath, IFlashResponseListener listener)
	{
		List<IFlashResponseListener> documentListeners = listeners.get(sourceFilePath);
		if (documentListeners != null)
			documentListeners.remove(listener);
	}

	/**
	 * Passes an answer of the authoring tool to the listeners of its document.
	 */
	public void handleBridgeTalkMessage(String appSpecifier, String message)
	{
		// Only the part before the first '-' is compared, so both "flash" and "flash-11" are
		// accepted.
		if (appSpecifier == null || message == null || !appSpecifier.split("-", 2)[0].equals(FLASH_APP)) //$NON-NLS-1$
			return;
		// A limit of -1 keeps trailing empty fields, so "0;a.fla;;" still has 4 parts.
		String[] parts = message.split(";", -1); //$NON-NLS-1$
		if (parts.length < 4)
			return;
		int errorCode;
		try
		{
			// An answer without a numeric error code is ignored.
			errorCode = Integer.parseInt(parts[0].trim());
		}
		catch (NumberFormatException e)
		{
			return;
		}
		List<IFlashResponseListener> documentListeners;
		synchronized (this)
		{
			// Documents are matched by exact string equality with the path given at registration.
			List<IFlashResponseListener> registered = listeners.get(parts[1]);
			if (registered == null)
				return;
			// The list is copied under the lock, and listeners run outside it. They can then
			// register or remove listeners without breaking the loop or blocking other threads.
			documentListeners = new ArrayList<IFlashResponseListener>(registered);
		}
		for (IFlashResponseListener listener : documentListeners)
			listener.handleFlashResponse(errorCode, parts[1], parts[2], parts[3]);
	}
}
