/*
 * Declares a no-argument get that returns an Object, as a FunctionBase.
 */
package app.functional;

import app.core.FunctionBase;

public interface ValueSupplier extends FunctionBase
{
    Object get();
}
