package com.adobe.flexbuilder.codemodel.internal.tree;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A tree node that writes its own data to a stream and reads it back. Implementers also offer a
 * constructor taking an ObjectInputStream, which calls readObjectData.
 */
public interface ISerializable
{
	void writeObjectData(ObjectOutputStream anOutputStream) throws Exception;

	/**
	 * Must read the fields in exactly the order writeObjectData writes them, or every later read
	 * is misaligned.
	 */
	void readObjectData(ObjectInputStream anInputStream) throws Exception;
}
