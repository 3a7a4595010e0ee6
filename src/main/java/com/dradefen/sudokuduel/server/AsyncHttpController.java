/*
 * Runs one server request on a background AsyncTask thread and turns the reply into a status plus
 * a parsed JSON object for subclasses. doInBackground calls executeCommand, which builds a form
 * body of version, phone type, Domain, Command and Data, posts it to the base URL and fills
 * mStatus and mResult. Subclasses pick the domain and command in the constructor and supply Data
 * either as a DTO or by overriding getData. They then read mStatus and mResult in onPostExecute,
 * which AsyncTask runs on the UI thread.
 */
package com.dradefen.sudokuduel.server;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonWriter;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.utilities.http.HttpCommunication;
import com.dradefen.sudokuduel.utilities.util.GsonWrapper;
import com.dradefen.sudokuduel.utilities.util.ResourceUtil;
import com.dradefen.sudokuduelmodel.dto.DTO;
import com.dradefen.sudokuduelmodel.dto.StatusDTO;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class AsyncHttpController extends AsyncTask<Void, Void, Void> {

	protected DTO mData;
	protected String mDomain;
	protected String mCommand;
	protected HttpCommunication mConnection;
	protected StatusDTO mStatus;
	protected Gson mGson;
	protected JsonObject mResult;
	/**
	 * When true, each form value is URL-encoded and the connection is built in encoding mode as
	 * well.
	 */
	private boolean mDoEncode;

	public AsyncHttpController(String domain, String command, DTO data) {
		this(domain, command, data, true);
	}
	
	public AsyncHttpController(String domain, String command, DTO data, boolean doEncode) {
		mDomain = domain;
		mCommand = command;
		mData = data;
		mGson = GsonWrapper.GetGson();
		mDoEncode = doEncode;
		
	}

	protected String getDataStart() {
		String data = "";
		data += "version=" + ResourceUtil.getInstance().getVersionString() + "&";
		data += "phonetype=Android&";
		return data;
	}
	
	/**
	 * Every branch assigns mStatus, using negative codes for local failures: -1 when the request
	 * fails, -4 when the body is not JSON, -2 when it parses to something other than an object,
	 * and -3 when the object has no Status object.
	 */
	protected void executeCommand()  {
		String urlString = DataController.getInstance().getBaseUrl();
		String data = null;
		
		if (AsyncHttpController.this.mDoEncode) {

			data = getDataStart();
			data += "Domain=" + HttpCommunication.getUrlEncoded(mDomain);
			data += "&Command=" + HttpCommunication.getUrlEncoded(mCommand);
			
			String dtoData = getData();
			data += "&Data=" + HttpCommunication.getUrlEncoded(dtoData);
		} else {
			data = getDataStart();
			data += "Domain=" + mDomain;
			data += "&Command=" + mCommand;
			
			String dtoData = getData();
			data += "&Data=" + dtoData;
		}
		
		
		mConnection = new HttpCommunication(mDoEncode);
			
		if (mConnection.downloadUrl(urlString, data)) {
			
			JsonParser parser = new JsonParser();
			try {
				JsonElement response = parser.parse(mConnection.getLastResult());
				if (response instanceof JsonObject) {
					mResult = (JsonObject)response; 
				} else {
					mResult = null;
				}
			} catch (JsonSyntaxException e) {
				// Returning here skips the mResult assignments, so mResult keeps whatever it held
				// before, which is null on a fresh instance.
				mStatus = new StatusDTO();
				mStatus.setCode(-4);
				mStatus.setMessage("JsonSyntaxException: " + mConnection.getLastResult());
				return;
			}
			
			if (mResult != null) {
				JsonElement jsonStatus = mResult.get("Status");
				if (jsonStatus instanceof JsonObject) {
					mStatus = mGson.fromJson(jsonStatus, StatusDTO.class);
				} else {
					mStatus = new StatusDTO();
					mStatus.setCode(-3);
					mStatus.setMessage(String.valueOf(jsonStatus));
				}
			} else {
				mStatus = new StatusDTO();
				mStatus.setCode(-2);
				mStatus.setMessage("Service returning null");
			}
		} else {
			mStatus = new StatusDTO();
			mStatus.setCode(-1);
			mStatus.setMessage(mConnection.getLastError());
		}
 	}

	public StatusDTO getStatusDTO() {
		return mStatus;
	}
	
	/**
	 * Needs a non-null mData, since its runtime class drives the Gson serialization; subclasses
	 * that pass null data override this method. Closing the writer flushes the buffered UTF-8
	 * stream into bos before it is read. On an IO error the result is an empty string.
	 */
	protected String getData() {
		ByteArrayOutputStream bos;
		try {
			bos = new ByteArrayOutputStream();
			JsonWriter writer = new JsonWriter(new OutputStreamWriter(new BufferedOutputStream(bos), "UTF-8"));
			GsonWrapper.GetGson().toJson(mData, mData.getClass(), writer);
			
			writer.close();
			
			return bos.toString();
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return "";
	}

	protected void onPreExecute() {
		
	}
	
	protected Void doInBackground(Void... params) {
		executeCommand();
		return null;
	}
	
	protected void onProgressUpdate(Void... progress) {
		super.onProgressUpdate(progress);
	}
	
	protected void onCancelled() {
		
	}
	
	protected void onPostExecute(Void dummy) {
	
	}

}
