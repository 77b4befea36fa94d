/*
 * Declares a type that reports a minimum and a maximum integer value.
 */
package com.adobe.flexbuilder.editors.common.partitioner;

public interface IRange
{
	public int getMin();
	public int getMax();

}
