/*
 * Shows one tender's image full screen with pinch zoom. onCreate reads the "fromActivity" and "id"
 * extras and loads the tender from the database. If the tender has no stored Base64 image, it
 * starts a background download of ImageUrl behind a horizontal progress dialog, and the bytes come
 * back Base64-encoded in imageContent. createImageView then decodes whichever content exists, or
 * else shows a bundled placeholder. On back, a downloaded image can be saved to the tender row
 * before returning to DetailActivity with the same id and source name.
 */
package com.caldetro.newTenderPhone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.caldetro.newTenderPhone.Global.TenderPhoneApplication;
import com.caldetro.newTenderPhone.Helper.DatabaseWorker;
import com.caldetro.newTenderPhone.Helper.NetworkHelper;
import com.caldetro.newTenderPhone.HighLevelClasses.BaseActivity;
import com.caldetro.newTenderPhone.HighLevelClasses.RunActivity;
import com.caldetro.newTenderPhone.Model.Database.Tender;

import ir.elrora.BaseModule.helper.ToastHelper;
import ir.elrora.BaseModule.ui.pinchzoomimage.GestureImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DetailShowImageActivity extends BaseActivity
{
	/**
	 * The activity itself, used for dialogs, toasts, network checks and intents.
	 */
	Context context = this;
	ViewGroup layout;
	/**
	 * Base64 text of a downloaded image, written by the background task. It stays empty unless a
	 * download returns data, and a non-empty value is what makes back ask to save.
	 */
	String imageContent = "";
	DatabaseWorker dbWorker;
	/**
	 * Set true only for the source "TACategoryShowActivity". The source name below is kept for any
	 * source and is passed back to DetailActivity.
	 */
	boolean fromAnotherActivity = false;
	String fromAnotherActivity_name = "";
	int id;
	String ImageUrl;
	Tender tender;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTheme(TenderPhoneApplication.getThemeX(context));
		
		setContentView(R.layout.showimage);

		dbWorker = new DatabaseWorker();

		Bundle extra = getIntent().getExtras();
		// With no extras, no image view is ever added and the layout stays empty.
		if (extra == null)
			return;
		
		if (extra.containsKey("fromActivity"))
		{
			fromAnotherActivity_name = getIntent().getExtras().getString("fromActivity");
			if(getIntent().getExtras().containsKey("fromActivity") && getIntent().getExtras().getString("fromActivity").equals("TACategoryShowActivity"))
			{
				fromAnotherActivity = true;
			}
		}

		if(extra.containsKey("id"))
		{
			id = extra.getInt("id");
			tender = dbWorker.getTender(id);
			// For an unknown id, tender stays null and nothing is shown.
			if(tender == null)
				return;
			
			// A stored image takes precedence, and a download happens only when it is blank.
			// Whitespace-only text counts as blank.
			if(tender.Image == null || tender.Image.trim().isEmpty())
			{
				ImageUrl = tender.ImageUrl;
				
				if(NetworkHelper.isOnline(context))
				{
					// The dialog must exist before the task starts, because getUrlContent writes
					// its progress into pDialog, which onCreateDialog creates.
					showDialog(progress_bar_type);
					new getUrlContent_ThreadAsyncTask().execute();
				}
				else
				{
					// When offline only the toast appears, and no image or placeholder is added.
					ToastHelper.Show(context.getString(R.string.No_Connection), context);
				}
			}
			else
			{
				createImageView();
			}
		}
	}

    /**
     * Dialog id shared by showDialog and onCreateDialog.
     */
    public static final int progress_bar_type = 0; 
	private ProgressDialog pDialog;
	
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case progress_bar_type: 
            pDialog = new ProgressDialog(this);
            pDialog.setMessage(getString(R.string.Dialog_LoadingText));
            pDialog.setIndeterminate(false);
            // A maximum of 100 makes the progress value a percentage.
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(false);
            pDialog.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable)); 
            pDialog.show();
            return pDialog;
        default:
            return null;
        }
    }

	/**
	 * Reads the HTTP 200 body in 1024-byte chunks into memory with caching off, then returns it as
	 * Base64.DEFAULT text. Any other status returns an empty string. Progress is total*100/length,
	 * so 51,200 bytes read of 204,800 shows 25.
	 */
	public String getUrlContent(String urlstring) throws IOException 
	{
		String finalResult = "";
		byte[] imageRaw = null;
		URL url = new URL(urlstring);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		urlConnection.setUseCaches(false);
		urlConnection.connect();
		
		// Size from the response header, used only as the percentage denominator.
		int lenghtOfFile = urlConnection.getContentLength();
		
		if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
		{
			try 
			{
				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				long total = 0;
				byte[] data = new byte[1024];
				int c = 0;
				while ((c = in.read(data)) != -1) 
				{
					total += c;
					pDialog.setProgress((int) (total * 100 / lenghtOfFile));
				    out.write(data, 0, c);
				}
				out.flush();

				imageRaw =out.toByteArray();
				
				urlConnection.disconnect();
				in.close();
				out.close();
			} 
			catch (Exception e)
			{
			}
			finally 
			{
			// The encoding sits in finally, so it runs even when reading throws.
			finalResult = Base64.encodeToString(imageRaw, Base64.DEFAULT);
			}
		}
		return finalResult;
	}
	
	/**
	 * doInBackground fills imageContent off the UI thread. onPostExecute runs on the UI thread and
	 * builds the view whether or not the download worked.
	 */
	class getUrlContent_ThreadAsyncTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected void onPreExecute() 
		{
		}

		@Override
		protected Integer doInBackground(Void... args) 
		{
			try
			{
				// Connectivity is checked again when the task runs. If offline, it broadcasts
				// "GLOBAL_NetworkIsOffline" and leaves imageContent empty.
				if(NetworkHelper.isOnline(context))
				{
					imageContent = getUrlContent(ImageUrl);
				}
				else
				{
					sendBroadcast(new Intent("GLOBAL_NetworkIsOffline"));
				}
			}
			catch (Exception e)
			{
			}
			
			// The result is ignored by onPostExecute.
			return 0;
		}

		// After completing background task Dismiss the progress dialog
		@Override
		protected void onPostExecute(Integer result) 
		{
			try
			{
				pDialog.dismiss();
			}
			catch (Exception e) 
			{
			}
			finally
			{
				// This is in finally so the view is built even if dismissing fails. With no
				// download it falls back to the stored image, then to the placeholder.
				createImageView();
			}
		}
	}

	protected GestureImageView view;
	
	/**
	 * Prefers downloaded content over the stored image, decodes it into a GestureImageView that
	 * fills R.id.layout, and offers a button to open ImageUrl when one exists. Everything is
	 * inside try, so a decoding failure leaves the screen unchanged.
	 */
	void createImageView()
	{try{
		String content = null;
		
		if(imageContent != null && !imageContent.isEmpty())
			content = imageContent;
		else if(tender != null && tender.Image != null && !tender.Image.isEmpty())
			content = tender.Image;
		
		if(content != null && !content.isEmpty())
		{
			byte[] decodedString = Base64.decode(content, Base64.DEFAULT);
    	Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

    	int width= decodedByte.getWidth();
    	int height= decodedByte.getHeight();

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		view = new GestureImageView(this);
    // Scaling to the bitmap's own width and height keeps its original size.
    view.setImageBitmap(Bitmap.createScaledBitmap(decodedByte, width, height, true));
		view.setLayoutParams(params);
		
		layout = (ViewGroup) findViewById(R.id.layout);      
		layout.addView(view);
		
		// The header with the open-online button is shown only when the tender has a non-empty
		// ImageUrl.
		if(tender.ImageUrl != null && !tender.ImageUrl.isEmpty())
		{
			View onlineLayout = findViewById(R.id.online_image_header);
			Button onlineBtn = (Button)findViewById(R.id.online_image_btn);
	
			onlineLayout.setVisibility(View.VISIBLE);
			onlineBtn.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					try
					{
						// ACTION_VIEW hands the URL to any app that handles it, such as a browser.
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(tender.ImageUrl));
						startActivity(i);
					}
					catch (Exception e){}
				}
			});
		}
		}else {		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		view = new GestureImageView(this);
		view.setImageResource(R.drawable.tenderimage);
		view.setLayoutParams(params);
		
		layout = (ViewGroup) findViewById(R.id.layout);      
		layout.addView(view);
		Drawable d = view.getDrawable();
		Bitmap b = ((BitmapDrawable)d).getBitmap();
		// The background takes the placeholder's pixel at (1,1), so the area around the image
		// matches its edge.
		int cornerColor = b.getPixel(1, 1);
		layout.setBackgroundColor(cornerColor);
		}
  	}catch(Exception ex){};
	}
	
 	void GotoAnotherActivity(Intent intent)
	{
		RunActivity.GotoAnotherActivity(this, intent);
	}
	
	/**
	 * Replaces the default back action, and every path here ends at DetailActivity with the id and
	 * source name. A downloaded image first prompts to save, and both buttons continue to
	 * DetailActivity.
	 */
	@Override
	public void onBackPressed() 
	{
		try
		{
			if(imageContent != null && !imageContent.isEmpty())
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				alertDialog.setMessage(getText(R.string.SaveTenderImageConfirm_Text));
				alertDialog.setPositiveButton(getText(R.string.DeleteDialogConfirmation_yesButton), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						try 
						{
							ContentValues values = new ContentValues();
							// Saving the Base64 text here means the next visit finds a stored
							// image and skips the download.
							values.put("Image", imageContent);
							// The row is picked by tender id; a failed update shows the failure
							// toast instead of the success toast.
							dbWorker.UpdateRow("Tender", values, "TndrId=" + id);
							ToastHelper.Show(context.getString(R.string.SaveTenderImageSuccess_Text), context);
						} 
						catch (Exception e) 
						{
							ToastHelper.Show(context.getString(R.string.Command_Failure), context);
						}
						
						Intent intent = new Intent(context, DetailActivity.class);
						intent.putExtra("fromActivity",fromAnotherActivity_name);
						intent.putExtra("id", id);
						GotoAnotherActivity(intent);
					}
				});
				alertDialog.setNegativeButton(getText(R.string.DeleteDialogConfirmation_noButton), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(context, DetailActivity.class);
						intent.putExtra("fromActivity",fromAnotherActivity_name);
						intent.putExtra("id", id);
						GotoAnotherActivity(intent);
					}
				});
				alertDialog.show();
			}
			else
			{
				Intent intent = new Intent(context, DetailActivity.class);
				intent.putExtra("fromActivity",fromAnotherActivity_name);
				intent.putExtra("id", id);
				GotoAnotherActivity(intent);
			}
		}
		catch (Exception e){}
	 }
}
