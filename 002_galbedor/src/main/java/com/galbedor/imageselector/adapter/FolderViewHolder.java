/*
 * Caches the child views of one folder row and fills them from a Folder, reading the context
 * through the owning FolderAdapter.
 */
package com.galbedor.imageselector.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedor.powerhelp.R;
import com.squareup.picasso.Picasso;

import java.io.File;

import com.galbedor.imageselector.model.Folder;

class FolderViewHolder {

    final FolderAdapter adapter;

    ImageView cover;
    TextView name;
    TextView path;
    TextView size;
    ImageView indicator;

    FolderViewHolder(FolderAdapter pAdapter, View rootView) {
        this.adapter = pAdapter;
        cover = (ImageView)rootView.findViewById(R.id.cover);
        name = (TextView)rootView.findViewById(R.id.name);
        path = (TextView)rootView.findViewById(R.id.path);
        size = (TextView)rootView.findViewById(R.id.size);
        indicator = (ImageView)rootView.findViewById(R.id.indicator);
        // Storing the holder as the view tag is what lets FolderAdapter.getView recover it when
        // the row is recycled.
        rootView.setTag(this);
    }

    /**
     * 绑定文件夹项
     */
    void bind(Folder folder) {
        // A null folder leaves the recycled row showing what it had before.
        if(folder!=null) {
            name.setText(folder.name);
            path.setText(folder.path);

            if(folder.images!=null) {
                size.setText(String.format("", folder.images.size(),adapter.context.getResources().getString(R.string.photo_unit)));
            } else {
                // With no image list the count shows as an asterisk followed by the unit.
                size.setText("*"+adapter.context.getResources().getString(R.string.photo_unit));
            }
            // Without a cover the default drawable is set directly, so a recycled row does not
            // keep another folder's picture.
            if(folder.cover!=null) {
                Picasso
                        .with(adapter.context)
                        .load(new File(folder.cover.path))
                        .placeholder(R.drawable.default_error)
                        .resizeDimen(R.dimen.folder_cover_size,R.dimen.folder_cover_size)
                        .centerCrop()
                        .into(cover);
            }else{
                cover.setImageResource(R.drawable.default_error);
            }
        }
    }

}
