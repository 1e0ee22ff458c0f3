/*
 * Turns a JSON object into a LogicSet holding its "Type" string and LogicCondition entries, which
 * the inherited populateList fills through a Gson builder carrying LogicConditionDeserializer;
 * LogicDeserializer registers this class for its nested sets.
 */
package com.pririmex.digital;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

class LogicSetDeserializer extends AbstractDeserializer implements JsonDeserializer
{
  @Override
  public LogicSet deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
  {
    // Unlike LogicDeserializer, a non-object value here throws IllegalStateException rather than
    // returning null.
    JsonObject jobject = json.getAsJsonObject();
    GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.registerTypeAdapter(LogicCondition.class, new LogicConditionDeserializer());
    ArrayList<LogicCondition> logicConditions = new ArrayList<LogicCondition>();
    populateList(jobject, logicConditions, gsonBuilder, LogicCondition.class);

    return new LogicSet(jobject.get("Type").getAsString(), logicConditions);
  }


}
