/*
 * Queries the Android MediaStore files table for images and videos and turns the rows into
 * ImageFolder albums and PictureFacer items for browsing, search, channels and a screensaver. The
 * constructor reads preferences into fields that the query builders use: the video switch, an
 * optional album path filter, sort orders, the screensaver source and its directory. Each query
 * method builds an SQL selection with LIKE arguments, runs it through the ContentResolver against
 * allImagesuri, walks the cursor row by row and closes it in finally. Favorites are a JSON list of
 * file paths kept in a separate preferences file, and they are read back to flag pictures. The
 * static getPicturePaths uses allImagesuri, which only the constructor assigns, so a GetMedia must
 * have been built before that call.
 */
package com.alremex.tvphoto.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Settings are taken when an instance is built, so a fresh GetMedia is needed to see most changed
 * preferences.
 */
public class GetMedia {
	/**
	 * Set from getFavoritesList at the start of each getAllImagesByFolder call; it holds full file
	 * paths that are compared with each row's _data value.
	 */
	ArrayList<String> favorites;
	private SharedPrefs prefs;
	/**
	 * Separate preferences file, named after the package plus "_favorites", that holds only the
	 * JSON list under the key "favorites".
	 */
	private SharedPrefs favs;
	/**
	 * Static, yet assigned only in the constructor; getPicturePaths reads it without creating an
	 * instance.
	 */
	static Uri allImagesuri;
	private Context mContext;
	private Boolean showVideos;
	private Boolean enableAlbumPath;
	String screensaverSource = "gallery";
	/**
	 * Defaults to albumPath when no screensaver directory has been saved.
	 */
	String daydreampath;
	String albumPath;
	String orderPref;
	String albumOrderPref;
	/**
	 * Preferences are read once here. enableAlbumPath, albumPath, screensaverSource and
	 * daydreampath keep these values for the object's life. searchAlbums, searchImages and
	 * getChannelPictures read the video switch again, and the two searches also read the sort keys
	 * again.
	 */
	public GetMedia(Context cntxt) {
		mContext = cntxt;
		prefs = new SharedPrefs(mContext, mContext.getPackageName() + "_preferences");
		favs = new SharedPrefs(mContext, mContext.getPackageName() + "_favorites");
		allImagesuri =MediaStore.Files.getContentUri("external");
		showVideos = prefs.getBoolean("settings_show_videos", true);
		enableAlbumPath = prefs.getBoolean("settings_switch_album_path", false);
		albumPath = prefs.getString("settings_album_path", Environment.getExternalStorageDirectory().toString());
		orderPref = prefs.getString("settings_order_by", "name_asc");
		albumOrderPref = prefs.getString("settings_album_order_by", "name_asc");
		screensaverSource = prefs.getString("settings_screensaver_source", "gallery");
		daydreampath = prefs.getString("settings_daydream_path",albumPath);
	}

	/**
	 * Groups matching media rows into one ImageFolder per folder path. The first row seen for a
	 * folder supplies its cover picture and date, and every row of that folder calls addpics once,
	 * so the count matches its rows. A mediatype of "video" narrows the query to videos; any other
	 * value uses the image and video mix set by preferences.
	 */
	public ArrayList<ImageFolder> getAlbums(String mediatype) {
		ArrayList<ImageFolder> folder_list = new ArrayList<ImageFolder>();
		ArrayList<String> al_path = new ArrayList<String>();
		String[] projection = { MediaStore.Files.FileColumns._ID,
				MediaStore.MediaColumns.DISPLAY_NAME,
				MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
				MediaStore.MediaColumns.BUCKET_ID,
				MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.DATE_MODIFIED,
				MediaStore.Files.FileColumns.MEDIA_TYPE,
				MediaStore.Files.FileColumns.MIME_TYPE,
				MediaStore.MediaColumns.TITLE
		};
		String[] selectionArgs;
		String selection;
		// With the album path on, every row must have albumPath somewhere in _data. Media type 1
		// is image and 3 is video, and only the image clause drops .bmp files.
		if(enableAlbumPath) { //Enable album path is on
			if(showVideos) {
				selectionArgs = new String[] { "%" + albumPath + "%",
						"%.bmp", "%" + albumPath + "%"};
				selection = "(media_type=1 AND _data LIKE ? AND _data NOT LIKE ?) OR (media_type=3 AND _data LIKE ?)";
			} else {
				selectionArgs = new String[] {"%" + albumPath + "%",
						"%.bmp"};
				selection = "(media_type=1 AND _data LIKE ? AND _data NOT LIKE ?)";
			}
			// A "video" request replaces the choice above: only videos under albumPath remain, and
			// .bmp paths are dropped as well.
			if(mediatype.equals("video")) {
				selectionArgs = new String[] {"%" + albumPath + "%",
						"%.bmp"};
				selection = "(media_type=3 AND _data LIKE ? AND _data NOT LIKE ?)";
			}
		} else { //Enable album path is off
			// Without the album path, rows come from every indexed location, and images still
			// exclude .bmp files.
			if(showVideos) {
				selectionArgs = new String[] {  "%.bmp"};
				selection = "(media_type=1 AND _data NOT LIKE ?) OR media_type=3";
			} else {
				selectionArgs = new String[] {  "%.bmp"};
				selection = "(media_type=1 AND _data NOT LIKE ?)";
			}
			if(mediatype.equals("video")) {
				selectionArgs = new String[] {  "%.bmp"};
				selection = "(media_type=3 AND _data NOT LIKE ?)";
			}
		}
		// An unknown orderPref leaves title ascending. Row order matters here, because the first
		// row seen for a folder becomes its cover picture and date.
		String orderBy = MediaStore.Images.Media.TITLE + " ASC";
		if(orderPref.equals("name_asc")) {
			orderBy = MediaStore.Images.Media.TITLE + " ASC";
		}
		if(orderPref.equals("name_desc")) {
			orderBy = MediaStore.Images.Media.TITLE + " DESC";
		}
		if(orderPref.equals("date_asc")) {
			orderBy = MediaStore.Files.FileColumns.DATE_MODIFIED + " ASC";
		}
		if(orderPref.equals("date_desc")) {
			orderBy = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
		}

		Cursor cursor = null;

		try {
			cursor = mContext.getContentResolver().query(allImagesuri, projection, selection,
					selectionArgs, orderBy);
			int column_index_data, column_index_folder_name, column_index_date_modified;
			String absolutePathOfImage = null;

			// If the cursor is null or empty, the first read in the loop throws, and the catch
			// leaves folder_list empty.
			if (cursor != null) {
				cursor.moveToFirst();
			}
			// The do-while reads the first row before testing moveToNext, and continue jumps to
			// that test, so a skipped row still moves the cursor forward.
			do {
				ImageFolder obj_model = new ImageFolder();

				column_index_folder_name = cursor
						.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
				String folder_name = cursor
						.getString(column_index_folder_name);

				column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

				absolutePathOfImage = cursor.getString(column_index_data);
				// The folder is cut at the last occurrence of the bucket name. For example,
				// "/sdcard/DCIM/Camera/a.jpg" with bucket "Camera" gives "/sdcard/DCIM/" +
				// "Camera/" = "/sdcard/DCIM/Camera/". A row without a bucket, or whose path lacks
				// "bucket/", is skipped.
				if (folder_name == null || !absolutePathOfImage.contains(folder_name + "/")) {
					continue;
				}
				String folder_path = absolutePathOfImage.substring(0,
						absolutePathOfImage.lastIndexOf(folder_name + "/"));
				folder_path = folder_path + folder_name + "/";

				// date_modified is fetched as text, so the album date orders below compare
				// strings, not numbers.
				column_index_date_modified = cursor.getColumnIndexOrThrow("date_modified");
				String date = cursor.getString(column_index_date_modified);
				// al_path holds the same paths as folder_list, so the membership test is a plain
				// string lookup; a repeated path only raises the count of the folder that matches
				// it.
				if (!al_path.contains(folder_path)) {
					al_path.add(folder_path);
					obj_model.setPath(folder_path);
					obj_model.setFolderName(folder_name);
					obj_model.setFirstPic(absolutePathOfImage);
					obj_model.setFirstPicDate(date);
					obj_model.addpics();
					folder_list.add(obj_model);
				} else {
					// Linear scan to find the existing folder with this path; the scan continues
					// to the end, but al_path allows only one entry per path.
					for (int i = 0; i < folder_list.size(); i++) {
						if (folder_list.get(i).getPath().equals(folder_path)) {
							folder_list.get(i).addpics();
						}
					}
				}

			} while (cursor.moveToNext());
		} catch(Exception e) {
			// The stack trace is printed, and the folders collected before the failure are still
			// sorted and returned.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Album order is set apart from file order. An albumOrderPref outside the four keys leaves
		// folders in the order their first rows appeared.
		if(albumOrderPref.equals("name_asc")) {
			Collections.sort(folder_list, new Comparator<ImageFolder>() {
				@Override
				public int compare(ImageFolder lhs, ImageFolder rhs) {
					return String.valueOf(lhs.getFolderName()).compareTo(rhs.getFolderName());
				}
			});
		}
		if(albumOrderPref.equals("name_desc")) {
			Collections.sort(folder_list, new Comparator<ImageFolder>() {
				@Override
				public int compare(ImageFolder lhs, ImageFolder rhs) {
					return String.valueOf(rhs.getFolderName()).compareTo(lhs.getFolderName());
				}
			});
		}
		// Dates are compared as strings of the stored date_modified values taken from each
		// folder's first row.
		if(albumOrderPref.equals("date_asc")) {
			Collections.sort(folder_list, new Comparator<ImageFolder>() {
				@Override
				public int compare(ImageFolder lhs, ImageFolder rhs) {
					return String.valueOf(lhs.getFirstPicDate()).compareTo(rhs.getFirstPicDate());
				}
			});
		}
		if(albumOrderPref.equals("date_desc")) {
			Collections.sort(folder_list, new Comparator<ImageFolder>() {
				@Override
				public int compare(ImageFolder lhs, ImageFolder rhs) {
					return String.valueOf(rhs.getFirstPicDate()).compareTo(lhs.getFirstPicDate());
				}
			});
		}
		return folder_list;
	}
	
	/**
	 * Lists the media directly inside the folder given by path, which takes the trailing-slash
	 * form that getAlbums builds. Each item is flagged as favorited when its full path appears in
	 * the saved favorites.
	 */
	public ArrayList<PictureFacer> getAllImagesByFolder(String path,String mediatype) {
		favorites = getFavoritesList();
		if(favorites == null) {
			favorites = new ArrayList<String>();
		}
		ArrayList<PictureFacer> pics = new ArrayList<PictureFacer>();
		String[] projection = { MediaStore.MediaColumns.DATA,
				MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE };
		String cameraPath = "";
		// Everything from the last '/' on is cut, so "/sdcard/DCIM/Camera/" gives
		// "/sdcard/DCIM/Camera". The path must contain a '/', and a null path leaves cameraPath
		// empty.
		if(path != null) {
			cameraPath = path.substring(0, path.lastIndexOf("/"));
		}
		String[] selectionArgs;
		String selection;

		if(showVideos) {
			// "%dir/%" keeps sibling folders that only begin with dir's name out, and "%dir/%/%"
			// excludes files in subfolders of dir, so only direct children remain.
			// Arguments 1–3 go with the image clause and 4–5 with the video clause.
			selectionArgs = new String[] {  "%" + cameraPath + "/%",
					 "%" + cameraPath + "/%/%", "%.bmp",  "%" + cameraPath + "/%",
					"%" + cameraPath + "/%/%"};
			selection = "(media_type=1 AND _data LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ?) OR (media_type=3 AND _data LIKE ? AND _data NOT LIKE ?)";
		} else {
			selectionArgs = new String[] {
					"%" + cameraPath + "/%",
					"%" + cameraPath + "/%/%", "%.bmp" };
			selection = "(media_type=1 AND _data LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ?)";
		}
		// A "video" request replaces the selection above with videos only, keeping the same
		// direct-child rule and the .bmp exclusion.
		if(mediatype.equals("video")) {
			selectionArgs = new String[] {
					"%" + cameraPath + "/%",
					"%" + cameraPath + "/%/%", "%.bmp" };
			selection = "(media_type=3 AND _data LIKE ? AND _data NOT LIKE ? AND _data NOT LIKE ?)";
		}
		// Unknown orderPref values fall back to title ascending, the same mapping getAlbums uses.
		String orderBy = MediaStore.Images.Media.TITLE + " ASC";
		if(orderPref.equals("name_asc")) {
			orderBy = MediaStore.Images.Media.TITLE + " ASC";
		}
		if(orderPref.equals("name_desc")) {
			orderBy = MediaStore.Images.Media.TITLE + " DESC";
		}
		if(orderPref.equals("date_asc")) {
			orderBy = MediaStore.Files.FileColumns.DATE_MODIFIED + " ASC";
		}
		if(orderPref.equals("date_desc")) {
			orderBy = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
		}
		// The query runs before the try, so an exception from it reaches the caller. A null or
		// empty cursor makes the first cursor call inside the try throw, and the list comes back
		// empty.
		Cursor cursor = mContext.getContentResolver().query(allImagesuri, projection, selection,
				selectionArgs, orderBy);


		try {
			cursor.moveToFirst();
			do {
				PictureFacer pic = new PictureFacer();
				int column_index_pics_name= cursor
						.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
				String name_pics = cursor.getString(column_index_pics_name);
				int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
				String pictureLocation = cursor.getString(column_index_data);
				// Without a display name, the file name is taken after the last '/', so
				// "/sdcard/a/b.jpg" gives "b.jpg".
				if(name_pics == null) {
					pic.setPictureName(pictureLocation.substring(pictureLocation.lastIndexOf('/') + 1));
				} else {
					pic.setPictureName(name_pics);
				}
				pic.setPicturePath(pictureLocation);
				int size = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
				// The size column is read as a string and stored as it is.
				pic.setPictureSize(cursor.getString(size));
				if (favorites == null) {
					pic.setFavorited(false);
				} else {
					pic.setFavorited(favorites.contains(pictureLocation));
				}
				pics.add(pic);
			} while (cursor.moveToNext());
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pics;
	}
	/**
	 * Decodes the JSON array stored under "favorites" into a list of paths. When nothing is
	 * stored, the default empty string makes Gson return null, which callers must handle as
	 * getAllImagesByFolder does.
	 */
	public ArrayList<String> getFavoritesList() {
		String favoritesJson;
		Gson gson = new Gson();
		ArrayList<String> favorites;
		favoritesJson = favs.getString("favorites", "");
		Type type = new TypeToken<ArrayList<String>>() {
		}.getType();
		favorites = gson.fromJson(favoritesJson, type);
		return favorites;
	}
	/**
	 * Serialises the whole list and overwrites the stored value, so callers pass the full updated
	 * list rather than a single change.
	 */
	public void saveFavoritesList(ArrayList<String> array) {
		String favoritesJson;
		Gson gson = new Gson();
		favoritesJson = gson.toJson(array);
		favs.putString("favorites",favoritesJson);
	}

	/**
	 * Collects the root directories of storage volumes that hold indexed images or videos. For
	 * each row, the folder above the bucket is climbed to the root of its volume. Roots whose path
	 * contains the primary external storage path are dropped, and each remaining root appears
	 * once.
	 */
	public static ArrayList<String> getPicturePaths(Context context) {
		String picturePath = Environment.getExternalStorageDirectory().toString();
		ArrayList<String> picFolders = new ArrayList<String>();
		String[] projection = { MediaStore.Files.FileColumns._ID,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns.DATE_MODIFIED,
				MediaStore.Files.FileColumns.MEDIA_TYPE,
				MediaStore.Files.FileColumns.MIME_TYPE,
				MediaStore.Files.FileColumns.TITLE
		};
		String[] selectionArgs = new String[] {  "%.bmp"};
		// This filter is fixed: album path and video preferences do not apply, and videos are
		// always included.
		String selection = "(media_type=1 AND _data NOT LIKE ?) OR media_type=3";
		// The sort only sets the order in which roots are first met, which is the order of the
		// returned list.
		String orderBy = MediaStore.Images.Media.DISPLAY_NAME + " ASC";

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(allImagesuri, projection, selection,
					selectionArgs, orderBy);
			int column_index_data;
			String pictureFolder;
			String pictureFolderName;
			String absolutePathOfImage;
			if (cursor != null) {
				cursor.moveToFirst();
			}
			do {
				pictureFolderName = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));

				column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
				absolutePathOfImage = cursor.getString(column_index_data);
				// Rows without a bucket, or whose path lacks "bucket/", are skipped, just as in
				// getAlbums.
				if (pictureFolderName == null || !absolutePathOfImage.contains(pictureFolderName + "/")) {
					continue;
				}
				// The bucket name is not appended here, so pictureFolder is the parent of the
				// bucket: "/storage/card/DCIM/Camera/x.jpg" with bucket "Camera" gives
				// "/storage/card/DCIM/".
				pictureFolder = absolutePathOfImage.substring(0,
						absolutePathOfImage.lastIndexOf(pictureFolderName + "/"));
				String folderpaths = getRootOfInnerSdCardFolder(new File(pictureFolder));
				if(!picFolders.contains(folderpaths)) {
					// A root that contains the external storage path, such as that path itself,
					// never enters the list.
					if(!folderpaths.contains(picturePath)) {
						picFolders.add(folderpaths);
					}
				}
			} while (cursor.moveToNext());
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return picFolders;
	}

	/**
	 * Climbs from file toward the filesystem root while the parent reports the same total space
	 * and is readable, and returns the highest such directory. A change in total space marks the
	 * edge of the volume. For example, /storage/card/DCIM climbs to /storage/card when /storage
	 * reports a different total space. A null file gives null.
	 */
	private static String getRootOfInnerSdCardFolder(File file) {
		if (file == null) return null;
		final long totalSpace = file.getTotalSpace();
		while (true) {
			final File parentFile = file.getParentFile();
			if ( parentFile == null || parentFile.getTotalSpace() != totalSpace || !parentFile.canRead())
				return file.getAbsolutePath();
			file = parentFile;
		}
	}
	/**
	 * Picks up to 88 random images, never videos, limited to albumPath when that switch is on. No
	 * sort preference applies.
	 */
	public ArrayList<PictureFacer> getRandomPictures() {
		ArrayList<PictureFacer> pics = new ArrayList<PictureFacer>();
		String[] projection = { MediaStore.MediaColumns.DATA,
				MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE };


		String[] selectionArgs;
		String selection;

		if(enableAlbumPath) {
			selectionArgs = new String[] {  "%" + albumPath + "%", "%.bmp"};
			selection = "(media_type=1 AND _data LIKE ? AND _data NOT LIKE ?)";
		} else {
			selectionArgs = new String[] {  "%.bmp"};
			selection = "(media_type=1 AND _data NOT LIKE ?)";
		}
		// The limit is carried in the sort argument after the random sort term, so the rows come
		// in random order, capped at 88.
		String orderBy = "RANDOM() LIMIT 88";
		// The query runs outside the try, so its exceptions reach the caller, while a null or
		// empty cursor fails inside the try and yields an empty list.
		Cursor cursor = mContext.getContentResolver().query(allImagesuri, projection, selection,
				selectionArgs, orderBy);
		int column_index_pics_name;
		String name_pics, pictureLocation;
		try {
			cursor.moveToFirst();
			do {
				PictureFacer pic = new PictureFacer();
				column_index_pics_name = cursor
						.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
				name_pics = cursor.getString(column_index_pics_name);
				int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
				pictureLocation = cursor.getString(column_index_data);
				if(name_pics == null) {
					pic.setPictureName(pictureLocation.substring(pictureLocation.lastIndexOf('/') + 1));
				} else {
					pic.setPictureName(name_pics);
				}
				// Rows with a null or empty path are not added, although the name has already been
				// set on the unused object.
				if(pictureLocation != null && !pictureLocation.equals("")) {
					pic.setPicturePath(pictureLocation);
					int size = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
					pic.setPictureSize(cursor.getString(size));
					pics.add(pic);
				}
			} while (cursor.moveToNext());
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pics;
	}
	/**
	 * Groups rows as getAlbums does, without a mediatype override, and keeps only folders whose
	 * bucket name contains query. The match is tested case-insensitively, and also with accents
	 * removed on both sides.
	 */
	public ArrayList<ImageFolder> searchAlbums(String query) {
		ArrayList<ImageFolder> folder_list = new ArrayList<ImageFolder>();
		ArrayList<String> al_path = new ArrayList<String>();
		String[] projection = { MediaStore.Files.FileColumns._ID,
				MediaStore.MediaColumns.DISPLAY_NAME,
				MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
				MediaStore.MediaColumns.BUCKET_ID,
				MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.DATE_MODIFIED,
				MediaStore.Files.FileColumns.MEDIA_TYPE,
				MediaStore.Files.FileColumns.MIME_TYPE,
				MediaStore.MediaColumns.TITLE
		};
		String[] selectionArgs;
		String selection;

		// This local shadows the field, so the current video preference is used rather than the
		// one read at construction.
		boolean showVideos = prefs.getBoolean("settings_show_videos", true);
		if(enableAlbumPath) { //Enable album path is on
			if(showVideos) {
				selectionArgs = new String[] { "%" + albumPath + "%",
						"%.bmp", "%" + albumPath + "%"};
				selection = "(media_type=1 AND _data LIKE ? AND _data NOT LIKE ?) OR (media_type=3 AND _data LIKE ?)";
			} else {
				selectionArgs = new String[] {"%" + albumPath + "%",
						"%.bmp"};
				selection = "(media_type=1 AND _data LIKE ? AND _data NOT LIKE ?)";
			}
		} else { //Enable album path is off
			if(showVideos) {
				selectionArgs = new String[] {  "%.bmp"};
				selection = "(media_type=1 AND _data NOT LIKE ?) OR media_type=3";
			} else {
				selectionArgs = new String[] {  "%.bmp"};
				selection = "(media_type=1 AND _data NOT LIKE ?)";
			}
		}
		//Define sorting
		String orderPref = prefs.getString("settings_order_by", "name_asc");
		String orderBy = MediaStore.Images.Media.TITLE + " ASC";
		if(orderPref.equals("name_asc")) {
			orderBy = MediaStore.Images.Media.TITLE + " ASC";
		}
		if(orderPref.equals("name_desc")) {
			orderBy = MediaStore.Images.Media.TITLE + " DESC";
		}
		if(orderPref.equals("date_asc")) {
			orderBy = MediaStore.Files.FileColumns.DATE_MODIFIED + " ASC";
		}
		if(orderPref.equals("date_desc")) {
			orderBy = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
		}
		Cursor cursor = null;

		try {
			cursor = mContext.getContentResolver().query(allImagesuri, projection, selection,
					selectionArgs, orderBy);
			int column_index_data, column_index_folder_name, column_index_date_modified;
			String absolutePathOfImage = null;

			if (cursor != null) {
				cursor.moveToFirst();
			}
			do {
				ImageFolder obj_model = new ImageFolder();

				column_index_folder_name = cursor
						.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
				String folder_name = cursor
						.getString(column_index_folder_name);

				column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

				absolutePathOfImage = cursor.getString(column_index_data);
				if (folder_name == null || !absolutePathOfImage.contains(folder_name + "/")) {
					continue;
				}
				String folder_path = absolutePathOfImage.substring(0,
						absolutePathOfImage.lastIndexOf(folder_name + "/"));
				folder_path = folder_path + folder_name + "/";

				column_index_date_modified = cursor.getColumnIndexOrThrow("date_modified");
				String date = cursor.getString(column_index_date_modified);
				// A folder enters the list only on its first matching row. Later rows of a listed
				// folder fall to the else branch and raise its count, while rows of folders that
				// do not match find no entry there and change nothing. For example, the query
				// "cafe" matches the bucket "Café" through unaccent.
				if (!al_path.contains(folder_path) && (folder_name.toLowerCase().contains(query.toLowerCase()) || unaccent(folder_name.toLowerCase()).contains(unaccent(query.toLowerCase())))) {
					al_path.add(folder_path);
					obj_model.setPath(folder_path);
					obj_model.setFolderName(folder_name);
					obj_model.setFirstPic(absolutePathOfImage);
					obj_model.setFirstPicDate(date);
					obj_model.addpics();
					folder_list.add(obj_model);
				} else {
					for (int i = 0; i < folder_list.size(); i++) {
						if (folder_list.get(i).getPath().equals(folder_path)) {
							folder_list.get(i).addpics();
						}
					}
				}

			} while (cursor.moveToNext());
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Read fresh, like the file order above, rather than taken from the constructor's field.
		String albumOrderPref = prefs.getString("settings_album_order_by", "name_asc");
		if(albumOrderPref.equals("name_asc")) {
			Collections.sort(folder_list, new Comparator<ImageFolder>() {
				@Override
				public int compare(ImageFolder lhs, ImageFolder rhs) {
					return String.valueOf(lhs.getFolderName()).compareTo(rhs.getFolderName());
				}
			});
		}
		if(albumOrderPref.equals("name_desc")) {
			Collections.sort(folder_list, new Comparator<ImageFolder>() {
				@Override
				public int compare(ImageFolder lhs, ImageFolder rhs) {
					return String.valueOf(rhs.getFolderName()).compareTo(lhs.getFolderName());
				}
			});
		}
		if(albumOrderPref.equals("date_asc")) {
			Collections.sort(folder_list, new Comparator<ImageFolder>() {
				@Override
				public int compare(ImageFolder lhs, ImageFolder rhs) {
					return String.valueOf(lhs.getFirstPicDate()).compareTo(rhs.getFirstPicDate());
				}
			});
		}
		if(albumOrderPref.equals("date_desc")) {
			Collections.sort(folder_list, new Comparator<ImageFolder>() {
				@Override
				public int compare(ImageFolder lhs, ImageFolder rhs) {
					return String.valueOf(rhs.getFirstPicDate()).compareTo(lhs.getFirstPicDate());
				}
			});
		}
		return folder_list;
	}
	/**
	 * Returns media whose display name contains query, either case-insensitively or with accents
	 * removed, and tags each item with the name of the folder that holds it.
	 */
	public ArrayList<PictureFacer> searchImages(String query) {
		ArrayList<PictureFacer> pics = new ArrayList<PictureFacer>();
		String[] projection = { MediaStore.MediaColumns.DATA,
				MediaStore.Files.FileColumns.TITLE,
				MediaStore.Files.FileColumns.DISPLAY_NAME,
				MediaStore.Files.FileColumns.PARENT,
				MediaStore.MediaColumns.SIZE
		};

		String[] selectionArgs;
		String selection;

		boolean showVideos = prefs.getBoolean("settings_show_videos", true);

		if(enableAlbumPath) {
			if(showVideos) {
				selectionArgs = new String[] {  "%" + albumPath + "%", "%.bmp", "%" + albumPath + "%"};
				selection = "(media_type=1 AND _data LIKE ? AND _data NOT LIKE ?) OR (media_type=3 AND _data LIKE ?)";
			} else {
				selectionArgs = new String[] {  "%" + albumPath + "%", "%.bmp"};
				selection = "(media_type=1 AND _data LIKE ? AND _data NOT LIKE ?)";
			}
		} else {
			if(showVideos) {
				selectionArgs = new String[] {  "%.bmp"};
				selection = "(media_type=1 AND _data NOT LIKE ?) OR (media_type=3)";
			} else {
				selectionArgs = new String[] {  "%.bmp"};
				selection = "(media_type=1 AND _data NOT LIKE ?)";
			}
		}
		String orderPref = prefs.getString("settings_order_by", "name_asc");
		String orderBy = MediaStore.Images.Media.TITLE + " ASC";
		if(orderPref.equals("name_asc")) {
			orderBy = MediaStore.Images.Media.TITLE + " ASC";
		}
		if(orderPref.equals("name_desc")) {
			orderBy = MediaStore.Images.Media.TITLE + " DESC";
		}
		if(orderPref.equals("date_asc")) {
			orderBy = MediaStore.Files.FileColumns.DATE_MODIFIED + " ASC";
		}
		if(orderPref.equals("date_desc")) {
			orderBy = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
		}
		// The query runs before the try, so its exceptions reach the caller; a null or empty
		// cursor ends inside the try and gives an empty list.
		Cursor cursor = mContext.getContentResolver().query(allImagesuri, projection, selection,
				selectionArgs, orderBy);
		int column_index_pics_name;
		String name_pics, pictureLocation, picFolder, picFolderPath;
		try {
			cursor.moveToFirst();
			do {
				PictureFacer pic = new PictureFacer();
				column_index_pics_name = cursor
						.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
				name_pics = cursor.getString(column_index_pics_name);
				// Rows without a display name are never matched, so only the name is searched, not
				// the path.
				if(name_pics != null && (name_pics.toLowerCase().contains(query.toLowerCase()) || unaccent(name_pics.toLowerCase()).contains(unaccent(query.toLowerCase())))) {
					int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
					pictureLocation = cursor.getString(column_index_data);
					// For "/sdcard/Pictures/Trip/beach.jpg", picFolderPath is
					// "/sdcard/Pictures/Trip" and picFolder is "Trip".
					picFolderPath = pictureLocation.substring(0, pictureLocation.lastIndexOf('/'));
					picFolder = picFolderPath.substring(picFolderPath.lastIndexOf('/') + 1);
					pic.setPictureName(name_pics);
					pic.setPicturePath(pictureLocation);
					pic.setFolderName(picFolder);
					int size = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
					pic.setPictureSize(cursor.getString(size));
					pics.add(pic);
				}
			} while (cursor.moveToNext());
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pics;
	}

	/**
	 * NFD splits accented letters into a base letter plus combining marks, and the marks are then
	 * stripped. For example, "Café" becomes "Cafe". Letters with no marks, of any script, stay.
	 */
	public static String unaccent(String src) {
		return Normalizer.normalize(src, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

    /**
     * A channelID of "recent" gives the 20 most recently modified items, and "random" gives 20
     * random ones. Any other ID passes an empty sort string with no limit. The selection follows
     * the album path and video preferences, and the rows are reversed before they are returned.
     */
    public ArrayList<PictureFacer> getChannelPictures(String channelID) {
        ArrayList<PictureFacer> pics = new ArrayList<PictureFacer>();
        String[] projection = { MediaStore.MediaColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};

        String[] selectionArgs;
        String selection;

        boolean showVideos = prefs.getBoolean("settings_show_videos", true);

		if(enableAlbumPath) { //Enable album path is on
			if(showVideos) {
				selectionArgs = new String[] {  "%" + albumPath + "%", "%.bmp", "%" + albumPath + "%"};
				selection = "(media_type=1 AND _data LIKE ? AND _data NOT LIKE ?) OR (media_type=3 AND _data LIKE ?)";
			} else {
				selectionArgs = new String[] {  "%" + albumPath + "%", "%.bmp"};
				selection = "(media_type=1 AND _data LIKE ? AND _data NOT LIKE ?)";
			}
		} else {
			if(showVideos) {
				selectionArgs = new String[] {  "%.bmp"};
				selection = "(media_type=1 AND _data NOT LIKE ?) OR media_type=3";
			} else {
				selectionArgs = new String[] {  "%.bmp"};
				selection = "(media_type=1 AND _data NOT LIKE ?)";
			}
		}
        String orderBy = "";
        if(channelID.equals("recent")) {
            orderBy = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC LIMIT 20";
        }

        boolean isRandom = channelID.equals("random");

        Cursor cursor = null;
        try {
            // Set inside the try, after the "recent" check; it only takes effect when the ID is
            // exactly "random".
            if(isRandom) {
                orderBy = "RANDOM() LIMIT 20";
            }
            cursor = mContext.getContentResolver().query(allImagesuri, projection, selection,
                    selectionArgs, orderBy);

            // A null cursor or an empty result throws at the first read and is caught, and the
            // list is returned empty.
            cursor.moveToFirst();
            do {
                PictureFacer pic = new PictureFacer();
                int column_index_pics_name = cursor
                        .getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                String name_pics = cursor.getString(column_index_pics_name);
                int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                String pictureLocation = cursor.getString(column_index_data);
                if(name_pics == null) {
                    pic.setPictureName(pictureLocation.substring(pictureLocation.lastIndexOf('/') + 1));
                } else {
                    pic.setPictureName(name_pics);
                }
                pic.setPicturePath(pictureLocation);
                int size = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
                pic.setPictureSize(cursor.getString(size));
                pics.add(pic);
            } while (cursor.moveToNext());
            // The rows are reversed, so for "recent" the newest of the 20 comes last: rows A
            // (newest), B, C become C, B, A. On an exception before this step, the list stays in
            // query order.
            ArrayList<PictureFacer> reversedArray = new ArrayList<PictureFacer>();
            for(int i = pics.size() - 1 ; i > -1 ; i--) {
                reversedArray.add(pics.get(i));
            }
            pics = reversedArray;
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pics;
    }
	/**
	 * Picks up to 88 random images, never videos, for the screensaver. The filter goes from all
	 * images, to images under albumPath when that switch is on, to images under daydreampath when
	 * the source is "directory", and each later rule replaces the one before it.
	 */
	public ArrayList<PictureFacer> getDayDreamPictures() {
		ArrayList<PictureFacer> pics = new ArrayList<PictureFacer>();
		String[] projection = { MediaStore.MediaColumns.DATA,
				MediaStore.Files.FileColumns.DISPLAY_NAME,
				MediaStore.Files.FileColumns.SIZE
		};
		String[] selectionArgs = new String[] {  "%.bmp"};
		String selection = "(media_type=1 AND _data NOT LIKE ?)";
		if(enableAlbumPath) {
			selectionArgs = new String[] {  "%" + albumPath + "%", "%.bmp"};
			selection = "(media_type=1 AND _data LIKE ? AND _data NOT LIKE ?)";
		}
		// The directory source wins over the album path, since its arguments and selection are set
		// last.
		if(screensaverSource.equals("directory")) {
			selectionArgs = new String[] {
					"%" + daydreampath + "%",
					"%.bmp" };
			selection = "(media_type=1 AND _data LIKE ? AND _data NOT LIKE ?)";
		}
		String orderBy = "RANDOM() LIMIT 88";
		// The query runs before the try, so its exceptions reach the caller; a null or empty
		// cursor fails inside the try, and an empty list is returned.
		Cursor cursor = mContext.getContentResolver().query(allImagesuri, projection, selection,
				selectionArgs, orderBy);
		int column_index_pics_name;
		String name_pics, pictureLocation;
		try {
			cursor.moveToFirst();
			do {
				PictureFacer pic = new PictureFacer();
				column_index_pics_name = cursor
						.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
				name_pics = cursor.getString(column_index_pics_name);
				int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
				pictureLocation = cursor.getString(column_index_data);
				if(name_pics == null) {
					pic.setPictureName(pictureLocation.substring(pictureLocation.lastIndexOf('/') + 1));
				} else {
					pic.setPictureName(name_pics);
				}
				pic.setPicturePath(pictureLocation);
				int size = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
				pic.setPictureSize(cursor.getString(size));
				pics.add(pic);
			} while (cursor.moveToNext());
			// The list is reversed in the same way as in getChannelPictures; any exception before
			// this point leaves it in query order.
			ArrayList<PictureFacer> reversedArray = new ArrayList<PictureFacer>();
			for(int i = pics.size() - 1 ; i > -1 ; i--) {
				reversedArray.add(pics.get(i));
			}
			pics = reversedArray;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pics;
	}
}
