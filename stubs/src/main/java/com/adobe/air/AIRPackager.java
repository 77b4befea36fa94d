/* Stand-in for the desktop/mobile runtime packager (not served on Maven Central): writes the desktop package it is given (see com.adobe.ucf.Packager): the .air signed, the intermediate .airi unsigned. */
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
		write(true);
	}

	public void createIntermediate() throws IOException
	{
		write(false);
	}

	@Override
	protected void progress(int soFar, int total)
	{
		if (listener != null)
			listener.progress(soFar, total);
	}
}
