package com.adobe.flexbuilder.editors.mxml.modes;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Used by component entry mode when we start mouse-dragging a component to the surface.
 */
public class ModeDragTransfer extends ByteArrayTransfer
{
	private static ModeDragTransfer instance = null;
	/**
	 * Only the type is passed in a drag, so this name is what lets a drop target recognize a mode
	 * drag.
	 */
	private static final String TYPE_NAME = "ZornDragMode";
	private static final int TYPE_ID = registerType (TYPE_NAME);
	
	/**
	 * Lazily created and not synchronized, so the first call is expected from the UI thread.
	 */
	public static ModeDragTransfer getInstance () {
		if (instance == null)
			instance = new ModeDragTransfer ();
		return instance;
	}
	
	protected int[] getTypeIds() {
		return new int[] {TYPE_ID};
	}
	protected String[] getTypeNames() {
		return new String[] {TYPE_NAME};
	}
	protected void javaToNative(Object object, TransferData transferData) {
		if (!isSupportedType(transferData)) return;	
		// no data necessary -- we're just passing along the type
		byte [] bytes = new byte[1];
		// A single placeholder byte is written because the payload is never read; only the
		// registered type matters.
		bytes[0] = 1;
		super.javaToNative(bytes, transferData);
	}	


}
