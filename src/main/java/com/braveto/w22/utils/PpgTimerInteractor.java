/*
 * Single-method callback; implementers put their reaction in onPpgNotreceived, called by whoever
 * holds them.
 */
package com.braveto.w22.utils;

public interface PpgTimerInteractor {
    public void onPpgNotreceived();
}
