/*
 * Picks the server options panel class for a server type by comparing the type with each known
 * constant in turn. It then constructs that class around the given host.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.FlexServerType;

public class ServerOptionsUIFactory
{
	public static AbstractServerOptionsUI createServerOptionsUI(FlexServerType serverType, IServerOptionsUIHost host)
	{
		if (FlexServerType.NO_SERVER == serverType)
		{
			return new ServerOptionsUINone(host);
		}
		else if	(FlexServerType.PHP_SERVER == serverType)
		{
			return new ServerOptionsUIPHP(host);
		}
		else if (FlexServerType.ASP_SERVER == serverType)
		{
			return new ServerOptionsUIASP(host);
		}
		else if(FlexServerType.CF_NO_REMOTE_SERVER == serverType)
		{
			return new ServerOptionsUICFNoRemote(host);
		}		
		else if (FlexServerType.CF_SERVER == serverType)
		{
			return new ServerOptionsUICF(host);
		}
		else if(FlexServerType.J2EE_SERVER == serverType)
		{
			return new ServerOptionsUIJ2EE(host);
		}
		else if(FlexServerType.JSP_SERVER == serverType)
		{
			return new ServerOptionsUIJSP(host);
		}
		else if(FlexServerType.ENTERPRISE_SERVER == serverType)
        {
            return new ServerOptionsUILCDS(host);
        }
		// Any other type, null included, yields null, so callers must check the result.
		return null;
	}
}
