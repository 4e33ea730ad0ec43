package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import config.AppConfig;
import library.Project;
import library.ReferenceId;

/**
 * The loaded content: the project with its books and items, and the book the reading view shows.
 */
public class Document extends Project {
    /** A reference marked in a text, for example "{C01.GEN.1.1}". */
    public static final Pattern REFERENCE_MARK = Pattern.compile("\\{([^}]+)\\}");
    private final List<Item> itemList = new ArrayList<>();
    private Book currentBook;

    public Document(JSONObject json) throws JSONException {
        super(json);
        JSONArray books = json.getJSONArray("books");
        for(int i = 0; i < books.length(); i++) {
            // Books go into the inherited items list, which getBooks casts back. Only Book objects
            // may be added to it.
            this.items.add(new Book(books.getJSONObject(i)));
        }

        JSONArray items = json.getJSONArray("items");
        for(int i = 0; i < items.length(); i++) {
            this.itemList.add(new Item(items.getJSONObject(i)));
        }

        // An empty "books" array throws here, so the content needs at least one book.
        this.currentBook = this.getBooks().get(0);
    }

    /**
     * The content's items, whose files are fetched from the download server.
     */
    public List<Item> getItems() {
        return this.itemList;
    }

    public AppConfig getSettings() {
        return this.getConfig();
    }

    public AppConfig getUiSettings() {
        return this.getConfig();
    }

    /**
     * The folder of the shared storage that the app saves its files in.
     */
    public String getAppFolderName() {
        return this.getConfig().getValue("app-folder-name");
    }

    @SuppressWarnings("unchecked")
    public List<Book> getBooks() {
        // This unchecked cast holds only while everything added to items is a Book.
        return (List<Book>) (List<?>) this.items;
    }

    public Book getCurrentBook() {
        return this.currentBook;
    }

    public void setCurrentBook(Book book) {
        this.currentBook = book;
    }

    public Project getProject(String projectId) {
        // Only this document's own id matches. Any other id gives null.
        return this.getId().equals(projectId) ? this : null;
    }

    /**
     * The reference's label, for example "Genesis 1:3".
     */
    public String getReferenceText(ReferenceId reference) {
        return this.getItem(reference.getItemId()).getName() + " " + reference.getSectionNumber() + ":" + reference.getVerseNumber();
    }

    /**
     * The referenced verse, each reference marked in it given by its label.
     */
    public String getPassageText(ReferenceId reference) {
        List<String> verses = this.getItem(reference.getItemId()).getSection(reference.getSectionNumber()).getVerses();
        // Verse numbers count from 1, like section numbers.
        Matcher mark = REFERENCE_MARK.matcher(verses.get(reference.getVerseNumber() - 1));
        StringBuffer text = new StringBuffer();
        while(mark.find()) {
            // quoteReplacement keeps a "$" or "\" in a label from being read as a group reference.
            // "{C01.GEN.1.1}" becomes its label, such as "Genesis 1:1".
            mark.appendReplacement(text, Matcher.quoteReplacement(this.getReferenceText(new ReferenceId(mark.group(1)))));
        }

        return mark.appendTail(text).toString();
    }
}
