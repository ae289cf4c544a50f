/*
 * Gson adapter that writes a value as an object naming its runtime class under CLASSNAME and its
 * fields under DATA, and reads it back by loading that class by name. For a field declared as an
 * interface, this restores the concrete class that was written.
 */
package com.valdetro.util.reporting;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a value of an interface type together with its concrete class, so that it reloads as
 * that class: {"CLASSNAME": "...", "DATA": {...}}.
 */
public class InterfaceAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {

	private static final String CLASSNAME = "CLASSNAME";
	private static final String DATA = "DATA";

	@Override
	public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty(CLASSNAME, src.getClass().getName());
		// Serializing through the context uses the runtime class, so DATA holds the subclass's own
		// fields.
		jsonObject.add(DATA, context.serialize(src));
		return jsonObject;
	}

	@Override
	public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject jsonObject = json.getAsJsonObject();
		String className = jsonObject.get(CLASSNAME).getAsString();
		try {
			// A class name not found on the classpath is rethrown as JsonParseException.
			return context.deserialize(jsonObject.get(DATA), Class.forName(className));
		} catch (ClassNotFoundException e) {
			throw new JsonParseException(e);
		}
	}
}
