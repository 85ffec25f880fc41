package hu.obritor.teralite.gui.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import hu.obritor.teralite.R;
import hu.obritor.teralite.control.application.CrashReportingApplication;
import hu.obritor.teralite.control.preferences.PreferenceStore;
import hu.obritor.teralite.control.service.LocalService;
import hu.obritor.teralite.control.service.LocationService;
import hu.obritor.teralite.control.service.PlacesListener;
import hu.obritor.teralite.control.service.PositionService;
import hu.obritor.teralite.control.service.PositionService_;
import hu.obritor.teralite.control.service.ServiceBindingListener;
import hu.obritor.teralite.data.DatabaseHelper;
import hu.obritor.teralite.data.dao.CountyDao;
import hu.obritor.teralite.data.dao.ProgressListener;
import hu.obritor.teralite.data.dao.SplitDao;
import hu.obritor.teralite.format.Formats;
import hu.obritor.teralite.format.GeoUtils;
import hu.obritor.teralite.gui.ServiceActivity;
import hu.obritor.teralite.gui.county.CountyDialog;
import hu.obritor.teralite.gui.county.CountyListener;
import hu.obritor.teralite.gui.login.LoginDialog;
import hu.obritor.teralite.gui.login.LoginListener;
import hu.obritor.teralite.gui.main.camera.TeraLiteCameraActivity_;
import hu.obritor.teralite.model.FileRecord;
import hu.obritor.teralite.model.GeoPoint;
import hu.obritor.teralite.model.GridCell;
import hu.obritor.teralite.model.Position;
import hu.obritor.teralite.model.Split;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Startup runs as a chain: permissions one at a time, then the login check, then syncing records
 * with files, then importing new files, then starting the services and listening for position
 * updates.
 */
public class MainActivity extends ServiceActivity implements PlacesListener, CountyListener, LoginListener {

    CrashReportingApplication fileRepository;

    PreferenceStore settings;

    DatabaseHelper database;

    CountyDao recordRepository;

    SplitDao splitDao;

    InfoItem streetNumberItem;

    InfoItem segmentItem;

    InfoItem lineCodeItem;

    InfoItem eastingItem;

    InfoItem northingItem;

    InfoItem longitudeItem;

    InfoItem latitudeItem;

    ImageView previousButton;

    ImageView nextButton;

    LinearLayout startMeasurePanel;

    LinearLayout measurePanel;

    TextView distanceText;

    private AlertDialog gpsDialog;
    private AlertDialog loginDialog;
    private AlertDialog infoDialog;
    private ProgressDialog progressDialog;

    private PositionService positionService;

    private List<FileRecord> records;
    private List<File> files;

    private Position currentPosition;
    private List<Position> positions;

    private boolean measuring = false;
    private int distance = 0;
    private Location lastLocation = null;

    /**
     * Each call asks for at most one missing permission; onRequestPermissionsResult calls back in,
     * so the chain repeats until all four are granted or the login step is reached, or until a
     * permission is denied for good.
     */
    void keepScreenOnAndCheckPermissions() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestPermissions();
    }

    /**
     * Finds the file with the given name in the list.
     */
    private File findFileByName(String name, List<File> list) {
        // Only the first file with a matching name is returned; null when the list has none.
        for (File item : list) {
            if (item.getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Brings the stored records in line with the files, one record after another: records without
     * a file are deleted, records whose file has changed are imported again.
     *
     * @param index The position on the list of records.
     */
    private void syncRecords(final int index) {
        // Past the last record the pass moves on to importing the files, starting at 0. With an
        // empty record list this happens at once.
        if (index > records.size() - 1) {
            importFiles(0);
            return;
        }
        final FileRecord record = records.get(index);
        final File file = findFileByName(record.getFileName(), files);
        // The record's file is gone: its imported rows are deleted, and only if that succeeds is
        // the record removed.
        if (file == null) {
            progressDialog.setMessage(record.getFileName() + " törlése folyamatban...");
            splitDao.deleteByFileName(record.getFileName(), new ProgressListener() {
                @Override
                public void onProgress(int id) {

                }

                @Override
                public void onResult(boolean result) {
                    if (result) {
                        recordRepository.deleteCounty(record.getRecordId());
                    } else {
                        showToast("Sikertelen törlés: " + record.getFileName());
                    }
                    // The next record is processed only after the asynchronous result arrives, so
                    // records are handled strictly one after another.
                    syncRecords(index + 1);
                }
            });
        }
        else if (record.getDateTime().getTime() != file.lastModified()) {
            progressDialog.setMessage(record.getFileName() + " frissítése folyamatban... 0%");
            splitDao.deleteByFileName(record.getFileName(), new ProgressListener() {
                @Override
                public void onProgress(int id) {

                }

                @Override
                public void onResult(boolean result) {
                    // The old rows must be gone before the new import, or the data would be held
                    // twice.
                    if (result) {
                        splitDao.importCsv(file, new ProgressListener() {
                            @Override
                            public void onProgress(int i) {
                                progressDialog.setMessage(record.getFileName() + " frissítése folyamatban... " + i + "%");
                            }

                            @Override
                            public void onResult(boolean result) {
                                // On success the stored time is set to the file's time, so the
                                // next sync leaves it alone. On failure the record is removed, and
                                // importFiles then imports the file again as new, because it
                                // still uses the list read before the sync.
                                if (result) {
                                    recordRepository.updateDateTime(record.getRecordId(), new Date(file.lastModified()));
                                } else {
                                    recordRepository.deleteCounty(record.getRecordId());
                                    showToast("Sikertelen frissítés: " + record.getFileName());
                                }
                                syncRecords(index + 1);
                            }
                        });

                    } else {
                        // The old rows are still in place, so the record is kept with its old time
                        // and is tried again on the next sync.
                        showToast("Sikertelen frissítés: " + record.getFileName());
                        syncRecords(index + 1);
                    }
                }
            });
        } else {
            syncRecords(index + 1);
        }
    }

    /**
     * Imports the files that have no record yet, one after another, then starts the services.
     *
     * @param index The position on the list of files.
     */
    private void importFiles(final int index) {
        // Once every file has been looked at, the progress dialog closes and the services start.
        // This is the only way the startup chain ends.
        if (index > files.size() - 1) {
            progressDialog.dismiss();
            startServices();
            return;
        }
        final File file = files.get(index);
        // Files are matched to records by name only; a file that already has a record was handled
        // by syncRecords.
        if (!containsRecord(file.getName(), records)) {
            progressDialog.setMessage(file.getName() + " betöltése folyamatban... 0%");
            splitDao.importCsv(file, new ProgressListener() {
                @Override
                public void onProgress(int i) {
                    progressDialog.setMessage(file.getName() + " betöltése folyamatban... " + i + "%");
                }

                @Override
                public void onResult(boolean result) {
                    if (result) {
                        // A record is only added after a successful import, so a failed file is
                        // tried again on the next start.
                        recordRepository.insertCounty(new FileRecord(file));
                    } else {
                        showToast("Sikertelen feldolgozás: " + file.getName());
                    }
                    importFiles(index + 1);
                }
            });
        } else {
            importFiles(index + 1);
        }
    }

    /**
     * Returns a boolean value to show whether the list contains a record with the specified file name or not.
     *
     * @param name The file name.
     * @param list The list of records.
     * @return {@code true} or {@code false}
     */
    private boolean containsRecord(String name, List<FileRecord> list) {
        for (FileRecord item : list) {
            if (item.getFileName().equals(name)) return true;
        }
        return false;
    }

    private void requestPermissions() {
        String permission;
        int type;
        // The order of the checks fixes the order of the requests, and the request code 1 to 4
        // names the missing permission.
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            permission = Manifest.permission.ACCESS_FINE_LOCATION;
            type = 1;
        } else if (!hasPermission(Manifest.permission.CAMERA)) {
            permission = Manifest.permission.CAMERA;
            type = 2;
        } else if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            permission = Manifest.permission.READ_PHONE_STATE;
            type = 3;
        } else if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            type = 4;
        } else {
            // Only reached when all four permissions are granted.
            checkLogin();
            return;
        }
        requestPermission(permission, type);
    }

    private void checkLogin() {
        // Once stored as accepted, the login dialog is never shown again.
        if (!settings.getBoolean("login_code_accepted")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(LoginDialog.create(this, this));

            loginDialog = builder.create();
            // It can't be cancelled, so one of the LoginListener callbacks must close it.
            loginDialog.setCancelable(false);
            loginDialog.show();
        } else {
            loadData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied permission is requested again until it is granted, unless the user chose not to
        // be asked again: Android then denies at once, so the app closes instead of asking forever.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            finish();
            return;
        }
        requestPermissions();
    }

    private void loadData() {
        // show dialog
        progressDialog = ProgressDialog.show(this, "", "");
        records = recordRepository.getCounties();
        files = fileRepository.listDataFiles();
        // Both lists are read once here and then shared by syncRecords and importFiles.
        syncRecords(0);
    }

    private void startServices() {
        launchService(LocationService.class);
        launchService(PositionService_.class);
        // positionService stays null until the binding completes; position callbacks only come
        // after this listener is added.
        connectService(PositionService_.class, new ServiceBindingListener() {
            @Override
            public void onServiceBound(LocalService service) {
                positionService = (PositionService) service;
                positionService.addListener(MainActivity.this);
            }
        });
    }

    /**
     * Finds the current position by comparing to each item on the list.
     * @return The index of the current position, or 0 if it is not found.
     */
    private int findCurrentIndex() {
        // Falls back to 0 when there is no earlier position or it has no split.
        if (currentPosition == null || currentPosition.getSplit() == null) {
            return 0;
        }
        Split currentStreet = currentPosition.getSplit();
        for (int i = 0; i < positions.size(); i++) {
            Split split = positions.get(i).getSplit();
            // An entry counts as the same place when both the street number and the line code
            // match; entries without a split are skipped.
            if (split != null &&
                    split.getStreetNumber().equals(currentStreet.getStreetNumber()) &&
                    split.getLineCode() == currentStreet.getLineCode()) return i;
        }
        return 0;
    }

    /**
     * Refreshes the screen of the application according to the current position.
     */
    private void refreshDisplay() {
        // currentPosition and its location must be set; only the split and the grid cell may be
        // missing, and then "-" is shown.
        Split currentSplit = currentPosition.getSplit();
        Location currentLocation = currentPosition.getLocation();
        streetNumberItem.setValueText(currentSplit != null ? currentSplit.getStreetNumber() : "-");
        segmentItem.setValueText(currentSplit != null ?
                Formats.formatDecimal(currentSplit.getSegment().getMajor(), 3) +
                        "+" + Formats.formatDecimal(currentSplit.getSegment().getMinor(), 4) : "-");
        lineCodeItem.setValueText(currentSplit != null ? currentSplit.getLineCode() + "" : "-");
        GridCell gridCell = GeoUtils.projectToGrid(new GeoPoint(
                currentLocation.getLatitude(), currentLocation.getLongitude()));
        eastingItem.setValueText(gridCell != null ? gridCell.getEasting() + "" : "-");
        northingItem.setValueText(gridCell != null ? gridCell.getNorthing() + "" : "-");
        longitudeItem.setValueText(Formats.formatDecimal(currentLocation.getLongitude(), 6));
        latitudeItem.setValueText(Formats.formatDecimal(currentLocation.getLatitude(), 6));
        // The first update after measuring starts only stores lastLocation; distance grows from
        // the second update on. The meters are added to an int, so any fraction is dropped.
        if (measuring && lastLocation != null) {
            distance += GeoUtils.distanceMeters(
                    lastLocation.getLatitude(), lastLocation.getLongitude(),
                    currentPosition.getLocation().getLatitude(), currentPosition.getLocation().getLongitude());
            distanceText.setText(distance + " m");
        }
        // Always updated, even when not measuring, so a measurement starts from the last position
        // shown.
        lastLocation = currentPosition.getLocation();
        previousButton.setVisibility(positionService.getSelectedIndex() != 0 ? View.VISIBLE : View.INVISIBLE);
        // With one position both buttons are hidden, since index 0 is both first and last.
        nextButton.setVisibility(positionService.getSelectedIndex() != positions.size() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Checks if the current position is known or not. If not, shows a warning message.
     * @return {@code true} or {@code false} value.
     */
    private boolean ensureLocation() {
        if (currentPosition == null) {
            showToast("Ez a funkció csak akkor elérhető, ha van látható GPS koordináta!");
            return false;
        }
        return true;
    }

    /**
     * Checks the Location settings of the device. Shows a warning message if GPS is turned off.
     */
    private void checkGps() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("GPS letiltva");
            builder.setMessage("Kérem kapcsolja be a GPS-t");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    dismissGpsDialog();
                }
            });
            builder.setCancelable(false);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            // The dialog is kept so that onResume can close it before checking again, which stops
            // dialogs from stacking up.
            gpsDialog = builder.show();
        }
    }

    private void dismissGpsDialog() {
        if (gpsDialog != null) {
            gpsDialog.dismiss();
            gpsDialog = null;
        }
    }

    @Override
    public void onCountyDialogClosed() {
        if (infoDialog != null) {
            infoDialog.dismiss();
            infoDialog = null;
        }
    }

    @Override
    public void onPlacesChanged(List<Position> places) {
        positions = places;
        // The selection follows the same street and line code in the new list, so the user's
        // choice survives a refresh.
        positionService.setSelectedIndex(findCurrentIndex());
        currentPosition = places.get(positionService.getSelectedIndex());
        refreshDisplay();
    }

    /**
     * A correct code stores the acceptance and goes on loading, while onExit closes the activity.
     */
    @Override
    public void onLogin() {
        settings.putValue("login_code_accepted", true);
        loginDialog.dismiss();
        loadData();
    }

    @Override
    public void onExit() {
        loginDialog.dismiss();
        finish();
    }

    /**
     * Shows the previous item of the list.
     */
    void showPrevious() {
        // Does nothing at the first item; showNext does the same at the last one.
        if (positionService.getSelectedIndex() == 0) return;
        positionService.setSelectedIndex(positionService.getSelectedIndex() - 1);
        currentPosition = positions.get(positionService.getSelectedIndex());
        refreshDisplay();
    }

    /**
     * Shows the next item of the list.
     */
    void showNext() {
        if (positionService.getSelectedIndex() == positions.size() - 1) return;
        positionService.setSelectedIndex(positionService.getSelectedIndex() + 1);
        currentPosition = positions.get(positionService.getSelectedIndex());
        refreshDisplay();
    }

    /**
     * Switches to Measuring mode.
     */
    void startMeasure() {
        startMeasurePanel.setVisibility(View.GONE);
        measurePanel.setVisibility(View.VISIBLE);
        // Each measurement starts from zero, but lastLocation is not cleared, so the first step is
        // counted from the last position shown.
        distance = 0;
        distanceText.setText(distance + " m");
        measuring = true;
    }

    void stopMeasure() {
        measurePanel.setVisibility(View.GONE);
        startMeasurePanel.setVisibility(View.VISIBLE);
        measuring = false;
    }

    void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(CountyDialog.create(this, this));
        infoDialog = builder.create();
        infoDialog.show();
    }

    void openCamera() {
        // Taking a photo needs a known position.
        if (!ensureLocation()) return;
        try {
            startActivityForResult(new Intent(this, TeraLiteCameraActivity_.class), 1);
        } catch (Exception exception) {
            showToast("Hiba történt a kép készítése közben! Kérem próbálja újra!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reports the outcome of taking a photo, unless the result code is 2
        if (requestCode == 1 && resultCode != 2) {
            showToast(getString(resultCode == Activity.RESULT_OK ?
                    R.string.success_take_photo : R.string.error_in_take_photo));
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before unbinding. positionService is null if the binding never
        // completed.
        if (positionService != null) positionService.removeListener(this);
        unbindServices();
        haltService(PositionService_.class);
        haltService(LocationService.class);
        database.close();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dismissGpsDialog();
        // be sure that gps is turned on
        checkGps();
    }

}
