package com.adobe.flexbuilder.mxmlmodel;

/**
 * Text content kept in its raw form.
 */
public interface IStringData {

	/**
	 * @return return the string data. white space and entity references unchanged.
	 */
	public String getStringData();

	/**
	 * @param text set the string data to, entity references allowed.
	 * @throws ModelEditException
	 */
	public void setStringData(String text) throws ModelEditException;

}
