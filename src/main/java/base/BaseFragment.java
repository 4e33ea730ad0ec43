package base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.ReaderActivity;
import app.ReaderApplication;
import app.reader.ui.Action;
import audio.ProjectSettings;
import common.TaskContext;
import config.AppConfig;
import dialogs.AlertDialog;
import library.AudioOptions;
import library.AudioSource;
import library.ProjectItem;
import library.ReferenceId;
import model.Document;
import requests.TextRequest;
import settings.SettingsList;
import settings.TextConfig;
import style.FontManager;
import system.PermissionChecker;
import tasks.TaskCallback;
import utils.Downloader;
import utils.FileUtils;

/**
 * Base of every screen of the app: the loaded content and its config, the host activity, the
 * app's strings, files, dialogs and the audio files that screens download.
 */
public abstract class BaseFragment extends Fragment {
    private AlertDialog dialog;
    private ProjectSettings downloadCache;

    public int dpToPx(int dp) {
        // For example, 16 dp at density 2.625 gives 42 px.
        return Math.round(dp * this.getResources().getDisplayMetrics().density);
    }

    /**
     * The string resource of that name.
     */
    public String getLocalizedString(String key) {
        // An unknown name gives identifier 0, and getString then throws
        // Resources.NotFoundException.
        return this.getString(this.getResources().getIdentifier(key, "string", this.requireContext().getPackageName()));
    }

    public Document getLibrary() {
        // The application context must be a ReaderApplication.
        return ((ReaderApplication) this.requireContext().getApplicationContext()).getDocument();
    }

    public AppConfig getAppConfig() {
        return this.getLibrary().getConfig();
    }

    public TextConfig getLayoutConfig() {
        // The layout config and the share options are both the content's one AppConfig.
        return this.getAppConfig();
    }

    public AppConfig getShareOptions() {
        return this.getAppConfig();
    }

    /**
     * Lets the host show this screen's actions in its menu.
     */
    public void setupFragment() {
        this.requireActivity().invalidateOptionsMenu();
    }

    public ReaderActivity getBaseActivity() {
        // Null while the fragment is detached. The host must be a ReaderActivity.
        return (ReaderActivity) this.getActivity();
    }

    public ReaderActivity getHostActivity() {
        return this.getBaseActivity();
    }

    public Context getAssetContext() {
        return this.requireContext();
    }

    public Context getAppContext() {
        return this.requireContext().getApplicationContext();
    }

    public FontManager getFontManager() {
        return FontManager.INSTANCE;
    }

    public FontManager getTextPainter() {
        return FontManager.INSTANCE;
    }

    public int getScreenWidth() {
        return this.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return this.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The part of the screen, in percent, that the screen's content takes by default.
     */
    public int getDefaultPercent() {
        return 100;
    }

    public PermissionChecker getPermissionChecker() {
        return new PermissionChecker(this.requireActivity());
    }

    public FileUtils getFileSystem() {
        return new FileUtils(this.requireContext());
    }

    /**
     * The reference as a file name, for example "C01_GEN_1_3".
     */
    public String getExportFileName(ReferenceId reference) {
        return reference.toReferenceString().replace('.', '_');
    }

    /**
     * Where a file for the reference is saved without MediaStore: the app's folder in the shared
     * pictures.
     */
    @SuppressWarnings("deprecation")
    public String getExportFilePath(ReferenceId reference, String ext) {
        // This folder is not created here.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), this.getLibrary().getAppFolderName());
        return FileUtils.combinePath(folder.getPath(), this.getExportFileName(reference) + "." + ext);
    }

    /**
     * Saves the video file for the reference among the device's music (1) and tells the host
     * where, or shares it (2).
     */
    public void exportVideo(ReferenceId reference, String path, int action) {
        // Any action other than 2 saves the file.
        if(action == 2) {
            // The read grant lets the app picked in the chooser open the file's content URI.
            Intent intent = new Intent(Intent.ACTION_SEND).setType("audio/mp4").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_STREAM, this.getFileSystem().getFileUri(new File(path)));
            this.startActivity(Intent.createChooser(intent, this.getLocalizedString("Share_Video")));
            return;
        }

        String name = this.getExportFileName(reference) + ".m4a";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp4");
        // With MediaStore the file lands under Music, in the app's folder. Otherwise no relative
        // path is set.
        if(this.getFileSystem().useMediaStore()) {
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, FileUtils.combinePath(Environment.DIRECTORY_MUSIC, this.getLibrary().getAppFolderName()));
        }

        ContentResolver resolver = this.requireContext().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Both streams are closed even when the copy fails.
        try(InputStream in = new FileInputStream(path); OutputStream out = resolver.openOutputStream(uri)) {
            FileUtils.copy(in, out);
        }
        catch(IOException e) {
            // On a copy error the host is never told of the file.
            this.showMessage(e.getMessage());
            return;
        }

        // The host gets the display name and the new content URI.
        this.getBaseActivity().getCurrentHost().onImageSaved(name, uri);
    }

    public void logShare(String kind, ReferenceId reference) {
        Log.i("Share", kind + " " + reference.toReferenceString());
    }

    public void showDialog(AlertDialog dialog) {
        // Only one dialog is kept at a time. The previous one is closed before it is replaced.
        this.closeDialog();
        this.dialog = dialog;
        dialog.show(this.requireContext());
    }

    public void showProgressDialog(AlertDialog dialog) {
        this.showDialog(dialog);
    }

    public void closeDialog() {
        if(this.dialog != null) {
            this.dialog.close();
            this.dialog = null;
        }
    }

    public void showMessage(String message) {
        Toast.makeText(this.requireContext(), message, Toast.LENGTH_LONG).show();
    }

    public boolean isActive() {
        return this.isResumed();
    }

    public boolean isAutoDownloadEnabled() {
        return this.getAppConfig().isEnabled("audio-auto-download");
    }

    public AudioOptions getAudioOptions() {
        return new AudioOptions();
    }

    public AudioSource findAudioSource(ProjectItem item, AudioOptions options) {
        // The options don't change the choice: it is always section 1's audio.
        return item.getSection(1).getAudio();
    }

    public Downloader getAudioHelper() {
        return new Downloader();
    }

    public ProjectSettings getAudioManager() {
        // Made once per fragment and then reused.
        if(this.downloadCache == null) {
            this.downloadCache = new ProjectSettings(this.getAudioFolder());
        }

        return this.downloadCache;
    }

    /**
     * The folders that a request's audio folder is looked for in: the app's storage.
     */
    public SettingsList getAudioFileInfo(TextRequest info) {
        SettingsList folders = new SettingsList();
        folders.add(this.requireContext().getFilesDir().getPath());
        return folders;
    }

    /**
     * Where downloaded audio files are kept: the folder of the app's storage that requests look in.
     */
    private File getAudioFolder() {
        // This is under the files dir that getAudioFileInfo lists, so requests find what is
        // downloaded here.
        return new File(this.requireContext().getFilesDir(), TextRequest.FOLDER);
    }

    public String getTempFolder() {
        return this.requireContext().getCacheDir().getPath();
    }

    public String getDownloadPath(TaskContext context) {
        // The file name is the last part of the download URL.
        return FileUtils.combinePath(this.getAudioFolder().getPath(), context.getFileName());
    }

    public String getTempDownloadPath(TaskContext context) {
        // A download is written here first under a ".part" name, apart from its final path in
        // getDownloadPath.
        return FileUtils.combinePath(this.getTempFolder(), context.getFileName() + ".part");
    }

    /**
     * Asks for the audio file; the listener gets its path once it is in the app's storage, or
     * the error when it can't be had.
     */
    public void prepareAudio(AudioSource audio, Action<String> listener) {
        TextRequest request = new TextRequest(this.getLibrary(), null, audio.getAudioId(), audio.getAudioFileName());
        this.loadAudio(request, true, new TaskCallback(audio.getAudioFileName(), listener));
    }

    public void loadAudio(TextRequest request, boolean checkPending, TaskCallback pendingTask) {
        // The base class does nothing here. A screen that plays audio must override
        // onTextResultReceived.
        this.onTextResultReceived(request, checkPending, pendingTask);
    }

    /**
     * Told that the request's audio was asked for; a screen that uses audio looks for the file or
     * downloads it.
     */
    protected void onTextResultReceived(TextRequest request, boolean checkPending, TaskCallback pendingTask) {
    }

    /**
     * Downloads the request's file from the content's "audio-url" into the app's storage.
     */
    public void downloadAudioFile(TextRequest request, boolean checkPending, TaskCallback pendingTask) {
        // The file name is appended directly, so "audio-url" must end with "/".
        TaskContext context = new TaskContext(this.getAppConfig().getValue("audio-url") + request.getFileName(), pendingTask);
        this.executeLoadTask(context, this.getDownloadPath(context), pendingTask);
    }

    /**
     * Runs the download task of a screen that downloads.
     */
    protected void executeLoadTask(TaskContext context, String filePath, TaskCallback pendingTask) {
    }
}
