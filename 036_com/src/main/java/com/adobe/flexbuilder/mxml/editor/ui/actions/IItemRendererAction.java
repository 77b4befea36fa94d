/*
 * An action type that also accepts an item renderer wrapper through a setter.
 */
package com.adobe.flexbuilder.mxml.editor.ui.actions;

import com.adobe.flexbuilder.mxml.editor.wrappers.IRendererWrapper;

import org.eclipse.jface.action.IAction;

public interface IItemRendererAction extends IAction
{
    public void setRendererWrapper( IRendererWrapper wrapper );
}
