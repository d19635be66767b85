/*
 * Persists attachment records in the "files" table and maps each record between public fields and
 * ContentValues columns, with one path in each direction. Constructors fill the fields, and
 * getContentValues turns them into a column map for insert and update through the DataBaseCreator
 * singleton. Reads go the other way: a cursor row is copied into ContentValues and handed to the
 * ContentValues constructor. Both field constructors end by re-checking the duration of
 * successfully transferred audio and voice entries, which may open the local file with
 * MediaPlayer. An int of -1 or a null string means "unset", and such values are left out of the
 * column map.
 */
package com.mitevan.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.MediaPlayer;

import com.mitevan.utilities.Log;
import com.mitevan.utilities.video.VideoEditedInfo;

import java.io.Serializable;

public class File implements Serializable {

	/**
	 * Values stored in the type column. Only audio (0) and voice message (6) take part in the
	 * duration re-check.
	 */
	public static final int FILE_TYPE_AUDIO= 0, FILE_TYPE_VIDEO = 1, FILE_TYPE_LOCATION = 2, FILE_TYPE_IMAGE= 3, FILE_TYPE_OTHER =4, FILE_TYPE_VCARD=5,FILE_TYPE_VOICE_MESSAGE=6;
	
	public static final int FILE_DIRECTION_DOWNLOAD = 0, FILE_DIRECTION_UPLOAD = 1;
	
	/**
	 * Values stored in the status column. Only SUCCESS (1) enables the duration re-check, and
	 * getPendingFiles selects the literal status 0, which is PENDING.
	 */
	public static final int FILE_STATUS_PENDING = 0, FILE_STATUS_SUCCESS = 1, FILE_STATUS_DOWNLOADING = 2, FILE_STATUS_UPLOADING = 3,FILE_STATUS_COMPRESSING = 4 , FILE_STATUS_PENDING_COMPRESSION =5,FILE_STATUS_FAILED =6;
	
	public static final String FILE_TABLE_NAME = "files";
	
	// Field names
	public static final String FIELD_FILE_ID = "_id", FIELD_TYPE = "type", FIELD_REMOTE_IMAGE_ID = "remote_image_id", FIELD_DIRECTION = "direction", FIELD_STATUS = "status",
			FIELD_FIRST_LOCAL_LOCATION = "first_local_location", FIELD_SECOND_LOCAL_LOCATION = "second_local_location", FIELD_REMOTE_LOCATION = "remote_location",
					FIELD_SECOND_REMOTE_LOCATION = "second_remote_location", FIELD_FILE_KEY = "file_key", FIELD_DURATION = "duration" , FIELD_CAPTION ="caption", FIELD_FORWARD_COUNTER = "forward_counter",FIELD_FILE_SIZE = "file_size",FIELD_FILE_FORMAT="file_format"
					,FIELD_FILE_TITLE="file_title";
	
	/**
	 * A value of -1 marks an unset field. getContentValues never writes id, so the database
	 * assigns it on insert and insert then copies it back.
	 */
	public int id = -1, type = -1;
	
	public String remoteImageId;
	
	public int direction = -1, status = -1;
	
	public String firstLocalLocation;
	
	public String secondLocalLocation;
	
	public String remoteLocation;
	
	public String secondRemoteLocation;
	
	public String fileKey;

	/**
	 * The current format is a whole number of milliseconds taken from MediaPlayer.getDuration. Any
	 * value that does not parse as a long is recomputed when a File is constructed.
	 */
	public String duration;

	/**
	 * Defaults to 1 and is always written by getContentValues, unlike the other fields.
	 */
	public int forwardCounter = 1;

	public String caption;

	public String fileSize;

	public String format;

	public String title;
	
	public File() {
		
	}

	/**
	 * The parameter order differs from the field order: title comes before format, and fileKey
	 * comes last. Building an audio or voice entry with SUCCESS status may read the local file to
	 * fill in the duration.
	 */
	public File(int type, String remoteImageId, int direction, int status, String localLocation1, String localLocation2, String remoteLocation1, String remoteLocation2, String fileSize, String duration, String caption,int forwardCounter ,String title,String format,String fileKey) {
		super();
		this.type = type;
		this.remoteImageId = remoteImageId;
		this.direction = direction;
		this.status = status;
		this.firstLocalLocation = localLocation1;
		this.secondLocalLocation = localLocation2;
		this.remoteLocation = remoteLocation1;
		this.secondRemoteLocation = remoteLocation2;
		this.fileKey = fileKey;
		this.fileSize = fileSize;
		this.duration = duration;
		this.caption = caption;
		this.format = format;
		this.title = title;
		this.forwardCounter = forwardCounter;
		ModifyDurationIfItWasInOldFormate();

	}
	/** The legacy copy of a room file: the same picture or media, not yet stored (a null file gives null). */
	public static File fromRoom(com.mitevan.data.room.model.File file) {
		// All fields except id are copied, so the result has id -1 and insert would create a new
		// row.
		return file == null ? null : new File(file.type, file.remoteImageId, file.direction, file.status, file.firstLocalLocation,
				file.secondLocalLocation, file.remoteLocation, file.secondRemoteLocation, file.fileSize, file.duration, file.caption,
				file.forwardCounter, file.title, file.format, file.fileKey);
	}

	/**
	 * Fills the fields from a row read through cursorRowToContentValues. String columns are copied
	 * only when present, and int columns only when not -1.
	 */
	public File(ContentValues contentValues) {

		Integer fileId = contentValues.getAsInteger(FIELD_FILE_ID);
		if (fileId != -1)
			id = fileId;

		Integer fileType = contentValues.getAsInteger(FIELD_TYPE);
		if (fileType != -1)
			type = fileType;

		String remoteImgId = contentValues.getAsString(FIELD_REMOTE_IMAGE_ID);
		if (remoteImgId != null)
			remoteImageId = remoteImgId;

		fileId = contentValues.getAsInteger(FIELD_FILE_ID);
		if (fileId != -1)
			id = fileId;

		Integer fileDirection = contentValues.getAsInteger(FIELD_DIRECTION);
		if (fileDirection != -1)
			direction = fileDirection;

		Integer fileStatus = contentValues.getAsInteger(FIELD_STATUS);
		if (fileStatus != -1)
			status = fileStatus;

		String flstLclLoc = contentValues.getAsString(FIELD_FIRST_LOCAL_LOCATION);
		if (flstLclLoc != null)
			firstLocalLocation = flstLclLoc;

		String sndLclLoc = contentValues.getAsString(FIELD_SECOND_LOCAL_LOCATION);
		if (sndLclLoc != null)
			secondLocalLocation = sndLclLoc;

		String rmtLoc = contentValues.getAsString(FIELD_REMOTE_LOCATION);
		if (rmtLoc != null)
			remoteLocation = rmtLoc;

		String secRemLoc = contentValues.getAsString(FIELD_SECOND_REMOTE_LOCATION);
		if (secRemLoc != null)
			secondRemoteLocation = secRemLoc;

		String keyFile = contentValues.getAsString(FIELD_FILE_KEY);
		if (keyFile != null)
			fileKey = keyFile;


		String file_size = contentValues.getAsString(FIELD_FILE_SIZE);
		if (file_size != null)
			fileSize = file_size;

		String durationFile = contentValues.getAsString(FIELD_DURATION);
		if (durationFile !=null)
			duration = durationFile;


		Integer forward_counter_insert = contentValues.getAsInteger(FIELD_FORWARD_COUNTER);
		// Copied without the checks the other columns get.
		forwardCounter = forward_counter_insert;

		String captionFile = contentValues.getAsString(FIELD_CAPTION);
		if (captionFile !=null)
			caption = captionFile;

		String file_format = contentValues.getAsString(FIELD_FILE_FORMAT);
		if (file_format !=null)
			format = file_format;

		String file_title = contentValues.getAsString(FIELD_FILE_TITLE);
		if (file_title !=null)
			title = file_title;

		// Reading a row can therefore invoke MediaPlayer when the entry is audio or voice with
		// SUCCESS status.
		ModifyDurationIfItWasInOldFormate();




	}

	// if the duration is missing or is not a whole number (old format), calculate it again.
	public void ModifyDurationIfItWasInOldFormate()
	{
		// Example: type 6, status 1 and duration "12.5" make Long.valueOf throw, so getDuration
		// runs; "4500" parses and is kept; an empty string is recomputed directly.
		if ((type == FILE_TYPE_AUDIO ||  type == FILE_TYPE_VOICE_MESSAGE) && status == FILE_STATUS_SUCCESS)
		{
			if(duration == null || duration.equals(""))
			{
				getDuration();

			}
			else //if not empty then check if it is in newly format (long no floatng). Long.valueOf() in case of float number will throw an exception..
			{
				try {
					Long.valueOf(duration);
				}
				catch (Exception e)
				{
					getDuration();
				}
			}
		}
	}

	/**
	 * Synchronized on this instance. If the source cannot be set or prepared, the exception is
	 * logged and duration keeps its previous value. The finally block releases the player on both
	 * paths.
	 */
	public synchronized void  getDuration() {

		MediaPlayer mp=new MediaPlayer();
		 mp.reset();
		 try {
             mp.setDataSource(firstLocalLocation);
			 mp.prepare();
			 // For example, a 4.5-second clip gives getDuration 4500, which is stored as "4500".
			 duration = String.valueOf(mp.getDuration());
		 } catch (Exception badVoice) {
			// the voice file may not exist anymore
			 Log.exception(badVoice);
		}
		 finally {
			 mp.release();
		 }
	}

	/**
	 * Unset values (null, or -1 for type, direction and status) are omitted. Columns missing from
	 * the map are not included in the write.
	 */
	public ContentValues getContentValues() {
		
		ContentValues contentValues = new ContentValues();
		
		if (type != -1)
			contentValues.put(FIELD_TYPE, type);
		
		if (remoteImageId != null)
			contentValues.put(FIELD_REMOTE_IMAGE_ID, remoteImageId);
		
		if (direction != -1)
			contentValues.put(FIELD_DIRECTION, direction);
		
		if (status != -1)
			contentValues.put(FIELD_STATUS, status);
		
		if (firstLocalLocation != null)
			contentValues.put(FIELD_FIRST_LOCAL_LOCATION, firstLocalLocation);
		
		if (secondLocalLocation != null)
			contentValues.put(FIELD_SECOND_LOCAL_LOCATION, secondLocalLocation);
		
		if (remoteLocation != null)
			contentValues.put(FIELD_REMOTE_LOCATION, remoteLocation);
		
		if (secondRemoteLocation != null)
			contentValues.put(FIELD_SECOND_REMOTE_LOCATION, secondRemoteLocation);
		
		if (fileKey != null)
			contentValues.put(FIELD_FILE_KEY, fileKey);

		if (fileSize != null)
			contentValues.put(FIELD_FILE_SIZE, fileSize);
		if (duration != null) {
			contentValues.put(FIELD_DURATION, duration);

		}

		if (caption != null)
			contentValues.put(FIELD_CAPTION, caption);

		if (format != null)
			contentValues.put(FIELD_FILE_FORMAT,format);

		if (title != null)
			contentValues.put(FIELD_FILE_TITLE,title);

		contentValues.put(FIELD_FORWARD_COUNTER, forwardCounter);

		return  contentValues;
	}
	/**
	 * The long row id from the database is narrowed to int, stored in id and returned.
	 */
	public int insert() {
		DataBaseCreator dataBaseCreator = DataBaseCreator.getInstance();
		long insertId = dataBaseCreator.insert(FILE_TABLE_NAME, getContentValues());
		id = (int) insertId;
		return id;
	}
	
	public boolean update() {
		DataBaseCreator dataBaseCreator = DataBaseCreator.getInstance();
		// Matches the row by the current id, so the object must already have been inserted or
		// loaded.
		return dataBaseCreator.update(FILE_TABLE_NAME, FIELD_FILE_ID + " = " + this.id, getContentValues());
	}
	
	public boolean delete() {
		// Removes the edit info kept under the same id before removing the row.
		VideoEditedInfo.deleteFile(id);
		DataBaseCreator dataBaseCreator = DataBaseCreator.getInstance();
		return dataBaseCreator.delete(FILE_TABLE_NAME, FIELD_FILE_ID + " = " + this.id);
	}

	public static boolean deleteFile(int id) {
		VideoEditedInfo.deleteFile(id);
		DataBaseCreator dataBaseCreator = DataBaseCreator.getInstance();
		// Static form of delete for callers that hold only the id; the id is written into the
		// clause as a quoted literal.
		return dataBaseCreator.delete(FILE_TABLE_NAME, FIELD_FILE_ID + " = '" + id+"'");
	}
	/**
	 * Returns null when no row has this id. The cursor is closed in every case.
	 */
	public static File getFileById(int _id) {
		String ALL_CHAT_SQL = "SELECT * FROM " + File.FILE_TABLE_NAME + " WHERE " + FIELD_FILE_ID + " = '" + _id + "'";
		Cursor pCursor = DataBaseCreator.getInstance().db.rawQuery(ALL_CHAT_SQL, null);
		File file = null;
		try {
			if (pCursor.moveToFirst()) {
				ContentValues contentValues = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(pCursor, contentValues);
				file = new File(contentValues);
			}
		} finally {
			pCursor.close();
		}
		return file;
	}
	/**
	 * Returns an open cursor over status 0 rows, oldest id first; the caller must close it.
	 */
	public static Cursor getPendingFiles() {
		String GET_ALL_RECENT_INFORMATION = "SELECT * FROM files WHERE status = 0 order by _id";
		Cursor sqLiteCursor = DataBaseCreator.getInstance().db.rawQuery(GET_ALL_RECENT_INFORMATION, null);
		return sqLiteCursor;
	}
	public static void deleteMultipleFiles(int[] ids)
	{
		// Builds a comma list. For example, {3, 7, 9} becomes "3, 7, 9", and the clause becomes
		// "_id in (3, 7, 9)".
		String ids_in = "";
		for(int i = 0 ; i < ids.length ; i++)
		{
			if(i != ids.length -1)
				ids_in = ids_in + String.valueOf(ids[i]) +  ", ";
			else
				ids_in = ids_in + String.valueOf(ids[i]);
		}
		// Unlike delete and deleteFile, this does not call VideoEditedInfo.deleteFile.
		DataBaseCreator dataBaseCreator = DataBaseCreator.getInstance();
		dataBaseCreator.delete(FILE_TABLE_NAME, FIELD_FILE_ID + " in (" + ids_in + ")");
	}

	/**
	 * Returns an open cursor over every row of the table; the caller must close it.
	 */
	public static Cursor ModifyFilesPaths() {
		String GET_ALL_RECENT_INFORMATION = "SELECT * FROM files";
		Cursor sqLiteCursor = DataBaseCreator.getInstance().db.rawQuery(GET_ALL_RECENT_INFORMATION, null);
		return sqLiteCursor;
	}
	
}
