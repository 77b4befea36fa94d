/*
 * Models a while or do-while loop, choosing the kind from the keyword token passed to the
 * constructor. setChildren orders the condition and the body to match the loop's source order. The
 * kind is serialized as its enum name after the base node data.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import antlr.Token;

import org.apache.flex.compiler.parsing.IASToken;
import com.adobe.flexbuilder.codemodel.tree.IWhileLoopNode;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * class WhileLoopNode
 * represents a while loop in AS3
 * 
 */
public class WhileLoopNode extends ConditionalNode implements
		IWhileLoopNode
{

	/**
	 * 
	 * @param anASToken the while or do keyword, or null
	 */
	public WhileLoopNode(IASToken anASToken)
	{
		super(anASToken);
		// A null token creates a DO loop with no start position set.
		if(anASToken != null)
		{
			startBefore((Token) anASToken);
			
			// determine type (89 is the while keyword)
			if(anASToken.getType() == 89)
				fKind = WhileLoopKind.WHILE;
			else
				fKind = WhileLoopKind.DO;
		}
		else
			fKind = WhileLoopKind.DO;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void setChildren()
	{
		// In a do loop the body comes before the condition, so the child order follows the source
		// text.
		if(fKind == WhileLoopKind.DO)
		{
			addChildInOrder(fContentsNode);
			addChildInOrder(fConditionalNode);
		}
		else
		{
			addChildInOrder(fConditionalNode);
			addChildInOrder(fContentsNode);
		}
	}

	public WhileLoopKind getKind()
	{
		return fKind;
	}
	
	protected WhileLoopKind fKind;
	
	public void readObjectData(ObjectInputStream anInputStream)
			throws Exception
	{
		super.readObjectData(anInputStream);
		// Must mirror writeObjectData: base data first, then the kind's enum name.
		fKind = WhileLoopKind.valueOf(anInputStream.readUTF());
	}
	/*
	 * @see com.adobe.flexbuilder.codemodel.internal.tree.NodeBase#writeObjectData(java.io.ObjectOutputStream)
	 */
	public void writeObjectData(ObjectOutputStream anOutputStream)
			throws Exception
	{
		super.writeObjectData(anOutputStream);
		anOutputStream.writeUTF(fKind.name());
	}
}
