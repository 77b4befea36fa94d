/*
 * A view state with a name, an optional basedOn state name and an array of overrides. Each field
 * is stored as an attribute or child property of the state element.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;

public class State extends ComponentInstance implements IState
{
    public State()
    {
    }

    public void setStateName( String name )
        throws ModelEditException
    {
        setProperty( attrName, name );
    }
    
    public String getStateName()
    {
        return getPropertyStringValue( attrName );
    }

    public void setBasedOn( String base )
        throws ModelEditException
    {
        setProperty( attrBasedOn, base );
    }
    
    public String getBasedOn()
    {
        return getPropertyStringValue( attrBasedOn );
    }

    public IArray getOverrides()
    {
        return getArrayAccessor( attrOverrides );
    }

    /**
     * Adds a new override in the MXML namespace whose local name is the given type. The creation
     * runs inside an edit batch, so the model sees it as one edit.
     */
    public IOverride newOverride( String type )
        throws ModelEditException
    {
        getModel().beginEditBatch();
        try
        {
            IComponentInstance result = 
                getOverrides().newComponentInstance(
                    new XMLName( "http://www.adobe.com/2006/mxml", type ), null,
                    0 );
            // Only override types are expected, so the cast is checked in debug builds.
            assert result instanceof IOverride;
            return (IOverride) result;
        }
        finally
        {
            getModel().endEditBatch();
        }
    }

    private static final String attrName = "name";
    private static final String attrBasedOn = "basedOn";
    private static final String attrOverrides = "overrides";
}
