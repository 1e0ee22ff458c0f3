package com.pririmex.digital;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

abstract class AbstractDeserializer
{
  /**
   * Adds to list every element of the object's arrays, each read as type through the builder's
   * adapters.
   */
  <T> void populateList(JsonObject jsonObject, ArrayList<T> list, GsonBuilder gsonBuilder, Class<T> type)
  {
    Gson gson = gsonBuilder.create();
    for (Map.Entry<String, JsonElement> member : jsonObject.entrySet()) {
      if (member.getValue().isJsonArray()) {
        for (JsonElement element : member.getValue().getAsJsonArray()) {
          list.add(gson.fromJson(element, type));
        }
      }
    }
  }
}
