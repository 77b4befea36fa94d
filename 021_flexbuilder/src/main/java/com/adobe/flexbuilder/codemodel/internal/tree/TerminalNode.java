/*
 * Models the bare keyword that opens an else, default or finally clause as a statement node,
 * recording which of the three it is. The constructor spans the node over exactly that one token
 * and maps the token type to a TerminalKind. The kind is serialized as its enum name after the
 * base node data, so reading must follow the same order.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import antlr.Token;

import org.apache.flex.compiler.parsing.IASToken;
import com.adobe.flexbuilder.codemodel.tree.ITerminalConditionNode;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class TerminalNode extends BaseStatementNode implements
		ITerminalConditionNode
{
	public TerminalNode(IASToken token)
	{
		super();
		startBefore((Token) token);
		endAfter((Token) token);

		// token types: 97 else, 100 default, 94 finally
		switch(token.getType())
		{
			// A token of any other type leaves fKind null, so getKind and writeObjectData both
			// depend on the caller passing one of these three keywords.
			case 97:
			{
				fKind = TerminalKind.ELSE;
				break;
			}
			
			case 100:
			{
				fKind = TerminalKind.DEFAULT;
				break;
			}
			
			case 94:
			{
				fKind = TerminalKind.FINALLY;
				break;
			}
		}
	}

	public TerminalKind getKind()
	{
		return fKind;
	}
	
	protected TerminalKind fKind;
	
	public void readObjectData(ObjectInputStream anInputStream)
			throws Exception
	{
		super.readObjectData(anInputStream);
		// Must mirror writeObjectData: base data first, then the enum name that valueOf turns back
		// into a kind.
		fKind = TerminalKind.valueOf(anInputStream.readUTF());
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
