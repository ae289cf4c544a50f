package com.valdetro.pcloudy.pushPullFile;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valdetro.pcloudy.Connector;
import com.valdetro.pcloudy.dto.appium.booking.BookingDtoDevice;
import com.valdetro.pcloudy.dto.file.PDriveFileDTO;
import com.valdetro.pcloudy.dto.file.UploadFileDTO;
import com.valdetro.pcloudy.dto.file.UploadFileResultDTO;
import com.valdetro.pcloudy.dto.generic.BookingDtoResult;
import com.valdetro.pcloudy.exception.ConnectError;
import com.valdetro.pcloudy.rest.WebServiceClient;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Moves files between the cloud drive and a booked device. Both replies carry one file: the path
 * on the device after a push, the cloud drive name after a pull.
 */
public class Swapbox {
	private Connector con;
	private Gson gson;

	public Swapbox(Connector con) {
		this.con = con;
		this.gson = new Gson();
	}

	/**
	 * Puts a cloud drive file on the device and returns its path there.
	 */
	public String pushFile(String authToken, BookingDtoResult bookingDto, PDriveFileDTO pDriveFile)
			throws IOException, ConnectError {
		return pushFile(authToken, bookingDto.rid.intValue(), pDriveFile);
	}

	public String pushFile(String authToken, BookingDtoDevice bookingDto, PDriveFileDTO pDriveFile)
			throws IOException, ConnectError {
		return pushFile(authToken, bookingDto.rid.intValue(), pDriveFile);
	}

	private String pushFile(String authToken, int rid, PDriveFileDTO pDriveFile) throws IOException, ConnectError {
		URL url = new URL(con.getApiEndpoint() + "push_file");
		JsonObject requestJson = new JsonObject();
		requestJson.addProperty("token", authToken);
		requestJson.addProperty("rid", rid);
		requestJson.addProperty("filename", pDriveFile.file);
		return callService(url, requestJson).file;
	}

	/**
	 * Copies a file from the device into the cloud drive.
	 */
	public PDriveFileDTO pullFile(String authToken, BookingDtoResult bookingDto, String path)
			throws IOException, ConnectError {
		return pullFile(authToken, bookingDto.rid.intValue(), path);
	}

	/**
	 * Copies a file from the device into the cloud drive and downloads it to a temp file.
	 */
	public File pullFileFromDevice(String authToken, Integer rid, String path)
			throws IOException, ConnectError, InterruptedException {
		PDriveFileDTO pulledFile = pullFile(authToken, rid.intValue(), path);
		return con.downloadFileFromCloud(authToken, pulledFile.file, "data");
	}

	private PDriveFileDTO pullFile(String authToken, int rid, String path) throws IOException, ConnectError {
		URL url = new URL(con.getApiEndpoint() + "pull_file");
		JsonObject requestJson = new JsonObject();
		requestJson.addProperty("token", authToken);
		requestJson.addProperty("rid", rid);
		requestJson.addProperty("path", path);
		return callService(url, requestJson).getPDriveFileDto();
	}

	private UploadFileResultDTO callService(URL url, JsonObject requestJson)
			throws IOException, ConnectError {
		String val = new WebServiceClient().callService(url, requestJson.toString(), 120000);
		UploadFileDTO dto = gson.fromJson(val, UploadFileDTO.class);
		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}
		return dto.result;
	}
}
