package com.zalvovan.stonemmogb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * The photo screen that MainActivity.processPhoto opens with the extra "type". It asks the system
 * for a picture, hands the chosen picture's content URI to the game with GetPhotoCallBack, and
 * finishes. Cancelling sends nothing.
 */
public class PhotoActivity extends Activity {
    private static final String TAG = "PhotoActivity";
    private static final int REQUEST_PICK_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "type : " + getIntent().getStringExtra("type"));
        // Only on first creation: after recreation the picker is already open and its result still
        // arrives here, so starting it again would open a second one.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_PHOTO) {
            // The data intent may be null, as when the user cancels.
            Uri uri = data != null ? data.getData() : null;
            if (resultCode == RESULT_OK && uri != null) {
                // The Unity object "Game" must have a method GetPhotoCallBack taking the URI
                // string.
                UnityPlayer.UnitySendMessage("Game", "GetPhotoCallBack", uri.toString());
            }
            // Finishes whether or not a picture was chosen; other request codes leave it open.
            finish();
        }
    }
}
