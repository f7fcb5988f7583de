package com.braveto.w22.utils;

import android.os.AsyncTask;

/**
 * A background job without parameters or result. The type parameters are not used, so raw
 * and typed subclasses override the same doInBackground(Void...).
 */
public abstract class STask<Params, Progress, Result> extends AsyncTask<Void, Void, Void> {

    @Override
    protected abstract Void doInBackground(Void... voids);
}
