package com.adobe.flexbuilder.codemodel.internal.common;

import java.lang.reflect.InvocationTargetException;

/**
 * The compiler model runs with its own Guava (it needs a later one than the code model's 10.0.1),
 * so a compiler method whose declared type is a Guava type cannot be linked from the program's
 * classes. Such a method is called here by reflection and its result handed on as the JDK type
 * it also is (a Set, a List).
 */
public final class CompilerGuava
{
    private CompilerGuava()
    {
    }

    /**
     * Calls the public no-argument method of that name as found on type; target must be an
     * instance of type.
     */
    public static Object call(Object target, Class<?> type, String method)
    {
        try
        {
            return type.getMethod(method).invoke(target);
        }
        catch (InvocationTargetException e)
        {
            // Unchecked exceptions from the called method pass on unchanged; checked ones and
            // reflection failures become IllegalStateException.
            if (e.getCause() instanceof RuntimeException)
                throw (RuntimeException)e.getCause();
            throw new IllegalStateException(e.getCause());
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
