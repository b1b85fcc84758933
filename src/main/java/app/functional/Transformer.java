/*
 * Declares a one-argument transform from Object to Object, as a FunctionBase.
 */
package app.functional;

import app.core.FunctionBase;

public interface Transformer extends FunctionBase
{
    Object transform(Object obj);
}
