package com.adobe.flexbuilder.multisdk.compiler.internal;

import com.adobe.flexbuilder.project.compiler.IReport;

import flex2.tools.oem.Report;

/**
 * Reports on the build process.
 */
public class BuildReport implements IReport
{
    /**
     * Constructor for build report
     */
    public BuildReport(Report report)
    {
        // The compiler report is held as given, not copied, so it reflects that report object as
        // it is at the time of each query.
        m_report = report;
    }

    /**
     * Returns whether content was updated
     */
    public boolean contentUpdated()
    {
        return m_report.contentUpdated();
    }

    private Report m_report;
}
