package com.telbevio.sdk;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.telbevio.sdk.activity.PersonalActivity;
import com.telbevio.sdk.ui.PendingImageView;

import java.io.FileNotFoundException;

/**
 * The user confirmed the picked image as avatar: it shows at once (decoded small) in the action
 * bar, and the image, by its id in the gallery, is made the user's avatar on the server.
 */
public final class AvatarPickCallback implements DialogInterface.OnClickListener {

    private PersonalActivity activity;
    private Uri image;

    public AvatarPickCallback(PersonalActivity activity, Uri image) {
        this.activity = activity;
        this.image = image;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // Decoded at 110 x 110 only as an instant preview. The server gets the gallery id, not
            // these pixels.
            Bitmap bitmap = PersonalActivity.loadBitmap(activity, image, 110, 110);
            PendingImageView personalImage = activity.actionBar.personalImage;
            if (bitmap != null && personalImage != null) {
                personalImage.setImageBitmap(bitmap);
            }
        } catch (FileNotFoundException e) {
            Log.w("PersonalActivity", "avatar image not found: " + image);
            // An image that cannot be opened is not sent to the server either.
            return;
        }
        // The trailing numeric id of the content URI is narrowed to int for AvatarRequest's
        // fileId.
        PersonalActivity.loadAvatar(activity, (int) ContentUris.parseId(image));
    }

}
