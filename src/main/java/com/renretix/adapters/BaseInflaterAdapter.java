/*
 * Abstract ArrayAdapter base that passes zero layout and text-view ids to ArrayAdapter, so
 * subclasses must build their own rows; it keeps the context and a LayoutInflater for that.
 */
package com.renretix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class BaseInflaterAdapter<T> extends ArrayAdapter<T> {
    protected Context context;
    protected LayoutInflater inflater;

    public BaseInflaterAdapter(final Context context, final List<T> list) {
        super(context, 0, 0, list);
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
