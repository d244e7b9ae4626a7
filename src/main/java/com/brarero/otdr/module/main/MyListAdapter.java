/*
 * Shows the main feature list, giving each entry one row with its icon and title from layout_item.
 * The count and the items are read straight from the list passed to the constructor. getView
 * inflates a row only when it has no recycled view to reuse, and keeps the row's child views in a
 * ViewHolder stored as the row's tag.
 */
package com.brarero.otdr.module.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarero.otdr.R;

import java.util.List;

/**
 * Adapter for show the main function list
 */
public class MyListAdapter extends BaseAdapter {
    /**
     * Context object
     */
    private Context mContext;
    /**
     * The caller's list is kept by reference and is never copied.
     */
    private List<TitleDTO> titleDTOS;

    /**
     * Layout inflater
     */
    private LayoutInflater layoutInflater;

    public MyListAdapter(Context context, List<TitleDTO> titleDTOS) {
        this.mContext = context;
        this.titleDTOS = titleDTOS;
        this.layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return titleDTOS.size();
    }

    @Override
    public Object getItem(int position) {
        return titleDTOS.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Get view
     *
     * @param position    position
     * @param convertView convertView
     * @param parent      parent
     * @return view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TitleDTO titleDTO = titleDTOS.get(position);
        ViewHolder viewHolder;
        // A new row is inflated only when the list has no recycled view to reuse; storing the
        // holder as the tag lets later calls skip findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.layout_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icIV = convertView.findViewById(R.id.ic_iv);
            viewHolder.titleTV = convertView.findViewById(R.id.title_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // ic and title are resource ids, as set in MainPersenter.initList, so they go through
        // setImageResource and setText(int).
        viewHolder.icIV.setImageResource(titleDTO.ic);
        viewHolder.titleTV.setText(titleDTO.title);
        return convertView;
    }

    public class ViewHolder {//用来避免重复使用findViewById()，减小开销，提高效率
        ImageView icIV;
        TextView titleTV;
    }
}
