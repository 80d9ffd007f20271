// Part of the NativeScript runtime stand-in (com.tns): the super calls a bridge class offers its script.
package com.tns;

public interface NativeScriptHashCodeProvider {
    boolean equals__super(Object other);

    int hashCode__super();
}
