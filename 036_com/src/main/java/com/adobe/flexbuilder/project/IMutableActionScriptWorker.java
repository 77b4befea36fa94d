/*
 * Adds setters to IActionScriptWorker so a worker's source path, embed flag, name and package can
 * be changed.
 */
package com.adobe.flexbuilder.project;

import org.eclipse.core.runtime.IPath;

public interface IMutableActionScriptWorker extends IActionScriptWorker {
	public void setSourcePath( IPath newSourcePath );
	public void setEmbed( boolean embedVal );
	public void setname( String newName );
	public void setPackageName( String newPackageName );
}
