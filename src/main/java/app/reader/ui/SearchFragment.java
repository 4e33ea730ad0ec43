/*
 * The search bar's view gets a scrollable result list added under its search layout, and the
 * editor action of the layout's first field rebuilds that list. search walks every book of
 * appData, then each of its sections, then each verse in the section. For each verse it builds a
 * reference and adds a tappable row when the lowercased passage text contains the lowercased
 * query. Tapping a row hands the reference to the host activity, which must implement
 * AnnotationsFragment.AnnotationsListener.
 */
package app.reader.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import app.R;
import model.Book;
import model.Reference;

/**
 * The search screen: on the keyboard's search action it lists each passage that holds the search
 * text, ignoring case, as a link that opens the passage in the reading view.
 */
public class SearchFragment extends SearchBarFragment {
    private LinearLayout results;

    public static SearchFragment newInstance(String text) {
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup layout = root.findViewById(R.id.search_layout);
        // The field in use is the layout's first child: the custom keyboard puts its own there.
        ((TextView) layout.getChildAt(0)).setOnEditorActionListener((v, action, event) -> this.search());
        this.results = new LinearLayout(this.getActivity());
        this.results.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this.getActivity());
        scroll.addView(this.results);
        layout.addView(scroll);
        return root;
    }

    private boolean search() {
        // The old rows are cleared so that each search starts from an empty list.
        this.results.removeAllViews();
        // Locale.ROOT keeps case folding the same in every device locale. An empty query is
        // contained in every text, so it lists every passage.
        String query = this.getSearchText().toLowerCase(Locale.ROOT);
        for(Book book: this.appData.getBooks()) {
            // Sections and verses count from 1, so both loops run up to and including size().
            for(int section = 1; section <= book.getSections().size(); section++) {
                for(int verse = 1; verse <= book.getSection(section).getVerses().size(); verse++) {
                    // For example, content id "A", book "GEN", section 1 and verse 3 give
                    // "A.GEN.1.3".
                    Reference reference = new Reference(this.appData.getId() + "." + book.getId() + "." + section + "." + verse);
                    String text = this.appData.getPassageText(reference);
                    if(text.toLowerCase(Locale.ROOT).contains(query)) {
                        TextView link = new TextView(this.getActivity());
                        link.setText(this.appData.getReferenceText(reference) + " " + text);
                        link.setPadding(0, this.dpToPx(8), 0, this.dpToPx(8));
                        // The cast runs only when a row is tapped, and it throws if the host
                        // activity doesn't implement AnnotationsListener.
                        link.setOnClickListener(v -> ((AnnotationsFragment.AnnotationsListener) this.getActivity()).onTargetOpened(reference));
                        this.results.addView(link);
                    }
                }
            }
        }

        // Returning true tells the field that the editor action was handled.
        return true;
    }
}
