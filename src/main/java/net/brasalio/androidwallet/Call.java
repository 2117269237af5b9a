/*
 * Defines a web3j ABI dynamic struct built without any supplied values.
 */
package net.brasalio.androidwallet;

import org.web3j.abi.datatypes.DynamicStruct;
import org.web3j.abi.datatypes.Type;

public class Call extends DynamicStruct {
    protected Call() {
        // The cast passes null as the whole values array, not as one element.
        super((Type[]) null);
    }
}
