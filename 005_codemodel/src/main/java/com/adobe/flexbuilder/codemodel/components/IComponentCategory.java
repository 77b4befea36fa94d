package com.adobe.flexbuilder.codemodel.components;

public interface IComponentCategory {
    
    /**
     * Returns true if the category is expanded by default.
     */
    public boolean isDefaultExpand();
    
    /**
     * True when the category appears only in the filtered view and not in the standard list.
     */
    public boolean isFilteredViewOnly();
    
    /**
     * Returns the list of IComponentDescriptor that belong to this category.
     *
     */
    public IComponentDescriptor[] getComponents();
    
    /**
     * returns the list of components that this category should show in the filtered view.
     * @return array of IComponentDescriptor for the components
     */
    public IComponentDescriptor[] getFilteredComponents();
    
    /**
     * returns true if there exist components to show for this category.
     */
    public boolean hasComponents();
    
    /**
     * Counterpart of hasComponents for the filtered view, backed by getFilteredComponents.
     */
    public boolean hasFilteredComponents();
    
    /**
     * Identifier that getCategoryWithID on the category list matches against.
     */
    public String getID();
}
