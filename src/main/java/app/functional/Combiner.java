/*
 * Declares a two-argument combine over Objects, returning an Object, as a FunctionBase.
 */
package app.functional;

import app.core.FunctionBase;

public interface Combiner extends FunctionBase
{
    Object combine(Object obj, Object obj2);
}
