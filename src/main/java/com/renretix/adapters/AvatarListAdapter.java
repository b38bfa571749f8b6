/*
 * Builds the rows of a side menu from a list of strings, choosing each row's icon, label, height
 * and background by matching the item text against labels loaded from resources. The constructor
 * loads those labels, picks the shown name and calls computeLayout, whose pixel sizes getView then
 * applies to every row. The profile row shows the user's avatar: it is read from a private file
 * when the stored photo URL equals the current one, otherwise AvatarDownloadTask fetches it,
 * retries while under a limit, writes it to that file, records the URL and calls reloadListener.
 * Avatar state lives in static fields shared by every instance and by the task, and a new adapter
 * resets only avatarReady and avatarLoading.
 */
package com.renretix.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renretix.AppResources;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Adaptador de la lista del menu
 *         
 */

public class AvatarListAdapter extends ArrayAdapter<String> {
	
	/**
	 * Static so the static download task can write the avatar file and preference; each
	 * constructor overwrites it, so the most recently built adapter's context is the one used.
	 */
	static private Context appContext = null;
	/**
	 * Set by doInBackground when downloadBitmap throws; saveAvatar treats it like a null bitmap
	 * and clears it after scheduling a retry or after a successful save.
	 */
	static boolean downloadFailed = false;
	/**
	 * Becomes true once a bitmap has been read from the file or saved after a download; while
	 * true, getView only redraws avatarBitmap instead of starting a load.
	 */
	public static boolean avatarReady = false;
	/**
	 * Makes the profile branch start a file read or download only on its first render; getView
	 * sets it and never clears it, so only the constructor and an unknown-host failure in
	 * downloadBitmap allow another start.
	 */
	public static boolean avatarLoading = false;
	/**
	 * Last decoded avatar; it stays null when the file cannot be opened or decoded, and getView
	 * then shows no image.
	 */
	public static Bitmap avatarBitmap = null;
	/**
	 * A failed attempt that returns null counts twice, once in downloadBitmap and once in
	 * saveAvatar, so with the limit of 5 the count goes 2, 4, 6 and three attempts run in all.
	 */
	public static int retryCount = 0;
	/**
	 * True while a download is outstanding; getView draws avatarBitmap only when this is false.
	 */
	public static boolean avatarPending = true;
	/**
	 * Pixel widths; textWidth ends up as the height given to the separator row in getView.
	 */
	private int availableWidth = 0,
		reservedWidth = 0,
		textWidth = 0;
	/**
	 * Built once in computeLayout and shared by every row that uses them.
	 */
	RelativeLayout.LayoutParams iconLayoutParams;
	RelativeLayout.LayoutParams avatarLayoutParams;
	/**
	 * 51 dp converted to pixels; applied as the height of every row except the separator and help
	 * rows.
	 */
	int rowHeight = 0;
	/**
	 * These start in dp and computeLayout multiplies them by the screen density in place, so after
	 * the constructor's single call they hold pixels.
	 */
	private int totalWidth = 0,
			textSize = 0,
			minRowHeight = 51,
			iconMarginStart = 10,
			avatarMarginStart = 5,
			iconSize = 30,
			avatarSize = 41;
	/**
	 * Loaded from resources in the constructor; getView compares each item to them with equals in
	 * a fixed order, so an item must match the resource text exactly to get its styling.
	 */
	String headerLabel,
			avatarLabel,
			cameraLabel,
			galleryLabel,
			removeLabel,
			defaultLabel,
			clearLabel,
			addLabel,
			settingsLabel,
			logoutLabel,
			profileLabel,
			helpLabel;
	private ColorStateList textColor;
	/**
	 * Static so the download task can retry with it and store it as the saved photo URL after a
	 * successful download.
	 */
	private static String avatarUrl;
	private LayoutInflater inflater;
	static private String displayName;
	Typeface typeface;
	/**
	 * Invoked by saveAvatar after a downloaded avatar is saved; it is never checked for null
	 * there.
	 */
	public SelectionListener.SelectionCallback reloadListener;
	
	
	/**
	 * Constructor. Asigna valores iniciales a las variables
	 * @param context Contexto de la aplicacion
	 * @param items La lista de items
	 * @param name El nombre del usuario
	 * @param avatarUrlAux La URL de la imagen
	 * @param width Ancho disponible en pixels
	 * @param textSize Tamaño del texto
	 * @param alternateName Nombre de usuario alternativo, si existe
	 * @param listener Se notifica cuando termina la descarga del avatar
	 */
	public AvatarListAdapter(Context context, ArrayList<String> items, String name,
                             String avatarUrlAux, int width, int textSize, String alternateName,
                             SelectionListener.SelectionCallback listener) {
		// The item list is handed to ArrayAdapter, which getItem reads from in getView.
		super(context, AppResources.LayoutIds.menuListItem, items);
		
		// Must be set before computeLayout, which reads display metrics and a boolean resource
		// through it.
		AvatarListAdapter.appContext = context;
		this.reloadListener = listener;
		totalWidth = width;
		this.textSize = textSize;
		// The name is compared with equals, so it must not be null; an empty name means no
		// signed-in user and selects the three-row layout below.
		boolean hasMethods = !name.equals("");
		// Needs totalWidth and textSize already set, since it derives every pixel size from them.
		computeLayout(hasMethods);
		// Lets the next render of the profile row decide again between the cached file and a fresh
		// download.
		AvatarListAdapter.avatarReady = false;
		AvatarListAdapter.avatarLoading = false;

		this.headerLabel = this.appContext.getResources().getString(AppResources.StringIds.headerLabel);
		this.avatarLabel = this.appContext.getResources().getString(AppResources.StringIds.avatarLabel);
		this.cameraLabel = this.appContext.getResources().getString(AppResources.StringIds.cameraLabel);
		this.galleryLabel = this.appContext.getResources().getString(AppResources.StringIds.galleryLabel);
		this.removeLabel = this.appContext.getResources().getString(AppResources.StringIds.removeLabel);
		this.defaultLabel = this.appContext.getResources().getString(AppResources.StringIds.defaultLabel);
		
		this.clearLabel = this.appContext.getResources().getString(AppResources.StringIds.clearLabel);
		this.addLabel = this.appContext.getResources().getString(AppResources.StringIds.addLabel);
		this.settingsLabel = this.appContext.getResources().getString(AppResources.StringIds.settingsLabel);
		this.logoutLabel = this.appContext.getResources().getString(AppResources.StringIds.logoutLabel);
		this.profileLabel = this.appContext.getResources().getString(AppResources.StringIds.profileLabel);
		this.helpLabel = this.appContext.getResources().getString(AppResources.StringIds.helpLabel);


		avatarUrl = avatarUrlAux;
		// The alternate name wins only when both it and the main name are non-empty; for example
		// name "" with any alternate still shows "".
		if ((!name.equals("")) && (alternateName != null) && (!alternateName.equals("")))  {
			displayName = alternateName;
		}
		else
			displayName = name;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		textColor = context.getResources().getColorStateList(AppResources.CountryIds.menuTextColor);
		
		// Loaded once per adapter and set on each newly inflated row's label.
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
	}
	
	
	/**
	 * Genera toda la configuracion del layout de la vista 
	 * @param hasMethods true si se recibio un nombre de usuario
	 */
	public void computeLayout (boolean hasMethods) {

		DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
		
		availableWidth = totalWidth;
		
		// Only textSize 36, 72 and 96 have their own case. For example 36 gives (36 + 1.0) * 1.5 =
		// 55.5, truncated to 55, and avatar size 39 dp; 96 gives 146 and 45 dp; 48 falls to the
		// default, giving (48 + 3.0) * 1.5 = 76 and keeping 41 dp.
		switch (textSize) {
		case 36:
			reservedWidth = (int)((textSize + 1.0) * 1.5);
			minRowHeight = (int)(minRowHeight * displayMetrics.density);
			avatarSize = 39;
			break;
		case 72:
			reservedWidth = (int)((textSize + 1.0) * 1.5);
			minRowHeight = (int)(minRowHeight * displayMetrics.density);
			break;
		case 96:
			reservedWidth = (int)((textSize + 1.5) * 1.5);
			minRowHeight = (int)(minRowHeight * displayMetrics.density);
			avatarSize = 45;
			break;
		default:
			reservedWidth = (int)((textSize + 3.0) * 1.5);
			minRowHeight = (int)(minRowHeight * displayMetrics.density);
			break;
		}
		
		// At density 2.0 the icon becomes 60 px, the default avatar 82 px, and the margins 20 px
		// and 10 px.
		iconSize = (int)(iconSize * displayMetrics.density);
		avatarSize = (int)(avatarSize * displayMetrics.density);
		iconMarginStart = (int)(iconMarginStart * displayMetrics.density);
		avatarMarginStart = (int)(avatarMarginStart * displayMetrics.density);
		
		iconLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		iconLayoutParams.setMargins(iconMarginStart, 0, 0, 0);
		iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		avatarLayoutParams = new RelativeLayout.LayoutParams(avatarSize, avatarSize);
		avatarLayoutParams.setMargins(avatarMarginStart, 0, 0, 0);
		avatarLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// Worked example at density 2.0, width 1080 and textSize 36: rowHeight is 102 and
		// reservedWidth 55, so the separator height is 1080 - 55 - 306 = 719 without a name, 515
		// with five rows and 413 with the extended six-row menu.
		rowHeight = (int)(51.00f * displayMetrics.density);
		
		// Alto que ocupa el separador: el espacio que dejan libre las filas
		if (!hasMethods)
			textWidth = availableWidth - reservedWidth - (rowHeight*3);
		else if (this.appContext.getResources().getBoolean(AppResources.BoolRes.extendedMenu))
			textWidth = availableWidth - reservedWidth - (rowHeight*6);
		else
			textWidth = availableWidth - reservedWidth - (rowHeight*5);
	}
	
	
	/**
	 * Rows are recycled across items, so each branch resets the visibility, icon, background and
	 * height it depends on; an item matching no label is returned with whatever state the recycled
	 * view already carried.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AvatarViewHolder holder;
		// Each item is compared with equals, so a null entry in the list would fail here.
		String item = getItem(position);
		if (convertView == null) {
			holder = new AvatarViewHolder();
			// Inflated without a parent, so a new row has no layout params until the list attaches
			// them; the null checks below skip the height on that first bind.
			convertView = inflater.inflate(AppResources.LayoutIds.menuListItem, null);
			holder.row = (RelativeLayout)convertView.findViewById(AppResources.ViewIds.menuRow);
			holder.icon = (ImageView)convertView.findViewById(AppResources.ViewIds.menuIcon);
			holder.avatar = (RoundedImageView)convertView.findViewById(AppResources.ViewIds.menuAvatar);
			holder.loadingView = (View)convertView.findViewById(AppResources.ViewIds.menuLoading);
			holder.label = (TextView)convertView.findViewById(AppResources.ViewIds.menuLabel);
			
			// Defaults for a new row; every branch below sets the background again because a
			// recycled row may hold another item's background.
			holder.row.setBackgroundResource(AppResources.CountryIds.menuRowBackground);
			holder.label.setTextColor(textColor);
			holder.label.setTypeface(typeface);
			
			convertView.setTag(holder);
		}
		else {
			holder = (AvatarViewHolder)convertView.getTag();
		}
		
		// The literal "Separator" is checked before any label and turns the row into an empty
		// spacer whose height is textWidth.
		if (item.equals("Separator")) {
			holder.row.setBackgroundResource(AppResources.CountryIds.menuSeparatorBackground);
			holder.label.setTextColor(textColor);
			holder.icon.setBackgroundResource(0);
			holder.icon.setVisibility(View.GONE);
			holder.loadingView.setVisibility(View.GONE);
			holder.label.setText(headerLabel);
			holder.label.setVisibility(View.GONE);
			holder.avatar.setVisibility(View.GONE);
			// Clearing the minimum height lets textWidth be smaller than minRowHeight.
			holder.row.setMinimumHeight(0);
			AbsListView.LayoutParams params = (AbsListView.LayoutParams)holder.row.getLayoutParams();
			if (params != null) {
				params.height = textWidth;
				holder.row.setLayoutParams(params);
			}
		}
		else if (item.equals(headerLabel)) {
			holder.row.setMinimumHeight(minRowHeight);
			holder.row.setBackgroundResource(AppResources.CountryIds.menuRowBackground);
			holder.label.setTextColor(textColor);
			holder.avatar.setVisibility(View.GONE);
			holder.icon.setLayoutParams(iconLayoutParams);
			holder.icon.setBackgroundResource(0);
			holder.icon.setVisibility(View.VISIBLE);
			holder.loadingView.setVisibility(View.GONE);
			holder.label.setText(headerLabel);
			holder.label.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(AppResources.CountryIds.menuHeaderIcon);
			AbsListView.LayoutParams params = (AbsListView.LayoutParams)holder.row.getLayoutParams();
			if (params != null) {
				params.height = rowHeight;
				holder.row.setLayoutParams(params);
			}
		}
		else if (item.equals(avatarLabel)) {
			holder.avatar.setVisibility(View.GONE);
			holder.row.setMinimumHeight(minRowHeight);
			holder.row.setBackgroundResource(AppResources.CountryIds.menuRowBackground);
			holder.label.setTextColor(textColor);
			holder.icon.setBackgroundResource(0);
			holder.icon.setLayoutParams(iconLayoutParams);
			holder.icon.setVisibility(View.VISIBLE);
			holder.loadingView.setVisibility(View.GONE);
			holder.label.setText(avatarLabel);
			holder.label.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(AppResources.CountryIds.menuItemIcon);
			AbsListView.LayoutParams params = (AbsListView.LayoutParams)holder.row.getLayoutParams();
			if (params != null) {
				params.height = rowHeight;
				holder.row.setLayoutParams(params);
			}
		}
		else if (item.equals(cameraLabel)) {
			holder.avatar.setVisibility(View.GONE);
			holder.row.setMinimumHeight(minRowHeight);
			holder.row.setBackgroundResource(AppResources.CountryIds.menuRowBackground);
			holder.label.setTextColor(textColor);
			holder.icon.setBackgroundResource(0);
			holder.icon.setLayoutParams(iconLayoutParams);
			holder.icon.setVisibility(View.VISIBLE);
			holder.loadingView.setVisibility(View.GONE);
			holder.label.setText(cameraLabel);
			holder.label.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(AppResources.CountryIds.menuItemIcon);
			AbsListView.LayoutParams params = (AbsListView.LayoutParams)holder.row.getLayoutParams();
			if (params != null) {
				params.height = rowHeight;
				holder.row.setLayoutParams(params);
			}
		}
		else if (item.equals(galleryLabel)) {
			holder.avatar.setVisibility(View.GONE);
			holder.row.setMinimumHeight(minRowHeight);
			holder.row.setBackgroundResource(AppResources.CountryIds.menuRowBackground);
			holder.label.setTextColor(textColor);
			holder.icon.setBackgroundResource(0);
			holder.icon.setLayoutParams(iconLayoutParams);
			holder.icon.setVisibility(View.VISIBLE);
			holder.loadingView.setVisibility(View.GONE);
			holder.label.setText(galleryLabel);
			holder.label.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(AppResources.CountryIds.menuItemIcon);
			AbsListView.LayoutParams params = (AbsListView.LayoutParams)holder.row.getLayoutParams();
			if (params != null) {
				params.height = rowHeight;
				holder.row.setLayoutParams(params);
			}
		}
		else if (item.equals(removeLabel)) {
			holder.avatar.setVisibility(View.GONE);
			holder.row.setMinimumHeight(minRowHeight);
			holder.row.setBackgroundResource(AppResources.CountryIds.menuRowBackground);
			holder.label.setTextColor(textColor);
			holder.icon.setBackgroundResource(0);
			holder.icon.setLayoutParams(iconLayoutParams);
			holder.icon.setVisibility(View.VISIBLE);
			holder.loadingView.setVisibility(View.GONE);
			holder.label.setText(removeLabel);
			holder.label.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(AppResources.CountryIds.menuItemIcon);
			AbsListView.LayoutParams params = (AbsListView.LayoutParams)holder.row.getLayoutParams();
			if (params != null) {
				params.height = rowHeight;
				holder.row.setLayoutParams(params);
			}
		}
		else if (item.equals(defaultLabel)) {
			holder.avatar.setVisibility(View.GONE);
			holder.row.setMinimumHeight(minRowHeight);
			holder.row.setBackgroundResource(AppResources.CountryIds.menuRowBackground);
			holder.label.setTextColor(textColor);
			holder.icon.setBackgroundResource(0);
			holder.icon.setLayoutParams(iconLayoutParams);
			holder.icon.setVisibility(View.VISIBLE);
			holder.loadingView.setVisibility(View.GONE);
			holder.label.setText(defaultLabel);
			holder.label.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(AppResources.CountryIds.menuItemIcon);
			AbsListView.LayoutParams params = (AbsListView.LayoutParams)holder.row.getLayoutParams();
			if (params != null) {
				params.height = rowHeight;
				holder.row.setLayoutParams(params);
			}
		}
		else if (item.equals(this.clearLabel)) {
			holder.avatar.setVisibility(View.GONE);
			holder.row.setMinimumHeight(minRowHeight);
			holder.row.setBackgroundResource(AppResources.CountryIds.menuSectionBackground);
			holder.label.setTextColor(textColor);
			holder.icon.setBackgroundResource(0);
			holder.icon.setLayoutParams(iconLayoutParams);
			holder.icon.setVisibility(View.GONE);
			holder.loadingView.setVisibility(View.GONE);
			holder.label.setText(clearLabel);
			holder.label.setVisibility(View.VISIBLE);
			AbsListView.LayoutParams params = (AbsListView.LayoutParams)holder.row.getLayoutParams();
			if (params != null) {
				params.height = rowHeight;
				holder.row.setLayoutParams(params);
			}
		}
		else if (item.equals(this.addLabel)) {
			holder.avatar.setVisibility(View.GONE);
			holder.row.setMinimumHeight(minRowHeight);
			holder.row.setBackgroundResource(AppResources.CountryIds.menuRowBackground);
			holder.label.setTextColor(textColor);
			holder.icon.setBackgroundResource(0);
			holder.icon.setLayoutParams(iconLayoutParams);
			holder.icon.setVisibility(View.VISIBLE);
			holder.loadingView.setVisibility(View.GONE);
			holder.label.setText(addLabel);
			holder.label.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(AppResources.CountryIds.menuAddIcon);
			AbsListView.LayoutParams params = (AbsListView.LayoutParams)holder.row.getLayoutParams();
			if (params != null) {
				params.height = rowHeight;
				holder.row.setLayoutParams(params);
			}
		}
		else if (item.equals(this.settingsLabel)) {
			holder.avatar.setVisibility(View.GONE);
			holder.row.setMinimumHeight(minRowHeight);
			holder.row.setBackgroundResource(AppResources.CountryIds.menuRowBackground);
			holder.label.setTextColor(textColor);
			holder.label.setVisibility(View.VISIBLE);
			holder.icon.setLayoutParams(iconLayoutParams);
			holder.icon.setBackgroundResource(0);
			holder.icon.setVisibility(View.VISIBLE);
			holder.loadingView.setVisibility(View.GONE);
			holder.label.setText(settingsLabel);
			holder.icon.setImageResource(AppResources.CountryIds.menuSettingsIcon);
			AbsListView.LayoutParams params = (AbsListView.LayoutParams)holder.row.getLayoutParams();
			if (params != null) {
				params.height = rowHeight;
				holder.row.setLayoutParams(params);
			}
		}
		else if (item.equals(this.logoutLabel)) {
			holder.avatar.setVisibility(View.GONE);
			holder.row.setMinimumHeight(minRowHeight);
			holder.row.setBackgroundResource(AppResources.CountryIds.menuRowBackground);
			holder.label.setTextColor(textColor);
			holder.label.setVisibility(View.VISIBLE);
			holder.icon.setBackgroundResource(0);
			holder.icon.setLayoutParams(iconLayoutParams);
			holder.icon.setVisibility(View.VISIBLE);
			holder.loadingView.setVisibility(View.GONE);
			holder.label.setText(logoutLabel);
			holder.label.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(AppResources.CountryIds.menuLogoutIcon);
			AbsListView.LayoutParams params = (AbsListView.LayoutParams)holder.row.getLayoutParams();
			if (params != null) {
				params.height = rowHeight;
				holder.row.setLayoutParams(params);
			}
		}
		else if (item.equals(this.profileLabel)) {
			holder.avatar.setVisibility(View.VISIBLE);
			holder.avatar.setLayoutParams(avatarLayoutParams);
			holder.row.setMinimumHeight(minRowHeight);
			holder.label.setTextColor(textColor);
			holder.label.setVisibility(View.VISIBLE);
			holder.row.setBackgroundResource(AppResources.CountryIds.menuRowBackground);
			holder.icon.setLayoutParams(avatarLayoutParams);
			holder.icon.setVisibility(View.INVISIBLE);
			holder.label.setText(displayName);
			holder.icon.setBackgroundResource(AppResources.CountryIds.avatarBackground);
			
			if (!avatarLoading) {
				avatarLoading = true;
				if (!avatarReady) {
					// The cached file is used only when the stored photo URL equals the current
					// avatarUrl; any other value leads to a download.
					if (AppPreferences.getUserPhoto(appContext).equals(avatarUrl)) {
						holder.loadingView.setVisibility(View.GONE);
						avatarBitmap = null;
						avatarPending = false;
						InputStream filestream;
						try {
							// Read errors are only printed: avatarBitmap stays null but
							// avatarReady is still set, so no download follows.
							filestream = appContext.openFileInput("UserAvatar.png");
							avatarBitmap = BitmapFactory.decodeStream(filestream);
							filestream.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						avatarReady = true;
						holder.avatar.setImageResource(0);
						holder.avatar.setImageBitmap(avatarBitmap);
					}
					else {
						// The avatar is hidden and the loading view brought forward until the task
						// finishes and reloadListener is called.
						holder.avatar.setImageResource(0);
						holder.avatar.setVisibility(View.GONE);
						holder.icon.setVisibility(View.INVISIBLE);
						holder.loadingView.bringToFront();
						holder.loadingView.setVisibility(View.VISIBLE);
						
						avatarPending = true;
						retryCount = 0;
						Log.w("Image", "Downloading");
						refresh();
						// The task gets this adapter only so it can reach reloadListener when the
						// download succeeds.
						new AvatarDownloadTask(this).execute(avatarUrl);
					}
					
				}
				else {
					holder.avatar.setImageResource(0);
					// Shows the bitmap only once no download is pending; otherwise the recycled
					// row keeps the loading view state it already had.
					if (avatarBitmap != null && !avatarPending) {
						holder.avatar.setImageBitmap(avatarBitmap);
						holder.loadingView.setVisibility(View.GONE);
					}
				}
			}
			else {
				holder.avatar.setImageResource(0);
				if (avatarBitmap != null && !avatarPending) {
					holder.avatar.setImageBitmap(avatarBitmap);
					holder.loadingView.setVisibility(View.GONE);
				}
			}
			AbsListView.LayoutParams params = (AbsListView.LayoutParams)holder.row.getLayoutParams();
			if (params != null) {
				params.height = rowHeight;
				holder.row.setLayoutParams(params);
			}
		}
		else if (item.equals(this.helpLabel)) {
			holder.avatar.setVisibility(View.GONE);
			holder.row.setMinimumHeight(minRowHeight);
			holder.row.setBackgroundResource(AppResources.CountryIds.menuSectionBackground);
			holder.label.setTextColor(textColor);
			holder.icon.setBackgroundResource(0);
			holder.icon.setVisibility(View.VISIBLE);
			holder.loadingView.setVisibility(View.GONE);
			holder.label.setText(helpLabel);
			holder.label.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(AppResources.CountryIds.menuHelpIcon);
		}
		
		return convertView;
	}
	
	
	static class AvatarViewHolder {
		RelativeLayout row;
		ImageView icon;
		RoundedImageView avatar;
		View loadingView;
		TextView label;
	}
	
	
	/**
	 * notifyDataSetChanged makes the list call getView again for the visible rows.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}
	
	
	/**
	 * Opens the URL and decodes the response; any exception is caught and counted, and null is
	 * returned, so only closing the stream can throw IOException to the caller. A null result can
	 * also come from data that does not decode.
	 */
	private static Bitmap downloadBitmap(String url)  throws IOException
    {
        InputStream in = null;
        Bitmap d = null;
		try {
			URL url1 = new URL(url);
			System.out.println("Avatar: " + url);
			HttpURLConnection urlConnection =  ( HttpURLConnection )url1.openConnection();
			urlConnection.connect() ;
			
			in = urlConnection.getInputStream();
            d = BitmapFactory.decodeStream(in);
        }
        catch (UnknownHostException e1) {
        	retryCount++;
        	// Only an unknown host clears avatarLoading, letting the next profile render start the
        	// file-or-download choice again.
        	avatarLoading = false;
        	Log.d("Exception while downloading url", e1.toString());
        }
        catch (Exception e) {
        	retryCount++;
			Log.d("Exception while downloading url", e.toString());
		}
        finally {
        	if (in != null)
        		in.close();
        }
        
        return d;
       
    }
	
	
	/**
	 * Runs downloadBitmap off the main thread and hands the result to saveAvatar on the main
	 * thread.
	 */
	protected static class AvatarDownloadTask extends AsyncTask<String, Void, Bitmap> {
		Bitmap result = null;
		AvatarListAdapter adapter;
		
		public AvatarDownloadTask(AvatarListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		protected Bitmap doInBackground(String... uri) {
			try {
				result = AvatarListAdapter.downloadBitmap(uri[0]);
			}
			catch (Exception e) {
				// Reached only when downloadBitmap throws, which happens when closing the stream
				// fails.
				retryCount++;
				AvatarListAdapter.downloadFailed = true;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			saveAvatar(result);
		}
		
		protected void saveAvatar (Bitmap result) {
			// A null bitmap or a flagged failure schedules a new task with the static avatarUrl
			// while retryCount stays below 5; once it reaches 5, only a warning is logged and
			// avatarPending stays true.
			if (downloadFailed || (result == null)) {
				retryCount++;
				if (retryCount < 5) {
					new AvatarDownloadTask(adapter).execute(avatarUrl);
					downloadFailed = false;
				} else
					Log.w("Image", "Reintentos agotados");
			}
			else {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Re-encoded as PNG so the file read back in getView decodes to the same image.
				result.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();
	
		        FileOutputStream filestream = null;
		        try {
					// MODE_PRIVATE replaces any earlier file of that name, which is the file
					// getView reads.
					filestream = AvatarListAdapter.appContext.openFileOutput("UserAvatar.png", Context.MODE_PRIVATE);
					filestream.write(byteArray);
					filestream.close();
					// Set only after the write succeeds; if it fails, avatarBitmap keeps its
					// previous value while the flags below still mark the avatar as ready.
					avatarBitmap = result;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The URL is recorded even when the write failed, so the next adapter will read
				// the file instead of downloading again.
				AppPreferences.setUserPhoto(AvatarListAdapter.appContext, avatarUrl);
				
				avatarPending = false;
				downloadFailed = false;
				avatarReady = true;
				Log.w("Image", "Download ready");
				adapter.reloadListener.onChanged();
			}
		}
	}
	
}
