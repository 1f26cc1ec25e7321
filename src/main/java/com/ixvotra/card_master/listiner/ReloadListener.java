/*
 * Callback for a changed string value at a list position; CardAdapter implements it.
 */
package com.ixvotra.card_master.listiner;

public interface ReloadListener {
    void updateValue(int position, String updatedValue);
}
