/*
 * Binds each captured FileModel to a row showing its name, its link, a type icon chosen from its
 * MIME type and, when the length is above 1, its size. Every row's download icon gets the hosting
 * ActivityCatchLink's shared listener and the model as its tag, which that listener reads to know
 * which file to download. The context must therefore be an ActivityCatchLink, or the cast in
 * getView fails.
 */
package idm.downloader.downloadmanager.downloadcatcher;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import idm.downloader.downloadmanager.R;
import idm.downloader.downloadmanager.Util;
import idm.downloader.downloadmanager.model.FileModel;

import java.util.List;

public class DownloadLinkAdapter extends ArrayAdapter<FileModel>{

    Activity context = null;
    int layoutId;
    List<FileModel>listFile;
    /**
     * Shared across calls and reassigned in every getView, so these point only to the views of the
     * row most recently bound.
     */
    TextView tvTitle,tvFileSize,tvLink;
    ImageView icon,downloadIcon,iconItem;



    public DownloadLinkAdapter(Activity context,int layoutId,List<FileModel>listFile){
        super(context,layoutId,listFile);
        this.context = context;
        this.layoutId = layoutId;
        this.listFile = listFile;

    }

    @Override
    public View getView(int position,View convertView,ViewGroup parent){
        View row = convertView;

        // A reused row keeps the previous file's values, which is why every view below is set
        // again.
        if(row == null){
            LayoutInflater inflater = context.getLayoutInflater();
            row=inflater.inflate(layoutId,null);
        }

        final FileModel fileModel = listFile.get(position);
        tvTitle = (TextView)row.findViewById(R.id.tv_title);
        tvFileSize = (TextView)row.findViewById(R.id.tv_file_size);
        tvLink = (TextView)row.findViewById(R.id.tv_link);
        // icon and iconItem look up the same view id, so both refer to one ImageView.
        icon = (ImageView)row.findViewById(R.id.iconItem);
        downloadIcon = (ImageView)row.findViewById(R.id.download_ico);
        iconItem = (ImageView)row.findViewById(R.id.iconItem);

        //listener downloadIcon
        downloadIcon.setOnClickListener(((ActivityCatchLink)context).listenerDownloadButton);

        //set background
        iconItem.setBackgroundResource(Util.getResFileTypeByMime(fileModel.getMimeType()));

        //set title
        tvTitle.setText(fileModel.getName());

        //set file size
        if(fileModel.getLength() > 1){
            // Only lengths above 1 are shown; for example 2048 is formatted through
            // Util.formatSizeNumber, while 0 or 1 hides the field.
            tvFileSize.setText(Util.formatSizeNumber(fileModel.getLength()));
            tvFileSize.setVisibility(View.VISIBLE);
        }else{
            // Hiding it is needed because a reused row may still show the previous file's size.
            tvFileSize.setVisibility(View.GONE);
        }

        tvLink.setText(""+fileModel.getUrl());

        icon.setTag(fileModel);
        // This tag is what listenerDownloadButton casts back to FileModel when the icon is
        // clicked.
        downloadIcon.setTag(fileModel);

        return row;
    }
}
