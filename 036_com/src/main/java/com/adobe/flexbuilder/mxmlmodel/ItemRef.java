/*
 * Stores a reference from one property of a host component to another model item, kept as a
 * binding expression of the form "{id}". Reading parses the property's string value into an id and
 * looks that id up in the host's model. Writing gets or creates the target's id and stores the
 * braced expression.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItemRef implements IItemRef 
{
    public ItemRef(IComponentInstance host, String propertyName)
    {
        myHost = host;
        myProperty = propertyName;
    }
    
    public boolean exists()
    {
        if(getItem() != null)
            return true;
        else
            return false;
    }
    
    public String getBindingExpression()
    {
        Object value = myHost.getPropertyValue(myProperty);
        String expression = null;
        // Any non-String value gives null, so the reference then reads as absent.
        if(value != null && (value instanceof String))
            expression = (String)value;
        return expression;
    }
    
    public String getID()
    {
        // consider "{foo}" to refer to id foo
        String id = null;
        String expression = getBindingExpression();
        if(expression != null && !expression.equals(""))
        {
            Matcher m = idPattern.matcher(expression);
            // matches() needs the whole expression to fit: "{ foo }" yields foo, while "{foo.bar}"
            // or "x{foo}" yield null.
            if(m.matches())
                id = m.group(1);
        }
        return id;
    }
    
    public IMXMLItem getItem()
    {
        String id = getID();
        IMXMLItem result = null;
        if(id != null)
            result = myHost.getModel().findItemByID(id);
        return result;
    }
    
    public void setBindingExpression(String expression) throws ModelEditException
    {
        myHost.setProperty(myProperty, expression);
    }
    
    public void setItem(IMXMLItem item) throws ModelEditException
    {
        // Groups any id creation with the property write into one batch, and finally ends it even
        // when an edit throws.
        myHost.getModel().beginEditBatch();
        try
        {
            String id = ModelUtils.getOrCreateId(item);
            String idExpression = "{" + id + "}";
            setBindingExpression(idExpression);
        }
        finally
        {
            myHost.getModel().endEditBatch();
        }

    }
    
    protected IComponentInstance myHost;
    protected String myProperty;
    static private final Pattern idPattern = Pattern.compile("\\{\\s*([_a-zA-Z][_a-zA-Z0-9]*)\\s*\\}");
    
}
