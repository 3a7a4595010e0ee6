package com.dradefen.sudokuduel.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.dradefen.sudokuduel.controller.DataController;
import com.dradefen.sudokuduel.model.BOUser;
import com.dradefen.sudokuduel.utilities.http.HttpCommunication;
import com.dradefen.sudokuduel.utilities.util.GsonWrapper;
import com.dradefen.sudokuduel.utilities.util.ResourceUtil;
import com.dradefen.sudokuduelmodel.dto.ActionDTO;
import com.dradefen.sudokuduelmodel.dto.StatusDTO;

import java.util.Date;

/**
 * Synchronous request for the current user's action. Unlike AsyncHttpController, it runs on the
 * calling thread and sends Data without URL encoding.
 */
public class ActionServerController {

	private HttpCommunication mConnection;
	private StatusDTO mStatus;
	
	private String getDataStart() {
		String data = "";
		data += "version=" + ResourceUtil.getInstance().getVersionString() + "&";
		data += "phonetype=Android&";
		return data;
	}
	
	/**
	 * Returns null when no user is set, when the response is not JSON or not a JSON object, or when
	 * the status code is non-zero. If the request itself fails, it returns a new ActionDTO stamped
	 * with the current time.
	 */
	public ActionDTO executeCommand() {
		BOUser user = DataController.getInstance().getUser();
		ActionDTO dto = null;
		
		if (user != null) {
			String urlString = DataController.getInstance().getBaseUrl();
			
			String data = getDataStart();
			data += "Domain=" + "Action";
			data += "&Command=" + "GetAction";
			
			String dtoData = "{";
				dtoData += "mId:" + user.getId();
				dtoData += "}";
			data += "&Data=" + dtoData;
			
			mConnection = new HttpCommunication();
			mConnection.downloadUrl(urlString, data);
			
			if (mConnection.getLastStatusOk()) {
				JsonObject jsonResponse;
				Gson gson = GsonWrapper.GetGson();
				
				JsonParser parser = new JsonParser();
				JsonElement responseElement = null;
				try {
					responseElement = parser.parse(mConnection.getLastResult());
				} catch (JsonSyntaxException e) {
					// A body that is not JSON is handled like one that is not a JSON object.
				}
				// If the response is not a JSON object, mStatus keeps the value from the previous
				// call.
				if (responseElement instanceof JsonObject) {
					jsonResponse = (JsonObject)responseElement;
					JsonObject jsonStatus = jsonResponse.getAsJsonObject("Status");
					
					mStatus = gson.fromJson(jsonStatus, StatusDTO.class);
					if (mStatus.getCode() == 0) {
						JsonObject jsonData = jsonResponse.getAsJsonObject("Action");
						dto = gson.fromJson(jsonData, ActionDTO.class);
					}
				}
			} else {
				dto = new ActionDTO();
				Date now = new Date();
				dto.setLastClientAction(now);
				dto.setLastClientAction(now);
			}
		}
		
		return dto;
	}
	
	public StatusDTO getStatus() {
		return mStatus;
	}
}
