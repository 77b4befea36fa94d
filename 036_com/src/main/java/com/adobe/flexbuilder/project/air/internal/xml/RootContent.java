package com.adobe.flexbuilder.project.air.internal.xml;

/**
 * The initial window content of a desktop application descriptor: the file name of the SWF
 * (or HTML page) the runtime loads first.
 */
public class RootContent
{
	/**
	 * Null until set; no default file name is assumed.
	 */
	private String fFileName;

	public String getFileName()
	{
		return fFileName;
	}

	public void setFileName(String fileName)
	{
		fFileName = fileName;
	}
}
