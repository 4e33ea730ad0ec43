/*
 * Builds an editor that draws a passage's text, and optionally its reference text, onto a
 * background picture, then saves or shares the result as a JPEG or as a video with the passage
 * audio. onCreateView reads the arguments and creates the settings, the font renderer and a tabbed
 * panel of sliders, toggle rows, a font list, a background grid and a hue/saturation picker. Every
 * control writes into the one TextOnImageSettings object and then calls redraw. redraw loads the
 * background once and may blur it through Glide, and renderPreview adds image adjustments, the
 * watermark and the text into previewBitmap, then copies the settings to lastSettings so unchanged
 * stages are reused. Drags and pinches on the preview move and resize the text box, and video
 * export first prepares or downloads the section audio before extracting it.
 */
package app.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.sil.app.android.common.components.CustomViewPager;

import adapters.BackgroundAdapter;
import adapters.PageAdapter;
import adapters.TabPage;
import app.R;
import app.ReaderActivity;
import audio.AudioItem;
import audio.ProjectSettings;
import base.BaseFragment;
import common.Point2D;
import common.TaskContext;
import dialogs.AlertDialog;
import dialogs.BackgroundTask;
import dialogs.DialogHandle;
import dialogs.DialogListener;
import host.EditorHost;
import library.AudioOptions;
import library.AudioSource;
import library.Project;
import library.ProjectItem;
import library.ReferenceId;
import models.PassageData;
import models.WatermarkPosition;
import requests.TextRequest;
import settings.AssetItem;
import settings.DialogButton;
import settings.HorizontalAlignment;
import settings.ImageSource;
import settings.ItemList;
import settings.ProgressStyle;
import settings.SettingsList;
import settings.ShadowMode;
import settings.SizeUnit;
import settings.TextAlignment;
import settings.TextConfig;
import settings.TextLayer;
import settings.TextOnImageSettings;
import system.NetworkUtils;
import system.PermissionChecker;
import tasks.TaskCallback;
import util.StringUtils;
import utils.Downloader;
import utils.FileUtils;
import utils.ImageUtils;
import utils.TextRenderer;
import widgets.FontListAdapter;
import widgets.ImageShareHelper;
import widgets.SeekBarSlider;

public class TextOnImageFragment extends BaseFragment
{	
	/**
	 * Action codes accepted by handleMenuAction; each one selects saving or sharing of either the
	 * still image or the video.
	 */
	private static final int SHARE_TEXT_IMAGE = 200;
	private static final int SHARE_VIDEO = 201;
	private static final int SAVE_TEXT_IMAGE = 202;
	private static final int SAVE_VIDEO = 203;

	// Color picker bitmaps
	private Bitmap hueBar;
	/**
	 * A 361-pixel strip with one pixel per hue degree, built once by createHueStrip and stretched
	 * into hueBar on every hue bar update.
	 */
	private Bitmap hueBitmap;
	/**
	 * A 101 by 101 grid of saturation (across) and brightness (down) for the current hue, refilled
	 * with pixels on every createSaturationBar call.
	 */
	private Bitmap colorSquare;
	/**
	 * A bitmap the size of the saturation view that the square and its marker are drawn into; it
	 * is reallocated only when the view size changes.
	 */
	private Bitmap squareBitmap;
	
	/**
	 * Font renderer for the font named in settings, passed to the text painter for measuring and
	 * drawing; reloadRenderer replaces it whenever the font changes.
	 */
	private TextRenderer renderer;
	/**
	 * Holds the state of every style control; loadStyleSettings creates it before anything else
	 * reads it, and lastSettings is compared against it to skip repeated work.
	 */
	private TextOnImageSettings settings;

	/**
	 * The last saturation picked in the square. A colour with zero brightness keeps no usable
	 * saturation, so getHsvColor falls back to this value to keep the marker where the user put
	 * it.
	 */
	private float saturation;
	/**
	 * Current hue in degrees, 0 to 360, set from the hue bar and used both to fill the saturation
	 * square and to build picked colours.
	 */
	private int hue;

	private ImageView hueView;
	private ImageView saturationView;
	/**
	 * True between onScaleBegin and onScaleEnd, so onScroll ignores the finger movement that
	 * belongs to a pinch.
	 */
	private boolean scaling;
    /**
     * Pixel height of the text block returned by the last drawText; onScroll uses it to keep the
     * bottom of the block inside the image.
     */
    private int textHeight;
	
	// SLIDERS
	private SeekBarSlider sizeSlider;
	private SeekBarSlider spacingSlider;
	private SeekBarSlider widthSlider;
	private SeekBarSlider opacitySlider;
	private SeekBarSlider shadowSlider;
	private SeekBarSlider blurSlider;
	private SeekBarSlider saturationSlider;
	private SeekBarSlider contrastSlider;
	private SeekBarSlider brightnessSlider;
	private SeekBarSlider lineSpacingSlider;
	private SeekBarSlider refTextSizeSlider;
	
	// TOGGLE BUTTONS
	private ImageButton boldButton;
	private ImageButton italicButton;
	private ImageButton alignLeftButton;
	private ImageButton alignCenterButton;
	private ImageButton alignRightButton;
	private ImageButton noShadowButton;
	private ImageButton shadowButton;
	private ImageButton glowButton;
	private ImageButton refTextItalicButton;
	private ImageButton refTextBoldButton;

	private GestureDetectorCompat gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private BackgroundAdapter backgroundAdapter;
    private FontListAdapter fontAdapter;
	private ProjectItem projectItem;
	private Bitmap watermarkBitmap;
	private Bitmap sourceBitmap;
	private Bitmap transformedBitmap;
	private Bitmap scaledBitmap;
	private String refText;
	private Project project;
	/**
	 * When true, the next renderPreview fits the text size to the image and recomputes the size
	 * slider's maximum; every render clears it.
	 */
	private boolean needsAutoFit = true;
	/**
	 * The final composed image; saveImage and getShareUri write this bitmap, so exports match what
	 * the preview shows.
	 */
	private Bitmap previewBitmap;
	/**
	 * 1 for save and 2 for share; saveVideo stores it so that onTextResultReceived can resume the
	 * same export once the audio is available.
	 */
	private int exportMode;
	private ReferenceId reference;
	private AudioDownloadTask audioDownloadTask;
    private String text;
	private View rootView;
	private ImageView previewImage;
	/**
	 * Set while a render is in progress or pending so that further redraw calls are dropped;
	 * renderPreview clears it at the end.
	 */
	private boolean needsRedraw = false;
	/**
	 * Copy of the settings used by the last render; null forces the blur and the image adjustments
	 * to be recomputed from the source bitmap.
	 */
	private TextOnImageSettings lastSettings;
	/**
	 * Upper end of the text-size slider, in percent. Auto-fit replaces the initial 13 with the
	 * size at which the text first reaches 90% of the image height.
	 */
	private float defaultTextSize = 13f;

	/**
	 * Packs the text, the reference text and the optional reference into the argument keys that
	 * onCreateView and hasReferenceText read back; a null reference leaves the "reference" key
	 * unset.
	 */
	public static TextOnImageFragment newInstance(ReferenceId reference, String text, String refText)
	{
		TextOnImageFragment fragment = new TextOnImageFragment();
		Bundle args = new Bundle();
		args.putString("text", text);
		args.putString("ref-text", refText);
		if (reference != null)
		{
			args.putString("reference", reference.toReferenceString());
		}
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    protected void onTextResultReceived(TextRequest request, boolean checkPending, TaskCallback pendingTask)
    {
        // Handles a finished text request during video export. If the request's audio file is
        // already found locally, the progress dialog is shown and the video is built in the stored
        // exportMode. Otherwise the file is downloaded, and the pending task is passed along so
        // the work can continue afterwards.
        SettingsList textSettings = getAudioFileInfo(request.getAudioInfo());
        String filePath = getAudioHelper().findAudioFile(request.getFileName(), textSettings, request.getAudioInfo().getFolderPath());
        if (StringUtils.isNotEmpty(filePath))
        {
            showExportDialog(exportMode);
            AudioSource audio = projectItem.getSection(reference.getSectionNumber()).getAudio();
            createVideo(audio, filePath, exportMode);
        }
        else
        {
            downloadAudioFile(request, true, pendingTask);
        }
    }

	public boolean hasReferenceText()
	{
	    Bundle args = getArguments();
        // True only when the arguments carry a non-empty reference string, which newInstance
        // stores only for a non-null reference.
        return args != null && StringUtils.isNotEmpty(args.getString("reference"));
	}

	/**
	 * Host activity captured in onAttach; openTextEditor passes the current project, item and
	 * texts to it.
	 */
	private TextEditorFragment.OnTextSelectedListener textSelectedListener = null;
	
    // OVERRIDES

	@Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);

        // The host activity must implement the text-selected listener; any other activity makes
        // attaching fail with a ClassCastException.
        if (context instanceof Activity)
        {
            final Activity activity = (Activity) context;
            try
            {
                this.textSelectedListener = (TextEditorFragment.OnTextSelectedListener)activity;
            }
            catch (final ClassCastException e)
            {
                throw new ClassCastException(activity + " must implement OnSelectedTextListener");
            }
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    final View view = inflater.inflate(R.layout.fragment_text_on_image, container, false);

        rootView = view;

		// Text, reference text and reference come from newInstance's arguments; project and
		// projectItem stay null when the library has no project for the reference.
		Bundle arg = this.getArguments();

        if (arg != null)
		{
			text = arg.getString("text");
			refText = arg.getString("ref-text");
			
			String ref = arg.getString("reference");
			reference = new ReferenceId(ref);
			project = getLibrary().getProject(reference.getProjectId());
			if (project != null)
			{
			    projectItem = project.getItem(reference.getItemId());
			}
		}

		// Settings must exist before loadItemFont, which stores the font name in them and loads the
		// renderer.
		loadStyleSettings();

        // Clearing lastSettings makes the first render compute the blur and the image adjustments
        // from scratch.
        lastSettings = null;

		loadItemFont();

		setupFragment();
		
		previewImage = view.findViewById(R.id.preview_image);
		previewImage.setAdjustViewBounds(true);

		// Every touch goes to both detectors, so drag, double tap and pinch all work on the same
		// view; returning true keeps the later events of each gesture coming.
		previewImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
			    gestureDetector.onTouchEvent(event);
			    scaleDetector.onTouchEvent(event);
			    
			    return true;
			}
		});
		
		// The detectors are created after the listener is attached; touches can only arrive once
		// the view is on screen, and by then both exist.
		gestureDetector = new GestureDetectorCompat(previewImage.getContext(), new GestureListener());
		scaleDetector = new ScaleGestureDetector(previewImage.getContext(), new ScaleListener());
		
		// Tabs must exist before refreshAll, which pushes the settings into the sliders and toggle
		// buttons created there.
		setupTabs();
		refreshAll();
		needsAutoFit = true;

		// The preview height is fixed before the first redraw so the image view has its final size
		// when the bitmap arrives.
		this.updatePreviewHeight();
		this.redraw();

		return view;
	}

	
	// VIEW CREATION METHODS
	
	private ImageButton createToolbarButton(int resId)
	{
		// A plain wrap-content button showing the given icon; updateButtonIcon later replaces the
		// image with a tinted copy for its on or off state.
		ImageButton result = new ImageButton(this.getActivity());
		result.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		result.setImageResource(resId);
		
		return result;
	}
	
	private void setupTabs()
	{
		// Builds the tab pages in display order, binds them to the pager and keeps each tab icon
		// tinted by whether that tab is selected.
		TabLayout tabs = rootView.findViewById(R.id.tabs);
		CustomViewPager pager = rootView.findViewById(R.id.pager);
		// Swiping is turned off, so pages change only through the tab strip and horizontal drags
		// on sliders and colour bars stay with those controls.
		pager.setSwipeable(false);
		
		// Without a tab strip no pages are built, so every slider and toggle field stays null; the
		// update methods check each field for null for this reason.
		if (tabs == null) return;
		
		tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
		tabs.setSelectedTabIndicatorHeight(dpToPx(4));
		tabs.setSelectedTabIndicatorColor(getAccentColor());

		tabs.setBackgroundColor(getColorSetting("ImageTabsBackgroundColor", Color.WHITE));
		
		List<TabPage> pages = new ArrayList<>();
		pages.add(createBackgroundPage());
		
		// The font page appears only when the library config lists more than one font, which
		// leaves fontAdapter null otherwise.
		if (hasMultipleFonts())
		{
			pages.add(createFontPage());
		}
		
		pages.add(createSizePage());
		pages.add(createAlignPage());
		pages.add(createColorPage());
		pages.add(createShadowModePage());
		pages.add(createAdjustmentsPage());
		pages.add(createBlurPage());

	    // The reference-text page exists only when there is reference text, so refTextSizeSlider
	    // and the reference toggle buttons may stay null.
	    if (StringUtils.isNotEmpty(refText))
		{
			pages.add(this.createRefTextPage());
		}
		
		
		PageAdapter adapter = new PageAdapter(pages);
		pager.setAdapter(adapter);
		// At most nine pages are created, so a limit of 10 keeps every page alive and its slider
		// and button fields bound to live views.
		pager.setOffscreenPageLimit(10);
		tabs.setupWithViewPager(pager);

		// Set tab icons
		for (int index = 0; index < tabs.getTabCount(); index++)
		{
			TabLayout.Tab tab = tabs.getTabAt(index);
			if (tab != null)
			{
				tab.setIcon(pages.get(index).getIcon());
				
				Drawable icon = tab.getIcon();
				if (icon != null)
				{
					// Tab 0 starts selected, so it alone gets the selected colour here; the
					// listener below keeps the colours in step after that.
					icon.setColorFilter(index == 0 ? getSelectedIconColor() : getUnselectedIconColor(), PorterDuff.Mode.SRC_IN);
				}
			}
		}

		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override public void onTabSelected(TabLayout.Tab tab)
			{
				Drawable icon = tab.getIcon();
				if (icon != null)
				{
					icon.setColorFilter(getSelectedIconColor(), PorterDuff.Mode.SRC_IN);
				}
			}
			@Override public void onTabUnselected(TabLayout.Tab tab)
			{
				Drawable icon = tab.getIcon();
				if (icon != null)
				{
					icon.setColorFilter(getUnselectedIconColor(), PorterDuff.Mode.SRC_IN);
				}
			}
			@Override public void onTabReselected(TabLayout.Tab tab) { }
		});
	}

	@NonNull
	private LinearLayout createPageLayout()
	{
		// Standard page column with 10dp of top padding.
		return createColumnLayout(10);
	}

	@NonNull
	private LinearLayout createColumnLayout(int paddingTop)
	{
		// Vertical, full-width, wrap-content column with the given top padding in dp.
		LinearLayout layout = new LinearLayout(this.getActivity());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setPadding(0, dpToPx(paddingTop), 0, 0);
		layout.setOrientation(LinearLayout.VERTICAL);
		return layout;
	}

	private TabPage createRefTextPage()
	{
		// Reference-text page: bold and italic toggles plus a size slider for the reference line.
		LinearLayout layout = createPageLayout();
		TabPage page = new TabPage(layout);
	    page.setIcon(R.drawable.ic_reference_text);
		addRefTextToggleRow(layout);
		refTextSizeSlider = createSliderRow(layout, R.drawable.ic_text_size);
		return page;
	}

	private TabPage createAdjustmentsPage()
	{
		// The brightness, contrast and saturation sliders; their values feed
		// ImageUtils.adjustImage in renderPreview.
		LinearLayout layout = createPageLayout();
		TabPage page = new TabPage(layout);
	    page.setIcon(R.drawable.ic_brightness);
		brightnessSlider = createSliderRow(layout, R.drawable.ic_brightness);
		contrastSlider = createSliderRow(layout, R.drawable.ic_contrast);
		saturationSlider = createSliderRow(layout, R.drawable.ic_saturation);
		return page;
	}

	private TabPage createBlurPage()
	{
		// A single blur slider; changing it starts a new Glide blur request in redraw.
		LinearLayout layout = createPageLayout();
		TabPage page = new TabPage(layout);
	    page.setIcon(R.drawable.ic_blur);
		blurSlider = createSliderRow(layout, R.drawable.ic_blur);
		return page;
	}
	
	private TabPage createShadowModePage()
	{
		// The no shadow, shadow and glow buttons followed by the shadow size slider.
		LinearLayout layout = createPageLayout();
		TabPage page = new TabPage(layout);
	    page.setIcon(R.drawable.ic_shadow);
		addShadowModeRow(layout);
        shadowSlider = createSliderRow(layout, R.drawable.ic_shadow_size);
        return page;
	}
	
	private TabPage createFontPage()
	{
		// Font list page. The list is only built when the fragment is attached to an activity,
		// otherwise the page is left empty.
		ViewGroup layout = createPageLayout();
		TabPage page = new TabPage(layout);
	    page.setIcon(R.drawable.ic_font);
		FragmentActivity activity = this.getActivity();
		if (activity != null)
		{
			RecyclerView list = new RecyclerView(activity);
			list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			list.setHasFixedSize(true);
			list.setLayoutManager(new LinearLayoutManager(this.getActivity()));

            // Font names come from the item's passage data; they are null when there is no project
            // or no passage data.
            PassageData passageData = (project != null ? project.getPassageData(projectItem) : null);
			List<String> names = (passageData != null ? passageData.getFontNames() : null);
			
			fontAdapter = new FontListAdapter(list, getActivity(), getLibrary(), names);
			fontAdapter.setItemTextColor(this.getTextColor());
			fontAdapter.setAccentColor(this.getAccentColor());
			fontAdapter.setOnFontSelectedListener(new FontListAdapter.OnFontSelectedListener()
			{
                @Override
                public void onFontSelected(View view, String fontName)
                {
                    // The chosen font is stored, the renderer reloaded and the preview redrawn, so
                    // the text is measured and drawn with the new font.
                    getSettings().setFontName(fontName);
					reloadRenderer();
					redraw();
				}
			});
			
			list.setAdapter(fontAdapter);
			
			layout.addView(list);
		}
		
		return page;
	}
	
	private TabPage createBackgroundPage()
	{
		// Background grid page with no top padding and four thumbnails per row.
		ViewGroup layout = createColumnLayout(0);
		TabPage page = new TabPage(layout);
	    page.setIcon(R.drawable.ic_background);
		FragmentActivity activity = this.getActivity();
		if (activity != null)
		{
			RecyclerView list = new RecyclerView(activity);
			list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			list.setPadding(dpToPx(1), dpToPx(1), dpToPx(1), dpToPx(1));
			list.setHasFixedSize(true);
			list.setLayoutManager(new GridLayoutManager(this.getActivity(), 4));
			
			ItemList backgrounds = getBackgroundList();
			
			backgroundAdapter = new BackgroundAdapter(getActivity(), getLibrary(), backgrounds);
			backgroundAdapter.setSelectionColor(getAccentColor());
			backgroundAdapter.setOnBackgroundClickListener(new BackgroundAdapter.OnBackgroundClickListener()
			{
				@Override
				public void onBackgroundClick(View view, int position)
				{
					// needsRedraw is cleared first so the redraw below is not dropped by a render
					// that is still marked as in progress.
					needsRedraw = false;
					
					// Position 0 opens the system image picker, whose result arrives through
					// onImagePicked; every other position is a bundled asset image.
					if (position == 0)
					{
						pickImage();
					}
					else
					{
						AssetItem item = backgroundAdapter.getAsset(position);
						getSettings().setImage(ImageSource.ASSETS, item.getFileName());
						
						// Dropping all cached bitmaps makes redraw load the newly chosen asset
						// instead of reusing the old source.
						recycleBitmaps();
						redraw();
					}
				}
			});
			
			list.setAdapter(backgroundAdapter);
			
			layout.addView(list);
		}
		
		return page;
	}
	
	private TabPage createColorPage()
	{
		// Colour page: the saturation/brightness square on the left and, on the right, the hue bar
		// with the opacity slider under it.
		LinearLayout layout = createPageLayout();
		layout.setOrientation(LinearLayout.HORIZONTAL);
	    TabPage page = new TabPage(layout);
	    page.setIcon(R.drawable.ic_color);

		LinearLayout colorLayout = new LinearLayout(this.getActivity());
		// The weights of 9 against 11 give the square 45% of the row and the hue column 55%.
		colorLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 9));
		colorLayout.setPadding(dpToPx(18), dpToPx(6), dpToPx(6), dpToPx(12));
		colorLayout.setOrientation(LinearLayout.VERTICAL);

		layout.addView(colorLayout);
		
		// The bars can only be drawn once the views have a size, and the update methods skip a
		// zero width, so each layout pass redraws them.
		colorLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
			{
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
				{
					updateSaturationBar();
				}
			});
		
		saturationView = new ImageView(this.getActivity());
		LinearLayout.LayoutParams saturationLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		saturationView.setLayoutParams(saturationLayout);
		saturationView.setScaleType(ImageView.ScaleType.FIT_XY);
		colorLayout.addView(saturationView);

		saturationView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				int action = event.getAction();
				
				// Only down and move events pick a colour; other actions return false and fall
				// through.
				if (action == MotionEvent.ACTION_DOWN ||  action == MotionEvent.ACTION_MOVE)
				{
					// The touch point becomes a colour at the current hue, it is stored as the
					// text colour, and the square is redrawn to move its marker.
					int color = pickSaturationBrightness((int)event.getX(), (int)event.getY());
					getSettings().setTextColor(color);
					updateSaturationBar();
					redraw();
					
					return true;
				}

				return false;
			}
		});
		
		LinearLayout commandLayout = new LinearLayout(this.getActivity());
		commandLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 11));
		commandLayout.setPadding(0, dpToPx(8), dpToPx(10), 0);
		commandLayout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(commandLayout);
		
		commandLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				updateHueBar();
			}
		});
		
		hueView = new ImageView(this.getActivity());
		LinearLayout.LayoutParams hueLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		hueView.setLayoutParams(hueLayout);
		hueView.setScaleType(ImageView.ScaleType.FIT_XY);
		commandLayout.addView(hueView);

		hueView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				int action = event.getAction();
				
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
				{
					// The hue comes from the touch x; setHueFromBar keeps the current saturation
					// and brightness and replaces only the hue, and both bars are redrawn because
					// the square's colours depend on the hue.
					hue = getHueFromX((int)event.getX());
					setHueFromBar(hue);
					
					updateHueBar();
					updateSaturationBar();
					
					TextOnImageFragment.this.redraw();
					
					return true;
				}

				return false;
			}
		});

		// The opacity slider sits under the hue bar with its own smaller padding instead of a
		// standard slider row.
		opacitySlider = createSlider(commandLayout, R.drawable.ic_opacity, dpToPx(4), dpToPx(12));
		
		return page;
	}
	
	private TabPage createAlignPage()
	{
		// Alignment page: left, centre and right buttons, then the letter-spacing and text-width
		// sliders.
		LinearLayout layout = createPageLayout();
	    TabPage page = new TabPage(layout);
	    page.setIcon(R.drawable.ic_align_center);
		addAlignmentRow(layout);
		spacingSlider = createSliderRow(layout, R.drawable.ic_text_spacing);
		widthSlider = createSliderRow(layout, R.drawable.ic_text_width);
		return page;
	}

	private TabPage createSizePage()
	{
		// Size page: bold and italic toggles, the size slider and, on Lollipop and later, a line
		// spacing slider.
		LinearLayout layout = createPageLayout();
		TabPage page = new TabPage(layout);
	    page.setIcon(R.drawable.ic_text_size);
		addBoldItalicRow(layout);
		sizeSlider = createSliderRow(layout, R.drawable.ic_text_size);
		// Below Lollipop lineSpacingSlider stays null, so updateSliders and onSliderChanged never
		// touch it.
		if (isLollipopOrLater())
		{
			lineSpacingSlider = createSliderRow(layout, R.drawable.ic_line_spacing);
		}
		return page;
	}

	private void addShadowModeRow(LinearLayout layout)
	{
		// Row of three mutually exclusive shadow modes; each click stores its mode and
		// updateButtonStates highlights only the active one.
		LinearLayout toggleLayout = new LinearLayout(this.getActivity());
		toggleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		toggleLayout.setOrientation(LinearLayout.HORIZONTAL);
		toggleLayout.setGravity(Gravity.CENTER);
	
		noShadowButton = createToolbarButton(R.drawable.ic_shadow_none);     
		toggleLayout.addView(noShadowButton);
		shadowButton = createToolbarButton(R.drawable.ic_shadow);     
		toggleLayout.addView(shadowButton);
		glowButton = createToolbarButton(R.drawable.ic_glow);     
		toggleLayout.addView(glowButton);
		
		if (noShadowButton != null)
		{
			this.noShadowButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
					getSettings().setShadowMode(ShadowMode.NONE);
					updateButtonStates();
					redraw();
					}
				});
		}
		
		if (shadowButton != null)
		{
			shadowButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
					getSettings().setShadowMode(ShadowMode.SHADOW);
					updateButtonStates();
					redraw();
					}
				});
		}
		
		if (glowButton != null)
		{
			glowButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
				getSettings().setShadowMode(ShadowMode.GLOW);
				updateButtonStates();
				redraw();
				}
			});
		}

		layout.addView(toggleLayout);
	}

	private void addBoldItalicRow(LinearLayout layout)
	{
		// Bold and italic each flip their own flag in settings, so both can be on at once.
		LinearLayout toggleLayout = new LinearLayout(this.getActivity());
		toggleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		toggleLayout.setOrientation(LinearLayout.HORIZONTAL);
		toggleLayout.setGravity(Gravity.CENTER);
	
		boldButton = createToolbarButton(R.drawable.ic_bold);     
		toggleLayout.addView(boldButton);
		italicButton = createToolbarButton(R.drawable.ic_italic);     
		toggleLayout.addView(italicButton);
		
		if (boldButton != null)
		{
			this.boldButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
					getSettings().setBold(!getSettings().isBold());
					updateButtonStates();
					redraw();
					}
				});
		}
		
		if (italicButton != null)
		{
			italicButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
					getSettings().setItalic(!getSettings().isItalic());
					updateButtonStates();
					redraw();
					}
				});
		}
	
		layout.addView(toggleLayout);
	}

	private void addAlignmentRow(LinearLayout layout)
	{
		// Row of the three horizontal alignment buttons.
		LinearLayout toggleLayout = new LinearLayout(this.getActivity());
		toggleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		toggleLayout.setOrientation(LinearLayout.HORIZONTAL);
		toggleLayout.setGravity(Gravity.CENTER);
		// Forcing left-to-right keeps the left-align button on the left even when the UI runs in a
		// right-to-left language.
		toggleLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
	
		alignLeftButton = createToolbarButton(R.drawable.ic_align_left);
		toggleLayout.addView(alignLeftButton);
		alignCenterButton = createToolbarButton(R.drawable.ic_align_center);  
		toggleLayout.addView(alignCenterButton);
		alignRightButton = createToolbarButton(R.drawable.ic_align_right);
		toggleLayout.addView(alignRightButton);
	
		if (alignLeftButton != null)
		{
			this.alignLeftButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
					getSettings().setHorizontalAlignment(HorizontalAlignment.LEFT);
					updateButtonStates();
					redraw();
					}
				});
		}
		
		if (alignCenterButton != null)
		{
			alignCenterButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
					getSettings().setHorizontalAlignment(HorizontalAlignment.CENTER);
					updateButtonStates();
					redraw();
					}
				});
		}
		
		if (alignRightButton != null)
		{
			alignRightButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
					getSettings().setHorizontalAlignment(HorizontalAlignment.RIGHT);
					updateButtonStates();
					redraw();
					}
				});
		}
	
		layout.addView(toggleLayout);
	}

	private void addRefTextToggleRow(LinearLayout layout)
	{
		// Toggles for the reference line's own bold and italic flags, separate from those of the
		// main text.
		LinearLayout toggleLayout = new LinearLayout(this.getActivity());
		toggleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		toggleLayout.setOrientation(LinearLayout.HORIZONTAL);
		toggleLayout.setGravity(Gravity.CENTER);
	
		refTextBoldButton = createToolbarButton(R.drawable.ic_bold);  
		toggleLayout.addView(refTextBoldButton);
		refTextItalicButton = createToolbarButton(R.drawable.ic_italic); 
		toggleLayout.addView(refTextItalicButton);
    
		if (refTextBoldButton != null)
		{
			this.refTextBoldButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
					getSettings().setRefTextBold(!getSettings().isRefTextBold());
					updateButtonStates();
					redraw();
					}
				});
		}
		
		if (refTextItalicButton != null)
		{
			refTextItalicButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
					getSettings().setRefTextItalic(!getSettings().isRefTextItalic());
					updateButtonStates();
					redraw();
					}
				});
		}
    
		layout.addView(toggleLayout);
	}

	@NonNull
	private SeekBarSlider createSliderRow(ViewGroup layout, int resId)
	{
		// Standard slider row with 18dp of left padding and 6dp of top padding.
		return createSlider(layout, resId, dpToPx(18), dpToPx(6));		
	}
	
	@NonNull
	private SeekBarSlider createSlider(ViewGroup layout, int resId, int paddingLeft, int paddingTop)
	{
		// Builds a row with a tinted icon on the left and a slider filling the remaining width,
		// then adds it to the given layout and returns the slider so the caller can keep it in a
		// field.
		LinearLayout sliderLayout = new LinearLayout(this.getActivity());
		sliderLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		sliderLayout.setPadding(paddingLeft, paddingTop, dpToPx(18), 0);
		sliderLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView imageView = new ImageView(this.getActivity());
		imageView.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(36), LinearLayout.LayoutParams.MATCH_PARENT));
		imageView.setPadding(dpToPx(6), 0, dpToPx(6), 0);
		imageView.setImageResource(resId);
		imageView.setColorFilter(getDefaultTextColor());
		sliderLayout.addView(imageView);
	
		SeekBarSlider slider = new SeekBarSlider(this.getActivity());
		LinearLayout.LayoutParams sliderParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		sliderParams.weight = 1.0f;
		sliderParams.setMargins(0, 0, 0, 0);
		slider.setLayoutParams(sliderParams);
		slider.setPadding(dpToPx(4), dpToPx(8), 0, dpToPx(8));
		slider.setBarColor(getSliderBarColor());
		slider.setProgressColor(getSliderProgressColor());
		// Every slider reports through onSliderChanged, which tells the sliders apart by
		// reference, and then triggers a redraw.
		slider.setOnSeekBarChangeListener(new SeekBarSlider.OnSliderChangeListener()
			{
				@Override
				public void onProgressChanged(SeekBarSlider s, int progress)
				{
					onSliderChanged(s, progress);
					redraw();
				}
			});
	
		sliderLayout.addView(slider);
	
		layout.addView(sliderLayout);
	
		return slider;
	}

	@Override
	protected void executeLoadTask(TaskContext context, String filePath, TaskCallback pendingTask)
	{
	    // Starts a background download from the context's URL to filePath; the task updates the
	    // download cache and runs any follow-up when it finishes.
	    audioDownloadTask = new TextOnImageFragment.AudioDownloadTask(context, pendingTask);
	    audioDownloadTask.execute(context.getUrl(), filePath);
	}

	@Override
	public int getDefaultPercent() { return 75; }

    /**
     * Download task for audio that writes to the paths derived from its task context, capped at
     * the configured maximum download size.
     */
    private class AudioDownloadTask extends BackgroundTask.BaseTask
    {
        private final TaskCallback pendingTask;

        public AudioDownloadTask(TaskContext context, TaskCallback pendingTask)
        {
            super(context);
            this.pendingTask = pendingTask;
        }

        @Override
        protected boolean isCacheEnabled()
        {
            // Caching is turned off for these downloads.
            return false;
        }

        @Override
        protected long getMaxBytes()
        {
            return TextOnImageFragment.this.getAppConfig().getMaxDownloadSize();
        }

        @Override
        protected long getBufferSize() { return 512; }

        @Override
        protected String getOutputPath()
        {
            return TextOnImageFragment.this.getDownloadPath(getTaskContext());
        }

        @Override
        protected String getTempPath()
        {
            return TextOnImageFragment.this.getTempDownloadPath(getTaskContext());
        }

        @Override
        protected void finishInBackground()
        {
            // Marks the download cache as updated. If the pending item now has a local file, its
            // text layer gets that path and is flagged available, and then any follow-up task is
            // run.
            ProjectSettings settings = TextOnImageFragment.this.getAudioManager().getDownloadCache();
            TextOnImageFragment.this.getAudioManager().getDownloadCache().setUpdated(true);

            AudioItem item = pendingTask;
            if (item != null)
            {
                TextLayer layer = item.getTextLayer();
                String filePath = settings.getLocalFile(pendingTask, null);

                if (StringUtils.isNotEmpty(filePath))
                {
                    layer.setFilePath(filePath);
                    layer.setAvailable(true);
                }
                if (pendingTask.hasFollowUp())
                {
                    pendingTask.getFollowUp().execute();
                }
            }
        }
    }


	// GETTERS
	
	private boolean isLollipopOrLater()
	{
		// True on API 21 and later; it decides whether the line spacing slider exists.
		return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
	
	private void updateHueBar()
	{
		// Skips drawing while the view has no width yet; the layout-change listener on the colour
		// page calls this again once it does.
		if (hueView.getWidth() > 0)
		{
			Bitmap bitmap = createHueBar(hueView.getWidth());
			hueView.setImageBitmap(bitmap);
		}
	}
		
	private void updateSaturationBar()
	{
		// Needs both a width and a height before the square can be drawn, for the same reason as
		// updateHueBar.
		if (saturationView.getWidth() > 0  && saturationView.getHeight() > 0)
		{
			Bitmap bitmap = createSaturationBar(saturationView.getWidth(), saturationView.getHeight());
			saturationView.setImageBitmap(bitmap);
		}
	}

	public void shareImage()
    {
        // Action 2 means share and action 1 means save, for both the image and the video methods.
        saveImage(2);
    }

	public void shareVideo()
    {
        saveVideo(2);
    }

	public void saveVideoToFile()
	{
		saveVideo(1);
	}

	public void saveImageToFile()
	{
		saveImage(1);
	}

    public void handleMenuAction(int action)
    {
        // Maps the menu codes to the four export methods; unknown codes are ignored.
        switch (action)
        {
            case SAVE_TEXT_IMAGE:
            {
                saveImageToFile();
                break;
            }
            case SHARE_TEXT_IMAGE:
            {
                shareImage();
                break;
            }
            case SAVE_VIDEO:
            {
            	saveVideoToFile();
                break;
            }
            case SHARE_VIDEO:
            {
                shareVideo();
                break;
            }
        }
    }

	public void saveImage(int action)
	{
		// Sharing and saving ask for different permission types, 205 and 204.
		int permissionType = (action == 2)? 205 : 204;
		PermissionChecker permission = getPermissionChecker();
		// Both checkPermission and hasPermission must pass; if either fails nothing is written or
		// shared.
		if (permission.checkPermission(permissionType))
		{
			if (permission.hasPermission(permissionType))
			{
				String fileLocation = getExportFilePath(reference, "jpg");
		        Uri uri = null;
				// With the media store the image is written into the gallery by getShareUri under
				// a bare file name; otherwise a JPEG is written to the export path and the media
				// scanner is told about it.
				if (getFileSystem().useMediaStore())
		        {
					fileLocation = getExportFileName(reference) + ".jpg";
                    uri = getShareUri(fileLocation);
		        }
		        else
		        {
					FileUtils.createFolder(FileUtils.getParentFolder(fileLocation));
					
					if (saveImageTo(fileLocation))
					{
						uri = getFileSystem().getFileUri(new File(fileLocation));
						notifyMediaScan(fileLocation);
					}
		        }
				
				// A null uri means the image could not be written, so neither sharing nor the
				// saved notification happens.
				if (uri != null)
				{
					if (action == 2)
					{
						ImageShareHelper sharer = new ImageShareHelper(this.getActivity(), getShareOptions());
                        
                        logShare("image", reference);
                        String refLabel = getReferenceLabel();

                        sharer.shareImageFile(getLocalizedString("Share_Image"), uri, refLabel);
					}
					else
					{
                        // The host gets a uri only for media store saves; for a file path it
                        // receives null and uses fileLocation.
                        Uri privateUri = null;
                        if (getFileSystem().useMediaStore())
                        {
                            privateUri = uri;
                        }

						getActivityHost().onImageSaved(fileLocation, privateUri);
					}
				}
			}
		}		
	}
    
    public void saveVideo(int type)
    {
        // Sharing uses permission type 206 and saving uses 209; exportMode is stored before the
        // permission check so a later resumed export knows which one was asked for.
        int permissionType = (type == 2)? 206 : 209;
        PermissionChecker permission = getPermissionChecker();
        boolean permitted = permission.checkPermission(permissionType);
        exportMode = type;
        if (permitted)
        {
            if (permission.hasPermission(permissionType))
            {
            	// The progress dialog opens first; prepareAudio then reports the audio file path
            	// to AudioPreparedAction, which builds the video or closes the dialog.
            	showExportDialog(type);

                AudioSource audio = projectItem.getSection(reference.getSectionNumber()).getAudio();
                prepareAudio(audio, new AudioPreparedAction(this, audio, type));
            }
        }
    }

    private void showExportDialog(int type)
    {
    	// Indeterminate progress dialog with only a Cancel button, titled for sharing or for
    	// saving.
    	String title = getLocalizedString((type == 2)? "Share_Video" : "Text_On_Image_Save_Video");
    	String message = getLocalizedString("Video_Creating_Video");
    	AlertDialog dlg = new AlertDialog(title, message);
    	dlg.setProgressStyle(ProgressStyle.INDETERMINATE);
    	dlg.setButtons(EnumSet.of(DialogButton.CANCEL));
    	dlg.setListener(new DialogListener()
		{
    		@Override public void onItemChecked(DialogHandle dialog, int style, boolean checked) { }
    	    @Override
    	    public void onButtonClicked(DialogHandle dialog, DialogButton value)
    	    {
                if (value == DialogButton.CANCEL)
                {
                    // Cancel closes the dialog and cancels every running media task of the
                    // activity, not only this export.
                    dismissAndCancel();
                }
    	    }
    	});
    	
    	showProgressDialog(dlg);
    }

    private void dismissAndCancel()
    {
        // Closes the progress dialog, then stops all of the activity's media tasks.
        closeDialog();
        getBaseActivity().getMediaTasks().cancelAll();
    }

    private void checkAudioDownload(AudioItem item)
    {
        // Does nothing unless the fragment is active. Offline it only shows a message; online it
        // downloads at once when auto-download is enabled, or asks first.
        if (isActive())
        {
            if (NetworkUtils.isConnected(requireContext()))
            {
                if (isAutoDownloadEnabled())
                {
                    startAudioDownload(item);
                }
                else
                {
                    confirmAudioDownload(item);
                }
            }
            else
            {
                showMessage(getLocalizedString("Audio_Download_Connect"));
            }
        }
    }

    private void confirmAudioDownload(final AudioItem item)
    {
        String title = getLocalizedString("Audio_Download_Title");
        String message = getLocalizedString("Audio_Download_Confirm");
        EnumSet<DialogButton> buttons = EnumSet.of(DialogButton.YES, DialogButton.NO);
        DialogListener listener = new DialogListener()
        {
            @Override public void onItemChecked(DialogHandle dialog, int style, boolean checked) { }
            @Override
            public void onButtonClicked(DialogHandle dialog, DialogButton value)
            {
                // Yes starts the download; any other button just closes the dialog.
                if (value == DialogButton.YES)
                {
                    startAudioDownload(item);
                }
                else
                {
                    closeDialog();
                }
            }
        };
        AlertDialog dlg = new AlertDialog(title, message);
        dlg.setButtons(buttons);
        dlg.setListener(listener);
        showDialog(dlg);
    }

    private void startAudioDownload(AudioItem item)
    {
        // Picks the item's audio source for the current audio options; if none matches, nothing is
        // requested.
        AudioOptions options = getAudioOptions();
        AudioSource audio = findAudioSource(projectItem, options);
        if (audio != null)
        {
            // The item is passed as the pending task so the download can continue with it
            // afterwards.
            loadAudio(new TextRequest(project, projectItem, audio.getAudioId(), audio.getAudioFileName()), true, (TaskCallback) item);
        }
    }
    
    private void createVideo(AudioSource audio, String audioFilePath, int action)
    {
        // The extracted audio goes to output.m4a in the temp folder. The callback closes the
        // dialog in both cases, and only on success exports the video from the extracted path.
        String tempFolder = getTempFolder();
        String output = FileUtils.combinePath(tempFolder, "output.m4a");
        Downloader.DownloadCallback status = new Downloader.DownloadCallback() 
        {
            @Override public void onComplete(String path) { closeDialog(); exportVideo(reference, path, action); }
            @Override public void onError(Exception error) { closeDialog(); }
        };

        // Content URIs are turned into file-system paths first, since extractAudio is given a
        // plain path.
        if (audioFilePath.startsWith("content://"))
        {
            Uri uri = Uri.parse(audioFilePath);
            getFileSystem().prepare();
            audioFilePath = getFileSystem().getPathFromUri(uri);
        }

        getAudioHelper().extractAudio(reference, audio, audioFilePath, output, status, false);
    }

    private void notifyMediaScan(String fileLocation)
    {
        // Asks the media scanner to index the new file so gallery apps can see it.
        FileUtils.scanFile(getBaseActivity(), fileLocation);
    }

    /**
     * Callback given to prepareAudio that holds an explicit reference to the fragment. A null path
     * closes the progress dialog; otherwise the video is built with the stored audio and action.
     */
    private static class AudioPreparedAction implements Action<String>
	{
		private final AudioSource audio;
        private final TextOnImageFragment frag;
        private final int action;

		AudioPreparedAction(TextOnImageFragment frag, AudioSource audio, int action)
		{
			this.frag = frag;
			this.audio = audio;
			this.action = action;
		}
		
		@Override
		public void onResult(String audioFilePath)
		{
			if (audioFilePath != null)
			{
				frag.createVideo(audio, audioFilePath, action);
			}
			else
			{
				frag.closeDialog();
			}
		}

		@Override
		public void onError(Exception ex)
		{
		    frag.closeDialog();
		}
	}
	
    private void updateButtonIcon(ImageButton b, int iconId, boolean isActive)
	{
    	// Loads the icon again and tints it with the accent colour when active or gray when not.
    	Drawable drawable = ResourcesCompat.getDrawable(this.getResources(), iconId, null);
    	drawable = ImageUtils.tintDrawable(drawable, isActive ? getAccentColor() : Color.GRAY);
    	b.setImageDrawable(drawable);
	}
		
	private ItemList getBackgroundList()
	{
		// The "background" image set from the library config; getBackgroundPath picks from it at
		// random when no image has been chosen yet.
		return getLibrary().getConfig().getImageSets().getImageList("background");
	}
    
    private String getReferenceLabel()
    {
    	// Human-readable label for the reference, passed along with a shared image.
    	return getLibrary().getReferenceText(this.reference);
    }

    
    private int getTextColorValue()
    {
        // The stored text colour as an int, falling back to white when it cannot be parsed.
        return ImageUtils.parseColor(this.getSettings().getTextColor(), Color.WHITE);
    }
    
    private int getHueFromX(int x)
    {
    	// Converts a touch x into a hue by removing the side padding and scaling the inner width
    	// to 0 to 360, clamped at both ends. With a 392px view and 32px padding the inner width is
    	// 328, so x = 196 gives 164 * 360 / 328 = 180. The arithmetic is integer.
    	int width = (hueView.getWidth() - this.getBarPadding() * 2);
    	return Math.max(0, Math.min((x - this.getBarPadding()) * 360 / width, 360));
    }
    
    private float[] getHsvColor()
    {
    	// HSV of the current text colour. When brightness is 0 the computed saturation is
    	// meaningless, so the remembered saturation field is used instead.
    	float[] hsv = new float[3];
    	Color.colorToHSV(getTextColorValue(), hsv);
    	
    	if (hsv[2] == 0)
    	{
    		hsv[1] = saturation;
    	}
    	
    	return hsv;
    }

    private void setHueFromBar(int hueValue)
    {
    	// Replaces only the hue of the current colour, so the saturation and brightness picked in
    	// the square are kept.
    	float[] hsv = getHsvColor();
    	hsv[0] = hueValue;
    	int color = Color.HSVToColor(hsv);
    	getSettings().setTextColor(color);
    }
    
	private EditorHost getActivityHost()
	{
		return getBaseActivity().getCurrentHost();
	}
	
    private boolean hasMultipleFonts()
	{
		// True when the config lists more than one font; it decides whether the font tab exists.
		return getLibrary().getConfig().getFonts().getCount() > 1;
	}

	private TextOnImageSettings getSettings()
	{
		return this.settings;
	}
	
	private String getWatermarkPath()
	{
		// First entry of the app config's "watermark" image set, or null when the set is missing
		// or empty, in which case drawWatermark draws nothing.
		ItemList watermarks = getAppConfig().getImageSets().getImageList("watermark");
		
		return (watermarks != null && !watermarks.isEmpty() ? watermarks.get(0).getFileName() : null);
	}

	private int getSelectedIconColor()
	{
		return this.getAccentColor();
	}

	private int getUnselectedIconColor()
	{
		return Color.parseColor("#909090");
	}

	private int getAccentColor()
	{
		// Accent colour for tabs, toggle buttons and list selection is the same as the slider
		// progress colour.
		return this.getSliderProgressColor();
	}

	private int getSliderBarColor()
	{
		return this.getColorSetting("SliderBarColor", Color.LTGRAY);
	}

	private int getSliderProgressColor()
	{
		return this.getColorSetting("SliderProgressColor", Color.GRAY);
	}

	private int getDefaultTextColor()
	{
		// Same "TextColor" key as getTextColor; this one falls back to dark gray and tints slider
		// icons and the hue marker outline.
		return this.getColorSetting("TextColor", Color.DKGRAY);
	}
	
	private int getTextColor()
	{
		// Falls back to black and sets the text colour of the font list items.
		return this.getColorSetting("TextColor", Color.BLACK);
	}
	
	private int getColorSetting(String name, int defaultValue)
	{
		// Looks the named colour up in the current theme of the library's colour scheme, returning
		// defaultValue when it cannot be parsed.
		return ImageUtils.parseColor(getLibrary().getUiSettings().getColorScheme().getColor(name, getLibrary().getUiSettings().getTheme()), defaultValue);
	}

	private float getDefaultTextSize()
	{
	    return defaultTextSize;
	}
	
	private float getMinPercent()
	{
		// Lower end of the text-size slider, in percent of the image height.
		return 3f;
	}
	
	private int percentToPixelsWidth(float percent)
	{
		// Percent of the preview width to pixels; 25% of a 1080px preview is 270px.
		return (int)(percent * previewBitmap.getWidth() / 100f);
	}

	private float percentFromProgress(int progress, float min, float max)
	{
		// Linear map from slider progress 0 to 100 onto min to max; progress 50 on 50 to 100 gives
		// 75.
		float increase = (max - min) * progress / 100f;
		return min + increase;
	}


	
	private int getBarPadding()
	{
		// Horizontal inset of the hue strip; createHueBar and getHueFromX must use the same value
		// so touch position and marker agree.
		return dpToPx(16);
	}

	
	
	// UI METHODS
	
	private void refreshAll()
	{
		// Pushes every setting into the controls: toggle icons, slider positions, both colour bars
		// and the selected font.
		TextOnImageSettings settings = this.getSettings();
		
		updateButtonStates();
		updateSliders(settings);
		updateHueBar();
		updateSaturationBar();

		if (fontAdapter != null)
		{
			fontAdapter.setSelectedFont(settings.getFontName());
		}
	}

	private void updateButtonStates()
	{
		// Tints each existing toggle button by whether its setting is active; buttons on pages
		// that were not built are skipped.
		TextOnImageSettings settings = this.getSettings();
		
		if (alignLeftButton != null)
		{
			updateButtonIcon(alignLeftButton, R.drawable.ic_align_left, settings.getHorizontalAlignment() == HorizontalAlignment.LEFT);
		}
		
		if (alignCenterButton != null)
		{
			updateButtonIcon(alignCenterButton, R.drawable.ic_align_center, settings.getHorizontalAlignment() == HorizontalAlignment.CENTER);
		}
		
		if (alignRightButton != null)
		{
			updateButtonIcon(alignRightButton, R.drawable.ic_align_right, settings.getHorizontalAlignment() == HorizontalAlignment.RIGHT);
		}
		
		if (boldButton != null)
		{
			updateButtonIcon(boldButton, R.drawable.ic_bold, settings.isBold());
		}
		
		if (italicButton != null)
		{
			updateButtonIcon(italicButton, R.drawable.ic_italic, settings.isItalic());
		}
		
		if (noShadowButton != null)
		{
			updateButtonIcon(noShadowButton, R.drawable.ic_shadow_none, settings.getShadowMode() == ShadowMode.NONE);
		}
	
		if (shadowButton != null)
		{
			updateButtonIcon(shadowButton, R.drawable.ic_shadow, settings.getShadowMode() == ShadowMode.SHADOW);
		}
	
		if (glowButton != null)
		{
			updateButtonIcon(glowButton, R.drawable.ic_glow, settings.getShadowMode() == ShadowMode.GLOW);
		}
	
		if (refTextBoldButton != null)
		{
			updateButtonIcon(refTextBoldButton, R.drawable.ic_bold, settings.isRefTextBold());
		}
		
		if (refTextItalicButton != null)
		{
			updateButtonIcon(refTextItalicButton, R.drawable.ic_italic, settings.isRefTextItalic());
		}
	}
	
	private void updateSliders(TextOnImageSettings settings)
	{
		// Each range here must match the one used for the same slider in onSliderChanged, or
		// moving a slider and refreshing it would disagree. The size slider runs from 3% up to
		// defaultTextSize.
		if (sizeSlider != null) setSliderProgress(sizeSlider, settings.getTextSize(), this.getMinPercent(), this.getDefaultTextSize());
		if (lineSpacingSlider != null) setSliderProgress(lineSpacingSlider, settings.getLineSpacing(), 0f, 0.20f);
		if (spacingSlider != null) setSliderProgress(spacingSlider, settings.getTextSpacing(), -20f, 100f);
		updateWidthSlider();
		if (opacitySlider != null) setSliderProgress(opacitySlider, settings.getOpacity(), 50f, 100f);
		if (brightnessSlider != null) setSliderProgress(brightnessSlider, settings.getBrightness(), -100f, 100f);
		if (contrastSlider != null) setSliderProgress(contrastSlider, settings.getContrast(), -80f, 80f);
		if (saturationSlider != null) setSliderProgress(saturationSlider, settings.getSaturation(), -100f, 100f);
		if (blurSlider != null) setSliderProgress(blurSlider, settings.getBlurRadius(), 0f, 10f);
		if (shadowSlider != null) setSliderProgress(shadowSlider, settings.getShadowSize(), 0f, 0.20f);
		if (refTextSizeSlider != null) setSliderProgress(refTextSizeSlider, settings.getRefTextSize(), 40f, 100f);
	}
	
	private void setSliderProgress(SeekBarSlider slider, float value, float min, float max)
	{
		// Inverse of percentFromProgress: opacity 75 on the 50 to 100 range gives progress 100 *
		// 25 / 50 = 50.
		int newProgress = (int)(100 * (value - min) / (max - min));
		slider.setProgress(newProgress);
	}
	
	
	
    // DRAWING METHODS
    private Bitmap createHueBar(int width)
	{
		// Draws the hue strip inset by the bar padding on each side and 6dp top and bottom, then a
		// rounded marker filled with the pure hue and outlined in the default text colour.
		int height = dpToPx(36);
		
		if (hueBitmap == null)
		{
    		hueBitmap = createHueStrip();
		}
	
		int padding = dpToPx(6);
		
		Rect rect = new Rect(this.getBarPadding(), padding, width - this.getBarPadding(), height - padding);
	
		if (hueBar == null)
		{
			// hueBar is allocated once, with the width given on the first call, and cleared and
			// redrawn on every later call.
			hueBar = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(hueBar);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(hueBitmap, null, rect, null);
	
		// Marker x is the inverse of getHueFromX: hue 180 on a 392px bar with 32px padding gives
		// 0.5 * 328 + 32 = 196.
		int hueX = (int)(hue / 360f * (width - this.getBarPadding() * 2) + this.getBarPadding());
		
		Paint paint = new Paint();
		float[] hsv = new float[] { hue, 1, 1 };
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.HSVToColor(hsv));
		
		
		RectF buttonRect = new RectF(hueX - dpToPx(6), dpToPx(3), hueX + dpToPx(6), height - dpToPx(3));
			
		canvas.drawRoundRect(buttonRect, dpToPx(3), dpToPx(3), paint);
	
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getDefaultTextColor());
		paint.setStrokeWidth(ImageUtils.dpToPixels(this.getContext(), 2.5f));
	
		canvas.drawRoundRect(buttonRect, dpToPx(3), dpToPx(3), paint);
	
		return hueBar;
	}
	
	private Bitmap createHueStrip()
	{
		// One pixel per degree from 0 to 360 inclusive, hence 361 pixels, all at full saturation
		// and brightness.
		Bitmap bitmap = Bitmap.createBitmap(361, 1, Bitmap.Config.ARGB_8888);
		int[] pixels = new int[361];
		float[] hsv = new float[3];
		
		hsv[1] = 1;
		hsv[2] = 1;
	
		int i = 0;
		for (int h = 0; h <= 360; h++)
		{
			hsv[0] = h;
			pixels[i] = Color.HSVToColor(hsv);
			i++;
		}
		
		bitmap.setPixels(pixels, 0, 361, 0, 0, 361, 1);
		
		return bitmap;
	}
	
	private int pickSaturationBrightness(int x, int y)
	{
		// Maps the touch point inside the 8dp-padded square to saturation (left to right) and
		// brightness (top is 1, bottom is 0), each clamped to 0..1. The saturation is also kept in
		// the field for getHsvColor. With width 300, padding 16 and x = 150, saturation is 134 /
		// 268 = 0.5.
		int padding = dpToPx(8);
		
		float fullWidth = this.saturationView.getWidth();
		float fullHeight = this.saturationView.getHeight();
		
		saturation = Math.min(1, Math.max(0, (x - padding) / (fullWidth - padding * 2)));
		float brightness = Math.max(0, Math.min(1, 1 - (y - padding) / (fullHeight - padding * 2)));
		float[] hsv = new float[] { hue, saturation, brightness };
		return Color.HSVToColor(hsv);
	}
	
	private Bitmap createSaturationBar(int width, int height)
	{
		// The square is computed at 101 by 101 and stretched to the view, so colour detail does
		// not depend on the view size.
		int squareSize = 100;
	
		if (colorSquare == null)
		{
			colorSquare = Bitmap.createBitmap(squareSize + 1, squareSize + 1, Bitmap.Config.ARGB_8888);
		}

		float[] hsv = this.getHsvColor();
		int padding = dpToPx(8);
		int[] pixels = new int[(squareSize + 1) * (squareSize + 1)];
		float[] hsvInput = new float[3];
	
		int i = 0;
		// Rows run from y = 100 down to 0, so the first pixel row has full brightness and the
		// image matches pickSaturationBrightness, where the top is brightest.
		for (int y = squareSize; y >= 0; y--)
		{
			for (int x = 0; x <= squareSize; x++)
			{
				hsvInput[0] = hue;
				hsvInput[1] = x / (float)squareSize;
				hsvInput[2] = y / (float)squareSize;
				pixels[i] = Color.HSVToColor(hsvInput);
				i++;
			}
		}
	
		colorSquare.setPixels(pixels, 0, (squareSize + 1), 0, 0, squareSize + 1, squareSize + 1);
	
		// squareBitmap is reused while the view size is unchanged; a new size recycles it and
		// allocates one that fits.
		if (squareBitmap == null || (squareBitmap.getWidth() != width || squareBitmap.getHeight() != height))
		{
			if (squareBitmap != null)
			{
				squareBitmap.recycle();
				squareBitmap = null;
			}
	
			squareBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(squareBitmap);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	
		Rect rect = new Rect(padding, padding, width - padding, height - padding);
		canvas.drawBitmap(colorSquare, null, rect, null);
	
		float saturation = hsv[1];
	
		// Marker position comes from the current colour's HSV, using the same padding mapping as
		// pickSaturationBrightness.
		int x = (int)(saturation * (width - padding * 2) + padding);
		int y = (int)((1 - hsv[2]) * (height - padding * 2) + padding);
	
		int buttonRadius = dpToPx(6);
	
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getTextColorValue());
		canvas.drawCircle(x, y, buttonRadius, paint);
	
		paint.setStyle(Paint.Style.STROKE);
	
		// Light colours (saturation under 0.4 and brightness over 0.6) get a black outline, all
		// others a white one, so the marker stays visible.
		paint.setColor((hsv[1] < 0.4 && hsv[2] > 0.6) ? Color.BLACK : Color.WHITE);
		paint.setStrokeWidth(dpToPx(3));
		
		canvas.drawCircle(x, y, buttonRadius, paint);
	
		return squareBitmap;
	}
	
	private void recycleBitmaps()
	{
	    // Releases every cached stage so the next redraw reloads the source image and rebuilds the
	    // blur, adjustments and preview.
	    if (sourceBitmap != null)
	    {
	    	sourceBitmap.recycle();
	    	sourceBitmap = null;
	    }
	    // The blurred bitmap from Glide is only dropped, not recycled.
	    scaledBitmap = null;
	    
	    recycleTransformed();

	    if (previewBitmap != null)
	    {
	    	previewBitmap.recycle();
	    	previewBitmap = null;
	    }
	}

	private void recycleTransformed()
	{
	    // Frees the adjusted background; renderPreview calls this before building a new one.
	    if (transformedBitmap != null)
	    {
	    	transformedBitmap.recycle();
	    	transformedBitmap = null;
	    }
	}
	
	private void drawWatermark(Canvas canvas)
	{
		// Draws the first configured watermark at a configured position and margin, scaled to a
		// configured percent of the preview width with its aspect ratio kept. A 1080px preview at
		// 20% gives width 216, and a 400 by 100 watermark then gets height 54.
		String watermark = getWatermarkPath();
		if (StringUtils.isNotEmpty(watermark))
		{
			// The watermark bitmap is loaded once and reused for every render.
			if (watermarkBitmap == null)
			{
				watermarkBitmap = ImageUtils.loadAssetBitmap(getAssetContext(), watermark);
			}
			
			TextConfig config = getLayoutConfig();
			int margin = config.getIntValue("text-on-image-watermark-margin");
			int widthPercent = config.getIntValue("text-on-image-watermark-width");
			WatermarkPosition position = WatermarkPosition.fromString(config.getStringValue("text-on-image-watermark-position"));
			
			int width = previewBitmap.getWidth() * widthPercent / 100;
	        int height = (int)((double)watermarkBitmap.getHeight() / watermarkBitmap.getWidth() * width);
			Point2D location = WatermarkPosition.getLocation(position, previewBitmap.getWidth(), previewBitmap.getHeight(), width, height, margin);
			
			Rect rect = new Rect();
			rect.set(location.getLeft(), location.getTop(), location.getLeft() + width, location.getTop() + height);
			
			canvas.drawBitmap(watermarkBitmap, null, rect, null);
		}
	}

	private void redraw()
	{
	    // Calls that arrive while a render is pending are dropped; renderPreview clears the flag
	    // when it finishes.
	    if (needsRedraw) return;
	    
	    needsRedraw = true;
	    TextOnImageSettings settings = this.getSettings();

	    // The source image is loaded only when there is none cached, from the assets or from
	    // storage depending on the image source.
	    if (sourceBitmap == null)
	    {
	        switch (settings.getImageSource())
			{
			case ASSETS:
			    sourceBitmap = ImageUtils.loadAssetBitmap(getAssetContext(), getBackgroundPath());
				break;
			case STORAGE:
			    sourceBitmap = BitmapFactory.decodeFile(getBackgroundPath());
				break;
			default:
				break;
			}

            // If nothing could be loaded, a black 1080 by 1080 square is used so rendering still
            // has a background.
            if (sourceBitmap == null)
            {
				sourceBitmap = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
				Canvas bitmapCanvas = new Canvas(sourceBitmap);
				bitmapCanvas.drawColor(Color.BLACK);
            }
            
			// A new source invalidates the cached blur and adjustments, so the comparison with
			// lastSettings is forced to fail.
			lastSettings = null;
	    }
	        
	        if (sourceBitmap != null)
	        {
	        	// A new Glide blur is requested only when blur is on and its radius changed since
	        	// the last render; otherwise the cached result is reused.
	        	if (settings.getBlurRadius() > 0 && (lastSettings == null || settings.getBlurRadius() != lastSettings.getBlurRadius()))
	        	{
                    // The blur radius is scaled from percent to the image width: radius 5 on a
                    // 1080px source gives 54.
                    int imgWidth = settings.getBlurRadius() * sourceBitmap.getWidth() / 100;
					Glide.with(getBaseActivity()).asBitmap().load(sourceBitmap).transform(new BlurTransformation(imgWidth)).listener(new RequestListener<Bitmap>()
							{
								@Override
								public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource)
								{
				        	        // If blurring fails, the unblurred source is rendered instead.
				        	        renderPreview(sourceBitmap);
				        			
				        			return false;
								}

								@Override
								public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource)
								{
				        			// The blurred result is kept in scaledBitmap so later renders
				        			// with the same radius skip Glide.
				        			scaledBitmap = resource;
				        			renderPreview(scaledBitmap);

				        			return false;
								}
							}).submit();
	        	}
	        	else
	        	{
		        	// Without blur the source is used directly; with an unchanged radius the
		        	// cached blurred bitmap is used.
		        	Bitmap bitmap = (settings.getBlurRadius() > 0 ? scaledBitmap : sourceBitmap);
		        	renderPreview(bitmap);
	        	}
			}
	}
	
    private void renderPreview(Bitmap bitmap)
    {
		// Only runs for a redraw that is still pending.
		if (!needsRedraw) return;
		
		TextOnImageSettings settings = this.getSettings();
		
		Bitmap backgroundBitmap = bitmap;

    	if (settings.hasImageAdjustments())
		{
			// Adjustments are recomputed only when blur, brightness, contrast or saturation
			// changed, or after a reset of lastSettings; otherwise the previous transformedBitmap
			// is reused.
			if (lastSettings == null ||
				settings.getBlurRadius() != lastSettings.getBlurRadius() ||
				settings.getBrightness() != lastSettings.getBrightness() ||
				settings.getContrast() != lastSettings.getContrast() ||
				settings.getSaturation() != lastSettings.getSaturation())
			{
                recycleTransformed();
				
			    transformedBitmap = ImageUtils.adjustImage(bitmap, settings.getContrast(), settings.getBrightness(), settings.getSaturation());
			}
			
			backgroundBitmap = transformedBitmap;
		}
    	else
    	{
    		// Without adjustments the background is the unblurred source bitmap.
    		backgroundBitmap = sourceBitmap;
    	}
	        
        // previewBitmap is allocated once per source, matching its size and config. If memory runs
        // out it falls back to half size in RGB_565, and the background is then scaled into it
        // below.
        if (previewBitmap == null)
        {
            Bitmap.Config config = backgroundBitmap.getConfig();
            config = config == null ? Bitmap.Config.ARGB_8888 : config;

            try
            {
                previewBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), config);
            }
            catch (OutOfMemoryError err)
            {
                previewBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth() / 2, backgroundBitmap.getHeight() / 2, Bitmap.Config.RGB_565);
            }
        }
        
        Canvas bitmapCanvas = new Canvas(previewBitmap);

        // With equal widths the background is copied unscaled; otherwise it is stretched into the
        // preview rectangle.
        if (backgroundBitmap.getWidth() == previewBitmap.getWidth())
        {
            bitmapCanvas.drawBitmap(backgroundBitmap, 0f, 0f, null);
        }
        else
        {
	        Rect r = new Rect();
			r.set(0, 0, previewBitmap.getWidth() - 1, previewBitmap.getHeight() - 1);
	        bitmapCanvas.drawBitmap(backgroundBitmap, null, r, null);
        }
        
		int previewBitmapHeight = previewBitmap.getHeight();
        
        // The watermark is drawn before the text, so the text lies on top of it.
        drawWatermark(bitmapCanvas);
        
        if (StringUtils.isNotEmpty(text))
        {
        	// Auto-fit runs once after creation. It shrinks the text in 0.5% steps until it fills
        	// at most 80% of the image height, remembers that size, then grows it in 2% steps
        	// until it reaches 90% to find the slider maximum, and finally restores the remembered
        	// size. For example, if 13% text fills 85%, it drops to 12.5% and then steps 14.5%,
        	// 16.5% and so on up to the first size at or above 90%.
        	if (needsAutoFit)
        	{
        	    float size = measureTextHeight() * 100f;
	        	float percent = size / previewBitmapHeight;
	        	
    			// Shrink the text until it fits within 80% of the image height
        	    while (percent > 80)
        	    {
        			settings.setTextSize(SizeUnit.PERCENT, settings.getTextSize() - 0.5f);
        	    	
        	    	size = measureTextHeight() * 100f;
	        		percent = size / previewBitmapHeight;
        	    }
        			
			    float previousSize = settings.getTextSize();
        			
        	    // Find the largest size used as the slider maximum
        	    while (percent < 90)
        	    {
        			settings.setTextSize(SizeUnit.PERCENT, settings.getTextSize() + 2f);
        	    	
        	    	size = measureTextHeight() * 100f;
    		        percent = size / previewBitmapHeight;
        	    }

				// The size reached at 90% becomes the upper end of the size slider.
				defaultTextSize = settings.getTextSize();
        	    
    			settings.setTextSize(SizeUnit.PERCENT, previousSize);
    	        // The slider is moved to the restored size on the new range, and the text is
    	        // placed at the top with centred alignment.
    	        setSliderProgress(sizeSlider, settings.getTextSize(), this.getMinPercent(), this.getDefaultTextSize());

    	        settings.setY(SizeUnit.PERCENT, 0);
    			settings.setTextAlignment(TextAlignment.CENTER);
        	}
            
			// The painter needs the image size to turn percent settings into pixels.
			settings.setImageWidth(previewBitmap.getWidth());
			settings.setImageHeight(previewBitmap.getHeight());

			// Draws text and reference text and keeps the block's pixel height for drag clamping.
			textHeight = this.getTextPainter().drawText(bitmapCanvas, settings, renderer, text, refText);
        }
                
        needsAutoFit = false;
        needsRedraw = false;

        // Copying the used settings lets the next render tell which stages changed.
        if (lastSettings == null)
        {
            lastSettings = new TextOnImageSettings();
        }
        lastSettings.copyFrom(settings);
        
        Activity activity = this.getActivity();
        if (activity != null)
        {
            // The view update is posted to the UI thread, so the bitmap is shown correctly
            // whichever thread renderPreview ran on.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    previewImage.setImageBitmap(previewBitmap);
                    previewImage.requestLayout();
                }
            });
        }
    }
    
    private int measureTextHeight()
    {
    	// Sets the preview size on the settings before measuring, so percent sizes resolve against
    	// the current preview bitmap; returns the text block height in pixels.
    	getSettings().setImageWidth(previewBitmap.getWidth());
    	getSettings().setImageHeight(previewBitmap.getHeight());
    	
    	return getTextPainter().measureText(getSettings(), renderer, text, refText);
    }

    public float pixelToPercentHeight(int pixels)
	{
		// Pixels to percent of the preview height: 270px of 1080 is 25%.
		return (float)(100d * pixels / previewBitmap.getHeight());
	}

	public int percentToPixelsHeight(float percent)
	{
		// Percent of the preview height to pixels, truncated.
		return (int)(percent * previewBitmap.getHeight() / 100f);
	}

	public float pixelToPercentWidth(int pixels)
	{
		// Pixels to percent of the preview width.
		return (float)(100d * pixels / previewBitmap.getWidth());
	}

	// CHANGE METHODS
	
	public void setText(String newText, String newRefText)
	{
		// The new texts are also written back into the arguments, so a recreated view starts with
		// them instead of the originals.
		this.text = newText;
		this.refText = newRefText;
		
		Bundle args = this.getArguments();
		if (args != null)
		{
			args.putString("text", text);
			args.putString("ref-text", refText);
		}
		
		redraw();
	}

	// MEDIA METHODS
	
	private String getBackgroundPath()
	{
		TextOnImageSettings settings = this.getSettings();
		
		// With no image chosen yet, a random background from the list is stored in the settings,
		// so later calls return the same one; with an empty list the stored path is returned
		// unchanged.
		if (!settings.hasImagePath())
		{
			ItemList backgrounds = getBackgroundList();
			if (!backgrounds.isEmpty())
			{
				int pick = new Random().nextInt(backgrounds.size());
				settings.setImage(ImageSource.ASSETS, backgrounds.get(pick).getFileName());
			}
		}
		
		return settings.getImagePath();
	}

	private void loadStyleSettings()
	{
		// Fresh settings seeded from the "ui.text-on-image" style: bold for font-weight "bold",
		// italic for font-style "italic", and the configured colour, falling back to white if it
		// cannot be parsed.
		settings = new TextOnImageSettings();
		String style = getAppConfig().getStyleValue("ui.text-on-image", "font-weight");
		if (StringUtils.isNotEmpty(style) && style.equals("bold"))
		{
			settings.setBold(true);
		}
		style = getAppConfig().getStyleValue("ui.text-on-image", "font-style");
		if (StringUtils.isNotEmpty(style) && style.equals("italic"))
		{
			settings.setItalic(true);
		}
		String color = getAppConfig().getStyleColor("ui.text-on-image", "color");
		if (StringUtils.isNotEmpty(color))
		{
		    int argb = ImageUtils.parseColor(color, Color.WHITE);
			settings.setTextColor(argb);
		}
	}
	
	private void pickImage()
	{
		PermissionChecker permission = getPermissionChecker();
	    
		// The result arrives with request code PICK_IMAGE, and onImagePicked is expected to
		// receive the chosen file path.
		if (permission.checkPermission(210))
		{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// The type allows any image while the extra narrows the choice to JPEG and PNG where
			// the picker honours it.
			intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/jpeg", "image/png" });
			Activity activity = this.getActivity();
			if (activity != null)
			{
				activity.startActivityForResult(intent, ReaderActivity.PICK_IMAGE);
			}
		}
	}

	public void onImagePicked(String filePath)
	{
		// An empty path keeps the previous image setting, but the cached bitmaps are still
		// released and the preview rebuilt.
		if (StringUtils.isNotEmpty(filePath))
		{
			getSettings().setImage(ImageSource.STORAGE, filePath);
		}
		
		recycleBitmaps();
		redraw();
	}

	private void loadItemFont()
	{
		// Uses the project's font for this item, falling back to the library's default font, then
		// loads the renderer for it.
		String fontName = null;
	
		if (projectItem != null && project != null)
		{
			fontName = project.getItemFont(projectItem);
		}
	
		if (StringUtils.isEmpty(fontName))
		{
			fontName = getLibrary().getConfig().getFonts().getDefaultFont().getName();
		}
		
		getSettings().setFontName(fontName);
		
		reloadRenderer();
	}
	
	
	// SLIDER METHODS
	
	private void onSliderChanged(View view, int progress)
	{
		// Converts the slider's progress back to a setting value with the same range used in
		// updateSliders. For example, brightness progress 25 on -100 to 100 gives -100 + 50 = -50.
		TextOnImageSettings settings = this.getSettings();
	
		if (view == sizeSlider)
		{
			settings.setTextSize(SizeUnit.PERCENT, percentFromProgress(progress, this.getMinPercent(), this.getDefaultTextSize()));
		}
		else if (view == lineSpacingSlider)
		{
			settings.setLineSpacing(percentFromProgress(progress, 0f, 0.20f));
		}
		else if (view == spacingSlider)
		{
			int spacing = progressToInt(progress, -20f, 100f);
			settings.setTextSpacing(SizeUnit.PERCENT, spacing);
		}
		else if (view == widthSlider)
		{
			// Width goes through setWidthPercent so the text box keeps its aligned edge or centre
			// and stays inside the image.
			setWidthPercent(percentFromProgress(progress, 20f, 100f));
		}
		else if (view == opacitySlider)
		{
			settings.setOpacity(progressToInt(progress, 50f, 100f));
		}
		else if (view == brightnessSlider)
		{
			settings.setBrightness(progressToInt(progress, -100f, 100f));
		}
		else if (view == contrastSlider)
		{
			settings.setContrast(progressToInt(progress, -80f, 80f));
		}
		else if (view == saturationSlider)
		{
			settings.setSaturation(progressToInt(progress, -100f, 100f));
		}
		else if (view == blurSlider)
		{
			settings.setBlurRadius(progressToInt(progress, 0f, 10f));
		}
		else if (view == shadowSlider)
		{
			settings.setShadowSize(percentFromProgress(progress, 0f, 0.20f));
		}
		else if (view == refTextSizeSlider)
		{
			settings.setRefTextSize(progressToInt(progress, 40f, 100f));
		}
	}
	
	private int progressToInt(int progress, float min, float max)
	{
		// Truncates toward zero, so -50.5 becomes -50 and 74.9 becomes 74.
		return (int)percentFromProgress(progress, min, max);
	}
	
	private void updateWidthSlider()
	{
		// Only when the alignment page exists; the pinch handler calls this to keep the slider in
		// step.
		if (widthSlider != null)
		{
			TextOnImageSettings settings = this.getSettings();
	
			setSliderProgress(widthSlider, settings.getWidth(), 20f, 100f);
		}
	}
	
	private void updatePreviewHeight()
	{
		// Space left for the preview is the screen height minus the toolbar, the tabs and 220dp
		// for the controls. If that is at least the screen width, the view wraps its content;
		// otherwise it gets that fixed height. For example 2340 - 168 - 144 - 660 = 1368 on a
		// 1080-wide screen gives WRAP_CONTENT.
		int maxheight = this.getScreenWidth();
		int imageHeight = getScreenHeight() - getHostActivity().getToolbarHeight() - getHostActivity().getTabsHeight() - dpToPx(220);
		imageHeight = (imageHeight >= maxheight ? LinearLayout.LayoutParams.WRAP_CONTENT : imageHeight);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
		previewImage.setLayoutParams(layoutParams);
	}

	private void setWidthPercent(float percent)
    {
    	TextOnImageSettings settings = this.getSettings();
    	
    	float widthPercent = percent;
    	// Width is capped so the box does not pass the right edge and never exceeds 97%.
    	float maxPercent = Math.min(100f - settings.getX(), 97f);
    	widthPercent = Math.min(widthPercent, maxPercent);
    	
    	float originalWidth = settings.getWidth();
    	
    	settings.setWidth(widthPercent);
    	
    	float newX = settings.getX();
    	
    	// Left alignment keeps x. Centre moves x left by half the growth, so 25% x with width
    	// going from 50 to 70 becomes 15. Right moves x by the full growth. x never drops below 0.
    	switch (settings.getHorizontalAlignment())
		{
		case CENTER:
	    	float halfChange = (widthPercent - originalWidth) / 2;
	    	newX = Math.max(newX - halfChange, 0);
	    	settings.setX(newX);
			break;
		case RIGHT:
	    	float change = (widthPercent - originalWidth);
	    	newX = Math.max(newX - change, 0);
	    	settings.setX(newX);
			break;
		default:
	    	break;
		}
	}
	
	private Uri getShareUri(String fileName)
	{
        // Writes the preview into the gallery at JPEG quality 90, inside an app-named folder under
        // the media folder for the file name.
        String folder = FileUtils.combinePath(getFileSystem().getMediaFolder(fileName), getLibrary().getAppFolderName());
        return ImageUtils.saveToGallery(getAppContext(), previewBitmap, fileName, 90, folder);
	}

	private boolean saveImageTo(String filePath)
	{
		// Writes the preview as a JPEG at quality 90; returns whether that succeeded.
		return ImageUtils.saveJpeg(previewBitmap, filePath, 90);
	}
	
	private void reloadRenderer()
	{
		// Loads the renderer for the font stored in settings; the font page and loadItemFont both
		// call this after changing the name.
		String font = getSettings().getFontName();

		renderer = getFontManager().loadFont(this.getContext(), getLibrary(), font);
	}
	
	/**
	 * Drag moves the text box and double tap opens the text editor.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// Claiming the down event lets the detector go on to report scrolls and double taps
			// for this gesture.
			return true;
		}
	
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			if (scaling) return true;
			
			if (previewBitmap != null)
			{
				TextOnImageSettings settings = getSettings();
				
				// View pixels are converted to bitmap pixels: a 1080px bitmap in a 360px view
				// gives factor 3, so a 10px drag moves the text 30px. x is kept between 3% and
				// 100% minus the width minus 3%, and y between 3% and the height minus the text
				// height minus 3%.
				float factor = previewBitmap.getWidth() / (float)previewImage.getWidth();
				int x = percentToPixelsWidth(settings.getX()) - (int)(distanceX * factor);
				x = Math.max(x, percentToPixelsWidth(3f));
				float maxPercent = 100f - settings.getWidth() - 3f;
				settings.setX(Math.min(pixelToPercentWidth(x), maxPercent));
				
				int maxHeight = previewBitmap.getHeight() - textHeight - percentToPixelsHeight(3f);
				int y = Math.max(percentToPixelsHeight(settings.getY()) - (int)(distanceY * factor), percentToPixelsHeight(3f));
				y = Math.min(y, Math.max(0, maxHeight));
				settings.setY(SizeUnit.PERCENT, pixelToPercentHeight(y));
				// A manual position switches automatic text alignment off so the dragged y is
				// kept.
				settings.setTextAlignment(TextAlignment.NONE);
	
				redraw();
			}
	
	    	return true;
		}
	
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// A double tap opens the text editor when the project allows editing there.
			openTextEditor();
			return true;
		}
	
		@Override
		public boolean onDoubleTapEvent(MotionEvent e)
		{
			return true;
		}
	}
	
	private void openTextEditor()
	{
		// Requires a project with the "bc-allow-text-on-image-edit-text" feature; the listener
		// from onAttach then receives the current texts.
		if (project != null && project.getFeatures().isEnabled("bc-allow-text-on-image-edit-text"))
		{
			this.textSelectedListener.onTextSelected(project, projectItem, this.text, this.refText);
		}
	}

	/**
	 * Pinch changes the text box width.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
    @Override
		public boolean onScale(ScaleGestureDetector detector)
		{
	    	// The width is multiplied by the pinch factor, so 50% at 1.2 asks for 60%;
	    	// setWidthPercent then caps it and moves x to keep the box anchored.
	    	float scaleFactor = detector.getScaleFactor();
			TextOnImageSettings settings = getSettings();
	    	float percent = settings.getWidth() * scaleFactor;
	    	
	    	setWidthPercent(percent);
	    	updateWidthSlider();
	    	
	    	redraw();
	    	
			return true;
		}

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
    	// Marks a pinch in progress so onScroll ignores movement until onScaleEnd.
    	scaling = true;
    	return true;
	    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
		scaling = false;
    }
	}
	
}
