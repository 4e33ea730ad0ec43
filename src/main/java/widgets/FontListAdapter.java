/*
 * Shows a list of font names as plain TextView rows, each drawn in the font it names, and keeps
 * one name as the selection. Setting the selection, from code or by a tap, rebinds every row so
 * the accent colour follows it, and scrolls the list to that name; a tap then tells the listener.
 * The colours and the listener are plain fields set by their setters; the colours are 0 until set,
 * and the listener is called directly, so one has to be set before a row can be tapped.
 */
package widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import model.Document;
import style.FontManager;

/**
 * The fonts a passage may be set in, each name shown in its own font; the selected one in the
 * accent colour.
 */
public class FontListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	public interface OnFontSelectedListener
	{
		void onFontSelected(View view, String fontName);
	}

	private final RecyclerView list;
	private final Context context;
	private final Document library;
	private final List<String> fontNames;
	private int itemTextColor;
	private int accentColor;
	private String selectedFont;
	private OnFontSelectedListener listener;

	public FontListAdapter(RecyclerView list, Context context, Document library, List<String> fontNames)
	{
		this.list = list;
		this.context = context;
		this.library = library;
		this.fontNames = fontNames;
	}

	public void setItemTextColor(int color) { this.itemTextColor = color; }
	public void setAccentColor(int color) { this.accentColor = color; }
	public void setOnFontSelectedListener(OnFontSelectedListener listener) { this.listener = listener; }

	/**
	 * All rows are rebound because both the old and the new selection change colour; a null or
	 * unlisted name skips the scroll and leaves no row highlighted.
	 */
	public void setSelectedFont(String fontName)
	{
		this.selectedFont = fontName;
		notifyDataSetChanged();
		if (fontNames != null && fontNames.contains(fontName))
		{
			list.scrollToPosition(fontNames.indexOf(fontName));
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		TextView view = new TextView(context);
		view.setTextSize(20);
		view.setPadding(32, 24, 32, 24);
		// RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view; text
		// size is in sp and padding in pixels.
		return new RecyclerView.ViewHolder(view) { };
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		final String name = fontNames.get(position);
		TextView view = (TextView) holder.itemView;
		view.setText(name);
		view.setTypeface(FontManager.INSTANCE.loadFont(context, library, name).getTypeface());
		view.setTextColor(name.equals(selectedFont) ? accentColor : itemTextColor);
		view.setOnClickListener(v -> {
			setSelectedFont(name);
			listener.onFontSelected(v, name);
		});
	}

	@Override
	public int getItemCount()
	{
		// A null name list gives no rows, so onBindViewHolder never reads from it.
		return (fontNames != null) ? fontNames.size() : 0;
	}
}
