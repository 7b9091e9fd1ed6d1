/*
 * Binds a list of Announcement objects to rows of the announcement_list_item layout. getView
 * inflates a row only when no recycled view is passed in, keeps that row's child views in a
 * ViewHolder stored as the row's tag, starts a slide animation whose direction depends on the
 * position bound just before, and then sets the title and description texts.
 */
package com.example.zonawifimanager.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zonawifimanager.Model.Announcement;
import com.example.zonawifimanager.R;

import java.util.ArrayList;

public class AnnouncementAdapter extends ArrayAdapter<Announcement> implements View.OnClickListener{

    /**
     * Reference to the same list that the constructor passes to the superclass.
     */
    private ArrayList<Announcement> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder{
        LinearLayout ParentMenuAnnouncementItem;
        TextView txtTitle;
        TextView txtDesc;
    }

    public AnnouncementAdapter(ArrayList<Announcement> data, Context context){
        super(context, R.layout.announcement_list_item, data);
        this.dataSet=data;
        this.mContext=context;
    }

    @Override
    public void onClick(View v){

    }

    /**
     * Position of the row bound most recently, shared by all rows of this adapter; starting at -1
     * makes the first row bound (position 0) slide up from the bottom.
     */
    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        Announcement dataModel = getItem(position);

        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A null convertView means the list has no row to recycle, so a new row is inflated and
        // its children are looked up once; a recycled row gets back the holder saved in its tag
        // and skips those lookups.
        if(convertView==null){
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.announcement_list_item, parent, false);
            viewHolder.ParentMenuAnnouncementItem=(LinearLayout) convertView.findViewById(R.id.ParentMenuAnnouncementItem);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            viewHolder.txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
            result = convertView;
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // A higher position than last time slides the row up from the bottom, otherwise down from
        // the top; for example, binding 5 after 4 uses up_from_bottom and binding 3 after 5 uses
        // down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        viewHolder.txtTitle.setText(dataModel.getTitle());
        viewHolder.txtDesc.setText(dataModel.getDesc());


        return result;
    }
}
