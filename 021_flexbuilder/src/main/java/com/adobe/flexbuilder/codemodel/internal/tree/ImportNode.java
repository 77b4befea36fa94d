/*
 * Represents an import statement whose one child is the expression naming the imported target,
 * which is exposed as a string. Serialization stores only that string, so a node read back holds
 * an IdentifierNode with the full text rather than the original expression.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.tree.IASNode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ImportNode extends NodeBase implements ISerializable
{
	/**
	 * Null gives "" from getTargetPackage.
	 */
	protected ExpressionNode fTargetPackageNode;

	public ImportNode(ExpressionNode targetPackageNode)
	{
		fTargetPackageNode = targetPackageNode;
	}

	public ImportNode(ObjectInputStream anInputStream) throws IOException
	{
		readObjectData(anInputStream);
	}

	/* Tree Support */

	protected int getInitialChildCount() { return 0; }

	protected void setChildren()
	{
		addChildInOrder(fTargetPackageNode);
	}

	protected String getLabelForChild(IASNode child)
	{
		if(child == fTargetPackageNode)
			return "Target";
		return super.getLabelForChild(child);
	}

	/* IImportNode Implementation */

	public String getTargetPackage()
	{
		return fTargetPackageNode != null ? fTargetPackageNode.getNameString() : "";
	}

	public ExpressionNode getTargetPackageNode()
	{
		return fTargetPackageNode;
	}

	/* IAdaptableNode Implementation */

	public String[] getAdaptableAttributes()
	{
		// Adds a "package" attribute to the inherited ones.
		String[] attributes = new String[] { "package" };
		return NodeBase.combineAttributes(super.getAdaptableAttributes(), attributes);
	}

	public String getAdaptableAttribute(String attribute)
	{
		// Compared with ==, so the caller must pass the same interned literal.
		if(attribute == "package")
			return getTargetPackage();
		return super.getAdaptableAttribute(attribute);
	}

	/* Object Serialization */

	public void writeObjectData(ObjectOutputStream anOutputStream) throws IOException
	{
		String packageName = getTargetPackage();
		// Writes "" when there is no target, and reading that back gives an IdentifierNode with
		// empty text.
		anOutputStream.writeUTF(packageName);
	}

	public void readObjectData(ObjectInputStream anInputStream) throws IOException
	{
		fTargetPackageNode = new IdentifierNode(anInputStream.readUTF());
	}

}
