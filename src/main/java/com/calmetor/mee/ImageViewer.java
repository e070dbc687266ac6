/*
 * Shows one image at a time from a fixed list of drawable resources, starting at the index the
 * grid screen left in MeeViewerActivity.posicion. Touches on the image go through onTouch to a
 * GestureDetector. The detector calls onFling, which steps the index left or right with
 * wrap-around and reloads the bitmap, and onLongPress, which opens the context menu. The options
 * and context menus share item ids and send them to the same helpers, which all act on the image
 * at the current index: set it as wallpaper, write it as a JPEG to external storage, or share it
 * by its resource URI.
 */
package com.calmetor.mee;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageViewer extends Activity implements GestureDetector.OnGestureListener, View.OnTouchListener {

	private LinearLayout rootlayout;
	/**
	 * Decoded bitmap of the image on screen; onCreate and each accepted fling replace it, and
	 * onDestroy recycles whichever one it holds last.
	 */
	private Bitmap bitmap;
	private BitmapDrawable imgCareto;
	private Uri resourceUri;
	private ImageView imagen;
	/**
	 * Index into listaCaretos of the image on screen; onFling keeps it between 0 and maxPos, and
	 * every menu action reads it to choose its image.
	 */
	private int pos;
	/**
	 * Last valid index, listaCaretos.length - 1, which is 199 for the 200 entries below.
	 */
	private int maxPos;
	private GestureDetector gestureScanner; // Handler
	private FileOutputStream fos;
	private FileOutputStream outStream;

	// Coneixement
	// / 0 fondo
	// / 1 mas de knu
	// / 2 compartir
	// / 3 cancelar
	// / 4 savesd

	// Declaración de constante para la distancia del swipe
	private static final int SWIPE_MIN_DISTANCE = 120;

	// Declaracion ID menu
	private static final int SET_WALLPAPER = 0;
	/**
	 * Item ids of the options menu, also used by the context menu. The menus' handlers switch on
	 * them, so each must stay distinct.
	 */
	private static final int MORE = 1;
	private static final int SEND = 2;
	private static final int CANCEL = 3;
	private static final int SAVE_SD = 4;

	/**
	 * Drawable ids in viewing order; pos indexes this array directly, and the same id is used to
	 * decode the image, set the wallpaper, save the file and build the share URI.
	 */
	private Integer[] listaCaretos = { R.drawable.bigmeme001,
			R.drawable.bigmeme002, R.drawable.bigmeme003, R.drawable.bigmeme004,
			R.drawable.bigmeme005, R.drawable.bigmeme006, R.drawable.bigmeme007,
			R.drawable.bigmeme008, R.drawable.bigmeme009, R.drawable.bigmeme010,
			R.drawable.bigmeme011, R.drawable.bigmeme012, R.drawable.bigmeme013,
			R.drawable.bigmeme014, R.drawable.bigmeme015, R.drawable.bigmeme016,
			R.drawable.bigmeme017, R.drawable.bigmeme018, R.drawable.bigmeme019,
			R.drawable.bigmeme020, R.drawable.bigmeme021, R.drawable.bigmeme022,
			R.drawable.bigmeme023, R.drawable.bigmeme024, R.drawable.bigmeme025,
			R.drawable.bigmeme026, R.drawable.bigmeme027, R.drawable.bigmeme028,
			R.drawable.bigmeme029, R.drawable.bigmeme030, R.drawable.bigmeme031,
			R.drawable.bigmeme032, R.drawable.bigmeme033, R.drawable.bigmeme034,
			R.drawable.bigmeme035, R.drawable.bigmeme036, R.drawable.bigmeme037,
			R.drawable.bigmeme038, R.drawable.bigmeme039, R.drawable.bigmeme040,
			R.drawable.bigmeme041, R.drawable.bigmeme042, R.drawable.bigmeme043,
			R.drawable.bigmeme044, R.drawable.bigmeme045, R.drawable.bigmeme046,
			R.drawable.bigmeme047, R.drawable.bigmeme048, R.drawable.bigmeme049,
			R.drawable.bigmeme050, R.drawable.bigmeme051, R.drawable.bigmeme052,
			R.drawable.bigmeme053, R.drawable.bigmeme054, R.drawable.bigmeme055,
			R.drawable.bigmeme056, R.drawable.bigmeme057, R.drawable.bigmeme058,
			R.drawable.bigmeme059, R.drawable.bigmeme060, R.drawable.bigmeme061,
			R.drawable.bigmeme062, R.drawable.bigmeme063, R.drawable.bigmeme064,
			R.drawable.bigmeme065, R.drawable.bigmeme066, R.drawable.bigmeme067,
			R.drawable.bigmeme068, R.drawable.bigmeme069, R.drawable.bigmeme070,
			R.drawable.bigmeme071, R.drawable.bigmeme072, R.drawable.bigmeme073,
			R.drawable.bigmeme074, R.drawable.bigmeme075, R.drawable.bigmeme076,
			R.drawable.bigmeme077, R.drawable.bigmeme078, R.drawable.bigmeme079,
			R.drawable.bigmeme080, R.drawable.bigmeme081, R.drawable.bigmeme082,
			R.drawable.bigmeme083, R.drawable.bigmeme084, R.drawable.bigmeme085,
			R.drawable.bigmeme086, R.drawable.bigmeme087, R.drawable.bigmeme088,
			R.drawable.bigmeme089, R.drawable.bigmeme090, R.drawable.bigmeme091,
			R.drawable.bigmeme092, R.drawable.bigmeme093, R.drawable.bigmeme094,
			R.drawable.bigmeme095, R.drawable.bigmeme096, R.drawable.bigmeme097,
			R.drawable.bigmeme098, R.drawable.bigmeme099, R.drawable.bigmeme100,
			R.drawable.bigmeme101, R.drawable.bigmeme102, R.drawable.bigmeme103,
			R.drawable.bigmeme104, R.drawable.bigmeme105, R.drawable.bigmeme106,
			R.drawable.bigmeme107, R.drawable.bigmeme108, R.drawable.bigmeme109,
			R.drawable.bigmeme110, R.drawable.bigmeme111, R.drawable.bigmeme112,
			R.drawable.bigmeme113, R.drawable.bigmeme114, R.drawable.bigmeme115,
			R.drawable.bigmeme116, R.drawable.bigmeme117, R.drawable.bigmeme118,
			R.drawable.bigmeme119, R.drawable.bigmeme120, R.drawable.bigmeme121,
			R.drawable.bigmeme122, R.drawable.bigmeme123, R.drawable.bigmeme124,
			R.drawable.bigmeme125, R.drawable.bigmeme126, R.drawable.bigmeme127,
			R.drawable.bigmeme128, R.drawable.bigmeme129, R.drawable.bigmeme130,
			R.drawable.bigmeme131, R.drawable.bigmeme132, R.drawable.bigmeme133,
			R.drawable.bigmeme134, R.drawable.bigmeme135, R.drawable.bigmeme136,
			R.drawable.bigmeme137, R.drawable.bigmeme138, R.drawable.bigmeme139,
			R.drawable.bigmeme140, R.drawable.bigmeme141, R.drawable.bigmeme142,
			R.drawable.bigmeme143, R.drawable.bigmeme144, R.drawable.bigmeme145,
			R.drawable.bigmeme146, R.drawable.bigmeme147, R.drawable.bigmeme148,
			R.drawable.bigmeme149, R.drawable.bigmeme150, R.drawable.bigmeme151,
			R.drawable.bigmeme152, R.drawable.bigmeme153, R.drawable.bigmeme154,
			R.drawable.bigmeme155, R.drawable.bigmeme156, R.drawable.bigmeme157,
			R.drawable.bigmeme158, R.drawable.bigmeme159, R.drawable.bigmeme160,
			R.drawable.bigmeme161, R.drawable.bigmeme162, R.drawable.bigmeme163,
			R.drawable.bigmeme164, R.drawable.bigmeme165, R.drawable.bigmeme166,
			R.drawable.bigmeme167, R.drawable.bigmeme168, R.drawable.bigmeme169,
			R.drawable.bigmeme170, R.drawable.bigmeme171, R.drawable.bigmeme172,
			R.drawable.bigmeme173, R.drawable.bigmeme174, R.drawable.bigmeme175,
			R.drawable.bigmeme176, R.drawable.bigmeme177, R.drawable.bigmeme178,
			R.drawable.bigmeme179, R.drawable.bigmeme180, R.drawable.bigmeme181,
			R.drawable.bigmeme182, R.drawable.bigmeme183, R.drawable.bigmeme184,
			R.drawable.bigmeme185, R.drawable.bigmeme186, R.drawable.bigmeme187,
			R.drawable.bigmeme188, R.drawable.bigmeme189, R.drawable.bigmeme190,
			R.drawable.bigmeme191, R.drawable.bigmeme192, R.drawable.bigmeme193,
			R.drawable.bigmeme194, R.drawable.bigmeme195, R.drawable.bigmeme196,
			R.drawable.bigmeme197, R.drawable.bigmeme198, R.drawable.bigmeme199,
			R.drawable.bigmeme200 };

	// ********************* Lanzamiento Actividad *********************

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagen);

		// Root View
		rootlayout = findViewById(R.id.linearLayout1);
		rootlayout.setBackgroundResource(R.drawable.backgroundroot);

		/* Instanciación... */
		gestureScanner = new GestureDetector(this); // Handler
		imagen = findViewById(R.id.imagen);

		/* Se define el manejador de eventos... */
		imagen.setOnTouchListener(this);

		// Set before any gesture can arrive, so onFling's wrap bounds are ready from the first
		// swipe.
		maxPos = listaCaretos.length - 1;
		/* Cargamos la imagen original... */
		pos = MeeViewerActivity.posicion;
		// pos comes from the static field the grid writes just before starting this activity, so
		// the first image is the one tapped last in the grid.
		bitmap = BitmapFactory.decodeResource(getResources(),
				listaCaretos[pos].intValue());

		/* Generamos el objeto BitMap para la imagen del Careto modificado... */
		imgCareto = new BitmapDrawable(bitmap);

		/* Y lo asociamos al imageView... */
		imagen.setImageDrawable(imgCareto);

	}

	/**
	 * The menu is filled by populateMenu, and the superclass result decides whether it is shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Adds five items with icons. The wallpaper item uses Menu.NONE (0) as its order and the rest
	 * start at Menu.FIRST (1), so they show as wallpaper, save, more, share, cancel.
	 */
	public void populateMenu(Menu menu) {
		menu.add(Menu.NONE, SET_WALLPAPER, Menu.NONE, R.string.fondo2).setIcon(
				android.R.drawable.ic_menu_set_as);
		menu.add(Menu.FIRST, SAVE_SD, Menu.FIRST, R.string.savesd)
				.setIcon(android.R.drawable.ic_menu_save);
		menu.add(Menu.FIRST + 1, MORE, Menu.FIRST + 1, R.string.moreknu)
				.setIcon(android.R.drawable.ic_menu_more);
		menu.add(Menu.FIRST + 2, SEND, Menu.FIRST + 2, R.string.compartir)
				.setIcon(android.R.drawable.ic_menu_share);
		menu.add(Menu.FIRST + 3, CANCEL, Menu.FIRST + 3, R.string.cancelar)
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean catched = true;

		// Each known id returns true. CANCEL does nothing but still counts as handled, so the menu
		// just closes; unknown ids go to the superclass.
		switch (item.getItemId()) {
		case SET_WALLPAPER:
			setwallpaper();
			break;
		case SAVE_SD:
			savetosd();
			break;
		case MORE:
			// Opens a store search through a market: URI; if no installed app handles that scheme,
			// startActivity throws ActivityNotFoundException.
			Intent IGP = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:%22Example Studio%22"));
			startActivity(IGP);
			break;
		case SEND:
			compartir();
			break;
		case CANCEL:
			break;
		default:
			catched = super.onOptionsItemSelected(item);
		}
		return (catched);
	}

	// ********************* Context Menu *********************

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Offers the same actions as the options menu except MORE. Group and order values differ
		// from the options menu, but onContextItemSelected matches only the item id.
		menu.add(Menu.NONE, SET_WALLPAPER, Menu.NONE, R.string.fondo2);
		// The context menu reuses the options menu's item ids, which onContextItemSelected matches.
		menu.add(Menu.FIRST, SAVE_SD, Menu.FIRST,
				R.string.savesd);
		// Order values skip Menu.FIRST + 1, and share and cancel still sort after save.
		menu.add(Menu.FIRST + 1, SEND, Menu.FIRST + 2, R.string.compartir);
		menu.add(Menu.FIRST + 2, CANCEL, Menu.FIRST + 3, R.string.cancelar);

		menu.setHeaderTitle("Meme Viewer");
		menu.setHeaderIcon(R.drawable.icon);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean catched = true;
		// Same dispatch as onOptionsItemSelected without MORE, which this menu never adds; when an
		// action is added, both switches need the new case.
		switch (item.getItemId()) {
		case SET_WALLPAPER:
			setwallpaper();

			break;
		case SAVE_SD:
			savetosd();
			break;
		case SEND:
			compartir();
			break;

		case CANCEL:
			break;
	
		default:
			catched = super.onContextItemSelected(item);
		}
		return (catched);
	}

	private void setwallpaper() {

		// Your Wallpaper
		WallpaperManager myWallpaperManager = WallpaperManager
				.getInstance(getApplicationContext());
		try {
			// setResource decodes the drawable from its id and applies it as the system wallpaper;
			// if it throws IOException, the confirmation toast is skipped and only a stack trace
			// is printed.
			myWallpaperManager.setResource(listaCaretos[pos].intValue());
			Toast.makeText(ImageViewer.this, R.string.fondo, Toast.LENGTH_LONG)
					.show();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shares the current image by resource URI, not by a file, so nothing is written to storage
	 * first.
	 */
	private void compartir() {
		// Send your image to another app(Share)
		resourceUri = Uri.parse("android.resource://com.calmetor.mee/"
				+ listaCaretos[pos]);

		// The URI is the android.resource scheme with this package name and the integer drawable
		// id, so the receiving app reads the image out of this package.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_STREAM, resourceUri);
		// The type is declared as image/png for every entry in the list.
		sendIntent.setType("image/png");
		startActivity(sendIntent);
	}

	/**
	 * Writes the current image as a quality-100 JPEG into a folder at the root of external
	 * storage. mkdirs returns false when the folder already exists, and that result is ignored.
	 */
	private void savetosd() {
		// Your Folder to save your image
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getAbsolutePath() + "/MeMe Viewer");
		dir.mkdirs();

		// Load your image to a bitmap

		Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(),
				listaCaretos[pos].intValue());

		// Here the image will be saved to SD card
		String fileName = "meme viewer" + pos + ".jpg";
		// The name depends only on pos: pos 7 gives "meme viewer7.jpg", so saving the same image
		// again overwrites the earlier file.
		File file = new File(dir, fileName);
		try {
			fos = new FileOutputStream(file);

			outStream = new FileOutputStream(file);
			// compress encodes the bitmap into outStream; the success toast is shown only after
			// both streams close without throwing.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			fos.flush();
			fos.close();
			outStream.close();
			Toast.makeText(ImageViewer.this, R.string.savesd2,
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			// Any failure, such as the file not opening, is logged under the EVENTO tag, and no
			// toast is shown.
			Log.e("EVENTO", e.toString());
		}

	}

	public void onDestroy() {
		super.onDestroy();
		// Frees the pixel memory of the last decoded bitmap and drops the reference.
		bitmap.recycle();
		bitmap = null;
	}

	/* Requeridos por "GestureDetector.OnGestureListener"... */

	public boolean onDown(MotionEvent e) {
		// Returning false here makes the detector report the down event as unconsumed; onTouch
		// ignores that result.
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;

		// Only horizontal distance is checked, not velocity. A swipe from x=400 to x=250 moves 150
		// px left, which is over 120, so pos goes up by one, and from 199 it wraps to 0.
		if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE) {

			/* Giramos hacia la Izquierda... */
			result = true;
			pos++;
			if (pos > maxPos)
				pos = 0;
		} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE) {
			/* Giramos hacia la Derecha... */
			result = true;
			// A swipe of more than 120 px to the right goes back one image, and from 0 it wraps to
			// maxPos.
			pos--;
			if (pos < 0)
				pos = maxPos;
		} else {
			/* Sin desplazamiento suficiente no se cambia la imagen... */
			return result;
		}

		/* Cargamos la imagen del Careto con resolución adaptada al móvil... */
		bitmap = BitmapFactory.decodeResource(getResources(),
				listaCaretos[pos].intValue());
		/*
		 * Generamos el objeto BitMap para la imagen del Careto modificado...
		 */
		imgCareto = new BitmapDrawable(bitmap);
		/* Y lo asociamos al imageView... */
		imagen.setImageDrawable(imgCareto);

		// Reached only after pos has changed, so result is true here.
		return result;
	}

	/**
	 * Registers the image for a context menu and opens it at once, which leads to
	 * onCreateContextMenu and then onContextItemSelected.
	 */
	public void onLongPress(MotionEvent e) {
		registerForContextMenu(imagen);
		openContextMenu(imagen);

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/* Eventos táctiles de la actividad... */
	public boolean onTouchEvent(MotionEvent me) {

		/* Si se realizó y procesó el gesto correctamente... */
		if (gestureScanner.onTouchEvent(me))
			return true;
		else
			return false;

	}

	/* Requerido por "setOnTouchListener"... */
	public boolean onTouch(View v, MotionEvent event) {

		/* Ejecuta los métodos implementados en este componente... */
		gestureScanner.onTouchEvent(event);

		// Always consumes the touch, so the view keeps receiving the move and up events the
		// detector needs to recognise flings and long presses.
		return true;

	}

}
