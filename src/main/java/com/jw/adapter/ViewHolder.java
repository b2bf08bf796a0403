/*
 * Holds package-private references to a row's text views, image views, an icon and its root view
 * for reuse.
 */
package com.jw.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.widget.TImageView;

class ViewHolder
{
    TextView accountHint;
    
    TextView accountName;
    
    ImageView failed;
    
    TextView status;
    
    TextView delete_action;
    
    TImageView icon;
    
    View view;
}
