/*
 * Lets the user pan and pinch-zoom a picture inside a crop view, then sends the visible region, in
 * image pixels, to the next screen. The picture comes either from a local URI or from a URL
 * fetched by ImageDownloader. A local picture is decoded at reduced size by getThumbnail and
 * rotated by its stored orientation. One shared Matrix holds the whole transform: onTouch,
 * setInitialScale and handleMovement change it, and getCropData reads its scale and translation
 * back. setInitialScale needs both the view size from the first layout pass and the image size, so
 * whichever of the two arrives last triggers it.
 */
package com.obdemex.main.View.Screens.HomeScreen;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obdemex.main.Control.AppKeys;
import com.obdemex.main.Control.AsyncResultInterface;
import com.obdemex.main.Control.ImageDownloader;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.Requests.NewRecommendation.ReqCropData;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Screens.EditItem.EditItemActivity;
import com.obdemex.main.View.Screens.SearchItem.SearchItemActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropActivity extends BaseActivity implements View.OnTouchListener {

    public static final String INTENT_CROP_PICTURE_URI_ONLINE = "CropActivity.crop_picture_onlione";
    public static final String INTENT_CROP_PICTURE_URI_LOCAL = "CropActivity.crop_picture";

    private static final String TAG = "Touch";

    /**
     * Filled only when the submit button is clicked, then passed on to moveToNextActivity.
     */
    ReqCropData cropData;

    // these matrices will be used to move and zoom image
    Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix taken when a gesture starts; each ACTION_MOVE restarts from it, so the
     * drag offset or zoom factor is measured from the start of the gesture rather than added up
     * event by event.
     */
    Matrix savedMatrix = new Matrix();

    // we can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    // remember some things for zooming
    PointF start = new PointF();
    /**
     * Centre of the pinch, captured when the second finger goes down; zoom scales around this
     * point.
     */
    PointF mid = new PointF();
    /**
     * Finger spacing when the second finger went down; the zoom factor on each move is newDist /
     * oldDist.
     */
    float oldDist = 1f;
    /**
     * The view size stays 0 until the first layout pass and the image size stays 0 until a bitmap
     * is loaded; the non-zero checks on these keep setInitialScale from dividing by zero.
     */
    float viewWidth = 0, viewHeight = 0, imageWidth = 0, imageHeight = 0;


    private ImageView mTestImage;
    private ExtendedImageView mCropImage;
    private ImageButton mCropSubmit;

    /**
     * The bitmap being displayed; the crop coordinates are relative to this bitmap, and onDestroy
     * recycles it only in the local branch.
     */
    Bitmap mResizedBitmap = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCropImage = (ExtendedImageView) findViewById(R.id.cropImage);
        // The ratio is height divided by width, read from string keys; Float.valueOf throws if
        // either value is null or not a number.
        mCropImage.setImageRatio(Float.valueOf(mKeys.getValue(AppKeys.OBDEMEX_IMAGE_HEIGHT)) / Float.valueOf(mKeys.getValue(AppKeys.OBDEMEX_IMAGE_WIDTH)));

        mTestImage = (ImageView) findViewById(R.id.test);
        mCropSubmit = (ImageButton) findViewById(R.id.crop);

        // The starting 1 px offset becomes bestScale px after setInitialScale's postScale, and the
        // handleMovement(0, 0) call then pulls any positive translation back to 0.
        matrix.setTranslate(1f, 1f);

        mCropImage.setScaleType(ImageView.ScaleType.MATRIX);
        mCropImage.setOnTouchListener(this);
        ViewTreeObserver vto = mCropImage.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener is removed so it runs once; postScale multiplies onto the existing
                // matrix, so running setInitialScale again on a later layout would compound the
                // zoom.
                mCropImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                viewWidth = mCropImage.getWidth();
                viewHeight = mCropImage.getHeight();

                if (imageHeight != 0 && imageWidth != 0)
                    setInitialScale();
            }
        });

        // The LOCAL key selects the local branch; otherwise the picture is downloaded from the
        // ONLINE URL.
        if (getIntent().getExtras().containsKey(INTENT_CROP_PICTURE_URI_LOCAL)) {

            Bitmap mBitmap = null;
            Uri mPicUri = Uri.parse(getIntent().getExtras().getString(INTENT_CROP_PICTURE_URI_LOCAL));
            Loger.d("BUG", "crop uri : " + mPicUri.toString());
            getContentResolver().notifyChange(mPicUri, null);

            ContentResolver cr = getContentResolver();
            try {
                // An unreadable URI throws into the catch, and an undecodable image returns null;
                // both leave mBitmap null and close the screen below.
                mBitmap = getThumbnail(cr, mPicUri);
            } catch (Exception e) {
                Toast.makeText(this, "Failed to load picture", Toast.LENGTH_SHORT).show();
                Loger.d(TAG, "Failed to load", e);
            }

            // Nothing to crop if the picture could not be decoded
            if (mBitmap == null) {
                finish();
                return;
            }

            Matrix mtx = new Matrix();

            // preRotate makes createBitmap produce an upright copy, so for 90 or 270 degrees width
            // and height swap; imageWidth and imageHeight are therefore read only after rotation.
            float rotation = rotationForImage(this, mPicUri);
            if (rotation != 0f) {
                mtx.preRotate(rotation);
            }

            mResizedBitmap = Bitmap
                    .createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mtx, true);
            // With no rotation, createBitmap can hand back the source bitmap itself, so the source
            // is recycled only when a new bitmap was made.
            if (mBitmap != mResizedBitmap) {
                mBitmap.recycle();
            }

            imageWidth = mResizedBitmap.getWidth();
            imageHeight = mResizedBitmap.getHeight();
            mCropImage.setImageBitmap(mResizedBitmap);
        } else {

            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.loadImageProgress);
            // Submit stays hidden until the download finishes, so no crop can be taken before the
            // image size is known.
            mCropSubmit.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            AsyncResultInterface resultListener = new AsyncResultInterface() {

                @Override
                public void onResult(Bitmap bmp) {
                    mCropSubmit.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    if (bmp != null) {
                        mResizedBitmap = bmp;
                        imageWidth = mResizedBitmap.getWidth();
                        imageHeight = mResizedBitmap.getHeight();
                        mCropImage.setImageBitmap(mResizedBitmap);

                        // Layout may already have happened before the download finished; in that
                        // case the layout listener skipped setInitialScale, so it is run here.
                        if (viewHeight != 0 && viewWidth != 0)
                            setInitialScale();
                    } else {
                        Toast.makeText(CropActivity.this, R.string.load_image_failed, Toast.LENGTH_LONG)
                                .show();
                        // With no bitmap there is nothing to crop, so the screen closes after the
                        // toast.
                        finish();
                    }
                }

                @Override
                public void onProgress(Integer progress) {
                    progressBar.setProgress(progress);
                }

            };

            new ImageDownloader(resultListener).execute(getIntent().getStringExtra(INTENT_CROP_PICTURE_URI_ONLINE));
        }

        mCropSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This drawing-cache snapshot is only shown in mTestImage; the crop data comes
                // from the matrix, not from this bitmap.
                FrameLayout relativeLayout = (FrameLayout) findViewById(R.id.picWrapper);
                relativeLayout.setDrawingCacheEnabled(true);
                relativeLayout.buildDrawingCache();

                Bitmap bm;

                bm = relativeLayout.getDrawingCache();


                mTestImage.setImageBitmap(bm);

                cropData = getCropData();

                // An online picture goes forward as its URL, with the crop rectangle measured on
                // the downloaded bitmap; a local picture has to be written out first.
                if (!getIntent().getExtras().containsKey(INTENT_CROP_PICTURE_URI_LOCAL)) {
                    moveToNextActivity(cropData, getIntent().getStringExtra(INTENT_CROP_PICTURE_URI_ONLINE),
                            null);
                } else {
                    // Compress the cropped image and get the compressed image path
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // The whole rotated, downsampled bitmap is saved at JPEG quality 60, not just
                    // the visible part; the crop rectangle travels separately in this same
                    // bitmap's coordinates, so the two stay consistent.
                    mResizedBitmap.compress(Bitmap.CompressFormat.JPEG, 60, bytes);

                    // The millisecond timestamp gives each save a distinct name in the app's
                    // private files directory.
                    String compressedFileName = "compressed_file_" + System.currentTimeMillis() + ".jpg";
                    FileOutputStream fos = null;
                    try {
                        // write the bytes in file
                        fos = openFileOutput(compressedFileName, MODE_PRIVATE);
                        fos.write(bytes.toByteArray());
                        fos.close();
                    }
                    catch (Exception e) {
                        Loger.e(TAG, Log.getStackTraceString(e));
                        Toast.makeText(CropActivity.this, "Failed to save picture", Toast.LENGTH_SHORT).show();
                        // If writing fails, the user stays on this screen and nothing is sent on.
                        return;
                    }
                    finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }

                    // getFileStreamPath resolves the same name that openFileOutput used into an
                    // absolute path.
                    String mFinalCompressedImagePath = getFileStreamPath(compressedFileName).getPath();

                    moveToNextActivity(cropData, null, mFinalCompressedImagePath);
                }
            }
        });
    }

    /**
     * Scales the image so that it fills the whole view
     */
    private void setInitialScale() {

        // Example: view 1080x1080 and image 800x600 give xScale 1.35 and yScale 1.8. The larger
        // one, 1.8, makes the image 1440x1080, so it covers the view with no gaps and spills over
        // on one axis.
        float xScale = viewWidth / imageWidth;
        float yScale = viewHeight / imageHeight;

        float bestScale = Math.max(yScale, xScale);

        // The scale is taken about the origin and multiplied onto the current matrix, so the
        // top-left corner stays anchored and handleMovement only has to clamp the edges.
        matrix.postScale(bestScale, bestScale, 0f, 0f);

        handleMovement(0f, 0f);

        mCropImage.setImageMatrix(matrix);
    }

    /**
     *
     * @return the visible crop area in image coordinates
     */
    private ReqCropData getCropData() {
        ReqCropData crop = new ReqCropData();

        if (matrix != null) {

            float[] m = new float[9];
            matrix.getValues(m);

            // MSCALE_X stands for both axes, because every postScale in this class uses the same
            // factor for x and y.
            float scale = m[Matrix.MSCALE_X];

            // In some cases we can get values lower than the min
            float x = m[Matrix.MTRANS_X] > 0 ? 0 : m[Matrix.MTRANS_X] * -1;
            float y = m[Matrix.MTRANS_Y] > 0 ? 0 : m[Matrix.MTRANS_Y] * -1;

            // Example: scale 1.8 and MTRANS_X -360 give x = 360, so 360 / 1.8 = 200 image pixels
            // go into crop.X.
            crop.X = (int) Math.floor(x / scale);
            crop.Y = (int) Math.floor(y / scale);

            // The view size divided by the scale gives how many image pixels are visible, e.g.
            // 1080 / 1.8 = 600; floor truncates partial pixels.
            crop.H = (int) Math.floor(viewHeight / scale);
            crop.W = (int) Math.floor(viewWidth / scale);
        } else {
            crop.H = mCropImage.getDrawable().getIntrinsicHeight();
            crop.W = mCropImage.getDrawable().getIntrinsicWidth();
            crop.X = 0;
            crop.Y = 0;
        }

        return crop;
    }

    /**
     * Switch to the next activity upon returning from crop
     *
     * @param crop
     *            - the selected crop area
     */
    private void moveToNextActivity(ReqCropData crop, String imageURL, String ImageLocalPath) {
        // If both a URL and a local path are given, only the URL is stored. The target screen is
        // chosen from which extras this activity itself received.
        Intent mIntent;
        Bundle mBundle = new Bundle();

        mBundle.putSerializable("EditItemActivity.INTENT_SELECTED_PICTURE_CROP", crop);
        if (imageURL != null) {
            mBundle.putString("EditItemActivity.INTENT_SELECTED_PICTURE_URL", imageURL);
        } else if (ImageLocalPath != null) {
            mBundle.putString("EditItemActivity.INTENT_PICTURE_LOCAL", ImageLocalPath);
        }

        // The recommendation data is forwarded unchanged whenever it came in, whichever screen
        // comes next.
        if (getIntent().getExtras().containsKey("NewRecoService.intent_rec_data"))
            mBundle.putSerializable("NewRecoService.intent_rec_data", getIntent().getSerializableExtra("NewRecoService.intent_rec_data"));

        // -------------------------------------------------------------------------------
        // If an item title or an existing item was passed: Open the Edit Item Activity
        // -------------------------------------------------------------------------------
        if (getIntent().getExtras().containsKey("SearchPicturesActivity.INTENT_ITEM_TITLE") ||
                getIntent().getExtras().containsKey("EditItemActivity.EXISTING_ITEM")) {

            mIntent = new Intent(this, EditItemActivity.class);

            // Each optional extra is copied only when present, so a missing key stays missing in
            // the new intent instead of being stored as null.
            if (getIntent().getExtras().containsKey("SearchPicturesActivity.INTENT_ITEM_TITLE"))
                mBundle.putString("SearchPicturesActivity.INTENT_ITEM_TITLE", getIntent().getStringExtra("SearchPicturesActivity.INTENT_ITEM_TITLE"));

            if (getIntent().getExtras().containsKey("EditItemActivity.INTENT_SOURCE_TYPE_API"))
                mBundle.putSerializable("EditItemActivity.INTENT_SOURCE_TYPE_API", getIntent().getSerializableExtra("EditItemActivity.INTENT_SOURCE_TYPE_API"));

            if (getIntent().getExtras().containsKey("EditItemActivity.INTENT_SUGGESTION_CATEGORY"))
                mBundle.putString("EditItemActivity.INTENT_SUGGESTION_CATEGORY", getIntent().getStringExtra("EditItemActivity.INTENT_SUGGESTION_CATEGORY"));

            if (getIntent().getExtras().containsKey("EditItemActivity.EXISTING_ITEM"))
                mBundle.putSerializable("EditItemActivity.EXISTING_ITEM", getIntent().getSerializableExtra("EditItemActivity.EXISTING_ITEM"));

            if (getIntent().getExtras().containsKey("EditItemActivity.INTENT_CATEGORY"))
                mBundle.putSerializable("EditItemActivity.INTENT_CATEGORY", getIntent().getSerializableExtra("EditItemActivity.INTENT_CATEGORY"));

            if (getIntent().getExtras().containsKey("EditItemActivity.INTENT_SUGGESTION_ID"))
                mBundle.putString("EditItemActivity.INTENT_SUGGESTION_ID", getIntent().getStringExtra("EditItemActivity.INTENT_SUGGESTION_ID"));

        }
        else {
            // -------------------------------------------------------------------------------
            //Default flow, open the Search Item Activity
            // -------------------------------------------------------------------------------
            mIntent = new Intent(this, SearchItemActivity.class);
        }

        mIntent.putExtras(mBundle);

        startActivity(mIntent);
    }

    public static Bitmap getThumbnail(ContentResolver cr, Uri uri) throws FileNotFoundException, IOException {

        // The decode runs in two passes: a bounds-only decode that allocates no pixels, then a
        // subsampled decode. The stream is reopened for the second pass because the first one has
        // used it up.
        InputStream input = cr.openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;// optional

        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.RGB_565;// optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        // A size of -1 means the data could not be decoded as an image; the null return makes
        // onCreate close the screen.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
            return null;

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
                : onlyBoundsOptions.outWidth;
        int max_size = 800;
        // originalSize / max_size is integer division: a longest side of 2000 gives ratio 2.0,
        // while 1500 gives 1500 / 800 = 1, i.e. 1.0.
        double ratio = (originalSize > max_size) ? (originalSize / max_size) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // inSampleSize keeps one pixel in every n along each axis, so 2 makes a 2000x1500 image
        // 1000x750.
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true;// optional

        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;// optional
        input = cr.openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }

    private static int getPowerOfTwoForSampleRatio(double ratio) {
        // highestOneBit rounds down to a power of two: ratio 3 gives 2, 5 gives 4, 1 gives 1. A
        // value of 0 would give 0, so it is mapped to 1, meaning no subsampling.
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0) {
            return 1;
        } else {
            return k;
        }
    }

    public static float rotationForImage(Context context, Uri uri) {
        // content URIs use the MediaStore orientation column, file URIs use the EXIF tag, and any
        // other scheme gets no rotation.
        if (uri.getScheme().equals("content")) {
            String[] projection = { Images.ImageColumns.ORIENTATION };
            Cursor c = context.getContentResolver()
                    .query(uri, projection, null, null, null);
            try {
                if (c.moveToFirst()) {
                    // The column already holds degrees, so it is returned as is; an empty cursor
                    // falls through to 0.
                    return c.getInt(0);
                }
            } finally {
                c.close();
            }
        } else if (uri.getScheme().equals("file")) {
            try {
                ExifInterface exif = new ExifInterface(uri.getPath());
                // A missing tag defaults to ORIENTATION_NORMAL, which maps to 0 degrees.
                int rotation = (int) exifOrientationToDegrees(exif
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL));
                return rotation;
            } catch (IOException e) {
                Loger.e(TAG, "Error checking exif", e);
            }
        }
        return 0f;
    }

    /**
     * Only the three pure rotations map to degrees; every other EXIF value, including the mirrored
     * ones, gives 0.
     */
    private static float exifOrientationToDegrees(int exifOrientation) {

        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match whichever
        // finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:// first finger down only
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_UP: // first finger lifted
            // Lifting either finger ends the gesture; a finger left on the screen does nothing
            // until a fresh ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP: // second finger lifted
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // second finger down
                oldDist = spacing(event);
                // Fingers 10 px apart or less do not start a zoom, so the mode stays DRAG.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (mode == DRAG) { // movement of first finger
                    // The drag is applied as the total offset from the start point onto the saved
                    // matrix, so handleMovement clamps against the position at the start of the
                    // gesture.
                    matrix.set(savedMatrix);
                    float x = event.getX() - start.x;
                    float y = event.getY() - start.y;
                    handleMovement(x, y);
                } else if (mode == ZOOM) { // pinch zooming
                    float newDist = spacing(event);
                    // Moves with the fingers 100 px apart or less are ignored, and the matrix
                    // keeps its last value.
                    if (newDist > 100f) {
                        matrix.set(savedMatrix);
                        float scale = newDist / oldDist; // setting the scaling of the
                        // matrix...if scale > 1 means
                        // zoom in...if scale < 1 means
                        // zoom out
                        float[] m = new float[9];
                        matrix.getValues(m);

                        float currentScale = m[Matrix.MSCALE_X];
                        // Guards the later division by currentScale against a zero scale.
                        currentScale = currentScale == 0 ? 1 : currentScale;

                        float totoalScale = currentScale * scale;

                        // Minimum zoom: the total scale is raised until the image covers the view
                        // on each axis. With an 800x600 image in a 1080x1080 view, the first check
                        // gives 1.35 and the second raises it to 1.8; no maximum is applied.
                        if ((imageWidth * totoalScale) < viewWidth) {
                            totoalScale = viewWidth / imageWidth;
                            scale = totoalScale / currentScale;
                        }

                        if ((imageHeight * totoalScale) < viewHeight) {
                            totoalScale = viewHeight / imageHeight;
                            scale = totoalScale / currentScale;
                        }

                        // The factor is taken about the pinch centre, then handleMovement(0, 0)
                        // pulls back any edge that the zoom moved inside the view.
                        matrix.postScale(scale, scale, mid.x, mid.y);

                        handleMovement(0, 0);
                    }
                }
                break;

        }
        // The matrix is re-applied on every event, including ones that did not change it.
        view.setImageMatrix(matrix); // display the transformation on screen

        // Returning true consumes ACTION_DOWN, which is what makes the view receive the later MOVE
        // and UP events of the gesture.
        return true; // indicate event was handled
    }

    /**
     * Handle a movement of x,y and respect the bounderies of the view and image
     *
     * @param x
     *            - proposed x movement
     * @param y
     *            - proposed y movement
     */
    private void handleMovement(float x, float y) {
        // Clamps the proposed shift so the image's left and top edges never sit inside the view
        // and the right and bottom edges never fall short of it. Example: transX -100 and x +150
        // give 50, so the shift becomes 100 and the image lands at 0.
        float[] m = new float[9];
        matrix.getValues(m);
        float transX = m[Matrix.MTRANS_X];
        float transY = m[Matrix.MTRANS_Y];

        float newTransX = transX + x;
        float newTransY = transY + y;

        float shiftX = x;
        if (newTransX > 0)
            shiftX = -transX;
        // Example: width 1440 after scaling, transX -300 and x -200 give a right edge of 940 <
        // 1080, so shiftX = 1080 + 300 - 1440 = -60. This check runs after the left-edge one, so
        // it wins when both fire.
        if ((imageWidth * m[Matrix.MSCALE_X]) + newTransX < viewWidth)
            shiftX = viewWidth - transX - (imageWidth * m[Matrix.MSCALE_X]);

        float shiftY = y;
        if (newTransY > 0)
            shiftY = -transY;
        // MSCALE_X is used for the height too, which is valid because the scale is uniform.
        if ((imageHeight * m[Matrix.MSCALE_X]) + newTransY < viewHeight) {
            shiftY = viewHeight - transY - (imageHeight * m[Matrix.MSCALE_X]);
        }

        matrix.postTranslate(shiftX, shiftY);
    }

    /**
     * Determine the space between the first two fingers
     */
    private float spacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1; the caller must make sure two pointers are
        // down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Averages pointers 0 and 1 and writes the result into the supplied point, so no new
        // object is allocated per event.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    public void onDestroy() {
        // Release the local bitmap once the screen no longer displays it
        if (mResizedBitmap != null && getIntent().getExtras().containsKey(INTENT_CROP_PICTURE_URI_LOCAL)) {
            mResizedBitmap.recycle();
            mResizedBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean isLocationServiceNeeded() {
        return false;
    }

    @Override
    protected boolean isBehindViewEnabled() {
         return false;
    }

    @Override
    public boolean isActivityAddNewRecommendationFlow() {
        return true;
    }

    @Override
    protected Bundle getActionBarBundle() {
        Bundle bund = super.getActionBarBundle();
        // Adds the crop title to the bundle the base class builds, keeping whatever it already
        // holds.
        bund.putString("ARGUMENT_CENTER_IMAGE_TEXT", getString(R.string.crop_action_bar_title));
        return bund;
    }

    @Override
    public int getActivityLayout() {
        // onCreate calls findViewById straight after super.onCreate, so this layout must already
        // be set by then, and it must contain cropImage, test, crop, picWrapper and
        // loadImageProgress.
        return R.layout.activity_crop;
    }
}
