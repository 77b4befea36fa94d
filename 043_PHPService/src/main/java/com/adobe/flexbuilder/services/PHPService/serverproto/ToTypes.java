/*
 * Holds three type names for one mapping: a PHP type, a fiber type and a bind parameter type. They
 * are set only in the constructor and there are no setters, and the class is visible only inside
 * its package.
 */
package com.adobe.flexbuilder.services.PHPService.serverproto;

class ToTypes
{
    private String fPHPType;
    private String fFiberType;
     private String fBindParamType;
     
    public ToTypes(String phpType, String fiberType, String bindParamType)
    {
        fPHPType = phpType;
        fFiberType = fiberType;
        fBindParamType = bindParamType;
    }
    
    public String getPHPType()
    {
        return fPHPType;
    }
    public String getFiberType()
    {
        return fFiberType;
    }
     
    public String getBindParamType()
    {
        return fBindParamType;
    }
}
