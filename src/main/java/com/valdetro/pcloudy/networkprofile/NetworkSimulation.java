/*
 * Lists the cloud's network profiles and applies or removes one on a booked device. Each method
 * fills a JSON template by text replacement, posts it to an endpoint under the Connector's API
 * address and passes the reply through callService, which turns a reported error into
 * ConnectError. A Profile from getNetworkProfiles supplies the name that setAtcdShape sends;
 * unShapeAtcd needs only the booking's rid.
 */
package com.valdetro.pcloudy.networkprofile;

import com.google.gson.Gson;
import com.valdetro.pcloudy.Connector;
import com.valdetro.pcloudy.dto.access.PCloudyResponseDTO;
import com.valdetro.pcloudy.dto.generic.BookingDtoResult;
import com.valdetro.pcloudy.dto.networkprofile.pCloudyNetworkProfile;
import com.valdetro.pcloudy.exception.ConnectError;
import com.valdetro.pcloudy.rest.WebServiceClient;

import java.io.IOException;
import java.net.URL;

/**
 * Shapes the network of a booked device to one of the cloud's network profiles.
 */
public class NetworkSimulation {
	private Connector con;
	private Gson gson;

	public NetworkSimulation(Connector con) {
		this.con = con;
		this.gson = new Gson();
	}

	public pCloudyNetworkProfile.pCloudyNetworkProfileResult.Profile[] getNetworkProfiles(String authToken)
			throws IOException, ConnectError {
		URL url = new URL(con.getApiEndpoint() + "get_network_profiles");
		String jsonData = "{\"token\": \"@token\"}";
		jsonData = jsonData.replace("@token", authToken);
		String val = callService(url, jsonData);
		pCloudyNetworkProfile dto = gson.fromJson(val, pCloudyNetworkProfile.class);
		// The reply is parsed a second time, now as the profile list, because callService has
		// already checked it for an error.
		return dto.result.profiles;
	}

	public void setAtcdShape(String authToken, BookingDtoResult bookingDto,
			pCloudyNetworkProfile.pCloudyNetworkProfileResult.Profile profile) throws IOException, ConnectError {
		URL url = new URL(con.getApiEndpoint() + "atcd_shape");
		String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\", \"profile\": \"@profile\"}";
		jsonData = jsonData.replace("@token", authToken);
		// The rid is sent inside quotes, so a rid of 42 goes out as "42".
		jsonData = jsonData.replace("@rid", "" + bookingDto.rid);
		jsonData = jsonData.replace("@profile", profile.name);
		callService(url, jsonData);
	}

	public void unShapeAtcd(String authToken, BookingDtoResult bookingDto) throws IOException, ConnectError {
		URL url = new URL(con.getApiEndpoint() + "atcd_unshape");
		String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\"}";
		jsonData = jsonData.replace("@token", authToken);
		jsonData = jsonData.replace("@rid", "" + bookingDto.rid);
		callService(url, jsonData);
	}

	/**
	 * Posts the body and returns the reply, or throws its result.error.
	 */
	private String callService(URL url, String jsonData) throws IOException, ConnectError {
		String val = new WebServiceClient().callService(url, jsonData);
		PCloudyResponseDTO dto = gson.fromJson(val, PCloudyResponseDTO.class);
		// Any non-null error, even an empty one, counts as failure; the raw reply is returned so
		// each caller can parse it as its own type.
		if (dto.result.error != null) {
			throw new ConnectError(dto.result.error);
		}
		return val;
	}
}
