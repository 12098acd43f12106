// Stand-in for DataFixerUpper's Type (not the library): the data-fixer type of a value; no stand-in code reads it.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
