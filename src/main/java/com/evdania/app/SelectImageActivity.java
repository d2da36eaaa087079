package com.evdania.app;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evdania.R;
import com.evdania.android.GlideApp;
import com.evdania.application.Assist;

public class SelectImageActivity extends AppCompatActivity {

    ImageView img_comment;

    String mCurrentPhotoPath;
    String mCurrentPhotoUri;

    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int PICK_PHOTO_FROM_GALLERY = 2;
    private static final int STORAGE_PERMISSION_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);

        //setting up visual properties
        img_comment = findViewById(R.id.img_selected);

        //restore bundles
        if (savedInstanceState != null) {
            mCurrentPhotoUri = savedInstanceState.getString("path");
            // The camera's file, which is added to the gallery once the camera returns.
            mCurrentPhotoPath = savedInstanceState.getString("photoPath");
            if (mCurrentPhotoUri != null) {
                //update image view
                GlideApp.with(this)
                        .load(mCurrentPhotoUri)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(img_comment);
            }
        }

        if (!hasStoragePermission()) {
            //ASK permissions required
            /* Requesting Permission at Runtime *****************************************
            * On API > 23, be prepared that the user might deny the access and be ready
            * with recovery logic. ************/
            showRequestPermissionsInfoAlertDialog();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", mCurrentPhotoPath);
        if (mCurrentPhotoUri != null) {
            outState.putString("path", mCurrentPhotoUri);
            Assist.Log("Saving img location.",
                    Assist.MessageType.Information);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.image_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.action_select_gallery) {
            Intent pickFromGallery;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                pickFromGallery =
                        new Intent(Intent.ACTION_OPEN_DOCUMENT);
                pickFromGallery.addCategory(Intent.CATEGORY_OPENABLE);
            }else{
                pickFromGallery =
                        new Intent(Intent.ACTION_GET_CONTENT);
            }
            pickFromGallery.setType("image/*");
            startActivityForResult(pickFromGallery, PICK_PHOTO_FROM_GALLERY);
        } else if (id == R.id.action_select_camera) {
            Intent takePictureIntent = Assist.DispatchTakePictureIntent(this, REQUEST_IMAGE_CAPTURE, mCurrentPhotoPath);
            if (takePictureIntent != null) {
                mCurrentPhotoPath = takePictureIntent.getStringExtra("path");
                mCurrentPhotoUri = takePictureIntent.getStringExtra("uri");
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }

        } else if (id == R.id.action_select_complete) {
            //provide intent for supplied image
            Intent data = new Intent();
            if (mCurrentPhotoUri != null && !mCurrentPhotoUri.equals("")) {
                data.putExtra("imgUri", mCurrentPhotoUri);
                setResult(RESULT_OK, data);
                finish();
            }else{
                Toast.makeText(this, getString(R.string.message_select_image), Toast.LENGTH_SHORT).show();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            //load our image
            GlideApp.with(this)
                    .load(mCurrentPhotoUri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img_comment);
            Assist.AddGalleryPic(mCurrentPhotoPath, this);
        }
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode != RESULT_OK) {
            // No photo was taken, so the camera's empty file is not a selected image.
            mCurrentPhotoUri = null;
        }
        if (requestCode == PICK_PHOTO_FROM_GALLERY && resultCode == RESULT_OK) {
            if (returnedIntent == null) {
                return;
            }
            mCurrentPhotoUri = returnedIntent.getDataString();
            //load our image view
            GlideApp.with(this)
                    .load(mCurrentPhotoUri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img_comment);
        }
    }

    /* Requesting Permission at Runtime
  * On API > 23, be prepared that the user might deny the access and be ready
  * with recovery logic. */

    private void showRequestPermissionsInfoAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.lbl_permission_dialog_title));
        builder.setMessage(getString(R.string.lbl_permission__dialog_msg));
        builder.setPositiveButton(getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Send the permission request
                requestStoragePermission();
            }
        });
        builder.show();
    }

    private boolean hasStoragePermission() {
        return (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The dialog just shown is the rationale, so the permission is asked for again.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_CODE);

        } else {

            // Storage permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_CODE);
        }
    }

}
