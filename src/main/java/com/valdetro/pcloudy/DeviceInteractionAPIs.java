package com.valdetro.pcloudy;

import com.google.gson.Gson;
import com.valdetro.pcloudy.dto.appium.booking.BookingDtoDevice;
import com.valdetro.pcloudy.dto.deviceinteraction.ClickResponse;
import com.valdetro.pcloudy.dto.deviceinteraction.PageSourceResponse;
import com.valdetro.pcloudy.dto.deviceinteraction.PressHomeResponse;
import com.valdetro.pcloudy.dto.deviceinteraction.SendTextResponse;
import com.valdetro.pcloudy.dto.deviceinteraction.SwipeResponse;
import com.valdetro.pcloudy.dto.generic.BookingDtoResult;
import com.valdetro.pcloudy.exception.ConnectError;
import com.valdetro.pcloudy.rest.WebServiceClient;

import java.io.IOException;
import java.net.URL;

/**
 * Wraps device actions for a booking. Each public overload reads only rid from its booking object
 * and delegates to a private method. That method posts a JSON body holding the session token and
 * rid, using a new WebServiceClient for every call. One Gson instance is kept per object and
 * reused.
 */
public class DeviceInteractionAPIs {

  private Gson gson = new Gson();
  private Connector con;

  public DeviceInteractionAPIs(Connector con) {
    this.con = con;
  }

  /**
   * Presses the Home button of the booked device.
   *
   * @param authToken Authorized token for the current session
   * @param dto Obtained from Booking webservice
   * @return The message returned by the server for this action
   * @throws ConnectError when the server reports an error for this action
   * @throws IOException when there is an error while communicating with pcloudy server
   */
  public String pressHomeButton(String authToken, BookingDtoDevice dto) throws ConnectError, IOException {
    return pressHomeButton(authToken, dto.rid);
  }

  /**
   * Presses the Home button of the booked device.
   *
   * @param authToken Authorized token for the current session
   * @param dto Obtained from Booking webservice
   * @return The message returned by the server for this action
   * @throws ConnectError when the server reports an error for this action
   * @throws IOException when there is an error while communicating with pcloudy server
   */
  public String pressHomeButton(String authToken, BookingDtoResult dto) throws ConnectError, IOException {
    return pressHomeButton(authToken, dto.rid);
  }

  private String pressHomeButton(String authToken, int rid) throws ConnectError, IOException {
    // The action name is appended directly to getApiEndpoint(), so that base must already end with
    // a path separator.
    URL url = new URL(con.getApiEndpoint() + "sendhome");
    String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\"}";
    // String.replace is literal and replaces every occurrence. Characters such as $ or \ in the
    // value are therefore not read as regex syntax.
    jsonData = jsonData.replace("@token", authToken);
    jsonData = jsonData.replace("@rid", rid + "");
    String val = new WebServiceClient().callService(url, jsonData);
    PressHomeResponse dto = gson.fromJson(val, PressHomeResponse.class);
    // A non-null result.error from the server becomes a ConnectError carrying that text. Otherwise
    // result.msg is returned as received.
    if (dto.result.error != null) {
      throw new ConnectError(dto.result.error);
    }
    return dto.result.msg;
  }

  /**
   * Sends click action on screen of device at specified (x, y) coordinates.
   *
   * @param authToken Authorized token for the current session
   * @param dto Obtained from Booking webservice
   * @param xCoordinate x coordinates of the element to click.
   * @param yCoordinate y coordinates of the element to click.
   * @return The message returned by the server after the click action
   * @throws ConnectError when the server reports an error for this action
   * @throws IOException when there is an error while communicating with pcloudy server
   */
  public String click(String authToken, BookingDtoDevice dto, int xCoordinate, int yCoordinate) throws ConnectError, IOException {
    return click(authToken, dto.rid, xCoordinate, yCoordinate);
  }

  /**
   * Sends click action on screen of device at specified (x, y) coordinates.
   *
   * @param authToken Authorized token for the current session
   * @param dto Obtained from Booking webservice.
   * @param xCoordinate x coordinates of the element to click.
   * @param yCoordinate y coordinates of the element to click.
   * @return The message returned by the server after the click action
   * @throws ConnectError when the server reports an error for this action
   * @throws IOException when there is an error while communicating with pcloudy server
   */
  public String click(String authToken, BookingDtoResult dto, Double xCoordinate, Double yCoordinate) throws ConnectError, IOException {
    // intValue truncates toward zero, so 120.9 clicks at 120 and -0.5 clicks at 0. A null Double
    // throws NullPointerException on unboxing. Only the BookingDtoResult form accepts Double
    // coordinates.
    return click(authToken, dto, xCoordinate.intValue(), yCoordinate.intValue());
  }

  /**
   * Sends click action on screen of device at specified (x, y) coordinates.
   *
   * @param authToken Authorized token for the current session
   * @param dto Obtained from Booking webservice.
   * @param xCoordinate x coordinates of the element to click.
   * @param yCoordinate y coordinates of the element to click.
   * @return The message returned by the server after the click action
   * @throws ConnectError when the server reports an error for this action
   * @throws IOException when there is an error while communicating with pcloudy server
   */
  public String click(String authToken, BookingDtoResult dto, int xCoordinate, int yCoordinate) throws ConnectError, IOException {
    return click(authToken, dto.rid, xCoordinate, yCoordinate);
  }

  private String click(String authToken, int rid, int xCoordinate, int yCoordinate) throws ConnectError, IOException {
    URL url = new URL(con.getApiEndpoint() + "sendclick");
    // The JSON keys are spelled xCordinate and yCordinate, and the placeholders match them. The
    // Java parameters are spelled differently.
    String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\", \"xCordinate\": \"@xCordinate\", "
        + "\"yCordinate\": \"@yCordinate\"}";
    jsonData = jsonData.replace("@token", authToken);
    jsonData = jsonData.replace("@rid", rid + "");
    jsonData = jsonData.replace("@xCordinate", xCoordinate + "");
    jsonData = jsonData.replace("@yCordinate", yCoordinate + "");
    String val = new WebServiceClient().callService(url, jsonData);
    ClickResponse dto = gson.fromJson(val, ClickResponse.class);
    if (dto.result.error != null) {
      throw new ConnectError(dto.result.error);
    }
    return dto.result.msg;
  }

  /**
   * Performs a swipe from one coordinate to another coordinate over the given duration.
   *
   * @param authToken Authorized token for the current session
   * @param dto Obtained from Booking webservice.
   * @param fromXCordinate x coordinate of the starting point of the swipe gesture
   * @param fromYCordinate y coordinate of the starting point of the swipe gesture
   * @param toXCordinate x coordinate of destination point of the swipe gesture
   * @param toYCordinate y coordinate of destination point of the swipe gesture
   * @param duration time duration in which the swipe action has to occur. Less duration of time indicates fast swipe. High duration indicates slow swipe.
   * @return The message returned by the server after the swipe action
   * @throws ConnectError when the server reports an error for this action
   * @throws IOException when there is an error while communicating with pcloudy server
   */
  public String swipe(String authToken, BookingDtoDevice dto, int fromXCordinate, int fromYCordinate, int toXCordinate,
      int toYCordinate, double duration) throws ConnectError, IOException {
    return swipe(authToken, dto.rid, fromXCordinate, fromYCordinate, toXCordinate, toYCordinate, duration);
  }

  /**
   * Performs a swipe from one coordinate to another coordinate over the given duration.
   *
   * @param authToken Authorized token for the current session
   * @param dto Obtained from Booking webservice.
   * @param fromXCordinate x coordinate of the starting point of the swipe gesture
   * @param fromYCordinate y coordinate of the starting point of the swipe gesture
   * @param toXCordinate x coordinate of destination point of the swipe gesture
   * @param toYCordinate y coordinate of destination point of the swipe gesture
   * @param duration time duration in which the swipe action has to occur. Less duration of time indicates fast swipe. High duration indicates slow swipe.
   * @return The message returned by the server after the swipe action
   * @throws ConnectError when the server reports an error for this action
   * @throws IOException when there is an error while communicating with pcloudy server
   */
  public String swipe(String authToken, BookingDtoResult dto, int fromXCordinate, int fromYCordinate, int toXCordinate,
      int toYCordinate, double duration) throws ConnectError, IOException {
    return swipe(authToken, dto.rid, fromXCordinate, fromYCordinate, toXCordinate, toYCordinate, duration);
  }

  private String swipe(String authToken, int rid, int fromXCordinate, int fromYCordinate, int toXCordinate, int toYCordinate,
      double duration) throws ConnectError, IOException {
    URL url = new URL(con.getApiEndpoint() + "sendswipe");
    // Every value, numbers included, is sent as a JSON string, for example "rid": "42". No
    // placeholder name contains another, so one replacement never alters a different placeholder.
    String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\", \"fromXCordinate\": \"@fromXCordinate\", "
        + "\"fromYCordinate\": \"@fromYCordinate\", \"toXCordinate\": \"@toXCordinate\", "
        + "\"toYCordinate\": \"@toYCordinate\", \"duration\": \"@duration\"}";
    jsonData = jsonData.replace("@token", authToken);
    jsonData = jsonData.replace("@rid", rid + "");
    jsonData = jsonData.replace("@fromXCordinate", fromXCordinate + "");
    jsonData = jsonData.replace("@fromYCordinate", fromYCordinate + "");
    jsonData = jsonData.replace("@toXCordinate", toXCordinate + "");
    jsonData = jsonData.replace("@toYCordinate", toYCordinate + "");
    // Concatenation uses Double.toString. 2 becomes "2.0", 0.25 stays "0.25", and values of 10^7
    // or more switch to exponent form such as "1.0E7".
    jsonData = jsonData.replace("@duration", duration + "");
    String val = new WebServiceClient().callService(url, jsonData);
    SwipeResponse dto = gson.fromJson(val, SwipeResponse.class);
    if (dto.result.error != null) {
      throw new ConnectError(dto.result.error);
    }
    return dto.result.msg;
  }

  /**
   * Sends a text string to the focused text field of the booked device.
   *
   * @param authToken Authorized token for the current session
   * @param dto Obtained from Booking webservice.
   * @param text String to be sent to the device.
   * @return The message returned by the server after the text is sent to device.
   * @throws ConnectError when the server reports an error for this action
   * @throws IOException when there is an error while communicating with pcloudy server
   */
  public String sendText(String authToken, BookingDtoDevice dto, String text) throws ConnectError, IOException {
    return sendText(authToken, dto.rid, text);
  }

  /**
   * Sends a text string to the focused text field of the booked device.
   *
   * @param authToken Authorized token for the current session
   * @param dto Obtained from Booking webservice.
   * @param text String to be sent to the device.
   * @return The message returned by the server after the text is sent to device.
   * @throws ConnectError when the server reports an error for this action
   * @throws IOException when there is an error while communicating with pcloudy server
   */
  public String sendText(String authToken, BookingDtoResult dto, String text) throws ConnectError, IOException {
    return sendText(authToken, dto.rid, text);
  }

  private String sendText(String authToken, int rid, String text) throws ConnectError, IOException {
    URL url = new URL(con.getApiEndpoint() + "sendtext");
    String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\", \"text\": \"@text\"}";
    jsonData = jsonData.replace("@token", authToken);
    jsonData = jsonData.replace("@rid", rid + "");
    // Only the text passes through escapeJson. The token and rid are placed between the template
    // quotes exactly as given.
    jsonData = jsonData.replace("@text", escapeJson(text));
    String val = new WebServiceClient().callService(url, jsonData);
    SendTextResponse dto = gson.fromJson(val, SendTextResponse.class);
    if (dto.result.error != null) {
      throw new ConnectError(dto.result.error);
    }
    return dto.result.msg;
  }

  // Escapes the text so it can be embedded inside a JSON string literal
  private String escapeJson(String text) {
    // A null text yields the four letters null. The caller places them inside quotes, so the
    // device receives the string "null", not a JSON null.
    if (text == null) {
      return "null";
    }
    String quoted = gson.toJson(text);
    // toJson of a non-null String always starts and ends with a quote, so this substring stays in
    // range. An empty text gives "" and then an empty body.
    return quoted.substring(1, quoted.length() - 1);
  }

  /**
   * Used to retrieve the page source of the device i.e. the details about the elements present on the current screen of the device.
   *
   * @param authToken Authorized token for the current session
   * @param dto Obtained from Booking webservice.
   * @throws ConnectError when the server reports an error for this action
   * @throws IOException when there is an error while communicating with pcloudy server
   * @return Elements present in the current screen of device with their properties.
   */

  public PageSourceResponse.PageSourceResponseResult.Log.Element[] getPageSource(String authToken, BookingDtoDevice dto) throws ConnectError, IOException {
    return getPageSource(authToken, dto.rid);
  }

  /**
   * Used to retrieve the page source of the device i.e. the details about the elements present on the current screen of the device.
   *
   * @param authToken Authorized token for the current session
   * @param dto Obtained from Booking webservice.
   * @throws ConnectError when the server reports an error for this action
   * @throws IOException when there is an error while communicating with pcloudy server
   * @return Elements present in the current screen of device with their properties.
   */

  public PageSourceResponse.PageSourceResponseResult.Log.Element[] getPageSource(String authToken, BookingDtoResult dto) throws ConnectError, IOException {
    return getPageSource(authToken, dto.rid);
  }

  /**
   * Returns the elements array exactly as parsed, with no copying or filtering.
   */
  private PageSourceResponse.PageSourceResponseResult.Log.Element[] getPageSource(String authToken, int rid) throws ConnectError, IOException {
    URL url = new URL(con.getApiEndpoint() + "getscreendetails");
    String jsonData = "{\"token\": \"@token\", \"rid\": \"@rid\"}";
    jsonData = jsonData.replace("@token", authToken);
    jsonData = jsonData.replace("@rid", rid + "");
    String val = new WebServiceClient().callService(url, jsonData);
    System.out.println("\n\n\n" + val + "\n\n\n");
    PageSourceResponse dto = gson.fromJson(val, PageSourceResponse.class);
    if (dto.result.error != null) {
      throw new ConnectError(dto.result.error);
    }
    return dto.result.log.elements;
  }
}
