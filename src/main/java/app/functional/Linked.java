/*
 * Marker interface extending FunctionBase that declares no methods of its own.
 */
package app.functional;

import app.core.FunctionBase;

public interface Linked extends FunctionBase
{
}
