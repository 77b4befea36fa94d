/* Stand-in for the desktop/mobile runtime packager (not served on Maven Central): plain; it reports instead of packaging. */
package com.adobe.air;

import java.io.IOException;

import com.adobe.ucf.Packager;

/** Packages a desktop application (.air, or the unsigned intermediate .airi). */
public class AIRPackager extends Packager
{
	private Listener listener;

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	public void createAIR() throws IOException
	{
		notAvailable("AIR"); //$NON-NLS-1$
	}

	public void createIntermediate() throws IOException
	{
		notAvailable("AIRI"); //$NON-NLS-1$
	}
}
