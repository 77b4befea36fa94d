/*
 * Stores the label passed to its constructor and exposes start and end methods.
 */
package com.adobe.flexbuilder.project.compiler.internal;

class DebugStats
{
    private String label;

    private long usedMem;

    private long start;

    public DebugStats(String label)
    {
        this.label = label;
    }

    public void start()
    {
    }

    public void end()
    {
    }
}
