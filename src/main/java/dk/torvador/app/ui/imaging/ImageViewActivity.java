/*
 * Shows one image full screen: createIntent puts the URI in an extra, and onCreate loads it with
 * Glide and finishes on a tap.
 */
package dk.torvador.app.ui.imaging;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import dk.torvador.app.R;

import unnamed.KeyFactory;

/** One image on the whole screen; a tap closes it. */
public class ImageViewActivity extends AppCompatActivity {
    /**
     * The one key used by both createIntent and onCreate, so the extra is found.
     */
    private static final String IMAGE_URI_KEY = KeyFactory.create("ImageViewActivity", "URI");

    public static Intent createIntent(Context context, Uri imageUri) {
        // Callers start the screen with this intent so the URI travels under the matching key.
        return new Intent(context, ImageViewActivity.class).putExtra(IMAGE_URI_KEY, imageUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        ImageView imageView = findViewById(R.id.imageView);
        // Without the extra, Glide gets a null model, and with no placeholder set the view shows
        // no image.
        Glide.with(this).load((Uri) getIntent().getParcelableExtra(IMAGE_URI_KEY)).into(imageView);
        // Only a tap on the image view closes the screen.
        imageView.setOnClickListener(v -> finish());
    }
}
