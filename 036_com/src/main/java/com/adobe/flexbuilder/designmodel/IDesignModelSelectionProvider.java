package com.adobe.flexbuilder.designmodel;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * This interface distinguishes between a generic selection provider and one that
 * has exclusively design model selections -- because it 'knows' too much
 * about the design model
 *
 */
public interface IDesignModelSelectionProvider extends ISelectionProvider
{
    /**
     * Narrows the return type, so callers get a DesignModelSelection without casting.
     */
    DesignModelSelection getSelection();
}
