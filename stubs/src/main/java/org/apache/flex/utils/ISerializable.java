/* Stand-in for the compiler model's ISerializable, which the served compiler
 * (org.apache.flex.flexjs.compiler 0.8.0) lacks: an object that writes its own data to an
 * ObjectOutputStream and reads it back (implementers also offer a constructor taking an
 * ObjectInputStream). */
package org.apache.flex.utils;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public interface ISerializable
{
	void writeObjectData(ObjectOutputStream anOutputStream) throws Exception;

	void readObjectData(ObjectInputStream anInputStream) throws Exception;
}
