/*
 * Lets the user pick a theme image from a grid over the resource id array given by
 * setIconResources; the inner adapter reads that outer field, so it has to be set before the
 * dialog is shown. Tapping a cell stores its position, calls the listener saved by
 * setOnDismissListener and dismisses, after which the caller reads getSelectedIconIndex. It works
 * like GroupIconDialog but with its own layout, title and larger cells.
 */
package com.ixralin.storymemo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixralin.storymemo.R;

public class LetterThemeIconDialog extends Dialog implements AdapterView.OnItemClickListener{

    private static final String TAG = "LetterThemeIconDialog";
    private Context mCtx;
    private GridView mGridIconView;
    
    private int[] mIconResources;
    /**
     * Index into mIconResources; 0 until a tap or setSelectedIconIndex sets it.
     */
    private int mSelectedIcon;
    
    /**
     * Must be set before the first tap, since onItemClick calls it without a check.
     */
    private OnDismissListener mDismissListener;
    
    public LetterThemeIconDialog(Context context) {
        super(context);
        mCtx = context;
        
        mSelectedIcon = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.dialog_letter_theme_icon);
        
        mGridIconView = (GridView)findViewById(R.id.gridGroupIcons);
        mGridIconView.setAdapter(new GroupIconAdapter(mCtx));
        mGridIconView.setOnItemClickListener(this);
        setTitle(R.string.selectTheme);
        Log.i(TAG, "onCreate()");
    }
    
    private class GroupIconAdapter extends BaseAdapter{

        private Context mContext;
        
        public GroupIconAdapter(Context context){
            mContext = context;
        }
        
        @Override
        public int getCount() {
            return mIconResources.length;
        }

        @Override
        public Object getItem(int position) {
            return mIconResources[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imgGroupIcon;
            // Only a new ImageView gets scale type and size here; a recycled one keeps them and
            // just receives the new image.
            if(convertView == null){
                imgGroupIcon = new ImageView(mContext);
                imgGroupIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // 150 by 150 pixels, since GridView.LayoutParams takes pixel sizes.
                imgGroupIcon.setLayoutParams(new GridView.LayoutParams(150, 150));
            } else {
                imgGroupIcon = (ImageView)convertView;
            }

            imgGroupIcon.setImageResource(mIconResources[position]);
            
            return imgGroupIcon;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        mSelectedIcon = position;
        // Runs before dismiss, when mSelectedIcon already holds the tapped position.
        mDismissListener.onDismiss(this);
        dismiss();
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }
    
    public void setIconResources(int[] groupIcon){
        mIconResources = groupIcon;
    }
    
    public int getSelectedIconIndex(){
        return mSelectedIcon;
    }
    
    public void setSelectedIconIndex(int position){
        mSelectedIcon = position;
    }
}
