package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.List;

/**
 * Provides access to children instance objects and children component instances.
 * 
 * 
 */
public interface IInstanceHolder {

    /**
     * Returns <b>false</b> for containers of the declaration tag for "<fx:Script>" tags for
     * instance.
     */
    public boolean canInsert();

    /**
     * Returns an <code>IModelPosition</code> object corresponding to the given
     * index. An index of 1 indicates that the <code>IModelPosition</code> will
     * place a new child in the second position.
     * 
     * 
     */
    public IDesignModel.IModelPosition getInsertionPosition(int index);

    /**
     * Returns the <code>List</code> of all non-language tag
     * <code>IInstance</code> children contained by this instance holder.
     * 
     * @return <code>java.util.List</code> of <code>IInstance</code> objects
     */
    public List<? extends IInstance> getInstances();

    /**
     * Ensures that there is an insertion item where an <code>IInstance</code>
     * can be inserted.
     * 
     * @exception ModelEditException
     *                when the InsertionPosition cannot be created.
     */
    public void makeInsertionPosition() throws ModelEditException;

    /**
     * Returns a new MXMLItem for a tag in the default namespace. The tag can be
     * an IData or an IComponentInstance. This will create an XML tag file
     * (<??>.mxml or <??>.xml) and reference it if it is applicable.
     * 
     * @throws ModelEditException
     *             if an undeclared tag is requested.
     */
    public IInstance newInstance(XMLName tagName, IMXMLItem preferredParent,
            int offset) throws ModelEditException;

    /**
     * Returns a new MXMLItem for a tag in a non-default namespace. The tag may
     * be defined with the name of a packaged class or an XML tag file (<??>.mxml or
     * <??>.xml). This will create or reference an XML tag file if it is
     * applicable.
     * 
     * @throws ModelEditException
     *             when an undeclared tag is requested.
     */
    public IComponentInstance newComponentInstance(XMLName tagName,
            IMXMLItem preferredParent, int offset) throws ModelEditException;

    /**
     * Returns a new MXMLItem for a tag in a non-default namespace. The tag may
     * be defined with the name of a packaged class or an XML tag file (<??>.mxml or
     * <??>.xml). This will create or reference an XML tag file if it is
     * applicable.
     * 
     */
    public IInstance newInstance(String className,
            IDesignModel.IModelPosition insertionPosition) throws ModelEditException;

    /**
     * Returns a new MXMLItem for a tag in a non-default namespace. The tag may
     * be defined with the name of a packaged class or an XML tag file (<??>.mxml or
     * <??>.xml). This will create or reference an XML tag file if it is
     * applicable.  This is particularly useful for creating anonymous inline components,
     * since the {@link IComponentInstance.usePrefixLogic} parameter can be false
     * when invoking {@link ITag.setTagName} for the result of this method.
     * 
     * Supports generation of MXML 2006 markup in layers and graphics.
     * 
     * @throws ModelEditException
     *             when an undeclared tag is requested.
     */
    public IInstance newInstance(String className,
            IDesignModel.IModelPosition insertionPosition, int offset)
            throws ModelEditException;

}
