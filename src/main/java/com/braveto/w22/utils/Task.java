package com.braveto.w22.utils;

import android.os.AsyncTask;

/**
 * A background job without parameters or result that can carry one object for its body.
 */
public abstract class Task extends AsyncTask<Void, Void, Void> {

    private Object object;

    public Task() {
    }

    public Task(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
