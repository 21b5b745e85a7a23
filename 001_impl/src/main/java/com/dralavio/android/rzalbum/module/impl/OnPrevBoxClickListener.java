/*
 * Callback contract with one method, receiving a boolean check state and an integer position.
 */
package com.dralavio.android.rzalbum.module.impl;

public interface OnPrevBoxClickListener {
    void onCheck(boolean check, int pos);
}
