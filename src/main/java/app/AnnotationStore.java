package app;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import annotations.Annotation;
import annotations.AnnotationList;
import annotations.AnnotationType;
import model.Document;
import model.Reference;

/**
 * The user's annotations of one document, kept in a table of the app's database.
 */
public class AnnotationStore {
    public static final String DATABASE = "annotations.db";
    private final Context context;
    private final Document document;

    public AnnotationStore(Context context, Document document) {
        this.context = context;
        this.document = document;
    }

    private SQLiteDatabase open() {
        SQLiteDatabase db = this.context.openOrCreateDatabase(DATABASE, Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS annotations (id INTEGER PRIMARY KEY, type TEXT NOT NULL,"
            + " reference TEXT NOT NULL, text TEXT NOT NULL DEFAULT '', created INTEGER NOT NULL, modified INTEGER NOT NULL)");
        return db;
    }

    public AnnotationList loadAnnotations() {
        AnnotationList annotations = new AnnotationList();
        try(SQLiteDatabase db = this.open();
            Cursor row = db.rawQuery("SELECT id, type, reference, text, created, modified FROM annotations WHERE reference LIKE ?",
                new String[] {this.document.getId() + ".%"})) {
            while(row.moveToNext()) {
                annotations.add(new Annotation(row.getLong(0), AnnotationType.fromName(row.getString(1)), new Reference(row.getString(2)),
                    row.getString(3), row.getLong(4), row.getLong(5)));
            }
        }

        return annotations;
    }

    public void delete(Annotation annotation) {
        try(SQLiteDatabase db = this.open()) {
            db.delete("annotations", "id = ?", new String[] {String.valueOf(annotation.getId())});
        }
    }
}
