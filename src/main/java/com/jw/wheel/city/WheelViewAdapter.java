package com.jw.wheel.city;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 *
 * Wheel items adapter.
 *
 */
public interface WheelViewAdapter {
    /**
     * single item views
     *
     * @param index the item index
     * @param convertView the reuse of the view, you may get a null
     * @param parent     view group items belong to the view of the item, you can use the parent.getContext () to get the context
     * @return the item view displayed
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Get the total number of the adapter
     * @return the total number of terms displayed on the drum
     */
    int getItemsCount();

    /**
     * Empty the drum item.
     * @param convertView
     * @param parent
     * @return Return to empty the drum projects
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * registerDataSetObserver.
     *
     * @param observer
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * unregisterDataSetObserver.
     * @param observer
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
