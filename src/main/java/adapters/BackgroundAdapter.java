package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import model.Document;
import settings.AssetItem;
import settings.ItemList;
import utils.ImageUtils;

/**
 * The background grid: position 0 picks an image from the device, each other position is one of
 * the content's backgrounds, framed in the selection colour once chosen.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	public interface OnBackgroundClickListener
	{
		void onBackgroundClick(View view, int position);
	}

	private final Context context;
	private final ItemList backgrounds;
	private int selectionColor;
	private int selected = -1;
	private OnBackgroundClickListener listener;

	public BackgroundAdapter(Context context, Document library, ItemList backgrounds)
	{
		this.context = context;
		this.backgrounds = backgrounds;
	}

	public void setSelectionColor(int color) { this.selectionColor = color; }
	public void setOnBackgroundClickListener(OnBackgroundClickListener listener) { this.listener = listener; }

	public AssetItem getAsset(int position)
	{
		return backgrounds.get(position - 1);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		ImageView view = new ImageView(context);
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ImageUtils.dpToPixels(context, 72)));
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setPadding(6, 6, 6, 6);
		return new RecyclerView.ViewHolder(view) { };
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position)
	{
		ImageView view = (ImageView) holder.itemView;
		if (position == 0)
		{
			view.setImageResource(R.drawable.ic_background);
		}
		else
		{
			view.setImageBitmap(ImageUtils.loadAssetBitmap(context, getAsset(position).getFileName()));
		}
		view.setBackgroundColor(position == selected ? selectionColor : 0);
		view.setOnClickListener(v -> {
			selected = position;
			notifyDataSetChanged();
			listener.onBackgroundClick(v, position);
		});
	}

	@Override
	public int getItemCount()
	{
		return backgrounds.size() + 1;
	}
}
