package com.adobe.flexbuilder.mxmlmodel;

import org.eclipse.swt.dnd.ByteArrayTransfer;

/**
 * <p>
 * This is a simple transfer to carry the extra data that is needed for it to be possible for
 * receivers within the application to store an item transfered out and back in for the same
 * application with maximum fidelity.
 * </p>
 */
public class MXMLModelInfoTransfer extends ByteArrayTransfer {

	/**
	 * @return the singleton instance of the transfer
	 */
	public static MXMLModelInfoTransfer getInstance() {
		return instance;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.dnd.Transfer#getTypeIds()
	 */
	protected int[] getTypeIds() {
		return new int[] {TYPEID};
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.dnd.Transfer#getTypeNames()
	 */
	protected String[] getTypeNames() {
		return new String[] {TYPE_NAME};
	}
	
	/**
	 * Encodes the current clipboard context, or a generic fallback when no helper is registered,
	 * so a receiver can tell whether the data came from the same context.
	 */
	public byte[] contextToBytes()
	{
		IExternalClipboardHelper mgr = ClipboardExtensionManager.get();
		String context = mgr == null ? _dummy : mgr.getCurrentContext();
		// Uses the platform default charset, so readers must decode with the same one.
		return context.getBytes();
	}
	
	private String _dummy = "generic-context";
	
	/**
	 * Declared after the fields it depends on. Its constructor only takes default instance fields,
	 * and _dummy is set by the instance initializer, so the order does not affect it.
	 */
	private static final MXMLModelInfoTransfer instance = new MXMLModelInfoTransfer();

	private static final String TYPE_NAME = "mxmlmodel-transfer-info-format";
	/**
	 * Registered once per class load; SWT returns the same id for the same name.
	 */
	private static final int TYPEID = registerType(TYPE_NAME);
}
