/*
 * A Runnable that keeps a token string and an Android Context, passed to its constructor, in
 * package-visible fields.
 */
package com.braveto.w22.constant;

import android.content.Context;

public class authorizeRun implements Runnable{
    String token=null;
    Context mContext;

    public authorizeRun(String token, Context mContext) {
        this.token = token;
        this.mContext = mContext;
    }

    @Override
    public void run() {
    }
}
