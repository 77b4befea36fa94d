/*
 * Callbacks marking the start and end of asset compilation; the end call says whether a redraw is
 * needed.
 */
package com.adobe.flexbuilder.mxml.editor.design.internal;

public interface ICompilationStatusInternalListener
{
	public void assetCompilationStarted();
	public void assetCompilationOver(boolean inNeedsRedraw);
}
