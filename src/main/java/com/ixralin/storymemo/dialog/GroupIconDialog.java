/*
 * Shows a grid of the drawable resource ids given through setIconResources and reports which cell
 * the user tapped. The array must be set before the dialog is shown, since the inner adapter reads
 * it straight from the outer field. A tap stores the cell position, calls the listener kept by
 * setOnDismissListener, then dismisses, so the caller reads getSelectedIconIndex in that callback.
 */
package com.ixralin.storymemo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixralin.storymemo.R;

public class GroupIconDialog extends Dialog implements AdapterView.OnItemClickListener{

    private static final String TAG = "GroupIconDialog";
    private Context mCtx;
    private GridView mGridIconView;
    
    private int[] mIconResources;
    /**
     * A position in mIconResources, not a resource id; 0 until a tap or setSelectedIconIndex
     * changes it.
     */
    private int mSelectedIcon;
    
    /**
     * Called directly in onItemClick, so it must be set before any tap.
     */
    private OnDismissListener mDismissListener;
    
    public GroupIconDialog(Context context) {
        super(context);
        mCtx = context;
        
        mSelectedIcon = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.dialog_group_icon);
        
        mGridIconView = (GridView)findViewById(R.id.gridGroupIcons);
        mGridIconView.setAdapter(new GroupIconAdapter(mCtx));
        mGridIconView.setOnItemClickListener(this);
        setTitle(R.string.select_group_icon);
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
            // Boxes the resource id at that position.
            return mIconResources[position];
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, so onItemClick receives equal position and id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imgGroupIcon;
            // A recycled cell already has its size and scale, so only its image is replaced below.
            if(convertView == null){
                imgGroupIcon = new ImageView(mContext);
                imgGroupIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // GridView.LayoutParams sizes are in pixels, so cells are 60 by 60 pixels whatever
                // the screen density.
                imgGroupIcon.setLayoutParams(new GridView.LayoutParams(60, 60));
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
