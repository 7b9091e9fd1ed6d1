/*
 * Binds a list of History entries to rows of the history_item layout, showing the date, month and
 * amount of each entry and an image picked from its payment method. getView reuses a recycled row
 * when one is given, keeping that row's child views in a ViewHolder stored as the row's tag, and
 * inflates a new row otherwise. Each bind starts a slide animation chosen by comparing the
 * position with the one bound before. It also registers the adapter as the row frame's click
 * listener and stores the position in that frame's tag.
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

import com.example.zonawifimanager.Model.History;
import com.example.zonawifimanager.R;

import java.util.ArrayList;

public class HistoryAdapter extends ArrayAdapter<History> implements View.OnClickListener{

    /**
     * Reference to the same list that the constructor passes to the superclass.
     */
    private ArrayList<History> dataSet;
    Context mContext;

    // View lookup cache
    private static class ViewHolder{
        /**
         * Child views are looked up once per inflated row and reused each time that row is
         * recycled.
         */
        LinearLayout FrameHistoryItem;
        TextView txtDate;
        TextView txtMonth;
        TextView lblJumlahPenarikan;
        TextView txtJumlahPenarikan;
        ImageView imgPaymentMethod;
    }

    public HistoryAdapter(ArrayList<History> data, Context context){
        super(context, R.layout.history_item, data);
        this.dataSet=data;
        this.mContext=context;
    }

    @Override
    public void onClick(View v){

    }

    /**
     * Position of the row bound most recently, shared by all rows; the initial -1 makes position 0
     * count as moving down the list.
     */
    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        History dataModel = getItem(position);

        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // Without a recycled view, a row is inflated and its six children are found and cached;
        // with one, the holder from its tag is used as it stands.
        if(convertView==null){
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.history_item, parent, false);
            viewHolder.FrameHistoryItem=(LinearLayout) convertView.findViewById(R.id.FrameHistoryItem);
            viewHolder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            viewHolder.txtMonth = (TextView) convertView.findViewById(R.id.txtMonth);
            viewHolder.lblJumlahPenarikan = (TextView) convertView.findViewById(R.id.lblJumlahPenarikan);
            viewHolder.txtJumlahPenarikan = (TextView) convertView.findViewById(R.id.txtJumlahPenarikan);
            viewHolder.imgPaymentMethod = (ImageView) convertView.findViewById(R.id.imgPaymentMethod);
            result = convertView;
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // Binding a higher position than the previous one plays up_from_bottom, any other case
        // plays down_from_top; scrolling back from row 7 to row 6, for example, slides the row
        // down from the top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        result.startAnimation(animation);
        lastPosition = position;

        viewHolder.txtDate.setText(dataModel.getDate());
        viewHolder.txtMonth.setText(dataModel.getMonth());
        viewHolder.txtJumlahPenarikan.setText(dataModel.getJumlah());

        // The listener and tag are set again on every bind, so a recycled row carries the position
        // it shows now rather than the one it was inflated for.
        viewHolder.FrameHistoryItem.setOnClickListener(HistoryAdapter.this);
        viewHolder.FrameHistoryItem.setTag(position);


        // Matching is exact and case-sensitive, so these strings must equal the stored metode
        // values exactly. A value not listed here clears the image. The order only
        // affects how many comparisons run, since the values are distinct.
        if (dataModel.getMetode().equals("ovo")){
            viewHolder.imgPaymentMethod.setImageResource(R.drawable.ovo_list_item);
        }else if(dataModel.getMetode().equals("gopay")){
            viewHolder.imgPaymentMethod.setImageResource(R.drawable.gopay_list_item);
        }else if(dataModel.getMetode().equals("BCA")){
            viewHolder.imgPaymentMethod.setImageResource(R.drawable.bank_bca);
        }else if(dataModel.getMetode().equals("Mandiri")){
            viewHolder.imgPaymentMethod.setImageResource(R.drawable.bank_mandiri);
        }else if(dataModel.getMetode().equals("BRI")){
            viewHolder.imgPaymentMethod.setImageResource(R.drawable.bank_bri);
        }else if(dataModel.getMetode().equals("BNI")){
            viewHolder.imgPaymentMethod.setImageResource(R.drawable.bank_bni);
        }else if(dataModel.getMetode().equals("BTN")){
            viewHolder.imgPaymentMethod.setImageResource(R.drawable.bank_btn);
        }else if(dataModel.getMetode().equals("CIMB NIAGA")){
            viewHolder.imgPaymentMethod.setImageResource(R.drawable.bank_cimb);
        }else if(dataModel.getMetode().equals("Panin")){
            viewHolder.imgPaymentMethod.setImageResource(R.drawable.bank_panin);
        }else if(dataModel.getMetode().equals("OCBC NISP")){
            viewHolder.imgPaymentMethod.setImageResource(R.drawable.bank_ocbc);
        }else if(dataModel.getMetode().equals("Maybank")){
            viewHolder.imgPaymentMethod.setImageResource(R.drawable.bank_maybank);
        }else if(dataModel.getMetode().equals("Danamon")){
            viewHolder.imgPaymentMethod.setImageResource(R.drawable.bank_danamon);
        }else if(dataModel.getMetode().equals("Mega")){
            viewHolder.imgPaymentMethod.setImageResource(R.drawable.bank_mega);
        }else if(dataModel.getMetode().equals("Permata")){
            viewHolder.imgPaymentMethod.setImageResource(R.drawable.bank_permata);
        }else{
            // Clearing the image is needed for recycled rows, which would otherwise keep the logo
            // of the entry they showed before.
            viewHolder.imgPaymentMethod.setImageDrawable(null);
        }

        return result;
    }
}
