/*
 * Supplies the text and icon for each problems-tree node: nodes that implement
 * IDesignModeProblemsViewContributor describe themselves, and any other object falls back to a
 * localized default label with no icon.
 */
package com.adobe.flexbuilder.mxml.editor.design.internal.errors.view;

import com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeProblemsViewContributor;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.Messages;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * This class provides the labels for the problems view tree nodes
 * 
 */
public class ProblemsTreeLabelProvider extends LabelProvider
{
    public String getText(Object obj)
    {
        if(obj instanceof IDesignModeProblemsViewContributor)
        {
            return ((IDesignModeProblemsViewContributor)(obj)).getLabel(); 
        }
        // Reached for null or any non-contributor element, so every node still gets a readable
        // label.
        return Messages.getString("DesignMode.ProblemsView.Strings.Default");
    }
   
    public Image getImage(Object obj)
    {
        if(obj instanceof IDesignModeProblemsViewContributor)
        {
            return ((IDesignModeProblemsViewContributor)(obj)).getImage(); 
        }
        // Returning null leaves the node without an icon.
        return null;
    }
}
