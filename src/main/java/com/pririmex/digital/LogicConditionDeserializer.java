/*
 * Reads a JSON object into a LogicCondition, keeping its Type string and the whole object as its
 * members.
 */
package com.pririmex.digital;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

class LogicConditionDeserializer implements JsonDeserializer
{
  @Override
  public LogicCondition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
  {
    JsonObject jobject = json.getAsJsonObject();
    // A missing Type member throws here, before any condition is built.
    return new LogicCondition(jobject.get("Type").getAsString(), jobject);
  }
}
