/*
 * Defines an SWT drag-and-drop transfer type registered under one fixed name and shared through a
 * lazily created instance.
 */
package com.adobe.flexbuilder.mxml.editor.modes;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class ModeDragTransfer extends ByteArrayTransfer
{
	private static ModeDragTransfer instance = null;

	private static final String TYPE_NAME = "ZornDragMode";
	/**
	 * The id is registered once when the class loads, so getTypeIds reports the same id on every
	 * call.
	 */
	private static final int TYPE_ID = registerType(TYPE_NAME);

	public static ModeDragTransfer getInstance()
	{
		if (instance == null)
		{
			instance = new ModeDragTransfer();
		}

		return instance;
	}

	@Override
	protected int[] getTypeIds()
	{
		return new int[] { TYPE_ID };
	}

	@Override
	protected String[] getTypeNames()
	{
		return new String[] { TYPE_NAME };
	}

	@Override
	protected void javaToNative(Object object, TransferData transferData)
	{
		if (isSupportedType(transferData))
		{
			// Whatever object is passed in, the native payload is one byte with value 1;
			// unsupported transfer data gets nothing.
			byte[] buffer = new byte[1];
			buffer[0] = 1;
			super.javaToNative(buffer, transferData);
		}
	}
}
