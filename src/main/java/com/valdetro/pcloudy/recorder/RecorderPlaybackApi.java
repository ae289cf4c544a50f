package com.valdetro.pcloudy.recorder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valdetro.pcloudy.Connector;
import com.valdetro.pcloudy.Platform;
import com.valdetro.pcloudy.dto.access.PCloudyResponseDTO;
import com.valdetro.pcloudy.dto.generic.BookingDtoResult;
import com.valdetro.pcloudy.dto.recorder.RecorderStep;
import com.valdetro.pcloudy.dto.recorder.RecorderStepsDto;
import com.valdetro.pcloudy.dto.recorder.execute.DbMessage;
import com.valdetro.pcloudy.dto.recorder.execute.DbMessagesDto;
import com.valdetro.pcloudy.exception.ConnectError;
import com.valdetro.pcloudy.rest.WebServiceClient;

import java.io.IOException;
import java.net.URL;

/**
 * The channel between this client and a booked device. In Recorder mode the device records the
 * actions done on it; in Playback mode it runs the commands sent to it and answers each one.
 */
public class RecorderPlaybackApi {
	private Connector con;
	private Gson gson;

	public enum Mode {
		Recorder, Playback
	}

	public RecorderPlaybackApi(Connector con) {
		this.con = con;
		this.gson = new Gson();
	}

	public void setupChannel(String authToken, BookingDtoResult bookingDto, Mode mode, Platform platform)
			throws IOException, ConnectError {
		URL url = new URL(con.getApiEndpoint() + "setup_channel");
		String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\", \"mode\": \"@mode\", \"platform\": \"@platform\"}";
		jsonData = jsonData.replace("@token", authToken);
		jsonData = jsonData.replace("@rid", "" + bookingDto.rid);
		jsonData = jsonData.replace("@mode", mode.name());
		jsonData = jsonData.replace("@platform", platform.name());
		String val = new WebServiceClient().callService(url, jsonData);
		PCloudyResponseDTO dto = gson.fromJson(val, PCloudyResponseDTO.class);
		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}
	}

	/**
	 * Returns the steps recorded since the previous fetch; an empty array when nothing is new.
	 */
	public RecorderStep[] fetchRecordedSteps(String authToken, BookingDtoResult bookingDto) throws IOException, ConnectError {
		URL url = new URL(con.getApiEndpoint() + "fetch_recorded_steps");
		String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\"}";
		jsonData = jsonData.replace("@token", authToken);
		jsonData = jsonData.replace("@rid", "" + bookingDto.rid);
		String val = new WebServiceClient().callService(url, jsonData);
		RecorderStepsDto dto = gson.fromJson(val, RecorderStepsDto.class);
		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}
		return dto.result.steps;
	}

	public void sendCommandToOpKeyMobilityPlugin(String authToken, BookingDtoResult bookingDto, DbMessage message)
			throws IOException, ConnectError {
		URL url = new URL(con.getApiEndpoint() + "send_playback_command");
		// The message is often JSON itself, so the body is built with Gson to escape it.
		JsonObject requestJson = new JsonObject();
		requestJson.addProperty("token", authToken);
		requestJson.addProperty("rid", bookingDto.rid);
		requestJson.add("message", gson.toJsonTree(message));
		String val = new WebServiceClient().callService(url, requestJson.toString());
		PCloudyResponseDTO dto = gson.fromJson(val, PCloudyResponseDTO.class);
		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}
	}

	/**
	 * Returns the replies that arrived since the previous call; an empty array when none did.
	 */
	public DbMessage[] getResponseFromOpKeyMobilityPlugin(String authToken, BookingDtoResult bookingDto)
			throws IOException, ConnectError {
		URL url = new URL(con.getApiEndpoint() + "get_playback_response");
		String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\"}";
		jsonData = jsonData.replace("@token", authToken);
		jsonData = jsonData.replace("@rid", "" + bookingDto.rid);
		String val = new WebServiceClient().callService(url, jsonData);
		DbMessagesDto dto = gson.fromJson(val, DbMessagesDto.class);
		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}
		return dto.result.messages;
	}
}
