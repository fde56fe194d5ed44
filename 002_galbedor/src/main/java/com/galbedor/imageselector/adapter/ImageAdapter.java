/*
 * Feeds a photo grid of square cells, each an equal share of the screen width, with an optional
 * camera cell at position 0. The images and selectedImages lists are shared with ImageViewHolder.
 * While binding, the holder reads selectedImages, showCheckmark, imageSize and context. When
 * showCamera is on, grid positions are one ahead of list indexes, so getImage, getCount and
 * getItemViewType must all apply the same offset.
 */
package com.galbedor.imageselector.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import com.galbedor.powerhelp.R;

import java.util.ArrayList;
import java.util.List;

import com.galbedor.imageselector.model.Image;

@SuppressLint("NewApi")
public class ImageAdapter extends BaseAdapter{


    Context context;
    final int imageSize;
    private LayoutInflater inflater;
    private boolean showCamera = true;  //是否显示拍摄照片
    boolean showCheckmark = true; //是否显示选择框
    private List<Image> images = new ArrayList<>();
    List<Image> selectedImages = new ArrayList<>(); //存放选中列表


    public ImageAdapter(Context context, boolean shouldShowCamera, int columnNumber) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = shouldShowCamera;

        WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int width = 0;
        // 13 是 Android 3.2 的版本
        if(Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            mWindowManager.getDefaultDisplay().getSize(size);
            width = size.x;
        } else {
            Display display =  mWindowManager.getDefaultDisplay();
            width = display.getWidth();
        }
        // Cell edge in pixels: a 1080-pixel-wide screen with 3 columns gives 360. columnNumber
        // must be positive or the division throws.
        imageSize = width/ columnNumber;
    }

    /**
     * Scans the list in order and returns the first image whose path matches ignoring case, or
     * null when none matches or the list is empty.
     */
    private Image findImageByPath(String path) {
        if(images==null || images.size()<=0) {
            return null;
        }
        for (Image image : images) {
            if(image.path.equalsIgnoreCase(path)) {
                return image;
            }
        }
        return null;
    }

    public Image getImage(int i) {
        if(showCamera) {
            // With the camera shown, position 0 has no Image and returns null, and position 4 maps
            // to images.get(3).
            return i==0?null:images.get(i - 1);
        } else {
            return images.get(i);
        }
    }


    public void toggleSelection(Image image) {
        // Membership uses List.contains and remove, so it follows Image's equals.
        if(selectedImages.contains(image)) {
            selectedImages.remove(image);
        } else {
            selectedImages.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * Paths with no loaded image are dropped, and setImages clears the selection, so this must run
     * after setImages; the grid refreshes only when something ends up selected.
     */
    public void selectImages(ArrayList<String> images) {
        for (String path : images) {
            Image image = findImageByPath(path);
            if(image!=null) {
                selectedImages.add(image);
            }
        }
        if(selectedImages.size()>0) {
            notifyDataSetChanged();
        }
    }


    public void setImages(List<Image> images) {
        // Clearing the selection first keeps it from pointing at images of the previous list.
        selectedImages.clear();
        if(images!=null && images.size()>0) {
            this.images = images;
        } else {
            this.images.clear();
        }
        notifyDataSetChanged();
    }

    public void setShowCheckmark(boolean showCheckmark) {
        // No refresh is requested here, so the change shows on the next bind.
        this.showCheckmark = showCheckmark;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        if(this.showCamera != showCamera) {
            this.showCamera = showCamera;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        int count = images.size();
        return showCamera ? count+1: count;
    }

    @Override
    public Object getItem(int i) {
        return getImage(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the grid recycle camera cells and image cells separately.
        return 2;
    }

    /**
     * 不显示相机，item是图片,否则是拍照选项(使用不同的类型可以看作是不同的两种布局)
     */
    @Override
    public int getItemViewType(int i) {
        if(showCamera && i==0) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(isShowCamera() && i==0) {
            // The camera cell is inflated anew on each call and does not reuse the recycled view.
            return inflater.inflate(R.layout.list_item_camera,viewGroup,false);
        }
        ImageViewHolder holder;
        if(view == null) {
            view = inflater.inflate(R.layout.list_item_image, viewGroup, false);
            holder = new ImageViewHolder(this,view);
        } else {
            holder = (ImageViewHolder) view.getTag();
        }
        if(holder!= null) {
            holder.bind(getImage(i));
        }

        return view;
    }
}
