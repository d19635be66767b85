package com.mitevan.utilities.AlbumView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mitevan.utilities.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The album picker: lets the user pick one picture from the phone's gallery ("pickVideo" picks a
 * video) and answers the path of its file as "single_path". The picked item is copied into the
 * app's cache, so that the path is a file the app can read whichever app served it.
 */
public class PhotoAlbumPickerActivity extends Activity {

    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType(getIntent().getBooleanExtra("pickVideo", false) ? "video/*" : "image/*");
            startActivityForResult(pick, PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            File picked = new File(getCacheDir(), "picked" + System.currentTimeMillis());
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Files.copy(in, picked.toPath());
                setResult(RESULT_OK, new Intent().putExtra("single_path", picked.getPath()));
            } catch (IOException | RuntimeException e) {
                Log.exception(e);
            }
        }
        finish();
    }
}
