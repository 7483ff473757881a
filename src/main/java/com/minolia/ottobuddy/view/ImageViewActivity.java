/*
 * Reads the tile number and title from the launching intent, looks up the bitmap that CaptureImage
 * already holds in a static field for that tile, and shows it in one image view. The up arrow
 * closes the screen.
 */
package com.minolia.ottobuddy.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.minolia.ottobuddy.R;
import com.minolia.ottobuddy.view.ui.CaptureImage;

/**
 * Shows one claim photo chosen on CaptureImage's checklist: "num" is the tile's number there
 * (1 front to 13 registration number, no 6), "name" the title.
 */
public class ImageViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String name = getIntent().getStringExtra("name");
        // Without a name extra the activity keeps its default title.
        if (name != null) {
            setTitle(name);
        }
        ImageView photoView = findViewById(R.id.image_view_photo);
        // A missing num extra gives 0, which photo maps to null, so the view is left without an
        // image.
        photoView.setImageBitmap(photo(getIntent().getIntExtra("num", 0)));
    }

    /** The photos CaptureImage decoded for its tiles; the front photo is its lastCapturedBitmap. */
    private static Bitmap photo(int num) {
        // Tile 6 and any number outside 1 to 13 fall to the default and give null; for example,
        // num 13 gives regNoBitmap.
        switch (num) {
            case 1: return CaptureImage.lastCapturedBitmap;
            case 2: return CaptureImage.frontLeftBitmap;
            case 3: return CaptureImage.frontRightBitmap;
            case 4: return CaptureImage.chassisBitmap;
            case 5: return CaptureImage.odometerBitmap;
            case 7: return CaptureImage.rightBitmap;
            case 8: return CaptureImage.backRightBitmap;
            case 9: return CaptureImage.backBitmap;
            case 10: return CaptureImage.backLeftBitmap;
            case 11: return CaptureImage.leftBitmap;
            case 12: return CaptureImage.fWindshieldBitmap;
            case 13: return CaptureImage.regNoBitmap;
            default: return null;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish returns to the screen that started this one, and returning true marks the up
        // navigation as handled.
        finish();
        return true;
    }
}
