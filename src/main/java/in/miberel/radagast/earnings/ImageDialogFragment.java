/*
 * A dialog fragment whose only view is an ImageView built in code. The static factory stores the
 * image URL in the fragment arguments, and onCreateView reads it back and passes it to Picasso,
 * which loads the image into the view asynchronously.
 */
package in.miberel.radagast.earnings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows the payout structure image at the given URL.
 */
public class ImageDialogFragment extends DialogFragment {

    /**
     * newInstance and onCreateView must both use this key, or the URL is not found.
     */
    private static final String ARG_URL = "arg_image_url";

    /**
     * The URL goes in the arguments so it survives when the system recreates the dialog.
     */
    public static ImageDialogFragment newInstance(@NonNull String url) {
        ImageDialogFragment fragment = new ImageDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Adjusting bounds lets the WRAP_CONTENT height follow the image's aspect ratio once
        // Picasso sets the bitmap, so FIT_CENTER fits it to the width without cropping.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Needs the arguments that newInstance sets. A fragment made with the plain constructor
        // has no arguments bundle.
        Picasso.with(getContext()).load(getArguments().getString(ARG_URL)).into(imageView);
        return imageView;
    }
}
