package com.adobe.flexbuilder.codemodel.indices;

/**
 * An index the code model keeps for a project. Each kind of index has its own ID, by which the
 * project hands it out (see IProject.getIndex).
 */
public interface IIndex
{
	/**
	 * @return the ID of this kind of index
	 */
	public String getIndexID();
}
