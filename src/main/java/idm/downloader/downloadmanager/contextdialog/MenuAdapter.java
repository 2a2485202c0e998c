/*
 * Supplies the rows of a dialog menu list: each row pairs the label at its position in the given
 * string array with a fixed icon chosen by that same position. Row views are inflated once and
 * reused through a ViewHolder stored as the view's tag, so later calls only set the text and image
 * again.
 */
package idm.downloader.downloadmanager.contextdialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import idm.downloader.downloadmanager.R;

public class MenuAdapter extends BaseAdapter {


    private LayoutInflater layoutInflater;
    private String []listData;
    private int layout;

    public MenuAdapter(Context aContext, int layout, String[] listData) {
        layoutInflater = LayoutInflater.from(aContext);
        this.layout = layout;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        // The row count follows the array length, so the menu shows as many rows as labels were
        // passed in.
        return listData.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the label, so a caller using getItem gets an
        // Integer index to act on.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse; the holder built here is stored
        // as the tag so the else branch can fetch the same child views without another lookup.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.dialog_menu_list_item, parent,false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView
                    .findViewById(R.id.text_view);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.image_view);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position picks both label and icon, e.g. position 2 shows listData[2] with the open
        // drawable, so labels must be ordered as delete, delete_file, open, redownload, copy.
        switch(position){
            case 0:
                holder.textView.setText(listData[0]);
                holder.imageView.setImageResource(R.drawable.delete);
                break;
            case 1:
                holder.textView.setText(listData[1]);
                holder.imageView.setImageResource(R.drawable.delete_file);
                break;
            case 2:
                holder.textView.setText(listData[2]);
                holder.imageView.setImageResource(R.drawable.open);
                break;
            case 3:
                holder.textView.setText(listData[3]);
                holder.imageView.setImageResource(R.drawable.redownload);
                break;
            case 4:
                holder.textView.setText(listData[4]);
                holder.imageView.setImageResource(R.drawable.copy);
                break;
        }

        return convertView;
    }

    /**
     * Caches a row's two child views so a reused row is filled again without calling findViewById.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
