package com.evdania.application;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.evdania.R;
import com.evdania.api.ApiClient;
import com.evdania.features.ListAction;
import com.evdania.features.MyZambiaActionReturnTypes;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: logging, the device token, the camera and gallery files, and the server task
 * and display texts of a list action.
 */
public class Assist {
    private static final String TAG = "Evdania";

    public enum MessageType {
        Information, Error
    }

    public static void Log(String text, MessageType type) {
        if (type == MessageType.Error) {
            Log.e(TAG, text);
        } else {
            Log.i(TAG, text);
        }
    }

    /**
     * This device's notification token, the same one ApiClient sends.
     */
    public static String GetFCMToken(Context context) {
        return ApiClient.GetAPIToken();
    }

    /**
     * Builds a camera intent that writes the picture to a new file shared through the FileProvider.
     * The file's path and content URI come back in the extras "path" and "uri". Returns null when
     * no camera app is there or no file can be made.
     */
    public static Intent DispatchTakePictureIntent(Activity activity, int requestCode, String path) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) == null) {
            Log("No camera app to take the picture.", MessageType.Error);
            return null;
        }
        File photoFile;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            photoFile = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
        } catch (IOException ex) {
            Log("The picture file could not be created: " + ex.getMessage(), MessageType.Error);
            return null;
        }
        Uri photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        takePictureIntent.putExtra("path", photoFile.getAbsolutePath());
        takePictureIntent.putExtra("uri", photoUri.toString());
        return takePictureIntent;
    }

    /**
     * Asks the media scanner to add the picture to the gallery.
     */
    public static void AddGalleryPic(String path, Context context) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * The display name of a content URI, or null when the provider gives none.
     */
    public static String GetUriFileName(ContentResolver resolver, Uri uri) {
        Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * For Action, the server task of the action: "Get" and the type's name without "View", e.g.
     * ViewMostLikedAreas gives GetMostLikedAreas. For Title and Description, the display text.
     */
    public static String GetActionTitleDescription(ListAction action, Context context, MyZambiaActionReturnTypes type) {
        if (type == MyZambiaActionReturnTypes.Action) {
            return "Get" + action.Type.name().replaceFirst("^View", "");
        }
        boolean title = type == MyZambiaActionReturnTypes.Title;
        switch (action.Type) {
            case ViewFavoriteAreas:
                return context.getString(title ? R.string.title_favorite_areas : R.string.desc_favorite_areas);
            case ViewMostViewedAreas:
                return context.getString(title ? R.string.title_most_viewed_areas : R.string.desc_most_viewed_areas);
            case ViewLikedAreas:
                return context.getString(title ? R.string.title_liked_areas : R.string.desc_liked_areas);
            case ViewMostLikedAreas:
                return context.getString(title ? R.string.title_most_liked_areas : R.string.desc_most_liked_areas);
            case ViewMostDislikedAreas:
                return context.getString(title ? R.string.title_most_disliked_areas : R.string.desc_most_disliked_areas);
            case ViewMostSavedAreas:
                return context.getString(title ? R.string.title_most_saved_areas : R.string.desc_most_saved_areas);
            default:
                return "";
        }
    }

    /**
     * The server task of the action's summary list: its task with "Summary" added.
     */
    public static String GetSummaryAction(ListAction action) {
        return GetActionTitleDescription(action, null, MyZambiaActionReturnTypes.Action) + "Summary";
    }
}
