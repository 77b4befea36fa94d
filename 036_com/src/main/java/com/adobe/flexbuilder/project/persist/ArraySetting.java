package com.adobe.flexbuilder.project.persist;

/**
 * Abstract superclass for setting arrays objects.
 * 
 */
public abstract class ArraySetting<T> extends RepeatingSetting {

	public ArraySetting(String tagName, String itemName, boolean fIsOptional)
	{
		super(tagName, itemName, fIsOptional);
	}

	public T[] value;
	
	private int index;
	
	/**
	 * Resets the cursor so beforeWriteItem() walks value from element 0 on every write.
	 */
	protected void beginWrite() 
	{
		index = 0;
	}

	/**
	 * Returns true while items remain, after loading the next one via beforeWriteItem(int); e.g.
	 * with three values it returns true three times, then false.
	 */
	protected boolean beforeWriteItem()
	{
		if (index < value.length)
		{
			beforeWriteItem(index);
			index++;
			return true;
		} 
		return false;
	}
	
	/**
	 * Allocates exactly nItems slots; afterReadItem() fills them in order, so more reads than
	 * nItems overflow the array.
	 */
	protected void beginRead(int nItems) 
	{
		value = createArray(nItems);
		index = 0;
	}

	protected void afterReadItem()
	{
		afterReadItem(index);
		index++;
	}
	
	public void  copyTo(TagSetting dest)
	{
		 ((ArraySetting)dest).value = value.clone();
	}
	
	/**
	 * Allocates an array of items of the appropriate type
	 * 
	 * @return an array of items
	 */
	protected abstract T[] createArray(int size);

	/**
	 * Function invoked before writing an item to the DOM
	 * 
	 * @param index Index of item to be written (0 based)
	 */
	protected abstract void beforeWriteItem(int index);
	
	/**
	 * Function invoked after reading an item from the DOM
	 * 
	 * @param index index of item that was just read (0 based)
	 */
	protected abstract void afterReadItem(int index);
}
