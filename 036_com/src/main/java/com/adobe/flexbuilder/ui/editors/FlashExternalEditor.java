/*
 * Opens a file in an external application by handing its OS path to the operating system. On macOS
 * it runs the open command, on Windows it runs cmd's start with the arguments shown, and on any
 * other OS it does nothing. Launch failures are logged and not rethrown.
 */
package com.adobe.flexbuilder.ui.editors;

import com.adobe.flexbuilder.ui.UIPlugin;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorLauncher;

public class FlashExternalEditor implements IEditorLauncher {

	public FlashExternalEditor() {
		
	}
	
	public void open(IPath filePath) {
		String path = filePath.toOSString();
		try {
			if(Platform.getOS().equals(Platform.OS_MACOSX)){
				Runtime.getRuntime().exec(new String[]{"open", path});
			} else if(Platform.getOS().equals(Platform.OS_WIN32)){
				Runtime.getRuntime().exec(new String[]{"cmd", "/c", "start", "Flash", path});
			}
		} catch (Exception e) {
            UIPlugin.log("Error opening Flash on file " + path, e);
		} 
	}
}
