/*
 * Checks a web root by copying the files of a test folder into it, fetching a URL and looking for
 * a line containing searchLine. It returns INFO when that text is found, and WARNING when it is
 * not or when reading fails. The copied files are deleted in every case.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.FileCopy;
import com.adobe.flexbuilder.util.IOverwriteResourceHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class WebRootValidator {

	public static IStatus validateWebRoot(IPath testFolder, IPath webRoot,
			URL webURL, String searchLine) throws CoreException {
		IStatus ret = null;
		// The handler refuses every overwrite, and the returned list of copied files is what the
		// finally block deletes.
		List<IPath> files = new FileCopy(testFolder, webRoot,
				new IOverwriteResourceHandler() {
					@Override
					public boolean canOverwriteFile(IPath file) {
						return false;
					}
				}).run();

		BufferedReader in;
		try {
			in = new BufferedReader(new InputStreamReader(webURL.openStream()));

			String inputLine;

			while ((inputLine = in.readLine()) != null) {
				// The first line containing searchLine returns INFO, and the finally block still
				// removes the copied files.
				if (inputLine.indexOf(searchLine) >= 0) {
					ret = new Status(IStatus.INFO, FlexProjectCore.getDefault()
							.getBundle().getSymbolicName(), 0,
							FlexProjectUI
									.getString("WebRootValidator.webRootOK"),
							null);
					return ret;
				}
			}
			in.close();
			ret = new Status(IStatus.WARNING, FlexProjectCore.getDefault()
					.getBundle().getSymbolicName(), 0, FlexProjectUI
					.getString("WebRootValidator.notValidWebRoot"), null);

		} catch (IOException e) {
			// The IOException is attached to the WARNING status.
			ret = new Status(IStatus.WARNING, FlexProjectCore.getDefault()
					.getBundle().getSymbolicName(), 0, FlexProjectUI
					.getString("WebRootValidator.notValidWebRoot"), e);
		} finally {
			for (IPath tmPath : files) {
				tmPath.toFile().delete();
			}
		}
		return ret;
	}

}
