package com.adobe.flexbuilder.codemodel.internal.asdoc;

import org.apache.flex.utils.ISerializable;
import com.adobe.flexbuilder.codemodel.asdoc.ICommentTag;
import com.adobe.flexbuilder.codemodel.asdoc.ITagValue;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.util.LinkedList;

public class CommentTag implements ICommentTag, ISerializable
{
	/**
	 * Builds the value for a tag: labeled for @eventType and @param, linked or
	 * unquoted for @see, @throws and @copy, plain otherwise.
	 */
	public static CommentTagValue buildValue(String tag, String tagValue)
	{
		String value = tagValue;
		if (value == null || value.length() == 0)
			return new CommentTagValue(value);
		
		value = value.trim();
		if (value.length() == 0)
			return new CommentTagValue(value);

		// For @param and @eventType the first word is the label; "x the value" gives label "x" and
		// text "the value".
		if (tag.compareTo("@eventType") == 0 || tag.compareTo("@param") == 0)
		{
			int index = 0;

			for (int i = 0; i < value.length(); i++)
			{
				if (Character.isWhitespace(value.charAt(i)))
				{
					index = i;
					break;
				}
			}

			// An index of 0 cannot come from trimmed text, so 0 here means the value has no
			// whitespace and is a single bare word.
			if (index > 0)
			{
				return new LabeledCommentTagValue(value.substring(index + 1), 
												  value.substring(0, index));
			}
			else
				return new CommentTagValue(value);
		}
		else if (tag.compareTo("@see") == 0 || tag.compareTo("@throws") == 0 || tag.compareTo("@copy") == 0)
		{
			int index = -1;

			int length = value.length();
			for (int i = 0; i < length; i++)
			{
				if (Character.isWhitespace(value.charAt(i)))
				{
					index = i;
					break;
				}
			}

			char c0 = value.charAt(0);
			
			String valuePrefix = value;
			
			// for links, guarantee if we have something and the first character is an ident start or a # that we return a linked value
			int valuePrefixLengeth = valuePrefix.length();
			
			// Text in quotes is never a link; otherwise a leading # or an identifier-start
			// character makes it one, for example "#foo bar" links to "#foo" with the label "bar".
			boolean isLink = ( (	c0 != '\"' && 
										c0 != '\'' && 
										( c0 == '#' ||
													   valuePrefixLengeth != 0 && 
													   CMFactoryInternal.getASIdentifierAnalyzer().isValidIdentiferStart(valuePrefix.charAt(0)))));
			
			
			
			
			if (index != -1)
			{
				valuePrefix = value.substring(0, index);
			}
			
			if ( isLink)
			{
				
				String label = "";
				if (index != -1)
				{
					label = value.substring(index + 1);
				}

				return new LinkedCommentTagValue(label, valuePrefix);
			}
			else
			{
				// Strips one leading and one trailing quote, so "'abc'" becomes "abc".
				if (value.charAt(0) == '"' || value.charAt(0) == '\'')
					value = value.substring( 1);
				if (value.length() > 0 && (value.charAt(value.length() - 1) == '"' || value.charAt(value.length() - 1) == '\''))
					value = value.substring(0, value.length() - 1);
				
				
				return new CommentTagValue(value);
			}
		}
		else
		{
			return new CommentTagValue(value);
		}
		
	}
	
    public CommentTag(String tag)
	{
		super();
		fTag = tag;
		fValues = new LinkedList<CommentTagValue>();
	}

	public CommentTag(ObjectInputStream stream) throws Exception
	{
		super();
		this.readObjectData(stream);
	}

    public void addValue(CommentTagValue value)
	{
		if( value != null)
			fValues.add(value);
	}
	
	@Override
	public String getTagName()
	{
		return fTag;
	}
	
	/**
	 * All values for the tag are captured in a list of CommentTagValue elements. A CommentTagValue could contain a reference to a link.
	 */
	@Override
	public ITagValue[] getValues()
	{
		return fValues.toArray(new ITagValue[] {});
	}

	/**
	 * Returns the first value of the tag, or null if there is none. For a full list of all values of this tag, @see ICommentTag#getValues()
	 */
	@Override
	public ITagValue getValue()
	{
		if (fValues.size() > 0)
		{
			return fValues.get(0);
		}
		return null;
	}

	@Override
	public void readObjectData(ObjectInputStream anInputStream) throws Exception
	{
		fTag = anInputStream.readUTF();
		
		// The count is followed by one class name and its data for each value, matching
		// writeObjectData.
		int size = anInputStream.readInt();
		fValues = new LinkedList<CommentTagValue>();
		for(int i = 0; i < size; ++i)
		{
			String clazz = anInputStream.readUTF();
            Class[] arguments = new Class[]{ObjectInputStream.class};
            Object[] args = new Object[]{anInputStream};
            Class<?> childClass = Class.forName(clazz);
            Constructor<?> constructor = childClass.getConstructor(arguments);
            ISerializable newChild = (ISerializable)constructor.newInstance(args);
            // Values of other types are still consumed from the stream, but dropped.
            if (newChild instanceof CommentTagValue)
            	fValues.add((CommentTagValue)newChild);
		}
		
	}

	@Override
	public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
	{
		anOutputStream.writeUTF(fTag);
		anOutputStream.writeInt(fValues.size());
		for(int i = 0; i < fValues.size(); ++i)
		{
			// Each value's concrete class name is written first so readObjectData can rebuild the
			// subclass.
			anOutputStream.writeUTF(fValues.get(i).getClass().getName());
			fValues.get(i).writeObjectData(anOutputStream);
		}
		
	}

	protected LinkedList<CommentTagValue> fValues;
	protected String fTag;
}
