/*
 * Empty interface serving as the result type of the reverse-debugging why queries.
 */
package com.adobe.flexbuilder.debug.reversedebug;

public interface IFlexWhyResult {
}
