/*
 * Sends text to another app through the system chooser. Both share methods build an ACTION_SEND
 * intent of type text/plain, adding the email and subject when they have been set. shareFile first
 * writes the content as UTF-8 to a file in the app's cache, then passes it as a FileProvider
 * content URI with read permission.
 */
package ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import model.Document;

/**
 * Shares a document's text through the system's chooser, as text or as a file in the app's cache.
 */
public class ShareHelper {
    /**
     * Must match a FileProvider authority declared by the app; if it does not, getUriForFile
     * throws IllegalArgumentException.
     */
    public static final String AUTHORITY = "app.reader.files";
    private final Context context;
    private String email;
    private String subject;

    public ShareHelper(Context context, Document document) {
        this.context = context;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void shareText(String title, String text) {
        Intent intent = this.createIntent("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        this.context.startActivity(Intent.createChooser(intent, title));
    }

    public void shareFile(String title, String content, String fileName) {
        // A cached file with the same name is overwritten.
        File file = new File(this.context.getCacheDir(), fileName);
        try(FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        catch(IOException e) {
            // If the write fails, an unchecked exception is thrown and no chooser is shown.
            throw new IllegalStateException(e);
        }

        Uri uri = FileProvider.getUriForFile(this.context, AUTHORITY, file);
        Intent intent = this.createIntent("text/plain");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content URI without holding any storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.context.startActivity(Intent.createChooser(intent, title));
    }

    private Intent createIntent(String type) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType(type);
        if(this.email != null) {
            // EXTRA_EMAIL takes an array of addresses, here just the one.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {this.email});
        }

        if(this.subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, this.subject);
        }

        return intent;
    }
}
