package com.adobe.flexide.playerview;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.utils.osnative.PlayerControl;
import com.adobe.flexide.designitems.debug.DesignViewDebug;
import com.adobe.flexide.embeddedplayer.IPlayerHost;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the calls the SWF makes out of the player and routes each one to the
 * IPlayerListeners that have a public method of that name taking an ArrayList&lt;String&gt;.
 * The first non-null result is handed back to the SWF.
 */
public class PlayerListenerHost implements IPlayerHost
{
	private List<IPlayerListener> myListeners = new ArrayList<IPlayerListener>();

	public PlayerListenerHost()
	{
	}

	public synchronized void addPlayerListener(IPlayerListener inListener)
	{
		// A listener is added once only, however often it is passed in.
		if (!myListeners.contains(inListener))
			myListeners.add(inListener);
	}

	public synchronized void removePlayerListener(IPlayerListener inListener)
	{
		myListeners.remove(inListener);
	}

	private synchronized IPlayerListener[] getListeners()
	{
		// The call loop works on a copy. Listeners can be added or removed during a call, and the
		// lock is not held while listener code runs.
		return myListeners.toArray(new IPlayerListener[myListeners.size()]);
	}

	public void trace(String inMessage)
	{
		if (DesignViewDebug.option_EnablePlayerTrace)
			System.out.println(inMessage);
	}

	/**
	 * inXML is an invocation (see PlayerCaller). Every argument is handed to the listener as a
	 * string. Returns the result in the XML value format, or &lt;undefined/&gt; when no listener
	 * answered.
	 */
	public String callFunction(String inXML)
	{
		List<Object> arguments = new ArrayList<Object>();
		String functionName = PlayerCaller.parseInvocation(inXML, arguments);
		if (functionName == null)
		{
			GlobalLog.log("Player call could not be read: " + inXML); //$NON-NLS-1$
			return "<undefined/>"; //$NON-NLS-1$
		}

		// Every argument reaches the listener as a string: null gives "", a number goes through
		// formatNumber (3.0 gives "3"), and arrays and maps give their toString form.
		ArrayList<String> params = new ArrayList<String>(arguments.size());
		for (Object arg : arguments)
		{
			params.add(argumentToString(arg));
		}

		Object result = null;
		// All matching listeners are called, in registration order, even after one has answered.
		// Only the first non-null result is kept.
		for (IPlayerListener listener : getListeners())
		{
			Method method = findMethod(listener, functionName);
			if (method == null)
				continue;
			try
			{
				Object value = method.invoke(listener, params);
				if (result == null && value != null)
					result = value;
			}
			catch (InvocationTargetException e)
			{
				// A listener that throws is logged, and the remaining listeners are still called.
				GlobalLog.log("Player call " + functionName + " failed", e.getTargetException()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			catch (IllegalAccessException e)
			{
				GlobalLog.log("Player call " + functionName + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		if (result == null)
			return "<undefined/>"; //$NON-NLS-1$
		// The result is encoded by appendParameter, so a String, Boolean or Number goes back in
		// the XML value format.
		return PlayerCaller.encodeValue(result);
	}

	private static String argumentToString(Object inArgument)
	{
		if (inArgument == null)
			return ""; //$NON-NLS-1$
		if (inArgument instanceof Double)
			return PlayerCaller.formatNumber(((Double)inArgument).doubleValue());
		return inArgument.toString();
	}

	private static Method findMethod(IPlayerListener inListener, String inName)
	{
		for (Method method : inListener.getClass().getMethods())
		{
			if (method.getName().equals(inName))
			{
				Class<?>[] types = method.getParameterTypes();
				// The parameter may be declared as ArrayList or as any supertype of it, such as
				// List, Collection or Object. Only the first such method in getMethods order is
				// used.
				if (types.length == 1 && types[0].isAssignableFrom(ArrayList.class))
				{
					// The listener's class may be non-public. Its public methods can then throw
					// IllegalAccessException through reflection unless access is forced.
					method.setAccessible(true);
					return method;
				}
			}
		}
		return null;
	}

	public int handleWindowsEvent(long inInstanceID, int inMsg, int inWParam, int inLParam)
	{
		return PlayerControl.handleWindowsEvent(inInstanceID, inMsg, inWParam, inLParam);
	}

	public void resizeRequest(long inInstanceID, int inWidth, int inHeight)
	{
	}
}
