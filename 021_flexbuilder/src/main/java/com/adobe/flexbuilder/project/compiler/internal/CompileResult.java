/*
 * Collects what one build produced: optional debug and release movies, an optional SWC file, the
 * reports from the debug and release links, and the names of embedded files. Each has method tests
 * its field for null, and embedded names go into a set, so repeated additions keep one entry.
 */
package com.adobe.flexbuilder.project.compiler.internal;

import flash.swf.Movie;

import flex2.tools.oem.Report;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

/**
 * Result for an AS build
 */
public class CompileResult
{
    private Movie debugMovie;
    private Movie releaseMovie;
    private File debugSwc;
    private Collection embeddedFiles;
    /**
     * In ASApplicationBuilder the debug report is set only after a debug link, while the release
     * report is set after any successful build.
     */
    private Report debugSWFReport;
    private Report releaseSWFReport;

    public CompileResult()
    {
        // Created eagerly, so addEmbeddedFile works at once and getEmbeddedFiles never returns
        // null; the getter returns this set itself.
        embeddedFiles = new HashSet();
    }

    public void setDebugMovie(Movie m)
    {
        debugMovie = m;
    }

    public boolean hasDebugMovie()
    {
        return debugMovie != null;
    }

    public Movie getDebugMovie()
    {
        return debugMovie;
    }

    public void setReleaseMovie(Movie m)
    {
        releaseMovie = m;
    }

    public boolean hasReleaseMovie()
    {
        return releaseMovie != null;
    }

    public Movie getReleaseMovie()
    {
        return releaseMovie;
    }

    public void setSwc(File f)
    {
        debugSwc = f;
    }

    public File getSwc()
    {
        return debugSwc;
    }

    public boolean hasSwc()
    {
        return debugSwc != null;
    }

    public void addEmbeddedFile(String fileName)
    {
        embeddedFiles.add(fileName);
    }

    public Collection getEmbeddedFiles()
    {
        return embeddedFiles;
    }

    public void setReleaseSWFReport(Report report)
    {
        releaseSWFReport = report;
    }

    public Report getReleaseSWFReport()
    {
        return releaseSWFReport;
    }
    
    public void setDebugSWFReport(Report report)
    {
        debugSWFReport = report;
    }

    public Report getDebugSWFReport()
    {
        return debugSWFReport;
    }
}
