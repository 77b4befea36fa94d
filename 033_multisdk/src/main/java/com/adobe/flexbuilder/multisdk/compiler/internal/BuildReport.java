/*
 * Adapts a compiler report to the builder's report interface: the constructor keeps the report,
 * and the one query delegates to it.
 */
package com.adobe.flexbuilder.multisdk.compiler.internal;

import com.adobe.flexbuilder.project.compiler.IReport;

import flex2.tools.oem.Report;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;

/**
 * The build report for the build. 
 * 
 */
public class BuildReport implements IReport
{
    //--------------------------------------------------------------------------
    //
    //  Properties
    //
    //--------------------------------------------------------------------------

    private Report m_report;

    //--------------------------------------------------------------------------
    //
    //  Constructor
    //
    //--------------------------------------------------------------------------
    
    /**
     * Constructor.
     */
    public BuildReport (Report report)
    {
        // The report must not be null, since contentUpdated calls it without a check.
        m_report = report;
    }
    
    //--------------------------------------------------------------------------
    //
    //  Public methods
    //
    //--------------------------------------------------------------------------

    public boolean contentUpdated(IResourceDelta delta, IProject targetProject)
    {
        // The delta and project arguments are ignored, so every call gives the same answer as the
        // wrapped report, whatever resources changed.
        return m_report.contentUpdated();
    }
}
