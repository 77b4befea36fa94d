package com.adobe.flexbuilder.util.macro;

/**
 * A named value that a template's ${name} is replaced by; it is resolved when the substitution
 * runs.
 */
public interface IMacro
{
    /**
     * Called when the substitution runs, not when the macro is put, so the value may differ
     * between runs.
     */
    public String resolve();
}
