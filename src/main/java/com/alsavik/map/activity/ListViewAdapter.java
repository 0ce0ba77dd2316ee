/*
 * Binds a list of Overlay records to list rows, filling a name, a telephone and an address text
 * view in each row. The row layout and the view ids are looked up by resource type and name
 * through FakeR rather than through compile-time R constants.
 */
package com.alsavik.map.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter extends BaseAdapter {
    List<Overlay> list=new ArrayList<Overlay>();
    Context context;
    FakeR fakeR;
    String key;
    public ListViewAdapter(Context context,List<Overlay> list) {
        this.list=list;
        this.context=context;
        fakeR=new FakeR(context);
    }
    /**
     * Only swaps the backing list; as with any BaseAdapter, the list view redraws only after
     * notifyDataSetChanged is called.
     */
    public void setList(List<Overlay> list){
        this.list=list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Overlay getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position, so ids follow the current order of the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Overlay lay=list.get(position);
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(  
                Context.LAYOUT_INFLATER_SERVICE);  
        // A fresh row is inflated for each call, so the convertView passed in is not reused.
        convertView = mInflater.inflate(fakeR.getId("layout", "activity_overlay_item"),null);
        
       
        TextView name = (TextView) convertView.findViewById(fakeR.getId("id", "name"));
        name.setText(lay.name);
        TextView tel = (TextView) convertView.findViewById(fakeR.getId("id", "tel"));
        
        
        tel.setText(lay.tel);
        TextView address = (TextView) convertView.findViewById(fakeR.getId("id", "address"));
        // The four address parts are joined with no separator, e.g. province "A", city "B", region
        // "C" and address "D" display as "ABCD".
        address.setText(lay.province+lay.city+lay.region+lay.address);
        
        return convertView;
    }

}
