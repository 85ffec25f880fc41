/*
 * Runs a full-screen portrait camera screen on the legacy Camera API and passes each captured JPEG
 * to a subclass through savePhoto, together with an EXIF orientation constant tracked from the
 * device sensor. The subclass must call initPreview once it is ready. That call attaches the
 * preview, applies the picture size, starts the preview and only then wires the capture and
 * settings buttons. A capture runs autofocus and then takePicture, with this activity as the
 * picture callback, while a rotated progress overlay and a shutter sound show. The camera is
 * released in onPause and reopened in onResume with the last applied picture size.
 */
package hu.obritor.teralite.gui.main.camera;

import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.obritor.teralite.R;
import hu.obritor.teralite.gui.ServiceActivity;

import java.util.List;

public abstract class CameraBaseActivity extends ServiceActivity implements Camera.PictureCallback {

    private Camera camera;
    /**
     * EXIF orientation of the device at the moment a photo is taken, handed to savePhoto; it
     * starts as ROTATE_90, the value this code uses for the upright portrait hold.
     */
    private int orientation = ExifInterface.ORIENTATION_ROTATE_90;
    private CameraPreview preview;
    private MediaPlayer shutterPlayer;
    private OrientationEventListener orientationListener;
    /**
     * Last applied size, kept so onResume can restore it on a freshly opened camera.
     */
    private Camera.Size pictureSize;

    private void startOrientationListener() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int i) {
                // Maps sensor degrees to the EXIF rotation the image needs with the display fixed
                // at 90 degrees: 10 or 350 gives ROTATE_90, 300 gives NORMAL, 180 gives ROTATE_270
                // and 90 gives ROTATE_180. ORIENTATION_UNKNOWN (-1, device lying flat) also lands
                // in the first branch.
                if (i >= 315 || i <= 45) {
                    orientation = ExifInterface.ORIENTATION_ROTATE_90;
                } else if (i > 225) {
                    orientation = ExifInterface.ORIENTATION_NORMAL;
                } else if (i >= 135) {
                    orientation = ExifInterface.ORIENTATION_ROTATE_270;
                } else {
                    orientation = ExifInterface.ORIENTATION_ROTATE_180;
                }
            }
        };
        orientationListener.enable();
    }

    abstract protected void savePhoto(byte[] data, int orientation);

    protected List<Camera.Size> getSupportedPictureSizes() {
        return camera.getParameters().getSupportedPictureSizes();
    }

    /**
     * Binds events to the capture and settings buttons
     */
    private void bindButtons() {
        findViewById(R.id.btnTakePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean b, Camera camera) {
                        // Shoots whether or not focusing succeeded; the callback's camera
                        // parameter shadows the field.
                        camera.takePicture(null, null, CameraBaseActivity.this);
                        showSaveProgress();
                    }
                });
            }
        });
        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettings();
            }
        });
    }

    private void showSaveProgress() {
        TextView textView = findViewById(R.id.tvSaveInProgress);
        // Turns the overlay text so it reads upright in the current hold, offsetting the 90-degree
        // display rotation.
        switch (orientation) {
        case ExifInterface.ORIENTATION_NORMAL:
            textView.setRotation(90);
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
            textView.setRotation(270);
            break;
        case ExifInterface.ORIENTATION_ROTATE_90:
            textView.setRotation(0);
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
            textView.setRotation(180);
            break;
        }
        textView.setVisibility(View.VISIBLE);
        findViewById(R.id.viewBgSaveInProgress).setVisibility(View.VISIBLE);
        playShutterSound();
    }

    private void playShutterSound() {
        // A new player is created for every shot and freed by its own completion listener.
        shutterPlayer = MediaPlayer.create(this, R.raw.camera_shutter_sound);
        shutterPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                releaseShutterSound();
            }
        });
        shutterPlayer.start();
    }

    private void hideSaveProgress() {
        findViewById(R.id.tvSaveInProgress).setVisibility(View.GONE);
        findViewById(R.id.viewBgSaveInProgress).setVisibility(View.GONE);
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview is stopped and the callback dropped before release; nulling the field
            // tells onResume to reopen.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    protected void initPreview(Camera.Size size) {
        LinearLayout previewContainer = findViewById(R.id.cameraPreview);
        preview = new CameraPreview(this, camera);
        previewContainer.addView(preview);
        // The size is applied, and the preview started, before bindButtons, so no capture can be
        // triggered earlier.
        setPictureSize(size);
        bindButtons();
    }

    protected void setPictureSize(Camera.Size size) {
        pictureSize = size;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureSize(size.width, size.height);
        camera.setParameters(parameters);
        // The preview is (re)started after every parameter change.
        camera.startPreview();
    }

    public void releaseShutterSound() {
        if (shutterPlayer != null) {
            shutterPlayer.release();
            shutterPlayer = null;
        }
    }

    protected abstract void openSettings();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to come before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        camera = Camera.open();
        // Rotates the preview for the portrait layout.
        camera.setDisplayOrientation(90);
        startOrientationListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
        orientationListener.disable();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Hands the camera back to the preview, since takePicture leaves the preview stopped;
        // saving then runs on the main thread before the overlay is hidden.
        preview.setCamera(camera);
        savePhoto(data, orientation);
        hideSaveProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the camera released in onPause with the picture size set before; on the first
        // resume it is still open from onCreate, so preview is not touched before it exists.
        if (camera == null) {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            preview.setCamera(camera);
            setPictureSize(pictureSize);
        }
        orientationListener.enable();
    }

}
