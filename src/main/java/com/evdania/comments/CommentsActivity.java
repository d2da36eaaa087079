/*
 * Shows the matching list fragment in frame_layout and posts new comments or replies from the
 * compose box. A comment item gets a CommentRepliesFragment and any other item a CommentsFragment.
 * An image is chosen in SelectImageActivity under request code 99 and kept as a URI string in
 * commentImage. addComments sends the text, with that image as a multipart part when one is
 * chosen, and locks the box while the request runs. The comment the server returns is handed to
 * the hosted fragment. The fragment and the chosen image are kept across recreation through the
 * saved-state Bundle.
 */
package com.evdania.comments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evdania.R;
import com.evdania.android.GlideApp;
import com.evdania.android.ListFragment;
import com.evdania.api.ApiClient;
import com.evdania.api.ApiInterface;
import com.evdania.api.ProgressRequestBody;
import com.evdania.app.SelectImageActivity;
import com.evdania.application.Assist;
import com.evdania.features.MyZambiaComment;
import com.evdania.features.MyZambiaData;
import com.evdania.features.MyZambiaPost;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the comments of one post, or the replies of one comment, passed as the serialized "item"
 * extra, with a compose box that can attach one image. Upload progress for that image arrives through the UploadCallbacks
 * methods.
 */
public class CommentsActivity extends AppCompatActivity implements ProgressRequestBody.UploadCallbacks {

    /**
     * The post or comment read from the "item" extra; if it is missing, no fragment is shown and
     * Send gets no listener.
     */
    MyZambiaData data;
    Context context;
    /**
     * commentImage is null when no image is chosen, and that null state decides both the Send
     * check and which upload call addComments makes.
     */
    String token, user, commentImage;
    int versionCode;
    ImageButton btnImage, btnSend;
    EditText txtComment;
    View addComment, divider;
    ImageView imgSelected;
    ProgressBar prgPosting;
    /**
     * The hosted list that posted comments are pushed into, either created or restored in
     * onCreate.
     */
    ListFragment frag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        context = this;
        addComment = findViewById(R.id.layout_comment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        imgSelected = findViewById(R.id.img_selected);
        divider = findViewById(R.id.header_divider1);
        // Tapping the preview drops the chosen image, because showCommentImage(false) clears
        // commentImage.
        imgSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentImage(false);
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        versionCode = 1;
        // Load user token for requests
        token = Assist.GetFCMToken(context);
        user = PreferenceManager.getDefaultSharedPreferences(context).getString("user","");
        // Show back button
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnImage = findViewById(R.id.button_chatbox_image);
        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent selectImage = new Intent(context, SelectImageActivity.class);
                // Request code 99 is the one onActivityResult checks for.
                startActivityForResult(selectImage,99);
            }
        });
        btnSend = findViewById(R.id.button_chatbox_send);
        txtComment = findViewById(R.id.edittext_chatbox);
        txtComment.setHint(getString(R.string.enter_commment));
        prgPosting = findViewById(R.id.progress_comment_image);
        Intent intent = getIntent();
        if (intent != null) {
            data = (MyZambiaData)intent.getSerializableExtra("item");
            if (data != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("item",data);
                // A comment's replies are named after the comment, a post's comments after the post.
                final boolean replies = data instanceof MyZambiaComment;
                setTitle(getString(R.string.lbl_comments, replies ? ((MyZambiaComment) data).comment_content : data.post_title));
                // "mFragment" is only stored while the fragment is added, so frag can still be
                // null here and a new one is made below.
                if (savedInstanceState != null) {
                    // Restore fragment and selected image when orientation is changed
                    frag = (ListFragment)getSupportFragmentManager().getFragment(savedInstanceState,"mFragment");
                    // The saved image URI is shown again, so a rotation keeps the chosen image.
                    commentImage = savedInstanceState.getString("imgUrl");
                    if (commentImage != null) {
                        showCommentImage(true);
                    }
                    Assist.Log("Restoring saved commwnts list items fragment for activity.", Assist.MessageType.Information);
                }
                if (frag == null) {
                    frag = replies ? new CommentRepliesFragment() : new CommentsFragment();
                }
                frag.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_layout, frag);
                transaction.commit();
                btnSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Post comment
                        if (commentImage == null && txtComment.getText().toString().trim().equals("")) {
                            Toast.makeText(context, getString(R.string.enter_comment_prompt), Toast.LENGTH_SHORT).show();
                        } else {
                            // Subject 1 posts on the post, subject 2 replies under the comment.
                            addComments(context, txtComment.getText().toString(), replies ? ((MyZambiaComment) data).comment_id : data.post_id, replies ? 2 : 1, user, versionCode, token);
                        }
                    }
                });
            } else {
                showError();
            }
        } else {
            showError();
        }
    }

    /**
     * true loads commentImage into the circular preview in place of the image button; false hides
     * the preview and also discards the chosen image.
     */
    private void showCommentImage(boolean selected) {
        if (selected) {
            GlideApp.with(this).load(commentImage).apply(RequestOptions.circleCropTransform()).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgSelected);
            btnImage.setVisibility(View.GONE);
            imgSelected.setVisibility(View.VISIBLE);
        } else {
            commentImage = null;
            btnImage.setVisibility(View.VISIBLE);
            imgSelected.setVisibility(View.GONE);
        }
    }

    /**
     * Shortcut for the determinate form, which callers use when ending an upload, where
     * indeterminate is not read.
     */
    private void changeUploadStatus(boolean active) {
        changeUploadStatus(active, false);
    }

    /**
     * While active, the text box and Send are disabled so a second post cannot start. Text-only
     * posts use an indeterminate bar, and image posts a determinate one reset to 0 that
     * onProgressUpdate moves forward.
     */
    private void changeUploadStatus(boolean active, boolean indeterminate) {
        if (active) {
            divider.setVisibility(View.GONE);
            prgPosting.setVisibility(View.VISIBLE);
            if (indeterminate) {
                prgPosting.setIndeterminate(true);
            } else {
                prgPosting.setIndeterminate(false);
                prgPosting.setProgress(0);
            }
            txtComment.setEnabled(false);
            btnSend.setEnabled(false);
        } else {
            divider.setVisibility(View.VISIBLE);
            prgPosting.setVisibility(View.GONE);
            txtComment.setEnabled(true);
            btnSend.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 99 with RESULT_OK is handled; the result must carry the "imgUri"
        // extra. Here the Intent parameter hides the data field.
        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                commentImage = data.getStringExtra("imgUri");
                showCommentImage(true);
            }
        }
    }

    private void showError() {
        Toast.makeText(this, getString(R.string.message_something_wrong), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProgressUpdate(int percentage) {
        Assist.Log("Uplaoding percentage: " + percentage, Assist.MessageType.Information);
        // The percentage reported by ProgressRequestBody is set directly as the bar's progress.
        prgPosting.setProgress(percentage);
    }

    @Override
    public void onError() {

    }

    @Override
    public void onFinish() {

    }

    /**
     * Sends one comment with subject 1 for a post or 2 for a reply, as chosen in onCreate, then
     * hands the first comment returned to the hosted fragment.
     */
    public void addComments(final Context context, String comment, String postId, int subject, String user, int versionCode, String secretKey) {
        Assist.Log("Added call for adding comments on the server.", Assist.MessageType.Information);
        ApiInterface feedInterface = ApiClient.initializeInterface().create(ApiInterface.class);
        Uri imgUri = null;
        MultipartBody.Part body = null;
        Call<MyZambiaPost> request = null;
        if (commentImage != null) {
            imgUri = Uri.parse(commentImage);
            InputStream inputStream = null;
            try {
                // The image is read through the content resolver, so the URI from
                // SelectImageActivity must be one the resolver can open.
                inputStream = getContentResolver().openInputStream(imgUri);
                ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(imgUri,"r");
                // The size is read from a separate file descriptor, which is closed at once, and
                // passed to ProgressRequestBody as the body length.
                long length = descriptor.getStatSize();
                descriptor.close();
                String fileName = Assist.GetUriFileName(getContentResolver(),imgUri);
                // The part is sent under the form field "image", named "img.jpg" when the URI
                // gives no file name.
                body = MultipartBody.Part.createFormData("image",fileName == null ? "img.jpg" : fileName,new ProgressRequestBody(inputStream,length,this));
                Toast.makeText(context, getString(R.string.msg_comment_posting), Toast.LENGTH_LONG).show();
                changeUploadStatus(true,false);
            } catch (Exception ex) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                Toast.makeText(context, getString(R.string.msg_comment_image_error), Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            changeUploadStatus(true,true);
        }
        // body is null only on the text-only path, since the image path either builds it or
        // returns above.
        if (body == null) {
            request = feedInterface.AddComment("AddComment",comment,postId,subject,user,versionCode,secretKey,
                    "YOUR_API_KEY");
        } else {
            request = feedInterface.AddCommentImage("AddComment",comment,postId,subject,user,versionCode,ApiClient.GetAPIToken(),
                    "YOUR_API_KEY",body);
        }
        request.enqueue(new Callback<MyZambiaPost>() {
            @Override
            public void onResponse(Call<MyZambiaPost> call, Response<MyZambiaPost> response) {
                // Every response unlocks the compose box, whatever its outcome.
                changeUploadStatus(false);
                if (response.isSuccessful()) {
                    if (response.body().Succeeded) {
                        Assist.Log("Response for adding comments on the server succeeded. Comments retrived: " + response.body().Comments.size(), Assist.MessageType.Information);
                        // Only when the server returns a comment is it added to the list and the
                        // text box cleared.
                        if (response.body().Comments.size() > 0) {
                            // frag is the fragment created or restored in onCreate.
                            MyZambiaComment cmt = response.body().Comments.get(0);
                            if (frag instanceof CommentRepliesFragment) {
                                ((CommentRepliesFragment) frag).AddReply(cmt);
                            } else {
                                ((CommentsFragment) frag).AddComment(cmt);
                            }
                            txtComment.getText().clear();
                        }
                        // The image is dropped after any successful post. On a failed one, the
                        // text and image both stay so the user can send again.
                        if (commentImage != null) {
                            showCommentImage(false);
                        }
                    } else {
                        Assist.Log("Response for adding comments on server succeeded but data could not be retrieved. Error message: " + response.body().Message, Assist.MessageType.Error);
                        Toast.makeText(context, getString(R.string.lbl_errorloading), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Assist.Log("Response for adding comments from server failed. Response code: " + response.code(), Assist.MessageType.Error);
                    Toast.makeText(context, getString(R.string.msg_comment_post_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<MyZambiaPost> call, Throwable t) {
                // A network failure also unlocks the box and keeps the text and image.
                changeUploadStatus(false);
                Assist.Log("Response for adding comments on server failed. Error details: " + t.getMessage(), Assist.MessageType.Error);
                Toast.makeText(context, getString(R.string.msg_comment_post_fail), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragment is stored only while it is added, and onCreate reads it back under the same
        // key.
        if (frag != null && frag.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "mFragment", frag);
            Assist.Log("Saving fragment for comments activity.", Assist.MessageType.Information);
        }
        if (commentImage != null) {
            // Saved under "imgUrl", the key onCreate reads to show the preview again.
            outState.putString("imgUrl",commentImage);
        }
    }

}
