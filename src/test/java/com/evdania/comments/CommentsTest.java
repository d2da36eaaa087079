/*
 * Exercises commenting in CommentsActivity as a user reaches it from an area row. It covers
 * posting text comments, refusing blank ones, attaching an image chosen or taken through
 * SelectImageActivity, asking again for storage permission, and replying to a comment.
 * areaComments opens Lusaka's areas, clicks the Comments button on the first row and returns the
 * intent that click started, which open and send then drive. The last test checks
 * ProgressRequestBody's upload percentages on their own.
 */
package com.evdania.comments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.evdania.R;
import com.evdania.Screens;
import com.evdania.api.ProgressRequestBody;
import com.evdania.app.SelectImageActivity;
import com.evdania.app.TownAreasActivity;
import com.evdania.features.MyZambiaData;
import com.evdania.features.MyZambiaFeature;
import com.evdania.features.MyZambiaPostType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CommentsTest extends Screens {

    /** The intent the Comments button of Kabulonga's row fires in Lusaka's areas. */
    private Intent areaComments() {
        // Only the id is set; id 1 is the town whose areas include Kabulonga.
        MyZambiaData town = new MyZambiaData(MyZambiaPostType.Post, MyZambiaFeature.MyZambiaTown);
        town.post_id = "1";
        Activity areas = Robolectric.buildActivity(TownAreasActivity.class,
                new Intent().putExtra("item", town)).setup().get();
        RecyclerView rows = list(areas.findViewById(R.id.frame_layout));
        // Waits for Kabulonga to be among the shown rows before the first row's button is clicked.
        waitFor(() -> rows.getChildCount() > 0 && texts(rows).contains("Kabulonga"));
        rows.getChildAt(0).findViewById(R.id.btn_comments).performClick();
        // The intent is returned unstarted, so each test opens it, or opens it again, as it needs.
        return shadowOf(areas).getNextStartedActivity();
    }

    private static CommentsActivity open(Intent intent) {
        CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        // Waits until the fragment's list is empty or starts with a Post-type item, the post the
        // comments belong to, so the tests can count comments from index 1.
        waitFor(() -> activity.frag.items.size() == 0 || activity.frag.items.get(0).PostType == MyZambiaPostType.Post);
        return activity;
    }

    private static List<String> send(CommentsActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.edittext_chatbox)).setText(text);
        View send = activity.findViewById(R.id.button_chatbox_send);
        send.performClick();
        // Waiting for the send button to be enabled lets the post finish before the rows are read.
        waitFor(send::isEnabled);
        return texts(list(activity.findViewById(R.id.frame_layout)));
    }

    @Test
    public void postsCommentsOnTop() {
        CommentsActivity activity = open(areaComments());
        // Index 0 is the post itself, so the newest comment is expected at index 1.
        assertEquals("Power back at 18:00", send(activity, "Power back at 18:00").get(1));
        // The chat box must be emptied after a successful send.
        assertEquals("", ((EditText) activity.findViewById(R.id.edittext_chatbox)).getText().toString());
        List<String> shown = send(activity, "Off again");
        assertEquals("Off again", shown.get(1));
        // The earlier comment moves below the new one, so new comments go on top.
        assertTrue(shown.indexOf("Power back at 18:00") > 1);
    }

    @Test
    public void blankCommentOnlyPrompts() {
        CommentsActivity activity = open(areaComments());
        send(activity, "  ");
        assertEquals(activity.getString(R.string.enter_comment_prompt), ShadowToast.getTextOfLatestToast());
        // A text of only spaces shows the prompt toast and sends no AddComment request at all.
        assertEquals(0, server.requestCount("AddComment"));
    }

    @Test
    public void postsImageWithProgress() throws Exception {
        CommentsActivity activity = open(areaComments());
        activity.findViewById(R.id.button_chatbox_image).performClick();
        // The image button starts SelectImageActivity for a result; its intent is kept to deliver
        // the result back later.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class, pick).setup().get();
        shadowOf(select).clickMenuItem(R.id.action_select_complete);
        // Completing before any image is chosen only shows the select-image message.
        assertEquals(select.getString(R.string.message_select_image), ShadowToast.getTextOfLatestToast());

        // The gallery answers with a content URI, here one of the app's own FileProvider.
        File file = new File(select.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "outage.jpg");
        // 5000 zero bytes are enough to give the upload something to report progress on.
        Files.write(file.toPath(), new byte[5000]);
        Uri image = FileProvider.getUriForFile(select, "com.evdania.fileprovider", file);
        shadowOf(select).clickMenuItem(R.id.action_select_gallery);
        // Feeds the gallery's answer, the FileProvider URI, back to the selector as an OK result.
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(image));
        shadowOf(select).clickMenuItem(R.id.action_select_complete);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // Hands the selector's result to the comments screen as the answer to its original pick
        // request.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());

        RecyclerView rows = list(activity.findViewById(R.id.frame_layout));
        send(activity, "Look");
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.img_comment).getVisibility());
        // The upload progress bar must reach 100 once the comment with the image has been sent.
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_comment_image)).getProgress());
    }

    @Test
    public void takesAPictureIntoTheAppsFile() throws Exception {
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera";
        cameraApp.activityInfo.name = "camera.Capture";
        // Registering an app for ACTION_IMAGE_CAPTURE lets the camera intent resolve, so the
        // selector can start it.
        shadowOf(select.getPackageManager()).addResolveInfoForIntent(camera, cameraApp);
        // Cancelled in the camera: its empty file is no picture.
        shadowOf(select).clickMenuItem(R.id.action_select_camera);
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(select).clickMenuItem(R.id.action_select_complete);
        assertEquals(select.getString(R.string.message_select_image), ShadowToast.getTextOfLatestToast());
        shadowOf(select).clickMenuItem(R.id.action_select_camera);
        Intent shot = shadowOf(select).getNextStartedActivityForResult().intent;
        // The camera is told to write to a FileProvider content URI; the "path" extra gives the
        // matching file, which the test fills as a camera would.
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.evdania.fileprovider", output.getAuthority());
        Files.write(new File(shot.getStringExtra("path")).toPath(), new byte[100]);
        shadowOf(select).receiveResult(shot, Activity.RESULT_OK, null);
        shadowOf(select).clickMenuItem(R.id.action_select_complete);
        // The chosen picture goes back to the caller as the URI string in the "imgUri" extra.
        assertEquals(output.toString(), shadowOf(select).getResultIntent().getStringExtra("imgUri"));
        try (ParcelFileDescriptor picture = select.getContentResolver().openFileDescriptor(output, "r")) {
            // Reading the URI back through the content resolver gives 100 bytes, so it names the
            // same file the test wrote.
            assertEquals(100, picture.getStatSize());
        }
    }

    @Test
    public void asksForStorageAgainAfterADenial() {
        // Setting the rationale flag makes the app act as after an earlier denial, so setup shows
        // an explanation dialog first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(select.getMainLooper()).idle();
        // Accepting the dialog must request exactly WRITE_EXTERNAL_STORAGE again.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(select).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void repliesToComment() {
        // The intent is kept so the same post's comments can be opened again at the end.
        Intent post = areaComments();
        CommentsActivity comments = open(post);
        send(comments, "Power back at 18:00");
        // Clicking the newest comment's row opens its replies in another CommentsActivity.
        list(comments.findViewById(R.id.frame_layout)).getChildAt(0).performClick();
        CommentsActivity replies = open(shadowOf(comments).getNextStartedActivity());
        assertTrue(replies.frag instanceof CommentRepliesFragment);
        assertEquals("Thanks", send(replies, "Thanks").get(1));
        // Reopening the post's comments shows the reply count on the comment, "1 replies".
        assertTrue(texts(list(open(post).findViewById(R.id.frame_layout))).contains("1 replies"));
    }

    @Test
    public void reportsProgressInSteps() throws Exception {
        List<Integer> seen = new ArrayList<>();
        // 10000 bytes are streamed into an okio Buffer, and each percentage passed to the callback
        // is recorded.
        new ProgressRequestBody(new ByteArrayInputStream(new byte[10000]), 10000, new ProgressRequestBody.UploadCallbacks() {
            public void onProgressUpdate(int percentage) { seen.add(percentage); }
            public void onError() { }
            public void onFinish() { }
        }).writeTo(new Buffer());
        // Idling the main looper lets any updates queued on it reach the list before it is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The expected values fit steps of 2048 bytes with the percentage rounded down: 6144 of
        // 10000 bytes is 61.44, giving 61, 8192 gives 81, and the final step gives 100.
        assertEquals(Arrays.asList(20, 40, 61, 81, 100), seen);
    }
}
