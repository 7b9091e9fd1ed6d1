/*
 * Binds a list of MenuSettings items to rows of the settings_list_item layout, each with a title
 * and an icon. getView inflates a row only when the list gives no recycled view, caches the title
 * and icon views in a ViewHolder kept as the row's tag, animates the row up or down depending on
 * whether its position is past the one bound before, and fills in the data.
 */
package com.example.zonawifimanager.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zonawifimanager.Model.MenuSettings;
import com.example.zonawifimanager.R;

import java.util.ArrayList;

public class MenuSettingsAdapter extends ArrayAdapter<MenuSettings> implements View.OnClickListener{

    /**
     * Reference to the same list that the constructor passes to the superclass.
     */
    private ArrayList<MenuSettings> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder{
        LinearLayout ParentMenuSettingsItem;
        TextView textTitle;
        ImageView iconMenuSettings;
    }

    public MenuSettingsAdapter(ArrayList<MenuSettings> data, Context context){
        super(context, R.layout.settings_list_item, data);
        this.dataSet=data;
        this.mContext=context;
    }

    @Override
    public void onClick(View v){

    }

    /**
     * Position bound most recently, shared across rows; the initial -1 means the first bind always
     * counts as moving forward.
     */
    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        MenuSettings dataModel = getItem(position);

        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A recycled row already holds its ViewHolder in its tag, so only a new row pays for
        // inflation and the findViewById lookups.
        if(convertView==null){
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.settings_list_item, parent, false);
            viewHolder.ParentMenuSettingsItem=(LinearLayout) convertView.findViewById(R.id.ParentMenuSettingsItem);
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
            viewHolder.iconMenuSettings = (ImageView) convertView.findViewById(R.id.iconMenuSettings);
            result = convertView;
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // Example: binding position 2 right after 1 plays up_from_bottom, and binding 1 right
        // after 2 plays down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        viewHolder.textTitle.setText(dataModel.getTitle());
        // getIcon must return a drawable resource id, because it is passed straight to
        // setImageResource.
        viewHolder.iconMenuSettings.setImageResource(dataModel.getIcon());

        return result;
    }
}
