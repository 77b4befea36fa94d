/*
 * Defines an SWT transfer type that carries MXML selections as bytes for clipboard and
 * drag-and-drop use. selectionToBytes writes, and bytesToDisconnectedItems reads, this layout: a
 * count of extra strings, those strings, an item count, then for each item a type marker. An
 * element marker is followed by the length-prefixed UTF-8 tag text, and an attribute marker by its
 * namespace, name and value. The type name includes the load time and the instance's hash, so each
 * run registers a different native type.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class MXMLModelTransfer extends ByteArrayTransfer
{
	private static final MXMLModelTransfer instance = new MXMLModelTransfer();
	/**
	 * Static fields initialize in textual order, so instance must already exist when its hashCode
	 * is used here.
	 */
	private static final String TYPE_NAME = "mxmlmodel-transfer-format:" + System.currentTimeMillis() + ":" + instance.hashCode();
	/**
	 * Must come after TYPE_NAME, which registerType reads.
	 */
	private static final int TYPEID = registerType(TYPE_NAME);
	private static final int IS_ELEMENT = 0, IS_ATTRIBUTE = 1;

	private MXMLModelTransfer()
	{}

	public static MXMLModelTransfer getInstance()
	{
		return instance;
	}

	protected int[] getTypeIds()
	{
		return new int[] { TYPEID };
	}

	protected String[] getTypeNames()
	{
		return new String[] { TYPE_NAME };
	}

	protected void javaToNative(Object data, TransferData transferData)
	{
		super.javaToNative(data, transferData);
	}

	protected Object nativeToJava(TransferData transferData)
	{
        // The result is the raw payload; bytesToDisconnectedItems turns it back into items.
        return (byte[])super.nativeToJava(transferData);
	}

	/**
	 * xtra must be non-null. The method returns null if writing fails with any exception.
	 */
	static byte[] selectionToBytes(MXMLSelection selection, String[] xtra)
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(out);
			dataOut.writeInt(xtra.length);
			for (int i = 0; i < xtra.length; i++)
				dataOut.writeUTF(xtra[i]);
			
			Iterator iter = selection.iterator();
			dataOut.writeInt(selection.size());
			while (iter.hasNext())
			{
				MXMLItem item = (MXMLItem) iter.next();
				if (item instanceof ITag)
				{
					dataOut.writeInt(IS_ELEMENT);
	            	// The text starts where the whitespace before the tag begins, so the tag's
	            	// indentation is copied with it.
	            	int first = TextFunctions.findPrecedingWhitespaceStart(item, item.getDocumentText());
	                int last = item.getEndIndex();
	                MXMLSelection temp = new MXMLSelection(item);
		            byte[] tagBytes = item.getMXMLModel().getStandaloneTagText(
		            		temp,
		            		first,
		            		last).getBytes("UTF-8");
		            dataOut.writeInt(tagBytes.length);
		            dataOut.write(tagBytes);
				}
				else if (item instanceof AttributeProperty)
				{
					dataOut.writeInt(IS_ATTRIBUTE);
					dataOut.writeUTF(item.getName().getXmlNamespace());
					dataOut.writeUTF(item.getName().getName());
					dataOut.writeUTF(((AttributeProperty)item).getStringValue());
				}
				else
				{
					assert (false);
				}
			}
			dataOut.close();
			out.close();
			return out.toByteArray();
        }
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	@SuppressWarnings("unchecked")
	static ArrayList bytesToDisconnectedItems(byte[] bytes, IMXMLContext context, List xtra, IMXMLItem referenceParent)
	{
		DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(bytes));
		try
		{
			xtra.clear();
			int xtraLength = dataIn.readInt();
			for (int i = 0; i < xtraLength; i++)
				xtra.add(dataIn.readUTF());
			
            int len = dataIn.readInt();
			ArrayList result = new ArrayList();
            for (int i = 0; i < len; i++)
            {
				int type = dataIn.readInt();
				if (type == IS_ELEMENT)
				{
	            	byte[] textBytes = new byte[dataIn.readInt()];
	            	dataIn.readFully(textBytes);
	            	String text = new String(textBytes, "UTF-8");
	            	// When a parent is given, whether its children are data elements decides how
	            	// the text is parsed; with no parent the flag is false.
	            	Tag loadedTag = MXMLModel.load(text, context, referenceParent!=null?Tag.childrenAreDataElements(referenceParent):false, referenceParent);
	            	if (loadedTag != null)
	            	{
	            		List results = loadedTag.getNonAttributeChildren2();
	            		for (Iterator iter = results.iterator(); iter.hasNext();)
	            		{
	            			MXMLItem item = (MXMLItem) iter.next();
	            			String textLines = null;
	            			textLines = item.getTextLines(text);
	            			item.setHasText(false);
	            			// Shifts the item's offsets so they count from the first non-blank
	            			// character of its own text lines, not from the whole tag text.
	            			item.fixupOffsets(-item.getOffset() + MXMLModel.findFirstNonBlank(textLines));
	            			MXMLModel.DisconnectedItem di = new MXMLModel.DisconnectedItem(item, textLines);
	            			di.sanityCheck();
	            			result.add(di);
	            		}
					}
				}
				else if (type == IS_ATTRIBUTE)
				{
					AttributeProperty attr = new AttributeProperty();
					// Java evaluates arguments left to right, so the namespace is read before the
					// name, matching the write order.
					attr.setName(new XMLName(dataIn.readUTF(), dataIn.readUTF()));
					attr.doSetValue(dataIn.readUTF());
					result.add(new MXMLModel.DisconnectedItem(attr, attr.toXML()));
				}
				else
				{
					assert (false);
				}
            }
            return result;
        }
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
}
