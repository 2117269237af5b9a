/*
 * Each standard keeps the label given to its constructor, which getName returns; BEP_20's label is
 * BEP20.
 */
package net.brasalio.androidwallet.common;

/**
 * The token standards that the wallet can use as its gateway.
 */
public enum TokenType {
    BEP_20("BEP20");

    public String name;

    TokenType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
