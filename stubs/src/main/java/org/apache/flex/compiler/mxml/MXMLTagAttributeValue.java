/* Stand-in for the compiler model's MXMLTagAttributeValue, which the served compiler
 * (org.apache.flex.flexjs.compiler 0.8.0) lacks: one raw piece of an MXML attribute value. */
package org.apache.flex.compiler.mxml;

public class MXMLTagAttributeValue
{
}
