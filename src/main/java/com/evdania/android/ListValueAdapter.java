/*
 * Shows a list of ListValue entries in a RecyclerView, with each row displaying a name and a
 * description. The adapter gives the same list and context to every holder it creates. Each holder
 * then reads its row from that shared list by position when it is bound, so changes to the list
 * should be reported to the adapter before rows are rebound.
 */
package com.evdania.android;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdania.R;
import com.evdania.features.ListValue;

import java.util.ArrayList;

/**
 * View adapter for the list schedule items
 *
 */
public class ListValueAdapter extends RecyclerView.Adapter{
    public Context context;
    ArrayList<ListValue> itemValues;

    //Constructor
    public ListValueAdapter(Context context, ArrayList<ListValue> itemValues){
        this.context = context;
        this.itemValues = itemValues;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each holder keeps a reference to the whole shared list rather than to one item, so
        // binding looks items up by position.
        return new ListValueHolder(inflater, parent, itemValues, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        ((ListValueHolder)holder).bindViewHolder(position);
    }

    @Override
    public int getItemCount(){
        // The row count follows the live size of the list passed to the constructor.
        return itemValues.size();
    }

    /**
     * Holder class for the job item in the screen
     *
     */
    public static class ListValueHolder extends RecyclerView.ViewHolder{
        public Context context;
        public TextView lblName, lblDescription;
        ArrayList<ListValue> itemList;

        //Constructor
        public ListValueHolder(LayoutInflater inflater, ViewGroup parent, ArrayList<ListValue> itemList, Context context){
            // Passing false inflates the row without attaching it, because RecyclerView adds the
            // view to the parent itself.
            super(inflater.inflate(R.layout.item_list, parent, false));
            this.context = context;
            lblName = itemView.findViewById(R.id.lbl_job_title);
            lblDescription = itemView.findViewById(R.id.lbl_deadline);
            this.itemList = itemList;
        }

        public void bindViewHolder(int pos){
            // pos comes from onBindViewHolder, so it lies between 0 and the list size minus one.
            ListValue itemValue = itemList.get(pos);
            lblName.setText(itemValue.Name);
            lblDescription.setText(itemValue.Description);
        }
    }
}
