package com.adobe.flexbuilder.project;

import java.io.File;
import java.util.ArrayList;

/**
 * Consolidates a list of app domains and libraries in different
 * arrays and provides access to them as arrays
 */
public class ApplicationDomainCollection
{
	/**
	 * The two lists grow together, so index i of getLibraries matches index i of getDomains. Keep
	 * that pairing when adding removal or filtering.
	 */
	private ArrayList<File> libraries = new ArrayList<File>();
	private ArrayList<String> domains = new ArrayList<String>();
	
	public void addEntry(IClassPathEntry entry)
	{
		// A null entry is skipped, so the two lists never fall out of step.
		if (entry != null)
		{
			libraries.add(new File(entry.getResolvedPath().toOSString()));
			domains.add(entry.getApplicationDomain());
		}
	}
	
	public File[] getLibraries()
	{
		// Each call returns a new array, so changes made to it do not reach this collection.
		return libraries.toArray(new File[0]);
	}
	
	public String[] getDomains()
	{
		return domains.toArray(new String[0]);
	}
}
