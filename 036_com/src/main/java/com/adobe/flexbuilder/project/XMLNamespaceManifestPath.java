/*
 * Pairs an XML namespace with the path of its manifest, as a value object. Both fields are set
 * only by the constructor, and either may be null. Equality and hashing use both fields.
 */
package com.adobe.flexbuilder.project;

import org.eclipse.core.runtime.IPath;

public class XMLNamespaceManifestPath 
{
    private String fXmlNamespace;
    private IPath fManifestPath;
    
    public XMLNamespaceManifestPath(String xmlNamespace, IPath manifestPath)
    {
        fXmlNamespace = xmlNamespace;
        fManifestPath = manifestPath;
    }

    public String getXmlNamespace()
    {
        return fXmlNamespace;
    }
    
    public IPath getManifestPath()
    {
        return fManifestPath;
    }
    
	/**
	 * A null field adds 0. With both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
	 */
	public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                        + ((fManifestPath == null) ? 0 : fManifestPath.hashCode());
        result = prime * result
                        + ((fXmlNamespace == null) ? 0 : fXmlNamespace.hashCode());
        return result;
    }

    /**
     * Requires exactly the same runtime class, so an instance of a subclass never equals an
     * instance of this class. Null fields are equal only to null.
     */
    public boolean equals(Object obj) {
        if (this == obj)
		{
            return true;
		}
        if (obj == null)
		{
            return false;
		}
        if (getClass() != obj.getClass())
		{
            return false;
		}
        final XMLNamespaceManifestPath other = (XMLNamespaceManifestPath) obj;
        if (fManifestPath == null) {
            if (other.fManifestPath != null)
			{
                return false;
			}
        } else if (!fManifestPath.equals(other.fManifestPath))
		{
            return false;
		}
        if (fXmlNamespace == null) {
            if (other.fXmlNamespace != null)
			{
                return false;
			}
        } else if (!fXmlNamespace.equals(other.fXmlNamespace))
		{
            return false;
		}
        return true;
    }
}
