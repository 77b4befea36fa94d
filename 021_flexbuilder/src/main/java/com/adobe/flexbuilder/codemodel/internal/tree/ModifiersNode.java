/*
 * Records the modifier keywords of a declaration as interned strings in a CheapArray, and widens
 * the node's source range to cover each modifier token as it is added. Equality and hasModifier
 * compare the stored strings, and equality ignores order. The serialized form is a count followed
 * by each modifier string, and reading appends those strings through the same addModifier path
 * that parsing uses. fixUpNodes and normalize both pass the list to CheapArray.optimize together
 * with a shared empty String array.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import org.apache.flex.utils.CheapArray;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

/**
 * A class for Node for modifiers 
 * (i.e. &quot;public&quot;, &quot;dynamic&quot;, &quot;internal&quot;, etc)
 * applied to ActionScript 3 classes and functions.
 * 
 */
public class ModifiersNode extends NodeBase
	implements ISerializable
{
    // ------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------

    public ModifiersNode() {
        // init must run before anything reads or adds modifiers, because every other method uses
        // fModifiers.
        init();
    }

    public ModifiersNode(ObjectInputStream anInputStream) throws IOException {
        // init supplies a fresh list, so the modifiers read from the stream are the only ones
        // present.
        init();
        readObjectData(anInputStream);
    }

    // ------------------------------------------------------------------
    // PROTECTED --  Accessors (reader-only)
    // ------------------------------------------------------------------

    /** 
     * Gets a specific modifier for this node, by index.
     */
    protected String getModifier(int i) {
        // A null entry, stored when addModifier received null, is reported as "" so that callers
        // such as writeObjectData and toString always get a non-null string.
        String modifier = (String)CheapArray.get(i, fModifiers);
        return modifier == null ? "" : modifier;
    }

    // ------------------------------------------------------------------
    // PROTECTED -- Internal utilities
    // ------------------------------------------------------------------

    protected void init() {
        fModifiers = CheapArray.create(2);
    }

    /** @see NodeBase#getInitialChildCount() **/
    protected int getInitialChildCount() {
        return 0;
    }

    /** 
     * Adds a modifier to this node.
     */
    public void addModifier(ASToken modifier) {
        // The start is taken only from the first token, while it is still -1, and the end from the
        // latest token, so the range spans every modifier added. For example, "public" at 10–16
        // followed by "static" at 17–23 gives start 10 and end 23.
        if (getStart() == -1) {
            setStart(modifier.getLocation().getStart());
        }

        setEnd(modifier.getLocation().getEnd());

        addModifier(modifier.getText());
    }
    
    /**
     * Adds a modifier(String) to this node.
     */
    protected void addModifier(String modifier) {
        // Interning lets the many identical keyword strings share one instance; null is stored as
        // is.
        CheapArray.add(modifier == null ? null : modifier.intern(), fModifiers);
    }

    /** @see NodeBase#fixUpNodes() **/
    protected void fixUpNodes() {
        fModifiers = CheapArray.optimize(fModifiers, emptyModifiersArray);
    }
    
    // ------------------------------------------------------------------
    // PUBLIC -- IASNode interface
    // ------------------------------------------------------------------

    /**
     * Determines if this node has the given modifier.
     */
    public boolean hasModifier(String modifier) {
        int numModifiers = CheapArray.size(fModifiers);

        for (int i = 0; i < numModifiers; i++) {
            // Exact, case-sensitive match against each stored modifier in turn.
            if (((String)CheapArray.get(i, fModifiers)).equals(modifier)) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Compares two sets of modifier nodes to see if they're equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ModifiersNode)) {
            return false;
        }

        // Sizes are compared first so that the loop below can index both sorted arrays with the
        // same bound.
        if (CheapArray.size(fModifiers) != CheapArray.size(((ModifiersNode)obj).fModifiers)) {
            return false;
        }

        // Sorted copies make the comparison order-independent, so "static public" equals "public
        // static". Duplicates count, so "public public" differs from "public".
        String[] modifiers = (String[])CheapArray.toArray(fModifiers, emptyModifiersArray);
        String[] otherModifiers = (String[])CheapArray.toArray(((ModifiersNode)obj).fModifiers,
                                                               emptyModifiersArray);
        Arrays.sort(modifiers);
        Arrays.sort(otherModifiers);

        for (int i = 0; i < modifiers.length; i++) {
            if (!modifiers[i].equals(otherModifiers[i])) {
                return false;
            }
        }

        return true;
    }

    // ------------------------------------------------------------------
    // PUBLIC -- IAdaptable interface
    // ------------------------------------------------------------------

    /** @see NodeBase#getAdaptableAttributes() **/
    public String[] getAdaptableAttributes() {
        String[] superAttributes = super.getAdaptableAttributes();
        String[] myAttributes = { "modifiers" };
        return NodeBase.combineAttributes(superAttributes, myAttributes);
    }

    /** @see NodeBase#getAdaptableAttribute(String) **/
    public String getAdaptableAttribute(String attrName) {
        // Each modifier is followed by a space, so "public static" is reported as "public static "
        // with a trailing space; with no modifiers the result is "".
        if (attrName.equals("modifiers")) {
            String ret = "";
            int numModifiers = CheapArray.size(fModifiers);

            for (int i = 0; i < numModifiers; i++) {
                ret += (String)CheapArray.get(i, fModifiers) + " ";
            }

            return ret;
        }

        return super.getAdaptableAttribute(attrName);
    }

    // ------------------------------------------------------------------
    // PUBLIC -- ISerializable interface
    // ------------------------------------------------------------------

    /** @see ISerializable#writeObjectData(ObjectOutputStream) **/
    public void writeObjectData(ObjectOutputStream anOutputStream) throws IOException {
        // modifiers
        anOutputStream.writeInt(CheapArray.size(fModifiers));

        // Goes through getModifier rather than the raw entry because writeUTF rejects null.
        for (int i = 0; i < CheapArray.size(fModifiers); i++) {
            String modifier = getModifier(i);

            anOutputStream.writeUTF(modifier);
        }
    }

    /** @see ISerializable#readObjectData(ObjectInputStream) **/
    public void readObjectData(ObjectInputStream anInputStream) throws IOException {
        // modifiers

        int itemCount = anInputStream.readInt();

        // Each string passes through addModifier, so it is interned and appended after any
        // modifiers already present; the source range is not changed because no token is
        // available.
        for (int i = 0; i < itemCount; i++) {
            String item = anInputStream.readUTF();
            addModifier(item);
        }
    }

    // ------------------------------------------------------------------
    // PUBLIC -- Override of Object
    // ------------------------------------------------------------------

    /** @see Object#toString() **/
    public String toString() {
        // Modifiers follow the node type and ": ", joined by single spaces with no trailing space,
        // for example "<type>: public static".
        StringBuffer sb = new StringBuffer(getNodeType() + ": ");

        int numModifiers = CheapArray.size(fModifiers);

        for (int i = 0; i < numModifiers; i++) {
            sb.append(getModifier(i));

            if (i < numModifiers - 1) {
                sb.append(" ");
            }
        }

        return sb.toString();
    }
    
    // ------------------------------------------------------------------
    // PROTECTED -- Override of NodeBase -- table normalize
    // ------------------------------------------------------------------

    protected void normalize() {
        // Re-optimizes the modifier list after the base class has normalized, the same step that
        // fixUpNodes performs.
        super.normalize();
        fModifiers = CheapArray.optimize(fModifiers, emptyModifiersArray);
    }

    // ------------------------------------------------------------------
    // PRIVATE -- Instance variables
    // ------------------------------------------------------------------

    /**
     * The list of modifier (Strings) for this ModifiersNode.
     */
    private Object fModifiers;

    /**
     * One static copy of the empty strings array shared by all ModifiersNode
     * instances.
     */
    private static String[] emptyModifiersArray = new String[0];
}
