// Small replacement for the option library that the folder chooser needs at run time and that no
// registry here serves: a function that returns nothing.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
