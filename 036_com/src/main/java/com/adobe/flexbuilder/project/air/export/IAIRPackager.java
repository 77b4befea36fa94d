package com.adobe.flexbuilder.project.air.export;

/**
 * Packager for AIR-based installation files
 * 
 */
public interface IAIRPackager extends IPackager
{
    /**
     * Indicates whether an .airi file should be created.
     * 
     * @param b
     */
    public void setAIRI(final boolean b);
}
