/*
 * Shows a QR image full width and closes on back or done. newInstance puts an
 * EncryptionController.QR into the arguments as a Serializable. onCreate then takes the QR's
 * Bitmap out of it. init sizes the image view to a square as wide as the display and shows the
 * bitmap there.
 */
package com.mitevan.view.Settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mitevan.R;
import com.mitevan.controller.security.EncryptionController;
import com.mitevan.utilities.AndroidUtilities;
import com.mitevan.view.BaseFragment;

public class ExportEncryptionKeyFragment extends BaseFragment implements View.OnClickListener
{

    public static String tag = "ExportEncryptionKeyFragment";


    AppCompatImageView qr;
    AppCompatImageView back;
    Button done;

    /**
     * The bitmap read from the QR argument in onCreate; init shows it.
     */
    Bitmap image;

    public static ExportEncryptionKeyFragment newInstance(EncryptionController.QR qr)
    {

        ExportEncryptionKeyFragment exportEncryptionKeyFragment = new ExportEncryptionKeyFragment();
        Bundle bundle = new Bundle();
        // Stored as a Serializable, so the QR object is recovered with getSerializable and a cast
        // in onCreate.
        bundle.putSerializable("qr", qr);
        exportEncryptionKeyFragment.setArguments(bundle);
        return exportEncryptionKeyFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps only the bitmap; the rest of the QR object is not used after this.
        image = ((EncryptionController.QR)getArguments().getSerializable("qr")).image;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.export_encryption_key_fragment, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        init(view);
    }

    public void init(View view)
    {
        qr = view.findViewById(R.id.qr);
        // Width and height both use the display's x size, so the view is a square; on a display
        // 1080 pixels wide it becomes 1080 by 1080.
        qr.getLayoutParams().width = AndroidUtilities.displaySize.x;
        qr.getLayoutParams().height = AndroidUtilities.displaySize.x;
        // The layout params are changed before the first layout pass, so the new size applies
        // without calling requestLayout.
        qr.setImageBitmap(image);

        back = view.findViewById(R.id.back);
        back.setOnClickListener(this);

        done = view.findViewById(R.id.done);
        done.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.back:
            // Back and done share one branch, so both close the screen the same way.
            case R.id.done:
                onBackPressed();
                break;
        }
    }


    @Override
    public String getTagText() {
        return tag;
    }

    public void onEmojiLoaded() {

    }

    @Override
    public boolean onBackPressed()
    {
        // Returns true so the host treats the back press as handled.
        hostActivityInterface.popBackStack(false);
        return true;
    }
}
