/*
 * Turns JSON into a Logic: an empty JSON string gives a Logic with null fields, a non-object gives
 * null, and an object gives its "Type" string plus LogicSet entries gathered by the inherited
 * populateList.
 */
package com.pririmex.digital;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

class LogicDeserializer extends AbstractDeserializer implements JsonDeserializer
{
  @Override
  public Logic deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
  {
    if (json.toString().equals("\"\"")) {
      return new Logic(null, null);
    }

    JsonObject jElement;
    try {
      // Arrays and primitives make getAsJsonObject throw, so they end as null instead of failing
      // the whole parse.
      jElement = json.getAsJsonObject();
    } catch (IllegalStateException e) {
      return null;
    }

    GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.registerTypeAdapter(LogicSet.class, new LogicSetDeserializer());
    ArrayList<LogicSet> logicSets = new ArrayList<>();
    populateList(jElement, logicSets, gsonBuilder, LogicSet.class);

    return new Logic(jElement.get("Type").getAsString(), logicSets);
  }
}
