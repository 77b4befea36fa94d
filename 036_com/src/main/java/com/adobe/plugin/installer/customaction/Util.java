/*
 * Reports an installer error through the CustomError service, and falls back to stderr when the
 * service is unavailable.
 */
package com.adobe.plugin.installer.customaction;

import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.IAProxy;

public class Util
{
	public static void logError(IAProxy ip, String error, int severity, Object obj)
	{
		CustomError err = null;
		try
		{
			err = (CustomError)ip.getService(CustomError.class);
			if (err == null)
			{
				System.err.println("error \"" + error + "\", severity: " + severity + ". Object: " + obj);
			}
			else
			{
				err.appendError(error, severity);
				// The object's text becomes the log description only when an object is given.
				if (obj != null)
				{
					err.setLogDescription(obj.toString());
				}
				err.log();
			}
		}
		catch (Throwable ex)
		{
			// A Throwable raised while logging is printed here instead of reaching the calling
			// action.
			System.err.println("Error while trying to log error \"" + error + "\", severity: " + severity + ". Object: " + obj + ", ip=" + ip + ", err=" + err);
			ex.printStackTrace();
		}
	}
}
