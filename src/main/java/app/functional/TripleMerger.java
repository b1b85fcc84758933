/*
 * Declares a three-argument merge over Objects, returning an Object, as a FunctionBase.
 */
package app.functional;

import app.core.FunctionBase;

public interface TripleMerger extends FunctionBase
{
    Object merge(Object obj, Object obj2, Object obj3);
}
