/*
 * Opens the camera or the gallery according to the "mode" extra, turns the returned image into a
 * file path, then either shows it for cropping and rotating before a save or downsamples it and
 * saves it at once, as chosen by the "clipImage" extra. A saved image ends the screen with
 * RESULT_OK and the extras "text" (absolute path of the JPEG) and "requestCode" (copied from the
 * launching intent). Cancelling, a failed pick or a write error ends it with RESULT_CANCELED.
 * fileName is taken from the picked path and reused as the output name, and cameraFile keeps the
 * capture target between starting the camera and getting its result.
 */
package com.galsavio.yeedriving.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.base.BaseActivity;
import com.galsavio.yeedriving.utils.PathUtil;
import com.galsavio.yeedriving.widget.clipimage.ClipImageLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 从相册或相机获取图片Activity
 */

public class PhotographOrAlbumActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values accepted in the "mode" extra. Any other value starts no picker.
     */
    public static final int FROM_CAMERA = 1;
    public static final int FROM_ALBUM = 2;
    private int curSelectMode = FROM_ALBUM;//获取图片方式，默认为相册
    /**
     * Both camera captures and names saved by doSave start with this prefix.
     */
    private final String FRONT_FILENAME = "YD";//前缀
    ClipImageLayout clipImageLayout;
    Button btnRotate, btnSave;
    /**
     * Where the camera is told to write. On result it is checked for existence, not taken from the
     * returned intent.
     */
    File cameraFile;
    Bitmap bmAfterSelect;
    int requestCode;
    boolean clipImage = true;
    /**
     * Tell the two picker results apart in onActivityResult.
     */
    private final int REQUEST_CODE_CAMERA = 6010;
    private final int REQUEST_CODE_ALBUM = 6020;
    /**
     * Replaced by the last path segment of the picked file before any save.
     */
    String fileName = "pic.jpg";//图片名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photograph_or_album);

        initTitlebar(getString(R.string.select_image), false);

        clipImage = getIntent().getBooleanExtra("clipImage", true);
        curSelectMode = getIntent().getIntExtra("mode", FROM_ALBUM);

        if (curSelectMode == FROM_ALBUM) {
            selectPicFromAlbum();
        } else if (curSelectMode == FROM_CAMERA) {
            selectPicFromCamera();
        }

        // Read after the picker is started; it is still set in time, since the result is delivered
        // after onCreate returns.
        requestCode = getIntent().getIntExtra("requestCode", 0);

        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        clipImageLayout = (ClipImageLayout) findViewById(R.id.ClipImageLayout_PhotographOrAlbumActivity_clipImage);
        setTitlebarLeftButton(getString(R.string.abandon), this);
        btnRotate = (Button) findViewById(R.id.Button_PhotographOrAlbumActivity_rotate);
        btnRotate.setOnClickListener(this);
        btnSave = (Button) findViewById(R.id.Button_PhotographOrAlbumActivity_save);
        btnSave.setOnClickListener(this);
    }

    /**
     * 从相册、相机获取图片成功后
     */
    private void selectPicSuccess(String filePath) {
        // Example: "/sdcard/DCIM/a.jpg" gives "a.jpg". A path with no "/" gives lastIndexOf -1, so
        // the whole string is kept.
        fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        if (clipImage) {
            // Loads without blocking. Only completion is handled, so a failed load leaves the clip
            // area empty and the screen open.
            ImageLoader.getInstance().loadImage("file://" + filePath, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
                    clipImageLayout.setImageSourceBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                }
            });
        } else {
            // Without clipping, scaleImage saves and closes the screen itself.
            scaleImage(filePath);
        }

    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 从相册、相机获取图片失败后
     */
    private void selectPicFailed() {
        setResult(RESULT_CANCELED);
        finish();
    }


    private void selectPicFromCamera() {
        // With no SD card there is nowhere to put the capture, so the screen closes as cancelled.
        if (!PathUtil.isExitsSdcard()) {
            Toast.makeText(getApplicationContext(), res.getString(R.string.cant_take_pic), Toast.LENGTH_SHORT).show();
            selectPicFailed();
            return;
        }
        String imageFolderPath = PathUtil.getFolderPathOfImage();
        // Example: "YD1700000000000.jpg". The prefix is already present, so doSave does not add it
        // again.
        String fileName = FRONT_FILENAME + System.currentTimeMillis() + ".jpg";
        cameraFile = new File(imageFolderPath, fileName);

        // Creates the image folder before the camera writes to EXTRA_OUTPUT.
        cameraFile.getParentFile().mkdirs();
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
    }

    private void selectPicFromAlbum() {
        Intent intent;
        // Below KitKat a generic GET_CONTENT chooser filtered to images is used; from KitKat on,
        // the media store picker is opened directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_ALBUM);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK cancels the screen. An OK result with no camera file, no data
        // or no Uri does nothing and leaves the screen open.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                if (cameraFile != null && cameraFile.exists()) {
                    selectPicSuccess(cameraFile.getAbsolutePath());
                }
            } else if (requestCode == REQUEST_CODE_ALBUM) {
                if (data == null) {
                    return;
                }
                Uri selectedMedia = data.getData();
                if (selectedMedia != null) {
                    // The request code is passed on so that the switch below takes the album
                    // branch.
                    getMediaFileByUri(selectedMedia, requestCode);
                }
            }
        } else {
            selectPicFailed();
        }
    }

    /**
     * 根据返回的Uri获取文件路径
     */
    private void getMediaFileByUri(Uri selectedMedia, int requestCode) {
        String mediaPath = "";
        Cursor cursor = getContentResolver().query(selectedMedia, null, null, null, null);
        if (cursor != null) {
            // The "_data" column holds a file path. An empty cursor, a missing column, a null value
            // or the text "null" is treated as a failure.
            boolean hasRow = cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex("_data");
            mediaPath = hasRow && columnIndex != -1 ? cursor.getString(columnIndex) : null;
            cursor.close();
            if (mediaPath == null || mediaPath.equals("null")) {
                Toast toast = Toast.makeText(this, res.getString(R.string.get_path_failed), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                selectPicFailed();
                return;
            }
            // Only REQUEST_CODE_ALBUM is handled; any other code reads the path and does nothing
            // with it.
            switch (requestCode) {
                case REQUEST_CODE_ALBUM:// 本地图片
                    selectPicSuccess(mediaPath);
                    break;
            }
        } else {
            // Without a cursor, the Uri's path is used as the file path.
            File file = new File(selectedMedia.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, res.getString(R.string.get_path_failed), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                selectPicFailed();
                return;
            }

            mediaPath = file.getAbsolutePath();
            switch (requestCode) {
                case REQUEST_CODE_ALBUM:// 本地图片
                    selectPicSuccess(mediaPath);
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v == btnTitlebarLeft) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == btnTitlebarRight || v == btnSave) {
            doSave();
        } else if (v == btnRotate) {
            clipImageLayout.rotate();
        }
    }

    /**
     * 保存截取后的图片
     */
    private void doSave() {
        progressShow(getString(R.string.save), false);
        int compressRate = 100;
        // The crop currently shown in the layout, including any rotation applied.
        Bitmap bmAvatar = clipImageLayout.clip();

        // Images wider than 300 pixels are saved at JPEG quality 50, others at 100. Example: 640
        // wide gives 50, 300 wide gives 100.
        if (bmAvatar.getWidth() > 300) {
            compressRate = 50;
        }
        // Example: "a.jpg" becomes "YDa.jpg", while "YD123.jpg" stays as it is.
        fileName = fileName.startsWith(FRONT_FILENAME) ? fileName : FRONT_FILENAME + fileName;

        File outputFile = new File(PathUtil.getFolderPathOfImage(), fileName);

        // Any existing file with the same name is deleted first and then overwritten. A write
        // error closes this screen as cancelled, so no path to a missing file is returned.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(outputFile);
            if (!bmAvatar.compress(Bitmap.CompressFormat.JPEG, compressRate, fos)) {
                throw new IOException("JPEG not written: " + outputFile);
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            progressHide();
            selectPicFailed();
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        progressHide();
        Intent intent = new Intent();
        // These two extras are what the caller receives with RESULT_OK.
        intent.putExtra("text", outputFile.getAbsolutePath());
        intent.putExtra("requestCode", requestCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 缩放图片
     */
    private void scaleImage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, so the sample size can be chosen
        // before any pixels are loaded.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        int limit = 1280;
        int be = 1;
        // The sample size is the integer ratio of the long side to 1280. For example, 3000x2000
        // gives 3000/1280 = 2. A square image counts its width as the long side.
        if (w >= h && w > limit) {
            be = newOpts.outWidth / limit;
        } else if (w < h && h > limit) {
            be = newOpts.outHeight / limit;
        }
        // Keeps the sample size at least 1.
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        // A file that does not decode as an image closes this screen as cancelled.
        if (bitmap == null) {
            selectPicFailed();
            return;
        }
        // Uses the same quality rule as doSave, applied to the downsampled bitmap.
        progressShow(getString(R.string.save), false);
        int compressRate = 100;

        if (bitmap.getWidth() > 300) {
            compressRate = 50;
        }

        // No prefix is added here, unlike doSave. A camera capture lives in this same folder under
        // this same name, so its file is deleted and rewritten from the decoded bitmap.
        File outputFile = new File(PathUtil.getFolderPathOfImage(), fileName);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(outputFile);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, fos)) {
                throw new IOException("JPEG not written: " + outputFile);
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            progressHide();
            selectPicFailed();
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        progressHide();
        Intent intent = new Intent();
        intent.putExtra("text", outputFile.getAbsolutePath());
        intent.putExtra("requestCode", requestCode);
        setResult(RESULT_OK, intent);
        finish();
    }
}
