package com.adobe.flexbuilder.mxmlmodel;

import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.List;

/**
 * Understands that there is an actionscript component instantiated with a
 * class name, has attributes. Instances are contained with declarations, have
 * parents, children, may have associated metadata and may be built from a language tag.
 * An IInstance may have children.
 * 
 */
public interface IInstance extends IMXMLItem {

    /**
     * Returns true if this item corresponds to the object being authored.
     */
    public boolean isRoot();

    /**
     * Returns the simple text-value of the "as" attribute that specifies a
     * custom implementation class for this instance.
     * 
     * <p>
     * Note that if some other namespace-based approach is used in the future,
     * this value may be null even though a custom implementation is provided.
     * </p>
     */
    public String getAsClass();

    /**
     * Returns the actual class declared in the code model.
     * <p>
     * Note that this is only valid if getAsClass() returns null.
     * </p>
     * 
     */
    public IClassDefinition getCodeModelClass();

    /**
     * Sets the value of the private attribute for the speicified namepspace and prefix.
     * 
     * @param namespace String of the namespace URI
     * @param localName String of the local name portion. The prefix defined for
     * the given namespace in the document will be used for the name. If one does
     * not exist, then a 'jInstanceN" prefix (N is an integer) will be created.
     * Any previous values for the attribute with this namespace are removed.
     * <p>
     * If valueString is <code>null</code>, then the attribute with this name and namespace
     * will be removed from the model.
     * <p>
     * If valueString is the empty String (""), then the name of the attribute will not
     * be considered; instead, the namespace URI is used as the localName, and the earliar
     * behavior of applying a flash.util prefix and deleting the corresponding attributes 
     * is kept.  This is more coarse because a setter that is doing a non-lexical action 
     * (like removing independent children tag, for example) will not be properly 
     * respecting other uses of the temporary
     * attribute (appearing on the component in multiple places).
     * What should be addressed here is having the proc instructions replace the arbitrary 
     * attributes and then have the removal actions pull the proc instructions.
     * <p>
     * If valueString is null string, "null", then that is also preserved.
     * @param valueString the new value. Will be quoted in output.
     */
    public void setPrivateAttribute(String namespace, String localName,
            String valueString) throws ModelEditException;

    /**
     * Returns the unquoted value of the <code>PrivateAttribute</code> corresponding to the 
     * request namespace URI and localname.  If no such attribute exists, <b>null</b> 
     * is returned.
     */
    public String getPrivateAttribute(String namespace, String localName);

    /**
     * Returns an array of <code>IPrivateAttribute</code> objects
     * for any arbitrary attribute
     */
    public List<IPrivateAttribute> getPrivateAttributes();

    /**
     * Sets whether this component is locked or unlocked
     */
    void setLock(boolean value) throws ModelEditException;

    /**
     * Returns whether this component is locked
     */
    boolean getLock();

    /**
     * Returns whether or not this component is the current one opened for editing
     */
    public boolean isOpen();

    /**
     * Set the component to open or closed
     */
    public void setOpen(boolean open) throws ModelEditException;

    /**
     * Returns true if any ancestor is locked.
     */
    public boolean isAncestorLocked();
}
