/*
 * Fills list rows from DrawerModel items, each row showing an icon, a name and an optional badge
 * text. getView uses the holder pattern: a freshly inflated row stores its three child views in a
 * DrawerItemHolder set as the view's tag, and a recycled row reads that tag back instead of
 * looking its children up again.
 */
package net.lanviza.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lanviza.R;

public class DrawerAdapter extends ArrayAdapter<DrawerModel> {
    Context context;
    private int layoutResID;
    private List<DrawerModel> drawerModelList;
    /**
     * The context must be an Activity because getView casts it to get a layout inflater, and the
     * layout must contain tv_name, tv_badge and iv_icons.
     */
    public DrawerAdapter(Context context, int layoutResourceID, ArrayList<DrawerModel> listItem) {
        super(context, layoutResourceID, listItem);
        this.context = context;
        drawerModelList = listItem;
        layoutResID = layoutResourceID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItemHolder drawerItemHolder;
        View view = convertView;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            drawerItemHolder = new DrawerItemHolder();
            // Passing parent with attachToRoot false applies the parent's layout params to the row
            // without adding the row to the parent; the ListView adds it itself.
            view = inflater.inflate(layoutResID,  parent, false);
            drawerItemHolder.ItemName = view.findViewById(R.id.tv_name);
            drawerItemHolder.ItemCount = view.findViewById(R.id.tv_badge);
            drawerItemHolder.icon = view.findViewById(R.id.iv_icons);
            view.setTag(drawerItemHolder);
        } else {
            drawerItemHolder = (DrawerItemHolder) view.getTag();
        }

        DrawerModel drawerModel = drawerModelList.get(position);
        // imgResID must name a drawable resource, because it is resolved through the view's
        // resources for every bind.
        drawerItemHolder.icon.setImageDrawable(view.getResources().getDrawable(drawerModel.getImgResID()));
        drawerItemHolder.ItemName.setText(drawerModel.getItemName());

        // The badge is hidden with GONE rather than left as it is, because a recycled row may
        // still hold another item's visible count.
        if (drawerModel.getBadge()) {
            drawerItemHolder.ItemCount.setText(drawerModel.getCount());
            drawerItemHolder.ItemCount.setVisibility(View.VISIBLE);
        } else {
            drawerItemHolder.ItemCount.setVisibility(View.GONE);
        }
        return view;
    }

    private static class DrawerItemHolder {
        TextView ItemName, ItemCount;
        ImageView icon;
    }
}
