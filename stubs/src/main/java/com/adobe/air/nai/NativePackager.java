/* Stand-in for the desktop/mobile runtime packager (not served on Maven Central): plain; it reports instead of packaging. */
package com.adobe.air.nai;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.adobe.ucf.Packager;
import com.adobe.ucf.UCF;

/** Packages a native installer or a captive-runtime bundle. */
public abstract class NativePackager extends Packager
{
	private UCF.SigningOptions nativeSigningOptions;
	private final List<File> extensionDirs = new ArrayList<File>();

	/** The kind of package, as the failure message names it. */
	protected abstract String getKind();

	public void setNativeSigningOptions(UCF.SigningOptions options)
	{
		this.nativeSigningOptions = options;
	}

	public void addExtensionDir(File dir)
	{
		extensionDirs.add(dir);
	}

	public void createPackage() throws IOException
	{
		notAvailable(getKind());
	}
}
