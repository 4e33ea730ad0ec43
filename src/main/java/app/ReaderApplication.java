package app;

import android.app.Application;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import helpers.ReaderHelper;
import model.Document;
import utils.FileUtils;

/**
 * The application: loads the content asset once and hands out the document, its renderer and the
 * document host.
 */
public class ReaderApplication extends Application {
    private Document document;
    private ReaderHelper helper;
    private DocumentHost documentHost;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            this.document = new Document(new JSONObject(FileUtils.readText(this.getAssets().open("content.json"))));
        }
        catch(IOException | JSONException e) {
            throw new IllegalStateException("content.json can't be read", e);
        }

        this.helper = new ReaderHelper(this.document);
        this.documentHost = new DocumentHost(this.document, this.helper);
    }

    public Document getDocument() {
        return this.document;
    }

    public ReaderHelper getHelper() {
        return this.helper;
    }

    public DocumentHost getDocumentHost() {
        return this.documentHost;
    }

    public String getTitle() {
        return this.getString(R.string.app_name);
    }

    public String getVersionName() {
        try {
            return this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        }
        catch(PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
