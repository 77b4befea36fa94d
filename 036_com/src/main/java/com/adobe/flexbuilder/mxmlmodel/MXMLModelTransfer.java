/*
 * Moves a design-model selection through the SWT clipboard as bytes and rebuilds it as
 * disconnected MXML items. selectionToBytes writes a count-prefixed list of extra strings, then an
 * item count and one tagged record per item, holding either standalone tag text or an attribute's
 * namespace, name and value. bytesToDisconnectedItems reads that layout back in the same order,
 * and both methods log and return null if anything throws.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModelContext;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * The class <code>MXMLModelTransfer</code> provides platform specific
 * transfer of copy and pasted stuff between various SWT widgets (usually
 * between the flex design view and the flex source editor) in a clipboard
 * or shared memory way.
 */
public class MXMLModelTransfer extends ByteArrayTransfer {

	/**
	 * Declared before TYPE_NAME because static fields initialize in textual order and TYPE_NAME
	 * reads instance.hashCode(). Placed below it, instance would still be null there and class
	 * initialization would fail.
	 */
	private static final MXMLModelTransfer instance = new MXMLModelTransfer ();
	/**
	 * The start time and hash code tie the registered format name to this loaded class.
	 */
	private static final String TYPE_NAME = "mxmlmodel-transfer-format:" + //$NON-NLS-1$
	System.currentTimeMillis() + ":" + instance.hashCode(); //$NON-NLS-1$
	private static final int TYPEID = registerType(TYPE_NAME);
	
	private MXMLModelTransfer () {}
	
	/**
	 * Returns the singleton instance of the MXMLModelTransfer class.
	 *
	 * @return the singleton instance of the MXMLModelTransfer class
	 */
	public static MXMLModelTransfer getInstance () {
		return instance;
	}
	protected int[] getTypeIds () {
		return new int[] {TYPEID};
	}
	protected String[] getTypeNames () {
		return new String[] {TYPE_NAME};
	}
	protected void javaToNative (Object data, TransferData transferData) {
		super.javaToNative(data, transferData);
	}
	protected Object nativeToJava (TransferData transferData) {
		return super.nativeToJava(transferData);
	}

	
	// strangely enough this is not standard java
	private static void writeUTF_32 (DataOutputStream out, String s) throws IOException {
		byte [] bytes = s.getBytes("UTF-8"); //$NON-NLS-1$
		int len = bytes.length;
		out.writeInt(len);
		out.write(bytes);
	}
	private static String readUTF_32 (DataInputStream in) throws IOException {
		int len = in.readInt();
		byte [] bytes = new byte[len];
		int result = in.read(bytes, 0, len);
		if (result != len) {
			throw new IOException();
		}
		String ret = new String(bytes, "UTF-8"); //$NON-NLS-1$
		return ret;
	}

	static final private int IS_ELEMENT = 0;
	static final private int IS_ATTRIBUTE = 1;
	
	static byte [] selectionToBytes (DesignModelSelection selection, String [] xtra) {
		byte [] result = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(out);
			dataOut.writeInt(xtra.length);
			for (int i = 0; i < xtra.length; i++)
				dataOut.writeUTF(xtra[i]);
			Iterator<IDesignItem> iter = selection.iterator();
			dataOut.writeInt(selection.size());
			while (iter.hasNext()) {
				MXMLItem item = (MXMLItem)iter.next();
				if (item instanceof ITag) {
					dataOut.writeInt(IS_ELEMENT);
					// The text runs from the start of the whitespace before the tag through its
					// end index, so the copy keeps its leading indentation. A one-item selection
					// makes getStandaloneTagText render only this item.
					int first = TextFunctions.findPrecedingWhitespaceStart(item, item.getDocumentText()); 
					int last = item.getEndIndex();
					DesignModelSelection temp = new DesignModelSelection(item);
					writeUTF_32(dataOut, item.getMXMLModel().getStandaloneTagText(temp, first, last));
				}
				else if (item instanceof AttributeProperty) {
					dataOut.writeInt(IS_ATTRIBUTE);
					dataOut.writeUTF(item.getName().getXmlNamespace());
					dataOut.writeUTF(item.getName().getName());
					dataOut.writeUTF(((AttributeProperty)item).getStringValue());
				}
				else {
					assert(false);
				}
			}
			dataOut.close();
			out.close(); 
			result = out.toByteArray();
		} catch (Exception e) {
			GlobalLog.log("selection to bytes failed", e);
		} 
		return result;
		
	}
	/**
	 * The caller's xtra list is cleared and refilled with the extra strings. On any exception the
	 * method logs and returns null, possibly leaving xtra partly filled.
	 */
	static ArrayList<MXMLModel.DisconnectedItem> bytesToDisconnectedItems (byte [] bytes, IDesignModelContext context, List<String> xtra, IMXMLItem referenceParent) 
	{
		DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(bytes));  
		try {
			xtra.clear();
			int xtraLength = dataIn.readInt();
			for (int i = 0; i < xtraLength; i++) {
				xtra.add(dataIn.readUTF());
			}
			int len = dataIn.readInt();
			ArrayList<MXMLModel.DisconnectedItem> result = new ArrayList<MXMLModel.DisconnectedItem>();
			for (int i = 0; i < len; i++) {
				int type = dataIn.readInt();
				if (type == IS_ELEMENT) {
					String text = readUTF_32(dataIn);					
					Tag loadedTag = MXMLModel.load(text, context, referenceParent!=null?Tag.childrenAreDataElements(referenceParent):false, referenceParent);
					if (loadedTag != null) {
						List <? extends IMXMLItem> results = loadedTag.getNonAttributeChildren2();
						Iterator<? extends IMXMLItem> iter = results.iterator();
						while (iter.hasNext()) {
							MXMLItem item = (MXMLItem)iter.next();
							String str = null;
							str = item.getTextLines(text);
							item.setHasText(false);
							// Rebases offsets onto str. The argument is the negated offset plus
							// the index findFirstNonBlank returns: an item at offset 40 whose
							// lines begin with 4 blanks gets -40+4 = -36.
							item.fixupOffsets(-item.getOffset()+MXMLModel.findFirstNonBlank(str));
							MXMLModel.DisconnectedItem di = new MXMLModel.DisconnectedItem(item, str);
							assert(di.sanityCheck());
							result.add(di);
						} 
					}
				}
				else if (type == IS_ATTRIBUTE) {
					// Attributes are rebuilt directly from the three strings, and their XML form
					// becomes the item's text.
					AttributeProperty attr = new AttributeProperty();
					attr.setName(new XMLName(dataIn.readUTF(), dataIn.readUTF()));
					attr.doSetValue(dataIn.readUTF());
					result.add(new MXMLModel.DisconnectedItem(attr, attr.toXML())); 
				}
				else {
					assert(false);
				}
			}
			return result; 
		} catch (Exception e) {
			GlobalLog.log("byte conv", e);
		}
		return null;
	}
}
