/*
 * Declares a four-argument apply over Objects, returning an Object, as a FunctionBase.
 */
package app.functional;

import app.core.FunctionBase;

public interface QuadFunction extends FunctionBase
{
    Object apply(Object obj, Object obj2, Object obj3, Object obj4);
}
