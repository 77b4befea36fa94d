/*
 * Collects what one compile produced so later steps can read it: an optional SWC file, debug and
 * release Movie objects with their MovieProperties reports, the embedded files, the library SWCs
 * given as paths, and the compiler's target report. Setters and getters are plain field access
 * with no checks, and each has method only tests for null. The constructor creates the three sets
 * empty, so their getters never return null, while every other value stays null until it is set.
 */
package com.adobe.flexbuilder.project.compiler.internal;

import org.apache.flex.compiler.targets.ITargetReport;

import flash.swf.Movie;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

public class CompileResult
{
	// Files that were embedded
	private Collection<String> embeddedFiles;
	
	private HashSet<String> librarySwcs;
	private HashSet<String> completelibrarySwcs;
	
	private MovieProperties debugSWFReport;
	private MovieProperties releaseSWFReport;
	
	private File debugSwc;
	
	private Movie debugMovie;
	private Movie releaseMovie;
	
	public CompileResult()
	{
		embeddedFiles = new HashSet<String>();
		librarySwcs = new HashSet<String>();
		completelibrarySwcs = new HashSet<String>();
	}
	
	public void setSwc(File swc)
	{
		debugSwc = swc;
	}
	
	public File getSwc()
	{
		return debugSwc;
	}
	
	public boolean hasSwc()
	{
		if (debugSwc != null)
			return true;
		else
			return false;
	}
	
	
	public void setDebugMovie(Movie movie)
	{
		debugMovie = movie;
	}
	
	public Movie getDebugMovie()
	{
		return debugMovie;
	}
	
	public boolean hasDebugMovie()
	{
		return debugMovie != null;
	}
	
	public void setReleaseMovie(Movie movie)
	{
		releaseMovie = movie;
	}
	
	public Movie getReleaseMovie()
	{
		return releaseMovie;
	}
	
	public boolean hasReleaseMovie()
	{
		return releaseMovie != null;
	}
	
	public void addEmbeddedFile(String file)
	{
		embeddedFiles.add(file);
	}
	
	public Collection<String> getEmbeddedFiles()
	{
		return embeddedFiles;
	}
	
	/**
	 * Prefers the debug report's definitions, falls back to the release report, and returns null
	 * when neither report has been set.
	 */
	public String[] getDefinitions()
	{
		if (getDebugSWFReport() != null)
			return getDebugSWFReport().definitions;
		else if (getReleaseSWFReport() != null)
			return getReleaseSWFReport().definitions;
		else
			return null;
	}
	
	public void setReleaseSWFReport(MovieProperties releaseSWFReport)
	{
		this.releaseSWFReport = releaseSWFReport;
	}

	public MovieProperties getReleaseSWFReport()
	{
		return releaseSWFReport;
	}

	public void setDebugSWFReport(MovieProperties debugSWFReport)
	{
		this.debugSWFReport = debugSWFReport;
	}

	public MovieProperties getDebugSWFReport()
	{
		return debugSWFReport;
	}
	
	/**
	 * Null arrays and null entries are ignored. Each non-empty path goes into the complete-path
	 * set and its last name segment into the name set, so "/libs/a.swc" adds "/libs/a.swc" and
	 * "a.swc". Two paths ending in the same file name leave one entry in the name set but two in
	 * the complete-path set.
	 */
	public void addLibrarySwcs(String[] sourcePaths){		
		if(sourcePaths == null)
			return;
		for (int i = 0; i < sourcePaths.length; i++) {
			if(sourcePaths[i] == null)
				continue;
			
			if(sourcePaths[i].length() > 0 )
	    	{
				completelibrarySwcs.add(sourcePaths[i]);
	    	}
			
			File f = new File(sourcePaths[i]);		    
		    String swcName = f.getName();
		    if (swcName.length() > 0 )
		    {
		    	librarySwcs.add(swcName);
		    }
		}			
	}
	
	/**
	 * Gets the file names of the library swcs.
	 */
	public HashSet<String> getLibrarySwcs(){
		return librarySwcs;
	}	
	
	public HashSet<String> getLibrarySwcsCompletePath(){
		return completelibrarySwcs;
	}	
	

	/** What the compiler reported about the target it built, or null. */
	private ITargetReport targetReport;

	public ITargetReport getTargetReport()
	{
		return targetReport;
	}

	public void setTargetReport(ITargetReport targetReport)
	{
		this.targetReport = targetReport;
	}
}
