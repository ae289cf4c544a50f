/*
 * Drives the three-step re-signing of a cloud drive file. resignInitiation sends the file name and
 * returns a resign token; resignProgress and resignFileDownload then take that token and the same
 * file, their bodies built by resignJson. Each call parses the reply into its DTO and throws
 * ConnectError when result.error is set, otherwise it returns the DTO's result.
 */
package com.valdetro.pcloudy.resign;

import com.google.gson.Gson;
import com.valdetro.pcloudy.Connector;
import com.valdetro.pcloudy.dto.file.PDriveFileDTO;
import com.valdetro.pcloudy.dto.resign.ResignFileDTO;
import com.valdetro.pcloudy.dto.resign.ResignFileDownloadDto;
import com.valdetro.pcloudy.dto.resign.ResignFileDownloadResultDto;
import com.valdetro.pcloudy.dto.resign.ResignFileResultDTO;
import com.valdetro.pcloudy.dto.resign.ResignProgressStatusDTO;
import com.valdetro.pcloudy.dto.resign.ResignProgressStatusResultDTO;
import com.valdetro.pcloudy.exception.ConnectError;
import com.valdetro.pcloudy.rest.WebServiceClient;

import java.io.IOException;
import java.net.URL;

/**
 * Re-signs an iOS app in the cloud drive: initiate, poll progress until 100, then fetch the name of
 * the re-signed file.
 */
public class ResignApi {
	private Connector con;
	private Gson gson;

	public ResignApi(Connector con) {
		this.con = con;
		this.gson = new Gson();
	}

	public ResignFileResultDTO resignInitiation(String authToken, PDriveFileDTO pDriveFile) throws IOException, ConnectError {
		URL url = new URL(con.getApiEndpoint() + "resign/initiate");
		String jsonData = "{\"token\": \"@token\", \"filename\": \"@filename\"}";
		jsonData = jsonData.replace("@token", authToken);
		jsonData = jsonData.replace("@filename", pDriveFile.file);
		String val = new WebServiceClient().callService(url, jsonData);
		ResignFileDTO dto = gson.fromJson(val, ResignFileDTO.class);
		// Past this check the result holds the resign_token that both later calls need.
		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}
		return dto.result;
	}

	/**
	 * Makes a single request per call; any repeating and any delay between polls are left to the
	 * caller.
	 */
	public ResignProgressStatusResultDTO resignProgress(String authToken, String resignToken, PDriveFileDTO pDriveFile)
			throws IOException, ConnectError {
		URL url = new URL(con.getApiEndpoint() + "resign/progress");
		String val = new WebServiceClient().callService(url, resignJson(authToken, resignToken, pDriveFile));
		ResignProgressStatusDTO dto = gson.fromJson(val, ResignProgressStatusDTO.class);
		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}
		return dto.result;
	}

	/**
	 * Sends the same body as resignProgress to another endpoint and returns the result naming the
	 * re-signed file in the drive.
	 */
	public ResignFileDownloadResultDto resignFileDownload(String authToken, String resignToken, PDriveFileDTO pDriveFile)
			throws IOException, ConnectError {
		URL url = new URL(con.getApiEndpoint() + "resign/download");
		String val = new WebServiceClient().callService(url, resignJson(authToken, resignToken, pDriveFile), 120000);
		ResignFileDownloadDto dto = gson.fromJson(val, ResignFileDownloadDto.class);
		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}
		return dto.result;
	}

	/**
	 * Shared body for progress and download, for example token t, resign token r and file app.ipa
	 * give {"token": "t", "resign_token": "r", "filename": "app.ipa"}.
	 */
	private String resignJson(String authToken, String resignToken, PDriveFileDTO pDriveFile) {
		String jsonData = "{\"token\": \"@token\", \"resign_token\": \"@resign_token\", \"filename\": \"@filename\"}";
		jsonData = jsonData.replace("@token", authToken);
		jsonData = jsonData.replace("@resign_token", resignToken);
		jsonData = jsonData.replace("@filename", pDriveFile.file);
		return jsonData;
	}
}
