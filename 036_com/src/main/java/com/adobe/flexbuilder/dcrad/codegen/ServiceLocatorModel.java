package com.adobe.flexbuilder.dcrad.codegen;

/**
 * This class represents a ServiceLocator and contains the name of the locator
 * and the package used for the locator.
 */
public class ServiceLocatorModel
{

    private String fName;

    private String fPackage;
    
    /**
     * @return Returns the name.
     */
    public String getName()
    {
        return this.fName;
    }

    /**
     * @return Returns the package.
     */
    public String getPackage()
    {
        return this.fPackage;
    }

    /**
     * @param locatorName The name to set.
     */
    public void setName(String locatorName)
    {
        this.fName = locatorName;
    }

    /**
     * @param packageName The package to set.
     */
    public void setPackage(String packageName)
    {
        this.fPackage = packageName;
    }
}
