/*
 * Notified by FlexSourceViewer after its rewrite target begins or ends a compound change.
 */
package com.adobe.flexide.editorcore.editor;

public interface IFlexRewriteTargetListener {

	public void compoundChangeStarted();
	public void compoundChangeEnded();

}
