/*
 * Caches the views of one grid cell and binds an Image to them. Selection state, checkmark
 * visibility, cell size and context all come from the owning ImageAdapter.
 */
package com.galbedor.imageselector.adapter;

import android.view.View;
import android.widget.ImageView;

import com.galbedor.powerhelp.R;
import com.squareup.picasso.Picasso;

import java.io.File;

import com.galbedor.imageselector.model.Image;

class ImageViewHolder {

    final ImageAdapter adapter;
    ImageView image;
    ImageView checkmark;
    View mask;

    ImageViewHolder(final ImageAdapter pAdapter, View rootView) {
        adapter = pAdapter;
        image = (ImageView) rootView.findViewById(R.id.image);
        checkmark = (ImageView) rootView.findViewById(R.id.checkmark);
        mask = rootView.findViewById(R.id.mask);
        rootView.setTag(this);
    }


    /**
     * 绑定数据显示界面
     */
    void bind(final Image image_) {
        // ImageAdapter.getImage returns null for the camera slot, so nothing is bound for it.
        if(image_ == null) return;
             if(adapter.showCheckmark) {
                 checkmark.setVisibility(View.VISIBLE);
                 // A selected image gets the selected checkmark and a visible mask; any other
                 // image gets the unselected mark with the mask hidden.
                 if(adapter.selectedImages.contains(image_)) {
                     checkmark.setImageResource(R.drawable.btn_selected);
                     mask.setVisibility(View.VISIBLE);
                 } else {
                     checkmark.setImageResource(R.drawable.btn_unselected);
                     mask.setVisibility(View.GONE);
                 }
             } else {
                 checkmark.setVisibility(View.GONE);
             }

            // Only files that exist go to Picasso. Each is resized to the adapter's cell edge so
            // the decode matches the grid, and the tag groups these loads so they can be paused or
            // cancelled together. Missing files show the default drawable.
            File imageFile = new File(image_.path);
            if (imageFile.exists()) {
                //由图片加载框架负责实现
                Picasso
                        .with(adapter.context)
                        .load(imageFile)
                        .placeholder(R.drawable.default_error)
                        .tag("me.nereo.multi_image_selector.MultiImageSelectorFragment")
                        .resize(adapter.imageSize, adapter.imageSize)
                        .centerCrop()
                        .into(image);
            } else{
                image.setImageResource(R.drawable.default_error);
            }

    }
}
