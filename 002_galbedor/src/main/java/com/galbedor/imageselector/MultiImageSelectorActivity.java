/*
 * Builds a three-column picture grid and a bar with a folder button and a done button, all in
 * code, fills the grid from one MediaStore query in onCreate, and hands the chosen paths back as a
 * string list. Grid taps go through selectImage: in single mode it finishes at once, and in multi
 * mode it toggles the path in resultList up to maxCount. The folder popup only swaps which list
 * the grid adapter shows, then re-applies resultList. A grid position with no Image starts the
 * camera app, and the output path is kept in cameraFile and saved with the instance state.
 */
package com.galbedor.imageselector;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import com.galbedor.imageselector.adapter.FolderAdapter;
import com.galbedor.imageselector.adapter.ImageAdapter;
import com.galbedor.imageselector.model.Folder;
import com.galbedor.imageselector.model.Image;
import com.galbedor.powerhelp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 多图选择: shows the pictures the device holds, by folder, and returns the chosen paths in
 * "select_result". Extras: "show_camera" (a camera tile first), "max_select_count",
 * "select_count_mode" (0 = one picture, returned on the first tap; 1 = several, returned by the
 * done button).
 */
public class MultiImageSelectorActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Lets onActivityResult tell the camera's reply apart from any other.
     */
    private static final int REQUEST_CAMERA = 100;

    private int maxCount;
    private int mode;
    private ImageAdapter imageAdapter;
    private FolderAdapter folderAdapter;
    /**
     * Every picture found, newest first; this is the list shown for the all-pictures choice.
     */
    private final List<Image> allImages = new ArrayList<>();
    /**
     * One Folder per parent directory, in order of first appearance, so the newest query order
     * puts the folder with the newest picture first.
     */
    private final List<Folder> folders = new ArrayList<>();
    /**
     * Chosen paths in tap order; this same list object is put into the result intent.
     */
    private final ArrayList<String> resultList = new ArrayList<>();
    private Button folderButton, doneButton;
    /**
     * Target of the pending capture; it is null until the camera tile is tapped.
     */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture target when the activity is recreated while the camera app is in
        // front, so onActivityResult can still name the file.
        if (savedInstanceState != null && savedInstanceState.getString("camera_file") != null) {
            cameraFile = new File(savedInstanceState.getString("camera_file"));
        }
        // Defaults when the extras are absent: camera tile shown, at most 9 pictures,
        // several-picture mode.
        boolean showCamera = getIntent().getBooleanExtra("show_camera", true);
        maxCount = getIntent().getIntExtra("max_select_count", 9);
        mode = getIntent().getIntExtra("select_count_mode", 1);

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        imageAdapter = new ImageAdapter(this, showCamera, 3);
        // Checkmarks appear only in mode 1, because mode 0 returns on the first tap.
        imageAdapter.setShowCheckmark(mode == 1);
        grid.setAdapter(imageAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Image image = imageAdapter.getImage(position);
                // A position without an Image is taken as the camera tile.
                if (image == null) {
                    openCamera();
                } else {
                    selectImage(image);
                }
            }
        });

        folderButton = new Button(this);
        folderButton.setText(R.string.folder_all);
        folderButton.setOnClickListener(this);
        doneButton = new Button(this);
        doneButton.setText("完成");
        doneButton.setOnClickListener(this);
        // In single mode the first tap already returns, so the done button is hidden.
        doneButton.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        LinearLayout bar = new LinearLayout(this);
        // Width 0 with weight 1 lets the folder button take all the width the done button leaves.
        bar.addView(folderButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(doneButton);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 makes the grid fill the space above the bar.
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        setContentView(root);

        // Runs synchronously and must come before setFolders and setImages, because it fills the
        // two lists those adapters are given.
        loadImages();
        folderAdapter = new FolderAdapter(this);
        folderAdapter.setFolders(folders);
        imageAdapter.setImages(allImages);
    }

    /**
     * 读取设备中的图片, newest first, and group them by the folder that holds them
     */
    private void loadImages() {
        // Only the DATA column, the file path, is read, with rows ordered by DATE_ADDED
        // descending.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // With no cursor both lists stay empty.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            Image image = new Image(cursor.getString(0));
            allImages.add(image);
            File dir = new File(image.path).getParentFile();
            Folder folder = new Folder();
            // A path with no parent directory is grouped under an empty path and name.
            folder.path = dir == null ? "" : dir.getAbsolutePath();
            // The probe Folder holds only its path; when indexOf finds an equal entry, the stored
            // folder gets the image instead of the probe.
            int index = folders.indexOf(folder);
            if (index < 0) {
                folder.name = dir == null ? "" : dir.getName();
                // The first image seen for a folder becomes its cover, which with newest-first
                // order is its newest picture.
                folder.cover = image;
                folder.images = new ArrayList<>();
                folders.add(folder);
            } else {
                folder = folders.get(index);
            }
            folder.images.add(image);
        }
        cursor.close();
    }

    private void selectImage(Image image) {
        // Single mode: the result holds just this one path.
        if (mode == 0) {
            resultList.add(image.path);
            finishWithResult();
            return;
        }
        // Example: with maxCount 9 and 9 chosen, an unchosen picture hits the early return and
        // nothing changes, but tapping a chosen one still removes it.
        if (resultList.contains(image.path)) {
            resultList.remove(image.path);
        } else if (resultList.size() < maxCount) {
            resultList.add(image.path);
        } else {
            return;
        }
        // The adapter is toggled only after resultList has changed, so the checkmarks match the
        // list.
        imageAdapter.toggleSelection(image);
    }

    private void openCamera() {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "powerhelp");
        dir.mkdirs();
        // The file name is the current time in milliseconds, inside a powerhelp directory on
        // external storage; mkdirs leaves an existing directory alone.
        cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full picture to this file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void showFolders() {
        final ListPopupWindow popup = new ListPopupWindow(this);
        popup.setAdapter(folderAdapter);
        popup.setAnchorView(folderButton);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                folderAdapter.setSelected(position);
                Folder folder = folderAdapter.getFolder(position);
                if (folder == null) {
                    folderButton.setText(R.string.folder_all);
                    imageAdapter.setImages(allImages);
                } else {
                    folderButton.setText(folder.name);
                    imageAdapter.setImages(folder.images);
                }
                // setImages gives the adapter a new list, so the chosen paths are re-applied to
                // keep checkmarks on the pictures still chosen.
                imageAdapter.selectImages(resultList);
                popup.dismiss();
            }
        });
        popup.show();
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // In mode 1 this can be an empty list if done is tapped before any picture is chosen.
        data.putStringArrayListExtra("select_result", resultList);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == folderButton) {
            showFolders();
        } else if (v == doneButton) {
            finishWithResult();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated activity still knows where the camera wrote its picture.
        if (cameraFile != null) {
            outState.putString("camera_file", cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture adds nothing and leaves the selector open.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            resultList.add(cameraFile.getAbsolutePath());
            finishWithResult();
        }
    }
}
