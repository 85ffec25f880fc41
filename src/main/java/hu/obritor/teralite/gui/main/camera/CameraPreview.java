/*
 * Draws a camera's live preview on this SurfaceView, which registers itself as its own holder's
 * callback. The preview starts when the surface is created, is stopped and started again when the
 * surface changes, and starts again whenever setCamera hands in another camera. All callbacks
 * share the one camera field, and surface destruction does nothing.
 */
package hu.obritor.teralite.gui.main.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview on its surface.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    /**
     * Takes the camera again, which may be a reopened one, and restarts the preview on it.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        startPreview(getHolder());
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            // The display surface is set before startPreview. An IOException is only printed, so
            // the preview simply stays off.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The running preview is stopped before startPreview sets the display again on the changed
        // surface.
        camera.stopPreview();
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
