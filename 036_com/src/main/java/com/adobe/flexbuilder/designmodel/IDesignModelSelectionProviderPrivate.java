/*
 * A design-model selection provider that also listens to the model and accepts an empty-selection
 * setting.
 */
package com.adobe.flexbuilder.designmodel;

public interface IDesignModelSelectionProviderPrivate extends IDesignModelSelectionProvider, IDesignModelListener
{
    void setEmptySelection(DesignModelSelection selection);
}
