package com.adobe.flexbuilder.project.air.build;

import org.eclipse.core.resources.IFile;

/**
 * Extends the builder context so warnings can be tied to a specific file, which lets them surface
 * as problem markers against that file.
 */
public interface IApolloXMLBuilderContext2 extends IApolloXMLBuilderContext
{
    /**
     * Log a warning, suitable for display as a problems marker.
     *
     * <p>If you are reporting on the presence of a problem in a file associated with this project,
     * log it against that file.</p>
     *
     * @param fileContext If this is non-null it specifies the file that should be associated with this warning.
     * A problem marker may be created against this file.
     * @param message The warning message base.
     */
    public void logWarning(IFile fileContext, String message);
}
