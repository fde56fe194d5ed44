/*
 * Backs a folder list whose first row stands for all photos, followed by one row per Folder. Rows
 * are bound through FolderViewHolder. The adapter creates a holder for each new view and recovers
 * it from the view tag on recycled ones. The selected field decides which row shows its indicator,
 * and both setFolders and setSelected redraw through notifyDataSetChanged. Row positions are one
 * ahead of list indexes, so position 3 maps to folders.get(2).
 */
package com.galbedor.imageselector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galbedor.powerhelp.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.galbedor.imageselector.model.Folder;

public class FolderAdapter extends BaseAdapter {

    Context context;

    private LayoutInflater inflater;

    private List<Folder> folders = new ArrayList<>();

    /**
     * Row position of the current choice, where 0 is the all-photos row; it is compared with row
     * positions, not folder indexes.
     */
    int selected = 0;

    public FolderAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        coverSize = this.context.getResources().getDimensionPixelOffset(R.dimen.folder_cover_size);
    }

    /**
     * 根据每个文件夹的图片数量返回图片总数
     */
    private int countPhotos() {
        // Adds up image counts across all folders for the all-photos row; folders holding 5, 2 and
        // 0 images give 7, and an empty list gives 0.
        int totalCount = 0;
        if(folders == null || folders.size()<=0) {
            return totalCount;
        }

        for (Folder f : folders) {
            totalCount += f.images.size();
        }
        return totalCount;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * 根据位置返回选择的文件夹
     */
    public Folder getFolder(int i) {
        // Position 0 is the all-photos row, which has no Folder, so callers get null.
        if(i == 0) return null;
        return folders.get(i-1);
    }

    public void setFolders(List<Folder> folders) {
        // A non-empty list is kept by reference, while null or empty clears the list already held,
        // so the field is never null.
        if(folders!=null && folders.size()>0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }
        notifyDataSetChanged();
    }

    public void setSelected(int position) {
         if(selected != position) {
             selected = position;
             notifyDataSetChanged();
         }
    }

    @Override
    public int getCount() {
        // One more than the folder count for the all-photos row, so even an empty list shows one
        // row.
        return folders.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return getFolder(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    // 封面或文件夹图片的大小
    int coverSize;

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FolderViewHolder holder;
        if(view == null) {
            view = inflater.inflate(R.layout.list_item_folder, viewGroup, false);
            holder = new FolderViewHolder(this,view);
        } else {
            holder = (FolderViewHolder) view.getTag();
        }
        if(holder != null) {
            // The all-photos row shows the photo total and borrows the first folder's cover; with
            // no folders the cover keeps whatever the recycled view showed.
            if(i==0) {
                holder.name.setText(R.string.folder_all);
                holder.path.setText("/sdcard");
                holder.size.setText(String.format("",countPhotos(), context.getResources().getString(R.string.photo_unit)));
                if(folders.size()>0) {
                    Folder f = folders.get(0);
                    Picasso
                            .with(context)
                            .load(new File(f.cover.path))
                            .error(R.drawable.default_error)
                            .resizeDimen(R.dimen.folder_cover_size, R.dimen.folder_cover_size)
                            .centerCrop()
                            .into(holder.cover);
                }
            } else {
                holder.bind(getFolder(i));
            }

            if(selected == i) {
                holder.indicator.setVisibility(View.VISIBLE);
            }else{
                holder.indicator.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }
}
