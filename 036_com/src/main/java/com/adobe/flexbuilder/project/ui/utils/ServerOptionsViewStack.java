/*
 * Keeps one server-options panel per server type inside a StackLayout composite and forwards page
 * operations to whichever panel is current. createControl must run first, since it builds the
 * stack composite and shows the panel for the configuration's initial type.
 * showServerOptionsForType maps a type to a slot, creates that panel on first use, brings it to
 * the top, hides the rest and resizes the stack to fit. Every other public method only delegates
 * to the panel at currentServerIndex.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.ui.wizards.FlexServerConfiguration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * This class can be used to add a simple viewstack of server types to a portion
 * of the Flex server configuration UI. A nested viewstack will be added to a
 * parent composite, and it will be possible to switch between these types using
 * showServerOptionsForType. This will update the viewstack, resize the view
 * etc.
 * 
 */
public class ServerOptionsViewStack
{
	/**
	 * Slot numbers index serverOptionsUI; NUM_SERVER_OPTIONS is that array's length, so a new slot
	 * also needs a larger count.
	 */
	private static final int SERVER_OPTIONS_NONE = 0;

	private static final int SERVER_OPTIONS_ASP = 1;

	private static final int SERVER_OPTIONS_CF = 2;

	private static final int SERVER_OPTIONS_CF_NO_REMOTE = 3;

	private static final int SERVER_OPTIONS_J2EE = 4;

	private static final int SERVER_OPTIONS_JSP = 5;

	private static final int SERVER_OPTIONS_LCDS = 6;

	private static final int SERVER_OPTIONS_PHP = 7;

	private static final int NUM_SERVER_OPTIONS = 8;

	private StackLayout serverLayout;

	private Composite serverOptionsView;

	/**
	 * An entry stays null until its type is first shown, and it is kept after switching away, so
	 * the values typed into it survive.
	 */
	private AbstractServerOptionsUI[] serverOptionsUI = new AbstractServerOptionsUI[NUM_SERVER_OPTIONS];

	/**
	 * Written only by showServerOptionsForType; every delegating method below reads it.
	 */
	private int currentServerIndex;

	private IServerOptionsUIHost host;

	public ServerOptionsViewStack(IServerOptionsUIHost host)
	{
		this.host = host;
	}

	public int getServerOptionsIndex(FlexServerType type)
	{
		// Types are compared by identity, and any type not listed here, null included, falls back
		// to slot 0, the no-server panel; for example ENTERPRISE_SERVER maps to slot 6.
		if (FlexServerType.NO_SERVER == type)
		{
			return SERVER_OPTIONS_NONE;
		}
		else if (FlexServerType.PHP_SERVER == type)
		{
			return SERVER_OPTIONS_PHP;
		}
		else if (FlexServerType.ASP_SERVER == type)
		{
			return SERVER_OPTIONS_ASP;
		}
		else if (FlexServerType.CF_NO_REMOTE_SERVER == type)
		{
			return SERVER_OPTIONS_CF_NO_REMOTE;
		}
		else if (FlexServerType.CF_SERVER == type)
		{
			return SERVER_OPTIONS_CF;
		}
		else if (FlexServerType.J2EE_SERVER == type)
		{
			return SERVER_OPTIONS_J2EE;
		}
		else if (FlexServerType.JSP_SERVER == type)
		{
			return SERVER_OPTIONS_JSP;
		}
		else if (FlexServerType.ENTERPRISE_SERVER == type)
		{
			return SERVER_OPTIONS_LCDS;
		}
		return SERVER_OPTIONS_NONE;
	}

	public void showServerOptionsForType(FlexServerType type)
	{
		int index = getServerOptionsIndex(type);
		currentServerIndex = index;
		// The panel's controls are built into serverOptionsView, so that field must already be set
		// by createControl.
		if (serverOptionsUI[index] == null)
		{
			// Create the server options for this type
			serverOptionsUI[index] = ServerOptionsUIFactory
					.createServerOptionsUI(type, host);
			serverOptionsUI[index].createControl(serverOptionsView);
		}

		// Show the proper control on server type selection
		serverLayout.topControl = serverOptionsUI[index]
				.getServerOptionsComposite();
		serverOptionsUI[index].setVisible(true);
		// Only panels that were created are hidden, and the current one is skipped.
		for (int i = 0; i < NUM_SERVER_OPTIONS; i++)
		{
			if ((serverOptionsUI[i] != null) && (i != index))
			{
				serverOptionsUI[i].setVisible(false);
			}
		}
		serverOptionsUI[index].update();
		serverOptionsUI[index].layout();
		// Passing true discards cached layout data, so the size reflects the panel's current
		// contents; sizing the stack to it keeps a smaller panel from inheriting a larger one's
		// height.
		Point size = serverOptionsUI[index].getServerOptionsComposite()
				.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		serverOptionsView.setSize(size);
		serverOptionsView.layout();
	}

	public Composite createControl(Composite parent,
			FlexServerConfiguration serverConfiguration)
	{
		// Create a composite to show the currently selected server options
		serverOptionsView = new Composite(parent, SWT.NONE);
		serverLayout = new StackLayout();
		serverLayout.marginWidth = -5;
		serverOptionsView.setLayout(serverLayout);
		serverOptionsView.setLayoutData(new GridData(SWT.FILL,
				SWT.BEGINNING, true, false));

		// The first panel shown is the one for the configuration's current server type.
		FlexServerType initialType = serverConfiguration.getFlexServerType();
		showServerOptionsForType(initialType);
		return serverOptionsView;
	}

	public boolean validate()
	{
		// Only the visible panel is validated; panels for other types are ignored.
		return serverOptionsUI[currentServerIndex].validatePage();
	}

	public void notifyPageComplete(boolean complete)
	{
		serverOptionsUI[currentServerIndex].notifyPageComplete(complete);
	}

	public void performDefaults()
	{
		serverOptionsUI[currentServerIndex].performDefaults();
	}

	public void initializeOutputFolder()
	{
		serverOptionsUI[currentServerIndex]
				.initFlexOutputFolderFromServerConfiguration();
	}

	public String getDefaultFlexOutputFolder()
	{
		return serverOptionsUI[currentServerIndex].getDefaultFlexOutputFolder();
	}

	public void resetOutputFolder()
	{
		serverOptionsUI[currentServerIndex].resetFlexOutputFolder();
	}
}
