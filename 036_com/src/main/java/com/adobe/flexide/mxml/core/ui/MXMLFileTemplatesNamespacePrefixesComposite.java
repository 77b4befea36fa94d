/*
 * Builds a two-column grid of label and text-field rows, one row per namespace, where the user
 * edits the prefix for each namespace. addNamespaces creates or updates rows, setNamespacePrefix
 * only updates existing rows, and getNamespacePrefixes reads back the current field text. All
 * three work through the shared fNamespacePrefixHolders map, keyed by namespace.
 */
package com.adobe.flexide.mxml.core.ui;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Composite that displays a configurable list of namespace + prefix pairs.
 */
public class MXMLFileTemplatesNamespacePrefixesComposite extends Composite
{
    /**
     * Default constructor
     * 
     * @param parent The parent widget
     * @param title Not used
     */
    public MXMLFileTemplatesNamespacePrefixesComposite(final Composite parent, final String title)
    {
        super(parent, SWT.NONE);
        setFont(parent.getFont());
        // Two columns, so each label and the text field that addNamespaces adds after it share one
        // row.
        setLayout(new GridLayout(2, false));
        setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fNamespacePrefixHolders = new HashMap<String, Text>();
    }

    
    public void addNamespaces(String name, String namespace, String prefix)
    {
        // Rows are keyed by namespace, not by display name. A repeated namespace keeps its first
        // label and only takes the new prefix.
        if (!fNamespacePrefixHolders.containsKey(namespace))
        {
            Label objLabel = new Label(this, SWT.NONE);
            objLabel.setText(name);
            
            Text objText = new Text(this, SWT.SINGLE);
            objText.setText(prefix);
            objText.setFont(getFont());
            GridData gd = new GridData();
            // A fixed 50-pixel width hint, because this GridData does not grab horizontal space.
            gd.widthHint = 50;
            objText.setLayoutData(gd);

            fNamespacePrefixHolders.put(namespace, objText);
        }
        else
        {
            Text objText = fNamespacePrefixHolders.get(namespace);
            objText.setText(prefix);
        }
    }
    
    /**
     * @return A HashMap containing namespaces paired with their prefixes
     */
    public HashMap<String, String> getNamespacePrefixes()
    {
        // Returns a new map filled from the fields' current text, so user edits are included. The
        // fields must not be disposed when this runs.
        HashMap<String, String> prefixes = new HashMap<String, String>();

        Iterator<String> it = fNamespacePrefixHolders.keySet().iterator();
        
        while (it.hasNext())
        {
            String namespace = it.next();
            prefixes.put(namespace, fNamespacePrefixHolders.get(namespace).getText());
        }
        
        return prefixes;
    }
    
    /**
     * Sets the specified prefix with an associated namespace.
     * 
     * @param namespace The namespace
     * @param prefix The prefix
     */
    public void setNamespacePrefix(String namespace, String prefix)
    {
        // Unknown namespaces are ignored here, whereas addNamespaces would create a row for them.
        if (fNamespacePrefixHolders.containsKey(namespace))
        {
            Text objText = fNamespacePrefixHolders.get(namespace);
            objText.setText(prefix);
        }
    }
    
    public HashMap<String, Text> fNamespacePrefixHolders;
}
